/*
 * Fetches and shows the order statuses for the signed-in mobile number. When the view is created,
 * setUpWidgets reads the saved mobile number and picks a device IP, using the Wi-Fi address when
 * Wi-Fi is connected. It then wires the back and home buttons, prepares the RecyclerView and
 * starts the inner AsyncTask. The task sends an AES-encrypted request under the saved transaction
 * key, decrypts and parses the reply into alOrderStatus, and then either fills the list, shows the
 * session-expired dialog for status 101 or 102, or shows error text in tvRecord. The fields
 * status, errormsg and model are written in the background step and read in onPostExecute.
 */
package com.selrelix.fastlane.wallet.views.vehicleFlow;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.OrderStatusAdapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.ModelOrderstatus;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * alOrderStatus is filled by the background task and only handed to an adapter once the request
 * has succeeded.
 */
public class Fragment_Order_Status extends Fragment {
    View rootView;
    RecyclerView rvOrderStatus;

    OrderStatusAdapter adapter;
    ImageView back, ivHome;
    TextView tvRecord;

    /**
     * Device address chosen in setUpWidgets; it is sent inside the encrypted request as MACHINEIP.
     */
    String ip;
    String userMobileNumber;
    ArrayList<ModelOrderstatus> alOrderStatus = new ArrayList<>();
    /**
     * Array parsed from the decrypted reply; the catch block checks it for null to tell a failed
     * parse from a successful one.
     */
    ModelOrderstatus[] model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; setUpWidgets needs rootView set before it
        // looks up any views.
        rootView = inflater.inflate(R.layout.fragment_order_status, container, false);
        setUpWidgets();
        return rootView;
    }

    private void setUpWidgets() {
        // Mobile number saved earlier in preferences; it goes into both the plain MOBILENO query
        // parameter and the encrypted message.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile network info can be absent, so it is null-checked before its state is read.
        boolean cellular = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        boolean wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        // When Wi-Fi is connected or connecting, its address wins over the mobile-data address.
        if (wifi) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        // debugMode is compared as a string, so only the exact text "true" turns this logging on.
        if(Log.debugMode.equals("true")){
            Log.e("IP", "" + ip);
        }

        back = (ImageView)rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one back-stack entry, only this fragment is popped; otherwise the
                // activity handles back, which may close it.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();

                }
            }
        });

        ivHome = (ImageView)rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home replaces whatever is in R.id.container with a new dashboard, and the
                // transaction is not added to the back stack.
                Fragment_Home dash= new Fragment_Home();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction()
                        .replace(R.id.container, dash);
                fragmentTransaction.commit();                    }
        });

        tvRecord = (TextView)rootView.findViewById(R.id.tvRecord);
        rvOrderStatus = (RecyclerView)rootView.findViewById(R.id.rvOrderStatus);

        // The animation is scheduled here and again in onPostExecute, so rows slide in once the
        // filled adapter is attached.
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);
        rvOrderStatus.setLayoutAnimation(layoutAnimationController);
        rvOrderStatus.scheduleLayoutAnimation();

        rvOrderStatus.setAdapter(adapter);
        rvOrderStatus.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
        rvOrderStatus.setLayoutManager(manager);
        // The request starts as soon as the views are ready; its results come back through
        // onPostExecute.
        new ClsSDSTAGREQUESTSTATUS().execute();
    }

    /**
     * Runs the status request: onPreExecute builds the URL and shows a non-cancellable progress
     * dialog, doInBackground fetches and decodes, and onPostExecute updates the views.
     */
    private class ClsSDSTAGREQUESTSTATUS extends AsyncTask<String, Void, String> {
        private String URL = ConstantDeclaration.reqURL + "?TxnType=SDSTAGREQUESTSTATUS";
        private ProgressDialog dialog;
        String jsonStr;
        String status,errormsg;
        String originalMessage;
        String MESSAGE;
        /**
         * The timestamp is fixed when the task object is created, with millisecond precision, and
         * is sent as TDTSM in the encrypted message.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        String strTimeStamp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The URL gets the plain MOBILENO plus Msg, which holds the pipe-separated fields
                // encrypted with the saved transaction key. If encryption throws, the URL keeps
                // only TxnType and the request still goes out.
                URL = URL  + "&MOBILENO=" + userMobileNumber +
                        "&Msg=" + AES.encrypt("MOBILENO="+userMobileNumber+"|COUNTRYID=10003|GUID="+ ConstantDeclaration.GUID +"|MACHINEIP="+ip+"|TDTSM="+currentDateandTime,
                        SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Any failure to show the progress dialog is swallowed so the request can still
                // run.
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
                jsonStr = new ServiceHandler().makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                // A reply containing an HTML doctype is treated as a failure; the dialog is posted
                // with runOnUiThread because this method runs off the UI thread.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                        }
                    });
                } else if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        status = jsonObject.get("status").toString();
                        // Status "00" means success: Msg holds an encrypted JSON array that Gson
                        // maps straight into ModelOrderstatus objects.
                        if (status.equals("00")) {
                            originalMessage = jsonObject.get("Msg").toString();
                            originalMessage = AES.decrypt(originalMessage,SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));
                            Log.e("ORGMSG",""+originalMessage);
                            model = new Gson().fromJson(originalMessage,ModelOrderstatus[].class);
                            Log.e("AddressLine 1",""+model[0].getAddressLine1());
                            alOrderStatus.addAll(Arrays.asList(model));

                        } else {
                            // For any other status, errormsg is itself encrypted JSON, and its
                            // "error" field holds the text later shown in tvRecord.
                            errormsg = jsonObject.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));
                            jsonObject = new JSONObject(errormsg);
                            errormsg = jsonObject.get("error").toString();

                            if (Log.debugMode.equals("true")) {
                            Log.e("MSG", "" + errormsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Every JSON, decrypt or parse failure lands here. A missing status, or
                        // "00" without a parsed model, is reset to "" so that the next check swaps
                        // in the generic text. For example, if decryption fails on a "05" reply,
                        // status stays "05" and errormsg becomes "Something went wrong.".
                        if (status == null || ("00".equals(status) && model == null)) {
                            status = "";
                        }
                        if (!"00".equals(status)) {
                            errormsg = "Something went wrong.";
                        }
                    }
                }
            } catch (Exception e) {
                // A null result is read in onPostExecute as a timed-out request.
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // If the fragment has left its activity, only the dialog is dismissed, since touching
            // views or getActivity would fail.
            if (isDetached() || !isAdded()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            try {
                dialog.dismiss();

                if (result != null) {
                    if (status.equals("00")) {

                        // The adapter is created only here, from the list filled in
                        // doInBackground.
                        adapter = new OrderStatusAdapter(getActivity(),alOrderStatus);
                        rvOrderStatus.setAdapter(adapter);

                        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);
                        rvOrderStatus.setLayoutAnimation(layoutAnimationController);
                        rvOrderStatus.scheduleLayoutAnimation();

                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {

                        // Statuses 101 and 102 are both treated as an expired session.
                        userSessionExipred();

                    } else {

                        // Any other status shows either the server's decrypted error text or the
                        // generic text set in the catch block.
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                    }
                } else {
                    // A null result from doInBackground is reported to the user as a timeout.
                    MESSAGE = "Request timed out \n please try again.";
                    tvRecord.setVisibility(View.VISIBLE);
                    tvRecord.setText(MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a non-cancellable dialog. Its OK button clears the saved user data, opens
     * LoginActivity and finishes the current activity, so back does not return here.
     */
    public void userSessionExipred() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setCancelable(false);
        TextView tv = new TextView(getActivity());
        tv.setText("Session expired\nYou will need to login again ");
        tv.setPadding(10, 35, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        alert.setView(tv);
        alert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        ConstantDeclaration.ClearUserSavedData(getActivity());
                        Intent in = new Intent(getActivity(),
                                LoginActivity.class);
                        startActivity(in);
                        getActivity().finish();

                    }
                });

        alert.show();
    }
}
