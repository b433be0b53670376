/*
 * Shows audio files as a grid of tiles in a RecyclerView with drag-select support, each tile
 * carrying the file name and album art loaded through Universal Image Loader from the media store.
 * Selection is a list of adapter positions shared by setSelected, toggleSelection, selectAll and
 * clearSelection. Each change redraws the affected tiles and reports the new count to the optional
 * listener, which also receives clicks and long presses by position. The image loader is
 * initialized on the first bind if nothing has initialized it yet.
 */
package com.example.project.filemanager.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.project.filemanager.model.FileItem;
import com.infinite.android.filemanagerapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter
  implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter
{
  private Activity activity;
  /**
   * Taken from the process-wide singleton at construction; bindHolder checks before each display
   * call whether it has been initialized.
   */
  private ImageLoader imageLoader = ImageLoader.getInstance();

  /**
   * Base URI for audio items on external storage; bindHolder appends the item id and the album art
   * path to it.
   */
  private Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

  /**
   * Positions rather than items. Boxed Integers are removed with remove(Object), so
   * remove(Integer.valueOf(3)) drops the value 3, not the entry at index 3.
   */
  private final List<Integer> selectedPositions;
  private final AudioSelectionListener listener;
  private ArrayList<FileItem> items;

  public AudioAdapter(Activity activity, AudioSelectionListener listener, ArrayList<FileItem> items)
  {
    this.activity = activity;
    this.selectedPositions = new ArrayList();
    this.listener = listener;
    this.items = items;
  }

  @Override
  public int getItemCount()
  {
    return this.items.size();
  }

  public AudioViewHolder createHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_items_audios, parent, false);

    return new AudioViewHolder(v, this.listener);
  }

  @Override
  public void setSelected(int index, boolean selected) {
    // Removing an absent index does nothing and the contains check prevents duplicates, so the
    // reported count equals the number of distinct selected positions.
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
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((AudioViewHolder)holder, position);
  }

  @SuppressLint({"NewApi"})
  public void bindHolder(AudioViewHolder holder, int position) {
    FileItem fileItem = this.items.get(position);

    holder.thumbText.setText(fileItem.getName());
    // album art is served under the audio item's content URI
    String uri = this.mediaUri.toString() + "/" + fileItem.getId() + "/albumart";

    // Example: an item with id 42 gives the external audio content URI followed by /42/albumart.
    // If the singleton is not yet initialized, the else branch initializes it with the default
    // configuration for the activity before the same display call; exceptions from display are
    // printed, not rethrown.
    if (this.imageLoader.isInited()) {
      try {
        this.imageLoader.displayImage(uri, holder.thumbImage, holder.displayOptions);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.activity));
      try {
        this.imageLoader.displayImage(uri, holder.thumbImage, holder.displayOptions);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Both branches run on every bind because holders are recycled and must drop a previous tile's
    // overlay.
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
    // The live list is returned, so edits through it skip the redraw and listener calls.
    return this.selectedPositions;
  }

  public void clearSelection() {
    // An empty selection returns early, avoiding a full rebind and a listener call with an
    // unchanged count of zero.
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
    // Example: with [1, 4] selected, toggling 4 leaves [1] and reports 1.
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
    // The count is reported once per item inside the loop, so five items produce calls with 1
    // through 5; an empty list produces no call.
    for (int i = 0; i < this.items.size(); i++) {
      this.selectedPositions.add(Integer.valueOf(i));
      notifyItemChanged(i);

      if (this.listener != null)
        this.listener.onSelectionChanged(this.selectedPositions.size());
    }
  }

  class AudioViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener, View.OnLongClickListener
  {
    /**
     * Each holder builds its own options: the audio thumbnail stands in while loading, for an
     * empty URI and on failure, and RGB_565 uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.thumb_audio)
      .showImageForEmptyUri(R.drawable.thumb_audio)
      .showImageOnFail(R.drawable.thumb_audio)
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .considerExifParams(true)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .build();
    private RoundedImageView thumbImage;
    private TextView thumbText;
    private View alphaView;
    RelativeLayout frameLayout;
    private final AudioAdapter.AudioSelectionListener listener;

    AudioViewHolder(View itemView, AudioAdapter.AudioSelectionListener listener)
    {
      super(itemView);
      this.listener = listener;
      this.thumbImage = itemView.findViewById(R.id.thumb_image);
      // setForeground is a View method from API 23, which the NewApi suppression on bindHolder
      // covers.
      this.frameLayout = itemView.findViewById(R.id.frameLayout);
      this.alphaView = itemView.findViewById(R.id.view_alpha);
      this.thumbText = itemView.findViewById(R.id.thumb_textview);

      this.itemView.setOnClickListener(this);
      this.itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // The position is passed as is and is NO_POSITION (-1) when RecyclerView has no current
      // position for this holder.
      if (this.listener != null)
        this.listener.onItemClick(getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v)
    {
      if (this.listener != null) {
        this.listener.onItemLongClick(getAdapterPosition());
      }

      // Returning true consumes the long press, so no click follows it.
      return true;
    }
  }

  public static abstract interface AudioSelectionListener
  {
    public abstract void onItemClick(int position);

    public abstract void onItemLongClick(int position);

    public abstract void onSelectionChanged(int count);
  }
}
