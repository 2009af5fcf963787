/*
 * Runs the login flow. onCreate opens the Room database "fastlane_db", reads any Firebase dynamic
 * link for referral and campaign data, starts Crashlytics, and gets the device IP from Wi-Fi or
 * mobile data. It then shows the MPIN screen if an MPIN is marked set, and the login screen
 * otherwise. Alongside this, two AsyncTasks run in turn: getAddMoneyOptionsVersion reads the
 * cached options version off the main thread, and its onPostExecute starts AddMoneyOptionService.
 * That task sends the version and IP in an encrypted request and, on success, replaces the cached
 * options and preset preferences. Back handling depends on which tagged fragment
 * getVisibleFragment finds visible.
 */
package com.selrelix.fastlane.wallet.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.Room;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.database.AppDatabase;
import com.selrelix.fastlane.wallet.database.dao.AddMoneyDao;
import com.selrelix.fastlane.wallet.database.data.AddMoneyOptions;
import com.selrelix.fastlane.wallet.model.ModelData;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.FragmentPermissions;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.login.FragmentValidateMPIN;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    public static final String REG_ID = "regId";
    private static final String APP_VERSION = "appVersion";
    /**
     * Version of the cached add money options. getAddMoneyOptionsVersion sets it, using "0" when
     * nothing is cached, and it is sent as the V field of the options request.
     */
    String strAddMonOptionversion;
    /**
     * Device IP worked out in onCreate, sent as MACHINEIP in the options request.
     */
    String ip;
    Intent launchIntent;
    /**
     * Room database opened in onCreate and closed in onDestroy. Its DAO calls run on AsyncTask
     * background threads, because Room rejects queries on the main thread by default.
     */
    private AppDatabase db;
    private AddMoneyDao addMoneyDao;
    Bundle permissionBundle;
    /**
     * Static, so its value is shared by all instances and visible to other classes; onResume
     * clears it each time this activity comes back.
     */
    public static boolean bolISLogin = false;
    /**
     * Server reply parsed in AddMoneyOptionService.doInBackground. saveAddMoneyOptions reads it,
     * so it has to be set before that call.
     */
    ModelData model;
    String which_screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        // Each activity instance builds its own database handle here and releases it in onDestroy.
        db = Room.databaseBuilder(this,
                AppDatabase.class, "fastlane_db").build();

        receiveDynamicLinks();

        FacebookSdk.setAutoLogAppEventsEnabled(true);


        // Initialize Crashlytics Kit
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build());


        // This is null when the launching intent has no WHICH_SCREEN extra; here it is only
        // logged.
        which_screen = getIntent().getStringExtra("WHICH_SCREEN");
        if (Log.debugMode.equals("true")) {
            Log.e("WhichScreen", "" + which_screen);
        }


        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null) {
            mMobile.isConnectedOrConnecting();
        }
        // Wi-Fi takes precedence. If Wi-Fi is connected or connecting, its address is used;
        // otherwise the mobile-data address is used.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnectedOrConnecting()) {
            //WiFi
            ip = ConstantDeclaration.GetDeviceipWiFiData(LoginActivity.this);


        } else {
            //Mobile data
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }


        // Starts the two-step options fetch. The rest of onCreate does not wait for it, so the
        // first screen appears while the request is in flight.
        new getAddMoneyOptionsVersion().execute();

        try {
            // An MPIN preference equal to "set" in any letter case leads to MPIN validation with
            // WHICHSCREEN=Login. Otherwise, or if reading the preference throws, the plain login
            // screen is shown.
            if (SaveUtils.getStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.isMpinSet, "").equalsIgnoreCase("set")) {


                Bundle args = new Bundle();
                args.putString("WHICHSCREEN", "Login");

                FragmentValidateMPIN launchScreen2 = new FragmentValidateMPIN();

                replaceScreen(launchScreen2, args);


            } else {
                FragmentLoginScreen launchScreen1 = new FragmentLoginScreen();

                replaceScreen(launchScreen1);
            }

        } catch (Exception e) {
            FragmentLoginScreen launchScreen1 = new FragmentLoginScreen();

            replaceScreen(launchScreen1);

        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        bolISLogin = false;
    }

    /**
     * Shows FragmentPermissions with whichPermission=PHONE_STATE only when READ_PHONE_STATE is
     * denied; if it is already granted, nothing happens.
     */
    private void verifyPermissions() {
        int phone_state_grant_result = ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.READ_PHONE_STATE);
        // Without phone state permission, show the permission screen
        if (phone_state_grant_result == PackageManager.PERMISSION_DENIED) {


            permissionBundle = new Bundle();
            permissionBundle.putString("whichPermission", "PHONE_STATE");

            FragmentPermissions permissions = new FragmentPermissions();
            replaceScreen(permissions, permissionBundle);
        }
    }


    /**
     * Caches the raw decrypted options JSON together with the version from model, then copies the
     * first PRESETINFO entry's preset fields into preferences. It runs inside doInBackground
     * because it uses Room. If model.getVersion() is empty, get(0) throws before the table is
     * touched, and the caller's catch turns that into the generic error.
     */
    private void saveAddMoneyOptions(String optionsData) {
        AddMoneyOptions addMoneyOptions = new AddMoneyOptions();
        addMoneyOptions.setVersion(model.getVersion().get(0).getV());
        addMoneyOptions.setData(optionsData);

        // Deleting everything before the insert leaves the table holding just this entry.
        // getAddMoneyOptionsVersion and getAddMoneyData both read that entry through get(0).
        db.getOptionsDao().deleteAll();
        db.getOptionsDao().insertAll(addMoneyOptions);


        try {
            // Adds a final "Full Tank" choice. For example, an amount list "100,200,500" is saved
            // as "100,200,500,Full Tank"; the quantity list below gets the same suffix.
            String PresetListString = model.getPRESETINFO().get(0).getAmountList() + "," + "Full Tank";

            SaveUtils.saveStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.Preset_Choice_List, PresetListString);


            String strLtrRs = model.getPRESETINFO().get(0).getQuantityList() + "," + "Full Tank";

            SaveUtils.saveStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.Preset_Quantity_List, strLtrRs);

            // The min/max limits and the enable flags are stored as strings through
            // String.valueOf, so whoever reads them must parse them back.
            SaveUtils.saveStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.MinPresestAmount, String.valueOf(model.getPRESETINFO().get(0).getMinAmount()));
            SaveUtils.saveStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.MaxPresetAmount, String.valueOf(model.getPRESETINFO().get(0).getMaxAmount()));
            SaveUtils.saveStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.MinPresestQuantity, String.valueOf(model.getPRESETINFO().get(0).getMinQty()));
            SaveUtils.saveStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.MaxPresetQuantity, String.valueOf(model.getPRESETINFO().get(0).getMaxQty()));

            SaveUtils.saveStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.EnableQuantityPreset, String.valueOf(model.getPRESETINFO().get(0).getEnableQuantityPreset()));
            SaveUtils.saveStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.EnableAllVehiclePreset, String.valueOf(model.getPRESETINFO().get(0).getEnableAllVehiclePreset()));

        } catch (Exception e) {
            e.printStackTrace();
        }


        getAddMoneyData();


    }

    /**
     * Reads every cached options row and logs the first one's data. get(0) throws on an empty
     * table, but here this only runs right after an insert.
     */
    private void getAddMoneyData() {
        List<AddMoneyOptions> model = db.getOptionsDao().getAll();
        Log.e("options", "" + model.get(0).getData());
    }


    /**
     * Fetches the add money options. onPreExecute shows a progress dialog, doInBackground builds
     * and sends the encrypted GET request and reads the reply, and onPostExecute dismisses the
     * dialog and shows errormsg whenever status is not "00".
     */
    private class AddMoneyOptionService extends AsyncTask<String, Void, String> {

        String errormsg, status;
        private ProgressDialog dialog;
        String jsonStr;
        String regId;
        String Msg;
        /**
         * The timestamp is fixed when the task object is created, not when the request is sent.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        String MESSAGE;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(LoginActivity.this, "", getResources().getString(R.string.pro_dialog_title), true);

                // Made non-cancelable so the dialog stays until onPostExecute dismisses it.
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * Base request URL. doInBackground appends MOBILENO and the encrypted Msg to this field.
         */
        private String URL = ConstantDeclaration.reqURL + "?TxnType=DADDMONEYOPTIONS";

        @Override
        protected String doInBackground(String... voids) {
            try {
                ServiceHandler rh = new ServiceHandler();
                try {
                    Log.e("CLEARURL", "" + "COUNTRYID=10003" + "|V=" + strAddMonOptionversion + "|" + "MACHINEIP=" + ip + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime);
                    // The plain payload is pipe-delimited KEY=value pairs (COUNTRYID, V,
                    // MACHINEIP, GUID, TDTSM). It is AES-encrypted and appended as Msg next to an
                    // empty MOBILENO. If encryption throws, the request still goes out to the base
                    // URL without these parameters.
                    URL = URL + "&MOBILENO=" + "&Msg=" + AES.encrypt("COUNTRYID=10003" + "|V=" + strAddMonOptionversion + "|" + "MACHINEIP=" + ip + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, "AES_KEY_16_BYTES");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (Log.debugMode.equals("true")) {
                    Log.e("URL:", "" + URL);
                }
                //making a request to url and getting response
                jsonStr = rh.makeServiceCall(LoginActivity.this, URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr != null) {
                    // A reply that is an HTML page instead of JSON counts as a server error. The
                    // dialog has to be shown on the UI thread, which is why it goes through
                    // runOnUiThread.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(LoginActivity.this, MESSAGE);

                            }
                        });

                    } else {

                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            //for Status tag
                            status = jsonObj.get("status").toString();
                            // Status "00" means success: Msg is decrypted and parsed into model.
                            // Any other status carries an encrypted errormsg whose decrypted JSON
                            // has an "error" field, and that text is what onPostExecute shows.
                            if (status.equalsIgnoreCase("00")) {
                                Msg = jsonObj.get("Msg").toString();

                                Msg = AES.decrypt(Msg, "AES_KEY_16_BYTES");

                                if (Log.debugMode.equals("true")) {
                                    Log.e("Message", "" + Msg);
                                }

                                // split never yields a null element, so this really checks that
                                // the decrypted text is not empty and does not start with '|'. For
                                // example, "" or "|x" both have an empty first segment, so parsing
                                // is skipped.
                                if (Msg.split("\\|")[0] != null && !Msg.split("\\|")[0].isEmpty()) {

                                    Gson gson = new Gson();
                                    model = gson.fromJson(Msg, ModelData.class);
                                    // Reads the first PG entry only for the log. If the PG list is
                                    // missing or empty this throws, the catch below reports the
                                    // generic error, and nothing is saved.
                                    Log.e("MOdel", "" + model.getPG().get(0).getPGID());

                                    saveAddMoneyOptions(Msg);
                                }


                            } else {

                                errormsg = jsonObj.get("errormsg").toString();

                                errormsg = AES.decrypt(errormsg, "AES_KEY_16_BYTES");

                                JSONObject error = new JSONObject(errormsg);
                                errormsg = error.get("error").toString();

                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }

                        } catch (Exception e) {
                            // Any JSON, decrypt or parse failure is turned into the generic
                            // message with an empty status, and onPostExecute then shows it.
                            e.printStackTrace();
                            errormsg = "Something went wrong.";
                            status = "";
                        }
                    }

                } else {

                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                    MESSAGE = "Sometning went wrong.";
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ConstantDeclaration.showMessageDialog(LoginActivity.this, MESSAGE);
                        }
                    });

                }
                return jsonStr;
            } catch (Exception e) {
                errormsg = "Something went wrong.";
                status = "";
            }
            return null;
        }

        /**
         * callback return response and dismis dialog
         *
         * @param result response of the service call
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // Shows the error for any status other than "00". Because dismiss shares this try,
                // a failed dismiss also skips the message.
                if (!status.equals("00")) {
                    ConstantDeclaration.showMessageDialog(LoginActivity.this, errormsg);
                }
            } catch (Exception e) {

            }

        }
    }


    // Reads the stored add money options version, then requests the options
    private class getAddMoneyOptionsVersion extends AsyncTask<Void, Void, String> {


        /**
         * Runs the Room read off the main thread. On an empty table get(0) throws, that is caught
         * here, and the result is null.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {

                List<AddMoneyOptions> model = db.getOptionsDao().getAll();
                return model.get(0).getVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Back on the UI thread, a null version becomes "0" before the options request starts.
         * This makes sure the request always carries a version.
         */
        @Override
        protected void onPostExecute(String result) {
            strAddMonOptionversion = result;
            if (strAddMonOptionversion == null) {
                strAddMonOptionversion = "0";
            }

            new AddMoneyOptionService().execute();
        }
    }


    /**
     * Asks Firebase for a dynamic link in the launching intent; the listener is tied to this
     * activity's lifecycle. From the link it saves invitedby as the received referral code and
     * logs referrer. When both utm_source and utm_campaign are present, it logs CAMPAIGN_DETAILS
     * and APP_OPEN analytics events. With no link, deepLink stays null and each block throws into
     * its own catch, so nothing is saved.
     */
    private void receiveDynamicLinks() {
        try {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();

                            }
                            try {
                                String refferId = deepLink.getQueryParameter("invitedby");
                                Log.e("REFERID", "" + refferId);

                                // If invitedby is absent, getQueryParameter returns null, and that
                                // null is what gets passed to saveStringValue.
                                SaveUtils.saveStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.Received_referral_code, refferId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                String referRefferId = deepLink.getQueryParameter("referrer");
                                Log.e("REFERID", "" + referRefferId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                // getQueryParameters returns a List, so String.valueOf keeps its
                                // bracketed form. For example, utm_source=mail is recorded as
                                // "[mail]".
                                String campaignSource = String.valueOf(deepLink.getQueryParameters("utm_source"));
                                String campaignName = String.valueOf(deepLink.getQueryParameters("utm_campaign"));
                                String campaignMedium = String.valueOf(deepLink.getQueryParameters("utm_mogle edium"));
                                Log.e("cs", "" + campaignSource);
                                Log.e("cn", "" + campaignName);
                                Log.e("cm", "" + campaignMedium);

                                // Source and campaign are both required, while medium is optional
                                // and sent as it was read.
                                if (!deepLink.getQueryParameters("utm_source").isEmpty() && !deepLink.getQueryParameters("utm_campaign").isEmpty()) {
                                    Bundle params = new Bundle();
                                    params.putString("source", campaignSource);
                                    params.putString("medium", campaignMedium);
                                    params.putString("campaign", campaignName);


                                    // Obtain the FirebaseAnalytics instance.
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
                                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.CAMPAIGN_DETAILS, params);
                                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the first visible fragment, found by tag, to a code: Login 1, forgot 2,
     * registerSecondScreen 3, newpassword 7, Otp 4, customer 5, successful 6, Forgetsuccessful 8,
     * and none 0. A tag that is not present makes findFragmentByTag return null and isVisible
     * throw. Each empty catch turns that into a fall-through to the next tag, and the first
     * visible match wins.
     */
    public int getVisibleFragment() {

        FragmentManager fm = LoginActivity.this.getSupportFragmentManager();


        try {
            if (fm.findFragmentByTag("Login").isVisible()) {
                return 1;
            }
        } catch (Exception e) {

        }
        try {
            if (fm.findFragmentByTag("forgot").isVisible()) {
                return 2;
            }
        } catch (Exception e)

        {

        }
        try {
            if (fm.findFragmentByTag("registerSecondScreen").isVisible()) {
                return 3;
            }
        } catch (Exception e) {

        }
        try {
            if (fm.findFragmentByTag("newpassword").isVisible()) {
                return 7;
            }
        } catch (Exception e) {

        }
        try {
            if (fm.findFragmentByTag("Otp").isVisible()) {
                return 4;
            }
        } catch (Exception e) {

        }
        try {
            if (fm.findFragmentByTag("customer").isVisible()) {
                return 5;
            }
        } catch (Exception e) {

        }
        try {
            if (fm.findFragmentByTag("successful").isVisible()) {
                return 6;
            }
        } catch (Exception e) {

        }
        try {
            if (fm.findFragmentByTag("Forgetsuccessful").isVisible()) {
                return 8;
            }
        } catch (Exception e) {

        }

        return 0;

    }


    /**
     * getVisibleFragment is called again for each branch test. Code 2 relaunches this activity
     * with CLEAR_TOP and key=customer. Codes 3 and 7 pop one entry while more than one exists and
     * otherwise use the default back. Code 8 picks MPIN or login the same way onCreate does. Codes
     * 4 and 6 ask before leaving, and every other code finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (getVisibleFragment() == 2) {
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key", "customer");
            startActivity(intent);
        } else if (getVisibleFragment() == 3) {
            int countFrag = getSupportFragmentManager().getBackStackEntryCount();
            Log.e("countFrag", String.valueOf(countFrag));
            if (countFrag > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();

            }
        } else if (getVisibleFragment() == 7) {
            int countFrag = getSupportFragmentManager().getBackStackEntryCount();
            Log.e("countFrag", String.valueOf(countFrag));
            if (countFrag > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();

            }


        } else if (getVisibleFragment() == 8) {


            try {
                if (SaveUtils.getStringValue(SaveUtils.preferenceName, LoginActivity.this, SaveUtils.isMpinSet, "").equalsIgnoreCase("set")) {


                    Bundle args = new Bundle();
                    args.putString("WHICHSCREEN", "Login");

                    FragmentValidateMPIN launchScreen = new FragmentValidateMPIN();
                    replaceScreen(launchScreen, args);


                } else {
                    FragmentLoginScreen launchScreen = new FragmentLoginScreen();

                    replaceScreen(launchScreen);
                }

            } catch (Exception e) {
                FragmentLoginScreen launchScreen = new FragmentLoginScreen();

                replaceScreen(launchScreen);

            }


        } else if (getVisibleFragment() == 4) {
            showExitDialog();

        } else if (getVisibleFragment() == 6) {
            showExitDialog();

        } else {
            finish();
        }

    }

    /**
     * EXIT does not finish the activity; it opens the home screen, which sends this task to the
     * background. CANCEL only closes the dialog.
     */
    private void showExitDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        final TextView textView = new TextView(this);
        textView.setTextSize(15);
        textView.setText("Do you want to Exit?");
        textView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // setMargins and setPadding take raw pixels, so the spacing changes with screen density.
        lp.setMargins(0, 20, 0, 0);
        textView.setPadding(0, 35, 0, 0);
        textView.setLayoutParams(lp);

        builder.setView(textView);
        builder.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        builder.create().show();
    }


    /**
     * Both overloads tag the fragment and name the back stack entry "Login". As a result,
     * getVisibleFragment returns 1 for any fragment placed through them, FragmentValidateMPIN
     * included.
     */
    public void replaceScreen(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        String BACK_STACK = "Login";
        transaction.replace(R.id.frameLayout, fragment, "Login");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(BACK_STACK);
        transaction.commit();
    }

    /**
     * Arguments are set on the fragment before the transaction; otherwise this is the same as the
     * one-argument form.
     */
    public void replaceScreen(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        String BACK_STACK = "Login";
        transaction.replace(R.id.frameLayout, fragment, "Login");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(BACK_STACK);
        transaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Hides the soft keyboard for the currently focused view when the activity pauses. A
            // failure, for example when nothing has focus, is only logged.
            ConstantDeclaration.hideKeyboard(LoginActivity.this, this, this.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, so this instance's DAOs are no longer usable
        // after this point.
        db.close();
    }
}
