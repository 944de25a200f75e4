/*
 * Helpers for external storage: checking the mount state, resolving app-private, public and
 * secondary directories, getting a name's extension, and registering an audio file with the
 * MediaStore. addToMediaStore deletes any row with the same path before inserting the new values,
 * then broadcasts a scan request for the file.
 */
package com.torvibex.core.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torvibex.core.arch.App;

import java.io.File;

/**
 * Utils for storage operations.
 */
@SuppressWarnings({ "ConstantConditions" })
public final class StorageUtils extends AppContextHolder {

  public static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    return state.equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Register file in media store, make sure file exists.
   */
  public static void addToMediaStore(File file, int type) {

    long current = System.currentTimeMillis();
    String path = file.getAbsolutePath();
    // Every file is registered as audio/mpeg, whatever its extension.
    String mimeType = "audio/mpeg";
    String name = file.getName();

    String extension = getFileExtension(name);
    // Strips the extension and its dot: "song.mp3" becomes "song", and "song" stays.
    name = name.substring(0, name.length() - (extension.isEmpty() ? 0 : extension.length() + 1));

    ContentValues values = new ContentValues(4);
    values.put(MediaStore.MediaColumns.TITLE, name);
    // DATE_ADDED is in seconds, so 123456789 ms becomes 123456.
    values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (current / 1000));
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
    values.put(MediaStore.MediaColumns.DATA, path);

    // Type 0 marks a ringtone, 1 a notification, 2 an alarm and 3 music; any other value falls
    // back to ringtone.
    switch (type) {
      case 0:
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        break;
      case 1:
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        break;
      case 2:
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        break;
      case 3:
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        break;
      default:
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        break;
    }

    ContentResolver res = appContext.getContentResolver();
    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    // Deleting by path first keeps a single row per file when the file is registered again.
    res.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });

    res.insert(uri, values);
    // The scan broadcast carries the file's own URI, which the scanner reads.
    appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
  }

  /**
   * @return file extension without dot
   */
  public static String getFileExtension(String name) {
    int dot = name.lastIndexOf('.');
    // Returns the text after the last dot: "a.b.mp3" gives "mp3", "name." gives "", and a name
    // with no dot gives "".
    return (dot != -1) ? name.substring(dot + 1) : "";
  }

  /**
   * App external directory. For example: /storage/emulated/0/Android/data/com.package/files/
   */
  public static String getAppExternalDir() {
    File file = App.getInstance().getExternalFilesDir(null);
    // Falls back to the Android/data/<package> path under external storage when the platform
    // returns no directory or one that doesn't exist.
    if (file == null || !file.exists()) {
      file = new File(
          Environment.getExternalStorageDirectory() +
          File.separator +
          "Android" +
          File.separator +
          "data" +
          File.separator +
          AppInfo.getPackageName() +
          File.separator);
    }

    // The mkdirs result is ignored, and the path is returned with a trailing separator either way.
    file.mkdirs();

    return file.getAbsolutePath() + File.separator;
  }

  /**
   * Get an app-name related folder.
   */
  public static String getPublicDirPath(String externalStorageType) {
    File file = Environment.getExternalStoragePublicDirectory(externalStorageType);

    file.mkdirs();

    // Only the parent public directory is created; the app-name subfolder is just appended to the
    // path.
    file = new File(file, appContext.getAppName() + File.separator);

    return file.getAbsolutePath() + File.separator;
  }

  /**
   * Obtain secondary storage
   */
  public static File getSecondaryStorage() {
    // Tries SECONDARY_STORAGE, then EXTERNAL_SDCARD_STORAGE, and returns null when both are empty
    // or unset.
    String sec = System.getenv("SECONDARY_STORAGE");
    if (TextUtils.isEmpty(sec)) {
      sec = System.getenv("EXTERNAL_SDCARD_STORAGE");
    }
    return !TextUtils.isEmpty(sec) ? new File(sec) : null;
  }

  public static String getFileExtension(File file) {
    return getFileExtension(file.getName());
  }

}
