/*
 * Browses folders on external storage. The user either opens a music file in the editor or, when
 * the activity starts with request code 42, picks a folder that is returned as the result. The
 * list adapter owns the current directory. This activity only tells it which folder to load, taken
 * from saved state, the launch folder, a folder stored in preferences or the mount root, and it
 * hides the up arrow at the mount root. Back and up both move to the parent folder and leave the
 * screen only at the root. showLoading and showError load a banner and mark an interstitial to
 * show on the next openFile.
 */
package com.torvibex.ringtoneslicer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.torvibex.core.ads.AdRequestBuilder;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.StringUtils;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.settings.CountingPrefs;
import com.torvibex.ringtoneslicer.settings.SettingsFactory;
import com.torvibex.ringtoneslicer.ui.adapter.FileListAdapter;

import java.io.File;
import java.util.ArrayList;

public class FilePickActivity extends BaseAdActivity implements AdapterView.OnItemClickListener {

    AdView adView;

    private ArrayList<File> files;
    private FileListAdapter fileAdapter;

    private ListView fileList;
    private TextView emptyView;
    private String startFolder;
    /**
     * Read from the launch intent's requestCode extra, defaulting to 0. launch never sets this
     * extra, so a picker started through launch is always in file mode.
     */
    private int requestCode;

    /**
     * Set by showLoading and showError and never cleared in this class. Once set, every later
     * openFile asks showInterstitialAd, which still checks the ad policy.
     */
    private boolean interstitialPending;

    /**
     * Starts the picker in file mode, using startFolder as the launch folder. If startFolder is
     * null or empty, goToHomeFolder falls back to preferences or the mount root.
     */
    public static void launch(Context context, String startFolder) {
        Intent intent = new Intent(context, FilePickActivity.class);
        intent.putExtra("startFolder", startFolder);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pick);

