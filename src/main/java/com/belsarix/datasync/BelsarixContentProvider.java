/*
 * Serves the change register to other components through one content URI. onCreate builds the
 * authority and path from string resources and registers them with the matcher, and query returns
 * the DAO's change-register cursor for that URI. The write operations and getType return null or
 * 0.
 */
package com.belsarix.datasync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.belsarix.R;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;

/**
 * <b>BelsarixContentProvider</b> exposes the change register through {@link #CONTENT_URI}
 */
public class BelsarixContentProvider extends ContentProvider {

    /**
     * Static and filled only in onCreate, where the change-register path is mapped to code 10.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private AppDAO appDAO;
    /**
     * Null until onCreate has run, because the authority and path come from string resources.
     */
    public static Uri CONTENT_URI;
    private static String AUTHORITY;
    private static String CHANGE_REGISTER_PATH;
    private static final int CHANGE_REGISTER = 10;


    @Override
    public boolean onCreate() {
        Log.w("Provider", "Starting Provider");
        this.appDAO = new AppDAOImpl(this.getContext());
        AUTHORITY = this.getContext().getResources().getString(R.string.authority);
        CHANGE_REGISTER_PATH = this.getContext().getResources().getString(R.string.change_register_path);
        CONTENT_URI = Uri.parse("content://" + AUTHORITY+ "/" + CHANGE_REGISTER_PATH);
        sURIMatcher.addURI(AUTHORITY, CHANGE_REGISTER_PATH, CHANGE_REGISTER);
        return true;
    }

    /**
     * Writes are not supported: insert returns null, and update and delete report 0 rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Any URI other than the change-register one falls through, and query returns a null
        // cursor.
        switch (sURIMatcher.match(uri)) {
            case CHANGE_REGISTER:
                    cursor = this.appDAO.getChangeRegister();
                break;
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
