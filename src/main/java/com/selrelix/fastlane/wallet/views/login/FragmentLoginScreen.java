/*
 * Signs a customer in with a mobile number and password, then saves the reply and moves on to the
 * next screen. A click that passes validation starts a LoginService task. The task sends the
 * credentials and device details, AES-encrypted, in the query of a GET for the LOGIN transaction.
 * On status "00" it decrypts the reply and copies the user's fields into SaveUtils preferences and
 * into static fields here and in ConstantDeclaration. It then routes by NextStageID to M-PIN
 * creation, a success screen or the home activity. Other statuses lead to OTP validation (420), an
 * update prompt (05) or the server's error text, and every screen change inside login goes through
 * replaceScreen.
 */
package com.selrelix.fastlane.wallet.views.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.model.ModelLoginResponse;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.registerFlow.FragmentRegistrationFirstScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_CreatemPinScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_RegistrationSuccessfulScreen;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * First login screen when no M-PIN is set: mobile number and password, signed in through the
 * server's LOGIN call, which answers as MPINLOGIN does. Also holds the login-wide statics.
 */
public class FragmentLoginScreen extends Fragment implements View.OnClickListener {

    /**
     * Starts as "C", the role the LOGIN request always sends, and is replaced by the reply's
     * user_role after a successful login.
     */
    public static String role = "C";
    /**
     * Only loggedIn sets these, so they stay null until a login succeeds in this process.
     */
    public static String mb_no, strMerchentStockCount, strNearMe;