        // With no mounted storage there is nothing to browse, so the screen closes before any view
        // or adapter is set up.
        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtils.showShortToast(R.string.external_storage_unmounted);
            finish();
            return;
        }

        requestCode = getIntent().getIntExtra("requestCode", 0);
        startFolder = getIntent().getStringExtra("startFolder");
        // A missing extra becomes the empty string, which goToHomeFolder treats as having no
        // launch folder.
        if (TextUtils.isEmpty(startFolder)) {
            startFolder = "";
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        fileList = (ListView) findViewById(android.R.id.list);
        emptyView = (TextView) findViewById(android.R.id.empty);

        if (isFolderPickMode()) {
            emptyView.setText(R.string.there_is_no_folders_in_this_folder);
        } else {
            emptyView.setText(R.string.there_is_no_supported_music_files);
        }

        fileList.setEmptyView(emptyView);
        adView = (AdView) findViewById(R.id.adview);
        // The banner stays hidden until an ad has loaded. setLoadingVisible hides it again.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adView.setVisibility(View.VISIBLE);
            }
        });

        files = new ArrayList<>();
        // Passes in the analytics created by BaseAdActivity.onCreate, which has already run at
        // this point.
        fileAdapter = new FileListAdapter(this, analytics, files);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);

        // On first creation this goes to the home folder. After recreation it reloads the folder
        // saved in onSaveInstanceState.
        restoreFolder(savedInstanceState);
    }

    private void restoreFolder(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            goToHomeFolder();
        } else {
            // If the saved path is empty, the adapter is asked to load null, and what it then
            // shows is up to FileListAdapter.
            String savedPath = savedInstanceState.getString("startFolder");
            if (!TextUtils.isEmpty(savedPath)) {
                File savedFolder = new File(savedPath);
                fileAdapter.loadDirectory(savedFolder);
            } else {
                fileAdapter.loadDirectory(null);
            }
        }
    }


    // Request code 42 means a folder is picked instead of a file
    public boolean isFolderPickMode() {
        return requestCode == 42;
    }

    private void goToHomeFolder() {
        String sharedPrefKey = getString(R.string.shared_pref_home_folder);
        File homeFolder;
        // Folder-pick mode prefers the launch folder. File mode tries, in order, the folder stored
        // under the home-folder preference key, the launch folder, then the mount root. For
        // example, in file mode with nothing stored and startFolder set to /sdcard/Music, the
        // picker opens /sdcard/Music.
        if (isFolderPickMode() && StringUtils.isNotBlank(startFolder)) {
            homeFolder = new File(startFolder);
        } else {
            String lastFolder = PreferencesHelper.getInstance().get(sharedPrefKey, "");
            if (StringUtils.isNotBlank(lastFolder)) {
                homeFolder = new File(lastFolder);
            } else if (StringUtils.isNotBlank(startFolder)) {
                homeFolder = new File(startFolder);
            } else {
                homeFolder = FileListAdapter.mountRoot;
            }
        }
        // mkdirs creates the chosen folder if it is missing. If it still does not exist or cannot
        // be read, the mount root is used instead, so the adapter is given either a readable
        // folder or the root.
        homeFolder.mkdirs();
        if (!homeFolder.exists() || !homeFolder.canRead()) {
            homeFolder = FileListAdapter.mountRoot;
        }
        fileAdapter.loadDirectory(homeFolder);
        // The mount root has no parent to go up to, so the up arrow is hidden there.
        if (homeFolder.equals(FileListAdapter.mountRoot)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the current folder on every resume, so changes made while another screen was in
        // front are listed.
        fileAdapter.loadDirectory(fileAdapter.currentDirectory);
    }


    @Override
    protected CountingPrefs createAnalytics(SettingsFactory prefs) {
        return prefs.createFilePickPrefs();
    }

    @Override
    public void onPermissionGranted() {
        // Reuses restoreFolder with the launch extras. Null extras lead to the home folder.
        // Otherwise the startFolder extra is loaded directly, or null is loaded when that extra is
        // empty.
        restoreFolder(getIntent().getExtras());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Expects the adapter to have a current directory. restoreFolder reads this key back after
        // recreation.
        outState.putString("startFolder", fileAdapter.currentDirectory.getAbsolutePath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateUp();
                break;
            case R.id.to_home_folder:
                goToHomeFolder();
                break;
            case R.id.pick_this_folder:
                Intent pickedFolderResult = new Intent();
                // Returns the folder currently shown, as the pickedFolder extra with RESULT_OK,
                // and closes the picker.
                pickedFolderResult.putExtra("pickedFolder", fileAdapter.currentDirectory.getAbsolutePath());
                setResult(RESULT_OK, pickedFolderResult);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void navigateUp() {
        boolean wasNavigated;
        // At the root nothing is loaded and control passes to the normal back handling. Anywhere
        // else the parent folder is loaded and the up arrow is updated for the folder reached.
        if (fileAdapter.currentDirectory.equals(FileListAdapter.mountRoot)) {
            wasNavigated = false;
        } else {
            fileAdapter.loadDirectory(fileAdapter.currentDirectory.getParentFile());
            wasNavigated = true;
        }
        if (!wasNavigated) {
            // Calls the superclass directly because this class's own onBackPressed calls
            // navigateUp, which would recurse.
            super.onBackPressed();
        } else if (getSupportActionBar() != null) {
            if (fileAdapter.currentDirectory.equals(FileListAdapter.mountRoot)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        navigateUp();
    }

    @Override
    public void showLoading() {
        // Loads the banner and marks an interstitial as pending; it is shown on the next openFile.
        adView.loadAd(new AdRequestBuilder().build());
        interstitialPending = true;
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // Hides the banner regardless of the argument. onAdLoaded makes it visible again when a
        // banner loads.
        adView.setVisibility(View.GONE);
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {

    }

    @Override
    public void showError() {
        // Handled the same way as showLoading: a banner request plus a pending interstitial.
        adView.loadAd(new AdRequestBuilder().build());
        interstitialPending = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isFolderPickMode()) {
            getMenuInflater().inflate(R.menu.activity_folder_pick, menu);
        } else {
            getMenuInflater().inflate(R.menu.activity_file_pick, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fileAdapter.onItemClick(parent, view, position, id);
        // After a click the adapter may have moved into a subfolder, so the up arrow is switched
        // on. It is switched off again only by goToHomeFolder, or by navigateUp when it reaches
        // the root.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void openFile(String pathToFile) {
        File file = new File(pathToFile);
        // getParentFile returns null for a path with no parent, so pathToFile must name a file
        // inside a folder.
        String pathToParent = file.getParentFile().getAbsolutePath();
        // The parent folder is saved before the editor opens; the splash screen reads it back as
        // the picker's launch folder.
        prefs.setFileLastFolder(pathToParent);

        SoundEditActivity.launch(this, pathToFile);

        // The editor is started first, and the interstitial is requested afterwards, only if one
        // was marked pending.
        if (interstitialPending) {
            showInterstitialAd();
        }
    }


}
