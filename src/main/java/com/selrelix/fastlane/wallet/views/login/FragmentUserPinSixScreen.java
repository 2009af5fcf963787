/*
 * Collects a six-digit OTP for a forgot-MPIN or forgot-password flow and lets the user ask for a
 * new code, with an attempts counter. Keystrokes go into one hidden EditText: onTextChanged copies
 * each character into six masked boxes, onKey handles delete, and afterTextChanged, at six
 * characters, stores the code in the arguments bundle under "OTP" and swaps in the next setup
 * screen. Tapping resend runs the ResendOTP task; on success it raises attemptCount and restarts
 * the 15-second Timer that hides the resend link. setUpViews must run before setPINListeners and
 * Timer, because they use the views it looks up and the bundle it reads.
 */
package com.selrelix.fastlane.wallet.views.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUserPinSixScreen extends Fragment implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {
    ImageView back;
    ProgressDialog dialog;
    ConnectionDetector connectionDetector;
    Boolean isInternetPresent = false;
    /**
     * strMPIN holds the hidden field's latest text; whichScreen, read from the arguments, picks
     * both the resend request format and the screen shown after six digits.
     */
    String strMerchMob, strWhichScreen, strOrderId, strMPIN, strBowserId, mobile, ip, whichScreen;
    LinearLayout mainLayout;
    TextView tvTitle, tv2, tvAttempt, txtResendOtpholder, tvTitlr;
    TextView btnSubmit;
    /**
     * Static, so it is shared by every instance of this fragment; it is only written by
     * AUTOReceiveOTP.
     */
    static EditText etdEnterOTP;
    /**
     * Starts at 1 before any resend, and each successful resend adds one. Timer maps 1 to 4 onto
     * "3 out of 3" down to "0 out of 3" attempts left.
     */
    int attemptCount = 1;
    Dialog sDialog;
    TextView btnResendOtp;

    /**
     * The only field that actually receives typed digits; the six edtPinForTxn boxes just display
     * them.
     */
    EditText mPinHiddenEditText;
    EditText edtPinForTxn1;
    EditText edtPinForTxn2;
    EditText edtPinForTxn3;
    EditText edtPinForTxn4;
    EditText edtPinForTxn5;
    EditText edtPinForTxn6;
    StringBuilder stringBuilder;
    /**
     * After setUpViews this is the fragment's own arguments object, so the "OTP" entry added in
     * afterTextChanged goes into these arguments before they are handed to the next screen.
     */
    Bundle bundle;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_otp_six, null, false);
        // Status bar colouring needs API 21 or later, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window =
                    getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNwInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobNwInfo != null) {
            mobNwInfo.isConnectedOrConnecting();
        }

        // Use the WiFi address when WiFi is up, otherwise the mobile data address
        NetworkInfo wifiNwInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNwInfo.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        Log.e("IP", "" + ip);
        back = (ImageView) rootView.findViewById(R.id.back);
        // Pops this fragment when more than one back stack entry exists; otherwise the activity's
        // own back handling runs, which may leave the activity.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
                    getActivity().getSupportFragmentManager().popBackStack();
                else {
                    getActivity().onBackPressed();
                }
            }
        });
        // Order matters: setUpViews binds the views and reads the bundle that setPINListeners and
        // Timer use. attemptCount is reset so Timer shows "3 out of 3" and starts the first
        // countdown.
        setUpViews();
        setPINListeners();
        attemptCount = 1;
        Timer();
        setFocus(mPinHiddenEditText);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so the user can start typing into the focused hidden field at
        // once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looks the views up again from the same rootView and rereads the arguments on every
        // resume, then hides the keyboard.
        setUpViews();
        ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), null);
    }

    private void setUpViews() {
        strMerchMob = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        connectionDetector = new ConnectionDetector(getActivity());
        isInternetPresent = connectionDetector.isConnectingToInternet();
        bundle = new Bundle();
        // The new Bundle is replaced by getArguments() right away. The arguments must carry
        // "mobile" and "WHICH_SCREEN", and whichScreen must not be null, because later calls
        // dereference it.
        bundle = this.getArguments();
        strOrderId = bundle.getString("OrderId");
        strBowserId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, "");
        mobile = bundle.getString("mobile");
        whichScreen = bundle.getString("WHICH_SCREEN");
        tvTitlr = (TextView) rootView.findViewById(R.id.Titlr);
        tvTitlr.setText("Please enter OTP received on \n mobile number " + mobile + "");
        whichScreen.equalsIgnoreCase("");
        edtPinForTxn1 = (EditText) rootView.findViewById(R.id.et1);
        edtPinForTxn2 = (EditText) rootView.findViewById(R.id.et2);
        edtPinForTxn3 = (EditText) rootView.findViewById(R.id.et3);
        edtPinForTxn4 = (EditText) rootView.findViewById(R.id.et4);
        edtPinForTxn5 = (EditText) rootView.findViewById(R.id.et5);
        edtPinForTxn6 = (EditText) rootView.findViewById(R.id.et6);
        // Each box gets its own masking transformation, so a digit shows as '*' while the real
        // text stays unchanged.
        edtPinForTxn1
                .setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn2
                .setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn3
                .setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn4
                .setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn5
                .setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn6
                .setTransformationMethod(new MyPasswordTransformationMethod());
        mPinHiddenEditText = (EditText) rootView
                .findViewById(R.id.mPinHiddenEditText);
        tvAttempt = (TextView) rootView.findViewById(R.id.tvAttempt);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);

        // Click handling for the resend link goes through this fragment's onClick.
        btnResendOtp = (TextView) rootView.findViewById(R.id.txtResendOtp);
        btnResendOtp.setOnClickListener(this);
        txtResendOtpholder = (TextView) rootView.findViewById(R.id.txtResendOtpholder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtResendOtp:
                // Connectivity is checked again at tap time rather than reusing the value read in
                // setUpViews.
                connectionDetector = new ConnectionDetector(getActivity());
                isInternetPresent = connectionDetector.isConnectingToInternet();
                try {
                    if (isInternetPresent) {
                        new ResendOTP().execute();
                    } else {
                        ConstantDeclaration.showMessageDialog(getActivity(), "" + "No internet connection.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Replaces whatever is in R.id.frameLayout and adds the change to the back stack under
     * "registerSecondScreen", so pressing back returns to this OTP screen.
     */
    public void replaceScreen(Fragment newFragmentLogin, Bundle bundle) {
        newFragmentLogin.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransactionMenu = fragmentManager.beginTransaction();
        fragmentTransactionMenu.replace(R.id.frameLayout, newFragmentLogin, "registerSecondScreen");
        fragmentTransactionMenu.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransactionMenu.addToBackStack("registerSecondScreen");
        fragmentTransactionMenu.commit();
    }

    /**
     * Same as replaceScreen, but it targets R.id.container and uses the tag "forgot".
     */
    public void replaceScreenMerch(Fragment newFragmentLogin, Bundle bundle) {
        newFragmentLogin.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransactionMenu = fragmentManager.beginTransaction();
        fragmentTransactionMenu.replace(R.id.container, newFragmentLogin, "forgot");
        fragmentTransactionMenu.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransactionMenu.addToBackStack("forgot");
        fragmentTransactionMenu.commit();
    }

    /**
     * Builds an alert with a centred 15sp message, a 1-pixel grey divider below it and a single
     * "ok" button that dismisses the dialog.
     */
    public void showMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LinearLayout.LayoutParams lp;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView space = new TextView(context);
        space.setTextSize(15);
        space.setText(message);
        space.setGravity(Gravity.CENTER);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 0);
        space.setPadding(0, 55, 0, 35);
        space.setLayoutParams(lp);
        builder.setView(space);
        layout.addView(space);


        final View view = new View(context);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1
        );

        view.setBackgroundColor(context.getResources().getColor(R.color.grey_bg1));

        view.setLayoutParams(lp);
        view.setPadding(0, 0, 0, 0);
        layout.addView(view);
        // This second setView replaces the earlier one, so the dialog shows the whole layout with
        // the message and the divider.
        builder.setView(layout);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The positive button only exists once the dialog is shown, so it is stretched to full
        // width after show().
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        positiveButton.setLayoutParams(layoutParams);
    }

    /**
     * Shows attempts left from attemptCount, then starts a fresh 15-second countdown. Values
     * outside 1 to 4 leave the attempt text unchanged.
     */
    public void Timer() {
        Log.e("Value of i", "" + String.valueOf(attemptCount));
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
        // Ticks every 1000 ms. The seconds shown come from integer division, so a tick with 14999
        // ms left reads "14sec.".
        new CountDownTimer(15 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                btnResendOtp.setVisibility(View.GONE);
                txtResendOtpholder.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.VISIBLE);
                tv2.setText(" your OTP in " + millisUntilFinished / 1000 + "sec.");
            }

            // Once the countdown ends, the resend link is shown again in place of the waiting
            // text.
            public void onFinish() {
                tv2.setVisibility(View.GONE);
                btnResendOtp.setVisibility(View.VISIBLE);
                txtResendOtpholder.setVisibility(View.GONE);
                if (attemptCount == 4) {
                    tvAttempt.setText("0 out of 3 attempts left");
                }

            }
        }.start();

    }

    /**
     * Asks the server to send the OTP again. The result is read back through the status and
     * errormsg fields, which onPostExecute uses on the UI thread.
     */
    private class ResendOTP extends AsyncTask<String, Void, String> {
        String jsonStr, status, errormsg;
        String MESSAGE;
        private ProgressDialog dialog;
        /**
         * The timestamp below is taken when the task object is created, which is just before
         * execute().
         */
        private String URL = ConstantDeclaration.url + "?TxnType=ResendOTP";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Non-cancellable, so the user cannot tap again while the request is running. Any
                // failure to show it is ignored.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ex) {
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler serviceHandler = new ServiceHandler();
                try {
                    // Only the FORGOTMPIN and ForgotPassword flows (case-insensitive) add the
                    // mobile number and the encrypted Msg; for any other screen the request
                    // carries only TxnType. Both flows send SMSTYPE FORGOTPIN.
                    if (whichScreen.equalsIgnoreCase("FORGOTMPIN") || whichScreen.equalsIgnoreCase("ForgotPassword")) {
                        // The plain-text message is logged only when debugMode is the string
                        // "true".
                        if (com.selrelix.fastlane.wallet.utils.Log.debugMode.equals("true")) {
                            com.selrelix.fastlane.wallet.utils.Log.e("URL", URL + "&MOBILENO=" + mobile
                                    + "&Msg=" + "MOBILENO=" + mobile + "|GUID="
                                    + ConstantDeclaration.GUID + "|SMSTYPE="
                                    + "FORGOTPIN" + "|TDTSM=" + currentDateandTime);
                        }
                        URL = URL + "&MOBILENO=" + mobile
                                + "&Msg="
                                + AES.encrypt("MOBILENO=" + mobile + "|GUID="
                                        + ConstantDeclaration.GUID + "|SMSTYPE="
                                        + "FORGOTPIN" + "|TDTSM=" + currentDateandTime, "AES_KEY_PLACEHOLDER");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (com.selrelix.fastlane.wallet.utils.Log.debugMode.equals("true")) {
                    com.selrelix.fastlane.wallet.utils.Log.e("Wallet", "URL:" + URL);
                }
                jsonStr = serviceHandler.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (com.selrelix.fastlane.wallet.utils.Log.debugMode.equals("true")) {
                    com.selrelix.fastlane.wallet.utils.Log.e("Response: ", "> " + jsonStr);
                }
                // An HTML page instead of JSON counts as a failure. The dialog is posted to the UI
                // thread because this code runs in the background.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        status = jsonObj.get("status").toString();
                        // Any status other than "00" carries an encrypted errormsg. It is
                        // decrypted into JSON, and that JSON's "error" field becomes the text
                        // shown to the user.
                        if (!status.equals("00")) {
                            errormsg = jsonObj.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, "AES_KEY_PLACEHOLDER");
                            JSONObject jsonObjt = new JSONObject(errormsg);
                            errormsg = jsonObjt.get("error").toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MESSAGE = "Sometning went wrong.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                // Any exception thrown in this block makes the task return null, and onPostExecute
                // reports null as a timeout.
                return jsonStr;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The progress dialog is dismissed first so the result dialog is not hidden behind
                // it.
                if (dialog.isShowing())
                    dialog.dismiss();
                if (result != null) {
                    try {
                        // "00" means the OTP was sent. Starting from 1, the first success makes
                        // attemptCount 2 and Timer shows "2 out of 3". The third success makes it
                        // 4, which skips Timer and disables the resend link.
                        if (status.equals("00")) {
                            MESSAGE = "OTP sent successfully.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            attemptCount = attemptCount + 1;
                            if (attemptCount < 4) {
                                tvAttempt.setVisibility(View.VISIBLE);
                                Timer();
                            } else {
                                tvAttempt.setText("0 out of 3 attempts left");
                                btnResendOtp.setEnabled(false);
                            }
                        } else if (status.equals("01")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("02")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("03")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);


                        } else {

                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } else {
                    // A null result, from a failed call or an exception, is shown as a timeout.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Masks each character as '*' while length() follows the source, so each box keeps its real
     * text length.
     */
    public class MyPasswordTransformationMethod extends
            PasswordTransformationMethod {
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
                return '*'; // Mask every character
            }

            public int length() {
                return mSource.length(); // Delegate to the source
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Delegate to the source
            }
        }
    }

    /**
     * Static entry point that writes the message into etdEnterOTP and locks that field against
     * editing. Any exception is swallowed.
     */
    public static void AUTOReceiveOTP(String message) {
        try {
            if (message != null || message.equalsIgnoreCase("")) {
                etdEnterOTP.setText(message);
                etdEnterOTP.setEnabled(false);
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setPINListeners() {

        // The hidden field's TextWatcher drives all six boxes. The focus and key listeners below
        // send user interaction back to the hidden field.
        mPinHiddenEditText.addTextChangedListener(this);

        edtPinForTxn1.setOnFocusChangeListener(this);
        edtPinForTxn2.setOnFocusChangeListener(this);
        edtPinForTxn3.setOnFocusChangeListener(this);
        edtPinForTxn4.setOnFocusChangeListener(this);
        edtPinForTxn5.setOnFocusChangeListener(this);
        edtPinForTxn6.setOnFocusChangeListener(this);

        edtPinForTxn1.setOnKeyListener(this);
        edtPinForTxn2.setOnKeyListener(this);
        edtPinForTxn3.setOnKeyListener(this);
        edtPinForTxn4.setOnKeyListener(this);
        edtPinForTxn5.setOnKeyListener(this);
        edtPinForTxn6.setOnKeyListener(this);

        // onKey only acts for the hidden field, so the key listeners on the six boxes return false
        // and the boxes handle keys as usual.
        mPinHiddenEditText.setOnKeyListener(this);

    }

    /**
     * A null field is ignored; otherwise the keyboard is requested for that field.
     */
    public void showSoftKeyboard(EditText editTxt) {
        if (editTxt == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTxt, 0);
    }

    /**
     * Static. It turns on focusability, including in touch mode, before requesting focus, so the
     * hidden field can take focus even if its layout disables that.
     */
    public static void setFocus(EditText editTxt) {
        if (editTxt == null) {
            return;
        }
        editTxt.setFocusable(true);
        editTxt.setFocusableInTouchMode(true);
        editTxt.requestFocus();
    }

    /**
     * Handles only key-down DEL on the hidden field. It clears the box at the current length, then
     * trims the last character. For example, "1234" clears box 4, the text becomes "123", and the
     * cursor goes to the end.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (v.getId() == R.id.mPinHiddenEditText) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (mPinHiddenEditText.getText().length() == 6) {
                        edtPinForTxn6.setText("");
                    } else if (mPinHiddenEditText.getText().length() == 5) {
                        edtPinForTxn5.setText("");
                    } else if (mPinHiddenEditText.getText().length() == 4) {
                        edtPinForTxn4.setText("");
                    } else if (mPinHiddenEditText.getText().length() == 3) {
                        edtPinForTxn3.setText("");
                    } else if (mPinHiddenEditText.getText().length() == 2) {
                        edtPinForTxn2.setText("");
                    } else if (mPinHiddenEditText.getText().length() == 1) {
                        edtPinForTxn1.setText("");
                    }
                    // Setting the shortened text runs onTextChanged again, which rewrites the box
                    // for the new last digit and clears the later boxes.
                    if (mPinHiddenEditText.length() > 0) {
                        mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0,
                                mPinHiddenEditText.length() - 1));
                        mPinHiddenEditText.setSelection(mPinHiddenEditText.length());
                    }

                    // Returning true consumes the event, so the EditText does not also delete a
                    // character and remove two digits for one press.
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

        // For length n, box n gets character n-1 and boxes after it are cleared; empty text clears
        // only box 1. Lengths above 6 match no branch and leave the boxes as they are.
        if (s.length() == 0) {
            edtPinForTxn1.setText("");
        } else if (s.length() == 1) {
            edtPinForTxn1.setText("" + s.charAt(0));
            edtPinForTxn2.setText("");
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");
            edtPinForTxn5.setText("");
            edtPinForTxn6.setText("");
        } else if (s.length() == 2) {
            edtPinForTxn2.setText("" + s.charAt(1));
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");
            edtPinForTxn5.setText("");
            edtPinForTxn6.setText("");
        } else if (s.length() == 3) {
            edtPinForTxn3.setText("" + s.charAt(2));
            edtPinForTxn4.setText("");
            edtPinForTxn5.setText("");
            edtPinForTxn6.setText("");
        } else if (s.length() == 4) {
            edtPinForTxn4.setText("" + s.charAt(3));
            edtPinForTxn5.setText("");
            edtPinForTxn6.setText("");
        } else if (s.length() == 5) {
            edtPinForTxn5.setText("" + s.charAt(4));
            edtPinForTxn6.setText("");
        } else if (s.length() == 6) {
            // The sixth digit completes the code, so the keyboard is hidden.
            edtPinForTxn6.setText("" + s.charAt(5));

            hideSoftKeyboard(edtPinForTxn6);
        }

    }

    /**
     * A null field is ignored; otherwise the keyboard is hidden using that field's window token.
     */
    public void hideSoftKeyboard(EditText editTxt) {

        if (editTxt == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTxt.getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void afterTextChanged(Editable s) {

        // Runs after onTextChanged for the same edit, and the code is captured here before the
        // fields are cleared.
        strMPIN = s.toString();

        if (strMPIN.length() == 6) {

            bundle.putString("OTP", strMPIN);
            edtPinForTxn1.setText("");
            edtPinForTxn2.setText("");
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");
            edtPinForTxn5.setText("");
            edtPinForTxn6.setText("");
            // Clearing the hidden field runs the watcher again with empty text, which only clears
            // box 1. The code is not entered a second time because the length is no longer 6.
            mPinHiddenEditText.setText("");


            // Only "ForgotPassword" (case-insensitive) goes to the password setup screen. Every
            // other screen value, including FORGOTMPIN, goes to the MPIN setup screen, and both
            // get the bundle holding "OTP".
            if (whichScreen.equalsIgnoreCase("ForgotPassword")) {
                Fragment_Set_Password fragment_Set_Password = new Fragment_Set_Password();
                replaceScreen(fragment_Set_Password, bundle);
            } else {

                FragmentSetMpinScreen fragmentSetMpinScreen = new FragmentSetMpinScreen();
                replaceScreen(fragmentSetMpinScreen, bundle);
            }
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When any of the six boxes gains focus, focus goes straight back to the hidden field and
        // the keyboard is shown, so typing always reaches the hidden field. Focus loss is ignored.
        switch (v.getId()) {
            case R.id.et1: {
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
            }
            break;
            case R.id.et2: {
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
            }
            break;
            case R.id.et3: {
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
            }
            break;
            case R.id.et4: {
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
            }
            break;
            case R.id.et5: {
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
            }
            break;
            case R.id.et6: {
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
            }
            break;
        }
    }


}
