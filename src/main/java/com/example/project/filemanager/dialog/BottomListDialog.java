/*
 * Shows a bottom-anchored dialog that lists string choices with an optional title and a cancel
 * button, sliding in and out with animations. newInstance stores the title, cancel text and items
 * as fragment arguments. onCreateView reads them through loadArguments before onViewCreated fills
 * the title, list and button. Picking an item tells the OnItemSelectedListener its index and then
 * closes the dialog. The cancel button and touches that reach the window's decor view close it
 * without a choice. Every close goes through dismiss, which plays the slide-down animation before
 * the real dismissal.
 */
package com.example.project.filemanager.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kcode.bottomlib.utils.AnimationUtils;
import com.infinite.android.filemanagerapp.R;

public class BottomListDialog extends DialogFragment {
	private String title;
	private String[] items;
	private String cancelText;
	private OnItemSelectedListener itemSelectedListener;
	private View rootView;
	private boolean dismissing = false;

	public static BottomListDialog newInstance(String title, String cancelText, String[] items) {
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("cancel", cancelText);
		arguments.putStringArray("items", items);
		BottomListDialog dialog = new BottomListDialog();
		dialog.setArguments(arguments);
		return dialog;
	}

	public static BottomListDialog newInstance(String title, String[] items) {
		// Passes null so that loadArguments falls back to the default cancel label.
		return newInstance(title, null, items);
	}

	private void loadArguments() {
		title = getArguments().getString("title");
		items = getArguments().getStringArray("items");
		cancelText = getArguments().getString("cancel");
		// A null or empty cancel text, as from the two-argument newInstance, is replaced with a
		// fixed label.
		if (TextUtils.isEmpty(cancelText)) {
			cancelText = "cancel";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Arguments must be loaded here, before onViewCreated reads title, items and cancelText.
		loadArguments();
		rootView = inflater.inflate(R.layout.bottom_lib_layout, container, false);
		// rootView is kept in a field because dismiss animates this same view out.
		AnimationUtils.slideToUp(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView titleTextView = view.findViewById(R.id.title);
		// With no title, the whole title row is hidden instead of left blank.
		if (TextUtils.isEmpty(title)) {
			view.findViewById(R.id.titleLayout).setVisibility(View.GONE);
		} else {
			titleTextView.setText(title);
		}

		ListView listView = view.findViewById(R.id.bottom_lib_listView);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.bottom_lib_item, R.id
				.item, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemSelectedListener != null) {
					// The listener runs before the close animation starts; with no listener set,
					// the tap only closes the dialog.
					itemSelectedListener.onItemSelected(position);
				}
				dismiss();
			}
		});

		Button cancelButton = view.findViewById(R.id.cancel);
		cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}

	/**
	 * The dismissing flag stops repeated taps from starting a second close. It is reset before
	 * super.dismiss() runs in the callback.
	 */
	@Override
	public void dismiss() {
		if (!dismissing) {
			dismissing = true;
			AnimationUtils.slideToDown(rootView, new AnimationUtils.AnimationListener() {
				@Override
				public void onFinish() {
					dismissing = false;
					BottomListDialog.super.dismiss();
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Pins the window to the bottom edge at full width and replaces the default window
		// background with a transparent one.
		params.gravity = Gravity.BOTTOM;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches that reach the decor view, rather than being handled by the layout's own views,
		// close the dialog and are consumed.
		window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}

	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}
}
