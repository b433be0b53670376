/*
 * Shows a bottom sheet of details for one file whose path and category id come from the fragment
 * arguments. onCreateView binds six label/value pairs and applies the bundled font. It then fills
 * in the name, the full path and a size in kb, mb or gb. The id picks the remaining rows: 0 gives
 * image pixel size and modified time, 1 gives album, artist and duration, 2 gives duration and
 * modified time, and 3 to 5 give the extension as a type plus modified time. Durations come from
 * MediaMetadataRetriever through extractDuration and formatDuration.
 */
package com.example.project.filemanager.dialog;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.project.filemanager.StorageUnit;
import com.infinite.android.filemanagerapp.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileInfoDialog extends BottomSheetDialogFragment {

	TextView nameText, pathText, sizeText, resolutionText, lastModifiedText, dataTokenText;
	TextView nameLabel, pathLabel, sizeLabel, resolutionLabel, lastModifiedLabel, dataTokenLabel;

	Typeface typeface;


	/**
	 * Splits milliseconds into hours, minutes and seconds and tags the largest nonzero unit. For
	 * example, 3723000 gives h=1, m=2, s=3 and "1:2:03 HH"; 65000 gives "1:05 MM"; 9000 gives
	 * "0:09 SS"; and 0 gives "0:00" with no tag. Minutes are not zero-padded, and the hour part is
	 * left out when it is zero.
	 */
	public static String formatDuration(long millis) {
		int h = (int) (millis / (60 * 60 * 1000));
		int m = (int) (millis % (60 * 60 * 1000)) / (60 * 1000);
		int s = (int) (millis % (60 * 1000) / 1000);
		String text = "";
		if (h > 0) text += h + ":";
		text += "" + m + ":";
		if (s < 10) text += "0";
		text += "" + s;
		if (h != 0) text += " HH";
		else if (m != 0) text += " MM";
		else if (s != 0) text += " SS";
		return text;
	}

	/**
	 * A file without duration metadata gives an empty text.
	 */
	private static String extractDuration(File file) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(file.getAbsolutePath());
		String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try { mmr.release(); } catch (Exception ignored) { }
		// Long.parseLong throws NumberFormatException if the stored value is not a whole number.
		return duration == null ? "" : formatDuration(Long.parseLong(duration));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.info_dialog, container, false);

		// Without a path, only the unfilled layout is returned; id defaults to 0, the image case.
		String path = getArguments().getString("path");
		int id = getArguments().getInt("id", 0);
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

		RelativeLayout tokenLayout = rootView.findViewById(R.id.date_token_lv);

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

		StorageUnit kb = StorageUnit.KB;
		StorageUnit mb = StorageUnit.MB;
		StorageUnit gb = StorageUnit.GB;

		if (path != null) {
			File file = new File(path);
			nameText.setText(file.getName());
			pathText.setText(file.getAbsolutePath());
			// Each test uses the truncated count of the smaller unit: the text stays in kb until
			// that count passes 1024, then in mb until the mb count passes 1024, then in gb.
			// Values are always cut down, never rounded.
			if ((int) (file.length() / kb.getBytes()) > 1024) {
				if ((int) (file.length() / mb.getBytes()) > 1024) {
					sizeText.setText((int) (file.length() / gb.getBytes()) + "gb");
				} else {
					sizeText.setText((int) (file.length() / mb.getBytes()) + "mb");
				}
			} else
				sizeText.setText((int) (file.length() / kb.getBytes()) + "kb");

			Date lastModDate = new Date(file.lastModified());
			String lastModString = new SimpleDateFormat("d MMM yyyy,hh:mm a").format(lastModDate);

			///resolution

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding bounds only fills outWidth and outHeight without loading pixels; for a file
			// that isn't a decodable image, both are set to -1.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;

			if (id == 0) {
				// The text is width first, then height.
				resolutionText.setText("" + imageWidth + "*" + imageHeight);
				lastModifiedText.setText(lastModString);
			} else if (id == 1) {
				resolutionLabel.setText("Album Name :-  ");
				lastModifiedLabel.setText("Artist Name :-  ");
				// For audio, the resolution and modified rows are relabelled to hold album and
				// artist, and the duration row is made visible.
				dataTokenLabel.setText("Duration :-            ");

				File audio = new File(path);
				MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
				metaRetriver.setDataSource(audio.getAbsolutePath());

				String album = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				// extractMetadata returns null for a missing tag, which leaves the row empty.
				resolutionText.setText(album);

				String artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				lastModifiedText.setText(artist);
				try { metaRetriver.release(); } catch (Exception ignored) { }

				String duration = extractDuration(audio);
				dataTokenText.setText(duration);
				tokenLayout.setVisibility(View.VISIBLE);

			} else if (id == 2) {
				resolutionLabel.setText("Duration :-            ");
				File videoFile = new File(path);
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(videoFile.getAbsolutePath());
				try { retriever.release(); } catch (Exception ignored) { }

				// The duration is read through extractDuration, which opens its own retriever on
				// the same file.
				String duration = extractDuration(videoFile);
				resolutionText.setText(duration);

				Date lastModDate2 = new Date(videoFile.lastModified());
				String lastModString2 = new SimpleDateFormat("d MMM yyyy,hh:mm a").format(lastModDate2);

				lastModifiedText.setText(lastModString2);
			} else if (id == 3 || id == 4 || id == 5) {
				resolutionLabel.setText("File Type :-            ");
				File docFile = new File(path);
				// The type is the text after the last dot, e.g. "report.pdf" gives "pdf File". A
				// name with no dot gives the whole name, because lastIndexOf returns -1 and
				// substring then starts at 0.
				resolutionText.setText(docFile.getName().substring(docFile.getName().lastIndexOf(".") + 1) + " File");

				Date lastModDate2 = new Date(docFile.lastModified());
				String lastModString2 = new SimpleDateFormat("d MMM yyyy,hh:mm a").format(lastModDate2);
				lastModifiedText.setText(lastModString2);
			}
		}
		return rootView;
	}
}
