/*
 * Opens one HTTP(S) connection to a complete URL, reads the whole body as UTF-8 text and
 * disconnects in finally.
 */
package com.selrelix.fastlane.wallet.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

/**
 * Calls a fully built request URL from a background thread and returns the reply body, null when
 * there is none, or "SSLHandshakeException" when the secure connection cannot be opened.
 */
public class ServiceHandler {

    public static final int GET = 1;
    public static final int POST = 2;

    public String makeServiceCall(Context ctx, String url, int method) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Any method value other than POST sends GET.
            conn.setRequestMethod(method == POST ? "POST" : "GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Codes of 400 and above are read from the error stream; when that is null the loop is
            // skipped and the result is an empty string, not null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (SSLHandshakeException e) {
            // A handshake failure returns this literal text instead of JSON, so callers that parse
            // the reply must expect it.
            return "SSLHandshakeException";
        } catch (Exception e) {
            if (Log.debugMode.equals("true")) {
                Log.e("ServiceHandler", e.toString());
            }
            // Null only for other exceptions, such as a bad URL or a timeout after 30 seconds.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
