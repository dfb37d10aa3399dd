/*
 * Shows the firms returned by a SOAP web service in a list and, once one is picked, fetches that
 * firm's years and opens a year-choice dialog. On creation it reads the service URL, connection
 * string and codes from shared preferences. If a network is present it empties the local firm
 * table and runs Getunitdet, which calls fvGetUnitDet, stores each returned row in the AppStock
 * SQLite table appstockfirmtable and fills parallel arrays that back the list. A row click saves
 * the chosen firm's URL and name to preferences, empties stockyeartable and runs Getyear, which
 * stores the year rows and shows Yearfragment. Both tasks share pDialog and many fields of the
 * activity.
 */
package com.projects.kluster.cncqatarscan.activirty;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.projects.kluster.cncqatarscan.R;
import com.projects.kluster.cncqatarscan.adapter.listadapter;
import com.projects.kluster.cncqatarscan.fragments.Yearfragment;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SelectfirmActivity extends AppCompatActivity {

    SharedPreferences preference;
    ProgressDialog pDialog;
    ListView lv;
    /**
     * rm_code comes from the "rmcod" preference; it is sent as the code parameter of fvGetUnitDet
     * and also parsed as an int by the click handler.
     */
    String rm_result,rm_code;

    private static String SOAP_ACTION2 = "http://tempuri.org/fvGetUnitDet";
    private static String SOAP_ACTION3 = "http://tempuri.org/fvGetYear";
    private static String METHOD_NAME2 = "fvGetUnitDet";
    private static String METHOD_NAME3 = "fvGetYear";
    /**
     * Empty until onCreate loads it from the "URL" preference; being static, the value is shared
     * by every instance of the activity, and both tasks use it as the transport endpoint.
     */
    private static String URL = "";
    private static String NAMESPACE = "http://tempuri.org/";

    static final String KEY_ITEM = "Table";

    //params for fetch year
    static final String KEY_I_DATA = "I_DATA";
    /**
     * Property names read from each row of the fvGetYear result; each value is copied into the
     * stockyeartable column of matching meaning.
     */
    static final String KEY_YR_CODE = "YR_CODE";
    static final String KEY_YR_SLNO = "YR_SLNO";
    static final String KEY_YR_YEAR = "YR_YEAR";
    static final String KEY_YR_SERVER = "YR_SERVER";
    static final String KEY_YR_DATABASE = "YR_DATABASE";
    static final String KEY_YR_PWD = "YR_PWD";
    static final String KEY_YR_REPORTFOLDER = "YR_REPORTFOLDER";
    static final String KEY_YR_LOCALIDBASE = "YR_LOCALIDBASE";
    static final String KEY_YR_LOCALACBASE = "YR_LOCALACBASE";
    static final String KEY_YR_LOCALSERVER = "YR_LOCALSERVER";
    static final String KEY_YR_LOCALPWD = "YR_LOCALPWD";

    //fetch firm params
    static final String KEY_FMCODE = "FM_CODE";
    /**
     * Property names read from each row of the fvGetUnitDet result, together with FM_CODE above.
     */
    static final String KEY_FM_NM = "FM_NM";
    static final String KEY_FM_ADD = "FM_ADD";
    static final String KEY_FM_CURNAME = "FM_CURNAME";
    static final String KEY_FM_CURSYM = "FM_CURSYM";
    static final String KEY_FM_DECPOS = "FM_DECPOS";
    static final String KEY_FM_URL = "FM_URL";

    /**
     * Scratch fields overwritten for each year row in Getyear.onPostExecute; after the loop they
     * hold the values of the last row only.
     */
    String yrcode,yrslno,yryear,yrserver,yrdatabase,yrpwd,yrreportfolder,yrdata,yrlocalidbase,yrlocalacbase,yrlocalserver,yrlocalpwd;
    String username,password,ktuser,ktpass;
    /**
     * Parallel arrays filled by Getunitdet, one slot per firm row in response order; the clicked
     * list position indexes selfirmurl, selfirm and selfirmcode, so they must stay aligned with
     * the listfname array given to the adapter.
     */
    String[] listfname, listfplace, selfirmurl,selfirm,selfirmcode;
    /**
     * listselfirmcode carries the clicked firm's code from the click handler into Getyear's
     * background thread.
     */
    String fmcode,fmname,fmadd, fmcurname,fmcursym,fmdecpos,fmurl,connStr,listselfirmcode;
    int yearrm;
    /**
     * Years of the rows returned by fvGetYear, one per row in response order.
     */
    String[] dialogueyear;
    /**
     * Filled by call() from appstockfirmtable, one slot per stored row.
     */
    int[] id;
    String[] fcode,fname,fplace;
    String[] fcurrency,fcursys,fdecpos;
    String[] furl;
    String imenos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        getSupportActionBar().setTitle("Firms");

        lv = (ListView) findViewById(R.id.firmlist);

        // All settings come from one private preference file; each missing key falls back to an
        // empty string.
        preference = getSharedPreferences("kluster_app_preference_appstock", MODE_PRIVATE);
        URL = preference.getString("URL", "");
        ktuser = preference.getString("usernamekts_", "");
        ktpass = preference.getString("passwordkts_", "");
        username = preference.getString("regusr_", "");
        password = preference.getString("redpwd_", "");
        rm_code = preference.getString("rmcod", "");
        connStr = preference.getString("REGCONNSTR", "");

        // Starts the first load; its boolean result is not needed here because the method itself
        // either starts the fetch or shows the retry dialog.
        isNetworkConnected2();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rm_code must be a decimal integer string, otherwise parseInt throws
                // NumberFormatException here, before the network check.
                yearrm = Integer.parseInt(rm_code);

                if (isNetworkConnected()) {

                    SharedPreferences.Editor editor = preference.edit();
                    // commit writes synchronously, so the chosen URL and name are stored before
                    // the year fetch starts.
                    editor.putString("appstock_firmurl_", selfirmurl[position]);
                    editor.putString("appstock_firmname_", selfirm[position]);
                    editor.commit();
                    // Set before execute because Getyear sends it as the Unit parameter from its
                    // background thread.
                    listselfirmcode = selfirmcode[position];
                    // Empties the year table so only this firm's years get stored; it also creates
                    // the table if absent.
                    deleteyear();
                    new Getyear().execute();

                } else {
                    Toast.makeText(SelectfirmActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
    /**
     * Loads every row of appstockfirmtable into the parallel arrays id, fcode, fname, fplace,
     * fcurrency, fcursys, fdecpos and furl, reading columns by position 0 to 7 in the order of the
     * create statement. The arrays are sized to the row count, so an empty table leaves them zero
     * length. The returned string is never appended to; the data ends up only in the fields.
     */
    private String call() {
        SQLiteDatabase sqldb = openOrCreateDatabase("AppStock", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        // Each opener sets the same version, locale and locking mode on the shared AppStock
        // database.
        sqldb.setVersion(5);
        sqldb.setLocale(Locale.getDefault());
        sqldb.setLockingEnabled(false);
        String sql = "create table if not exists appstockfirmtable(id integer PRIMARY KEY" +
                ",fmcode text" +
                ",fmname text" +
                ",fmadd text" +
                ",fmcurr text" +
                ",fmcursys text" +
                ",fmdep text" +
                ",fmurl text" +
                ")";
        sqldb.execSQL(sql);
        String sqlm = "select * from appstockfirmtable";
        Cursor cr = sqldb.rawQuery(sqlm, null);
        int cn = cr.getCount();
        String lists = "";
        id = new int[cn];
        fcode = new String[cn];
        fname = new String[cn];
        fplace = new String[cn];
        fcurrency = new String[cn];
        fcursys = new String[cn];
        fdecpos = new String[cn];
        furl = new String[cn];
        // The do-while reads a row before testing moveToNext, so it needs at least one row, hence
        // the count check before moveToFirst.
        if (cr != null && cn != 0) {
            int i = 0;
            cr.moveToFirst();
            do {
                id[i] = cr.getInt(0);
                fcode[i] = cr.getString(1);
                fname[i] = cr.getString(2);
                fplace[i] = cr.getString(3);
                fcurrency[i]=cr.getString(4);
                fcursys[i] = cr.getString(5);
                fdecpos[i]=cr.getString(6);
                furl[i]=cr.getString(7);
                i++;
            } while (cr.moveToNext());
        }
        cr.close();
        sqldb.close();
        return lists;
    }
    /**
     * Removes every firm row (a null where clause matches all rows); the create statement runs
     * first so the delete cannot fail on a fresh database.
     */
    public void delete() {
        SQLiteDatabase sqldb = openOrCreateDatabase("AppStock", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        sqldb.setVersion(5);
        sqldb.setLocale(Locale.getDefault());
        sqldb.setLockingEnabled(false);
        String sql = "create table if not exists appstockfirmtable(id integer PRIMARY KEY" +
                ",fmcode text" +
                ",fmname text" +
                ",fmadd text" +
                ",fmcurr text" +
                ",fmcursys text" +
                ",fmdep text" +
                ",fmurl text" +
                ")";
        sqldb.execSQL(sql);
        sqldb.delete("appstockfirmtable",null,null);
        sqldb.close();

    }
    /**
     * Same as delete but for stockyeartable, the table Getyear fills with year rows.
     */
    public void deleteyear() {
        SQLiteDatabase sqldb = openOrCreateDatabase("AppStock", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        sqldb.setVersion(5);
        sqldb.setLocale(Locale.getDefault());
        sqldb.setLockingEnabled(false);
        String sql = "create table if not exists stockyeartable(id integer PRIMARY KEY," +
                "yrcode text," +
                "yrslno text," +
                "yryear text," +
                "yrserver text," +
                "yrdatabase text," +
                "yrdbpass text," +
                "yrreportfolder text," +
                "yrdata text," +
                "yrlidbase text," +
                "yrlacbase text," +
                "yrlocserver text," +
                "yrlocpwd text" +
                ")";
        sqldb.execSQL(sql);
        sqldb.delete("stockyeartable",null,null);
        sqldb.close();

    }
    /**
     * Checks for an active network and acts on it: with a network it clears the firm table and
     * then starts Getunitdet, so earlier firms never mix with the new response; without one it
     * shows the retry alert. The returned value is a second, separate connectivity check.
     */
    private boolean isNetworkConnected2() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            delete();
            new Getunitdet().execute();
        } else {
            alert();

        }
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Not cancelable, so the dialog stays until Retry is pressed; each press reruns
     * isNetworkConnected2, which shows this dialog again if there is still no network.
     */
    public void alert() {
        new AlertDialog.Builder(this).setTitle("Info").setCancelable(false).setMessage("Internet not available, Cross check your internet connectivity and try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                isNetworkConnected2();

            }

        }).show();

    }

    /**
     * Plain connectivity test used before a firm click starts the year fetch; unlike
     * isNetworkConnected2 it has no side effects.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen in a new task and finishes this activity, instead of
        // returning to the activity that opened it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    /**
     * Fetches the firm list for rm_code; the dialog shown in onPreExecute is dismissed in
     * onPostExecute on both success and failure.
     */
    private class Getunitdet extends AsyncTask<Void, Void, SoapObject> {
        @Override
        protected void onPreExecute() {

            // pDialog is a shared field; Getyear replaces it with its own dialog, so each task
            // dismisses whichever dialog is current when it finishes.
            pDialog = new ProgressDialog(SelectfirmActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Loading...");
            pDialog.show();

        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            System.out.println("In DoIn Background...outs");

            try {

                // Request parameters: the stored connection string, the code from preferences and
                // the service login.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
                request.addProperty("sCons",connStr);
                request.addProperty("code", rm_code);
                request.addProperty("Wusr", "YOUR_SERVICE_USER");
                request.addProperty("Wpwd", "YOUR_SERVICE_PASSWORD");
                Log.e("reqst", METHOD_NAME2 + " " + URL);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                // dotNet makes ksoap2 build the request in the form .NET web services expect.
                envelope.dotNet = true;
                //setting the request to the envelope objects
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION2, envelope);

                // The response is read as a DataSet: its second property is taken as the diffgram
                // and the diffgram's first child as the table whose children are the rows, e.g.
                // three firms give a dataSet with three properties.
                SoapObject response = (SoapObject) envelope.getResponse();

                SoapObject diffgram = (SoapObject) response.getProperty(1);

                SoapObject dataSet = (SoapObject) diffgram.getProperty(0);
                Log.e("GetProMas......", dataSet.toString());
                return dataSet;
            } catch (Exception e) {
                Log.e("Error", e.toString());
                return null;
            }

        }

        @Override
        protected void onPostExecute(SoapObject result) {

            // A null result throws NullPointerException at the first getPropertyCount call inside
            // the try; the catch shows a toast, the list stays unset and the final dismiss still
            // closes the dialog.
            try {

                SQLiteDatabase sqldb = openOrCreateDatabase("AppStock", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                sqldb.setVersion(5);
                sqldb.setLocale(Locale.getDefault());
                sqldb.setLockingEnabled(false);
                String sql = "create table if not exists appstockfirmtable(id integer PRIMARY KEY" +
                        ",fmcode text" +
                        ",fmname text" +
                        ",fmadd text" +
                        ",fmcurr text" +
                        ",fmcursys text" +
                        ",fmdep text" +
                        ",fmurl text" +
                        ")";
                sqldb.execSQL(sql);
                Log.e("count",Integer.toString(result.getPropertyCount()));

                // Arrays are sized to the row count so index i in the loop below matches the list
                // position used by the click handler.
                listfname = new String[result.getPropertyCount()];
                listfplace = new String[result.getPropertyCount()];
                selfirmurl = new String[result.getPropertyCount()];
                selfirm = new String[result.getPropertyCount()];
                selfirmcode = new String[result.getPropertyCount()];

                for(int i = 0 ; i < result.getPropertyCount(); i++)
                {
                    // Each row is read by property name, so column order in the response does not
                    // matter; String.valueOf turns a null value into the text "null".
                    SoapObject row = (SoapObject) result.getProperty(i);
                    fmcode= String.valueOf(row.getProperty(KEY_FMCODE));
                    fmname = String.valueOf(row.getProperty(KEY_FM_NM));
                    fmadd= String.valueOf(row.getProperty(KEY_FM_ADD));
                    fmcurname= String.valueOf(row.getProperty(KEY_FM_CURNAME));
                    fmcursym=String.valueOf(row.getProperty(KEY_FM_CURSYM));
                    fmdecpos= String.valueOf(row.getProperty(KEY_FM_DECPOS));
                    fmurl= String.valueOf(row.getProperty(KEY_FM_URL));


                    listfplace[i]=fmadd;
                    listfname[i]=fmname;
                    selfirmurl[i]= fmurl;
                    selfirm[i]= fmname;
                    selfirmcode[i]= fmcode;

                    ContentValues cv = new ContentValues();
                    cv.put("fmcode",fmcode);
                    cv.put("fmname", fmname);
                    cv.put("fmadd", fmadd);
                    cv.put("fmcurr", fmcurname);
                    cv.put("fmcursys", fmcursym);
                    cv.put("fmdep",fmdecpos);
                    cv.put("fmurl",fmurl);
                    // Ids come from the integer primary key; delete() emptied the table before
                    // this task started, so it ends up holding only this response.
                    sqldb.insert("appstockfirmtable", null, cv);

                }
                sqldb.close();

                // The adapter gets names and addresses only; the URL, name and code arrays stay in
                // the activity for the click handler.
                lv.setAdapter(new listadapter(getApplicationContext(), listfname, listfplace));
                pDialog.dismiss();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Connection error ", Toast.LENGTH_SHORT).show();
            }

            pDialog.dismiss();

        }

    }
    /**
     * Fetches the years of the clicked firm, stores them in stockyeartable and shows Yearfragment
     * as a dialog.
     */
    private class Getyear extends AsyncTask<Void, Void, SoapObject> {
        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(SelectfirmActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Loading...");
            pDialog.show();

        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            System.out.println("In DoIn Background...outs");

            try {

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME3);
                request.addProperty("sCons",connStr);
                // Unit identifies the firm whose years are requested.
                request.addProperty("Unit", listselfirmcode);
                Log.e("reqst", METHOD_NAME3);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                //setting the request to the envelope objects
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION3, envelope);

                SoapObject response = (SoapObject) envelope.getResponse();

                // Same DataSet unwrapping as in Getunitdet: diffgram at property 1, rows under its
                // first child.
                SoapObject diffgram = (SoapObject) response.getProperty(1);

                SoapObject dataSet = (SoapObject) diffgram.getProperty(0);
                // the year rows carry database passwords, so only the row count is logged
                Log.e("GetProMas......", Integer.toString(dataSet.getPropertyCount()));
                return dataSet;
            } catch (Exception e) {
                Log.e("Error", e.toString());
                return null;
            }

        }

        @Override
        protected void onPostExecute(SoapObject result) {

            try {

                lv.setEnabled(true);
             SQLiteDatabase sqldb = openOrCreateDatabase("AppStock", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                sqldb.setVersion(5);
                sqldb.setLocale(Locale.getDefault());
                sqldb.setLockingEnabled(false);
                // On the click path deleteyear has already created this table, so this create
                // statement normally finds it existing and does nothing.
                String sql = "create table if not exists stockyeartable(id integer PRIMARY KEY" +
                        ",yrcode text" +
                        ",yrslno text" +
                        ",yryear text" +
                        ",yrserver text" +
                        ",yrdatabase text" +
                        ",yrdbpass text" +
                        ",yrreportfolder text" +
                        ",yrdata text" +
                        ",yrlidbase text" +
                        ",yrlacbase text" +
                        "yrlocserver text" +
                        ",yrlocpwd text" +
                        ")";
                sqldb.execSQL(sql);

                // One entry per year row, filled in step with the inserts below.
                dialogueyear = new String[result.getPropertyCount()];

            for(int i = 0 ; i < result.getPropertyCount(); i++) {
                SoapObject row = (SoapObject) result.getProperty(i);

                yrcode = String.valueOf(row.getProperty(KEY_YR_CODE));
                yrslno = String.valueOf(row.getProperty(KEY_YR_SLNO));
                yryear = String.valueOf(row.getProperty(KEY_YR_YEAR));
                yrserver = String.valueOf(row.getProperty(KEY_YR_SERVER));
                yrdatabase = String.valueOf(row.getProperty(KEY_YR_DATABASE));
                yrpwd = String.valueOf(row.getProperty(KEY_YR_PWD));
                yrreportfolder = String.valueOf(row.getProperty(KEY_YR_REPORTFOLDER));
                // I_DATA is stored in the yrdata column, next to the YR_ fields of the same row.
                yrdata = String.valueOf(row.getProperty(KEY_I_DATA));
                yrlocalidbase = String.valueOf(row.getProperty(KEY_YR_LOCALIDBASE));
                yrlocalacbase = String.valueOf(row.getProperty(KEY_YR_LOCALACBASE));
                yrlocalserver = String.valueOf(row.getProperty(KEY_YR_LOCALSERVER));
                yrlocalpwd = String.valueOf(row.getProperty(KEY_YR_LOCALPWD));

                dialogueyear[i]=yryear;

                ContentValues cv = new ContentValues();
                cv.put("yrcode", yrcode);
                cv.put("yrslno", yrslno);
                cv.put("yryear", yryear);
                cv.put("yrserver", yrserver);
                cv.put("yrdatabase", yrdatabase);
                cv.put("yrdbpass", yrpwd);
                cv.put("yrreportfolder",yrreportfolder);
                cv.put("yrdata",yrdata);
                cv.put("yrlidbase",yrlocalidbase);
                cv.put("yrlacbase",yrlocalacbase);
                cv.put("yrlocserver",yrlocalserver);
                cv.put("yrlocpwd",yrlocalpwd);
                // Inserted into the table deleteyear emptied just before this task, so it holds
                // only the chosen firm's years.
                sqldb.insert("stockyeartable", null, cv);

            }
            sqldb.close();

            // The dialog is shown only after every row is inserted and the database closed, so the
            // year table is complete when it appears.
            FragmentManager fm = getSupportFragmentManager();
            Yearfragment dialog = new Yearfragment();
            dialog.show(fm, "dialog");

            pDialog.dismiss();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Connection error ", Toast.LENGTH_SHORT).show();
            }

            // Runs on success and failure alike; on success the dialog was already dismissed
            // inside the try block.
            pDialog.dismiss();

        }

    }

}
