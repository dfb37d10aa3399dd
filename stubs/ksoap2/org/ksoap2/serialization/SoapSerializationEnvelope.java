package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the request SoapObject as a
 * SOAP 1.1 envelope and reads the reply. A reply element with children becomes a SoapObject, one
 * with text a SoapPrimitive, an empty one a SoapObject that prints as "anyType{}". A SOAP fault
 * throws.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Puts the parameters in the method's namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result element of the last reply. */
    public Object getResponse() {
        return bodyIn;
    }

    public void write(OutputStream out) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String parameterNamespace = dotNet ? request.namespace : "";
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
        xml.setPrefix(dotNet ? "" : "n0", request.namespace);
        xml.startTag(request.namespace, request.name);
        for (PropertyInfo property : request.properties) {
            xml.startTag(parameterNamespace, property.name);
            if (property.value != null) {
                xml.text(property.value.toString());
            }
            xml.endTag(parameterNamespace, property.name);
        }
        xml.endTag(request.namespace, request.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
        xml.endDocument();
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (!(parser.next() == XmlPullParser.START_TAG && parser.getName().equals("Body"))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP Body in the reply");
            }
        }
        SoapObject body = (SoapObject) read(parser);
        SoapObject reply = (SoapObject) body.getProperty(0);
        if (reply == null) {
            throw new XmlPullParserException("Empty SOAP Body in the reply");
        }
        if (body.properties.get(0).name.equals("Fault")) {
            throw new IOException("SOAP fault: " + reply.getProperty("faultstring"));
        }
        bodyIn = reply.getProperty(0);
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), "anyType");
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                element.addProperty(parser.getName(), read(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (element.getPropertyCount() == 0 && text.length() > 0) {
            return new SoapPrimitive(text.toString());
        }
        return element;
    }
}
