package com.example.project.filemanager.SafeLock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.a.a.c_2;
import com.alexvasilkov.gestures.commons.a_2;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.example.project.filemanager.ImageViewerLib.ImageZoomHelper;

import java.util.ArrayList;

/**
 * Pager adapter showing one zoomable image per path. It keeps the caller's list itself, so the
 * caller must set a new adapter after changing that list.
 */
public class SafeImageAdapter extends a_2<SafeImageAdapter.ImageHolder> {

    private final ViewPager viewPager;
    private final ImageZoomHelper imageZoomHelper;
    private Context context;
    private ArrayList<String> paths;

    static class ImageHolder extends a_2.a_3 {
        final GestureImageView imageView = (GestureImageView) this.a;

        ImageHolder(ViewGroup parent) {
            super(new GestureImageView(parent.getContext()));
        }
    }

    public SafeImageAdapter(Context context, ViewPager viewPager, ImageZoomHelper imageZoomHelper, ArrayList<String> paths) {
        this.viewPager = viewPager;
        this.paths = paths;
        this.imageZoomHelper = imageZoomHelper;
        this.context = context;
    }


    @Override
    public void a(ImageHolder holder) {
        // Each cleanup step has its own try, so a failure in the first still clears the drawable.
        try {
            c_2.a(holder.imageView).a(holder.imageView);
        } catch (Exception e) {
        }
        try {
            holder.imageView.setImageDrawable(null);
        } catch (Exception e2) {
        }
    }


    @Override
    public void a(ImageHolder holder, int position) {
        // Attached before loading, so zoom handling is in place even if the load throws.
        this.imageZoomHelper.attachImageView(holder.imageView);
        try {
            c_2.b(this.context).a(this.paths.get(position)).a(holder.imageView);
        } catch (Exception e) {
        }
    }


    @Override
    public int b() {
        // The constructor must have been given a non-null list.
        return this.paths.size();
    }

    @Override
    public ImageHolder c(ViewGroup parent) {
        ImageHolder holder = new ImageHolder(parent);
        holder.imageView
                .getController()
                .a()
                .a(6.0f).b(3.0f);
        holder.imageView.getController().a(this.viewPager);
        return holder;
    }


}
