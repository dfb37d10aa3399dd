/*
 * Registers the device against a customer's web service before a firm or year can be chosen. The
 * button builds the endpoint URL from the typed IP address and starts GetConnection, which asks
 * fsGetCs for pipe-separated server, user and password values and turns them into connStr. Its
 * onPostExecute then starts GetMasUser, which checks the entered credentials through fvGetMasUser.
 * When the OK value is Y, GetMasUser saves the registration, URL and connection string to shared
 * preferences and opens SelectfirmActivity. The tasks must run in that order, because GetMasUser
 * sends the connStr that GetConnection sets.
 */
package com.projects.kluster.cncqatarscan.activirty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.projects.kluster.cncqatarscan.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SignupActivity extends Activity {

    static final String KEY_MUCODE = "MU_COD";
    static final String KEY_ITEM = "Table";
    static final String KEY_OK = "OK";
    int builversion;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    private SharedPreferences preferences;
    private static String SOAP_ACTION1 = "http://tempuri.org/fsGetCs";
    private static String METHOD_NAME1 = "fsGetCs";
    private static String SOAP_ACTION2 = "http://tempuri.org/fvGetMasUser";
    private static String METHOD_NAME2 = "fvGetMasUser";

    /**
     * Endpoint rebuilt from the typed IP on each click and read by both tasks; it is saved under
     * the URL preference that SigninActivity loads.
     */
    private static String URL = "",NAMESPACE = "http://tempuri.org/";
    ProgressDialog pDialog;
    private Button btnSignUp;
    String username, password, ktuser, ktpass, ipaddress,connStr = "",imenos;
    public EditText editCustomeruser, editCustomerpass, editCustomerip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        preferences = getSharedPreferences("kluster_app_preference_appstock",MODE_PRIVATE);

        editCustomeruser = (EditText) findViewById(R.id.signup_customer_code);
        editCustomerpass = (EditText) findViewById(R.id.signup_customerpass);
        editCustomerip = (EditText) findViewById(R.id.signup_ip);
        btnSignUp = (Button) findViewById(R.id.signup_btn_register);

        // Written below as usernamekts_ and passwordkts_, which SigninActivity reads back into its
        // own ktuser and ktpass.
        ktuser="APP_SERVICE_USER";
        ktpass="APP_SERVICE_PASSWORD";

        // A previous login goes to BillingActivity and a previous registration to
        // SelectfirmActivity; the login check wins when both are set. No return follows finish(),
        // so the preference write and the listener setup below still run.
        if (preferences.getString("LoginSuccess", "").equals("true")) {
            Intent intentd = new Intent(getApplicationContext(), BillingActivity.class);
            intentd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentd);
            finish();
        } else if (preferences.getString("regdetails", "").equals("success")) {
            Intent intentd = new Intent(getApplicationContext(), SelectfirmActivity.class);
            intentd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentd);
            finish();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("usernamekts_", (ktuser));
        editor.putString("passwordkts_", (ktpass));
        editor.commit();


        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = editCustomeruser.getText().toString();
                password = editCustomerpass.getText().toString();
                ipaddress = editCustomerip.getText().toString();
                // Checks run in the order IP, user, password, and only the first empty one is
                // reported; inputs are not trimmed, so spaces count as content.
                if (ipaddress.length() == 0) {
                    Toast.makeText(SignupActivity.this, "Ip Address Required", Toast.LENGTH_SHORT).show();
                } else {
                    if (editCustomeruser.length() != 0) {
                        if (editCustomerpass.length() != 0) {
                            ConnectivityManager cm = (ConnectivityManager)
                                    getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetwork != null &&
                                    activeNetwork.isConnectedOrConnecting();
                            if (isConnected) {
                                URL = "http://" + ipaddress + "/webservice.asmx";

                                // call for connetion string
                                new GetConnection().execute();



                            } else {
                                Toast.makeText(SignupActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            editCustomerpass.setError("field required");
                        }
                    } else {
                        editCustomeruser.setError("field required");
                    }
                }
            }
        });}



    /**
     * Back opens the home screen in a new task and closes this activity.
     */
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();
    }
    /**
     * Fetches the raw connection details from fsGetCs without a progress dialog; any failure in
     * doInBackground, including a null response, returns the empty string.
     */
    private class GetConnection extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            String re="";
            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME1);
                Request.addProperty("Username", "CS_SERVICE_USER");
                Request.addProperty("Pwd", "CS_SERVICE_PASSWORD");
                Log.e("url",URL);
                SoapSerializationEnvelope Envolope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                Envolope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                Envolope.dotNet = true;
                Envolope.setOutputSoapObject(Request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION1, Envolope);
                Object result = Envolope.getResponse();
                re = result.toString();
                return re;
            } catch (Exception e) {
                return re;
            }
        }

        protected void onPostExecute(String value) {
             try {
                // A response printed as anyType{} counts as an invalid connection string.
                // Otherwise the text is split on |; for example srv|usr|pw gives Server 'srv', uid
                // 'usr' and pwd 'pw' on catalog ACCUNIT. Fewer than three parts throws, and the
                // catch shows Connection error. An empty string from a failed call gives the
                // failure toast.
                if(value.equalsIgnoreCase("anyType{}")) {
                    Toast.makeText(getApplicationContext(), "Invalied Connection String", Toast.LENGTH_SHORT).show();
                }else if(value.length()>0) {
                 String[] conn=value.split("\\|");
                 connStr = "Server='" + conn[0] + "';Initial Catalog='ACCUNIT';uid='" + conn[1]+ "';pwd='" + conn[2] + "'";
                 // Started only after connStr is set, because GetMasUser sends it.
                 new GetMasUser().execute();
              }
                else {
                 Toast.makeText(getApplicationContext(), "Failed to get connection string", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                 Toast.makeText(getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();

            }
        }
    }

    // Api call to validate the master user

    private class GetMasUser extends AsyncTask<Void, Void, SoapObject> {

        protected void onPreExecute() {
            pDialog = new ProgressDialog(SignupActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Signing in...");
            pDialog.show();

        }

        @Override
        protected SoapObject doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME2);
                Request.addProperty("sConnStr", connStr);
                Request.addProperty("sName", username);
                Request.addProperty("sPwd", password);
                SoapSerializationEnvelope Envolope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                Envolope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                Envolope.dotNet = true;
                Envolope.setOutputSoapObject(Request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION2, Envolope);
                SoapObject response = (SoapObject) Envolope.getResponse();
                // The diffgram is the response's second property and its first child holds the
                // rows; any exception returns null, which onPostExecute turns into the Connection
                // error toast.
                SoapObject diffgram = (SoapObject) response.getProperty(1);
                SoapObject dataSet = (SoapObject) diffgram.getProperty(0);
                return dataSet;
            } catch (Exception e) {

                return null;
            }
        }

        protected void onPostExecute(SoapObject resp) {

            String rm_code="",rm_result="";
            try {

                // Each row overwrites rm_result and rm_code, so only the last row decides; zero
                // rows leave rm_result empty, which counts as a failure.
                for (int i = 0; i < resp.getPropertyCount(); i++) {

                    SoapObject row = (SoapObject) resp.getProperty(i);
                    rm_result = String.valueOf(row.getProperty(KEY_OK));
                    rm_code=String.valueOf(row.getProperty(KEY_MUCODE));
                }
                if (rm_result.equals("Y")){
                    pDialog.dismiss();
                    // Saves the registration flag that onCreate checks on the next start, plus the
                    // URL and connection string that later screens read; this activity itself is
                    // not finished here.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("regdetails", "success");
                    editor.putString("regusr_", username);
                    editor.putString("redpwd_", password);
                    editor.putString("URL", URL);
                    editor.putString("rmcod", rm_code);
                    editor.putString("REGCONNSTR", connStr);
                    editor.commit();
                    Intent intent = new Intent(getApplicationContext(), SelectfirmActivity.class);
                    startActivity(intent);

                }else {
                    Toast.makeText(getApplicationContext(), "Error in getting user details", Toast.LENGTH_LONG).show();

                }

                pDialog.dismiss();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();

        }
    }

}
