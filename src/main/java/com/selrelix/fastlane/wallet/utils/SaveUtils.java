/*
 * Gives every screen one set of preference key names and thin typed accessors over a private
 * SharedPreferences file chosen by the caller. Strings and booleans go straight to the file. Model
 * lists are turned into JSON text with Gson, stored as strings, then parsed back with a TypeToken
 * naming their element type. Writes use commit, so each save is finished when the call returns.
 */
package com.selrelix.fastlane.wallet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrelix.fastlane.wallet.model.ModNearbyPump;
import com.selrelix.fastlane.wallet.model.ModelLoginResponse;
import com.selrelix.fastlane.wallet.model.ModelPendingAddMny;
import com.selrelix.fastlane.wallet.model.ModelPreset;
import com.selrelix.fastlane.wallet.model.PaymentDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Key names and get/save helpers over SharedPreferences; model lists are kept as Gson JSON.
 */
public class SaveUtils {

    /**
     * Name of the preferences file that callers pass as prefName; SessionManager opens the same
     * file.
     */
    public static final String preferenceName = "PREFERENCE";
    /**
     * Holds the key that Fragment_AddMoneyNxtScn passes to AES to encrypt requests and decrypt
     * replies.
     */
    public static final String transactionKey = "TRANSACTION_KEY";
    /**
     * Each constant's string is the key the data sits under; changing one leaves values saved by
     * earlier runs unread, so spellings such as MinPresestAmount and wevpinStatus must be kept as
     * written.
     */
    public static final String AppAccountUrl = "AppAccountUrl";
    public static final String balance = "balance";
    public static final String card_no = "card_no";
    public static final String customer_id = "customer_id";
    public static final String dob = "dob";
    public static final String email_id = "email_id";
    public static final String EnableAllVehiclePreset = "EnableAllVehiclePreset";
    public static final String EnableQuantityPreset = "EnableQuantityPreset";
    public static final String expiry_date = "expiry_date";
    public static final String first_name = "first_name";
    public static final String isFirstLogin = "isFirstLogin";
    public static final String isImageLoaded = "isImageLoaded";
    public static final String isMpinSet = "isMpinSet";
    public static final String last_name = "last_name";
    public static final String lastStage = "lastStage";
    public static final String LoginResponse = "LoginResponse";
    public static final String MaxPresetAmount = "MaxPresetAmount";
    public static final String MaxPresetQuantity = "MaxPresetQuantity";
    public static final String maxTAGCOUNT = "maxTAGCOUNT";
    public static final String MinAmountLimit = "MinAmountLimit";
    public static final String MinPresestAmount = "MinPresestAmount";
    public static final String MinPresestQuantity = "MinPresestQuantity";
    public static final String mobile_no = "mobile_no";
    public static final String MonthlyAmountLimit = "MonthlyAmountLimit";
    public static final String MyCash = "MyCash";
    public static final String offerLoaded = "offerLoaded";
    public static final String PaymentList = "PaymentList";
    /**
     * FragPendingAddMoney reads this key back as a JSON array of ModelPendingAddMny.
     */
    public static final String PendingList = "PendingList";
    public static final String Preset_Choice_List = "Preset_Choice_List";
    public static final String Preset_Quantity_List = "Preset_Quantity_List";
    /**
     * Same name as the static ConstantDeclaration.preset_zero_allow, which is a separate in-memory
     * field; neither updates the other.
     */
    public static final String preset_zero_allow = "preset_zero_allow";
    public static final String presetList = "presetList";
    public static final String PresetProfile = "PresetProfile";
    public static final String presetShowcase = "presetShowcase";
    public static final String PumpsList = "PumpsList";
    public static final String Received_referral_code = "Received_referral_code";
    public static final String referralURL = "referralURL";
    public static final String RewardPoint = "RewardPoint";
    public static final String Self_referral_code = "Self_referral_code";
    public static final String showCase = "showCase";
    public static final String showPromotion = "showPromotion";
    public static final String ShowTagRequestbtn = "ShowTagRequestbtn";
    public static final String Stage = "Stage";
    public static final String strDlinkID = "strDlinkID";
    public static final String SupportConatctNO = "SupportConatctNO";
    public static final String SupportEmailID = "SupportEmailID";
    public static final String user_role = "user_role";
    public static final String version_msg = "version_msg";
    public static final String webPin = "webPin";
    public static final String webpinValidity = "webpinValidity";
    public static final String WebsiteUrl = "WebsiteUrl";
    public static final String wevpinStatus = "wevpinStatus";

