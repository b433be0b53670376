/*
 * Bridges RecyclePagerAdapter to a RecyclerView-style API: getCount forwards to getItemCount and
 * onRecycleViewHolder forwards to onViewRecycled.
 */
package com.example.project.filemanager.ImageViewerLib;

import android.view.View;

import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;

/**
 * A PagerAdapter that recycles its page views (gesture-views' RecyclePagerAdapter does the work):
 * subclasses create holders in onCreateViewHolder, fill them in onBindViewHolder, give their size
 * in getItemCount and may clean up in onViewRecycled.
 */
public abstract class RecyclingPagerAdapter extends RecyclePagerAdapter<RecyclingPagerAdapter.ViewHolder> {

    public abstract int getItemCount();

    /**
     * Empty by default, so subclasses override it only when a page needs cleanup.
     */
    public void onViewRecycled(ViewHolder holder) {
    }

    @Override
    public void onRecycleViewHolder(ViewHolder holder) {
        onViewRecycled(holder);
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    public static class ViewHolder extends RecyclePagerAdapter.ViewHolder {
        /**
         * The page view, exposed as a final field for the subclasses' binding code.
         */
        public final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
