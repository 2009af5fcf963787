/*
 * Calls SOAP web methods on one service endpoint and returns each reply as text. Both overloads
 * build a SoapObject named after the method, wrap it in a SOAP 1.1 envelope in .NET mode, and post
 * it over HttpTransportSE with a 30-second timeout. They then read back a primitive result. The
 * two-argument overload first turns a pipe-delimited parameter string into named properties,
 * chosen by the method name. Transport failures and empty replies come back as the text "No
 * Response From Server" rather than as exceptions, and a reply that cannot be read as a primitive
 * comes back as an empty string.
 */
package com.selrelix.fastlane.wallet.utils;

import android.text.format.DateUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class HttpClient2 {

    private static final String URL = ConstantDeclaration.SERVER + "/profilepic.asmx";
    /**
     * 30 * 1000 ms = 30000, handed to each HttpTransportSE as its timeout in milliseconds.
     */
    private static int timeout = (int) (30 * DateUtils.SECOND_IN_MILLIS);
    public static final String ADDMONEY_URL = "https://www.wallet-service.example/WALLET/Request.aspx?";

    /**
     * Used as the request element's namespace and, with the method name appended, as the SOAP
     * action.
     */
    private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Invokes the web method named by url with no parameters; url is a method name on the service,
     * not an address.
     */
    public String getDataFromUrl(String url) {
        String response = "No Response From Server";

        try {

            SoapObject request = new SoapObject(NAMESPACE, url);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // Switches ksoap2 to the .NET-style encoding that the .asmx endpoint expects.
            envelope.dotNet = true;

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeout);


            try {

                // A parse failure here is only logged, so execution goes on and getResponse below
                // decides the outcome.
                androidHttpTransport
                        .call((NAMESPACE + url), envelope);

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            try {
                // The cast assumes a simple-typed return; a complex reply throws
                // ClassCastException, which the catch below turns into "". A null or empty result
                // becomes null and so ends as the fallback text.
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                if (result != null && !result.toString().equals("")) {
                    response = result.toString();
                } else response = null;

            } catch (Exception e) {
                // an unreadable response yields an empty string
                response = "";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            response = null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            response = null;
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        } catch (Exception e) {
            response = null;
        }
        // Every null outcome, whether an empty reply or a caught transport error, maps to the same
        // fallback, so callers never receive null but cannot tell these cases apart.
        return (response != null) ? response : "No Response From Server";
    }

    /**
     * Same call flow as the one-argument overload, but first splits parameter on '|' and adds the
     * pieces as named properties in a fixed order for each known method. For example, url
     * "getPlanDetailsForRecharge" with "AT|KA" sends OperatorCode=AT and Circle=KA. Method names
     * match case-insensitively, and an unknown name is sent with no properties.
     */
    public String getDataFromUrl(String parameter, String url) {
        String response = null;

        try {

            SoapObject request = new SoapObject(NAMESPACE, url);

            if (url.equalsIgnoreCase("uploadPic")) {
                // The pipe is escaped because split takes a regex, where a bare | would match the
                // empty string between characters. A missing field throws
                // ArrayIndexOutOfBoundsException, which the outer handler catches, so the call
                // returns the fallback text without contacting the server.
                request.addProperty("mobileNo", parameter.split("\\|")[0]);
                request.addProperty("image", parameter.split("\\|")[1]);
            } else if (url.equalsIgnoreCase("Usp_InsertIntoVehicle")) {
                // Here each field is optional: a missing index is sent as "". split also drops
                // trailing empty fields, so "999|car||petrol|" yields four pieces, with
                // strVehicleNo sent as the empty third piece and strTankCapacity defaulting to "".
                try {
                    request.addProperty("strMobile", parameter.split("\\|")[0]);
                } catch (Exception e) {
                    request.addProperty("strMobile", "");
                }

                try {
                    request.addProperty("strVehicleType", parameter.split("\\|")[1]);
                } catch (Exception e) {
                    request.addProperty("strVehicleType", "");
                }

                try {
                    request.addProperty("strVehicleNo", parameter.split("\\|")[2]);
                } catch (Exception e) {
                    request.addProperty("strVehicleNo", "");
                }

                try {
                    request.addProperty("strFuelType", parameter.split("\\|")[3]);
                } catch (Exception e) {
                    request.addProperty("strFuelType", "");
                }

                try {
                    request.addProperty("strTankCapacity", parameter.split("\\|")[4]);
                } catch (Exception e) {
                    request.addProperty("strTankCapacity", "");
                }
            } else if (url.equalsIgnoreCase("getPic")) {
                request.addProperty("mobileNo", parameter.split("\\|")[0]);
            } else if (url.equalsIgnoreCase("RequestTagId")) {
                request.addProperty("strMobileNo", parameter.split("\\|")[0]);
            } else if (url.equalsIgnoreCase("FunUpdateUserProfile")) {
                request.addProperty("strFName", parameter.split("\\|")[0]);
                request.addProperty("strLName", parameter.split("\\|")[1]);
                request.addProperty("strDOB", parameter.split("\\|")[2]);
                request.addProperty("strMobNo", parameter.split("\\|")[3]);
            } else if (url.equalsIgnoreCase("FunGetLatLongUserDetails")) {
                request.addProperty("StrGUID", parameter.split("\\|")[0]);
            } else if (url.equalsIgnoreCase("getPlanDetailsForRecharge")) {
                request.addProperty("OperatorCode", parameter.split("\\|")[0]);
                request.addProperty("Circle", parameter.split("\\|")[1]);
            } else if (url.equalsIgnoreCase("GetImage_64BitString")) {
                request.addProperty("ImageType", parameter.split("\\|")[0]);
            } else if (url.equalsIgnoreCase("FunGetOngoOfferDetails")) {
                request.addProperty("StrCategory", parameter.split("\\|")[0]);
                request.addProperty("strLocation", parameter.split("\\|")[1]);
            } else if (url.equalsIgnoreCase("FunCreateMatchMoveCardNumber")) {
                request.addProperty("StrEmail", parameter.split("\\|")[0]);
                request.addProperty("StrFirstName", parameter.split("\\|")[1]);
                request.addProperty("StrLastName", parameter.split("\\|")[2]);
                request.addProperty("StrMobileCountry", parameter.split("\\|")[3]);
                request.addProperty("StrMobileNo", parameter.split("\\|")[4]);
            } else if (url.equalsIgnoreCase("Usp_GetOperatorAndCircleDetail")) {
                request.addProperty("strRechargeType", parameter.split("\\|")[0]);
            } else if (url.equalsIgnoreCase("Usp_FetchPlanDetails")) {
                request.addProperty("strFromMobile", parameter.split("\\|")[0]);
                request.addProperty("strToMobile", parameter.split("\\|")[1]);
                request.addProperty("strOperator", parameter.split("\\|")[2]);
                request.addProperty("strCircleName", parameter.split("\\|")[3]);
            } else if (url.equalsIgnoreCase("Usp_FetchOperatorAndCircleDetailFromBilldesk")) {
                request.addProperty("strFromMobile", parameter.split("\\|")[0]);
                request.addProperty("strToMobile", parameter.split("\\|")[1]);
            } else if (url.equalsIgnoreCase("Usp_GetTotalBankTransferAmt")) {
                request.addProperty("strAmount", parameter.split("\\|")[0]);
            } else if (url.equalsIgnoreCase("FunGetFuelRate")) {
                // no parameters
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeout);

            try {

                androidHttpTransport
                        .call((NAMESPACE + url), envelope);

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            try {
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                if (result != null && !result.toString().equals("")) {
                    response = result.toString();
                } else response = null;

            } catch (Exception e) {
                e.printStackTrace();
                response = "";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            response = null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            response = null;
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        } catch (Exception e) {
            // A null url, or a null parameter reaching a split, throws NullPointerException, which
            // ends here as the fallback text.
            response = null;
        }
        return (response != null) ? response : "No Response From Server";
    }
}
