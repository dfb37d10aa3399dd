/*
 * Wraps ksoap2 calls to a SOAP web service, one static method per request shape, with no shared
 * mutable state. Each method builds a SoapObject under NAMESPACE, wraps it in a SOAP 1.1 envelope
 * marked dotNet, and posts it with the SOAPAction NAMESPACE plus the method name. The reply
 * becomes a JSONObject, a String or a SoapObject data set. Checked failures are printed and turned
 * into null or an empty string rather than thrown, and every call blocks on network I/O.
 */
package com.projects.kluster.cncqatarscan.util;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CustomSoapRequest {
    /**
     * Serves both as the request element's namespace and as the prefix of the SOAPAction header,
     * so changing it changes both.
     */
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String URL = "http://203.0.113.10/morder/webservice.asmx";
    public static final String REGISTER_EXECUTIVES = "Register_Executives";
    public static final String GET_CUSTOMERS = "Get_CUSWTABDS";
    public static final String GET_OUTSTANDINGS = "Get_OUTWTABDS";
    public static final String STOCK_REQUESTS = "Get_PRODUCTSnew";
    public static final String UploadOrder = "UploadOrder";

    public static final String STOCK_REQUEST= "fvGetSTOCKREQUEST";

    public static JSONObject sentPrimitiveRequest(String Reg_URL, String Method,int type,String exeid){
        SoapObject request = new SoapObject(NAMESPACE, Method);
        if (type ==1){
            PropertyInfo property = new PropertyInfo();
            property.setName("Rep");
            property.setValue(exeid);
            property.setType(String.class);

            request.addProperty(property);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transportSE = new HttpTransportSE("http://"+Reg_URL);
        try {
            transportSE.call(NAMESPACE + Method, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            String webResponse = response.toString();
            return XML.toJSONObject(webResponse);
        } catch (IOException | XmlPullParserException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static SoapObject sentStockRequest(String Reg_URL, String Method,String code,String connStr,String user,String pass,String store){

        SoapObject request = new SoapObject(NAMESPACE, Method);
        request.addProperty("sCode",code);
        request.addProperty("Wusr",user);
        request.addProperty("Wpwd",pass);
        request.addProperty("Cs",connStr);
        request.addProperty("Location",store);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transportSE = new HttpTransportSE("http://"+Reg_URL);
        try {
            transportSE.call(NAMESPACE + Method, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject diffgram = (SoapObject) response.getProperty(1);
            SoapObject dataSet = (SoapObject) diffgram.getProperty(0);
            return dataSet;

        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Unlike the other methods, Reg_URL is passed to the transport unchanged, so it must already
     * include the scheme. Sends SC and Brcod and unwraps the data set the same way as
     * sentStockRequest, but RuntimeException is also caught, so a reply of unexpected shape yields
     * null instead of an exception.
     */
    public static SoapObject sentAsyncRequest(String Reg_URL, String Method,String connstr,String branch){
        SoapObject request = new SoapObject(NAMESPACE, Method);
        request.addProperty("SC",connstr);
        request.addProperty("Brcod",branch);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transportSE = new HttpTransportSE(Reg_URL);
        try {
            transportSE.call(NAMESPACE + Method, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject diffgram = (SoapObject) response.getProperty(1);
            SoapObject dataSet = (SoapObject) diffgram.getProperty(0);
            return dataSet;
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Serialises object with XML.toString, so {"a":1} becomes <a>1</a>, and sends it as Xmls along
     * with Wusr, Wpwd and Cs. Returns the primitive reply text unparsed; on a checked failure it
     * returns an empty string rather than null.
     */
    public static String sendCustomRequest(String Reg_URL, String method, JSONObject object,String connStr,String user,String pass) {
        try {
            SoapObject request = new SoapObject(NAMESPACE, method);
            String s = XML.toString(object);
            request.addProperty("Xmls",s);
            request.addProperty("Wusr",user);
            request.addProperty("Wpwd",pass);
            request.addProperty("Cs",connStr);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transportSE = new HttpTransportSE("http://"+Reg_URL);
                                  transportSE.call(NAMESPACE + method, envelope);
                                  SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                                  String  webResponse = response.toString();
                                  return webResponse;
        } catch (JSONException | XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the fixed URL constant instead of a caller-supplied host. Each of the seven SIGNUP_
     * keys read from object must be present, because getString throws JSONException on a missing
     * key, which ends the call with null before anything is sent.
     */
    public static JSONObject sendSignupRequest(String method, JSONObject object) {
        try {
            SoapObject request = new SoapObject(NAMESPACE, method);
            request.addProperty(AppConstants.SIGNUP_EXECUTIVES,object.getString(AppConstants.SIGNUP_EXECUTIVES));
            request.addProperty(AppConstants.SIGNUP_ADMIN,object.getString(AppConstants.SIGNUP_ADMIN));
            request.addProperty(AppConstants.SIGNUP_PWD,object.getString(AppConstants.SIGNUP_PWD));
            request.addProperty(AppConstants.SIGNUP_COMCOD,object.getString(AppConstants.SIGNUP_COMCOD));
            request.addProperty(AppConstants.SIGNUP_IMENO,object.getString(AppConstants.SIGNUP_IMENO));
            request.addProperty(AppConstants.SIGNUP_KTSUSER,object.getString(AppConstants.SIGNUP_KTSUSER));
            request.addProperty(AppConstants.SIGNUP_KTSPASS,object.getString(AppConstants.SIGNUP_KTSPASS));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transportSE = new HttpTransportSE(URL);
            transportSE.call(NAMESPACE + method, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            String webResponse = response.toString();
            return XML.toJSONObject(webResponse);
        } catch (JSONException | XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
