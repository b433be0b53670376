/*
 * Feeds a ViewPager with zoomable full-screen images from a list of FileItem paths. The recycling
 * base class asks onCreateViewHolder for a GestureImageView holder. onBindViewHolder then loads
 * the item's path through Glide, and onViewRecycled clears that load before the view is reused.
 * Taps on any image go to the hosting context, which must implement OnImageClickListener, with the
 * pager's current page as the index.
 */
package com.example.project.filemanager.adapter;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.example.project.filemanager.ImageViewerLib.ImageZoomHelper;
import com.example.project.filemanager.ImageViewerLib.RecyclingPagerAdapter;
import com.example.project.filemanager.model.FileItem;

import java.util.ArrayList;

public class ImagePagerAdapter extends RecyclingPagerAdapter {
	private ArrayList<FileItem> images;
	private final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private final ImageZoomHelper viewer;
	private int currentPosition = 0;
	private final ViewPager pager;

	private OnImageClickListener listener;
	private Context context;

	public ImagePagerAdapter(Context context, ViewPager pager, ImageZoomHelper viewer, ArrayList<FileItem> images) {
		super();
		this.pager = pager;
		// The caller's list is copied, so later changes to it don't alter the pages, and
		// getItemCount counts this copy.
		this.images = new ArrayList<>(images);
		this.viewer = viewer;
		this.context = context;
		// Throws ClassCastException at construction if the context does not implement
		// OnImageClickListener.
		listener = (OnImageClickListener) context;
	}


	@Override
	public void onViewRecycled(RecyclingPagerAdapter.ViewHolder holder) {
		recycleImage((ImageViewHolder) holder);
	}

	@Override
	public void onBindViewHolder(RecyclingPagerAdapter.ViewHolder holder, int position) {
		loadImage((ImageViewHolder) holder, position);
	}

	public void recycleImage(ImageViewHolder holder) {
		try {
			// Cancels any pending Glide load for this view so a late result can't land on a reused
			// page; a failure in either step is ignored.
			Glide.with(holder.imageView).clear(holder.imageView);
		} catch (Exception ignored) {

		}
		try {
			holder.imageView.setImageDrawable(null);
		} catch (Exception ignored) {

		}
	}

	public void loadImage(ImageViewHolder holder, int position) {
		// Each bound view is handed to the viewer before its image load starts.
		viewer.attachImageView(holder.imageView);
		FileItem item = images.get(position);
		String path = item.getPath();
		try {
			Glide.with(context).load(path).into(holder.imageView);
		} catch (Exception ignored) {
		}
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	public interface OnImageClickListener {
		public void onImageClick(int pos);
	}

	public ImageViewHolder createViewHolder(ViewGroup parent) {
		ImageViewHolder holder = new ImageViewHolder(parent, listener);
		// Zoom is capped at 6x, and a double tap zooms to 3x.
		holder.imageView.getController().getSettings().setMaxZoom(6f).setDoubleTapZoom(3f);
		// Lets panning inside a zoomed image work together with the pager's own swipe.
		holder.imageView.getController().enableScrollInViewPager(pager);
		return holder;
	}

	@Override
	public RecyclingPagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		return createViewHolder(parent);
	}


	class ImageViewHolder extends RecyclingPagerAdapter.ViewHolder implements View.OnClickListener {
		final GestureImageView imageView;

		private final OnImageClickListener listener;

		ImageViewHolder(ViewGroup parent, OnImageClickListener listener) {
			super(new GestureImageView(parent.getContext()));
			this.imageView = (GestureImageView) this.view;
			this.listener = listener;
			imageView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Reports the pager's current page, not this holder's bound position; the two match
			// when the visible page is the one tapped.
			listener.onImageClick(pager.getCurrentItem());
		}
	}
}
