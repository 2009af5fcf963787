package com.selrelix.fastlane.wallet.utils;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Readies HTTPS for the SOAP calls with the platform's own trust store, and leaves the host name
 * check as it is, so a server is accepted only with a certificate that the device trusts. The
 * profile-picture endpoint itself is plain HTTP.
 */
public class SSLConection {

    public static void allowAllSSL() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            Log.e("SSLConection", e.toString());
        }
    }
}
