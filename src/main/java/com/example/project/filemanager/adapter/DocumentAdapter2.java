/*
 * Shows document files as grid cells, each with an icon picked from its extension and a title.
 * Selected cells get a half-transparent overlay and a foreground drawable taken from MainActivity.
 * Selection is a list of positions edited by setSelected (drag-select), toggleSelection, selectAll
 * and clearSelection, each of which then reports the new count to DocumentSelectionListener. Cell
 * taps and long taps go to that listener with the adapter position.
 */
package com.example.project.filemanager.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.SquareRelativeLayout;
import com.example.project.filemanager.model.FileItem;
import com.infinite.android.filemanagerapp.R;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter2 extends RecyclerView.Adapter implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter {

    /**
     * Holds indexes into items. The add paths check contains first or clear beforehand, so a
     * position is stored at most once.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Kept as passed in, so the count and positions follow the caller's list.
     */
    private ArrayList<FileItem> items;

    private final DocumentSelectionListener selectionListener;

    public DocumentAdapter2(DocumentSelectionListener selectionListener, ArrayList<FileItem> items) {
        this.selectionListener = selectionListener;
        this.items = items;
    }

    public interface DocumentSelectionListener {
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

    public DocumentViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_items_documents, parent, false);
        return new DocumentViewHolder(view, selectionListener);
    }

    /**
     * Silences lint's API-level check, which concerns the setForeground calls in bindItem.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DocumentViewHolder) holder, position);
    }

    @SuppressLint("NewApi")
    public void bindItem(DocumentViewHolder holder, int position) {

        FileItem file = items.get(position);

        try {
            // Matching is exact and case-sensitive, so ".PDF" or an unlisted extension reaches
            // default and keeps the icon the holder already shows. A null extension throws in the
            // switch, and the empty catch goes on to the title.
            switch (file.getExtension()) {
                case ".txt":
                    holder.thumbnail.setImageResource(R.drawable.ic_txt);
                    break;
                case ".pdf":
                    holder.thumbnail.setImageResource(R.drawable.ic_pdf);
                    break;
                case ".docx":
                case ".doc":
                    holder.thumbnail.setImageResource(R.drawable.ic_doc);
                    break;
                case ".xls":
                case ".xlsx":
                    holder.thumbnail.setImageResource(R.drawable.ic_xls);
                    break;
                case ".ppt":
                case ".pptx":
                    holder.thumbnail.setImageResource(R.drawable.ic_ppt);
                    break;
                case ".html":
                    holder.thumbnail.setImageResource(R.drawable.ic_html);
                    break;
                case ".xml":
                    holder.thumbnail.setImageResource(R.drawable.ic_xml);
                    break;
                case ".css":
                    holder.thumbnail.setImageResource(R.drawable.ic_recent_css);
                    break;
                case ".psd":
                    holder.thumbnail.setImageResource(R.drawable.ic_psd);
                    break;
                case ".svg":
                    holder.thumbnail.setImageResource(R.drawable.ic_svg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        holder.titleText.setText(file.getName());

        // Both branches set both views because recycled holders keep their last state: alpha 0.5
        // dims a selected cell, and 0 hides the overlay.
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
            // The Integer cast removes the value index, not the element stored at that index.
            selectedPositions.remove((Integer) index);
        } else if(!selectedPositions.contains(index)){
            selectedPositions.add(index);
        }
        // Rebinds only this cell so that its overlay matches the new state.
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

    static class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final DocumentSelectionListener listener;
        private ImageView thumbnail;
        SquareRelativeLayout container;
        private View alphaView;
        TextView titleText;

        DocumentViewHolder(View itemView, DocumentSelectionListener listener) {
            super(itemView);
            this.listener = listener;

            thumbnail = itemView.findViewById(R.id.thumb_image);
            // The foreground of this square frame shows the selection mark.
            container = itemView.findViewById(R.id.frameLayout);
            alphaView = itemView.findViewById(R.id.view_alpha);
            titleText = itemView.findViewById(R.id.thumb_textview);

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
            // Returning true consumes the long press, so no plain click follows.
            return true;
        }
    }

    public List<Integer> getSelectedPositions() {
        // Returns the adapter's own list, not a copy.
        return selectedPositions;
    }

    public void clearSelection() {
        // Returns early when nothing is selected; otherwise it rebinds every cell to remove the
        // overlays.
        if(selectedPositions.isEmpty()) return;
        selectedPositions.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(0);
        }
    }

    /**
     * Flips the current state; the contains check keeps a position from being stored twice.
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
     * Adds positions 0 to size-1 and notifies each cell, so the listener hears a running count: 1,
     * 2, 3 for three items. An empty list sends nothing.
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
