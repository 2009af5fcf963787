// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): no-op session hooks.
package com.appsflyer;

import android.app.Activity;

public class AppsFlyerLib {
    public static void onActivityResume(Activity activity) {}
    public static void onActivityPause(Activity activity) {}
}
