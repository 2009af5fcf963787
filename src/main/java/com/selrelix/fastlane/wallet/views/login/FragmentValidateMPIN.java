/*
 * Runs the M-PIN login screen. The user types a four-digit PIN into one hidden field, and the text
 * watcher copies it into four masked boxes. When the fourth digit arrives, or Submit is pressed,
 * ValidateMPINService sends an AES-encrypted GET request in the background. On status "00" it
 * decrypts the customer record, spreads it over SaveUtils preferences and static fields, and
 * routes to the home screen, a registration screen or an update prompt. Other statuses clear the
 * boxes and show an error, and "420" leads to OTP validation. Forgot-M-PIN goes through the
 * Retrofit API manager, and the logout controls wipe the stored profile and restart LoginActivity.
 */
package com.selrelix.fastlane.wallet.views.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.map.GPSTracker;
import com.selrelix.fastlane.wallet.model.ModelLoginResponse;
import com.selrelix.fastlane.wallet.network.model.ModelData1;
import com.selrelix.fastlane.wallet.network.model.ModelRequest;
import com.selrelix.fastlane.wallet.network.model.ModelResponse;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ClsApplication;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.registerFlow.FragmentRegistrationFirstScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_RegistrationSuccessfulScreen;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click, focus, key and text-watcher listener, so every view routes
 * through one switch per callback, keyed by view id. Fields are shared across those callbacks and
 * the background task. strMPIN holds the latest hidden-field text, and dialog holds whichever
 * progress dialog was shown last.
 */
public class FragmentValidateMPIN extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {
    TextView btnForgotMpin, tvHelp;
    LinearLayout llLogout, mainLayout;
    ImageView ivLogout;
    TextView btnSubmit, btnLogout, btnRegister;
    View rootView;
    EditText mPinHiddenEditText;
    EditText etdEntermPin;
    /**
     * mobileNo comes from preferences in setUpWidgets, and IMEI, SimSerialNo and device_no come
     * from system services. All of them are concatenated into the login message, so any of them
     * that stayed null appears there as the text "null".
     */
    String mobileNo, IMEI, SimSerialNo, device_no, balance, cardNumber, self_referral_code, NextStageID, LastStageID;
    /**
     * Shared progress dialog: ForgotPIN and ValidateMPINService.onPreExecute both assign it, and
     * the response handlers and migrate dismiss it, so migrate relies on one having been shown
     * first.
     */
    private ProgressDialog dialog;
    /**
     * strMPIN is rewritten on every change of the hidden PIN field in afterTextChanged, and
     * onClick validates it for Submit.
     */
    String firstName, lastName, dob, email, custmoreId, TDTSM, MyCash, RewardAmount, strMPIN;
    Bundle arguments;
    String strWhichScreen, SupportConatctNO, SupportEmailID, WebsiteUrl, AppAccountUrl, CardIssueDate, CardExpiryDate, NameOnMasterCard, versionupdate, MaxTagCount, strPreset_Choice_List, MasterCardNumber, strIsMpinSet;
    Geocoder geocoder;
    Typeface face;
    FragmentLoginScreen role;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Static, so the session key from the last successful login outlives this fragment instance;
     * onPostExecute sets it from the "sessionkey" field.
     */
    public static String session_key;
    /**
     * regId is read from the "ah_firebase" preferences by displayFirebaseRegId and sent as
     * REGIDGCM in the login message.
     */
    String regId, message, originalMessage;


    /**
     * Refreshed only in afterTextChanged, just before the automatic login request is started.
     */
    Boolean isInternetPresent = false;
    // Check internet connection
    ConnectionDetector connectionDetector;

    ///////// Location
    GPSTracker gps;
    /**
     * Latitude and longitude keep their default 0.0 unless the GPS provider was enabled when the
     * view was created; they are sent as LATITUDE and LONGITUDE either way.
     */
    double latitude, longitude;
    /**
     * Filled from PackageInfo.versionCode in setUpWidgets and sent as VERSIONCODE; it stays 0 if
     * the package lookup fails.
     */
    int verCode;
    /**
     * The four display boxes only mirror the hidden field: onFocusChange sends focus back to it,
     * and onTextChanged writes one character into each.
     */
    EditText edtPinForTxn1, edtPinForTxn2, edtPinForTxn3, edtPinForTxn4;
    /**
     * ValidateMPINService declares its own MESSAGE, jsonStr and status, so inside that task those
     * names refer to the task's fields, not these.
     */
    private String MESSAGE, jsonStr, status, expiryDate, IsNormalUpdate, strPresetProfile;
    StringBuilder stringBuilder;

