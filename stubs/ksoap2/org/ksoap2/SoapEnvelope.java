package org.ksoap2;

/**
 * Stand-in for ksoap2-android's SoapEnvelope, which no registry here serves: the SOAP version
 * constant the app passes and the request and reply bodies that the transport writes and reads.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;
    public String encodingStyle;

    public SoapEnvelope(int version) {
    }
}
