/*
 * An in-memory ContentProvider that the tests register under the media store authority. insert
 * appends the values and returns the given Uri with the row's 1-based position appended. query
 * reads that position back from the Uri's last segment and returns one row of the requested
 * columns. delete removes the rows whose _data equals the first selection argument, and ignores
 * the selection text.
 */
package com.torvibex.core.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The device's media store: it keeps the rows inserted, gives each back by the Uri its insert
 * returned, and deletes by path as "_data=?".
 */
public final class TestMediaStore extends ContentProvider {

    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // Ids are list positions, so a delete shifts them: with rows A, B and C, deleting A makes
        // ".../2" read C.
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
            // Each row must carry a _data string, and only an exact text match counts.
            if (it.next().getAsString("_data").equals(selectionArgs[0])) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The 1-based id becomes a list index by subtracting 1. The selection, its arguments and
        // the sort order are ignored.
        ContentValues row = rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        MatrixCursor cursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder values = cursor.newRow();
        for (String column : projection) {
            // A column missing from the stored values is added as null.
            values.add(row.get(column));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
