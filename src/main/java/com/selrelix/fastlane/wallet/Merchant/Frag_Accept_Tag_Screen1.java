/*
 * Fetches a list of tag entries with counts from the server and shows them in a RecyclerView, or
 * shows an error dialog or a forced re-login. onCreateView picks the device IP from WiFi or mobile
 * data, then setUpWidgets wires the back button and list and starts GetTagList. The task's
 * background step sends the mobile number and an AES-encrypted message and fills the fragment's
 * parallel lists and model from the decrypted reply. Its UI step then branches on the reply's
 * status. Those lists, the model and the task's status and error fields are written off the UI
 * thread and read only after the task completes.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.StockAdapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.modelStock;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Frag_Accept_Tag_Screen1 extends Fragment {

    View rootView;
    StockAdapter stockadapter;
    /**
     * After a "00" reply this holds exactly one modelStock that wraps all rows; it is what
     * StockAdapter receives.
     */
    ArrayList<modelStock> arrayListModelTran;
    modelStock modelStock;
    /**
     * Set in onCreateView before the task starts; it is embedded only in the encrypted part of the
     * request, not in the plain query.
     */
    String ip;
    ImageView back;

    RecyclerView lstStock;
    LinearLayoutManager layoutManager;
    TextView tvDate;

    /**
     * Parallel lists: index i of each describes element i of the decrypted JSON array. alDate is
     * never handed to the model; only its first entry feeds the date header.
     */
    ArrayList<String> alStockType = new ArrayList<>();
    ArrayList<String> alStockDesc = new ArrayList<>();
    ArrayList<String> alStockCount = new ArrayList<>();
    ArrayList<String> alDate = new ArrayList<>();
    ArrayList<String> alTagId = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag__accept__tag__screen1, container, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.light_blue));
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A WiFi network that is connected or still connecting selects the WiFi address helper;
        // any other state falls back to the mobile-data helper.
        boolean wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        if (wifi) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        // Every log call in this file is gated on this string flag, so responses and decrypted
        // payloads are logged only when it reads "true".
        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }

        setUpWidgets();

        return rootView;
    }

    private void setUpWidgets() {

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment when there is more than one back-stack entry; otherwise the
                // activity handles back itself. The Ok button of showMessageDialog follows the
                // same rule.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        lstStock = (RecyclerView) rootView.findViewById(R.id.lstStock);
        tvDate = (TextView) rootView.findViewById(R.id.tvDate);
        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        lstStock.setLayoutManager(layoutManager);

        // Any failure starting the task is swallowed, leaving the list empty with no message
        // shown.
        try {
            new GetTagList().execute();
        } catch (Exception e) {
        }

    }

    private class GetTagList extends AsyncTask<String, Void, String> {


        String jsonStr;
        String MESSAGE;

        String message;
        String errormsg;
        String status;
        String originalMessage;

        private ProgressDialog dialog;
        /**
         * One URL per task instance; doInBackground appends the query, so each run starts from the
         * bare TxnType address.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=ACCEPTTAGCOUNT";


        /**
         * The timestamp is taken when the task object is constructed in setUpWidgets, not when the
         * request is sent. It is formatted to milliseconds as year-month-day hour:minute:second.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            // Replaced on each run, so a new task never adds rows to an earlier result.
            modelStock = new modelStock();
            arrayListModelTran = new ArrayList<>();

            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // The mobile number travels both in clear and inside Msg, which is a
                    // pipe-separated key=value string encrypted with the stored transaction key.
                    // If building it throws, the bare URL is still requested.
                    URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg="
                            + AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "|MACHINEIP=" + ip
                            + "|GUID=" + ConstantDeclaration.GUID
                            + "|TDTSM=" + currentDateandTime
                            , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                    if (Log.debugMode.equals("true")) {
                        Log.e("TR URL", "" + URL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // If this call fails, jsonStr stays null. The contains check below then throws
                    // NullPointerException, the outer catch returns null, and onPostExecute shows
                    // the timeout message.
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }
                } catch (AssertionError | Exception e) {

                }

                // An HTML page is passed on as is, without parsing
                if (jsonStr.contains("<!DOCTYPE html>") == false) {


                    if (jsonStr != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);

                            // Only "00" carries a payload, in "Msg". Every other status carries an
                            // encrypted "errormsg" whose decrypted JSON holds the text under
                            // "error".
                            status = jsonObject.get("status").toString();
                            if (status.equals("00")) {

                                message = jsonObject.get("Msg").toString();

                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }

                                // Cleared because the lists are fragment fields; without this a
                                // repeated run would append to the old rows.
                                alStockType.clear();
                                alStockDesc.clear();
                                alStockCount.clear();
                                alDate.clear();
                                alTagId.clear();
                                JSONArray mainArray = null;
                                // Keys are added one at a time, so a missing key ends the loop
                                // mid-element. For example, element 2 lacking "ID" leaves the
                                // first four lists with three entries and alTagId with two. The
                                // empty catch still lets the model be built from whatever was
                                // added.
                                try {
                                    mainArray = new JSONArray(originalMessage);
                                    for (int i = 0; i < mainArray.length(); i++) {

                                        JSONObject childJSONObject = mainArray.getJSONObject(i);

                                        alStockType.add(childJSONObject.getString("name"));
                                        alStockDesc.add(childJSONObject.getString("Descr"));
                                        alStockCount.add(childJSONObject.getString("TagCount"));
                                        alDate.add(childJSONObject.getString("AsOnDate"));
                                        alTagId.add(childJSONObject.getString("ID"));

                                    }

                                } catch (Exception ex) {

                                }

                                // Four lists are attached to one model; alDate is left out.
                                modelStock.setAlStockTYpe(alStockType);
                                modelStock.setAlStockDesc(alStockDesc);
                                modelStock.setAlStockCount(alStockCount);
                                modelStock.setAlTagId(alTagId);
                                arrayListModelTran.add(modelStock);


                            } else if (status.equals("01")) {
                                // The "01" branch and the final else do the same decoding; they
                                // differ only in how onPostExecute reacts to the status.
                                errormsg = jsonObject.get("errormsg").toString();

                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                JSONObject jsonObject2 = new JSONObject(errormsg);

                                errormsg = jsonObject2.get("error").toString();

                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }

                            } else {

                                errormsg = jsonObject.get("errormsg").toString();

                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                JSONObject jsonObject2 = new JSONObject(errormsg);

                                errormsg = jsonObject2.get("error").toString();

                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }

                            }
                        } catch (Exception e) {
                            // status may already be set at this point. In that case onPostExecute
                            // shows this generic text through its status branch; if "status"
                            // itself was missing, the null check routes to the timeout message
                            // instead.
                            e.printStackTrace();
                            errormsg = "Something went wrong !";
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The raw body is returned only as a non-null signal; onPostExecute reads the parsed
            // fields, not this string.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();

            try {
                // Both conditions are needed: an HTML page or an unparseable body returns non-null
                // with status still null.
                if (result != null && status != null) {
                    try {
                        if (status.equals("00")) {
                            stockadapter = new StockAdapter(getActivity(), arrayListModelTran, getFragmentManager(), "first", "ACCEPTTAG1");
                            lstStock.setAdapter(stockadapter);
                            stockadapter.notifyDataSetChanged();

                            // An empty array makes get(0) throw. The inner catch absorbs it, so
                            // the adapter is set but the header keeps its layout text.
                            tvDate.setText("Stock as on "+alDate.get(0));

                        } else if (status.equals("01")) {
                            showMessageDialog(getActivity(), errormsg);
                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            // These two codes are compared ignoring case and lead to a forced
                            // logout rather than a message.
                            userSessionExipred();
                        } else {
                            showMessageDialog(getActivity(), errormsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }//Resp NULL
                else {
                    // A null result covers any exception that escaped doInBackground, not only a
                    // timeout. A body without a readable status also lands here.
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The dialog cannot be dismissed without pressing Ok. Ok clears the saved user data first,
     * then opens LoginActivity and finishes the current activity.
     */
    public void userSessionExipred() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(false);
        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Session expired\nYou will need to login again !");
        myMsg.setPadding(10, 35, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(15);
        builder.setView(myMsg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                ConstantDeclaration.ClearUserSavedData(getActivity());

                Intent gotoLogin = new Intent(getActivity(), LoginActivity.class);
                startActivity(gotoLogin);

                getActivity().finish();


            }
        });
        builder.create().show();
    }

    /**
     * Dismissing with Ok also navigates back, so every error reply leaves this screen.
     */
    public void showMessageDialog(final Context context, final String messageString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setTextSize(15);
        message.setText(messageString);
        message.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parms.setMargins(0, 20, 0, 0);

        message.setPadding(0, 55, 0, 35);

        message.setLayoutParams(parms);

        builder.setView(message);

        layout.addView(message);

        View viewline = new View(context);
        LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        viewline.setBackgroundColor(context.getResources().getColor(R.color.grey_bg1));
        viewline.setLayoutParams(line);
        viewline.setPadding(0, 0, 0, 0);
        layout.addView(viewline);

        // This second setView replaces the earlier one, so the message and the 1px grey divider
        // together form the content.
        builder.setView(layout);

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }


            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();


        // The button exists only after show(); fetched earlier, getButton would return null. The
        // cast assumes the dialog's button bar uses LinearLayout params.
        Button btnok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnok.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        btnok.setLayoutParams(layoutParams);
    }


}
