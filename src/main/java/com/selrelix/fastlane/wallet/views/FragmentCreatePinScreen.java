/*
 * Collects a new password twice, checks it locally, then sends it with the mobile number to a
 * reset request on a background task, and picks a dialog from the server's reply. The host must
 * pass WHICH_SCREEN and MOBILE_NUMBER in the fragment arguments. On submit, onClick checks in
 * order that both fields are filled, both are at least 7 characters after trimming, they are equal
 * and they match PasswordValidator, then checks connectivity before starting ResetPIN. ResetPIN
 * writes the parsed status and error text into fields of the fragment, and onPostExecute reads
 * them to choose the dialog. On success the fragment's own showMessageDialog opens the login
 * fragment and resets the saved pin flag.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FragmentCreatePinScreen extends Fragment implements View.OnClickListener {

    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    String jsonStr;
    String MESSAGE;
    View rootView;
    LinearLayout mainLayout;
    TextView btnSubmit;
    EditText etdNewPin, etdReNewPin;
    Bundle args;
    String whichScreen;
    String mobileNo;
    /**
     * status and errormsg are set in ResetPIN.doInBackground and read later in onPostExecute, so
     * they hold the result of the latest request.
     */
    String status, errormsg;
    Intent intent;
    PasswordValidator passwordValidator;

    public FragmentCreatePinScreen() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With a null parent and attachToRoot false, the root view gets no layout params from the
        // container and the fragment manager adds it itself.
        rootView = inflater.inflate(R.layout.activity_create_pin_screen, null, false);
        setUpViews();
        passwordValidator = new PasswordValidator();
        return rootView;
    }

    private void setUpViews() {

        ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

        args = new Bundle();

        // The arguments must be set before this fragment is shown; if getArguments returns null,
        // the next line throws NullPointerException.
        args = getArguments();
        whichScreen = args.getString("WHICH_SCREEN");
        mobileNo = args.getString("MOBILE_NUMBER");

        cd = new ConnectionDetector(getActivity());

        // This reading is only a starting value; onClick checks connectivity again at submit time.
        isInternetPresent = cd.isConnectingToInternet();

        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);

        etdNewPin = (EditText) rootView.findViewById(R.id.etdNewPin);
        etdReNewPin = (EditText) rootView.findViewById(R.id.etdReNewPin);

        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnSubmit:
                // Fields are trimmed before every check, so input made only of spaces counts as
                // empty.
                if (etdNewPin.getText().toString().trim().length() <= 0) {

                    MESSAGE = "Enter new password.";

                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                } else if (etdReNewPin.getText().toString().trim().length() <= 0) {

                    MESSAGE = "Enter confirm password.";

                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                } else if (etdNewPin.getText().toString().trim().length() >= 7 && etdReNewPin.getText().toString().trim().length() >= 7) {

                    // Reached only when both trimmed entries have 7 or more characters; a shorter
                    // entry such as "Abc1!x" (6 characters) falls to the final else and gets the
                    // length message, even though the pattern itself accepts 6.
                    if (!etdNewPin.getText().toString().trim().equals(etdReNewPin.getText().toString().trim())) {

                        MESSAGE = "Re-enterd password mis-matched.";

                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                    } else if (!passwordValidator.validate(etdReNewPin.getText().toString().trim())) {

                        // The pattern is checked on the confirm field, which equals the new field
                        // at this point; "Passw0rd!" passes, while "password1!" fails for lack of
                        // an upper case letter.
                        MESSAGE = "New Password must be at most 20 characters and contain 1 Upper case, 1 Lower case, 1 Number and 1 Special character.";

                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                    } else {

                        cd = new ConnectionDetector(getActivity());

                        isInternetPresent = cd.isConnectingToInternet();

                        try {

                            if (isInternetPresent) {

                                // Each valid submit runs a new ResetPIN instance, since an
                                // AsyncTask can be executed only once.
                                new ResetPIN().execute();

                            } else {

                                MESSAGE = "No internet connection.";

                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } else {

                    MESSAGE = "Password length should be more than 6 characters.";

                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                }

                break;

        }

    }

    /**
     * Shown when the server replies 101 or 102; the dialog cannot be cancelled, and Ok clears
     * saved user data, opens LoginActivity and finishes the host activity.
     */
    public void userSessionExipred() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setCancelable(false);

        TextView tvMesg = new TextView(getActivity());

        tvMesg.setText("Session expired\nYou will need to login again.");

        tvMesg.setPadding(10, 35, 10, 10);

        tvMesg.setGravity(Gravity.CENTER);

        tvMesg.setTextSize(15);

        alertDialog.setView(tvMesg);

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                ConstantDeclaration.ClearUserSavedData(getActivity());

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();

            }
        });

        alertDialog.create().show();

    }

    /**
     * args is the same Bundle that getArguments returned, so this changes the fragment's own
     * arguments.
     */
    public void migrate() {
        args.putString("WHICH_SCREEN", "CREATE_PIN");
    }

    /**
     * The replacement is put on the back stack under "successful", so Back returns to this screen;
     * the new fragment is tagged "Login".
     */
    public void replaceScreen(Fragment fragment) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, fragment, "Login");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("successful");
        ft.commit();

    }

    /**
     * Unlike ConstantDeclaration.showMessageDialog, pressing ok here also opens
     * FragmentLoginScreen and stores "notset" under SaveUtils.isMpinSet; in this class it is
     * called only after a successful reset.
     */
    public void showMessageDialog(Context mContext, String MESSAGE) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        alertDialog.setCancelable(false);

        TextView tvMesg = new TextView(mContext);
        tvMesg.setText(MESSAGE);
        tvMesg.setPadding(10, 28, 10, 10);
        tvMesg.setGravity(Gravity.CENTER);
        tvMesg.setTextSize(15);

        alertDialog.setView(tvMesg);

        alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                FragmentLoginScreen fragobj_inside = new FragmentLoginScreen();

                replaceScreen(fragobj_inside);

                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isMpinSet, "notset");
            }
        });

        alertDialog.create().show();

    }

    /**
     * Sends the reset as a GET request off the UI thread; the progress dialog covers the screen
     * from onPreExecute until onPostExecute.
     */
    private class ResetPIN extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        /**
         * URL and currentDateandTime are set when the task object is built on the UI thread, so
         * the timestamp sent is the moment of submit, to the millisecond.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=RESETPIN";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            try {

                // Errors here, such as the fragment being detached when getResources is called,
                // are swallowed and the request still runs.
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

                // If encryption throws, the exception is printed and the request goes out to the
                // URL without the MOBILENO and Msg parameters.
                try {
                    // The request details are sent AES-encrypted in the Msg parameter
                    URL = URL + "&MOBILENO=" + mobileNo + "&Msg=" + AES.encrypt("MOBILENO=" + mobileNo + "|PIN=" + etdReNewPin.getText().toString().trim() +
                            "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, "YOUR_AES_KEY");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The raw reply is kept in jsonStr; a null reply makes the contains call below
                // throw, which lands in the outer catch and returns null.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                // An HTML page instead of JSON shows a generic message on the UI thread and leaves
                // status null; onPostExecute's status.equals then throws and its inner catch
                // swallows it, so no second dialog appears.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    status = null;

                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            MESSAGE = "Something went wrong ";

                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                        }
                    });

                } else if (jsonStr != null) {

                    try {

                        JSONObject jsonobj = new JSONObject(jsonStr);

                        // errormsg is read only for a non-"00" status; a reply that fails to parse
                        // leaves status "" with a generic errormsg, which onPostExecute shows
                        // through its final else.
                        status = jsonobj.get("status").toString();

                        if (!status.equals("00")) {
                            errormsg = jsonobj.get("errormsg").toString();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        status = "";
                        errormsg = "Something went wrong ";
                    }

                }

                // The reply itself is only tested for null in onPostExecute; the dialog is chosen
                // from status.
                return jsonStr;

            } catch (Exception ex) {
            }

            // Reached when the outer try throws, and onPostExecute turns null into the timed-out
            // message.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                // The progress dialog is dismissed first so it never stays over the result dialog.
                dialog.dismiss();

                if (result != null) {

                    try {

                        // Status "00" shows the success dialog that leads to login, "101" or "102"
                        // ends the session, and "01", "02" or any other value shows the server's
                        // errormsg.
                        if (status.equals("00")) {

                            showMessageDialog(getActivity(), "Password changed successfully.");

                        } else if (status.equals("01")) {

                          ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                        } else if (status.equals("02")) {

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

                    MESSAGE = "Request timed out \n please try again.";

                   ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }

            } catch (Exception e) {
            }

        }
    }

    /**
     * The lookaheads require at least one digit, one lower case letter, one upper case letter and
     * one of the listed special characters, and matches() needs the whole string to be 6 to 20
     * characters; "Abcdef1!" has 8 and passes.
     */
    public class PasswordValidator {

        private Pattern pattern;
        private Matcher matcher;

        private static final String PASSWORD_PATTERN =
                "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[.!@#$%&*()_+=|<>?{}\\[\\]~-]).{6,20})";

        public PasswordValidator() {
            pattern = Pattern.compile(PASSWORD_PATTERN);
        }

        public boolean validate(final String password) {

            matcher = pattern.matcher(password);

            return matcher.matches();

        }
    }

    /**
     * The lifecycle overrides below only call the superclass and add no behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
