/*
 * Calls operations of one SOAP 1.1 web service through ksoap2 and returns the reply as a string.
 * Both getDataFromUrl overloads build a SoapObject named after the operation in NAMESPACE and wrap
 * it in a .NET-style envelope. They call SSLConection.allowAllSSL before creating the transport,
 * send the request with SOAPAction NAMESPACE plus the operation name, and read the response as a
 * primitive. The two-argument form first splits a pipe-separated string into the named parameters
 * that each listed operation expects. Failures are caught rather than thrown and mostly become the
 * text "No Response From Server".
 */
package com.selrelix.fastlane.wallet.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to manage Methods as per its use in Application
 */
public class HttpClient1 {

    /**
     * Init URL to add money (the host is overridden by the system property "fastlane.server" when it is set)
     */
    public static final String ADDMONEY_URL = System.getProperty("fastlane.server", "https://uatsys.wallet.example:7901") + "/WALLET/Request.aspx?";
    /**
     * Service endpoint; the host part comes from a system property when it is set, otherwise from
     * the built-in default.
     */
    private static final String URL = System.getProperty("fastlane.server", "http://203.0.113.10") + "/fastlanemobile/profilepic.asmx";
    /**
     * Used both as the namespace of the request element and as the prefix of the SOAPAction.
     */
    private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Timeout parameter
     */
    private static int timeout = 30000;

