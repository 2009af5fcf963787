/*
 * Collects a four-character transaction PIN twice and sends it to the server once both entries
 * match. Keystrokes go into one hidden EditText, and onTextChanged mirrors each character into
 * four masked boxes while afterTextChanged keeps strMPIN in step. The static field i holds the
 * stage: Submit at stage 0 stores the entry in strVerify, and Submit at stage 1 compares against
 * it. A match starts the SetTPIN AsyncTask, which builds an AES-encrypted GET query from the
 * mobile number, PIN and a timestamp. On status "00" the fragment is replaced by the success
 * screen; any other outcome resets the form to the choosing stage.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * This Class provide functionality of setting the user's Transaction PIN'
 */

public class Fragment_TPIN extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {


    /**
     * Holds the entry accepted at stage 0 so that onClick at stage 1 can compare the second entry
     * against it.
     */
    String strVerify;
    /**
     * Full text of the hidden field, refreshed by afterTextChanged after every edit; it stays null
     * until the first edit, so pressing Submit before typing shows "Please enter T-PIN.".
     */
    String strMPIN;
    /**
     * The four boxes only display characters; input is typed into mPinHiddenEditText and copied
     * into them by onTextChanged.
     */
    EditText edtPinForTxn1, edtPinForTxn2, edtPinForTxn3, edtPinForTxn4, mPinHiddenEditText;
    TextView tvTitle, btnSubmit;
    View rootView;
    ConnectionDetector connectionDetector;
    /**
     * Read once in setUpWidgets, so it reflects connectivity only at the moment the view was
     * built.
     */
    Boolean isInternetPresent = false;
    /**
     * Read from preferences; it stays null if the lookup throws and is then concatenated into the
     * request as is.
     */
    String mobileNo;
    ImageView back;
    /**
     * Carries the "WHICH_SCREEN" argument handed to the success screen.
     */
    Bundle bundle;
    // 0 = choosing the T-PIN, 1 = re-entering it for confirmation
    public static int i;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){
        rootView = layoutInflater.inflate(R.layout.fragment__tpin, viewGroup, false);
        // i is static and shared by every instance, so each newly created view resets it to start
        // at the choosing stage.
        i = 0;

        // Needs rootView for every lookup, so it must run after the layout is inflated.
        setUpWidgets();

        return rootView;
    }

    private void setUpWidgets(){

        // Window.setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar over Appbar
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Change status bar color
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // With more than one back-stack entry this pops just this fragment; otherwise the
                // activity's own back handling runs.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        tvTitle = rootView.findViewById(R.id.tvTitle);

        // Any exception is swallowed here, leaving mobileNo null.
        try {
            mobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.mobile_no, null);
        } catch (Exception e) { }
        connectionDetector = new ConnectionDetector(getActivity());
        isInternetPresent = connectionDetector.isConnectingToInternet();

        edtPinForTxn1 = rootView.findViewById(R.id.et1);
        edtPinForTxn2 = rootView.findViewById(R.id.et2);
        edtPinForTxn3 = rootView.findViewById(R.id.et3);
        edtPinForTxn4 = rootView.findViewById(R.id.et4);
        mPinHiddenEditText = rootView.findViewById(R.id.mPinHiddenEditText);

        // Each box gets its own transformation instance, which displays every character as '*'.
        edtPinForTxn1.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn2.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn3.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn4.setTransformationMethod(new MyPasswordTransformationMethod());

        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // Listeners are attached last because setPINListeners dereferences every field found
        // above.
        setPINListeners();

    }

    private void setPINListeners() {
        // The fragment is its own TextWatcher, so onTextChanged and afterTextChanged both run on
        // every change to the hidden field.
        mPinHiddenEditText.addTextChangedListener(this);

        edtPinForTxn1.setOnFocusChangeListener(this);
        edtPinForTxn2.setOnFocusChangeListener(this);
        edtPinForTxn3.setOnFocusChangeListener(this);
        edtPinForTxn4.setOnFocusChangeListener(this);

        edtPinForTxn1.setOnKeyListener(this);
        edtPinForTxn2.setOnKeyListener(this);
        edtPinForTxn3.setOnKeyListener(this);
        edtPinForTxn4.setOnKeyListener(this);

        // The hidden field handles the delete key itself; see onKey.
        mPinHiddenEditText.setOnKeyListener(this);
    }

    /**
     * Shows the soft keyboard for the EditText passed
     *
     */
    public void showSoftKeyboard(EditText focusEditTxt) {
        if (null == focusEditTxt) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusEditTxt, 0);
    }

    /**
     * Makes the view focusable in both touch and non-touch mode before requesting focus; a null
     * view is ignored.
     */
    public static void setFocus(EditText editText) {
        if (null == editText) return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one press acts once rather than on both down and up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.mPinHiddenEditText:
                    // Clears the box whose position equals the current length, then drops the last
                    // character. Example: hidden text "123" clears box 3 and becomes "12"; the
                    // resulting onTextChanged with length 2 rewrites box 2 and clears boxes 3 and
                    // 4.
                    if (keyCode == KeyEvent.KEYCODE_DEL){
                        if (mPinHiddenEditText.getText().length()==4)
                            edtPinForTxn4.setText("");
                        else if (mPinHiddenEditText.getText().length()==3)
                            edtPinForTxn3.setText("");
                        else if (mPinHiddenEditText.getText().length()==2)
                            edtPinForTxn2.setText("");
                        else if (mPinHiddenEditText.getText().length()==1)
                            edtPinForTxn1.setText("");

                        if (mPinHiddenEditText.length() > 0)
                            mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, mPinHiddenEditText.length() - 1));
                        // Puts the cursor at the end so the next typed character is appended.
                        mPinHiddenEditText.setSelection(mPinHiddenEditText.length());
                        // Returning true consumes the event, so the EditText's own delete handling
                        // does not remove a second character.
                        return true;
                    }

                    break;
            }
        }
        // Every other key returns false so the EditText processes it normally.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For length n the nth character goes into box n and the boxes after it are cleared,
        // keeping the boxes a mirror of the hidden text. Length 0 clears only box 1, and a length
        // above 4 matches no branch and leaves the boxes unchanged.
        if (s.length() == 0) {
            edtPinForTxn1.setText("");
        } else if (s.length() == 1) {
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
            // The keyboard closes as soon as the fourth character arrives.
            hideSoftKeyboard(edtPinForTxn4);
        }
    }

    public void hideSoftKeyboard(EditText inputPassWord) {
        if (null == inputPassWord) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the window token of the given view.
        imm.hideSoftInputFromWindow(inputPassWord.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // strMPIN always tracks the hidden field, including the empty string after the field is
        // cleared.
        strMPIN = s.toString();
        int length = s.length();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing any box moves focus to the hidden field and opens the keyboard, so typing
        // always reaches the one field that feeds the boxes.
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

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:

                    // Stage 0 chooses the PIN and stage 1 confirms it; i selects which check runs.
                    if (strMPIN != null) {
                        if (i == 0) {
                            if (strMPIN != null) {
                                // Fewer than 4 characters is rejected; 4 characters moves on.
                                if(strMPIN.length() <4) {
                                    ConstantDeclaration.showMessageDialog(getActivity(), "Please re-enter T-PIN.");
                                }
                                else {
                                    // Moving to stage 1: the entry is saved, the labels change and
                                    // every field is cleared. Clearing the hidden field fires
                                    // afterTextChanged, so strMPIN becomes "" until the PIN is
                                    // typed again.
                                    strVerify = strMPIN;
                                    i++;
                                    tvTitle.setText("Re-enter your T-PIN");
                                    btnSubmit.setText("SUBMIT");
                                    edtPinForTxn1.setText("");
                                    edtPinForTxn2.setText("");
                                    edtPinForTxn3.setText("");
                                    edtPinForTxn4.setText("");
                                    mPinHiddenEditText.setText("");
                                }
                            } else
                                ConstantDeclaration.showMessageDialog(getActivity(), "Please enter T-PIN.");

                        } else if (i == 1) {
                            if (strMPIN != null) {
                                if(strMPIN.length() <4) {
                                    ConstantDeclaration.showMessageDialog(getActivity(), "Please re-enter T-PIN.");
                                }
                                else {
                                    // A mismatch drops back to stage 0 and clears everything, so
                                    // both entries must be typed again.
                                    if (!strMPIN.equals(strVerify)) {
                                        ConstantDeclaration.showMessageDialog(getActivity(), "Re- Entered T-PIN Mismatched.");
                                        i--;
                                        tvTitle.setText("Choose your T-PIN");
                                        btnSubmit.setText("CONTINUE");
                                        edtPinForTxn1.setText("");
                                        edtPinForTxn2.setText("");
                                        edtPinForTxn3.setText("");
                                        edtPinForTxn4.setText("");
                                        mPinHiddenEditText.setText("");
                                    } else {
                                        // The fields are not cleared here, so strMPIN still holds
                                        // the confirmed entry when doInBackground reads it; i
                                        // returns to 0 as soon as the task is started.
                                        new SetTPIN().execute();
                                        i--;
                                    }
                                }
                            } else
                                ConstantDeclaration.showMessageDialog(getActivity(), "Please enter T-PIN.");

                        }
                    } else
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please enter T-PIN.");
                    break;
            }
        } catch (Exception e) { }
    }

    /**
     * Swaps the container's contents for frag under a fixed tag with a fade, and adds the change
     * to the back stack so Back returns here.
     */
    public void replaceSuccess(Fragment frag, Bundle bundle) {
        frag.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, frag, "Forgotsuccessful");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("first");
        fragmentTransaction.commit();
    }

    /**
     * Masks every displayed character with '*' while the view keeps the real text.
     */
    public class MyPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // A new wrapper is returned on each call; its length follows the source, so the box
            // keeps the real character count.
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                // The index is ignored, so every position reads as '*'.
                return '*'; // Every character is masked
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

    //--------------Class for setting Transaction PIN Async Task -------------------

    private class SetTPIN extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute as a non-cancelable spinner and dismissed first thing in
         * onPostExecute.
         */
        private ProgressDialog dialog;
        /**
         * Built once per task instance; doInBackground appends the query parameters to it.
         */
        private String URL = ConstantDeclaration.url+"?TxnType=SETTPIN";
        String jsonStr, status, errormsg;
        String MESSAGE;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * Captured when the task object is constructed, that is when Submit starts it, with
         * millisecond precision, and sent as TDTSM.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) { }
        }

        /**
         * Builds the query, sends it and parses the reply into status and errormsg, which
         * onPostExecute reads; the raw reply is returned as the result.
         */
        protected String doInBackground(String... params) {

            try {

                ServiceHandler sh = new ServiceHandler();
                try {

                    // The debug log prints "****" in place of the PIN.
                    if (Log.debugMode.equals("true"))
                        Log.e("URLL", URL +"&MOBILENO="+mobileNo
                                + "&Msg=MOBILENO="+mobileNo+"|TPIN="
                                +"****"+"|TDTSM="+currentDateandTime);

                    // MOBILENO travels in plain text, and Msg is AES.encrypt of
                    // "MOBILENO=<number>|TPIN=<pin>|TDTSM=<timestamp>" under the transaction key
                    // stored in preferences.
                    URL = URL
                            +"&MOBILENO="+mobileNo
                            +"&Msg="+AES.encrypt("MOBILENO="+mobileNo
                                    +"|TPIN="+strMPIN+"|TDTSM="+currentDateandTime
                                    , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                                            SaveUtils.transactionKey, null));

                    if (Log.debugMode.equals("true"))
                        Log.e("URL", ""+URL);
                } catch (Exception e) {
                    // If building the query fails, URL keeps the value it had and the request is
                    // still sent.
                    e.printStackTrace();
                }

                // A GET request; the reply text becomes jsonStr.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);

                // A reply containing an HTML page is treated as failure; the dialog is posted to
                // the UI thread because doInBackground runs off it.
                if(jsonStr.contains("<!DOCTYPE html>")){

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });


                }else {

                    // The null check only guards the JSON parse; contains above is called on
                    // jsonStr first.
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);

                            // "00" means success; any other status carries an errormsg that is
                            // decrypted with the same key and parsed as JSON, whose "error" field
                            // becomes the message.
                            status = jsonObj.get("status").toString();

                            if (!status.equals("00")) {
                                errormsg = jsonObj.get("errormsg").toString();

                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                                        SaveUtils.transactionKey, null));

                                JSONObject jsonObject1 = new JSONObject(errormsg);
                                errormsg = jsonObject1.get("error").toString();


                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", errormsg + "");

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (Exception e) {
                // Any exception that reaches this outer catch, such as a null jsonStr reaching
                // contains, yields null, which onPostExecute reports as a timeout.
                return null;
            }

            return jsonStr;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The dialog is dismissed before any branch so it never stays over the next screen
                // or message.
                dialog.dismiss();

                if (result == null) {
                    MESSAGE = "Request timed out \n please try again ";

                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                } else {
                    try {
                        // "00" opens the success screen; "01", "02" and every other status show
                        // errormsg and reset the form to the choosing stage.
                        if (status.equals("00")) {

                            bundle = new Bundle();
                            bundle.putString("WHICH_SCREEN", "SETTPIN");

                            // FragmentSuccessfullScreen receives WHICH_SCREEN = "SETTPIN" through
                            // its arguments.
                            replaceSuccess(new FragmentSuccessfullScreen(), bundle);

                            // i was already set back to 0 in onClick; this assignment keeps it at
                            // 0 after success.
                            i=0;

                        }else if (status.equals("01")) {

                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            // Only the widgets are reset here; i is already 0 from onClick, so the
                            // next Submit runs the choosing stage.
                            tvTitle.setText("Choose your T-PIN");
                            btnSubmit.setText("CONTINUE");
                            edtPinForTxn1.setText("");
                            edtPinForTxn2.setText("");
                            edtPinForTxn3.setText("");
                            edtPinForTxn4.setText("");
                            mPinHiddenEditText.setText("");

                        } else if(status.equals("02")) {

                            MESSAGE = "Failed to set password ";
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            tvTitle.setText("Choose your T-PIN");
                            btnSubmit.setText("CONTINUE");
                            edtPinForTxn1.setText("");
                            edtPinForTxn2.setText("");
                            edtPinForTxn3.setText("");
                            edtPinForTxn4.setText("");
                            mPinHiddenEditText.setText("");

                        }else {

                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            tvTitle.setText("Choose your T-PIN");
                            btnSubmit.setText("CONTINUE");
                            edtPinForTxn1.setText("");
                            edtPinForTxn2.setText("");
                            edtPinForTxn3.setText("");
                            edtPinForTxn4.setText("");
                            mPinHiddenEditText.setText("");

                        }
                    } catch (Exception e) { e.printStackTrace(); }

                }
            } catch (Exception e1) { }

        }
    }

    /**
     * Required by TextWatcher; all of the mirroring happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

}
