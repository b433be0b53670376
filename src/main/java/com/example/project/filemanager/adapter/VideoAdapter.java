/*
 * Shows video files as a grid of thumbnails with names and tracks which grid positions the user
 * has selected. The positions live in selectedPositions, which setSelected (drag-select),
 * toggleSelection, selectAll and clearSelections change. Each change refreshes the affected rows
 * and reports the new count to the SelectionListener. bindVideo reads that list to draw the
 * selected overlay, so selection must change through these methods for the grid to repaint. Clicks
 * and long clicks reach the same listener as adapter positions.
 */
package com.example.project.filemanager.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.afollestad.dragselectrecyclerview.IDragSelectAdapter;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.SquareRelativeLayout;
import com.example.project.filemanager.model.FileItem;
import com.infinite.android.filemanagerapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter implements IDragSelectAdapter {

	private Activity activity;
	private ArrayList<FileItem> videos;
	private Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Stores adapter positions as boxed Integers, and each position appears at most once, since
	 * every add first checks or clears the list.
	 */
	private final List<Integer> selectedPositions;
	private final SelectionListener listener;

	public interface SelectionListener {
		public void onSelectionChanged(int count);

		void onItemClick(int index);

		void onItemLongClick(int index);
	}

	// Provide a suitable constructor (depends on the kind of dataset)
	public VideoAdapter(Activity activity, SelectionListener listener, ArrayList<FileItem> videos) {
		this.activity = activity;
		this.selectedPositions = new ArrayList<>();
		this.listener = listener;
		// Keeps the caller's list itself rather than a copy, so getItemCount follows the caller's
		// later changes once the adapter is notified.
		this.videos = videos;
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	public VideoViewHolder createVideoViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gridview_items_videos, viewGroup,
				false);
		return new VideoViewHolder(v, listener);
	}


	@Override
	public void setSelected(int index, boolean selected) {
		// Selecting an already selected index, or deselecting an unselected one, leaves the list
		// as it is but still refreshes the row and reports the count.
		if (!selected) {
			// Integer.valueOf makes remove drop the matching value; remove(int) would drop the
			// element at that index instead.
			selectedPositions.remove(Integer.valueOf(index));
		} else {
			if (!selectedPositions.contains(index)) {
				selectedPositions.add(index);
			}
		}
		notifyItemChanged(index);
		if (listener != null) {
			listener.onSelectionChanged(selectedPositions.size());
		}
	}

	// Replace the contents of a view (invoked by the layout manager)
	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder videoViewHolder, int position) {
		bindVideo((VideoViewHolder) videoViewHolder, position);
	}

	@SuppressLint("NewApi")
	public void bindVideo(VideoViewHolder videoViewHolder, int position) {
		// - get data from your itemsData at this position
		// - replace the contents of the view with that itemsData
		Context context = videoViewHolder.itemView.getContext();

		FileItem video = videos.get(position);
		videoViewHolder.thumbText.setText(video.getName());

		Glide.with(context).load(video.getPath()).into(videoViewHolder.thumbImage);

		// Both branches set the overlay because holders are reused, and a recycled view would
		// otherwise keep the previous row's selected look.
		if (selectedPositions.contains(position)) {
			videoViewHolder.alphaView.setAlpha(0.5f);
			videoViewHolder.frameLayout.setForeground(MainActivity.iconDrawable);

		} else {
			videoViewHolder.alphaView.setAlpha(0.0f);
			videoViewHolder.frameLayout.setForeground(null);
		}
	}

	@Override
	public boolean isIndexSelectable(int pos) {
		return true;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createVideoViewHolder(viewGroup, viewType);
	}

	public List<Integer> getSelectedPositions() {
		// Returns the live list, so callers that change it skip the row refresh and the count
		// callback.
		return selectedPositions;
	}

	public void clearSelections() {
		// Returning early when nothing is selected skips a full refresh and a redundant zero-count
		// callback.
		if (selectedPositions.isEmpty()) {
			return;
		}
		selectedPositions.clear();
		notifyDataSetChanged();
		if (listener != null) {
			listener.onSelectionChanged(0);
		}
	}

	public void toggleSelection(int index) {
		if (selectedPositions.contains(index)) {
			selectedPositions.remove(Integer.valueOf(index));
		} else {
			selectedPositions.add(index);
		}
		notifyItemChanged(index);

		if (listener != null) {
			listener.onSelectionChanged(selectedPositions.size());
		}
	}

	public void selectAll() {
		selectedPositions.clear();
		// The listener is called once per item with the growing count, e.g. 1, 2, 3 for three
		// videos, ending at videos.size().
		for (int j = 0; j < videos.size(); j++) {
			selectedPositions.add(j);
			notifyItemChanged(j);
			if (listener != null) {
				listener.onSelectionChanged(selectedPositions.size());
			}
		}

	}

	// Custom ViewHolder with access to view fields
	class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		private RoundedImageView thumbImage;
		private View alphaView;
		private TextView thumbText;
		private final SelectionListener listener;
		SquareRelativeLayout frameLayout;

		VideoViewHolder(View v, SelectionListener listener) {
			super(v);
			this.listener = listener;
			thumbImage = v.findViewById(R.id.thumb_image);
			frameLayout = v.findViewById(R.id.frameLayout);
			alphaView = v.findViewById(R.id.view_alpha);
			thumbText = v.findViewById(R.id.thumb_textview);

			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// getAdapterPosition can be -1 (NO_POSITION) if the row was removed before the
				// layout updated, and that value is passed on unchanged.
				listener.onItemClick(getAdapterPosition());
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (listener != null) {
				listener.onItemLongClick(getAdapterPosition());
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}
}
