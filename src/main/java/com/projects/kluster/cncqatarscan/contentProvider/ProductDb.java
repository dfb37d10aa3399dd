/*
 * Holds the schema for a product table with an autoincrement id, a product code and a product
 * name, and creates or rebuilds it on a database passed in by the open helper.
 */
package com.projects.kluster.cncqatarscan.contentProvider;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ProductDb
{

    private static final String LOG_TAG = "ProductDB";
    public static final String SQLITE_TABLE = "ProductDB";

    public static final String _ID = "_id";
    public static final String PROD_CODE = "prod_code";
    public static final String PROD_NAME = "prod_name";

    /**
     * The code and name columns carry no declared type, so SQLite stores whatever values are
     * inserted without converting them.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    _ID + " integer PRIMARY KEY autoincrement," +
                    PROD_CODE +"," +
                    PROD_NAME +");";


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
