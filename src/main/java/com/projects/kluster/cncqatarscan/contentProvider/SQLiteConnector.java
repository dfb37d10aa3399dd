/*
 * Opens the app database and hands creation and upgrades to the three table classes, so each
 * table's schema lives in its own class.
 */
package com.projects.kluster.cncqatarscan.contentProvider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.projects.kluster.cncqatarscan.datatables.BillingDb;
import com.projects.kluster.cncqatarscan.datatables.CustomerDb;

public class SQLiteConnector extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "CNCQATARSCAN";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, and every
     * table's onUpgrade drops and recreates it, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 5;

    public SQLiteConnector(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CustomerDb.onCreate(db);
        BillingDb.onCreate(db);
        ProductDb.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        CustomerDb.onUpgrade(db, oldVersion, newVersion);
        BillingDb.onUpgrade(db, oldVersion, newVersion);
        ProductDb.onUpgrade(db, oldVersion, newVersion);
    }
}