    /**
     * Sends an operation with no parameters; the result is either non-empty reply text or "No
     * Response From Server", never null or empty.
     */
    public String getDataFromUrl(String strMethodName) {
        String strFinalResponse = "";
        try {
            SoapObject request = new SoapObject(NAMESPACE, strMethodName);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ksoap2 flag that formats the envelope for a .NET service.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            SSLConection.allowAllSSL();

            // A new transport is made for each call, with a timeout of 30000 ms.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeout);

            try {
                androidHttpTransport.call(NAMESPACE + strMethodName, envelope);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // An unparseable reply returns the fallback text at once here, unlike the
                // two-argument form, which carries on.
                return "No Response From Server";
            }

            // Get the SoapResult from SoapEnvelope object
            try {
                // A reply that is not a primitive fails the cast, lands in the catch below and
                // becomes the fallback text.
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                // A missing or empty result is treated the same as no response.
                if (result != null && !result.toString().equals("")) {
                    strFinalResponse = result.toString();
                } else {
                    strFinalResponse = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                strFinalResponse = null;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            strFinalResponse = null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            strFinalResponse = null;
        } catch (IOException e) {
            e.printStackTrace();
            strFinalResponse = null;
        } catch (Exception e) {
            // Any other failure becomes the fallback text without being printed.
            strFinalResponse = null;
        }

        // Maps null to the fallback text; a real reply passes through unchanged.
        return (strFinalResponse == null) ? "No Response From Server" : strFinalResponse;

    }

    /**
     * @param strData,     contains parameters holding Data to be set
     */
    public String getDataFromUrl(String strData, String strMethodName) {
        // Unlike the one-argument form, a failure while reading the response leaves "" here, so
        // callers can get an empty string as well as the fallback text.
        String strFinalResponse = "";
        try {
            SoapObject request = new SoapObject(NAMESPACE, strMethodName);
            // Operation names are matched ignoring case; a name that is not listed sends the
            // request with no parameters.
            if (strMethodName.equalsIgnoreCase("uploadPic")) {
                // split takes a regex, so the pipe is escaped: "A|B" sends A as mobileNo and B as
                // image. A missing field or a null strData throws, and the outer catch turns that
                // into the fallback text before any request is sent.
                request.addProperty("mobileNo", strData.split("\\|")[0]);
                request.addProperty("image", strData.split("\\|")[1]);
            } else if (strMethodName.equalsIgnoreCase("Usp_InsertIntoVehicle")) {
                // Each vehicle field is read on its own, so a short input such as "m|car" still
                // sends strVehicleNo, strFuelType and strTankCapacity as empty strings.
                try {
                    request.addProperty("strMobile", strData.split("\\|")[0]);
                } catch (Exception e) {
                    request.addProperty("strMobile", "");
                }
                try {
                    request.addProperty("strVehicleType", strData.split("\\|")[1]);
                } catch (Exception e) {
                    request.addProperty("strVehicleType", "");
                }
                try {
                    request.addProperty("strVehicleNo", strData.split("\\|")[2]);
                } catch (Exception e) {
                    request.addProperty("strVehicleNo", "");
                }
                try {
                    request.addProperty("strFuelType", strData.split("\\|")[3]);
                } catch (Exception e) {
                    request.addProperty("strFuelType", "");
                }
                try {
                    request.addProperty("strTankCapacity", strData.split("\\|")[4]);
                } catch (Exception e) {
                    request.addProperty("strTankCapacity", "");
                }

            } else if (strMethodName.equalsIgnoreCase("getPic")) {
                request.addProperty("mobileNo", strData.split("\\|")[0]);
            } else if (strMethodName.equalsIgnoreCase("RequestTagId")) {
                request.addProperty("strMobileNo", strData.split("\\|")[0]);
            } else if (strMethodName.equalsIgnoreCase("FunUpdateUserProfile")) {
                request.addProperty("strFName", strData.split("\\|")[0]);
                request.addProperty("strLName", strData.split("\\|")[1]);
                request.addProperty("strDOB", strData.split("\\|")[2]);
                request.addProperty("strMobNo", strData.split("\\|")[3]);
            } else if (strMethodName.equalsIgnoreCase("FunGetLatLongUserDetails")) {
                request.addProperty("StrGUID", strData.split("\\|")[0]);
            } else if (strMethodName.equalsIgnoreCase("getPlanDetailsForRecharge")) {
                request.addProperty("OperatorCode", strData.split("\\|")[0]);
                request.addProperty("Circle", strData.split("\\|")[1]);
            } else if (strMethodName.equalsIgnoreCase("GetImage_64BitString")) {
                request.addProperty("ImageType", strData.split("\\|")[0]);
            } else if (strMethodName.equalsIgnoreCase("FunGetOngoOfferDetails")) {
                request.addProperty("StrCategory", strData.split("\\|")[0]);
                request.addProperty("strLocation", strData.split("\\|")[1]);
            } else if (strMethodName.equalsIgnoreCase("FunCreateMatchMoveCardNumber")) {
                request.addProperty("StrEmail", strData.split("\\|")[0]);
                request.addProperty("StrFirstName", strData.split("\\|")[1]);
                request.addProperty("StrLastName", strData.split("\\|")[2]);
                request.addProperty("StrMobileCountry", strData.split("\\|")[3]);
                request.addProperty("StrMobileNo", strData.split("\\|")[4]);
            } else if (strMethodName.equalsIgnoreCase("Usp_GetOperatorAndCircleDetail")) {
                request.addProperty("strRechargeType", strData.split("\\|")[0]);
            } else if (strMethodName.equalsIgnoreCase("Usp_FetchPlanDetails")) {
                request.addProperty("strFromMobile", strData.split("\\|")[0]);
                request.addProperty("strToMobile", strData.split("\\|")[1]);
                request.addProperty("strOperator", strData.split("\\|")[2]);
                request.addProperty("strCircleName", strData.split("\\|")[3]);
            } else if (strMethodName.equalsIgnoreCase("Usp_FetchOperatorAndCircleDetailFromBilldesk")) {
                request.addProperty("strFromMobile", strData.split("\\|")[0]);
                request.addProperty("strToMobile", strData.split("\\|")[1]);
            } else if (strMethodName.equalsIgnoreCase("Usp_GetTotalBankTransferAmt")) {
                request.addProperty("strAmount", strData.split("\\|")[0]);
            }
            // The request is logged only when the debug flag string equals "true".
            if (Log.debugMode.equals("true")) {
                Log.e("REQUEST", "" + request);
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            SSLConection.allowAllSSL();

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeout);

            try {
                androidHttpTransport.call(NAMESPACE + strMethodName, envelope);
            } catch (XmlPullParserException e) {
                // A parse error here is only printed, and execution goes on to read whatever
                // response the envelope holds.
                e.printStackTrace();
            }

            // Get the SoapResult from SoapEnvelope object
            try {
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                if (result != null && !result.toString().equals("")) {
                    strFinalResponse = result.toString();
                } else {
                    strFinalResponse = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failure while reading gives "" rather than null, so it skips the fallback
                // mapping at the return.
                strFinalResponse = "";
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            strFinalResponse = null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            strFinalResponse = null;
        } catch (IOException e) {
            e.printStackTrace();
            strFinalResponse = null;
        } catch (Exception e) {
            // Any other failure, including a missing pipe-separated field, becomes the fallback
            // text without being printed.
            strFinalResponse = null;
        }

        // Maps null to the fallback text; "" and real replies pass through unchanged.
        return (strFinalResponse == null) ? "No Response From Server" : strFinalResponse;

    }//getDataFromUrl() ENDS

}//HttpCLIENT
