package com.torvibex.ringtoneslicer.gui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.gui.FilePickActivity;
import com.torvibex.ringtoneslicer.gui.SoundEditActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class FileExploringAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public static final String TAG = "FileExploringAdapter";

    private static final String FOLDER_HIDE_ASEC = "asec";
    private static final String FOLDER_HIDE_OBB = "obb";

    private static final String EXTENSION_AAC = "aac";
    private static final String EXTENSION_AMR = "amr";
    private static final String EXTENSION_MP3 = "mp3";
    private static final String EXTENSION_WAV = "wav";

    public static final File ROOT_FILE = new File("/mnt/");

    /**
     * Accepts readable directories whose names do not start with a dot.
     */
    public static final FileFilter folderFilter = new FileFilter() {

        private static final String TAG = "FolderFilter";

        @Override
        public boolean accept(File file) {
            boolean result = false;
            if (file.isDirectory() && file.canRead() && file.getName().charAt(0) != '.') {

                //check is it useless folder in root directory
                if (file.getParentFile().equals(ROOT_FILE)) {
                    // Only "asec" and "obb" directly under /mnt/ are hidden; deeper folders with
                    // these names are still listed.
                    final String folderName = file.getName();
                    if (FOLDER_HIDE_ASEC.equals(folderName) || FOLDER_HIDE_OBB.equals(folderName)) {
                        return result;
                    }
                }

                result = true;
            }
            return result;
        }

    };

    /**
     * In file mode, directories still pass through folderFilter so the user can navigate into
     * them.
     */
    public static final FileFilter fileFilter = new FileFilter() {

        private static final String TAG = "FileFilter";

        @Override
        public boolean accept(File file) {
            boolean result = false;
            if (file.canRead()) {
                if (file.isDirectory()) {
                    result = folderFilter.accept(file);
                } else {
                    final String extension = StorageUtils.getFileExtension(file);
                    // The comparison is exact and case-sensitive, so only these four lowercase
                    // extensions are listed.
                    if (extension.equals(EXTENSION_AAC) ||
                            extension.equals(EXTENSION_AMR) ||
                            extension.equals(EXTENSION_MP3) ||
                            extension.equals(EXTENSION_WAV)) {
                        result = true;
                    }
                }
            }
            return result;
        }

    };

    private FilePickActivity activity;
    private ArrayList<File> fileList;
    private LayoutInflater inflater;
    private File currentFolder;

    private FileFilter listFilter;

    /**
     * The filter is fixed once here, so folder-pick mode lists only folders for the adapter's
     * whole life. The list passed in is cleared and refilled in place, so the caller sees every
     * change.
     */
    public FileExploringAdapter(FilePickActivity activity, ArrayList<File> fileList) {
        this.activity = activity;
        this.fileList = fileList;
        this.inflater = LayoutInflater.from(activity);
        if (activity.isLaunchedForFolderPick()) {
            listFilter = folderFilter;
        } else {
            listFilter = fileFilter;
        }
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public File getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is refilled.
        return position;
    }

    public File getCurrentFolderFile() {
        return currentFolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final File file = fileList.get(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            //init
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_file_exploring, null);

            viewHolder.fileIconImageView = (ImageView) convertView.findViewById(R.id.fileIconImageView);
            viewHolder.fileNameTextView = (TextView) convertView.findViewById(R.id.fileNameTextView);

            convertView.setTag(viewHolder);
        } else {
            //reuse
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //draw some file icon depends on is it directory of file
        if (file.isDirectory()) {
            viewHolder.fileIconImageView.setImageResource(R.drawable.ic_folder);
        } else {
            viewHolder.fileIconImageView.setImageResource(R.drawable.ic_media_file);
        }
        viewHolder.fileNameTextView.setText(file.getName());

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final File currentFile = fileList.get(position);
        if (currentFile.isDirectory()) {
            // Opening a folder reuses this adapter and refills its list. A file opens the editor
            // with its absolute path under "pathToFile".
            fillFileListFromFolder(currentFile);
        } else {
            Intent openFileIntent = new Intent(activity, SoundEditActivity.class);
            openFileIntent.putExtra("pathToFile",
                    currentFile.getAbsolutePath());
            activity.startActivity(openFileIntent);
        }
    }

    /**
     * Method will tell fragment that you need to get one level up
     *
     * @return true if you go up or false if you are in root directory
     */
    public boolean goToUpLevel() {
        final boolean result;

        // currentFolder must already be set by fillFileListFromFolder, or this throws. Going up
        // stops only when the path equals /mnt/ exactly.
        if (currentFolder.equals(ROOT_FILE)) {
            result = false;
        } else {
            fillFileListFromFolder(currentFolder.getParentFile());
            result = true;
        }

        return result;
    }

    /**
     * Method fill {@code fileList} field with files from {@code folder}.
     * Every element in array will be visible to user in {@code ListView}.
     *
     * @param folder - {@code File} of folder from what you want get files.
     */
    public void fillFileListFromFolder(File folder) {
        //first check for Media storage is mounted
        if (!StorageUtils.isExternalStorageMounted()) {
            //warn user about it
            ToastUtils.showLongToast(R.string.external_storage_unmounted);
            // When storage is unmounted, the list and currentFolder keep their previous state.
            return;
        }
        //check is it file instead of folder
        if (folder.isFile()) {
            // A path that does not exist is not a file, so it gets past this check and produces an
            // empty list.
            throw new RuntimeException();
        }
        //change current folder local variable to new folder
        currentFolder = folder;
        //change fragment title depends of current folder
        if (currentFolder.equals(ROOT_FILE)) {
            activity.getSupportActionBar().setTitle(R.string.app_name);
            activity.getSupportActionBar()
                    .setIcon(R.drawable.ic_launcher);
        } else {
            activity.getSupportActionBar().setTitle(currentFolder.getName());
            activity.getSupportActionBar()
                    .setIcon(R.drawable.ic_folder);
        }
        //get new file list
        fileList.clear();
        //enumerate all files and folders in current folder
        final File[] folderContent = folder.listFiles(listFilter);
        //have null way to check search results
        if (folderContent != null) {
            //put result to data array
            Collections.addAll(fileList, folderContent);
            //sort file list by name
            Collections.sort(fileList);
        }
        notifyDataSetChanged();
    }

    //UI ViewHolder Pattern
    private static class ViewHolder {
        private ImageView fileIconImageView;
        private TextView fileNameTextView;
    }

}
