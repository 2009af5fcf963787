/*
 * Shows the details of one transaction passed in through the fragment's arguments and lets the
 * user send a dispute description for it. Tapping submit checks that the description is not blank,
 * then runs RaiseDisputeService, which encrypts a pipe-delimited message with the stored
 * transaction key, sends it in a GET request and parses the JSON reply. The background step stores
 * the status and decrypted error text in fields that onPostExecute then reads on the main thread
 * to choose a dialog. Tapping "ok" on the result dialog leaves this screen through the back stack,
 * as the back arrow does.
 */
package com.selrelix.fastlane.wallet.views.dispute;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Fragment_Raise_dispute extends Fragment implements View.OnClickListener {
    ImageView back, ivHome;
    View rootView;
    EditText etDescription;
    TextView btnSubmit, tvMake, tvVehNo, tvTotSale, tvReciptNo, tvGrade, tvAddress;
    Bundle arguments;
    /**
     * strTransID comes from the "TxnId" argument and is the only transaction detail sent to the
     * server; strUserMobileNumber is read from preferences and is null if nothing was saved.
     */
    String strTransID, strDisputeDesc, strUserMobileNumber;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setUpWidgets has to run after inflation because it looks up every view through rootView.
        rootView = inflater.inflate(R.layout.fragment__raise_dispute, container, false);
        setUpWidgets();
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one back stack entry the top one is popped; for example, a count
                // of 3 drops to 2. With a count of 0 or 1, the activity's own back handling runs
                // instead.
                int getCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                if (getCount > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        ivHome = rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Role "A" (any case) goes to Fragment_Merchant and any other role goes to
                // Fragment_Home; neither replace is added to the back stack.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant merchant = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, merchant).commit();
                }  else {
                    Fragment_Home home = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, home).commit();
                }
            }
        });
        return rootView;
    }

    private void setUpWidgets() {
        strUserMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.mobile_no, null);
        etDescription = (EditText) rootView.findViewById(R.id.etDescription);
        tvMake = (TextView) rootView.findViewById(R.id.tvMake);
        tvVehNo = (TextView) rootView.findViewById(R.id.tvVehNo);
        tvTotSale = (TextView) rootView.findViewById(R.id.tvTotSale);
        tvReciptNo = (TextView) rootView.findViewById(R.id.tvReciptNo);
        tvGrade = (TextView) rootView.findViewById(R.id.tvGrade);
        tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        arguments = new Bundle();
        // The empty Bundle is replaced at once by the fragment's arguments, so the fragment must
        // be given arguments before it is shown, since getString is called on them directly.
        arguments = getArguments();
        strTransID = arguments.getString("TxnId");
        tvMake.setText(arguments.getString("make"));
        tvVehNo.setText(arguments.getString("vehicleNo"));
        tvTotSale.setText(arguments.getString("amount"));
        tvGrade.setText(arguments.getString("Product"));
        tvAddress.setText(arguments.getString("Address"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // The text is trimmed before the check, so a description of only spaces counts as
                // empty and shows a prompt instead of a request.
                if (etDescription.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter Description.");
                } else {
                    // A fresh task is built on each tap because an AsyncTask instance can be
                    // executed only once.
                    new RaiseDisputeService().execute();
                }
                break;
        }
    }
    /**
     * Sets the bundle as the new fragment's arguments and replaces the container under the tag
     * "TxnHistory". The transaction is added to the back stack, so back returns here.
     */
    public void replaceScreen(Fragment fManager, Bundle bundle) {
        fManager.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fManager, "TxnHistory");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("TxnHistory");
        transaction.commit();
    }
    /**
     * Builds a dialog that shows the message centred above a 1-pixel grey line, with a full-width,
     * borderless "ok" button that also closes this screen.
     */
    public void showMessageDialog(Context context, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        final LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.VERTICAL);

        final TextView tv_msg = new TextView(context);  // set custom layout to message textview
        tv_msg.setTextSize(15);
        tv_msg.setText(message);
        tv_msg.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mLparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLparam.setMargins(0, 20, 0, 0);
        tv_msg.setPadding(0, 55, 0, 35);
        tv_msg.setLayoutParams(mLparam);
        // The later setView(lay) replaces this view, so the dialog shows the layout holding both
        // the text and the line.
        builder.setView(tv_msg);
        lay.addView(tv_msg);

        final View line = new View(context);  //View Element For giving horizontal line above ok button
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        line.setBackgroundColor(getResources().getColor(R.color.grey_bg1));
        line.setLayoutParams(layoutParams);
        line.setPadding(0, 0, 0, 0);
        lay.addView(line);
        builder.setView(lay);

        // After dismissing, it applies the same back stack rule as the back arrow, so a confirmed
        // result always navigates away from the dispute form.
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int getCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                if (getCount > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        final AlertDialog alertDialog1 = builder.create();
        // getButton returns the positive button only after show() has built the dialog, so the
        // button styling must follow this call.
        alertDialog1.show();
        final Button btnPositive = alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE);
        final LinearLayout.LayoutParams leftPositiveButtonLL = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        btnPositive.setBackground(null);
        leftPositiveButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
        btnPositive.setLayoutParams(leftPositiveButtonLL);
    }

    /**
     * Runs the dispute request off the main thread. The fields filled in doInBackground are read
     * in onPostExecute, which AsyncTask runs after the background step with its writes visible.
     */
    private class RaiseDisputeService extends AsyncTask<String, Void, String> {
        private String URL = ConstantDeclaration.url + "?TxnType=RAISEDISPUTE";
        String MSG, MESSAGE, jsonStr, status, errormsg;
        private ProgressDialog dialog;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is fixed when the task is constructed, that is, at the tap, to the
         * millisecond in the yyyy-MM-dd HH:mm:ss.SSS pattern.
         */
        String currentDateandTime = sdf.format(new Date());
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The progress dialog cannot be cancelled, so the user waits for the reply. Any
                // failure to show it, such as a detached fragment, is swallowed.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    if (Log.debugMode.equals("true")) {
                        Log.e("Url", "" + URL + "&MOBILENO=" + strUserMobileNumber + "&Msg=" + "MOBILENO=" + strUserMobileNumber + "|TRANSID=" + strTransID + "|DESCRIPTION=" + etDescription.getText().toString().trim() + "|TDTSM=" + currentDateandTime);
                    }
                    // The mobile number goes in the query in clear text and again inside Msg,
                    // which is the AES encryption of "MOBILENO=m|TRANSID=t|DESCRIPTION=d|TDTSM=ts"
                    // under the saved transaction key. If encryption throws, null is returned and
                    // the timeout dialog is shown.
                    URL = URL + "&MOBILENO=" + strUserMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + strUserMobileNumber + "|TRANSID=" + strTransID + "|DESCRIPTION=" + etDescription.getText().toString().trim() + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                if (Log.debugMode.equals("true")) {
                    Log.e("DisputeList", "" + URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                // An HTML page means the server did not answer with JSON. The message is posted to
                // the UI thread because a dialog cannot be created from this background thread.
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
                        // Status "00" means success, and the decrypted Msg is only logged. Any
                        // other status carries an encrypted errormsg that decrypts to JSON. For
                        // example, {"error":"text"} leaves errormsg as "text" for onPostExecute to
                        // show.
                        if (status.equals("00")) {
                            MSG = jsonObj.get("Msg").toString();
                            MSG = AES.decrypt(MSG, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + MSG);
                            }
                        } else {
                            errormsg = jsonObj.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            JSONObject jsonObj1 = new JSONObject(errormsg);
                            errormsg = jsonObj1.get("error").toString();
                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + errormsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse or decrypt failure returns null, which onPostExecute turns
                        // into the timed-out message.
                        return null;
                    }
                }
                // The raw response is returned whatever its status. Null comes back when an
                // exception escapes or the request or response cannot be handled, and
                // onPostExecute reports that as a timeout.
                return jsonStr;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The progress dialog is dismissed before any branch, so it closes whether the
                // request succeeded, failed or returned nothing.
                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            // The reply is parsed and Msg decrypted a second time. The result is
                            // only logged; the success dialog text does not depend on it.
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            MSG = jsonObj.get("Msg").toString();
                            MSG = AES.decrypt(MSG, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + MSG);
                            }
                            try {
                                arguments = new Bundle();
                                arguments.putString("Option", "All");
                                // The fixed success text is shown, and tapping its "ok" button
                                // pops back to the previous screen.
                                showMessageDialog(getActivity(), "Dispute rasied successfully.");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equals("01")) {
                            showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("02")) {
                            showMessageDialog(getActivity(), errormsg);
                        } else {
                            showMessageDialog(getActivity(), errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null result covers failed encryption, an unparseable or undecryptable
                    // reply, and exceptions in the background step, not only a real timeout.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }
}
