/*
 * Holds process-wide static state (server addresses, the GUID sent with requests, the signed-in
 * customer, balance and preset flags) and helpers for dialogs, the keyboard, device IP addresses,
 * amount formatting and email checks. The fields are not final, so any screen can change them.
 */
package com.selrelix.fastlane.wallet.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Server addresses, the app's GUID and helpers shared by every screen. The server base comes from
 * the system property "fastlane.server" when it is set (local runs and tests).
 */
public class ConstantDeclaration {

    public static String SERVER = System.getProperty("fastlane.server", "https://www.wallet-service.example");
    /**
     * Computed once when the class loads, so assigning SERVER later leaves url, reqURL and qrURL
     * on the old server.
     */
    public static String url = SERVER + "/WALLET/Mobile.aspx";
    public static String reqURL = SERVER + "/WALLET/Request.aspx";
    public static String qrURL = SERVER + "/WALLET/QR.aspx";
    public static String GUID = "7d2c1f4e-5a3b-4c8d-9e0f-fastlane0001";
    public static String CUSTOMER_ID;
    public static double Balance;
    public static boolean preset_zero_allow;
    public static int PUMP_COUNT;
    /**
     * Two decimals without grouping: 5 gives "5.00" and 1234.5 gives "1234.50".
     */
    public static DecimalFormat DecimalFormat = new DecimalFormat("0.00");

    /**
     * Shows the message with an OK button that only closes the dialog.
     */
    public static void showMessageDialog(final Context ctx, final String message) {
        // Dialogs must be built on the main thread, so a call from another thread re-posts itself
        // there and returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showMessageDialog(ctx, message));
            return;
        }
        new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton("OK", (d, w) -> d.dismiss()).show();
    }

    public static void hideKeyboard(Context ctx, AppCompatActivity activity, View view) {
        // With no view given, the activity's focused view supplies the window token; if neither
        // exists nothing happens.
        if (view == null && activity != null) {
            view = activity.getCurrentFocus();
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String GetDeviceipWiFiData(Context ctx) {
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    public static String GetDeviceipMobileData() {
        try {
            // Returns the first non-loopback address in enumeration order, which may be IPv6 and
            // need not be the mobile interface; null when none is found or on error.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                for (Enumeration<InetAddress> ips = en.nextElement().getInetAddresses(); ips.hasMoreElements(); ) {
                    InetAddress inetAddress = ips.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            if (Log.debugMode.equals("true")) {
                Log.e("Current IP", ex.toString());
            }
        }
        return null;
    }

    public static void ClearUserSavedData(Context ctx) {
        ActivityHomeScreen.ClearUserSavedData(ctx);
    }

    /**
     * "1234567.5" becomes "1,234,567.50"; text that is not a number is returned as it is.
     */
    public static String addCommasToNumericString(String number) {
        try {
            // Locale.ENGLISH keeps comma grouping and a dot decimal on any device; a null input
            // throws inside parseDouble and is returned as null.
            return String.format(Locale.ENGLISH, "%,.2f", Double.parseDouble(number));
        } catch (Exception e) {
            return number;
        }
    }

    public static boolean isValid(String email) {
        // Needs text before an @, then a domain with a dot and a letters-only ending of two or
        // more; null gives false.
        return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }
}
