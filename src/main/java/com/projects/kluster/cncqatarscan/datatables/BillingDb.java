/*
 * Defines the billing line table: each row ties a scanned barcode, expiry, quantity and loose
 * quantity to an order id and order status, with an autoincrement id. onCreate builds the table
 * only if absent, and onUpgrade drops it and builds it anew, discarding every row.
 */
package com.projects.kluster.cncqatarscan.datatables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BillingDb
{

    private static final String LOG_TAG = "BillingCNCDB";
    public static final String SQLITE_TABLE = "BillingCNCDB";

    public static final String _ID = "_id";
    public static final String PROD_BARCODE = "prod_barcode";
    public static final String PROD_EXPIRY = "prod_expiry";
    public static final String PROD_QUANTITY = "prod_quantity";
    public static final String PROD_ORDERID = "prod_orderid";
    public static final String PROD_ORDERSTAT = "prod_orderstat";
    public static final String PROD_LOOSEQTY = "prod_looseqty";


    /**
     * Apart from _id the columns have no declared type, so values keep whatever type they were
     * inserted with; the string constants above are the names queries must use.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    _ID + " integer PRIMARY KEY autoincrement," +
                    PROD_BARCODE +"," +
                    PROD_EXPIRY +"," +
                    PROD_QUANTITY +"," +
                    PROD_ORDERID +"," +
                    PROD_ORDERSTAT +"," +
                    PROD_LOOSEQTY +");";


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
