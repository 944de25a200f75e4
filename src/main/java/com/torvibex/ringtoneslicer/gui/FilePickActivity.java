/*
 * Android list screen for browsing the file system to pick either a folder or a music file, with
 * directory listing and navigation handled by FileExploringAdapter. The caller's request code sets
 * the mode: REQUEST_CODE_PICK_FOLDER changes the empty-list hint, the options menu and which start
 * folder is used. onCreate runs getIntentData before initUI and fillListWithHomeFolder, because
 * both read requestCode and the adapter must exist before it is filled. The action bar's up button
 * is switched on or off depending on whether the adapter is at ROOT_FILE. Picking a folder returns
 * its absolute path under EXTRA_PICKED_FOLDER with RESULT_OK.
 */
package com.torvibex.ringtoneslicer.gui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.StringUtils;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.gui.adapter.FileExploringAdapter;

import java.io.File;
import java.util.ArrayList;

import org.holoeverywhere.app.ListActivity;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class FilePickActivity extends ListActivity {

    public static final String TAG = "FilePickActivity";
    /**
     * Compared with the incoming request code in isLaunchedForFolderPick; any other value,
     * including the default 0, means file-pick mode.
     */
    public static final int REQUEST_CODE_PICK_FOLDER = 42;

    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_FOLDER_TO_START = "startFolder";
    public static final String EXTRA_PICKED_FOLDER = "pickedFolder";


    /**
     * Backing list given to the adapter when it is created; this class only creates it and never
     * reads it directly.
     */
    private ArrayList<File> fileList;
    private FileExploringAdapter adapter;
    private int requestCode;
    private String startFolderPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pick);

        // When storage is not mounted the activity finishes and the intent reading, UI setup and
        // listing are all skipped.
        if(!StorageUtils.isExternalStorageMounted()){
            ToastUtils.showLongToast(R.string.external_storage_unmounted);
            finish();
        } else {
            getIntentData();
            initUI();
            fillListWithHomeFolder();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    private void getIntentData() {
        // A missing extra yields 0, which selects file-pick mode.
        requestCode   = getIntent().getIntExtra(    EXTRA_REQUEST_CODE,   0    );
        startFolderPath = getIntent().getStringExtra( EXTRA_FOLDER_TO_START );
        // Normalised to an empty string so that later code gets a String rather than null.
        if(startFolderPath == null) startFolderPath = "";
    }

    private void initUI(){
        getSupportActionBar().setDisplayShowTitleEnabled( true );

        // Hint shown when the list is empty
        TextView emptyTextView = (TextView) findViewById(android.R.id.empty);
        // Different hint for folder or file pick
        if( isLaunchedForFolderPick() ){
            emptyTextView.setText( R.string.there_is_no_folders_in_this_folder );
        } else {
            emptyTextView.setText( R.string.there_is_no_supported_music_files );
        }
        // ListView Adapter
        fileList = new ArrayList<File>();
        adapter = new FileExploringAdapter( this, fileList );
        setListAdapter( adapter );
    }

    /** Setting adapter list, and changing upLevel button */
    private void fillListWithHomeFolder(){
        String homeFolderKey = StringUtils.getString( R.string.shared_pref_home_folder );
        File homeFolderFile;
        // First check if we need to come to some different, given home folder, instead of the saved one
        if (isLaunchedForFolderPick() && StringUtils.isNotBlank( startFolderPath )) {
            homeFolderFile = new File( startFolderPath );
        } else { // No need to change home folder
            // An unset preference gives new File(""), whose exists() is false, so the check below
            // falls back to ROOT_FILE.
            homeFolderFile = new File( PreferencesHelper.getInstance().get( homeFolderKey, "" ) );
        }
        // Now check on validity of home folder
        if ( homeFolderFile == null || !homeFolderFile.exists() || !homeFolderFile.canRead() ) { // If home destination is wrong - set to root
            homeFolderFile = FileExploringAdapter.ROOT_FILE;
        }
        // Adding items
        adapter.fillFileListFromFolder( homeFolderFile );
        // Changing up-level button to not clickable if we are at root level
        if ( homeFolderFile.equals( FileExploringAdapter.ROOT_FILE )){
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onListItemClick( ListView l, View v, int position, long id ) {
        // The up button is enabled after any item click, whatever the adapter did with it.
        adapter.onItemClick(l, v, position, id);
        // Changing up-level button to be clickable
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // The root check runs after the move, so stepping up onto the root disables the up button
        // at once.
        boolean isLevelUpSuccessful = adapter.goToUpLevel();
        // Level is top, - change up-level button to not clickable
        if( adapter.getCurrentFolderFile().equals( FileExploringAdapter.ROOT_FILE)){
            getSupportActionBar().setDisplayHomeAsUpEnabled( false );
        }
        // If going up a level was not possible, finishing activity
        if( !isLevelUpSuccessful ){
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflating different menu for different Pick intentions
        if( isLaunchedForFolderPick()){
            getSupportMenuInflater().inflate( R.menu.activity_folder_pick, menu );
        } else {
            getSupportMenuInflater().inflate( R.menu.activity_file_pick, menu );
        }
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onMenuItemSelected( int featureId, MenuItem item ) {
        // Every case except default counts as handled; only unknown items are passed to the
        // superclass.
        boolean isItemConsumed = true;
        Intent resultIntent;
        switch ( item.getItemId() ){
            // Back level navigation
            case android.R.id.home:
                // At the root a home press is ignored, so it cannot close the activity through
                // onBackPressed.
                if( !adapter.getCurrentFolderFile().equals( FileExploringAdapter.ROOT_FILE)) {
                    onBackPressed();
                }
                break;
            // Home level navigation
            case R.id.toHomeFolder:
                // This repeats the same selection as at startup, so in folder-pick mode with a
                // start folder it returns to that folder rather than to the saved preference.
                fillListWithHomeFolder();
                break;

            case R.id.pickThisFolder:
                resultIntent = new Intent();
                // The folder currently shown is returned, not a tapped list item.
                String pickedFolderPath = adapter.getCurrentFolderFile().getAbsolutePath();
                resultIntent.putExtra( EXTRA_PICKED_FOLDER, pickedFolderPath );
                setResult( RESULT_OK, resultIntent );
                finish();
                break;

            default:
                isItemConsumed = super.onMenuItemSelected( featureId, item );
                break;
        }
        return isItemConsumed;
    }

    public boolean isLaunchedForFolderPick(){
        return requestCode == REQUEST_CODE_PICK_FOLDER;
    }
}
