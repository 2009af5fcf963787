// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (SOAP 1.1 only).
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public final int version;
    /** Request body (a SoapObject) and parsed reply body (the response element). */
    public Object bodyOut, bodyIn;

    public SoapEnvelope(int version) { this.version = version; }

    public void setOutputSoapObject(Object soapObject) { bodyOut = soapObject; }
}
