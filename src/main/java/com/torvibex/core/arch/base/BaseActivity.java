/*
 * Base activity that calls describeInstance at the start of each lifecycle callback before
 * delegating to the superclass. In onCreate it uses reflection to clear the platform flag that
 * reports a permanent menu key. It finishes itself when the action bar home item is selected.
 */
package com.torvibex.core.arch.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

/**
 * Base {@link AppCompatActivity} which:
 * <ul>
 * <li>Hides menu button for devices that have it</li>
 * <li>Finishes on the home button</li>
 * </ul>
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        describeInstance();
        super.onCreate(savedInstanceState);

        // hides menu button, if any
        try {
            // The flag sHasPermanentMenuKey is forced to false on this context's ViewConfiguration
            // through reflection. Any failure, such as the field being absent or access being
            // refused, lands in the empty catch, so the activity still starts.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    @Override
    protected void onStart() {
        describeInstance();
        super.onStart();
    }

    @Override
    protected void onStop() {
        describeInstance();
        super.onStop();
    }

    @Override
    protected void onPause() {
        describeInstance();
        super.onPause();
    }

    @Override
    protected void onResume() {
        describeInstance();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        describeInstance();
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        describeInstance();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        describeInstance();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResumeFragments() {
        describeInstance();
        super.onResumeFragments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        // The home (Up) item closes this activity rather than navigating to a parent, and reports
        // the item as consumed. All other items go to the superclass, and its return value is
        // passed through.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private String describeInstance() {
        // Gives text such as "MainActivity@12345", the simple class name joined to the identity
        // hash.
        return getClass().getSimpleName() + "@" + hashCode();
    }
}
