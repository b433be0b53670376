// Stand-in written for this project (the com.imageloader library is not served):
// ImageLoader.from(ctx).load(path).into(imageView) loads a local image file, handing on to Glide.
package com.imageloader.core;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    private final Context context;
    private String path;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader from(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    public void into(ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
