/*
 * Maps content Uris directly onto SQLite tables. Each operation takes the table name from the
 * Uri's first path segment and passes the projection, selection, arguments and values unchanged to
 * a database opened through SQLiteConnector. The three public Uris address the tables named by
 * BillingDb, CustomerDb and ProductDb, all under one authority.
 */
package com.projects.kluster.cncqatarscan.contentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.projects.kluster.cncqatarscan.datatables.BillingDb;
import com.projects.kluster.cncqatarscan.datatables.CustomerDb;

/**
 * Content provider over the CNCQATARSCAN database. The first path segment of a Uri names the
 * table; an insert returns that table's Uri with the new row id as its second segment.
 */
public class LocalDbProvider extends ContentProvider {

    private static final String AUTHORITY = "com.projects.kluster.cncqatarscan.localdb";
    public static final Uri PRODUCT_URI = Uri.parse("content://" + AUTHORITY + "/" + BillingDb.SQLITE_TABLE);
    public static final Uri CUSTOMER_URI = Uri.parse("content://" + AUTHORITY + "/" + CustomerDb.SQLITE_TABLE);
    public static final Uri ALLPRODUCT_URI = Uri.parse("content://" + AUTHORITY + "/" + ProductDb.SQLITE_TABLE);

    /**
     * Created once in onCreate and shared by every query, insert, update and delete.
     */
    private SQLiteConnector dbhandlr;

    @Override
    public boolean onCreate() {
        dbhandlr = new SQLiteConnector(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Example: a Uri ending in BillingDb.SQLITE_TABLE queries that table; no grouping or
        // having clause is ever applied.
        return dbhandlr.getReadableDatabase().query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns -1 when an insert fails, and that value is still appended to the returned
        // Uri.
        long id = dbhandlr.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
        // Callers read the new _id back as the second path segment of this Uri.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row of the table.
        return dbhandlr.getWritableDatabase().delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed by the given values.
        return dbhandlr.getWritableDatabase().update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }
}
