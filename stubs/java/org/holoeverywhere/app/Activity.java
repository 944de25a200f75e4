/* Stand-in for HoloEverywhere's activity: no registry serves HoloEverywhere, so the support
   library's AppCompatActivity does the work, and ActionBarSherlock's menu calls (stand-ins too)
   are handed on to its menus. */
package org.holoeverywhere.app;

import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Activity extends AppCompatActivity {

    public MenuInflater getSupportMenuInflater() {
        return new MenuInflater(getMenuInflater());
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return onCreateOptionsMenu(new Menu(menu));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new MenuItem(item));
    }

    /** The item is not consumed here. */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }
}
