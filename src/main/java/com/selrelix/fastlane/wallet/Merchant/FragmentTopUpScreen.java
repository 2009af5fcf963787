/*
 * Validates a recipient mobile number and an amount for a wallet top-up, and either sends them to
 * a confirmation screen or runs the transfer itself. The number can be typed in or taken from the
 * phone's contacts, which onActivityResult normalises to ten digits. On submit, onClick checks
 * both fields and passes them in a Bundle to Fragment_Confirm. A second path, showConfirmDialog,
 * starts TopUpService, which sends an AES-encrypted GET request, decrypts the reply into fields
 * shared with onPostExecute, and then calls migrate to open the success screen. All screen changes
 * go through replaceScreen, which adds them to the back stack so Back returns here.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.DecimalDigitsInputFilter;
import com.selrelix.fastlane.wallet.utils.HttpClient1;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Handles its own clicks (submit and phone book) through onClick and registers itself as the
 * listener in setUpViews.
 */
public class FragmentTopUpScreen extends Fragment implements View.OnClickListener {
    View view;
    EditText etdToMobileNumber, etdAmount;
    Pattern regexPaste;
    RelativeLayout fromBankAccountView, fromOnGoWalletView, mainLayout;
    Bundle bundle;
    TextView info_text, btnSubmit, txtBalanceRs, limitText;
    ConnectionDetector connectionDetector;
    /**
     * Fields such as status, stan, bal, datetime and errormsg are written by
     * TopUpService.doInBackground and read later by onPostExecute and migrate, so they carry the
     * last response between threads.
     */
    String MESSAGE, userMobileNumber, message, stan, bal, datetime, originalMessage, errormsg, stan_number, jsonStr, status;
    Boolean isInternetPresent = false;
    Dialog chooserDialog;
    ImageView back, phoneBook;
    Typeface face;
    /**
     * Request code for the contact picker; onActivityResult acts only on results that carry this
     * code.
     */
    static final int PICK_CONTACT_REQUEST = 1;
    Pattern regex;
    /**
     * Public statics that other classes can read: am and mb are set when the dialog is confirmed,
     * u_name comes from a successful response, and propic comes from getProPICUpload.
     */
    public static String am, propic, u_name, mb;
    String[] response;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_topup_screen, null);
        // Colouring the status bar needs API 21, and the bar draws its background only after
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        // The stored mobile number is read before the views are wired, because TopUpService later
        // puts userMobileNumber into the request.
        getDataFromDatabase();
        setUpViews();

        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), FragmentTopUpScreen.this.view);
                // When more than one entry is on the fragment back stack, this pops one. Otherwise
                // it falls back to the activity's Back handling, which may close the activity.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        return view;
    }

    private void getDataFromDatabase() {
        // Reads the logged-in user's number from shared preferences. The default is null, so
        // userMobileNumber stays null when nothing is stored.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
    }

    /**
     * Looks up the views, applies the bundled font, and sets listeners. It also records whether a
     * connection is present at this moment. onCreateView and onResume both call it, so on first
     * display it runs twice.
     */
    private void setUpViews() {
        connectionDetector = new ConnectionDetector(getActivity());
        isInternetPresent = connectionDetector.isConnectingToInternet();

        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");

        etdAmount = view.findViewById(R.id.etdAmount);
        etdAmount.setTypeface(face);

        etdToMobileNumber = (EditText) view.findViewById(R.id.etdMobileNumber);
        etdToMobileNumber.setTypeface(face);

        btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(face);
        btnSubmit.setOnClickListener(this);

        // Limits what can be typed into the amount field by using DecimalDigitsInputFilter with
        // the arguments 12 and 2.
        etdAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});

        phoneBook = (ImageView) view.findViewById(R.id.phoneBook);
        phoneBook.setOnClickListener(this);
    }

    /**
     * Reloads the stored number and rebinds the views each time the fragment resumes. It then
     * clears the amount, so returning from the confirm screen shows an empty amount.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDataFromDatabase();
        setUpViews();
        etdAmount.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // The checks run in order: number present, number at least ten characters, number
                // not equal to the logged-in number, amount present and not "0.00", amount in
                // range. The first failure shows its message and stops.
                if ((etdToMobileNumber.getText().toString().trim() != null) && (etdToMobileNumber.getText().toString().trim().length() > 0)) {
                    if (etdToMobileNumber.getText().toString().trim().length() < 10) {

                        MESSAGE = "Enter valid mobile number  !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                    } else if (etdToMobileNumber.getText().toString().trim().equals(FragmentLoginScreen.mb_no)) {
                        MESSAGE = "Use different mobile number !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                    } else if (etdAmount.getText().toString().trim().length() > 0 && etdAmount.getText().toString().trim() != null && !etdAmount.getText().toString().trim().equalsIgnoreCase("0.00")) {

                        // Both bounds are inclusive. For example, "0.50" fails as below 1, "2500"
                        // passes, and "2500.01" fails as above 2500.
                        if (Double.parseDouble(etdAmount.getText().toString().trim()) < 1) {

                            MESSAGE = "Amount should be more thane Rs. 1 !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                        } else if (Double.parseDouble(etdAmount.getText().toString().trim()) > 2500) {

                            MESSAGE = "Amount should be less than Rs. 2500 !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                        } else {

                            // Confirm receives WHICHSCREEN=TOPUP plus the trimmed number and
                            // amount as strings. The actual transfer is left to that screen.
                            bundle = new Bundle();
                            bundle.putString("WHICHSCREEN", "TOPUP");
                            bundle.putString("Mobile", etdToMobileNumber.getText().toString().trim());
                            bundle.putString("Amount", etdAmount.getText().toString().trim());
                            replaceScreen(new Fragment_Confirm(), bundle);

                        }

                    } else {

                        MESSAGE = "Enter amount !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                    }

                } else {

                    MESSAGE = "Enter mobile number !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                }

                break;
            case R.id.phoneBook:
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), FragmentTopUpScreen.this.view);
                getNumberFromPhoneBook();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a modal dialog that cannot be cancelled, showing "Send INR <amount> to <number>". Yes
     * copies the fields into am and mb and starts TopUpService if a connection is present. No and
     * the close icon only dismiss the dialog.
     */
    private void showConfirmDialog() {
        chooserDialog = new Dialog(getActivity());
        chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooserDialog.setContentView(R.layout.confirm_dialog);
        chooserDialog.setCancelable(false);

        TextView messageLabel = (TextView) chooserDialog.findViewById(R.id.tvDeleteText);
        messageLabel.setText("Send INR " + etdAmount.getText().toString().trim() + " to " + etdToMobileNumber.getText().toString().trim());

        TextView okButton = (TextView) chooserDialog.findViewById(R.id.btnYes);
        okButton.setText("Yes");
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooserDialog.dismiss();
                try {
                    am = etdAmount.getText().toString().trim();
                    mb = etdToMobileNumber.getText().toString().trim();

                    connectionDetector = new ConnectionDetector(getActivity());
                    isInternetPresent = connectionDetector.isConnectingToInternet();

                    if (isInternetPresent) {
                        chooserDialog.dismiss();
                        // On API 11 and above the task runs on the thread pool executor, so it can
                        // run alongside other AsyncTasks instead of waiting on the serial
                        // executor.
                        if (Build.VERSION.SDK_INT >= 11) {
                            new TopUpService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new TopUpService().execute();
                        }

                    } else {

                        MESSAGE = "No internet connection !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView cancelButton = (TextView) chooserDialog.findViewById(R.id.btnNo);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooserDialog.dismiss();
            }
        });

        ImageView cancel = (ImageView) chooserDialog.findViewById(R.id.ivCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooserDialog.dismiss();
            }
        });

        chooserDialog.show();
    }

    /**
     * Performs one fund-transfer request. onPreExecute shows a blocking progress dialog,
     * doInBackground builds and sends the request and parses the reply into the outer fields, and
     * onPostExecute dismisses the dialog and routes on status.
     */
    private class TopUpService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * The query string is appended to this per-instance URL with +=, so each instance is meant
         * to execute once; a new instance is created for every request.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=FUNDTRANSFER";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                // The plaintext form of the message is logged only when Log.debugMode is "true".
                if (Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=FROMMOB=" + userMobileNumber + "|TOMOB=" + etdToMobileNumber.getText().toString().trim() + "|AMOUNT=" + Math.round(Double.parseDouble(etdAmount.getText().toString().trim()) * 100) + "|TRANTYPE=TOPUP|GUID=" + ConstantDeclaration.GUID);
                }

                // Plain-text fields (the sender number, which also goes in clear as MOBILENO, the
                // recipient number, AMOUNT, TRANTYPE and GUID) are joined with "|" and encrypted
                // with the stored transaction key. AMOUNT is sent in hundredths: "12.5" becomes
                // Math.round(1250.0), which is 1250.
                URL += "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("FROMMOB=" + userMobileNumber + "|TOMOB=" + etdToMobileNumber.getText().toString().trim() + "|AMOUNT=" + Math.round(Double.parseDouble(etdAmount.getText().toString().trim()) * 100) + "|TRANTYPE=TOPUP|GUID=" + ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                if (Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }

                // The request is a GET through ServiceHandler. A null result means no data came
                // back, and onPostExecute reports that as a timeout.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr != null) {

                    // An HTML page instead of JSON is treated as a server failure: the UI thread
                    // shows an error and clears both fields. status is not assigned on this
                    // branch.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong !";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                etdToMobileNumber.setText("");
                                etdAmount.setText("");

                            }
                        });
                    } else {
                        try {
                            JSONObject topUpObj = new JSONObject(jsonStr);
                            status = topUpObj.get("status").toString();
                            // Status "00" means success. The "Msg" value is decrypted with the
                            // same transaction key into JSON holding stan, bal, datetime and name.
                            if (status.equals("00")) {
                                message = topUpObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                JSONObject jsonObject = new JSONObject(originalMessage);
                                stan = jsonObject.getString("stan");
                                bal = jsonObject.getString("bal");
                                datetime = jsonObject.getString("datetime");
                                u_name = jsonObject.getString("name");

                            } else {
                                // On any other status the "errormsg" value is itself encrypted
                                // JSON, and its "error" member becomes the text shown to the user.
                                errormsg = topUpObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject accountStatementObj = new JSONObject(errormsg);
                                errormsg = accountStatementObj.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }

                            }
                        } catch (Exception e) {
                            // If parsing or decryption fails, a generic message is set and the
                            // progress dialog is dismissed here as well as in onPostExecute.
                            e.printStackTrace();
                            errormsg = "Something went wrong !";
                            dialog.dismiss();
                        }

                    }
                } else {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
            } catch (Exception e) {
                return null;
            }
            // Returns the raw response, or null if anything outside the inner try threw.
            // onPostExecute uses only null versus non-null and reads the rest from fields.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            try {
                dialog.dismiss();

                if (jsonStr != null) {

                    // The "00" status goes to the success screen. Statuses "01", "03" and "04" and
                    // any other code show the server's errormsg. "98" shows nothing. An exception
                    // here, such as status being null, shows the generic message.
                    if (status.equals("00")) {

                        migrate();

                    } else if (status.equals("01")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    } else if (status.equals("03")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    } else if (status.equals("04")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    } else if (status.equals("98")) {

                    } else {

                        MESSAGE = "Something went wrong !";
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    }

                } else {
                    // Reached when the response is null, either from no data or from an exception
                    // in doInBackground.
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                }

            } catch (Exception e) {
                MESSAGE = "Something went wrong !";
                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

            }
        }
    }

    /**
     * Opens the system picker limited to phone-number entries; the result arrives in
     * onActivityResult with PICK_CONTACT_REQUEST.
     */
    private void getNumberFromPhoneBook() {
        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }

    @Override
    public void onActivityResult(int reqc, int res, Intent data) {
        switch (reqc) {
            case (PICK_CONTACT_REQUEST):
                if (res == getActivity().RESULT_OK) {
                    Uri contactData = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor c = getActivity().getContentResolver().query(contactData, projection, null, null, null);
                    c.moveToFirst();
                    int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = c.getString(column).replace(" ", "");
                    c.close();
                    // Spaces and dashes are removed before the length checks. For example, "+91
                    // 98765-43210" becomes "+919876543210", which is 13 characters.
                    number = number.replace("-", "");

                    // Normalises to ten digits. A 13-character value drops its first three
                    // characters, an 11-character value drops its first one, and other lengths
                    // above 10 are rejected. A result starting with "1" or "2" is rejected.
                    if (number.toString().trim().length() > 10) {

                        if (number.toString().trim().length() == 13) {

                            if (number.toString().trim().length() == 13) {

                                // For example, "+919876543210" gives "9876543210", which is
                                // accepted and fills the number field before focus moves to the
                                // amount.
                                String substring = number.substring(3, 13);

                                if (substring.toString().startsWith("2") || substring.toString().startsWith("1")) {

                                    errorMessage();

                                } else {

                                    etdToMobileNumber.setText(substring);
                                    etdAmount.requestFocus();

                                }

                            } else {

                                errorMessage();

                            }

                        } else if (number.toString().trim().length() == 11) {

                            if (number.toString().trim().length() == 11) {

                                // For example, "09876543210" drops the leading character to give
                                // "9876543210".
                                String substring = number.substring(1, 11);

                                if (substring.toString().startsWith("2") || substring.toString().startsWith("1")) {

                                    errorMessage();

                                } else {

                                    etdToMobileNumber.setText(substring);
                                    etdAmount.requestFocus();

                                }

                            } else {

                                errorMessage();

                            }

                        } else {

                            errorMessage();

                        }

                    } else if (number.toString().trim().length() == 10) {

                        // An exact ten-character number is used as it is, under the same
                        // first-digit rule. Anything shorter goes to errorMessage.
                        if (number.toString().startsWith("2") || number.toString().startsWith("1")) {

                            errorMessage();

                        } else {

                            etdToMobileNumber.setText(number);
                            etdAmount.requestFocus();

                        }

                    } else {

                        errorMessage();

                    }

                }
                break;
        }
    }

    /**
     * Passes the values from the last successful response to FragmentSuccessfullScreen under
     * WHICH_SCREEN=SENDMONEY. It needs stan, bal and datetime to be set, which only the "00"
     * branch of doInBackground does.
     */
    private void migrate() {
        bundle = new Bundle();
        bundle.putString("WHICH_SCREEN", "SENDMONEY");

        if (!stan.isEmpty()) {
            bundle.putString("STAN", "" + stan);
        } else {
            bundle.putString("STAN", "");
        }

        if (!bal.isEmpty()) {
            bundle.putString("BAL", "" + bal);
        } else {
            bundle.putString("BAL", "");
        }

        if (!datetime.isEmpty()) {
            bundle.putString("DATETIME", "" + datetime);
        } else {
            bundle.putString("DATETIME", "");
        }

        replaceScreen(new FragmentSuccessfullScreen(), bundle);

    }

    /**
     * Shows a non-cancellable session-expired notice whose only button logs the user out.
     */
    public void userSessionExipred() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        String message1 = "Session expired\nYou will need to login again !";
        final TextView txt = new TextView(getActivity());
        txt.setText(message1);
        txt.setPadding(10, 35, 10, 10);
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(15);

        builder.setView(txt);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Clears the saved user data first, then opens LoginActivity and finishes the
                // current activity, so Back cannot return to this screen.
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent intent = new Intent(getActivity(), com.selrelix.fastlane.wallet.main.LoginActivity.class);
                startActivity(intent);
                getActivity().finish();

            }
        });

        AlertDialog alert1 = builder.create();
        alert1.show();

    }

    /**
     * Fetches a value for the typed recipient number through HttpClient1 with the "getPic" action
     * and stores it in the static propic.
     */
    private class getProPICUpload extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                {
                    // Any exception from the fetch is swallowed, so propic keeps its earlier value
                    // and onPostExecute still runs.
                    propic = new HttpClient1().getDataFromUrl(etdToMobileNumber.getText().toString(), "getPic");

                    if (propic.equals("")) {

                    }
                }

            } catch (Exception e) {

            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // migrate runs whether or not the fetch succeeded.
                migrate();
            } catch (Exception e) {

            }
        }

    }

    /**
     * Replaces the fragment in R.id.container using the tag "successful" and a fade transition.
     * Adding it to the back stack under "forgot" means Back pops back to this fragment, which then
     * resumes and clears the amount.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, "successful");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("forgot");
        ft.commit();
    }

    /**
     * Clears the number field before showing the message, so a rejected contact never stays in the
     * field.
     */
    private void errorMessage() {
        etdToMobileNumber.setText("");
        MESSAGE = "Not valid mobile number";
        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the activity as resumed to AppsFlyerLib whenever this fragment starts.
        AppsFlyerLib.onActivityResume(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both onPause and onStop report a pause, so a normal stop sends the pause report twice:
        // once from onPause and once from onStop.
        AppsFlyerLib.onActivityPause(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(getActivity());
    }

}
