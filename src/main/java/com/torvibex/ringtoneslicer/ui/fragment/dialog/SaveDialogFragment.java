/*
 * Builds a save-as form from the source path and flags in its arguments. The name field starts
 * with the source name without its extension. The type spinner starts on the position saved in the
 * preferences. The format list holds MP3 only when that flag is set, then WAV and AMR-NB. Quality
 * starts on position 2. On OK the dialog resolves the public folder of the chosen type, appends
 * the lower-cased format as the extension, and passes everything to the host activity, which must
 * implement Listener.
 */
package com.torvibex.ringtoneslicer.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.StringUtils;
import com.torvibex.ringtoneslicer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Save-as dialog: file name, type (which public folder), format and quality.
 */
public class SaveDialogFragment extends DialogFragment {

    /**
     * The public folders of the types, in the order of R.array.save_types_names.
     */
    private static final String[] TYPE_FOLDERS = {Environment.DIRECTORY_RINGTONES,
            Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_MUSIC};

    public interface Listener {
        void onSaveRequested(String saveFolder, String saveFileName, String saveFormat, int qualityIndex,
                             int mediaType);
    }

    /**
     * Only a String and booleans go into the arguments, which the platform keeps when it recreates
     * the fragment.
     */
    public static SaveDialogFragment newInstance(String filePath, boolean mp3Enabled, boolean adPending) {
        Bundle args = new Bundle();
        args.putString("filePath", filePath);
        args.putBoolean("mp3Enabled", mp3Enabled);
        args.putBoolean("adPending", adPending);
        SaveDialogFragment fragment = new SaveDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The editable name is the source file's name without its extension.
        String sourceName = new File(getArguments().getString("filePath")).getName();
        // Removes the extension and its dot. If getFileExtension gives "mp3" for "song.mp3", then
        // 8 - 3 - 1 = 4 characters are kept, which is "song".
        final String pureFileName = sourceName.substring(0,
                sourceName.length() - StorageUtils.getFileExtension(sourceName).length() - 1);
        // The format spinner's positions index this list, so its order decides what the OK handler
        // reads: with MP3 off, position 0 is WAV.
        final List<String> formats = new ArrayList<>();
        if (getArguments().getBoolean("mp3Enabled")) {
            formats.add("MP3");
        }
        formats.add("WAV");
        formats.add("AMR-NB");

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_save_as, null);
        final EditText fileName = (EditText) view.findViewById(R.id.save_file_name);
        fileName.setText(pureFileName);
        // The type starts on the one chosen in the settings.
        String saveType = PreferencesHelper.getInstance().get(getString(R.string.shared_pref_save_type), "0");
        final Spinner type = FxDialogFragment.spinner(view, R.id.save_type, R.array.save_types_names,
                Integer.parseInt(saveType));
        final Spinner format = (Spinner) view.findViewById(R.id.save_format);
        // This spinner is filled from the runtime list rather than from a resource, and no
        // selection is set, so it starts at position 0.
        format.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, formats));
        // Quality starts at position 2, the third entry of quality_names. The listener gets the
        // position, not a value.
        final Spinner quality = FxDialogFragment.spinner(view, R.id.save_quality, R.array.quality_names, 2);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_save_as)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = fileName.getText().toString();
                        // A blank entry falls back to the source's own name, so the file is never
                        // named by its extension alone.
                        if (!StringUtils.isNotBlank(name)) {
                            name = pureFileName;
                        }
                        // For example, with MP3 enabled and position 1 chosen, saveFormat is "WAV"
                        // and the name ends in ".wav"; AMR-NB gives ".amr-nb".
                        String saveFormat = formats.get(format.getSelectedItemPosition());
                        // The type position both picks the folder from TYPE_FOLDERS and is passed
                        // on as mediaType, so save_types_names must have no more than the four
                        // entries that TYPE_FOLDERS lists.
                        int mediaType = type.getSelectedItemPosition();
                        ((Listener) getActivity()).onSaveRequested(
                                StorageUtils.getPublicDirPath(TYPE_FOLDERS[mediaType]),
                                name + "." + saveFormat.toLowerCase(), saveFormat,
                                quality.getSelectedItemPosition(), mediaType);
                    }
                })
                .create();
    }
}
