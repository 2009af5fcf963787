/*
 * Wraps android.util.Log so that every call passes through one switch, the LOG constant. Each
 * method forwards its arguments only when LOG equals "true", which it does as declared, so every
 * call reaches the platform logger.
 */
package com.selrelix.fastlane.wallet.utils;

public class Log
{

    static final String LOG = "true";

    public static String debugMode = "true";

    public static void i(String tag, String message)
    {
        if(LOG.equals("true"))
            android.util.Log.i(tag, message);
    }

    public static void e(String tag, String message)
    {
        if(LOG.equals("true"))
         android.util.Log.e(tag, message);
    }

    public static void d(String tag, String message)
    {
        if(LOG.equals("true"))
         android.util.Log.d(tag, message);
    }

    public static void v(String tag, String message)
    {
        if(LOG.equals("true"))
        android.util.Log.v(tag, message);
    }

    public static void w(String tag, String message)
    {
        if(LOG.equals("true"))
         android.util.Log.w(tag, message);
    }

    public static void isLoggable(String tag,int level)
    {
        if(LOG.equals("true"))
         android.util.Log.isLoggable(tag,level);
    }

    /**
     * When logging is switched off this returns "" rather than the trace, so callers building
     * messages from it still get a non-null string.
     */
    public static String getStackTraceString(Throwable tr)
    {
        if(LOG.equals("true"))
         return android.util.Log.getStackTraceString(tr);
        else return "";
    }

    public static void e1(String classTag, String errorMsg) {

        if(LOG.equals("true"))
         android.util.Log.e(classTag, errorMsg);
    }
}
