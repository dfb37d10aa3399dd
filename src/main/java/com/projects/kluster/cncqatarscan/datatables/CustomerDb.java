/*
 * Defines the customer rack table with an autoincrement id, rack, name and status columns,
 * creating it when missing and, on upgrade, dropping and recreating it so existing rows are lost.
 */
package com.projects.kluster.cncqatarscan.datatables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CustomerDb
{

    private static final String LOG_TAG = "CustomerRackDb";
    public static final String SQLITE_TABLE = "CustomerRackDb";

    public static final String _ID = "_id";
    public static final String CUST_RACK = "cust_rack";
    public static final String CUST_NAME = "cust_name";
    public static final String CUST_STATUS = "cust_stat";


    /**
     * The 'if not exists' clause lets onCreate run against a database that already has the table
     * without failing; the untyped columns accept any value type.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    _ID + " integer PRIMARY KEY autoincrement," +
                    CUST_RACK +"," +
                    CUST_NAME +"," +
                    CUST_STATUS +");";


    public static void onCreate(SQLiteDatabase db) {
        Log.w(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }
}
