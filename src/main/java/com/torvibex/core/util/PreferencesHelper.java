/*
 * Keeps one lazily created wrapper around the default SharedPreferences and a single Editor. put()
 * stores values of the supported types and commits synchronously; get() reads a value back by key,
 * cast unchecked to the caller's type, with a fallback default.
 */
package com.torvibex.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torvibex.core.arch.App;

import java.util.Set;

@SuppressWarnings({ "UnusedDeclaration", "WeakerAccess" })
public final class PreferencesHelper extends AppContextHolder {

  private static PreferencesHelper instance;

  // Synchronized so that concurrent first calls create a single instance.
  public static synchronized PreferencesHelper getInstance() {
    if (instance == null) {
      instance = new PreferencesHelper(App.getInstance());
    }
    return instance;
  }

  @SuppressLint("CommitPrefEdits")
  private PreferencesHelper(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    editor = prefs.edit();
  }

  private final SharedPreferences prefs;
  private final SharedPreferences.Editor editor;

  public void put(String key, Object value) {

    // An existing value is removed and committed before the new one is written, so replacing a key
    // takes two commits.
    if (prefs.contains(key)) {
      editor.remove(key).commit();
    }

    if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    } else if (value instanceof Integer) {
      editor.putInt(key, (Integer) value);
    } else if (value instanceof Float) {
      editor.putFloat(key, (Float) value);
    } else if (value instanceof Long) {
      editor.putLong(key, (Long) value);
    } else if (value instanceof String) {
      editor.putString(key, ((String) value));
    } else if (value instanceof Set) {
      editor.putStringSet(key, ((Set<String>) value));
    } else {
      // A null value or an unsupported type throws before anything new is written, but the removal
      // above has already been committed.
      throw new RuntimeException("Attempting to save non-primitive preference");
    }

    editor.commit();
  }

  public <T> T get(String key, T defValue) {
    T value = (T) prefs.getAll().get(key);
    return value != null ? value : defValue;
  }

}
