/*
 * Sends one encrypted add-money or tag-purchase request and shows the amount and gateway while it
 * runs. AddMoneyService reads its inputs from args and preferences when built on the main thread.
 * It calls the server and decrypts the reply in the background. In onPostExecute it saves the
 * stage IDs and opens a success screen, signs the user out, or shows the error. The stored
 * transaction key both encrypts the request and decrypts the reply.
 */
package com.selrelix.fastlane.wallet.views.addMoney;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.HttpClient1;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.ActivitySuccessfullScreen;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Add money, step two: pays AMOUNT through the chosen payment gateway (SELECTEDPG, OPTIONID) at
 * HttpClient1.ADDMONEY_URL, once when the screen is created. Paid money opens the add-money success
 * screen with the new balance and stores the onboarding stage that the reply carries; a tag purchase from Fragment_BuyTag (WHICHSCREEN "BUYTAG", TAGTYPE,
 * QUANTITY) opens the tag purchase success screen. Otherwise the gateway's answer is shown.
 */
public class Fragment_AddMoneyNxtScn extends Fragment {

    View rootView;
    Bundle args;

    public Fragment_AddMoneyNxtScn() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads args, so it must be set here; onCreate always runs before
        // onCreateView.
        args = getArguments() == null ? new Bundle() : getArguments();
        // Here rather than in onCreateView, so that coming back to this screen does not pay again.
        if (savedInstanceState == null) {
            new AddMoneyService().execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_money_next, container, false);
        // The option is appended only when present: gateway A with option B shows "A - B", with no
        // option just "A".
        String option = args.getString("OPTIONNAME", "");
        ((TextView) rootView.findViewById(R.id.tvAmount)).setText(getResources().getString(R.string.rup_sym) + " " + args.getString("AMOUNT", ""));
        ((TextView) rootView.findViewById(R.id.tvGateway)).setText(args.getString("SELECTEDPGNAME", "") + (option.isEmpty() ? "" : " - " + option));
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityHomeScreen asks "Do you want to go back ?" for this screen (tag "ADDMONEYPG").
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

    private class AddMoneyService extends AsyncTask<String, Void, String> {
        /**
         * status is filled before any decryption, so whenever doInBackground returns a body it is
         * non-null; message is set only for "00" and errormsg only otherwise.
         */
        String jsonStr, status, message, errormsg;
        /**
         * These initialisers run when the task is built in onCreate, on the main thread while the
         * fragment is attached, so the timestamp marks that moment.
         */
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        String userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        /**
         * This key encrypts Msg and decrypts both Msg and errormsg of the reply.
         */
        String key = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null);
        private ProgressDialog dialog;
        private String URL = HttpClient1.ADDMONEY_URL + "TxnType=SADDMONEY";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Msg holds KEY=value pairs joined by "|"; missing arguments become empty values
                // and WHICHSCREEN defaults to ADDMONEY. AES returns URL-safe Base64 without line
                // breaks, appended unescaped; the mobile number goes both in clear and inside Msg.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|AMOUNT=" + args.getString("AMOUNT", "")
                        + "|PGID=" + args.getString("SELECTEDPG", "") + "|OPTIONID=" + args.getString("OPTIONID", "") + "|MODE=" + args.getString("MODE", "")
                        + "|WHICHSCREEN=" + args.getString("WHICHSCREEN", "ADDMONEY") + "|TAGTYPE=" + args.getString("TAGTYPE", "")
                        + "|QUANTITY=" + args.getString("QUANTITY", "") + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, key);
                jsonStr = new ServiceHandler().makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                // Any failure from here on (no reply, the SSLHandshakeException text, a missing
                // field or a failed decryption) ends in the catch, and the null return is reported
                // as a time-out.
                JSONObject jsonObj = new JSONObject(jsonStr);
                status = jsonObj.get("status").toString();
                // 00: Msg holds the paid order; else errormsg holds the gateway's or the server's answer.
                if (status.equals("00")) {
                    message = AES.decrypt(jsonObj.get("Msg").toString(), key);
                } else {
                    // errormsg decrypts to a JSON object whose "error" field becomes the text
                    // shown to the user.
                    errormsg = new JSONObject(AES.decrypt(jsonObj.get("errormsg").toString(), key)).get("error").toString();
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // Null means doInBackground failed at any step, not only on a network timeout.
                if (result == null) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again.");
                } else if (status.equals("00")) {
                    JSONObject order = new JSONObject(message);
                    // Both stage IDs are read before either is saved, so if one is missing neither
                    // is stored, and this catch lets the success screen open anyway.
                    try {
                        String strNextStage = order.getString("NextStageID");
                        String strLastStage = order.getString("LastStageID");
                        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, strNextStage);
                        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.lastStage, strLastStage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Compared ignoring case; a missing WHICHSCREEN is null and falls through to
                    // the add-money success screen.
                    if ("BUYTAG".equalsIgnoreCase(args.getString("WHICHSCREEN"))) {
                        startActivity(new Intent(getActivity(), ActivitySuccessfullScreen.class).putExtra("WHICH_SCREEN", "BUYTAG")
                                .putExtra("TagRequestID", order.getString("OrderId")).putExtra("DATETIME", order.getString("DATETIME")));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("WHICH_SCREEN", "ADDMONEY");
                    // STAN, BAL and DATETIME must be present; a missing one throws into the outer
                    // catch after the dialog is dismissed, so no screen opens.
                    bundle.putString("STAN", order.getString("STAN"));
                    bundle.putString("BAL", order.getString("BAL"));
                    bundle.putString("DATETIME", order.getString("DATETIME"));
                    FragmentSuccessfullScreen fragment = new FragmentSuccessfullScreen();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, fragment, "successful");
                    transaction.addToBackStack("successful");
                    transaction.commit();
                } else if (status.equals("101") || status.equals("102")) {
                    ConstantDeclaration.ClearUserSavedData(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    // Any other status shows the decrypted gateway or server error.
                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
