/*
 * Shows a list of files and folders as rows, picks each row's thumbnail from the file's type, and
 * wires a popup menu whose choices go to a FileActionListener together with that row's item.
 * Selection is one list of positions. The drag-select callback setSelected, the row checkboxes,
 * toggleSelection, selectAll and clearSelection all edit that list, and after each edit the
 * SelectionListener receives the new count. Checkboxes replace the menu button only while
 * selectAllMode is on, and rows reflect a change of mode only when they are rebound. Row taps and
 * long taps go straight to the SelectionListener with the adapter position.
 */
package com.example.project.filemanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.project.filemanager.model.FileItem2;
import com.infinite.android.filemanagerapp.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter {

    /**
     * Holds indexes into files, not file objects. Every path that adds checks contains first or
     * clears beforehand, so each position is stored at most once.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    /**
     * When true, rows bind with the checkbox shown and the menu button hidden; when false, the
     * reverse.
     */
    private Boolean selectAllMode = false ;
    /**
     * Kept as the reference passed in, so the item count and positions follow whatever the caller
     * puts in this list.
     */
    private List<FileItem2> files;

    private Context context;
    private SelectionListener selectionListener;
    private FileActionListener actionListener;

    public DirectoryAdapter(Context context, SelectionListener selectionListener, FileActionListener actionListener, List<FileItem2> files) {
        this.context = context ;
        this.selectionListener = selectionListener;
        this.actionListener = actionListener ;
        this.files = files;
    }

    public interface SelectionListener {
        void onItemClicked(int position);
        void onItemLongClicked(int position);
        void onSelectionCountChanged(int selectedCount);
    }

    public interface FileActionListener {
        void showInfo(Context context, FileItem2 fileItem);
        void cut(Context context, FileItem2 fileItem);
        void copy(Context context, FileItem2 fileItem);
        void delete(Context context, FileItem2 fileItem);
        void rename(Context context, FileItem2 fileItem, String suffix);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public DirectoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.directory_content, parent, false);
        return new DirectoryViewHolder(view, selectionListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        bindItem((DirectoryViewHolder) holder, position);
    }

    /**
     * Fills one row in order: the mode's visibility, the thumbnail, the texts, the menu and
     * checkbox listeners, and then the checkbox state. The listeners created here capture the
     * position this row had when it was last bound.
     */
    public void bindItem(DirectoryViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final FileItem2 file = files.get(position);

        // Both branches set both views because a recycled holder keeps the visibility its previous
        // binding gave it.
        if(selectAllMode){
            holder.menuButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkBox.setVisibility(View.GONE);
            holder.menuButton.setVisibility(View.VISIBLE);
        }
        String suffix = file.getPath();

        //Fetching file extension for comparison

        try {
            // Without a dot, lastIndexOf gives -1 and substring throws; the empty catch leaves
            // suffix as the whole path. "/sdcard/Music/Song.MP3" gives ".MP3". "/sdcard/a.b/notes"
            // gives ".b/notes", which the name check below resets to "" because "notes" has no
            // dot.
            suffix = suffix.substring(suffix.lastIndexOf("."));
        } catch (Exception e) {
        }
        // A name without a dot has no extension, so rename gets an empty suffix.
        if (!file.getName().contains(".")) suffix = "";

        // A folder gets the folder icon, and a Glide failure is ignored.
        if(file.isDirectory()){
            try{
                Glide.with(context).load(R.drawable.ic_folder).into(holder.thumbnail);
            }catch (Exception e){

            }
        }
        if(file.isFile()){
            try {
                // Lowercasing lets ".MP3" match ".mp3", while suffix itself keeps its original
                // case for rename.
                switch (suffix.toLowerCase()) {
                    case ".mp3":
                    case ".wav":
                    case ".3gp":
                        // Audio thumbnails come from embedded cover art. getEmbeddedPicture
                        // returns null when a file has none, so rawArt.length throws and the catch
                        // loads the generic audio icon. An unreadable file fails in setDataSource
                        // and takes the same fallback.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(file.getPath());
                            byte[] rawArt;
                            Bitmap art;

                            rawArt = mmr.getEmbeddedPicture();
                            art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
                            Glide.with(context).load(art).into(holder.thumbnail);
                        }catch (Exception e){
                            Glide.with(context).load(R.drawable.thumb_audio).into(holder.thumbnail);
                        }
                        // Reached after either path, because both failures are caught inside.
                        mmr.release();
                        break;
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
                        holder.thumbnail.setImageResource(R.drawable.ic_css);
                        break;
                    case ".psd":
                        holder.thumbnail.setImageResource(R.drawable.ic_psd);
                        break;
                    case ".svg":
                        holder.thumbnail.setImageResource(R.drawable.ic_svg);
                        break;
                    case ".zip":
                        holder.thumbnail.setImageResource(R.drawable.ic_zip);
                        break;
                    case ".rar":
                        holder.thumbnail.setImageResource(R.drawable.ic_rar);
                        break;
                    case ".mp4":
                    case ".mkv":
                    case ".avi":
                    case ".flv":
                    case ".wmv":
                    case ".mov":
                    case ".divx":
                        // Video and image files both pass their path to Glide, which decodes a
                        // frame or the image itself.
                        Glide.with(context).load(file.getPath()).into(holder.thumbnail);
                        break;
                    case ".png":
                    case ".jpeg":
                    case ".gif":
                    case ".img":
                    case ".tiff":
                    case ".bmp":
                    case ".jpg":
                        Glide.with(context).load(file.getPath()).into(holder.thumbnail);
                        break;
                    case ".apk":
                        // getPackageArchiveInfo returns null for an archive it cannot parse, so
                        // pi.applicationInfo throws and the outer catch shows the generic
                        // application icon.
                        try {
                            PackageManager pm = holder.itemView.getContext().getPackageManager();
                            PackageInfo pi = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_META_DATA);
                            pi.applicationInfo.loadIcon(pm);

                            try {
                                // The icon is looked up among installed packages by the archive's
                                // package name. If no package by that name is installed,
                                // NameNotFoundException switches to the install-now icon.
                                final PackageManager packageManager = context.getPackageManager();
                                Drawable appPackageIconDrawable = packageManager.getApplicationIcon(pi.packageName);
                                holder.thumbnail.setImageDrawable(appPackageIconDrawable);
                            } catch (PackageManager.NameNotFoundException e){
                                Glide.with(context).load(R.drawable.ic_installnow).into(holder.thumbnail);
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            holder.thumbnail.setImageResource(R.drawable.ic_application);
                        }
                        break;
                    case ".vcf":
                        holder.thumbnail.setImageResource(R.drawable.ic_vcf);
                        break;
                    // Any other extension, including the empty suffix, gets the generic icon.
                    default:
                        holder.thumbnail.setImageResource(R.drawable.ic_none);
                }
            } catch (Exception e) {
            }
        }

        holder.nameText.setText(file.getName());
        holder.dateText.setText(file.getDate());

        // The suffix passed to rename includes the leading dot, or is empty when there
        // was no dot.
        final String finalSuffix = suffix;
        // suffix is reassigned above, so the anonymous listener captures the final copy instead.
        // Rename receives it with its dot and original case, such as ".MP3", or "" for a name
        // without a dot.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each tap, so its item listener lives only as long as
                // that one menu.
                PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.inflate(R.menu.popup_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each known item calls exactly one FileActionListener method with this
                        // row's file and returns true; any other id returns false.
                        switch (item.getItemId()){
                            case R.id.copy:
                                actionListener.copy(context, file);
                                return true;
                            case R.id.cut:
                                actionListener.cut(context, file);
                                return true;
                            case R.id.delete:
                                actionListener.delete(context, file);
                                return true;
                            case R.id.rename:
                                actionListener.rename(context, file, finalSuffix);
                                return true;
                            case R.id.info:
                                actionListener.showInfo(context, file);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                // Force the popup menu to show its icons
                try {
                    // Reads PopupMenu's private mPopup field by reflection and calls
                    // setForceShowIcon(true) on it. If any step throws, the catch shows the menu
                    // without icons and returns, so show is not called twice.
                    Field field = PopupMenu.class.getDeclaredField("mPopup");
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(menuPopupHelper, true);
                } catch (Exception e){
                    popupMenu.show();
                    return;
                }
                popupMenu.show();
            }
        });

        // The listener is attached before the checked state is restored below, so the restore
        // reaches this position's updateSelection, which finds the list already matching. If it
        // were attached afterwards, the listener left over from the holder's previous position
        // would receive the change.
        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateSelection(position, isChecked);
            }
        });

        // Restore the check state from the cached selection
        if(selectedPositions.contains(position)){
            // The state is restored only while the checkbox is visible; a hidden box keeps its
            // previous checked flag until a later visible binding.
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.checkBox.setChecked(true);
            }
        }else{
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.checkBox.setChecked(false);
            }
        }
    }

    @Override
    public void setSelected(int index, boolean selected) {
        // Casting to Integer calls remove(Object), which removes the value; remove(int) would
        // treat it as an index. With [5, 2], remove((Integer) 2) leaves [5], whereas remove(2)
        // would throw.
        if (!selected) {
            selectedPositions.remove((Integer) index);
        } else if(!selectedPositions.contains(index)){
            selectedPositions.add(index);
        }
        // The rebind sets the checkbox, whose listener can report the same count again through
        // updateSelection.
        notifyItemChanged(index);
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedPositions.size());
        }
    }

    @Override
    public boolean isIndexSelectable(int index) {
        // Every row, folders included, can be drag-selected.
        return true;
    }

    /**
     * Same set and unset rule as setSelected(int, boolean), but it only reports the count, since the
     * checkbox has already changed its own state.
     */
    private void updateSelection(int position, Boolean isSelected){
        if(!isSelected) {
            selectedPositions.remove((Integer) position);
        } else if(!selectedPositions.contains(position)){
            selectedPositions.add(position);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedPositions.size());
        }
    }

    /**
     * Only stores the flag. Rows pick it up when next bound, so checkboxes change on screen only
     * after a notify call or a rebind.
     */
    public void setSelectAllMode(Boolean mode){
        selectAllMode = mode ;
    }

    class DirectoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final SelectionListener listener;
        ImageView thumbnail, menuButton;
        FrameLayout container;
        TextView nameText, dateText;
        CheckBox checkBox;

        /**
         * The views are looked up once here and reused on every bind.
         */
        DirectoryViewHolder(View itemView, SelectionListener listener) {
            super(itemView);
            this.listener = listener;

            // 연결
            thumbnail = itemView.findViewById(R.id.img_folder) ;
            nameText = itemView.findViewById(R.id.txt_name_folder) ;
            dateText = itemView.findViewById(R.id.txt_date) ;
            container = itemView.findViewById(R.id.fl_view);
            menuButton = itemView.findViewById(R.id.option_menu) ;
            checkBox = itemView.findViewById(R.id.checkBox) ;

            // Taps and long taps are registered on the fl_view container rather than on itemView.
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending, and it is passed on unchecked.
                listener.onItemClicked(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                listener.onItemLongClicked(getAdapterPosition());
            }
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }

    public List<Integer> getSelectedPositions() {
        // Returns the adapter's own list, so a caller's changes alter the selection without any
        // notify call.
        return selectedPositions;
    }

    /**
     * Turns select-all mode on, then adds positions 0 to size-1 and notifies each row. The
     * listener hears the running count: 1, 2, 3 for three files. An empty list sets the mode but
     * sends no count.
     */
    public void selectAll() {
        selectedPositions.clear();
        selectAllMode = true;
        for (int index = 0; index < files.size(); index++) {
            selectedPositions.add(index);
            notifyItemChanged(index);
            if (selectionListener != null) {
                selectionListener.onSelectionCountChanged(selectedPositions.size());
            }
        }
    }

    /**
     * Flips the current state instead of setting one; the contains check keeps a position from
     * being added twice.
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
     * Returns early when nothing is selected, so no rebind or count is sent. Otherwise it rebinds
     * every row, since any of them may have been checked. selectAllMode is left as it is.
     */
    public void clearSelection() {
        if(selectedPositions.isEmpty()) return;
        selectedPositions.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(0);
        }
    }
}
