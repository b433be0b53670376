/*
 * Shows a bottom sheet summarising a group of files: a category name, their combined size, how
 * many there are, and the type "Multiple". It reuses the single-file info layout, hiding the last
 * two rows and relabelling the first four. The category id and the "pathlist" paths are read from
 * the fragment arguments.
 */
package com.example.project.filemanager.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.project.filemanager.StorageUnit;
import com.infinite.android.filemanagerapp.R;

import java.io.File;
import java.util.ArrayList;

public class FolderInfoDialog extends BottomSheetDialogFragment {
	/**
	 * Replaced by the argument list in onCreateView.
	 */
	ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Indexed by the id argument, so id 0 is "Images" and id 6 is "Recents".
	 */
	String[] categories = {"Images", "Audios", "Videos", "Documents", "Archives", "Apks", "Recents"};
	TextView nameText, pathText, sizeText, resolutionText, lastModifiedText, dataTokenText;
	TextView nameLabel, pathLabel, sizeLabel, resolutionLabel, lastModifiedLabel, dataTokenLabel;
	Typeface typeface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.info_dialog, container, false);

		int id = getArguments().getInt("id", 0);
		paths = getArguments().getStringArrayList("pathlist");

		nameText = rootView.findViewById(R.id.name_text);
		pathText = rootView.findViewById(R.id.path_text);
		sizeText = rootView.findViewById(R.id.size_text);
		resolutionText = rootView.findViewById(R.id.resolution_text);
		lastModifiedText = rootView.findViewById(R.id.lmodify_text);
		dataTokenText = rootView.findViewById(R.id.data_token_text);

		nameLabel = rootView.findViewById(R.id.name);
		pathLabel = rootView.findViewById(R.id.path);
		sizeLabel = rootView.findViewById(R.id.size);
		resolutionLabel = rootView.findViewById(R.id.resolution);
		lastModifiedLabel = rootView.findViewById(R.id.lmodify);
		dataTokenLabel = rootView.findViewById(R.id.data_token);
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "MavenPro.ttf");

		nameText.setTypeface(typeface);
		pathText.setTypeface(typeface);
		sizeText.setTypeface(typeface);
		resolutionText.setTypeface(typeface);
		lastModifiedText.setTypeface(typeface);
		dataTokenText.setTypeface(typeface);

		nameLabel.setTypeface(typeface);
		pathLabel.setTypeface(typeface);
		sizeLabel.setTypeface(typeface);
		resolutionLabel.setTypeface(typeface);
		lastModifiedLabel.setTypeface(typeface);
		dataTokenLabel.setTypeface(typeface);

		lastModifiedLabel.setVisibility(View.GONE);
		lastModifiedText.setVisibility(View.GONE);
		dataTokenLabel.setVisibility(View.GONE);
		dataTokenText.setVisibility(View.GONE);
		nameLabel.setText("Content type :-  ");
		pathLabel.setText("Size :-             ");
		sizeLabel.setText("Count :-          ");
		resolutionLabel.setText("Type :-            ");

		StorageUnit kb = StorageUnit.KB;
		StorageUnit mb = StorageUnit.MB;
		StorageUnit gb = StorageUnit.GB;

		// Adds up each file's length, and a missing file adds 0 as File.length reports, so an
		// empty list shows "0kb".
		Double sum = 0.0;
		for (int i = 0; i < paths.size(); i++) {
			File file = new File(paths.get(i));
			sum += file.length();
		}
		// Unit choice matches the single-file dialog: kb until the kb count passes 1024, then mb
		// until the mb count passes 1024, then gb, each truncated.
		if ((int) (sum / kb.getBytes()) > 1024) {
			if ((int) (sum / mb.getBytes()) > 1024) {
				pathText.setText((int) (sum / gb.getBytes()) + "gb");
			} else {
				pathText.setText((int) (sum / mb.getBytes()) + "mb");
			}
		} else {
			pathText.setText((int) (sum / kb.getBytes()) + "kb");

		}

		// The path row shows the total size and the size row shows the file count, matching the
		// captions relabelled above.
		nameText.setText(categories[id]);
		sizeText.setText("" + paths.size());
		resolutionText.setText("Multiple");
		return rootView;
	}
}