    /**
     * MODE_PRIVATE keeps the file to this app; Android caches each named file, so repeated calls
     * return the same instance.
     */
    private static SharedPreferences prefs(String prefName, Context ctx) {
        return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static String getStringValue(String prefName, Context ctx, String key, String defValue) {
        // Returns defValue only when the key is absent; a key holding a non-string value makes
        // getString throw ClassCastException.
        return prefs(prefName, ctx).getString(key, defValue);
    }

    public static void saveStringValue(String prefName, Context ctx, String key, String value) {
        // commit writes synchronously on the calling thread and its success flag is dropped;
        // saving null removes the key.
        prefs(prefName, ctx).edit().putString(key, value).commit();
    }

    public static boolean getBooleanValue(String prefName, Context ctx, String key, boolean defValue) {
        return prefs(prefName, ctx).getBoolean(key, defValue);
    }

    public static void saveBooleanValue(String prefName, Context ctx, String key, boolean value) {
        prefs(prefName, ctx).edit().putBoolean(key, value).commit();
    }

    /**
     * Same string store as getStringValue; the name adds no separate storage.
     */
    public static String getBluetoothAddress(String prefName, Context ctx, String key, String defValue) {
        return getStringValue(prefName, ctx, key, defValue);
    }

    public static void saveBluetoothAddress(String prefName, Context ctx, String key, String value) {
        saveStringValue(prefName, ctx, key, value);
    }

    public static String getCommonData(String prefName, Context ctx, String key, String defValue) {
        return getStringValue(prefName, ctx, key, defValue);
    }

    /**
     * Gson writes the list as a JSON array; a null list is written as the text "null".
     */
    private static void saveList(String prefName, Context ctx, String key, ArrayList<?> list) {
        saveStringValue(prefName, ctx, key, new Gson().toJson(list));
    }

    private static <T> ArrayList<T> getList(String prefName, Context ctx, String key, Type type) {
        // An absent key parses "[]" to an empty list; a stored "null" parses to null and is
        // replaced by a new empty list; malformed JSON makes Gson throw.
        ArrayList<T> list = new Gson().fromJson(getStringValue(prefName, ctx, key, "[]"), type);
        return list == null ? new ArrayList<T>() : list;
    }

    public static void saveArrayList(String prefName, Context ctx, String key, ArrayList<ModNearbyPump> list) {
        saveList(prefName, ctx, key, list);
    }

    public static ArrayList<ModNearbyPump> getArrayList(String prefName, Context ctx, String key) {
        // Generic types are erased at run time, so each getter passes an anonymous TypeToken
        // subclass that keeps the element type; without it Gson would build maps instead of model
        // objects.
        return getList(prefName, ctx, key, new TypeToken<ArrayList<ModNearbyPump>>() {}.getType());
    }

    /**
     * Stores and reads PaymentDetail lists under whatever key the caller passes.
     */
    public static void savePumpArrayList(String prefName, Context ctx, String key, ArrayList<PaymentDetail> list) {
        saveList(prefName, ctx, key, list);
    }

    public static ArrayList<PaymentDetail> getPumpArrayList(String prefName, Context ctx, String key) {
        return getList(prefName, ctx, key, new TypeToken<ArrayList<PaymentDetail>>() {}.getType());
    }

    public static void saveLogin(String prefName, Context ctx, String key, ArrayList<ModelLoginResponse> list) {
        saveList(prefName, ctx, key, list);
    }

    public static ArrayList<ModelLoginResponse> getLogin(String prefName, Context ctx, String key) {
        return getList(prefName, ctx, key, new TypeToken<ArrayList<ModelLoginResponse>>() {}.getType());
    }

    public static void savePresetList(String prefName, Context ctx, String key, ArrayList<ModelPreset> list) {
        saveList(prefName, ctx, key, list);
    }

    public static ArrayList<ModelPreset> getPresetList(String prefName, Context ctx, String key) {
        return getList(prefName, ctx, key, new TypeToken<ArrayList<ModelPreset>>() {}.getType());
    }

    public static void savePendingArrayList(String prefName, Context ctx, String key, ArrayList<ModelPendingAddMny> list) {
        saveList(prefName, ctx, key, list);
    }
}
