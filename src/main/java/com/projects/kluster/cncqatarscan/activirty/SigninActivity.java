/*
 * Signs a user in for the firm and year chosen earlier, against a SOAP web service whose URL is
 * kept in shared preferences. onCreate reads the URL, year and firm, and goes back to
 * SelectfirmActivity when no URL is stored. Otherwise callyeardet loads that year's server details
 * from the local AppStock SQLite database, two connection strings are built from them, and call
 * pre-fills any saved credentials. The sign-in button starts Loginservice, which posts fvGetUser
 * on a worker thread. On a non-empty result it saves the session to preferences, can store the
 * login locally, and opens BillingActivity.
 */
package com.projects.kluster.cncqatarscan.activirty;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.kluster.cncqatarscan.R;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SigninActivity extends AppCompatActivity {

    /**
     * Endpoint read from the URL preference, which SignupActivity writes after a successful
     * registration; being static, it holds whatever the last onCreate loaded.
     */
    private static String URL;
    private static String SOAP_ACTION1 = "http://tempuri.org/fvGetUser";
    private static String METHOD_NAME1 = "fvGetUser";
    private static String NAMESPACE = "http://tempuri.org/";

    AutoCompleteTextView username;
    EditText password;
    CheckBox savepassword;
    static final String KEY_ITEM = "Table";
    static final String KEY_URMENU = "UR_MENU";
    static final String KEY_TYPE = "u_typ";
    static final String KEY_URID = "UR_ID";
    static final String KEY_URNM = "UR_NM";
    static final String KEY_URCOD = "UR_COD";

    String urid, urname, usertype, urmenu,selyear,selfirm;
    TextView textfirm;
    private SharedPreferences preferences;
    SharedPreferences.Editor edit;
    ProgressDialog pDialog;
    String constring = "",connstr="";
    String  usertext, passtext, username1, password1;
    String urcode;
    /**
     * Server details of the selected year, filled by callyeardet from stockyeartable; they stay
     * null if no row matches.
     */
    String ydatabase, ypwd, ydata, yserver, ycode, yslno, yyear;
    String ktuser, ktpass, databaseinv="i_data";
    String ylocalidbase, ylocalacbase, ylocalserver, ylocalpwd;
    /**
     * Set to 1 only around the call made in Loginservice.onPostExecute, so call then counts saved
     * logins without overwriting what the user typed; at 0, call fills the fields.
     */
    int flag = 0;
    String yreportfolder;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_new);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        preferences = getSharedPreferences("kluster_app_preference_appstock",MODE_PRIVATE);
        URL=preferences.getString("URL","");
        selyear= preferences.getString("appstock_yearselection", "");
        ktuser=preferences.getString("usernamekts_", "");
        ktpass=preferences.getString("passwordkts_", "");
        selfirm=preferences.getString("appstock_firmname_", "");
        // With no stored endpoint the user is sent back to pick a firm, and the return skips the
        // rest of setup after finish().
        if (URL.length() == 0) {
            Intent intent = new Intent(getApplicationContext(), SelectfirmActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Must run before the connection strings below, since it fills yserver, ydatabase, ydata
        // and ypwd; if no year row matches, those stay null and string concatenation writes them
        // as the text null.
        callyeardet();
        // connect with sql server
        constring = "Server='" + yserver + "';Initial Catalog='" + ydatabase + "';uid='sa';pwd='" + ypwd + "'";
        connstr = "Server='" + yserver + "';Initial Catalog='" + ydata + "';uid='sa';pwd='" + ypwd + "'";
        username = (AutoCompleteTextView) findViewById(R.id.login_email);
        password =  (EditText)findViewById(R.id.login_password);

        Button btnSignIn=(Button)findViewById(R.id.button);
        savepassword=(CheckBox)findViewById(R.id.savepass);
        textfirm=(TextView)findViewById(R.id.textfirm);
        textfirm.setText(selfirm);
      // Pre-fills the user and password fields from a login saved for this firm and year; flag is
      // 0 here, so call writes them.
      call(selfirm, selyear);


        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                usertext = username.getText().toString().trim();
                passtext = password.getText().toString().trim();
                if (usertext.length() != 0) {

                    if (passtext.length() != 0) {
                        // The request starts only when a network is reported active or connecting;
                        // otherwise a toast is shown. Trimming above makes whitespace-only input
                        // count as empty.
                        ConnectivityManager cm = (ConnectivityManager)
                                getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            new Loginservice().execute();

                        } else {
                            Toast.makeText(SigninActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        password.setError("field required");
                    }
                } else {
                    username.setError("field required");
                }
            }
        });
    }

    /**
     * Back returns to firm selection and closes this screen.
     */
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), SelectfirmActivity.class);
        startActivity(intent);
        finish();
    }
    //load the server details of the selected year
    private String callyeardet() {
        // Opens or creates the local AppStock database and makes sure stockyeartable exists, so
        // the query works on a fresh install.
        SQLiteDatabase sqldb = openOrCreateDatabase("AppStock", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        sqldb.setVersion(5);
        sqldb.setLocale(Locale.getDefault());
        sqldb.setLockingEnabled(false);
        String sql = "create table if not exists stockyeartable(id integer PRIMARY KEY," +
                "yrcode text,yrslno text,yryear text,yrserver text," +
                "yrdatabase text,yrdbpass text,yrreportfolder text,yrdata text,yrlidbase text,yrlacbase text,yrlocserver text,yrlocpwd text)";
        sqldb.execSQL(sql);

        // Matches on year only; with several rows the loop keeps overwriting the fields, so the
        // last row read wins. Indexes follow the create statement: 1 yrcode, 2 yrslno, 4 yrserver,
        // 5 yrdatabase, 6 yrdbpass, 7 yrreportfolder, 8 yrdata, 9 to 12 the local server settings.
        String sqlm = "select * from stockyeartable where yryear=?";
        Cursor cr = sqldb.rawQuery(sqlm, new String[]{selyear});

        int cn = cr.getCount();
        String lists= "";
        if (cr != null && cn != 0) {

            cr.moveToFirst();
            do {
                ycode = cr.getString(1);
                yslno = cr.getString(2);
                yserver = cr.getString(4);
                ydatabase = cr.getString(5);
                ypwd = cr.getString(6);
                yreportfolder=cr.getString(7);
                ydata=cr.getString(8);
                ylocalidbase=cr.getString(9);
                ylocalacbase=cr.getString(10);
                ylocalserver=cr.getString(11);
                ylocalpwd=cr.getString(12);
            } while (cr.moveToNext());
        }
        cr.close();
        sqldb.close();
        // lists is never changed, so callers always get an empty string; the results live in the
        // fields.
        return lists;
    }
    /**
     * Runs the fvGetUser login: a progress dialog shows on the UI thread, doInBackground makes the
     * network call, and onPostExecute reads the rows and dismisses the dialog.
     */
    private class Loginservice extends AsyncTask<Void, Void, SoapObject> {
        protected void onPreExecute() {
            pDialog = new ProgressDialog(SigninActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Loading...");
            pDialog.show();
        }

        protected SoapObject doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            try {
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME1);
                Request.addProperty("sConnStr", connstr);
                Request.addProperty("sName", usertext);
                Request.addProperty("sPwd", passtext);
                SoapSerializationEnvelope Envolope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                Envolope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                Envolope.dotNet = true;
                Envolope.setOutputSoapObject(Request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION1, Envolope);
                SoapObject response = (SoapObject) Envolope.getResponse();
                // The .NET DataSet arrives with the diffgram as the response's second property and
                // the table rows as its first child; any exception, network or cast, returns null.
                SoapObject diffgram = (SoapObject) response.getProperty(1);
                SoapObject dataSet = (SoapObject) diffgram.getProperty(0);
                Log.e("GetProMas......", dataSet.toString());
                return dataSet;
            } catch (Exception e) {
                Log.e("Error", e.toString());
                return null;
            }
        }

        protected void onPostExecute(SoapObject resp) {
            boolean stat = false;
            try {
                // A null result throws here and reaches the catch, which shows Connection error.
                // Zero rows leave stat false, so nothing is saved and the user stays here. With
                // several rows, usertype ends as the last row's usr_typ.
                for (int i = 0; i < resp.getPropertyCount(); i++) {
                    stat = true;
                    SoapObject row = (SoapObject) resp.getProperty(i);
                   usertype = String.valueOf(row.getProperty("usr_typ"));


                }
                if (stat) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("appstock_login_user", usertext);
                    editor.putString("appstock_login_pass", passtext);
                    editor.putString("appstock_con_string",constring);
                    editor.putString("app_stock_con_stringinventory",connstr);
                    editor.commit();
                    if (savepassword.isChecked()) {
                        SQLiteDatabase sqldb = openOrCreateDatabase("AppStock", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                        sqldb.setVersion(5);
                        sqldb.setLocale(Locale.getDefault());
                        sqldb.setLockingEnabled(false);
                       // flag=1 makes call only count saved logins for this firm and year without
                       // touching the fields; it is reset right after.
                       flag=1;
                        int calls= call(selfirm, selyear);
                        flag=0;
                        // When a login is already stored, deletelogdata first removes every row
                        // for this firm and year, so after the insert one row for this pair
                        // remains; with none stored, the row is just inserted.
                        if (calls > 0) {
                            deletelogdata(selfirm, selyear);
                            String sql = "create table if not exists stockapplogindata(id integer PRIMARY KEY," +
                                    "user text,pass text,firm text,year text)";
                            sqldb.execSQL(sql);
                            ContentValues values = new ContentValues();
                            values.put("user", usertext);
                            values.put("pass", passtext);
                            values.put("firm", selfirm);
                            values.put("year", selyear);
                            sqldb.insert("stockapplogindata", null, values);

                        } else {
                            String sql = "create table if not exists stockapplogindata(id integer PRIMARY KEY," +
                                    "user text,pass text,firm text,year text)";
                            sqldb.execSQL(sql);
                            ContentValues values = new ContentValues();
                            values.put("user", usertext);
                            values.put("pass", passtext);
                            values.put("firm", selfirm);
                            values.put("year", selyear);
                            sqldb.insert("stockapplogindata", null, values);
                        }
                        sqldb.close();
                    }

                    // A user named admin, in any letter case, gets type 0 whatever usr_typ said.
                    // Both paths set LoginSuccess, which SignupActivity checks to go straight to
                    // BillingActivity on the next start.
                    if ((usertext.equalsIgnoreCase("admin"))) {
                        usertype = "0";
                        SharedPreferences.Editor ed = preferences.edit();
                        ed.putString("app_stockusertype", usertype);
                        ed.putString("LoginSuccess", "true");
                        ed.commit();
                        Intent intent = new Intent(getApplicationContext(), BillingActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        SharedPreferences.Editor ed1 = preferences.edit();
                        ed1.putString("app_stockusertype", usertype);
                        ed1.putString("LoginSuccess", "true");
                        ed1.commit();
                        Intent intent = new Intent(getApplicationContext(), BillingActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }

                pDialog.dismiss();
            } catch (Exception e) {
                // Every exception in this method ends here, including the null result; the dismiss
                // below runs on all paths.
                Toast.makeText(getApplicationContext(), "Connection error ", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();

        }
    }

    /**
     * Cancelable dialog whose Retry button starts a fresh Loginservice with the usertext and
     * passtext last captured by the click handler.
     */
    public void alert(){
        new AlertDialog.Builder(this)
                .setTitle("Info")
                .setCancelable(true)
                .setMessage("Error in getting data from server. check your internet connection and retry")
                .setPositiveButton("Retry",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new Loginservice().execute();
                    }
                })
                .show();
    }


    /**
     * Removes every saved login whose firm and year match; date is compared with the year column.
     */
    public void deletelogdata(String firm, String date) {
        SQLiteDatabase sqldb = openOrCreateDatabase("AppStock", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        sqldb.setVersion(5);
        sqldb.setLocale(Locale.getDefault());
        sqldb.setLockingEnabled(false);
        String sql = "create table if not exists stockapplogindata(id integer PRIMARY KEY," +
                "user text,pass text,firm text,year text)";
        sqldb.execSQL(sql);
        String dltquery = "delete  from stockapplogindata where firm=? and year=?";
        sqldb.execSQL(dltquery, new Object[]{firm, date});
        sqldb.close();

    }

    /**
     * Returns how many saved logins match the firm and year. Each matching row overwrites
     * username1 and password1, so the last row's values remain. When flag is not 1 they are also
     * written into the input fields.
     */
    private int call(String firm, String date) {
        SQLiteDatabase sqldb = openOrCreateDatabase("AppStock", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        sqldb.setVersion(5);
        sqldb.setLocale(Locale.getDefault());
        sqldb.setLockingEnabled(false);

        String sql = "create table if not exists stockapplogindata(id integer PRIMARY KEY," +
                "user text,pass text,firm text,year text)";
        sqldb.execSQL(sql);

        String sqlm = "select * from stockapplogindata where firm=? and year=?";
        Cursor cr = sqldb.rawQuery(sqlm, new String[]{firm, date});

        int cn = cr.getCount();

        if (cr != null && cn != 0) {

            cr.moveToFirst();
            do {
                username1 = cr.getString(1);
                password1 = cr.getString(2);

                if (flag != 1) {
                    username.setText(username1);
                    password.setText(password1);
                }
            } while (cr.moveToNext());
        }
        cr.close();
        sqldb.close();
        return cn;
    }

}
