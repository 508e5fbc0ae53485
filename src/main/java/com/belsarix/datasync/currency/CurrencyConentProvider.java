package com.belsarix.datasync.currency;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import javax.annotation.Nullable;

/**
 * Placeholder provider: every operation does nothing and returns null, 0 or false, so it neither
 * stores nor serves data.
 */
public class CurrencyConentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        //Do nothing, stub class
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        //Do nothing, stub class
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        //Do nothing, stub class
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        //Do nothing, stub class

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        //Do nothing, stub class

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        //Do nothing, stub class

        return 0;
    }
}
