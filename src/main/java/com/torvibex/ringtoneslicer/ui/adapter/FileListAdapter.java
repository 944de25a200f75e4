/*
 * Backs the file browser list of FilePickActivity, listing one directory at a time into a
 * caller-supplied list and drawing each entry with a folder or media icon. loadDirectory picks the
 * directory, updates the action bar, fills the list through the filter chosen at construction,
 * sorts folders first and notifies the view. Tapping a folder calls loadDirectory again; tapping a
 * file reports its extension and passes the path to activity.openFile. Along the way it reports
 * folder names found directly under /mnt and any extra audio formats seen in a listed folder.
 */
package com.torvibex.ringtoneslicer.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvibex.core.analytics.EventTracker;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.settings.CountingPrefs;
import com.torvibex.ringtoneslicer.settings.SettingsFactory;
import com.torvibex.ringtoneslicer.ui.activity.FilePickActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class FileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private CountingPrefs analytics;

    private FilePickActivity activity;
    /**
     * The list handed in by the caller. loadDirectory clears and refills it in place rather than
     * replacing it.
     */
    private ArrayList<File> files;

    /**
     * Top of browsing and the fallback when a directory is null or missing. java.io.File drops the
     * trailing slash, so this equals new File("/mnt").
     */
    public static final File mountRoot = new File("/mnt/");

    private LayoutInflater inflater;
    public File currentDirectory;

    private FileFilter fileFilter;

    public static final Comparator<File> directoryFirstComparator = new Comparator<File>() {
        @Override
        public final int compare(File object1, File object2) {
            // Folders sort before files, and within each group File.compareTo orders by pathname.
            // Example: folder zed comes before file a.mp3.
            return object1.isDirectory() && !object2.isDirectory() ? -1 : !object1.isDirectory() && object2.isDirectory() ? 1 : object1.compareTo(object2);
        }
    };

    public static final FileFilter visibleDirectoryFilter = new FileFilter() {
        public final boolean accept(File file) {
            // Accepts a directory that is readable and not hidden by a leading dot.
            boolean shown = file.isDirectory() && file.canRead() && file.getName().charAt(0) != '.';

            // Entries directly under /mnt are reported on every call, with fresh settings and a
            // fresh tracker built each time, and asec, obb and user are then hidden. loadDirectory
            // runs the filters in two passes, so one listing of /mnt can report a folder more than
            // once.
            if (shown && file.getParentFile().equals(mountRoot)) {
                String folder = file.getName();
                EventTracker tracker = new SettingsFactory(new AppSettings(PreferencesHelper.getInstance())).createFilePickPrefs();
                Map<String, String> params = new HashMap<>();
                params.put("mount_folder", folder);
                tracker.logEvent("mount_folder", params);
                if ("asec".equals(folder) || "obb".equals(folder) || "user".equals(folder)) {
                    shown = false;
                }
            }
            return shown;
        }
    };

    public static final FileFilter audioFileFilter = new FileFilter() {
        public final boolean accept(File file) {
            boolean audioFile = false;
            if (file.canRead()) {
                if (file.isDirectory()) {
                    // Folders are judged by visibleDirectoryFilter, so navigation still works in
                    // file mode.
                    audioFile = visibleDirectoryFilter.accept(file);
                } else {
                    String extension = StorageUtils.getFileExtension(file);
                    // Uses plain equals, so matching relies on the exact case that
                    // StorageUtils.getFileExtension returns.
                    if (extension.equals("amr") || extension.equals("mp3") || extension.equals("wav")) {
                        audioFile = true;
                    }
                }
            }
            return audioFile;
        }
    };



    /**
     * Covers formats outside the listed set. loadDirectory uses it to report these formats, not to
     * show them.
     */
    public static final FileFilter extraAudioFileFilter = new FileFilter() {

        @Override
        public final boolean accept(File pathname) {
            boolean additionalAudioFile = false;
            if (pathname.canRead()) {
                if (pathname.isDirectory()) {
                    additionalAudioFile = visibleDirectoryFilter.accept(pathname);
                } else {
                    String extension = StorageUtils.getFileExtension(pathname);
                    if (extension.equals("flac") || extension.equals("aac") || extension.equals("ogg") || extension.equals("wma") || extension.equals("mp4") || extension.equals("aiff") || extension.equals("m4a")) {
                        additionalAudioFile = true;
                    }
                }
            }
            return additionalAudioFile;
        }
    };

    public FileListAdapter(FilePickActivity activity, CountingPrefs prefs, ArrayList<File> dataSet) {
        this.activity = activity;
        this.analytics = prefs;
        this.files = dataSet;

        this.inflater = LayoutInflater.from(activity);

        // The filter is fixed here: folder-pick mode lists only visible folders, and otherwise the
        // list shows folders plus amr, mp3 and wav files.
        boolean folderPickOnly = activity.isFolderPickMode();

        if (folderPickOnly) {
            fileFilter = visibleDirectoryFilter;
        } else {
            fileFilter = audioFileFilter;
        }
    }

    @Override
    public final int getCount() {
        return files.size();
    }

    @Override
    public final Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they change whenever loadDirectory refills the list.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        File file = files.get(position);
        // Rows are recycled through the ViewHolder held in the tag. The icon is set on every bind,
        // so a reused row never keeps the previous entry's icon.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_file_exploring, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (file.isDirectory()) {
            holder.iconView.setImageResource(R.drawable.ic_folder);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_media_file);
        }

        holder.nameView.setText(file.getName());
        return convertView;
    }


    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File clickedFile = files.get(position);
        // Folders open in place: loadDirectory replaces the list and notifies the adapter.
        if (clickedFile.isDirectory()) {
            loadDirectory(clickedFile);
        } else {
            String absolutePath = clickedFile.getAbsolutePath();
            Map<String, String> params = new HashMap<>();
            params.put("pick_file", StorageUtils.getFileExtension(absolutePath));
            // Sent through analytics.tracker, not through analytics itself, with the file's
            // extension as a parameter; the path stays on the device.
            analytics.tracker.logEvent("file_picked", params);
            activity.openFile(absolutePath);
        }
    }

    public final void loadDirectory(File directory) {
        // With storage unmounted, the list and currentDirectory are left as they were.
        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtils.showShortToast(R.string.external_storage_unmounted);
            return;
        }
        if (directory == null || !directory.exists()) {
            directory = mountRoot;
        }
        currentDirectory = directory;

        // At the root the title is the short app name with no up arrow; deeper folders show their
        // own name and an up arrow.
        if (currentDirectory.equals(mountRoot)) {
            activity.getSupportActionBar().setTitle(R.string.app_name_short);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            activity.getSupportActionBar().setTitle(currentDirectory.getName());
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Cleared before listing, so a folder that fails to list or has no matching entries shows
        // empty.
        files.clear();
        // This local array shadows the field; this.files is the adapter's list.
        File[] files = directory.listFiles(this.fileFilter);
        if ((files != null) && (files.length > 0)) {
            Collections.addAll(this.files, files);

            // If current directory is top level, add secondary storage
            if (currentDirectory.equals(mountRoot)) {
                // Reached only when the root listing returned entries, so an empty /mnt gets no
                // secondary storage either. The added entry is sorted with the rest.
                File secondStorage = StorageUtils.getSecondaryStorage();
                if (secondStorage != null) {
                    this.files.add(secondStorage);
                }
            }

            Collections.sort(this.files, directoryFirstComparator);
        }

        // A second, unfiltered listing finds entries that audioFileFilter rejects but
        // extraAudioFileFilter accepts. The set keeps each extension once, so a folder with
        // a.flac, b.flac and c.mp3 logs one file_formats event, for flac.
        files = directory.listFiles();
        if (files == null) {
            // notifyDataSetChanged runs on both branches, so the cleared or refilled list always
            // reaches the view.
            notifyDataSetChanged();
        } else {
            HashSet<String> extraFormats = new HashSet<String>();
            for (File file : files) {
                boolean accept = audioFileFilter.accept(file);
                if (!accept && extraAudioFileFilter.accept(file)) {
                    extraFormats.add(StorageUtils.getFileExtension(file));
                }
            }

            // Log extra encountered formats
            if (!extraFormats.isEmpty()) {
                for (String extraFormat : extraFormats) {
                    Map<String, String> params = new HashMap<>();
                    params.put("file_format", extraFormat);
                    analytics.logEvent("file_formats", params);
                }
            }

            notifyDataSetChanged();
        }
    }

    private static final class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
