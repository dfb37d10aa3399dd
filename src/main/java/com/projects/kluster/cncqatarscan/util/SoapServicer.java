/*
 * Runs one SOAP call on an AsyncTask worker thread and reports the outcome with toasts on the UI
 * thread. doInBackground sends the first two execute arguments to a fixed endpoint and returns the
 * reply text or null; onPostExecute then shows an error or completion toast and logs the reply
 * converted to JSON. The Context passed to the constructor is kept only for those toasts.
 */
package com.projects.kluster.cncqatarscan.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONException;
import org.json.XML;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapServicer extends AsyncTask<String, Integer, String> {
    private Context context;
    public SoapServicer(Context context){
        this.context = context;
    }
    @Override
    protected void onPreExecute() {
        Log.i("ss","preexec");
    }

    @Override
    protected String doInBackground(String... params) {
        String NAMESPACE = "http://tempuri.org/";
        String URL = "http://demo.example/mobcol/webservice.asmx";
        String METHOD_NAME = "Get_PRODUCTWTAB";
        String webResponse = "";
        Log.i("ss","intheexec");
        // Create request
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // Property which holds input parameters
        PropertyInfo unitPI = new PropertyInfo();
// Set Name
        unitPI.setName("FromCurrency");
// Set Value
        unitPI.setValue(params[0]);
// Set dataType
        unitPI.setType(String.class);
        request.addProperty(unitPI);

        PropertyInfo unitPI1 = new PropertyInfo();
// Set Name

        unitPI1.setName("ToCurrency");
// Set Value
        unitPI1.setValue(params[1]);
// Set dataType
        unitPI1.setType(String.class);
        request.addProperty(unitPI1);

        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call("http://tempuri.org/" + METHOD_NAME, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            webResponse = response.toString();
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            webResponse = null;
        }
        return webResponse;
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.i("devlog",""+values);
    }
    @Override
    protected void onPostExecute(String s) {
        Log.i("ss","postexec");
        // Runs on the UI thread, so the toast calls here are permitted; the JSON conversion only
        // feeds the log, and a reply that is not valid XML is printed and ignored after the
        // completion toast has already shown.
        if (s == null) {
            Toast.makeText(context, "Connection error", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "Completed...", Toast.LENGTH_LONG).show();
        try {
            XML.toJSONObject(s);

            Log.i("result",XML.toJSONObject(s).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
