/*
 * Lets a signed-in user change their password: onCreateView inflates the form and wires its
 * controls, and onClick runs the checks when Submit is pressed. If every check passes and a
 * connection is present, ChangePasswordService sends the old and new password to the server off
 * the UI thread and turns the reply's status into the next screen. The task reads the field
 * values, the saved mobile number and the saved transaction key while it runs, so those must be
 * set before Submit. A "00" status shows the success screen, "101"/"102" forces a fresh login, and
 * anything else shows the server's decrypted error text.
 */
package com.selrelix.fastlane.wallet.views.profile;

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
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Fragment_ChangePwd extends Fragment implements View.OnClickListener {
    View rootView;
    EditText etdOldEnterPin, etdNewEnterPin, etdConfirmPin;
    CheckedTextView checkTextView, checkTextViewNew, checkTextViewConfirm;
    TextView btnSubmit,btnCancel;
    ImageView back, ivHome;
    /**
     * Created in onCreateView, before the view is returned, so it always exists by the time a
     * Submit click reaches onClick.
     */
    PasswordValidator passwordValidator;
    ConnectionDetector cd;
    /**
     * Refreshed on each Submit attempt from a new ConnectionDetector; only read inside that same
     * click.
     */
    Boolean isInternetPresent = false;
    LinearLayout mainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // Analytics is wrapped so that a failure there cannot stop the view from being built.
        try {
            FragmentActivity context = getActivity();
            if (context != null) {
                FirebaseAnalytics.getInstance(context).setCurrentScreen(context, "CHANGE PASSWORD", null /* class override */);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        setUpScreen();
        //validate password
        passwordValidator =new PasswordValidator();
        return rootView;
    }

    private void setUpScreen() {
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

                // With more than one back stack entry this screen can simply be popped; otherwise
                // the activity's own back handling decides what to show.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FragmentLoginScreen.role is read as a static value set by the login screen; "A"
                // sends the user to the merchant home, any other role to the standard home.
                // Neither transaction is added to the back stack, so back will not return to this
                // form.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")){
                    Fragment_Merchant home = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, home).commit();
                }
                else {
                    Fragment_Home home = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, home).commit();

                }
            }
        });

        etdOldEnterPin = (EditText) rootView.findViewById(R.id.etdOldEnterPin);
        etdNewEnterPin = (EditText) rootView.findViewById(R.id.etdNewEnterPin);
        etdConfirmPin = (EditText) rootView.findViewById(R.id.etdConfirmPin);
        // Caps the new and confirm fields at 15 characters; the old password field keeps no limit
        // so any existing password can be typed in full.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(15);
        etdNewEnterPin.setFilters(filterArray);
        etdConfirmPin.setFilters(filterArray);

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
        switch (v.getId()) {
            case R.id.checkTextView:
                // Each eye toggle flips its checked state: checked shows plain text, unchecked
                // masks it. Changing the transformation can move the cursor, so it is put back at
                // the end of the text.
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
            case R.id.btnSubmit:
                // Checks run in a fixed order and only the first failure is reported. All values
                // are trimmed first, so a password of spaces counts as empty. Example: new
                // "abc123" passes the length check but fails the pattern for lacking an uppercase
                // letter.
                if (etdOldEnterPin.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter your old password.");

                } else if (etdNewEnterPin.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter your new password.");

                } else if (etdNewEnterPin.getText().toString().trim().length() < 6) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Password should contain minimum of 6 characters.");
                } else if (!passwordValidator.validate(etdNewEnterPin.getText().toString().trim())) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Password must contain Uppercase,Lowercase and Number character.");
                } else if (etdConfirmPin.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please confirm your new password.");

                } else if (etdOldEnterPin.getText().toString().trim().equals(etdConfirmPin.getText().toString().trim())) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Can not update same password.");

                } else if (!etdNewEnterPin.getText().toString().trim().equals(etdConfirmPin.getText().toString().trim())) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "New password and Confirm password should match.");

                } else {
                    // The connection is only checked once every field check has passed; the
                    // keyboard is hidden before the progress dialog appears.
                    cd = new ConnectionDetector(getActivity());
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                        // A new task per submit is required, because an AsyncTask can run only
                        // once and each instance builds its own URL.
                        new ChangePasswordService().execute();
                    } else {
                        ConstantDeclaration.showMessageDialog(getActivity(), "No internet connection ");
                    }
                }
        }
    }


    /* Asynchronous task class is used to call the change password service
     call service on background thread
     show progress dialog on ui thread till data comes from server*/
    private class ChangePasswordService extends AsyncTask<String, Void, String> {
        String jsonStr;
        String status, MESSAGE, errormsg;
        /**
         * The timestamp is fixed when the task is constructed on the click, not when the request
         * goes out, e.g. "2000-01-01 09:30:15.042" in the format above.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        private ProgressDialog dialog;
        /**
         * Held per task and appended to in doInBackground, so the query string is built exactly
         * once for each request.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=CHANGEPASSWORD";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is not cancelable, which keeps the user on this screen until
                // onPostExecute dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // get key from preference file
                String key = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null);

                ServiceHandler sh = new ServiceHandler();
                // concatinate
                try {
                    // Only the mobile number travels in the clear; the full payload is pipe-joined
                    // as MOBILENO, OLDPASS, NEWPASS, GUID and TDTSM and passed to AES.encrypt with
                    // the saved transaction key. The confirm field supplies NEWPASS, which onClick
                    // has already proven equal to the new field.
                    URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg=" +
                            AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) +
                                    "|OLDPASS=" + etdOldEnterPin.getText().toString().trim() +
                                    "|NEWPASS=" + etdConfirmPin.getText().toString().trim() +
                                    "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                // An HTML page instead of JSON is treated as a server error: the message is shown
                // on the UI thread and status stays null.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else if (jsonStr != null) {
                    try {
                        JSONObject jObj = new JSONObject(jsonStr);
                        status = jObj.get("status").toString();
                        // Any status other than "00" carries an encrypted errormsg, which is
                        // decrypted with the same key, parsed as JSON and reduced to its "error"
                        // field.
                        if (!status.equals("00")) {
                            errormsg = jObj.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));//decrypt
                            JSONObject jsonObj = new JSONObject(errormsg);
                            errormsg = jsonObj.get("error").toString();
                            if (Log.debugMode.equals("true"))
                                Log.e("MSG", "" + errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure before status was read sets status to "" and a generic
                        // message, so onPostExecute falls through to its final branch and shows
                        // that text. If status was already set, it keeps its value and errormsg
                        // keeps whatever was last assigned.
                        if (status == null) {
                            status = "";
                            errormsg = "Something went wrong ";
                        }
                    }
                }
                // The raw reply is returned; onPostExecute only checks it for null and reads the
                // status and errormsg fields this task set.
                result = jsonStr;
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    try {
                        // When status was never set (HTML response), this comparison
                        // throws into the catch below. For HTML, the message was already shown
                        // from doInBackground.
                        if (status.equals("00")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("WHICH_SCREEN", "ChanegPassword");
                            replaceScreen(new FragmentSuccessfullScreen(), bundle);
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
                    // Reached only when doInBackground returned null.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                }
            } catch (Exception e) {
            }
        }

    }

    /* Dialog is used to show message if session has been expired
     OK button logout from app*/
    public void userSessionExipred() {
        // The dialog cannot be dismissed with back or an outside tap, so the user's only way
        // forward is to log in again.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);

        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Session expired\nYou will need to login again.");
        myMsg.setPadding(10, 35, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(15);
        alert.setView(myMsg);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Saved user data is cleared before LoginActivity starts, and the current activity
                // is finished so back cannot return to this screen.
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent mainIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(mainIntent);
                getActivity().finish();
            }
        });
        AlertDialog alert11 = alert.create();
        alert11.show();
    }

    // pattern validation for password
    public class PasswordValidator {

        private Pattern pattern;
        private Matcher matcher;

        /**
         * Each lookahead requires at least one digit, one lowercase and one uppercase letter
         * anywhere in the string, and ".{4,}" needs four characters in total. onClick already
         * rejects anything under six, so "Abc123" passes and "ABC123" fails for lacking a
         * lowercase letter.
         */
        private static final String PASSWORD_PATTERN =
                "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{4,}$";

        public PasswordValidator() {
            pattern = Pattern.compile(PASSWORD_PATTERN);
        }

        /**
         * Validate password with regular expression
         *
         * @param password password for validation
         * @return true valid password, false invalid password
         */
        public boolean validate(final String password) {
            // matches() tests the whole string against the pattern, not a substring; the matcher
            // is stored in a field and replaced on each call.
            matcher = pattern.matcher(password);
            return matcher.matches();
        }
    }


    /**
     * Used for the success screen after a "00" status; the bundle's WHICH_SCREEN value tells
     * FragmentSuccessfullScreen which flow finished.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "successful");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Unlike the home button's replace, this transaction goes on the back stack under the tag
        // "successful", so back from the success screen returns to this fragment.
        fragmentTransaction.addToBackStack("successful");
        fragmentTransaction.commit();

    }
}
