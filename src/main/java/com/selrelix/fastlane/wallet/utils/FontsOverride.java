/*
 * Loads a font from the app's assets and writes it by reflection into a named static field of
 * Typeface, so any code that reads that field afterwards gets the new font. If the field is
 * missing or access is refused, the call does nothing.
 */
package com.selrelix.fastlane.wallet.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Class to manage OverrideFonts
 */
public final class FontsOverride {
    /**
     * Log tag
     */
    static String TAG = "FontOverride";

    /**
     * set default font for the application
     */
    public static void setDefaultFont(Context context,
                                      String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    /**
     * Replace default with user defined font
     */
    protected static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);

            // The receiver is null because the field is static.
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

}
