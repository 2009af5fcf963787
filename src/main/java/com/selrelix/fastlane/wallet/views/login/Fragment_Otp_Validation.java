/*
 * Shows a four-box OTP entry screen and acts on the code once four characters are typed. The user
 * really types into one hidden EditText, and the text watcher copies each character into the
 * visible boxes, which are masked with '*'. With the "LOGIN" argument, the code goes to the server
 * in validateOTP to link the device. The response's profile, stage and limit data are saved to
 * preferences, and the user is then sent to mPIN creation, a success screen or the home activity.
 * With any other argument, the OTP is passed on to Fragment_Confirm. A 15-second countdown gates
 * the resend link, and ResendOTP counts successful resends in attemptCount until three have been
 * used.
 */
package com.selrelix.fastlane.wallet.views.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.ModelLoginResponse;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_CreatemPinScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_RegistrationSuccessfulScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the focus, key and text listener for the PIN fields; setPINListeners
 * registers it, and each callback switches on the view id or acts only on the hidden field.
 */
public class Fragment_Otp_Validation extends Fragment implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    /**
     * Inflated layout that every findViewById in setUpWidgets goes through, so it must be assigned
     * before setUpWidgets runs.
     */
    View rootView;


    ImageView back, ivHome;

    /**
     * The four visible boxes only display digits; their text is written by onTextChanged and
     * onKey, never typed into directly.
     */
    EditText edtPinForTxn1, edtPinForTxn2, edtPinForTxn3, edtPinForTxn4;
    /**
     * Holds the real OTP text; its length, from 0 to 4, decides which visible box is filled or
     * cleared and when the code is submitted.
     */
    EditText mPinHiddenEditText;
    TextView tvTitle, tvAttempt, tv2;

    /**
     * Version code from the package info, sent as APPVERSION; stays 0 if the package lookup fails.
     */
    int verCode;
    String versionupdate;
    String regId;
    Bundle screenArgs;
    /**
     * strWhichScreen picks the flow: "LOGIN" (any case) means device linking through validateOTP,
     * anything else means the tag flow that hands the OTP to Fragment_Confirm.
     */
    String device_no, strWhichScreen, strVehicleType, strMake, strVehNO, strTagRef, strSMSType, strTagTypeAssign;
    String IMEI, SimSerialNo, originalMessage, message, ip;
    String firstName, lastName, dob, email, customerId, balance, cardNumber;
    private String expiryDate;
    /**
     * Static, so other classes can read it; filled from the response's "sessionkey", or set to ""
     * when that key is missing, which makes SaveUserData keep the stored transaction key.
     */
    public static String session_key;
    TextView txtResendOtpholder, btnResendOtp;
    /**
     * Static values filled from "NearMeCount" and "MerchentStockCount" in the last parsed response
     * element.
     */
    public static String strNearMe, strMerchentStockCount;
    String strCardCVV, CardExpiryDate, CardIssueDate, MasterCardNumber, NameOnMasterCard, MyCash, RewardAmount;
    String strPreset_Choice_List, strPresetProfile;

    String strMPIN, self_referral_code;
    String TDTSM, SupportConatctNO, SupportEmailID, WebsiteUrl, AppAccountUrl;
    String strIsMpinSet;

    /**
     * Counts OTP sends: 1 before any resend, raised by each successful resend; Timer maps 1, 2, 3,
     * 4 to 3, 2, 1, 0 attempts left, and 4 disables the resend link.
     */
    int attemptCount = 1;
    /**
     * Stage id from the response; it is stored as SaveUtils.Stage, and onPostExecute later
     * switches on the stored value.
     */
    String NextStageID;
    String LastStageID, IsNormalUpdate;


    /**
     * Static role that starts as "c", is replaced by "user_role" when the response has it, and is
     * then saved to preferences.
     */
    public static String role = "c";


    public Fragment_Otp_Validation() {
        // Required empty public constructor
    }

    /**
     * Inflation must come before setUpWidgets, because every lookup there reads from rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment__otp__validation, container, false);
        setUpWidgets();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Finds the views, wires the listeners, reads the arguments, starts the first countdown and
     * collects the device identifiers used later by validateOTP. Timer runs before btnResendOtp is
     * looked up further down. Its callbacks arrive through the main-thread handler after this
     * method returns, and by then the field is set.
     */
    private void setUpWidgets() {

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        // In the LOGIN flow, back pops one entry when more than one is stacked and otherwise lets
        // the activity handle back. In the other flow it pops two back-stack transactions.
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ConstantDeclaration.hideKeyboard(getActivity(), ((AppCompatActivity) getActivity()), rootView);
                if (strWhichScreen.equalsIgnoreCase("LOGIN")) {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else
                        getActivity().onBackPressed();
                } else {

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    for (int i = 0; i < 2; ++i) {
                        fm.popBackStack();
                    }
                }
            }

        });

        // Replaces the container with Fragment_Home without adding to the back stack, so back does
        // not return here; this button is hidden in the LOGIN flow.
        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ConstantDeclaration.hideKeyboard(getActivity(), ((AppCompatActivity) getActivity()), rootView);
                Fragment_Home dashboardPage = new Fragment_Home();
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, dashboardPage).commit();
            }
        });


        // Reads versionCode for the APPVERSION field; a NameNotFoundException only prints the
        // trace and leaves verCode at its default 0.
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String versionNumber = info.versionName;
            verCode = info.versionCode;
            if (Log.debugMode.equals("true")) {
                Log.e("VERSION", verCode + "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);


        // The new Bundle is discarded at once for the fragment's arguments, so the screen expects
        // arguments to be set. This same Bundle is later changed and handed on to Fragment_Confirm
        // or the DeLink screen.
        screenArgs = new Bundle();
        screenArgs = getArguments();


        edtPinForTxn1 = (EditText) rootView.findViewById(R.id.et1);
        edtPinForTxn2 = (EditText) rootView.findViewById(R.id.et2);
        edtPinForTxn3 = (EditText) rootView.findViewById(R.id.et3);
        edtPinForTxn4 = (EditText) rootView.findViewById(R.id.et4);
        txtResendOtpholder = (TextView) rootView.findViewById(R.id.txtResendOtpholder);
        // Each box gets its own masking method, so every character renders as '*' as soon as it is
        // shown.
        edtPinForTxn1.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn2.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn3.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn4.setTransformationMethod(new MyPasswordTransformationMethod());
        mPinHiddenEditText = (EditText) rootView.findViewById(R.id.mPinHiddenEditText);


        tvAttempt = (TextView) rootView.findViewById(R.id.tvAttempt);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);


        // Must follow the lookups above, since it registers listeners on those fields.
        setPINListeners();

        // Reset so that a recreated view starts again at "3 out of 3 attempts left".
        attemptCount = 1;
        Timer();


        btnResendOtp = (TextView) rootView.findViewById(R.id.txtResendOtp);
        strWhichScreen = screenArgs.getString("WHICHSCREEN");
        strVehicleType = screenArgs.getString("type");
        strMake = screenArgs.getString("make");
        strVehNO = screenArgs.getString("vehNo");
        strTagRef = screenArgs.getString("TAGREF");
        strTagTypeAssign = screenArgs.getString("StiickerTagType");

        // SMS type sent by ResendOTP as SMSTYPE: "DEVICECHANGEOTP" when linking a device, "TAGOTP"
        // otherwise.
        strSMSType = "";
        if (strWhichScreen.equalsIgnoreCase("LOGIN")) {
            tvTitle.setText("LINK DEVICE");

            ivHome.setVisibility(View.GONE);
            strSMSType = "DEVICECHANGEOTP";
        } else {
            strSMSType = "TAGOTP";
        }


        // ANDROID_ID becomes device_no, which validateOTP sends both as DEVICEID and inside
        // DEVICETYPE as "A-" followed by the id.
        final String android_id = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // getDeviceId throws SecurityException without phone-state permission; IMEI then stays
        // null and is concatenated into the payload as the text "null".
        TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
        try {
            IMEI = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }


        device_no = android_id;
        android.util.Log.e("device_no", "" + device_no);
        // Loads the push registration id that validateOTP sends as REGID.
        displayFirebaseRegId();

        // Each tap creates a fresh ResendOTP, since an AsyncTask instance can execute only once.
        btnResendOtp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ResendOTP().execute();
            }
        });
    }

    /**
     * Shows how many attempts remain for the current attemptCount, then runs a 15-second countdown
     * with 1-second ticks. Each tick hides the resend link and shows the holder text and remaining
     * seconds, and finishing swaps them back. For example, attemptCount 2 shows "2 out of 3
     * attempts left", and a tick with 9400 ms left shows " your OTP in 9sec.".
     */
    public void Timer() {

        Log.e("Value of i", String.valueOf(attemptCount));

        switch (attemptCount) {
            case 1:
                tvAttempt.setText("3 out of 3 attempts left");
                break;

            case 2:
                tvAttempt.setText("2 out of 3 attempts left");
                break;

            case 3:
                tvAttempt.setText("1 out of 3 attempts left");
                break;

            case 4:
                tvAttempt.setText("0 out of 3 attempts left");
                break;
        }

        // A new timer is created on every call; ResendOTP calls this again only after a successful
        // resend while attemptCount is below 4.
        new CountDownTimer(15000, 1000) {

            @Override
            public void onFinish() {
                tv2.setVisibility(View.GONE);
                btnResendOtp.setVisibility(View.VISIBLE);
                txtResendOtpholder.setVisibility(View.GONE);
                if (attemptCount == 4) {
                    tvAttempt.setText("0 out of 3 attempts left");
                }
            }


            @Override
            public void onTick(long millisUntilFinished) {
                btnResendOtp.setVisibility(View.GONE);
                txtResendOtpholder.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.VISIBLE);
                // Integer division truncates: 14999 ms left shows 14 seconds.
                tv2.setText(" your OTP in " + millisUntilFinished / 1000l + "sec.");
            }
        }.start();
    }

    /**
     * Reads "regId" from the "ah_firebase" preferences; regId is null when nothing was stored, and
     * validateOTP then sends the text "null".
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getActivity().getSharedPreferences("ah_firebase", 0);
        regId = pref.getString("regId", null);
        Log.e("REGID", regId + "");
    }

    /**
     * Asks the server to send the OTP again. It issues a GET to ConstantDeclaration.url with
     * TxnType=ResendOTP, the plain mobile number and an AES-encrypted Msg of pipe-separated
     * key=value pairs. doInBackground stores status and errormsg in fields, and onPostExecute
     * reads them on the UI thread.
     */
    private class ResendOTP extends AsyncTask<String, Void, String> {
        String MESSAGE;
        private ProgressDialog dialog;
        String jsonStr, status, errormsg;
        /**
         * URL and timestamp are built once, when the task object is created, so TDTSM is the time
         * the resend was tapped, to the millisecond.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=ResendOTP";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable progress dialog; any failure to show it is swallowed.
            try {
                dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                ServiceHandler sh = new ServiceHandler();

                try {

                    // Msg carries MOBILENO, GUID, SMSTYPE and TDTSM joined by '|'. If building it
                    // throws, URL keeps only the TxnType part and the request is still sent.
                    URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "&Msg="
                            + AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                                    + "|GUID=" + ConstantDeclaration.GUID + "|SMSTYPE=" + strSMSType
                                    + "|TDTSM=" + currentDateandTime, "REPLACE_WITH_KEY");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Log.debugMode.equals("true")) {
                    Log.e("Wallet", "URL:" + URL);
                }
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                // An HTML page in the response is treated as a server error; the dialog is posted
                // to the UI thread because this runs on the background thread.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong.");
                        }
                    });
                } else {

                    // Status "00" means success; any other status carries an encrypted JSON
                    // errormsg, and its "error" field is what the user sees.
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (!status.equals("00")) {
                                errormsg = jsonObj.get("errormsg").toString();

                                errormsg = AES.decrypt(errormsg, "REPLACE_WITH_KEY");
                                JSONObject obj = new JSONObject(errormsg);
                                errormsg = obj.get("error").toString();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MESSAGE = "Sometning went wrong.";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                }
                // The raw response is returned; any exception returns null, which onPostExecute
                // reports as a time-out.
                return jsonStr;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * On status "00", attemptCount goes up and either the countdown restarts or, once it
         * reaches 4, the link is disabled. Starting from 1, the first success gives 2 and "2 out
         * of 3", and the third success gives 4 and disables resending. Statuses "101" and "102"
         * end the session.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {


                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (result != null) {

                    try {

                        if (status.equals("00")) {

                            MESSAGE = "OTP sent successfully.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            attemptCount++;

                            if (attemptCount < 4) {
                                tvAttempt.setVisibility(View.VISIBLE);
                                Timer();

                            } else {
                                tvAttempt.setText("0 out of 3 attempts left");
                                btnResendOtp.setEnabled(false);
                            }


                        } else if (status.equalsIgnoreCase("101")
                                || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }

            } catch (Exception e) {
            }

        }

    }

    /**
     * Opens the home activity and finishes the host activity, so back cannot return to the login
     * screens.
     */
    private void migrate() {
        Intent ll = new Intent(getActivity(), ActivityHomeScreen.class);
        startActivity(ll);
        getActivity().finish();

    }

    /**
     * Only the hidden field gets the text watcher and the delete handling. The boxes get focus
     * listeners that redirect input to the hidden field, and their key events reach onKey but
     * match no case, so they are not consumed.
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
     * Writes the profile fields to the shared preferences. The session key is written only when
     * non-empty, so an earlier transactionKey survives a response without one, and an empty
     * updateMsg stores null as version_msg. A null updateMsg throws at its equals check, and the
     * catch ends the method after the earlier values are already written.
     */
    private void SaveUserData(String saveFirstName, String saveLastName, String saveDob,
                              String saveEmail, String saveCardId, String saveCardBal,
                              String saveCardNo, String saveCardExpDate, String saveMobNo,
                              String defpic, String sessionkey, String docpic, String ischeck, String updateMsg) {
        try {
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.first_name, saveFirstName);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.last_name, saveLastName);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.dob, saveDob);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.email_id, saveEmail);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.customer_id, saveCardId);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.balance, saveCardBal);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.card_no, saveCardNo);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.expiry_date, saveCardExpDate);
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.mobile_no, saveMobNo);

            if (!sessionkey.equalsIgnoreCase("")) {
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                        SaveUtils.transactionKey, sessionkey);
            }

            if (updateMsg.equals("")) {
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                        SaveUtils.version_msg, null);
            } else {
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(),
                        SaveUtils.version_msg, updateMsg);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Shows a non-cancelable dialog whose only button clears the saved user data, starts
     * LoginActivity and finishes the current activity.
     */
    public void userSessionExipred() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        TextView msg = new TextView(getActivity());
        msg.setText("Session expired\nYou will need to login again ");
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);

        alertDialogBuilder.setView(msg);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                ConstantDeclaration.ClearUserSavedData(getActivity());

                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
                getActivity().finish();


            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Opens the keyboard for the given field; a null view is ignored.
     */
    public void showSoftKeyboard(EditText view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Making the view focusable in touch mode first lets requestFocus succeed while the device is
     * in touch mode.
     */
    public static void setFocus(EditText view) {
        if (view == null) return;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Masks by wrapping the text: charAt always answers '*', while length follows the real text,
     * so one star is drawn per typed character.
     */
    public class MyPasswordTransformationMethod extends PasswordTransformationMethod {


        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }


        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                return ('*'); // This is the important part
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

    /**
     * Handles delete on the hidden field only, on key-down. It clears the box that matches the
     * current length, then drops the last character and moves the cursor to the end. For text
     * "123", box 3 is cleared and the text becomes "12", which onTextChanged then mirrors.
     * Returning true consumes the key so the EditText does not delete a second character.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.mPinHiddenEditText:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (mPinHiddenEditText.getText().length() == 4)
                            edtPinForTxn4.setText("");
                        else if (mPinHiddenEditText.getText().length() == 3)
                            edtPinForTxn3.setText("");
                        else if (mPinHiddenEditText.getText().length() == 2)
                            edtPinForTxn2.setText("");
                        else if (mPinHiddenEditText.getText().length() == 1)
                            edtPinForTxn1.setText("");

                        if (mPinHiddenEditText.length() > 0)
                            mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, mPinHiddenEditText.length() - 1));
                        mPinHiddenEditText.setSelection(mPinHiddenEditText.length());

                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    /**
     * Copies the newest character into the box that matches the new length and clears every box
     * after it, so the boxes stay right when the text shrinks too. Length 0 clears box 1, length 4
     * also hides the keyboard, and longer text changes nothing here. Writing to the boxes does not
     * re-enter this method, because the watcher is attached only to the hidden field.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) edtPinForTxn1.setText("");
        if (s.length() == 1) {
            edtPinForTxn1.setText("" + s.charAt(0));
            edtPinForTxn2.setText("");
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");
        } else if (s.length() == 2) {
            edtPinForTxn2.setText("" + s.charAt(1));
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");
        } else if (s.length() == 3) {
            edtPinForTxn3.setText("" + s.charAt(2));
            edtPinForTxn4.setText("");
        } else if (s.length() == 4) {
            edtPinForTxn4.setText("" + s.charAt(3));
            hideSoftKeyboard(edtPinForTxn4);
        }
    }

    /**
     * Hides the keyboard using the given field's window token; a null view is ignored.
     */
    public void hideSoftKeyboard(EditText view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Acts only when the text is exactly four characters. The OTP is captured in strMPIN, or in
     * the task's constructor, before the fields are cleared. Clearing the hidden field calls this
     * method again with empty text, which does nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {

        strMPIN = s.toString();
        if (strMPIN.length() == 4) {

            if (strWhichScreen.equalsIgnoreCase("LOGIN")) {

                // Device-link flow: the server checks the OTP, and the boxes are emptied so a new
                // code can be typed if it is rejected.
                new validateOTP(strMPIN).execute();

                mPinHiddenEditText.setText("");
                edtPinForTxn1.setText("");
                edtPinForTxn2.setText("");
                edtPinForTxn3.setText("");
                edtPinForTxn4.setText("");


            } else {
                // Tag flow: the OTP and the screen context go into this fragment's own argument
                // Bundle, which becomes Fragment_Confirm's arguments; the boxes are emptied so the
                // screen is blank if the user comes back.
                screenArgs.putString("WHICHSCREEN", strWhichScreen);
                screenArgs.putString("TAGREF", strTagRef);
                screenArgs.putString("OTP", strMPIN);
                replaceScreen(new Fragment_Confirm(), screenArgs);

                mPinHiddenEditText.setText("");
                edtPinForTxn1.setText("");
                edtPinForTxn2.setText("");
                edtPinForTxn3.setText("");
                edtPinForTxn4.setText("");

            }


        }
    }

    /**
     * Whichever box gains focus hands it to the hidden field and opens the keyboard, so tapping
     * any box types into the one real input.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {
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

    /**
     * Shows newFragment in R.id.container under the tag "ASSIGNTAG" and adds it to the back stack,
     * so back returns to this screen; failures are only printed.
     */
    public void replaceScreen(Fragment newFragment, Bundle args) {

        try {
            newFragment.setArguments(args);
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            // Replace whatever is in the container view with this fragment,
            // and add the transaction to the back stack
            transaction.replace(R.id.container, newFragment, "ASSIGNTAG");

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack("ASSIGNTAG");
            // Commit the transaction
            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Same as replaceScreen but targets R.id.frameLayout with the tag "forgot"; used for the
     * screens that follow a device link.
     */
    public void replaceLoginSuccess(Fragment newFragment, Bundle args) {

        try {
            newFragment.setArguments(args);
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            // Replace whatever is in the frameLayout view with this fragment,
            // and add the transaction to the back stack
            transaction.replace(R.id.frameLayout, newFragment, "forgot");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack("forgot");
            // Commit the transaction
            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Validates the OTP for device linking. It sends TxnType=SVALDEVICEOTP to
     * ConstantDeclaration.reqURL, with the device details encrypted under the saved
     * transactionKey, or "NA" when none is stored. On status "00" the decrypted Msg is a JSON
     * array; it is saved whole as the login list, and each element's fields are copied into this
     * fragment's fields and into preferences. onPostExecute then routes on the saved stage.
     */
    private class validateOTP extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String jsonStr, status, errormsg, originalMessage, message;
        private String URL = ConstantDeclaration.reqURL + "?TxnType=SVALDEVICEOTP";
        String strOTP;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        String MESSAGE;

        public validateOTP(String otp) {
            this.strOTP = otp;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {

                    // Logs the same payload that is encrypted below, with the OTP replaced by
                    // "****".
                    Log.e("URL", "MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "|OTP=****"
                            + "|DEVICEMAKE=" + android.os.Build.MANUFACTURER
                            + "|DEVICEMODEL=" + android.os.Build.MODEL
                            + "|IMEINO=" + IMEI
                            + "|DEVICEID=" + device_no
                            + "|DEVICELINKID=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.strDlinkID, "")
                            + "|DEVICETYPE=A" + "-" + device_no
                            + "|APPVERSION=" + verCode
                            + "|OSVERSION=" + android.os.Build.VERSION.SDK_INT + ""
                            + "|REGID=" + regId
                            + "|FIREBASEAPPID=1"
                            + "|LAT=0"
                            + "|LONG=0"
                            + "|GUID=" + ConstantDeclaration.GUID
                            + "|TDTSM=" + currentDateandTime);

                    // LAT and LONG are sent as 0 and FIREBASEAPPID as 1; the mobile number also
                    // goes in plain text so the server can find the key that decrypts Msg.
                    URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "&Msg="
                            + AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                                    + "|OTP=" + strOTP
                                    + "|DEVICEMAKE=" + android.os.Build.MANUFACTURER
                                    + "|DEVICEMODEL=" + android.os.Build.MODEL
                                    + "|IMEINO=" + IMEI
                                    + "|DEVICEID=" + device_no
                                    + "|DEVICELINKID=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.strDlinkID, "")
                                    + "|DEVICETYPE=A" + "-" + device_no
                                    + "|APPVERSION=" + verCode
                                    + "|OSVERSION=" + android.os.Build.VERSION.SDK_INT + ""
                                    + "|REGID=" + regId
                                    + "|FIREBASEAPPID=1"
                                    + "|LAT=0"
                                    + "|LONG=0"
                                    + "|GUID=" + ConstantDeclaration.GUID
                                    + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, "NA"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Log.debugMode.equals("true")) {
                    Log.e("Wallet", "URL:" + URL);
                }
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong.");
                        }
                    });
                } else {

                    if (jsonStr != null) {
                        try {

                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            // The success Msg is decrypted with the same stored key that encrypted
                            // the request.
                            if (status.equals("00")) {

                                message = jsonObj.get("Msg").toString();

                                originalMessage = AES.decrypt(message,
                                        SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, "NA"));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("InputDataActivity", originalMessage);
                                }
                                // the dashboard reads the login list, as the M-PIN login saves it
                                SaveUtils.saveLogin(SaveUtils.preferenceName, getActivity(), SaveUtils.LoginResponse,
                                        new ArrayList<>(Arrays.asList(new Gson().fromJson(originalMessage, ModelLoginResponse[].class))));
                                try {

                                    JSONArray jsonArray = new JSONArray(originalMessage);

                                    // Elements are read in order into the same fields, so with two
                                    // elements the second one's values are the ones saved after
                                    // the loop. customer_id, first_name, NextStageID and
                                    // LastStageID have no try of their own, so a missing one ends
                                    // the whole loop.
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                                        customerId = jsonObject.getString("customer_id");
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("AMOUNT`", customerId + "");
                                        }

                                        firstName = jsonObject.getString("first_name");
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("BenificiaryCust", firstName + "");
                                        }
                                        try {
                                            balance = jsonObject.getString("balance");
                                            if (Log.debugMode.equals("true")) {
                                                Log.e("AMOUNT`", balance + "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            cardNumber = jsonObject.getString("MasterCardNumber");
                                            if (Log.debugMode.equals("true")) {
                                                Log.e("BenificiaryCust", cardNumber + "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            expiryDate = jsonObject.getString("CardExpiryDate");
                                            if (Log.debugMode.equals("true")) {
                                                Log.e("AMOUNT`", expiryDate + "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            lastName = jsonObject.getString("last_name");
                                            if (Log.debugMode.equals("true")) {
                                                Log.e("BenificiaryCust", lastName + "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            dob = jsonObject.getString("dob");
                                            if (Log.debugMode.equals("true")) {
                                                Log.e("AMOUNT`", dob + "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            email = jsonObject.getString("email");
                                            if (Log.debugMode.equals("true")) {
                                                Log.e("email", email + "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // On a missing key, session_key is set to "" rather
                                            // than left from an earlier login, which tells
                                            // SaveUserData not to overwrite the stored key.
                                            session_key = jsonObject.getString("sessionkey");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            session_key = "";
                                        }
                                        try {
                                            versionupdate = jsonObject.getString("appstatus");
                                            if (Log.debugMode.equals("true")) {
                                                Log.e("BenificiaryCust", versionupdate + "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            role = jsonObject.getString("user_role");
                                            if (Log.debugMode.equals("true")) {
                                                Log.e("BenificiaryCust", role + "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        try {
                                            strNearMe = jsonObject.getString("NearMeCount");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            strIsMpinSet = jsonObject.getString("MPINSET");

                                            if (Log.debugMode.equals("true")) {
                                                Log.e("AMOUNT`", strIsMpinSet + "");

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            strMerchentStockCount = jsonObject.getString("MerchentStockCount");
                                            if (Log.debugMode.equals("true")) {
                                                Log.e("MERCHANT", strMerchentStockCount + "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            IsNormalUpdate = jsonObject.getString("IsNormalUpdate");


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            TDTSM = jsonObject.getString("TDTSM");

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // These three share one try, so if "MyCash" is missing,
                                        // RewardAmount is not read and keeps its previous value,
                                        // which is still saved below.
                                        try {
                                            self_referral_code = jsonObject.getString("self_referral_code");
                                            MyCash = jsonObject.getString("MyCash");
                                            RewardAmount = jsonObject.getString("RewardAmount");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        NextStageID = jsonObject.getString("NextStageID");
                                        LastStageID = jsonObject.getString("LastStageID");

                                        // Any stage other than "2606" sets isFirstLogin to true;
                                        // "2606" leaves the stored flag as it was, and
                                        // onPostExecute reads it with a default of true.
                                        if (!NextStageID.equalsIgnoreCase("2606")) {

                                            SaveUtils.saveBooleanValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isFirstLogin, true);
                                        }


                                        // onPostExecute reads this stored stage back to choose the
                                        // next screen.
                                        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, NextStageID);
                                        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.lastStage, LastStageID);

                                        try {
                                            String MaxTagCount = jsonObject.getString("MaxTagCount");
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.maxTAGCOUNT, MaxTagCount);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }


                                        try {
                                            SupportConatctNO = jsonObject.getString("SupportConatctNO");


                                            SupportEmailID = jsonObject.getString("SupportEmailID");


                                            WebsiteUrl = jsonObject.getString("WebsiteUrl");


                                            AppAccountUrl = jsonObject.getString("AppAccountUrl");


                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.SupportConatctNO, SupportConatctNO);
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.SupportEmailID, SupportEmailID);
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.WebsiteUrl, WebsiteUrl);
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.AppAccountUrl, AppAccountUrl);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            strPresetProfile = jsonObject.getString("PresetProfile");
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.PresetProfile, strPresetProfile);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            strPreset_Choice_List = jsonObject.getString("Preset_Choice_List");
                                            // Adds a "Full Tank" choice to the server list, so
                                            // "100,500" is stored as "100,500,Full Tank".
                                            strPreset_Choice_List = strPreset_Choice_List + "," + "Full Tank";
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Preset_Choice_List, strPreset_Choice_List);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MyCash, MyCash);
                                        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.RewardPoint, RewardAmount);


                                        // One try covers the whole limit group, so a missing or
                                        // mistyped key stops everything after it. If
                                        // "MaxPresetAmount" is missing, only MinPresestAmount is
                                        // saved, and the ConstantDeclaration globals are left
                                        // unchanged.
                                        try {


                                            double MinPresestAmount = jsonObject.getDouble("MinPresestAmount");
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MinPresestAmount, String.valueOf(MinPresestAmount));
                                            double MaxPresetAmount = jsonObject.getDouble("MaxPresetAmount");
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MaxPresetAmount, String.valueOf(MaxPresetAmount));
                                            String preset_zero_allow = jsonObject.getString("preset_zero_allow");
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.preset_zero_allow, preset_zero_allow);
                                            int MinAmountLimit = jsonObject.getInt("MinAmountLimit");
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MinAmountLimit, String.valueOf(MinAmountLimit));
                                            int MonthlyAmountLimit = jsonObject.getInt("MonthlyAmountLimit");
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MonthlyAmountLimit, String.valueOf(MonthlyAmountLimit));
                                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Self_referral_code, self_referral_code);

                                            ConstantDeclaration.CUSTOMER_ID = jsonObject.getString("customer_id");
                                            ConstantDeclaration.Balance = jsonObject.getDouble("balance");
                                            // org.json getBoolean accepts a JSON boolean or the
                                            // strings "true"/"false" in any case; other values
                                            // throw and end this group.
                                            ConstantDeclaration.preset_zero_allow = jsonObject.getBoolean("preset_zero_allow");

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                                // user data is saved even when the array could only be read in part
                                SaveUserData(firstName, lastName, dob, email, customerId, balance,
                                        cardNumber, expiryDate, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null),
                                        "", session_key, "", "complete", versionupdate);


                                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.user_role, role);

                            } else {
                                // The failure body is also encrypted with the stored key and holds
                                // a JSON object whose "error" text is shown by onPostExecute.
                                errormsg = jsonObj.get("errormsg").toString();

                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, "NA"));
                                Log.e("ERRORMSG", errormsg + "");

                                JSONObject obj1 = new JSONObject(errormsg);
                                errormsg = obj1.get("error").toString();

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MESSAGE = "Sometning went wrong.";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                }
                return jsonStr;
            } catch (Exception ex) {
            }
            // Reached only when an exception escaped the body; onPostExecute, which checks
            // jsonStr, then shows the time-out message if no response was stored.
            return null;
        }

        /**
         * Routes after a device link. With status "00", a stored isFirstLogin of false and an mPIN
         * already set, the user goes home at once. Otherwise the stored stage decides: "2601"
         * leads to mPIN creation when none is set, "2602" to the mPIN success screen, and any
         * other stage home. Status "430" opens the DeLink screen, "101"/"102" end the session, and
         * other statuses show the decrypted error.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {


                if (dialog.isShowing()) {
                    dialog.dismiss();
                }


                if (jsonStr != null) {

                    try {

                        if (status.equals("00")) {

                            // The default of true means a missing flag never takes this shortcut;
                            // with "2606", a stored false and MPINSET "TRUE", the user goes
                            // straight home.
                            if (!SaveUtils.getBooleanValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isFirstLogin, true)) {

                                if (!strIsMpinSet.equalsIgnoreCase("FALSE")) {
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isMpinSet, "set");

                                    migrate();
                                    return;
                                }

                            }

                            // The stored stage is the NextStageID saved in doInBackground, or
                            // "2601" when none was ever saved.
                            switch (SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, "2601")) {
                                case "2601":
                                    if (strIsMpinSet.equalsIgnoreCase("FALSE")) {// false
                                        // The static registration flag picks the next screen: when
                                        // it is set, the user goes straight to creating an mPIN,
                                        // otherwise to the registration success screen in its
                                        // "LoginCreatMpin" mode.
                                        if (Fragment_RegistrationSuccessfulScreen.formRegistrationflow) {
                                            Bundle b123 = new Bundle();
                                            b123.putString("WHICH_SCREEN", "LoginCreatMpin");
                                            b123.putString("MOBILE_NUMBER", SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null));
                                            replaceLoginSuccess(new Fragment_CreatemPinScreen(), b123);
                                            dialog.dismiss();
                                        } else {

                                            dialog.dismiss();
                                            Bundle b123 = new Bundle();
                                            b123.putString("WHICH_SCREEN", "LoginCreatMpin");
                                            b123.putString("MOBILE_NUMBER", SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null));
                                            replaceLoginSuccess(new Fragment_RegistrationSuccessfulScreen(), b123);
                                        }

                                    } else // true case
                                    {

                                        dialog.dismiss();
                                        ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong ! ");
                                    }

                                    break;

                                case "2602":
                                    // Stage "2602" records the mPIN as set before the success
                                    // screen is shown in its "MPINSUCCESS" mode.
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isMpinSet, "set");
                                    dialog.dismiss();
                                    Bundle b1234 = new Bundle();
                                    b1234.putString("WHICH_SCREEN", "MPINSUCCESS");
                                    replaceLoginSuccess(new Fragment_RegistrationSuccessfulScreen(), b1234);
                                    break;

                                default:

                                    // Every other stage counts as fully registered: the mPIN is
                                    // marked set and the home activity opens.
                                    dialog.dismiss();
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isMpinSet, "set");
                                    migrate();
                                    break;
                            }
                        } else if (status.equalsIgnoreCase("430")) {
                            // Reuses this fragment's own argument Bundle, with WHICH_SCREEN added,
                            // as the DeLink screen's arguments.
                            screenArgs.putString("WHICH_SCREEN", "DeLink");
                            replaceLoginSuccess(new Fragment_RegistrationSuccessfulScreen(), screenArgs);
                        } else if (status.equalsIgnoreCase("101")
                                || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }

            } catch (Exception ex) {
            }
        }
    }

}
