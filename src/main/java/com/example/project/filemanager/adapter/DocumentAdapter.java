/*
 * Shows documents as a grid of tiles in a RecyclerView with drag-select support, giving .zip and
 * .rar files their own archive icon and every tile its file name. Selected tiles are tracked as a
 * list of adapter positions that the selection methods change, each time followed by a redraw of
 * the affected tiles and a count sent to the optional listener. Taps and long presses are passed
 * by position to the same listener.
 */
package com.example.project.filemanager.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.project.filemanager.SquareRelativeLayout;
import com.example.project.filemanager.model.FileItem;
import com.infinite.android.filemanagerapp.R;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter
  implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter
{
  /**
   * Boxed positions; remove(Object) is used so the value is removed, not the entry at that index.
   */
  private final List<Integer> selectedPositions = new ArrayList();
  private final DocumentSelectionListener listener;
  private ArrayList<FileItem> items;

  public DocumentAdapter(DocumentSelectionListener listener, ArrayList<FileItem> items) {
    this.listener = listener;
    this.items = items;
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  public DocumentViewHolder createHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_items_documents, parent, false);

    return new DocumentViewHolder(v, this.listener);
  }

  @Override
  public void setSelected(int index, boolean selected)
  {
    // Deselecting an index that is not selected does nothing, and selecting one twice adds it only
    // once.
    if (!selected)
      this.selectedPositions.remove(Integer.valueOf(index));
    else if (!this.selectedPositions.contains(Integer.valueOf(index))) {
      this.selectedPositions.add(Integer.valueOf(index));
    }

    notifyItemChanged(index);

    if (this.listener != null)
      this.listener.onSelectionChanged(this.selectedPositions.size());
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindHolder((DocumentViewHolder)holder, position);
  }

  @SuppressLint({"NewApi"})
  public void bindHolder(DocumentViewHolder holder, int position)
  {
    FileItem fileItem = this.items.get(position);
    try
    {
      // archive icon chosen by file extension
      String extension = fileItem.getExtension();
      int archiveType = -1;
      // Switching on hashCode first and then confirming with equals means a different string that
      // shares a hash cannot pick an archive icon.
      switch (extension.hashCode()) {
      case 1490995:
        if (extension.equals(".zip")) {
          archiveType = 0;
        }
        break;
      case 1483061:
        if (extension.equals(".rar")) {
          archiveType = 1;
        }
      }
      // Any other extension, including upper-case ones such as ".ZIP", leaves archiveType at -1
      // and sets no image here.
      switch (archiveType) {
      case 0:
        holder.thumbImage.setImageResource(R.drawable.ic_zip);
        break;
      case 1:
        holder.thumbImage.setImageResource(R.drawable.ic_rar);
      }
    }
    catch (Exception e)
    {
    }

    // Any exception while choosing the icon, such as one from a null extension, is swallowed, so
    // the name and selection state below are still bound.
    holder.thumbText.setText(fileItem.getName());
    // Both branches are required because a recycled holder would otherwise keep a previous tile's
    // overlay and foreground.
    if (this.selectedPositions.contains(Integer.valueOf(position))) {
      holder.alphaView.setAlpha(0.5F);
      holder.frameLayout.setForeground(com.example.project.filemanager.MainActivity.iconDrawable);
    } else {
      holder.alphaView.setAlpha(0.0F);
      holder.frameLayout.setForeground(null);
    }
  }

  @Override
  public boolean isIndexSelectable(int position) {
    return true;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }

  public List<Integer> getSelectedPositions()
  {
    // Returns the adapter's own list; changes made through it skip the redraw and the listener.
    return this.selectedPositions;
  }

  public void clearSelection() {
    // Returning early on an empty selection skips a full rebind and a listener call with an
    // unchanged count.
    if (this.selectedPositions.isEmpty()) {
      return;
    }
    this.selectedPositions.clear();
    notifyDataSetChanged();
    if (this.listener != null)
      this.listener.onSelectionChanged(0);
  }

  public void toggleSelection(int position)
  {
    // Example: with [0, 3] selected, toggling 0 leaves [3] and reports 1.
    if (this.selectedPositions.contains(Integer.valueOf(position))) {
      this.selectedPositions.remove(Integer.valueOf(position));
    } else {
      this.selectedPositions.add(Integer.valueOf(position));
    }
    notifyItemChanged(position);

    if (this.listener != null)
      this.listener.onSelectionChanged(this.selectedPositions.size());
  }

  public void selectAll() {
    this.selectedPositions.clear();
    // One listener call per item: for four items the counts 1, 2, 3, 4 are reported. With no items
    // the selection is cleared without any redraw or listener call.
    for (int i = 0; i < this.items.size(); i++) {
      this.selectedPositions.add(Integer.valueOf(i));
      notifyItemChanged(i);

      if (this.listener != null)
        this.listener.onSelectionChanged(this.selectedPositions.size());
    }
  }

  /**
   * Declared static, so it holds no reference to the adapter; everything it needs arrives through
   * the constructor.
   */
  static class DocumentViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener, View.OnLongClickListener
  {
    private ImageView thumbImage;
    TextView thumbText;
    private View alphaView;
    SquareRelativeLayout frameLayout;
    private final DocumentAdapter.DocumentSelectionListener listener;

    DocumentViewHolder(View itemView, DocumentAdapter.DocumentSelectionListener listener)
    {
      super(itemView);
      this.listener = listener;
      this.thumbImage = itemView.findViewById(R.id.thumb_image);
      this.frameLayout = itemView.findViewById(R.id.frameLayout);
      this.alphaView = itemView.findViewById(R.id.view_alpha);
      this.thumbText = itemView.findViewById(R.id.thumb_textview);

      this.itemView.setOnClickListener(this);
      this.itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // getAdapterPosition returns NO_POSITION (-1) when the holder has no current position, and
      // the value is forwarded as is.
      if (this.listener != null)
        this.listener.onItemClick(getAdapterPosition());  } 
    @Override
    public boolean onLongClick(View v) {
      if (this.listener != null)
        this.listener.onItemLongClick(getAdapterPosition());

      // Returning true consumes the long press, so no click is delivered after it.
      return true;
    }
  }

  public static abstract interface DocumentSelectionListener
  {
    public abstract void onItemClick(int position);

    public abstract void onItemLongClick(int position);

    public abstract void onSelectionChanged(int count);
  }
}
