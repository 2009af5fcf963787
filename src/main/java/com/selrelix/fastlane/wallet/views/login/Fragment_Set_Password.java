/*
 * Drives the set-new-password step after an OTP check: it reads the mobile number and OTP from its
 * arguments, checks the new and confirm fields, and sends a reset request. On submit, onClick runs
 * the checks in order, tests connectivity and calls ResetPin. ResetPin builds two JSON payloads,
 * encrypts each with AES, sends them through the shared API manager and, on status "00", swaps in
 * the success screen through replaceScreen. Three check views toggle masking of the password
 * fields. An inner AsyncTask sends a separate change-password request with old and new passwords,
 * and its status codes can lead to the session-expired dialog.
 */
package com.selrelix.fastlane.wallet.views.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.network.model.ModelData1;
import com.selrelix.fastlane.wallet.network.model.ModelRequest;
import com.selrelix.fastlane.wallet.network.model.ModelResetPin;
import com.selrelix.fastlane.wallet.network.model.ModelResponse;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ClsApplication;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also the click listener for the submit button and the three visibility toggles, which are all
 * routed through the one onClick.
 */
public class Fragment_Set_Password extends Fragment implements View.OnClickListener {
    View rootView;
    EditText etdOldEnterPin, etdNewEnterPin, etdConfirmPin;
    TextView btnSubmit, btnCancel;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    ImageView back,ivHome;
    PasswordValidator passwordValidator;
    /**
     * Progress dialog opened by ResetPin and dismissed in each branch of its Retrofit callback;
     * the inner task keeps its own dialog field that hides this one.
     */
    ProgressDialog dialog;
    CheckedTextView checkTextView,checkTextViewNew,checkTextViewConfirm;
    /**
     * Holds this fragment's arguments once setUpScreen has run; the success path in ResetPin adds
     * its screen key to this same arguments object.
     */
    Bundle b;
    /**
     * Both come from the arguments: the mobile number is passed to ResetPin and the OTP goes into
     * the reset payload.
     */
    String strMobileNo,strOTP;
    LinearLayout mainLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_set_password, container,
                false);
        // Analytics failures are printed and ignored, so the screen is still built when reporting
        // fails.
        try {
            FirebaseAnalytics mfirebaseAnalytics;
            FragmentActivity curActivity = getActivity();
            if (curActivity != null) {
                mfirebaseAnalytics = FirebaseAnalytics.getInstance(curActivity);
                mfirebaseAnalytics.setCurrentScreen(curActivity, "CHANGE PASSWORD", null /* class override */);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        setUpScreen();
        // Created after the views are wired, but it is only read inside onClick, which cannot run
        // before this method returns.
        passwordValidator = new PasswordValidator();

        return rootView;
    }

    private void setUpScreen() {
        back = (ImageView) rootView.findViewById(R.id.back);
        // Pops this screen when the back stack holds more than one entry; otherwise the activity's
        // own back handling runs, which can close it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        b = new Bundle();
        // The new Bundle is thrown away and replaced by the arguments; if the fragment was created
        // without arguments, b is null and the next line throws. A missing key gives null for that
        // field.
        b=getArguments();
        strOTP=b.getString("OTP");
        strMobileNo=b.getString("mobile");

        ivHome=(ImageView)rootView. findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role "A" leads to the merchant home; any other role leads to the regular home.
                // Both replace R.id.container without adding to the back stack.
                if(FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
                else
                {
                    Fragment_Home fragment = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }

            }
        });

        etdOldEnterPin = (EditText) rootView.findViewById(R.id.etdOldEnterPin);
        etdNewEnterPin = (EditText) rootView.findViewById(R.id.etdNewEnterPin);
        etdConfirmPin = (EditText) rootView.findViewById(R.id.etdConfirmPin);
        // Caps the new and confirm fields at 15 characters, so further typing is dropped; the
        // old-password field has no such cap.
        int maxLength = 15;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        etdNewEnterPin.setFilters(fArray);
        etdConfirmPin.setFilters(fArray);

        // Each toggle's checked state means its field is shown in plain text; onClick flips the
        // state and the masking together.
        checkTextView = (CheckedTextView) rootView.findViewById(R.id.checkTextView);
        checkTextView.setOnClickListener(this);
        checkTextViewNew = (CheckedTextView) rootView.findViewById(R.id.checkTextViewNew);
        checkTextViewNew.setOnClickListener(this);
        checkTextViewConfirm = (CheckedTextView) rootView.findViewById(R.id.checkTextViewConfirm);
        checkTextViewConfirm.setOnClickListener(this);

        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, so any view registered with this listener needs a case here
        // to do anything.
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Checks run in order and the first failure shows a dialog and stops. Example:
                // "abc12" fails the length check (5 < 6), "abcdef1" passes length but fails the
                // validator with no uppercase letter, and "Abcdef1" passes both.
                if (etdNewEnterPin.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter your new password.");
                } else if (etdNewEnterPin.getText().toString().trim().length() < 6) {

                    ConstantDeclaration.showMessageDialog(getActivity(), "Password should contain minimum of 6 characters.");

                } else if (!passwordValidator.validate(etdNewEnterPin.getText().toString().trim())) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Password must contain Uppercase,Lowercase and Number character.");
                } else if (etdConfirmPin.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please confirm your new password.");
                } else if (!etdNewEnterPin.getText().toString().trim().equals(etdConfirmPin.getText().toString().trim())) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "New password and Confirm password should match.");

                } else
                {
                    // Connectivity is checked again on every submit rather than once when the
                    // screen is built.
                    cd = new ConnectionDetector(getActivity());
                    isInternetPresent = cd.isConnectingToInternet();
                    // Check for internet connection
                    if (isInternetPresent) {
                        ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

                        // At this point the confirm text equals the new text, so sending the
                        // confirm value sends the chosen password.
                        ResetPin(strMobileNo,etdConfirmPin.getText().toString().trim());
                    }
                    else {
                        ConstantDeclaration.showMessageDialog(getActivity(), "No internet connection ");
                    }

                }
                break;

            case R.id.checkTextView:
                // PasswordTransformationMethod masks the text and HideReturnsTransformationMethod
                // shows it plainly. setSelection keeps the cursor at the end of the text after the
                // method is swapped.
                if (checkTextView.isChecked()) {
                    checkTextView.setChecked(false);
                    etdOldEnterPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etdOldEnterPin.setSelection(etdOldEnterPin.length());
                } else {
                    checkTextView.setChecked(true);
                    etdOldEnterPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etdOldEnterPin.setSelection(etdOldEnterPin.length());
                }
                break;

            case R.id.checkTextViewNew:
                if (checkTextViewNew.isChecked()) {
                    checkTextViewNew.setChecked(false);
                    etdNewEnterPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etdNewEnterPin.setSelection(etdNewEnterPin.length());
                } else {
                    checkTextViewNew.setChecked(true);
                    etdNewEnterPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etdNewEnterPin.setSelection(etdNewEnterPin.length());
                }

                break;

            case R.id.checkTextViewConfirm:
                if (checkTextViewConfirm.isChecked()) {
                    checkTextViewConfirm.setChecked(false);
                    etdConfirmPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etdConfirmPin.setSelection(etdConfirmPin.length());
                } else {
                    checkTextViewConfirm.setChecked(true);
                    etdConfirmPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etdConfirmPin.setSelection(etdConfirmPin.length());
                }
                break;
        }
    }

    /**
     * Non-static inner class, so each instance is tied to this fragment; the pattern is compiled
     * once, in the constructor.
     */
    public class PasswordValidator{
        private Pattern pattern;
        private Matcher matcher;
        /**
         * The three lookaheads need at least one digit, one lowercase letter and one uppercase
         * letter anywhere, and .{4,} needs four or more characters. Example: "Abc1" matches and
         * "abc1" does not. In onClick the earlier six-character check is the stricter limit.
         */
        private static final String PASSWORD_PATTERN =
                "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{4,}$";

        public PasswordValidator(){
            pattern = Pattern.compile(PASSWORD_PATTERN);
        }

        /**
         * Validate password with regular expression
         * @param password password for validation
         * @return true valid password, false invalid password
         */
        public boolean validate(String password){
            // matches() needs the whole string to fit the pattern. The matcher is kept in a field
            // and replaced on every call.
            matcher = pattern.matcher(password);
            return matcher.matches();
        }
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread. doInBackground builds a GET URL
     * carrying an encrypted message and reads status and errormsg from the reply. onPostExecute
     * picks the next screen or dialog from status.
     */
    private class ChangePasswordService extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        /**
         * The query parameters are appended in doInBackground; an AsyncTask instance runs only
         * once, so each instance appends them once.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=CHANGEPASSWORD";
        String status, jsonStr, errormsg, MESSAGE;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is fixed when the task object is created, not when the request is sent.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ex) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            String data = null;

            try {
                // The saved transaction key is the AES key both for the outgoing Msg and for
                // decrypting the error text in the reply.
                String transactionKey = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null);
                ServiceHandler sh = new ServiceHandler();
                try {
                    // The plain message is a pipe-separated list of KEY=value pairs: MOBILENO,
                    // OLDPASS, NEWPASS, GUID and TDTSM. If encryption throws, the URL keeps only
                    // its base part and the call below still goes out.
                    URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg=" + AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "|OLDPASS=" + etdOldEnterPin.getText().toString().trim()
                            + "|NEWPASS=" + etdConfirmPin.getText().toString().trim() + "|GUID=" + ConstantDeclaration.GUID +
                            "|" + "TDTSM=" + currentDateandTime, transactionKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                // An HTML page in place of JSON is reported through runOnUiThread, since this
                // method runs off the main thread. status stays unset in that case.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            status = jsonObject.get("status").toString();
                            // On "00" nothing more is read. Otherwise errormsg holds AES-encrypted
                            // JSON, which is decrypted with the transaction key, and its "error"
                            // field becomes the message shown later.
                            if (status.equals("00")) {

                            } else {
                                String errorMsg = jsonObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errorMsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonObject2 = new JSONObject(errormsg);
                                String errMsg = jsonObject2.get("error").toString();
                                errormsg = errMsg;
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The raw reply body is returned, and onPostExecute reads only whether it is null.
                // The shared status and errormsg fields carry the actual outcome.
                data = jsonStr;
            } catch (Exception e) {
                data = null;
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // A null result means the request step threw, so the timeout message is shown. If
                // status was never set, as on the HTML path, status.equals throws, the inner catch
                // prints it, and no second dialog appears.
                if (result != null) {
                    try {
                        // "00" opens the success screen, "101" or "102" ends the session, and "01"
                        // or any other code shows the decrypted error text.
                        if (status.equals("00")) {
                            Bundle bundle=new Bundle();
                            bundle.putString("WHICH_SCREEN","ChanegPassword");
                            replaceScreen(new FragmentSuccessfullScreen(),bundle);

                        } else if (status.equals("01")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * The dialog cannot be dismissed by tapping outside it. Its only button clears saved user
     * data, opens LoginActivity and finishes the current activity, so the user cannot go back into
     * it.
     */
    public void userSessionExipred() {
        // Session Expires....Dialog Messge
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        TextView msg = new TextView(getActivity());
        msg.setText("Session expired" + "\n" + "You will need to login again.");
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        alert.setView(msg);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent in = new Intent(getActivity(), LoginActivity.class);
                startActivity(in);
                getActivity().finish();
            }
        });
        alert.create().show();
    }

    /**
     * Replaces the content of R.id.frameLayout, a different container from the R.id.container used
     * by the home icon. The back-stack entry lets back return here.
     */
    public void replaceScreen(Fragment fr, Bundle args) {
        fr.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fr, "Forgetsuccessful");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("Forgetsuccessful");
        fragmentTransaction.commit();

    }

    /**
     * Builds two payloads that share the mobile number, an empty CUSTID, a fixed country id and
     * one timestamp. Only the second one carries the OTP and new PIN. Each is turned into JSON
     * with Gson and encrypted with the same fixed key literal before being wrapped in a
     * ModelRequest.
     */
    private void ResetPin (String mobileno,String strNewPin) {
        try {
            // Errors while showing the dialog are swallowed, and the request still goes ahead.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {

        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        String id = "";
        String mobile_no = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, "NA");

        ModelData1 data = new ModelData1();
        data.setCOUNTRYID("10003");
        data.setCUSTID(id);
        data.setMOBILENO(mobileno);
        data.setTDSM(currentDateandTime);


        ModelResetPin array = new ModelResetPin();
        array.setCOUNTRYID("10003");
        array.setCUSTID(id);
        array.setMOBILENO(mobileno);
        array.setOTP(strOTP);
        array.setPIN(strNewPin);
        array.setTDSM(currentDateandTime);

        Gson gson = new Gson();
        String MsgStr = gson.toJson(data);
        String MsgStr1=gson.toJson(array);
        try {
            String enc_MsgField = AES.encrypt(MsgStr, "AES_KEY_16_CHARS");
            String enc_MsgResetPin = AES.encrypt(MsgStr1, "AES_KEY_16_CHARS");

            ModelRequest modelRequest=new ModelRequest(enc_MsgField,enc_MsgResetPin,"");

            // The Retrofit call is queued asynchronously. On Android, Retrofit delivers both
            // callbacks on the main thread, so they can touch the dialog and the views directly.
            ClsApplication.apiManager.ResetPIN(modelRequest, new Callback<ModelResponse>() {
                @Override
                public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {
                    try {

                        // response.body() is null for a non-success HTTP reply; the exception from
                        // that lands in the catch below, which dismisses the dialog and shows a
                        // generic message.
                        Log.e("Status", "" + response.body().getStatus());
                        Log.e("MSG", "" + response.body().getMsg());
                        dialog.dismiss();

                        String status = response.body().getStatus();
                        if (status.equalsIgnoreCase("00")) {

                          Bundle  bundle = new Bundle();
                            // getArguments returns the same object held in b, so the success
                            // screen receives the OTP and mobile entries plus WHICH_SCREEN.
                            bundle = getArguments();

                            // Decrypted only to be logged; the success screen does not receive it.
                            String clearResponse = AES.decrypt(response.body().getMsg(), "AES_KEY_16_CHARS");
                            Log.e("Clear Msg", "" + clearResponse);
                            bundle.putString("WHICH_SCREEN", "ForgotPassword");
                            replaceScreen(new FragmentSuccessfullScreen(), bundle);

                        } else {

                            // For any status other than "00", Msg is taken to be encrypted with
                            // the same key and its plain text is shown as the error.
                            String errmsg = AES.decrypt(response.body().getMsg(), "AES_KEY_16_CHARS");

                            ConstantDeclaration.showMessageDialog(getActivity(), errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong ");
                    }
                }

                @Override
                public void onFailure(Call<ModelResponse> call, Throwable t) {
                    Log.e("ERROMESSage", "" + t.getMessage());
                    dialog.dismiss();
                    ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again ");
                }
            });
        }catch (UnsupportedEncodingException e) {
            // Encryption failures are caught here after the payloads are built, before any request
            // is queued.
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
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