    public FragmentValidateMPIN() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate first, because setUpWidgets and setPINListeners look up every child view through
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_fragment_validate_mpin, container, false);
        FirebaseAnalytics mFirebaseAnalytics;
        // Analytics is wrapped in its own try, so a failure there only prints a trace and the
        // screen still builds.
        try {
            //FIREBASE...
            FragmentActivity activityFA = getActivity();
            if (activityFA != null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activityFA);
                mFirebaseAnalytics.setCurrentScreen(activityFA, "MPIN LOGIN", null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        face = Typeface.createFromAsset(getActivity().getAssets(), "opensans_regular.ttf");
        // Clears the static login flag on LoginActivity and resets the showPromotion preference to
        // "false" each time this screen is built.
        LoginActivity.bolISLogin = false;
        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.showPromotion, "false");
        // On "registrationComplete" the receiver subscribes to the "global" messaging topic and
        // re-reads the stored registration id, so the next login request carries the fresh regId.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");

                }
            }
        };


        // Loads regId before any login request can be built, since the PIN listeners are attached
        // only after this.
        displayFirebaseRegId();

        // Must run before setPINListeners, because that method attaches listeners to the views
        // this call looks up.
        setUpWidgets();

        // The GPSTracker constructor runs before its static locationManager is queried on the next
        // lines.
        gps = new GPSTracker(getActivity());
        geocoder = new Geocoder(getActivity(), Locale.getDefault());


        // Coordinates are read only when the GPS provider is enabled; with only network location,
        // latitude and longitude stay 0.0.
        GPSTracker.isGPSEnabled = GPSTracker.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        GPSTracker.isNetworkEnabled = GPSTracker.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        GPSTracker.canGetLocation = true;
        if (GPSTracker.isGPSEnabled) {
            if (gps.canGetLocation()) {
                longitude = gps.getLongitude();
                latitude = gps.getLatitude();
            }

        }
        // Listeners are attached last, after the views exist and the hidden field has focus.
        setPINListeners();
        return rootView;
    }

    // Fetches reg id from shared preferences
    private void displayFirebaseRegId() {
        // Mode 0 is private mode. If no "regId" was stored, regId becomes null and is concatenated
        // into the login message as "null".
        SharedPreferences pref = getActivity().getSharedPreferences("ah_firebase", 0);
        regId = pref.getString("regId", null);

    }


    /**
     * Collects device identifiers, the stored mobile number and the app version code, then looks
     * up the views and wires the click listeners. It ends by focusing the hidden PIN field and
     * forcing the soft keyboard open, so typing starts at once.
     */
    private void setUpWidgets() {

        // Resets offerLoaded to "false" on every visit to this screen.
        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.offerLoaded, "false");
        ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

        // ANDROID_ID becomes device_no and is sent with the "A-" prefix as DEVICETYPE.
        String device_id = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
        // Without phone-state permission getDeviceId throws SecurityException. The catch leaves
        // IMEI null, and the request still goes out.
        try {
            IMEI = telephonyManager.getDeviceId();

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        android.util.Log.e("IMEI", "" + IMEI);
        device_no = device_id;
        android.util.Log.e("device_no", "" + device_no);
        try {
            // Same handling as the IMEI: a SecurityException leaves SimSerialNo null.
            SimSerialNo = telephonyManager.getSimSerialNumber();

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        android.util.Log.e("SimSerialNo", "" + SimSerialNo);


        arguments = new Bundle();
        // The fresh Bundle is replaced at once by getArguments(), which is null when none were
        // set.
        arguments = getArguments();
        // The mobile number saved by an earlier login is used for both the plaintext MOBILENO
        // parameter and the encrypted body; the default is null.
        mobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        PackageInfo pInfo;
        String version;
        // A NameNotFoundException leaves verCode at 0; the local version name is never used
        // afterwards.
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
            verCode = pInfo.versionCode;
            if (Log.debugMode.equals("true")) {
                Log.e("VERSION", "" + verCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvHelp = rootView.findViewById(R.id.tvHelp);
        tvHelp.setOnClickListener(this);
        edtPinForTxn1 = rootView.findViewById(R.id.et1);
        edtPinForTxn2 = rootView.findViewById(R.id.et2);
        edtPinForTxn3 = rootView.findViewById(R.id.et3);
        edtPinForTxn4 = rootView.findViewById(R.id.et4);
        mPinHiddenEditText = rootView.findViewById(R.id.mPinHiddenEditText);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(face);
        btnSubmit.setOnClickListener(this);
        btnRegister = rootView.findViewById(R.id.btnRegister);
        btnRegister.setTypeface(face);
        btnRegister.setOnClickListener(this);
        btnForgotMpin = rootView.findViewById(R.id.btnForgotMpin);
        btnForgotMpin.setTypeface(face);
        btnForgotMpin.setOnClickListener(this);
        btnLogout = rootView.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
        llLogout = rootView.findViewById(R.id.llLogout);
        llLogout.setOnClickListener(this);
        ivLogout = rootView.findViewById(R.id.ivLogout);
        ivLogout.setOnClickListener(this);

        // Each box gets its own masking instance, so every digit shows as '*' from the moment it
        // is set.
        edtPinForTxn1.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn2.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn3.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn4.setTransformationMethod(new MyPasswordTransformationMethod());

        // The hidden field takes focus and the keyboard is toggled open, so keystrokes land in the
        // only field with a text watcher.
        setFocus(mPinHiddenEditText);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);


    }

    /**
     * Masking transformation: the view shows the source's length but an asterisk for every
     * position, with no delay before masking.
     */
    public class MyPasswordTransformationMethod extends PasswordTransformationMethod {
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            public char charAt(int index) {
                return '*'; // Every character is masked
            }

            /**
             * The length matches the source, so cursor and layout measurements line up with the
             * real text.
             */
            public int length() {
                return mSource.length();
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }

        /**
         * The wrapper is built per call and reads the source live, so later edits to the source
         * show through it.
         */
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Submit, forgot-M-PIN, register, three logout controls that behave
        // alike, and help are handled here.
        switch (view.getId()) {
            case R.id.btnSubmit:
                // An empty or null PIN gets one message, and one to three characters get another.
                // Only exactly four starts a request, so a longer value matches no branch and
                // nothing happens.
                if (strMPIN == null || strMPIN.isEmpty() || strMPIN.equalsIgnoreCase("")) {
                    String strMsg = "Please enter M-PIN";
                    ConstantDeclaration.showMessageDialog(getActivity(), strMsg);
                } else if (strMPIN.length() < 4) {
                    String strMsg = "Please enter proper M-PIN";
                    ConstantDeclaration.showMessageDialog(getActivity(), strMsg);
                } else if (strMPIN.length() == 4) {
                    // Typing the fourth digit already starts a request in afterTextChanged, so
                    // pressing Submit afterwards sends another one for the same PIN.
                    new ValidateMPINService().execute();
                }
                break;

            case R.id.btnForgotMpin:
                ForgotPIN();
                break;

            case R.id.btnRegister:
                // replaceFragment does nothing if the registration screen is already current, so
                // repeated taps add no back-stack entries.
                replaceFragment(new FragmentRegistrationFirstScreen());

                break;

            case R.id.btnLogout:
                // The progress dialog is shown and dismissed around synchronous calls on the main
                // thread, and the activity finishes straight after the new LoginActivity is
                // started.
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                ProgressDialog logoutDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                logoutDialog.setCancelable(false);
                logoutDialog.show();
                // ClearUserSavedData wipes the stored profile and session key before LoginActivity
                // starts, so the next screen finds no logged-in user.
                ClearUserSavedData(getActivity());
                startActivity(new Intent(getActivity(), LoginActivity.class));
                logoutDialog.dismiss();
                getActivity().finish();

                break;
            case R.id.llLogout:
                // Same logout sequence as btnLogout, except that the keyboard is not hidden first.
                ProgressDialog logoutDialog1 = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                logoutDialog1.setCancelable(false);
                logoutDialog1.show();
                ClearUserSavedData(getActivity());
                startActivity(new Intent(getActivity(), LoginActivity.class));
                logoutDialog1.dismiss();
                getActivity().finish();

                break;
            case R.id.ivLogout:
                ProgressDialog logoutDialog2 = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                logoutDialog2.setCancelable(false);
                logoutDialog2.show();
                ClearUserSavedData(getActivity());
                startActivity(new Intent(getActivity(), LoginActivity.class));
                logoutDialog2.dismiss();
                getActivity().finish();
                break;
            case R.id.tvHelp:
                // Opens the help page with ACTION_VIEW. No ActivityNotFoundException handler is
                // present, unlike the store links below.
                Intent Help = new Intent(Intent.ACTION_VIEW);
                Help.setData(Uri.parse("https://help.example/link/Faq.html"));
                startActivity(Help);
                break;

        }
    }

    /**
     * Requests an M-PIN reset through the Retrofit API manager. It builds two JSON payloads from
     * stored preferences and encrypts one with the fixed login key and the other with the stored
     * transaction key. On status "00" it moves to FragmentUserPinSixScreen in forgot mode;
     * otherwise it shows the decrypted server message.
     */
    private void ForgotPIN() {
        try {
            // Showing the dialog is guarded so a failure there does not stop the request; dialog
            // keeps its previous value in that case.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
        }


        // The timestamp uses millisecond precision in the default time zone and goes into TDSM in
        // both payloads.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final String currentDateandTime = sdf.format(new Date());
        String mobile_Num_Login;
        // The defaults differ: a missing mobile number becomes "NA", while a missing customer id
        // becomes an empty string.
        mobile_Num_Login = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, "NA");
        String customerID = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, "");


        ModelData1 dataLogin = new ModelData1();
        dataLogin.setCOUNTRYID("10003");
        dataLogin.setCUSTID(customerID);
        dataLogin.setMOBILENO(mobile_Num_Login);
        dataLogin.setTDSM(currentDateandTime);


        // The session payload matches the login payload except for COUNTRYID, which carries the
        // customer id here instead of the fixed country code.
        ModelData1 dataSessionLogin = new ModelData1();
        dataSessionLogin.setCOUNTRYID(customerID);
        dataSessionLogin.setCUSTID(customerID);
        dataSessionLogin.setMOBILENO(mobile_Num_Login);
        dataSessionLogin.setTDSM(currentDateandTime);

        Gson gsonData = new Gson();
        String jsonData_login = gsonData.toJson(dataLogin);
        String jsonSession_login = gsonData.toJson(dataSessionLogin);
        String otherKey = "";
        try {
            // The first payload uses the fixed key that the login request also uses, and the
            // second uses the transactionKey that SaveUserData stored from the last successful
            // login.
            String dataAES = AES.encrypt(jsonData_login, "PLACEHOLDER_KEY1");

            String strTransactionKey = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, "");
            String dataAESSession = AES.encrypt(jsonSession_login, strTransactionKey);
            ModelRequest request = new ModelRequest(dataAES, dataAESSession, otherKey);

            // Retrofit on Android delivers these callbacks on the main thread, so they can dismiss
            // the dialog and replace fragments directly.
            ClsApplication.apiManager.ForgotMPIN(request, new Callback<ModelResponse>() {
                @Override
                public void onResponse(@NonNull Call<ModelResponse> call,
                                       @NonNull Response<ModelResponse> response) {
                    try {
                        Log.e("Status", "" + response.body().getStatus());
                        Log.e("MSG", "" + response.body().getMsg());
                        // The dialog is dismissed before the status is checked, so both outcomes
                        // below run with it already closed.
                        dialog.dismiss();

                        // Both branches decrypt getMsg with the transaction key. On success, "Msg"
                        // is parsed only for logging, and the next screen receives
                        // WHICH_SCREEN=FORGOTMPIN plus the mobile number.
                        if (response.body().getStatus().equalsIgnoreCase("00")) {
                            String clearMessage = AES.decrypt(response.body().getMsg(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
                            Log.e("Clear Msg", "" + clearMessage);
                            JSONObject jsonResponse = new JSONObject(clearMessage);
                            String strMsg = jsonResponse.getString("Msg");
                            Log.e("STRMSG", "" + strMsg);
                            Bundle bundle = new Bundle();
                            bundle.putString("WHICH_SCREEN", "FORGOTMPIN");
                            bundle.putString("mobile", mobile_Num_Login);
                            replaceScreen(new FragmentUserPinSixScreen(), bundle);

                        } else {
                            String msg = AES.decrypt(response.body().getMsg(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
                            ConstantDeclaration.showMessageDialog(getActivity(), msg);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<ModelResponse> call, Throwable t) {

                    Log.e("ERROMESSage", "" + t.getMessage());

                    dialog.dismiss();
                    ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again ");

                }
            });


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the optional-update prompt: a centred message above a one-pixel divider. "Yes" opens
     * the app's store listing. "Cancel" marks the M-PIN as set and continues to the home screen
     * through migrate.
     */
    public void showMessageDialog(Context ctx, String strMessage) {
        final AlertDialog.Builder db_build = new AlertDialog.Builder(ctx, R.style.MyDialogTheme);

        // add message body

        LinearLayout messageLayoutLinear = new LinearLayout(ctx);
        messageLayoutLinear.setOrientation(LinearLayout.VERTICAL);
        TextView textMessage = new TextView(ctx);
        textMessage.setTextSize(15);

        textMessage.setText(strMessage);
        textMessage.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutrparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutrparam.setMargins(0, 20, 0, 0);
        textMessage.setPadding(0, 55, 0, 35);
        textMessage.setLayoutParams(layoutrparam);
        // This setView is overridden by the later setView of messageLayoutLinear, which already
        // contains the text.
        db_build.setView(textMessage);
        messageLayoutLinear.addView(textMessage);

        // This View works as Horizontal Line
        View view2 = new View(ctx);
        // A one-pixel-high view acts as the divider between the message and the buttons.
        LinearLayout.LayoutParams layoutparam1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        view2.setBackgroundColor(getResources().getColor(R.color.grey_bg1));


        view2.setLayoutParams(layoutparam1);

        view2.setPadding(0, 0, 0, 0);
        messageLayoutLinear.addView(view2);
        db_build.setView(messageLayoutLinear);
        db_build.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {

                        dialog.dismiss();

                        // The market: URI needs a store app to handle it;
                        // ActivityNotFoundException falls back to the store's https page for the
                        // same package name.
                        final String appPackageName = getActivity().getPackageName();

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                    }
                });
        db_build.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();

                        // Cancelling writes "set" to isMpinSet before migrate finishes this
                        // activity.
                        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isMpinSet, "set");
                        migrate();

                    }
                });

        // create alert dialog
        final AlertDialog alertDialog = db_build.create();

        alertDialog.show();

    }


    /**
     * Same layout as the update prompt, with one full-width "ok" button. The dialog cannot be
     * dismissed any other way. Pressing ok puts focus back on the hidden field and reopens the
     * keyboard, so the user can retype the PIN.
     */
    public void showMessageDialogError(Context ctx, String strMessage) {
        final AlertDialog.Builder db_build = new AlertDialog.Builder(ctx, R.style.MyDialogTheme);

        // add message body

        LinearLayout messageLayoutLinear = new LinearLayout(ctx);
        messageLayoutLinear.setOrientation(LinearLayout.VERTICAL);
        TextView textMessage = new TextView(ctx);
        textMessage.setTextSize(15);
        textMessage.setText(strMessage);
        LinearLayout.LayoutParams layoutrparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutrparam.setMargins(0, 20, 0, 0);
        textMessage.setPadding(0, 55, 0, 35);
        textMessage.setLayoutParams(layoutrparam);
        textMessage.setGravity(Gravity.CENTER);
        db_build.setView(textMessage);
        messageLayoutLinear.addView(textMessage);

        // This View works as Horizontal Line
        View view2 = new View(ctx);
        LinearLayout.LayoutParams layoutparam1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        view2.setBackgroundColor(ctx.getResources().getColor(R.color.grey_bg1));



        view2.setLayoutParams(layoutparam1);

        view2.setPadding(0, 0, 0, 0);
        messageLayoutLinear.addView(view2);

        db_build.setView(messageLayoutLinear);
        db_build.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int arg1) {

                        dialog.dismiss();
                        setFocus(mPinHiddenEditText);
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);


                    }
                });

        // create alert dialog
        final AlertDialog alertDialog = db_build.create();
        // getButton returns the button only after show(), so the width change has to follow this
        // call.
        alertDialog.setCancelable(false);
        alertDialog.show();
        final Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        LinearLayout.LayoutParams layoutParamsP = (LinearLayout.LayoutParams) positive.getLayoutParams();
        layoutParamsP.width = LinearLayout.LayoutParams.MATCH_PARENT;
        positive.setLayoutParams(layoutParamsP);

    }


    /**
     * Update dialog with one full-width "ok" button that opens the store listing. It is not marked
     * non-cancelable, so back or an outside tap can also close it.
     */
    public void showMessageForceUpdate(Context ctx, String strMessage) {
        final AlertDialog.Builder db_build = new AlertDialog.Builder(ctx, R.style.MyDialogTheme);

        // add message body

        LinearLayout messageLayoutLinear = new LinearLayout(ctx);
        messageLayoutLinear.setOrientation(LinearLayout.VERTICAL);
        TextView textMessage = new TextView(ctx);
        textMessage.setTextSize(15);
        textMessage.setText(strMessage);
        LinearLayout.LayoutParams layoutrparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutrparam.setMargins(0, 20, 0, 0);
        textMessage.setPadding(0, 55, 0, 35);
        textMessage.setLayoutParams(layoutrparam);
        textMessage.setGravity(Gravity.CENTER);
        db_build.setView(textMessage);
        messageLayoutLinear.addView(textMessage);

        // This View works as Horizontal Line
        View view2 = new View(ctx);
        LinearLayout.LayoutParams layoutparam1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        view2.setBackgroundColor(getResources().getColor(R.color.grey_bg1));
        view2.setLayoutParams(layoutparam1);

        view2.setPadding(0, 0, 0, 0);
        messageLayoutLinear.addView(view2);
        db_build.setView(messageLayoutLinear);
        db_build.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int arg1) {

                        dialog.dismiss();
                        final String appPackageName = getActivity().getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                    }
                });

        // create alert dialog
        final AlertDialog alertDialog = db_build.create();

        alertDialog.show();
        final Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        LinearLayout.LayoutParams layoutParamsP = (LinearLayout.LayoutParams) positive.getLayoutParams();
        // setBackground exists only from API 16, hence the version check before clearing the
        // button background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            positive.setBackground(null);
        }


        layoutParamsP.width = LinearLayout.LayoutParams.MATCH_PARENT;
        positive.setLayoutParams(layoutParamsP);
    }

    /**
     * Writes the profile fields to preferences one key at a time. strMpin, errorcode and errormsg
     * are not stored.
     */
    private void SaveUserData(String firstname, String lastName, String date_of_birth, String email, String customerId, String balance, String card_number, String expiry_date, String mobileNumber, String strMpin, String sessionkey, String errorcode, String errormsg, String versionupdate) {
        try {
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.first_name, firstname);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.last_name, lastName);

            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.dob, date_of_birth);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.email_id, email);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, customerId);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.balance, balance);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.card_no, card_number);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.expiry_date, expiry_date);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, mobileNumber);
            // The login session key is stored as transactionKey, which ForgotPIN later uses as its
            // AES key.
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, sessionkey);
            // An empty appstatus is stored as null. A null versionupdate makes equals throw; the
            // catch swallows it, leaving the fields above already saved and version_msg unchanged.
            if (versionupdate.equals("")) {
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.version_msg, null);
            } else {
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.version_msg, versionupdate);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Writes null over every profile key and the session key. isMpinSet is written twice, so it
     * ends up as "NotSet", not null.
     */
    public void ClearUserSavedData(Context mContext) {
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.transactionKey, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.first_name, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.last_name, null);

        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.dob, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.email_id, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.customer_id, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.balance, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.card_no, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.expiry_date, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.mobile_no, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.version_msg, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.user_role, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.isMpinSet, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, mContext, SaveUtils.isMpinSet, "NotSet");

    }

    /**
     * Starts the home screen, finishes the hosting activity and then dismisses the shared dialog,
     * which must already hold a shown dialog.
     */
    private void migrate() {

        startActivity(new Intent(getActivity(), ActivityHomeScreen.class));
        getActivity().finish();
        dialog.dismiss();
    }

    /**
     * Every screen added by this method uses the same tag and back-stack name, "forgot".
     */
    public void replaceScreen(Fragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment, "forgot");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("forgot");
        fragmentTransaction.commit();


    }

    /**
     * First pops the back stack to an entry named after the target's class; flag 0 keeps that
     * entry on top, so its fragment shows and nothing new is added. If the current fragment is
     * already of that class nothing else happens. Otherwise a new replace is committed only when
     * no entry was popped.
     */
    public void replaceFragment(Fragment fragment) {

        String backStateName = fragment.getClass().getName();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        Fragment currentFrag = manager.findFragmentById(R.id.frameLayout);
        if (Log.debugMode.equals("true")) {
            Log.e("Current Fragment", "" + currentFrag);
        }
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        int count = manager.getBackStackEntryCount();

        if (Log.debugMode.equals("true")) {
            Log.e("Count", "" + count);
        }
        // The class-name test runs against the fragment read before the pop, so a second tap while
        // the same screen is current adds nothing.
        if (currentFrag != null && currentFrag.getClass().getName().equalsIgnoreCase(fragment.getClass().getName())) {

        } else {

            FragmentTransaction ft = manager.beginTransaction();
            if (!fragmentPopped) {
                ft.replace(R.id.frameLayout, fragment, "forgot");
                ft.addToBackStack(backStateName);
                ft.commit();
            }
            Fragment currentFragment = manager.findFragmentById(R.id.frameLayout);
            if (Log.debugMode.equals("true")) {
                Log.e("Current Fragment", "" + currentFragment);
            }
        }

    }

    /**
     * Arguments are attached before the transaction commits, so the new fragment can read them
     * when it is created.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment, "forgot");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("forgot");

        fragmentTransaction.commit();

    }


    /**
     * Runs the M-PIN login. The field initializers run when the task is created on the main
     * thread, so the timestamp and IP address are fixed at that moment. doInBackground builds and
     * sends the request and records status and errormsg. onPostExecute re-parses the returned
     * string and routes the user.
     */
    private class ValidateMPINService extends AsyncTask<String, Void, String> {
        private String URL = ConstantDeclaration.url + "?TxnType=MPINLOGIN";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * This timestamp is sent as TDTSM and later compared with the server's TDTSM to decide
         * whether the login goes through.
         */
        String currentDateandTime = sdf.format(new Date());
        /**
         * These shadow the outer fields with the same names. doInBackground sets status and
         * errormsg, and onPostExecute reads them.
         */
        private String MESSAGE, jsonStr, MSG, status, errormsg;
        WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            try {
                // The new dialog goes into the shared field, and each branch of onPostExecute
                // dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ignored) {
            }


        }

        @SuppressLint("HardwareIds")
        @Override
        protected String doInBackground(String... strings) {
            // If the handler cannot be built the task returns null, and onPostExecute shows the
            // timeout message.
            ServiceHandler sh;
            try {
                sh = new ServiceHandler();
            } catch (Exception e) {
                return null;
            }
            try {
                if (Log.debugMode.equals("true")) {

                    // The M-PIN is not written to the log
                    Log.e("URLL", "" + URL + "&MOBILENO=" + mobileNo + "&Msg=" + "MOBILENO=" + mobileNo + "|MPIN=" + "****" + "|ROLE=C"
                            + "|REGIDGCM=" + regId + "|VERSIONCODE=" + verCode + "|GUID=" + ConstantDeclaration.GUID + "|DEVICETYPE=A-" + device_no + "|DEVICEMAKE=" + Build.MANUFACTURER + "|DEVICEMODEL=" + Build.MODEL + "," + IMEI + "," + SimSerialNo
                            + "|OSVERSION=" + Build.VERSION.SDK_INT + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip + "|LATITUDE=" + "" + "|LONGITUDE=" + "");
                }

                // MOBILENO is sent in plain text and again inside Msg. Msg is a pipe-separated
                // key=value string encrypted with the fixed key, and DEVICEMODEL carries model,
                // IMEI and SIM serial joined by commas. If encryption throws, URL keeps only the
                // base query.
                URL = URL + "&MOBILENO=" + mobileNo + "&Msg=" + AES.encrypt("MOBILENO=" + mobileNo + "|MPIN=" + strMPIN + "|ROLE=C"
                        + "|REGIDGCM=" + regId + "|VERSIONCODE=" + verCode + "|GUID=" + ConstantDeclaration.GUID + "|DEVICETYPE=A-" + device_no + "|DEVICEMAKE=" + Build.MANUFACTURER + "|DEVICEMODEL=" + Build.MODEL + "," + IMEI + "," + SimSerialNo
                        + "|OSVERSION=" + Build.VERSION.SDK_INT + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip + "|LATITUDE=" + latitude + "|LONGITUDE=" + longitude, "PLACEHOLDER_KEY1");


                if (Log.debugMode.equals("true")) {
                    Log.e("URL", "" + URL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The call is synchronous on the background thread, and jsonStr is the raw
                // response body.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                // An HTML body is treated as a server error page, and the dialog has to be posted
                // to the UI thread. The string is still returned, so onPostExecute runs with
                // status unset.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonStatus = new JSONObject(jsonStr);
                            status = jsonStatus.get("status").toString();

                            // Non-"00" replies carry an encrypted JSON errormsg. It is decrypted
                            // with the fixed key and reduced to its "error" text for the error
                            // dialog.
                            if (!status.equals("00")) {
                                errormsg = jsonStatus.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, "PLACEHOLDER_KEY1");
                                JSONObject mess = new JSONObject(errormsg);
                                errormsg = mess.get("error").toString();
                                // DlinkID and sessionkey are saved in their own try, so a reply
                                // without them still keeps the decoded errormsg.
                                try {
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.strDlinkID, mess.get("DlinkID").toString());
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, mess.get("sessionkey").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The raw string is returned, not the parsed object; onPostExecute parses it again
                // and relies on status having been set here.
                return jsonStr;
            } catch (Exception e) {
                return null;
            }

        }


        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            try {

                // A null result means the handler failed, the call threw or jsonStr was null, and
                // it leads to the timeout message at the end.
                if (jsonStr != null) {
                    // A response equal to the literal text "SSLHandshakeException" is handled as a
                    // forced update, not as a login reply.
                    if (jsonStr.equalsIgnoreCase("SSLHandshakeException")) {
                        dialog.dismiss();
                        showMessageForceUpdate(getActivity(), "Please Update App to proceed");

                    } else if (status.equals("00")) {

                        //.......... Decrypting the data
                        JSONObject jsonOBJECT = new JSONObject(jsonStr);
                        MSG = jsonOBJECT.get("Msg").toString();
                        // "Msg" is decrypted with the fixed key into a JSON array of customer
                        // records.
                        MSG = AES.decrypt(MSG, "PLACEHOLDER_KEY1");
                        if (Log.debugMode.equals("true")) {
                            Log.e("MSG", "" + MSG);
                        }

                        //...... save the complete data in preference .........

                        Gson gson = new Gson();
                        // The whole array is also saved as a list through saveLogin before the
                        // fields are read one by one.
                        ModelLoginResponse[] products = gson.fromJson(MSG, ModelLoginResponse[].class);
                        // Creating an ArrayList from the array
                        ArrayList<ModelLoginResponse> listener = new ArrayList<>();
                        listener.clear();
                        listener.addAll(Arrays.asList(products));
                        SaveUtils.saveLogin(SaveUtils.preferenceName, getActivity(), SaveUtils.LoginResponse, listener);


                        //............. save the data in preference...........
                        try {

                            // Each element overwrites the same fields, so with two records the
                            // values of the second one win.
                            JSONArray jsonArray = new JSONArray(MSG);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                // getString throws JSONException for a missing key. For required
                                // keys like this one the exception leaves the loop, and the values
                                // assigned so far are kept.
                                custmoreId = jsonObj.getString("customer_id");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("AMOUNT`", "" + custmoreId);
                                }
                                firstName = jsonObj.getString("first_name");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("BenificiaryCust", "" + firstName);
                                }
                                balance = jsonObj.getString("balance");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("AMOUNT`", "" + balance);
                                }
                                cardNumber = jsonObj.getString("MasterCardNumber");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("BenificiaryCust", "" + cardNumber);
                                }
                                expiryDate = jsonObj.getString("CardExpiryDate");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("AMOUNT`", "" + expiryDate);
                                }
                                lastName = jsonObj.getString("last_name");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("BenificiaryCust", "" + lastName);
                                }
                                dob = jsonObj.getString("dob");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("AMOUNT`", "" + dob);
                                }

                                email = jsonObj.getString("email");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("BenificiaryCust", "" + email);
                                }
                                // The static session key is read here and saved as transactionKey
                                // by SaveUserData after the loop.
                                session_key = jsonObj.getString("sessionkey");


                                versionupdate = jsonObj.getString("appstatus");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("BenificiaryCust", "" + versionupdate);
                                }
                                // Role, mobile number, nearby count and stock count go into static
                                // fields of FragmentLoginScreen, where other screens can read them
                                // without preferences.
                                FragmentLoginScreen.role = jsonObj.getString("user_role");
                                FragmentLoginScreen.mb_no = mobileNo;
                                if (Log.debugMode.equals("true")) {
                                    Log.e("BenificiaryCust", "" + role);
                                }


                                FragmentLoginScreen.strNearMe = jsonObj.getString("NearMeCount");


                                strIsMpinSet = jsonObj.getString("MPINSET");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("AMOUNT`", "" + strIsMpinSet);
                                }

                                FragmentLoginScreen.strMerchentStockCount = jsonObj.getString("MerchentStockCount");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MERCHANT", "" + FragmentLoginScreen.strMerchentStockCount);
                                }

                                IsNormalUpdate = jsonObj.getString("IsNormalUpdate");
                                TDTSM = jsonObj.getString("TDTSM");
                                MyCash = jsonObj.getString("MyCash");
                                RewardAmount = jsonObj.getString("RewardAmount");
                                // Optional keys are read inside their own try, so a record without
                                // a referral code, support contacts, tag count, preset profile or
                                // web-pin data still completes the loop.
                                try {
                                    self_referral_code = jsonObj.getString("self_referral_code");
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Self_referral_code, self_referral_code);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                NextStageID = jsonObj.getString("NextStageID");
                                LastStageID = jsonObj.getString("LastStageID");
                                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, NextStageID);
                                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.lastStage, LastStageID);
                                try {
                                    SupportConatctNO = jsonObj.getString("SupportConatctNO");
                                    SupportEmailID = jsonObj.getString("SupportEmailID");
                                    WebsiteUrl = jsonObj.getString("WebsiteUrl");
                                    AppAccountUrl = jsonObj.getString("AppAccountUrl");
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.SupportConatctNO, SupportConatctNO);
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.SupportEmailID, SupportEmailID);
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.WebsiteUrl, WebsiteUrl);
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.AppAccountUrl, AppAccountUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    MaxTagCount = jsonObj.getString("MaxTagCount");
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.maxTAGCOUNT, MaxTagCount);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Only NextStageID "2606" clears isFirstLogin; any other stage,
                                // for example "2602", sets it to true.
                                if (NextStageID.equalsIgnoreCase("2606")) {
                                    SaveUtils.saveBooleanValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isFirstLogin, false);
                                } else {
                                    SaveUtils.saveBooleanValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isFirstLogin, true);
                                }
                                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MyCash, MyCash);
                                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.RewardPoint, RewardAmount);
                                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.ShowTagRequestbtn, jsonObj.getString("ShowTagRequestbtn"));
                                try {
                                    strPresetProfile = jsonObj.getString("PresetProfile");
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.PresetProfile, strPresetProfile);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.webPin, jsonObj.getString("Webpin"));
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.webpinValidity, jsonObj.getString("WebpinValidupto"));
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.wevpinStatus, jsonObj.getString("Webpinstatus"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.preset_zero_allow, jsonObj.getString("preset_zero_allow"));
                                    // getInt needs a value that converts to a number, or the whole
                                    // limits block is skipped; the limits are then stored as
                                    // decimal text.
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MinAmountLimit, String.valueOf(jsonObj.getInt("MinAmountLimit")));
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MonthlyAmountLimit, String.valueOf(jsonObj.getInt("MonthlyAmountLimit")));

                                    // Customer id, balance and the preset flag also go to static
                                    // fields of ConstantDeclaration, where balance is read as a
                                    // double.
                                    ConstantDeclaration.CUSTOMER_ID = jsonObj.getString("customer_id");
                                    ConstantDeclaration.Balance = jsonObj.getDouble("balance");
                                    ConstantDeclaration.preset_zero_allow = jsonObj.getBoolean("preset_zero_allow");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                        } catch (JSONException js) {
                            js.printStackTrace();
                        }


                        // Saves the collected profile. An empty string stands in for the PIN and
                        // error code, and the literal "complete" for the error message.
                        SaveUserData(firstName, lastName, dob, email, custmoreId, balance, cardNumber, expiryDate, mobileNo, "", session_key, "", "complete", versionupdate);

                        // The optional-update prompt replaces routing here. Its Cancel button goes
                        // on to migrate, and its Yes button leaves the user in the store.
                        if (IsNormalUpdate.equalsIgnoreCase("True")) {
                            dialog.dismiss();
                            showMessageDialog(getActivity(), "An Update is available, do you wish to update.");
                        } else {

                            // First login or MPINSET "FALSE" routes by the saved stage, whose
                            // default is "2601". Stage "2602" shows the registration success
                            // screen with WHICH_SCREEN=MPINSUCCESS, and any other stage goes home.
                            if (SaveUtils.getBooleanValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isFirstLogin, true) || strIsMpinSet.equalsIgnoreCase("FALSE")) {
                                String userStage = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, "2601");
                                switch (userStage) {
                                    case "2602":

                                        dialog.dismiss();
                                        arguments = new Bundle();
                                        arguments.putString("WHICH_SCREEN", "MPINSUCCESS");
                                        replaceScreen(new Fragment_RegistrationSuccessfulScreen(), arguments);

                                        break;
                                    default:

                                        dialog.dismiss();

                                        migrate();

                                        break;
                                }
                            } else {

                                // Otherwise the login continues only when the server's TDTSM
                                // equals the timestamp this task sent. If they differ, the tdsm
                                // string resource is shown and the user stays here.
                                if (currentDateandTime.equalsIgnoreCase(TDTSM)) {

                                    migrate();
                                } else {
                                    MESSAGE = getResources().getString(R.string.tdsm);
                                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                    dialog.dismiss();
                                }
                            }
                        }


                    } else if (status.equals("01")) {


                        edtPinForTxn1.setText("");
                        edtPinForTxn2.setText("");
                        edtPinForTxn3.setText("");
                        edtPinForTxn4.setText("");
                        mPinHiddenEditText.setText("");
                        showMessageDialogError(getActivity(), errormsg);
                        dialog.dismiss();

                    } else if (status.equalsIgnoreCase("05")) {
                        showMessageForceUpdate(getActivity(), "Please Update App to proceed");
                        dialog.dismiss();

                    } else if (status.equalsIgnoreCase("420")) {
                        dialog.dismiss();
                        edtPinForTxn1.setText("");
                        edtPinForTxn2.setText("");
                        edtPinForTxn3.setText("");
                        edtPinForTxn4.setText("");
                        mPinHiddenEditText.setText("");
                        Bundle bundle = new Bundle();
                        bundle.putString("WHICHSCREEN", "LOGIN");
                        replaceScreen(new Fragment_Otp_Validation(), bundle);
                    } else {
                        edtPinForTxn1.setText("");
                        edtPinForTxn2.setText("");
                        edtPinForTxn3.setText("");
                        edtPinForTxn4.setText("");
                        mPinHiddenEditText.setText("");
                        showMessageDialogError(getActivity(), errormsg);
                        dialog.dismiss();

                    }
                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    showMessageDialogError(getActivity(), MESSAGE);
                    edtPinForTxn1.setText("");
                    edtPinForTxn2.setText("");
                    edtPinForTxn3.setText("");
                    edtPinForTxn4.setText("");
                    mPinHiddenEditText.setText("");
                    dialog.dismiss();
                }
            } catch (Exception e) {

                e.printStackTrace();
                dialog.dismiss();
                edtPinForTxn1.setText("");
                edtPinForTxn2.setText("");
                edtPinForTxn3.setText("");
                edtPinForTxn4.setText("");
                mPinHiddenEditText.setText("");

            }
        }
    }

    /**
     * Only the hidden field gets the text watcher. The four boxes get the focus listener, which
     * redirects focus to it, and all five get the key listener, though onKey acts only for the
     * hidden field.
     */
    private void setPINListeners() {

        mPinHiddenEditText.addTextChangedListener(this);
        edtPinForTxn1.setOnFocusChangeListener(this);
        edtPinForTxn2.setOnFocusChangeListener(this);
        edtPinForTxn3.setOnFocusChangeListener(this);
        edtPinForTxn4.setOnFocusChangeListener(this);
        edtPinForTxn1.setOnKeyListener(this);
        edtPinForTxn2.setOnKeyListener(this);
        edtPinForTxn3.setOnKeyListener(this);
        edtPinForTxn4.setOnKeyListener(this);
        mPinHiddenEditText.setOnKeyListener(this);
    }

    /**
     * A null field is ignored; flag 0 asks for the keyboard without forcing it.
     */
    public void showSoftKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Set focus in the view objects
     */
    public static void setFocus(EditText Et) {
        if (Et == null) {
            return;
        }
        Et.setFocusable(true);
        Et.setFocusableInTouchMode(true);
        Et.requestFocus();
    }

    /**
     * Acts only on the delete key pressed on the hidden field, and every other key or action
     * returns false. Example: hidden text "123" clears box 3 and trims the text to "12"; the
     * resulting onTextChanged writes box 2 and clears boxes 3 and 4.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int id = event.getAction();
        switch (id) {
            case KeyEvent.ACTION_DOWN:
                switch (v.getId()) {

                    // Delete key on the hidden PIN field clears the last digit
                    case R.id.mPinHiddenEditText:
                        if (keyCode == 67) {
                            if (mPinHiddenEditText.getText().length() == 4)
                                edtPinForTxn4.setText("");
                            else if (mPinHiddenEditText.getText().length() == 3)
                                edtPinForTxn3.setText("");

                            else if (mPinHiddenEditText.getText().length() == 2)
                                edtPinForTxn2.setText("");

                            else if (mPinHiddenEditText.getText().length() == 1)
                                edtPinForTxn1.setText("");

                            // The text is trimmed by hand and the cursor moved to the end.
                            // Returning true consumes the event, so the editor does not delete a
                            // second character.
                            if (mPinHiddenEditText.length() > 0)
                                mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, mPinHiddenEditText.length() - 1));
                            mPinHiddenEditText.setSelection(mPinHiddenEditText.length());

                            return true;
                        }
                        break;

                }
                break;

            case KeyEvent.ACTION_UP:
                break;

            case KeyEvent.ACTION_MULTIPLE:
                break;

        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    /**
     * Copies the hidden field into the boxes. The character at index length-1 goes into the box of
     * the same number, and later boxes are cleared. For "12", box 2 gets '2' while box 1 keeps its
     * earlier '1'. Length 0 clears only box 1, and lengths above four change nothing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            edtPinForTxn1.setText("");
        } else if (s.length() == 1) {
            edtPinForTxn1.setText(s.charAt(0) + "");
            edtPinForTxn2.setText("");
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");

        } else if (s.length() == 2) {
            edtPinForTxn2.setText(s.charAt(1) + "");
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");
        } else if (s.length() == 3) {
            edtPinForTxn3.setText(s.charAt(2) + "");
            edtPinForTxn4.setText("");
        } else if (s.length() == 4) {
            edtPinForTxn4.setText(s.charAt(3) + "");
            // The keyboard is hidden when the fourth digit arrives, just before afterTextChanged
            // may start the request.
            hideSoftKeyboard(edtPinForTxn4);
        }
    }

    /**
     * Uses the field's window token; a null field is ignored.
     */
    public void hideSoftKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }



    /**
     * Each time the text reaches exactly four characters and the network is available, a new login
     * task starts. Offline, the message is shown and the PIN stays in place for Submit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        strMPIN = s.toString();
        if (strMPIN.length() == 4) {
            connectionDetector = new ConnectionDetector(getActivity());
            isInternetPresent = connectionDetector.isConnectingToInternet();
            if (isInternetPresent) {

                new ValidateMPINService().execute();
            } else {
                MESSAGE = "No internet connection.";
                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
            }

        }
    }

    /**
     * Whichever box gains focus, focus and the keyboard move to the hidden field, so all input
     * goes through the one watched field.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        switch (view.getId()) {

            case R.id.et1:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);


                }
                break;

            case R.id.et2:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);

                }
                break;

            case R.id.et3:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);

                }
                break;

            case R.id.et4:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);

                }
                break;


        }
    }


}