    EditText etdMobileNumber, etdPassword;
    /**
     * Shared by onPreExecute, which shows it, and onPostExecute, which dismisses it.
     */
    ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_screen, container, false);
        etdMobileNumber = rootView.findViewById(R.id.etdMobileNumber);
        etdPassword = rootView.findViewById(R.id.etdPassword);
        // Prefills the last saved number, which is stored both on a 420 reply and on a successful
        // login.
        String mobile = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, "");
        etdMobileNumber.setText(mobile == null ? "" : mobile);
        rootView.findViewById(R.id.btnLogin).setOnClickListener(this);
        rootView.findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        rootView.findViewById(R.id.tvRegister).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                String mobile = etdMobileNumber.getText().toString().trim();
                String password = etdPassword.getText().toString();
                // The trimmed number must be exactly ten digits, the first 7, 8 or 9: "9876543210"
                // passes, while "6123456789" and an eleven-digit number fail; the password is not
                // trimmed, so spaces count.
                if (!mobile.matches("[7-9][0-9]{9}")) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid mobile number.");
                } else if (password.isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter password.");
                } else if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please check your internet connection.");
                } else {
                    // Each click builds a new task because an AsyncTask instance can execute only
                    // once.
                    new LoginService(mobile, password).execute();
                }
                break;
            case R.id.tvForgotPassword:
                Bundle args = new Bundle();
                // FragmentForgotPinScreen is reused for the password case; this WHICH_SCREEN value
                // is what sets this entry apart.
                args.putString("WHICH_SCREEN", "ForgotPassword");
                replaceScreen(new FragmentForgotPinScreen(), args);
                break;
            case R.id.tvRegister:
                replaceScreen(new FragmentRegistrationFirstScreen(), new Bundle());
                break;
        }
    }

    /**
     * Puts the screen into frameLayout under the tag "Login" and adds it to the back stack, so
     * Back returns to the login screen.
     */
    public void replaceScreen(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, fragment, "Login");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("Login");
        ft.commit();
    }

    private class LoginService extends AsyncTask<String, Void, String> {
        private final String mobileNo, password;
        /**
         * Fixed when the task is built on the click, in yyyy-MM-dd HH:mm:ss.SSS form; it is sent
         * as TDTSM, and loggedIn requires the reply's TDTSM to match it before opening the home
         * screen.
         */
        private final String TDTSM = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        /**
         * status stays null when no reply was parsed, and onPostExecute treats that as a timeout.
         */
        private String status, errormsg;

        LoginService(String mobileNo, String password) {
            this.mobileNo = mobileNo;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog shown on the UI thread before the request starts.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
        }

        @SuppressLint("HardwareIds")
        @Override
        protected String doInBackground(String... strings) {
            try {
                // ANDROID_ID, sent as DEVICETYPE with an "A-" prefix.
                String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                // When no regId is stored this is null, and string concatenation then sends the
                // text "null" as REGIDGCM.
                String regId = getActivity().getSharedPreferences("ah_firebase", 0).getString("regId", null);
                // The encrypted Msg holds pipe-separated KEY=VALUE pairs; MOBILENO is also sent
                // unencrypted as its own query parameter.
                String url = ConstantDeclaration.url + "?TxnType=LOGIN&MOBILENO=" + mobileNo + "&Msg=" + AES.encrypt("MOBILENO=" + mobileNo
                        + "|PASSWORD=" + password + "|ROLE=C|REGIDGCM=" + regId + "|VERSIONCODE=" + getActivity().getPackageManager()
                        .getPackageInfo(getActivity().getPackageName(), 0).versionCode + "|GUID=" + ConstantDeclaration.GUID
                        + "|DEVICETYPE=A-" + deviceId + "|DEVICEMAKE=" + Build.MANUFACTURER + "|DEVICEMODEL=" + Build.MODEL
                        + "|OSVERSION=" + Build.VERSION.SDK_INT + "|TDTSM=" + TDTSM + "|MACHINEIP="
                        + ConstantDeclaration.GetDeviceipWiFiData(getActivity()), "PLACEHOLDER_KEY1");
                String jsonStr = new ServiceHandler().makeServiceCall(getActivity(), url, ServiceHandler.GET);
                // A null or non-JSON reply throws here, and the catch leaves status null.
                JSONObject json = new JSONObject(jsonStr);
                status = json.getString("status");
                // Only "00" returns the decrypted Msg; on any other status the errormsg field is
                // decrypted and parsed as JSON.
                if (status.equals("00")) {
                    return AES.decrypt(json.getString("Msg"), "PLACEHOLDER_KEY1");
                }
                JSONObject error = new JSONObject(AES.decrypt(json.getString("errormsg"), "PLACEHOLDER_KEY1"));
                errormsg = error.getString("error");
                // An error reply that carries a sessionkey stores it, and stores DlinkID as ""
                // when that field is absent.
                if (error.has("sessionkey")) {
                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.strDlinkID, error.optString("DlinkID"));
                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, error.getString("sessionkey"));
                }
            } catch (Exception e) {
                if (Log.debugMode.equals("true")) {
                    Log.e("LoginService", e.toString());
                }
            }
            // Every non-success path returns null, so onPostExecute tells the cases apart by
            // status.
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            // Dismissed before the activity check so the dialog cannot stay up after the fragment
            // is detached.
            dialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            // Checked in this order: no reply, then success (msg is set only for "00"), then the
            // special codes, then the server's error text.
            if (status == null) {
                ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again ");
            } else if (msg != null) {
                loggedIn(msg);
            } else if (status.equals("420")) {
                // Stores the number so the OTP screen, and a later login screen, can read it.
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, mobileNo);
                Bundle bundle = new Bundle();
                bundle.putString("WHICHSCREEN", "LOGIN");
                replaceScreen(new Fragment_Otp_Validation(), bundle);
            } else if (status.equals("05")) {
                ConstantDeclaration.showMessageDialog(getActivity(), "Please Update App to proceed");
            } else {
                ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
            }
        }

        /** Saves what the M-PIN login saves and leads on as it does. */
        private void loggedIn(String msg) {
            try {
                // Msg is a JSON array of users, and the whole list is saved as the login response.
                ModelLoginResponse[] users = new Gson().fromJson(msg, ModelLoginResponse[].class);
                SaveUtils.saveLogin(SaveUtils.preferenceName, getActivity(), SaveUtils.LoginResponse, new ArrayList<>(Arrays.asList(users)));
                // Takes the text from the first '{' to the last '}'; for a one-element array, that
                // is its only object.
                JSONObject user = new JSONObject(msg.substring(msg.indexOf('{'), msg.lastIndexOf('}') + 1));
                // Each pair maps a SaveUtils preference key to the field name in the user object.
                String[][] saved = {{SaveUtils.first_name, "first_name"}, {SaveUtils.last_name, "last_name"}, {SaveUtils.dob, "dob"},
                        {SaveUtils.email_id, "email"}, {SaveUtils.customer_id, "customer_id"}, {SaveUtils.balance, "balance"},
                        {SaveUtils.card_no, "MasterCardNumber"}, {SaveUtils.expiry_date, "CardExpiryDate"},
                        {SaveUtils.transactionKey, "sessionkey"}, {SaveUtils.user_role, "user_role"},
                        {SaveUtils.Self_referral_code, "self_referral_code"}, {SaveUtils.Stage, "NextStageID"},
                        {SaveUtils.lastStage, "LastStageID"}, {SaveUtils.SupportConatctNO, "SupportConatctNO"},
                        {SaveUtils.SupportEmailID, "SupportEmailID"}, {SaveUtils.WebsiteUrl, "WebsiteUrl"},
                        {SaveUtils.AppAccountUrl, "AppAccountUrl"}, {SaveUtils.maxTAGCOUNT, "MaxTagCount"},
                        {SaveUtils.MyCash, "MyCash"}, {SaveUtils.RewardPoint, "RewardAmount"},
                        {SaveUtils.ShowTagRequestbtn, "ShowTagRequestbtn"}, {SaveUtils.PresetProfile, "PresetProfile"},
                        {SaveUtils.webPin, "Webpin"}, {SaveUtils.webpinValidity, "WebpinValidupto"},
                        {SaveUtils.wevpinStatus, "Webpinstatus"}, {SaveUtils.preset_zero_allow, "preset_zero_allow"},
                        {SaveUtils.MinAmountLimit, "MinAmountLimit"}, {SaveUtils.MonthlyAmountLimit, "MonthlyAmountLimit"}};
                for (String[] pair : saved) {
                    // optString with a null default passes null, not "", for a field the reply
                    // lacks.
                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), pair[0], user.optString(pair[1], null));
                }
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, mobileNo);
                mb_no = mobileNo;
                // getString throws when user_role is missing; the catch then shows the error, and
                // the preferences above stay written.
                role = user.getString("user_role");
                strNearMe = user.optString("NearMeCount");
                strMerchentStockCount = user.optString("MerchentStockCount");
                ConstantDeclaration.CUSTOMER_ID = user.getString("customer_id");
                // optDouble yields NaN for a missing or non-numeric balance, and optBoolean yields
                // false unless the value is true or the string "true" in any case.
                ConstantDeclaration.Balance = user.optDouble("balance");
                ConstantDeclaration.preset_zero_allow = user.optBoolean("preset_zero_allow");
                String stage = user.getString("NextStageID");
                // Every stage except 2606 marks the next start as a first login.
                SaveUtils.saveBooleanValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isFirstLogin, !stage.equals("2606"));
                Bundle args = new Bundle();
                // Stage 2601 with MPINSET "false" goes to M-PIN creation: the create screen when
                // formRegistrationflow is set, otherwise the registration success screen. Stage
                // 2601 with MPINSET "true" falls through to the TDTSM check.
                if (stage.equals("2601") && user.getString("MPINSET").equalsIgnoreCase("FALSE")) {
                    args.putString("WHICH_SCREEN", "LoginCreatMpin");
                    args.putString("MOBILE_NUMBER", mobileNo);
                    replaceScreen(Fragment_RegistrationSuccessfulScreen.formRegistrationflow
                            ? new Fragment_CreatemPinScreen() : new Fragment_RegistrationSuccessfulScreen(), args);
                } else if (stage.equals("2602")) {
                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isMpinSet, "set");
                    args.putString("WHICH_SCREEN", "MPINSUCCESS");
                    replaceScreen(new Fragment_RegistrationSuccessfulScreen(), args);
                } else if (!TDTSM.equalsIgnoreCase(user.getString("TDTSM"))) {
                    ConstantDeclaration.showMessageDialog(getActivity(), getResources().getString(R.string.tdsm));
                } else {
                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isMpinSet, "set");
                    startActivity(new Intent(getActivity(), ActivityHomeScreen.class));
                    // Finishing the login activity keeps Back on the home screen from returning to
                    // it.
                    getActivity().finish();
                }
            } catch (Exception e) {
                // Any parse failure, or a required field missing, ends here without leaving the
                // screen.
                ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong ! ");
            }
        }
    }
}
