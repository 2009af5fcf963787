package com.selrelix.fastlane.wallet.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the preferences of the signed-in user's session.
 */
public class SessionManager {

    SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(SaveUtils.preferenceName, Context.MODE_PRIVATE);
    }
}
