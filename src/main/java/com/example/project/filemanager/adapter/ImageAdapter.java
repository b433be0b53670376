/*
 * Shows image files as grid cells whose thumbnails Glide loads from each item's path. Selected
 * cells are dimmed and marked with MainActivity's foreground drawable. Selection is a list of
 * positions edited by setSelected (drag-select), toggleSelection, selectAll and clearSelection,
 * each reporting the new count to ImageSelectionListener. Cell taps and long taps go to that
 * listener with the adapter position.
 */
package com.example.project.filemanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.SquareRelativeLayout;
import com.example.project.filemanager.model.FileItem;
import com.infinite.android.filemanagerapp.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter {

    /**
     * Holds indexes into items, and each index is stored at most once because the add paths check
     * contains or clear first.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private ArrayList<FileItem> items;

    private final ImageSelectionListener selectionListener;

    public ImageAdapter(ImageSelectionListener selectionListener, ArrayList<FileItem> items) {
        this.selectionListener = selectionListener;
        this.items = items;
    }

    public interface ImageSelectionListener {
        void onItemClicked(int position);
        void onItemLongClicked(int position);
        void onSelectionCountChanged(int selectedCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_items_images, parent, false);
        return new ImageViewHolder(view, selectionListener);
    }

    /**
     * Silences lint's API-level check, which concerns the setForeground calls in bindItem.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    @SuppressLint("NewApi")
    public void bindItem(ImageViewHolder holder, int position) {

        // The context comes from the cell's own view, so the adapter keeps no Context field.
        Context context = holder.itemView.getContext();
        FileItem item = items.get(position);

        try {
            // Glide loads asynchronously, and any exception thrown here is swallowed, leaving the
            // view as it was.
            Glide.with(context).load(item.getPath()).into(holder.thumbnail);
        } catch (Exception e){

        }

        // Both branches set both views because recycled holders keep the overlay and foreground of
        // their last binding.
        if (selectedPositions.contains(position)) {
            holder.alphaView.setAlpha(0.5f);
            holder.container.setForeground(MainActivity.iconDrawable);
        } else {
            holder.alphaView.setAlpha(0.0f);
            holder.container.setForeground(null);
        }
    }

    @Override
    public void setSelected(int index, boolean selected) {
        if (!selected) {
            // The Integer cast makes remove drop the value index, not the element at that
            // position.
            selectedPositions.remove((Integer) index);
        } else if(!selectedPositions.contains(index)){
            selectedPositions.add(index);
        }
        // Rebinds only this cell so that its overlay matches.
        notifyItemChanged(index);
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedPositions.size());
        }
    }

    @Override
    public boolean isIndexSelectable(int index) {
        // Every cell can be drag-selected.
        return true;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final ImageSelectionListener listener;
        private ImageView thumbnail;
        SquareRelativeLayout container;
        private View alphaView;

        ImageViewHolder(View itemView, ImageSelectionListener listener) {
            super(itemView);
            this.listener = listener;

            thumbnail = itemView.findViewById(R.id.thumb_image);
            container = itemView.findViewById(R.id.frameLayout);
            alphaView = itemView.findViewById(R.id.view_alpha);

            // The whole cell receives taps and long taps.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition may be NO_POSITION (-1) while an update is pending, and it is
                // forwarded unchecked.
                listener.onItemClicked(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                listener.onItemLongClicked(getAdapterPosition());
            }
            // Returning true consumes the long press.
            return true;
        }
    }

    public List<Integer> getSelectedPositions() {
        // Returns the adapter's own list, so caller edits change the selection directly.
        return selectedPositions;
    }

    public void clearSelection() {
        // Returns early without a rebind or a count when nothing is selected.
        if(selectedPositions.isEmpty()) return;
        selectedPositions.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(0);
        }
    }

    /**
     * Flips the current state for one position, then rebinds that cell and reports the count.
     */
    public void toggleSelection(int index) {
        if (selectedPositions.contains(index)) {
            selectedPositions.remove((Integer) index);
        } else {
            selectedPositions.add(index);
        }
        notifyItemChanged(index);
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedPositions.size());
        }
    }

    /**
     * Adds positions 0 to size-1 and notifies each cell, reporting a running count: 1, 2 for two
     * images. An empty list sends nothing.
     */
    public void selectAll() {
        selectedPositions.clear();
        for (int index = 0; index < items.size(); index++) {
            selectedPositions.add(index);
            notifyItemChanged(index);
            if (selectionListener != null) {
                selectionListener.onSelectionCountChanged(selectedPositions.size());
            }
        }
    }

}
