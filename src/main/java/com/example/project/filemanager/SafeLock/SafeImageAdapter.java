/*
 * Pager adapter that shows each path in its list as a zoomable GestureImageView loaded through
 * Glide. It keeps the caller's list object, so getCount and bind read it live. Views are created
 * once, configured for zoom and pager scrolling, then recycled by clearing their image.
 */
package com.example.project.filemanager.SafeLock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.example.project.filemanager.ImageViewerLib.ImageZoomHelper;

import java.util.ArrayList;

public class SafeImageAdapter extends RecyclePagerAdapter<SafeImageAdapter.ImageHolder> {

    private final ViewPager viewPager;
    private final ImageZoomHelper imageZoomHelper;
    private Context context;
    private ArrayList<String> paths;

    static class ImageHolder extends RecyclePagerAdapter.ViewHolder {
        /**
         * Field initialisers run after the super call, so itemView is already the GestureImageView
         * made in the constructor and the cast holds.
         */
        final GestureImageView imageView = (GestureImageView) this.itemView;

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
    public void onRecycleViewHolder(ImageHolder holder) {
        try {
            Glide.with(holder.imageView).clear(holder.imageView);
        } catch (Exception e) {
        }
        try {
            holder.imageView.setImageDrawable(null);
        } catch (Exception e) {
        }
    }


    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // Each bind hands the view to the shared zoom helper.
        this.imageZoomHelper.attachImageView(holder.imageView);
        try {
            // A failed load start is swallowed and the page stays blank.
            Glide.with(this.context).load(this.paths.get(position)).into(holder.imageView);
        } catch (Exception e) {
        }
    }


    @Override
    public int getCount() {
        return this.paths.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent) {
        ImageHolder holder = new ImageHolder(parent);
        holder.imageView
                .getController()
                .getSettings()
                .setMaxZoom(6.0f).setDoubleTapZoom(3.0f);
        // Ties the image's panning to this pager, so a swipe can move between pages as well as pan
        // a zoomed image.
        holder.imageView.getController().enableScrollInViewPager(this.viewPager);
        return holder;
    }


}
