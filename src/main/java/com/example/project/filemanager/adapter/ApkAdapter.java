/*
 * Shows APK files as a grid of tiles in a RecyclerView and tracks which tiles are selected, for
 * use with a drag-select list. Each tile shows the file name and the icon of the installed app
 * whose package name the archive declares, or a generic install icon when that lookup fails.
 * Selection is kept as a list of adapter positions. Every change to it redraws the affected tiles
 * and reports the new count to the optional listener, and taps and long presses on a tile go
 * straight to that listener.
 */
package com.example.project.filemanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.project.filemanager.SquareRelativeLayout;
import com.example.project.filemanager.model.FileItem;
import com.infinite.android.filemanagerapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ApkAdapter extends RecyclerView.Adapter
  implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter
{
  /**
   * Set from the parent's context in createHolder, so it is only available once a holder has been
   * created; bindHolder reads it inside its try block, where a null value would end in the
   * fallback icon.
   */
  private PackageManager packageManager;
  /**
   * Holds positions, not items, so a selection only stays meaningful while the items list keeps
   * its order. Entries are boxed Integers removed with remove(Object); remove(int) would instead
   * drop the entry at that index.
   */
  private final List<Integer> selectedPositions;
  private final ApkSelectionListener listener;
  private ArrayList<FileItem> items;

  public ApkAdapter(ApkSelectionListener listener, ArrayList<FileItem> items)
  {
    this.selectedPositions = new ArrayList();
    this.listener = listener;
    this.items = items;
  }

  @Override
  public int getItemCount()
  {
    return this.items.size();
  }

  public ApkViewHolder createHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_items_audios, parent, false);

    this.packageManager = parent.getContext().getPackageManager();

    return new ApkViewHolder(v, this.listener);
  }

  @Override
  public void setSelected(int index, boolean selected) {
    // Deselecting an absent index does nothing, and the contains check keeps an index from being
    // added twice, so repeated drag events over one tile leave a single entry.
    if (!selected)
      this.selectedPositions.remove(Integer.valueOf(index));
    else if (!this.selectedPositions.contains(Integer.valueOf(index))) {
      this.selectedPositions.add(Integer.valueOf(index));
    }

    // The list is updated before notifyItemChanged is called and before the listener fires, so
    // both see the new state.
    notifyItemChanged(index);

    if (this.listener != null)
      this.listener.onSelectionChanged(this.selectedPositions.size());
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((ApkViewHolder)holder, position);
  }

  @SuppressLint({"NewApi"})
  public void bindHolder(ApkViewHolder holder, int position)
  {
    Context context = holder.itemView.getContext();

    FileItem fileItem = this.items.get(position);

    holder.thumbText.setText(fileItem.getName());
    try
    {
      // getPackageArchiveInfo returns null for a file it cannot parse, and getApplicationIcon
      // throws when no app with that package name is installed. Both cases land in the catch
      // below, so an icon appears only for APKs whose package is already installed.
      PackageInfo info = this.packageManager.getPackageArchiveInfo(fileItem.getPath(), PackageManager.GET_META_DATA);
      Drawable icon = context.getPackageManager().getApplicationIcon(info.packageName);
      holder.thumbImage.setImageDrawable(icon);
    } catch (Exception e) {
      // fall back to the generic install icon
      try {
        Glide.with(context).load(Integer.valueOf(R.drawable.ic_installnow)).into(holder.thumbImage);
      } catch (Exception ignored) {
      }
    }
    // Both branches are needed because holders are recycled: a holder last bound to a selected
    // tile must have its overlay and foreground cleared.
    if (this.selectedPositions.contains(Integer.valueOf(position))) {
      holder.alphaView.setAlpha(0.5F);
      holder.frameLayout.setForeground(com.example.project.filemanager.MainActivity.iconDrawable);
    } else {
      holder.alphaView.setAlpha(0.0F);
      holder.frameLayout.setForeground(null);
    }
  }

  @Override
  public boolean isIndexSelectable(int position)
  {
    return true;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }

  public List<Integer> getSelectedPositions()
  {
    // Returns the adapter's own list, so changes made through it bypass notifyItemChanged and the
    // listener.
    return this.selectedPositions;
  }

  public void clearSelection() {
    // Returning early on an empty selection skips a full redraw and a listener call with an
    // unchanged count.
    if (this.selectedPositions.isEmpty()) {
      return;
    }
    this.selectedPositions.clear();
    notifyDataSetChanged();
    if (this.listener != null)
      this.listener.onSelectionChanged(0);
  }

  /**
   * Flips membership. Unlike setSelected(int, boolean), the caller does not say which state is
   * wanted.
   */
  public void toggleSelection(int position)
  {
    // Example: with [2, 5] selected, toggling 5 leaves [2] and reports 1; toggling 7 then gives
    // [2, 7] and reports 2.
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
    // The listener is called inside the loop, once per item, so for three items it receives 1, 2,
    // then 3. With no items the list is cleared and neither a redraw nor a listener call happens.
    for (int i = 0; i < this.items.size(); i++) {
      this.selectedPositions.add(Integer.valueOf(i));
      notifyItemChanged(i);
      if (this.listener != null)
        this.listener.onSelectionChanged(this.selectedPositions.size());
    }
  }

  class ApkViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener, View.OnLongClickListener
  {
    private RoundedImageView thumbImage;
    private TextView thumbText;
    private View alphaView;
    SquareRelativeLayout frameLayout;
    private final ApkAdapter.ApkSelectionListener listener;

    ApkViewHolder(View itemView, ApkAdapter.ApkSelectionListener listener)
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
      if (this.listener != null)
        this.listener.onItemClick(getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v)
    {
      if (this.listener != null) {
        // The position is passed on as is; RecyclerView returns NO_POSITION (-1) when the holder
        // has no current position.
        this.listener.onItemLongClick(getAdapterPosition());
      }

      // Returning true consumes the long press, so no click is delivered for the same gesture.
      return true;
    }
  }

  public static abstract interface ApkSelectionListener
  {
    public abstract void onItemClick(int position);

    public abstract void onItemLongClick(int position);

    public abstract void onSelectionChanged(int count);
  }
}
