/*
 * Downloads the product list from the remote service and replaces the local product table with it,
 * showing progress in a notification. Each start command creates and runs a new syncDB task. The
 * task reads connection settings from shared preferences and fetches the data on a background
 * thread. Back on the main thread, insertToDB rewrites the table and records the sync time, then
 * the task updates the notification and stops the service. The sharedPreferences field is shared
 * by the task and insertToDB, and onStartCommand assigns it before any task starts.
 */
package com.projects.kluster.cncqatarscan.activirty;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.projects.kluster.cncqatarscan.R;
import com.projects.kluster.cncqatarscan.contentProvider.SQLiteConnector;
import com.projects.kluster.cncqatarscan.util.CustomSoapRequest;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * Service that downloads the product list and stores it in the local database.
 */
public class SyncProductService extends Service {
    private SharedPreferences sharedPreferences;
    SQLiteConnector dbhandlr;
    private SyncProductService.syncDB syncProductTask;


    public SyncProductService() {

    }

    /**
     * Binding is not supported, so the service can only be used through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getSharedPreferences("kluster_app_preference_appstock", MODE_PRIVATE);
        syncProductTask = new SyncProductService.syncDB();
        syncProductTask.execute();
        // START_STICKY asks the system to restart the service if it is killed. A restart triggers
        // another sync, because every onStartCommand runs a fresh task.
        return START_STICKY;
    }

    /**
     * Runs on the main thread, because it is called from onPostExecute. It returns true only after
     * the transaction commits and the timestamp is stored. It returns false when any property is
     * not a nested SoapObject. The database is closed in the finally block on both paths.
     */
    private boolean insertToDB(SoapObject responseObject) {
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        // The product table is emptied and refilled in one transaction, so products missing from
        // the response are dropped. It commits only if setTransactionSuccessful is reached before
        // endTransaction; otherwise it rolls back and the old products stay.
        db.beginTransaction();
        try {
            db.delete("ProductDB", null, null);

            Log.e("count....", Integer.toString(responseObject.getPropertyCount()));
            for (int i = 0; i < responseObject.getPropertyCount(); i++) {

                // Every property must be a product row. One non-row property throws
                // ClassCastException, which skips setTransactionSuccessful and discards all
                // inserts from this run.
                SoapObject singleProduct = (SoapObject) responseObject.getProperty(i);
                ContentValues productvalue = new ContentValues();
                // Values are stored in their String.valueOf form.
                productvalue.put("prod_code", String.valueOf(singleProduct.getProperty("CODE")));
                productvalue.put("prod_name", String.valueOf(singleProduct.getProperty("NAME")));
                db.insert("ProductDB", null, productvalue);

            }

            db.setTransactionSuccessful();
        } catch (ClassCastException e) {
            // a property that is not a product row
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }

        // Written only after a committed replace, so "sync_status" holds the time of the last
        // successful sync in Date.toString text form.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Date date = new Date();
        editor.putString("sync_status", date.toString());
        editor.apply();
        return true;
    }

    /**
     * Runs in three steps: onPreExecute shows a toast and the notification, doInBackground makes
     * the network call, and onPostExecute writes to the database and reports the result.
     */
    private class syncDB extends AsyncTask<Void, String, SoapObject> {

        /**
         * One id serves notify, cancel and the final update, so each call replaces the same
         * notification instead of adding another.
         */
        private final int id = 1;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;

        private syncDB() {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(getApplicationContext(), "Syncing Products, check notification bar", Toast.LENGTH_LONG).show();
            notifyMe();
        }

        private void notifyMe() {
            mBuilder = new NotificationCompat.Builder(getApplicationContext());
            mBuilder.setContentTitle("AppStock")
                    .setContentText("Product Syncing in progress")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setChannelId("my_channel_0101");

            // The notification is built and posted on a separate thread. On API 26 and later the
            // channel is created just before notify, with the same id the builder sets.
            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {

                    // Arguments 0, 0, true give an indeterminate bar, because no real progress
                    // count is known during the download.
                    mBuilder.setProgress(0, 0, true);

                    final Notification notification = mBuilder.build();

                    // FLAG_NO_CLEAR stops the user from swiping away the in-progress notification.
                    notification.flags = Notification.FLAG_NO_CLEAR;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence name = getString(R.string.app_name);
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel mChannel = new NotificationChannel("my_channel_0101", name, importance);
                        mNotifyManager.createNotificationChannel(mChannel);
                    }
                    mNotifyManager.notify(id, notification);


                }
            });
            th.start();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            // Missing settings default to empty strings. A null response from the request leads to
            // the connection-error branch in onPostExecute.
            String connStr = sharedPreferences.getString("app_stock_con_stringinventory", "");
            String urls = sharedPreferences.getString("URL", "");
            String branch = sharedPreferences.getString("BranchCode", "");
            SoapObject response = CustomSoapRequest.sentAsyncRequest(urls, "GetPmdownload", connStr, branch);

            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mNotifyManager.cancel(id);
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            mBuilder.setProgress(100, Integer.parseInt(progress[0]), false);
        }

        @Override
        protected void onPostExecute(SoapObject response) {
            String status = null;
            // A null response, or one that is not a list of product rows, leaves the existing
            // product table untouched.
            if (response != null && insertToDB(response)) {
                status = "Product Sync completed";
                Toast.makeText(getApplicationContext(), "Product Sync Completed", Toast.LENGTH_SHORT).show();


            } else {
                status = "Sync Stopped because of connection error";
                Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
            }

            // 0,0,false removes the progress bar
            mBuilder.setContentText(status).setProgress(0, 0, false);
            mNotifyManager.notify(id, mBuilder.build());
            // The service stops itself after a single sync attempt, whether it succeeded or not.
            stopService(new Intent(getApplicationContext(), SyncProductService.class));
        }
    }
}
