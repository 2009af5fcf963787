/*
 * Shows the stock of tags for one tag type. The fragment reads the type from its arguments, picks
 * the device IP from Wi-Fi or mobile data, and starts GetStockList once the views are bound.
 * GetStockList builds a TAGLIST request whose Msg parameter is AES-encrypted with the stored
 * transaction key, sends it on a background thread, decrypts the reply and fills the fragment's
 * lists. onPostExecute then reads those lists and the status code on the main thread to fill the
 * RecyclerView and header, show an error dialog that closes the screen, or force a new login when
 * the session has expired.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class Fragment_MyStock_SecPage extends Fragment {

    View rootView;
    LinearLayoutManager layoutManager;
    ImageView back;
    Bundle args;
    RecyclerView lstStock;
    modelStock modelStock;
    ArrayList<modelStock> arrayListModelTran;
    StockAdapter stockadapter;
    /**
     * strTagId comes from the TAGID argument and is sent as TAGTYPE; ip is resolved in
     * onCreateView and sent as MACHINEIP, so both must be set before GetStockList runs.
     */
    String strTagId, ip;

    TextView tvDate, tvType;

    /**
     * Parallel lists with one entry per tag of the decrypted reply at the same index.
     * doInBackground fills them and onPostExecute reads them after it finishes. Nothing here
     * clears them, so a second run on the same fragment appends after the first.
     */
    ArrayList<String> alTagNo = new ArrayList<>();
    ArrayList<String> alTagStatus = new ArrayList<>();
    ArrayList<String> alDate = new ArrayList<>();
    ArrayList<String> alStockType = new ArrayList<>();
    ArrayList<String> alStockDesc = new ArrayList<>();


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__my_stock__sec_page, container, false);
        // Status bar colour can only be set from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for setStatusBarColor to take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null) {
            mMobile.isConnectedOrConnecting();
        }
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi wins when it is connected or connecting; otherwise the mobile-data address is
        // used.
        if (mWifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }
        // Widgets are bound only after ip is set, because setUpWidgets starts the request that
        // sends it.
        setUpWidgets();
        return rootView;
    }

    private void setUpWidgets() {
        args = new Bundle();
        // getArguments() must return a bundle; without one the getString call below throws.
        args = getArguments();
        strTagId = args.getString("TAGID");

        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one back-stack entry only this fragment is popped; otherwise the
                // press is handed to the activity.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        lstStock = rootView.findViewById(R.id.lstStock);
        tvDate = rootView.findViewById(R.id.tvDate);
        tvType = rootView.findViewById(R.id.tvType);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstStock.setLayoutManager(layoutManager);
        try {
            new GetStockList().execute();
        } catch (Exception e) {
        }

    }

    /**
     * Runs once per instance, because URL is extended in doInBackground and an AsyncTask allows a
     * single execute. Its status, errormsg and jsonStr fields carry the outcome from the worker
     * thread to onPostExecute.
     */
    private class GetStockList extends AsyncTask<String, Void, String> {

        String jsonStr;
        private ProgressDialog dialog;
        String currentDateandTime;
        SimpleDateFormat sdf;

        String message, status, originalMessage;
        String MESSAGE;

        private String URL = ConstantDeclaration.url + "?TxnType=TAGLIST";
        String errormsg;

        public GetStockList() {
            // The timestamp is taken when the task is built, just before execute, and goes into
            // the TDTSM field of the encrypted payload in yyyy-MM-dd HH:mm:ss.SSS form.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            currentDateandTime = sdf.format(new Date());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks input until onPostExecute dismisses it, whatever
            // the outcome.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Each run gets one model and a fresh list; the list receives that one model only on
            // status 00.
            modelStock = new modelStock();
            arrayListModelTran = new ArrayList<>();

            try {
                ServiceHandler sh = new ServiceHandler();

                try {
                    // The mobile number is sent in clear as MOBILENO and again inside Msg. Msg is
                    // pipe-separated key=value pairs in the form
                    // MOBILENO=…|TAGTYPE=…|MACHINEIP=…|GUID=…|TDTSM=…, encrypted with the stored
                    // transaction key.
                    URL += "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + ""
                            + "&Msg=" + AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "|TAGTYPE=" + strTagId + "|MACHINEIP=" + ip + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                    if (Log.debugMode.equals("true")) {
                        Log.e("TR URL", "" + URL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // If the call throws, jsonStr stays null and the request is treated as having
                    // no reply.
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }
                } catch (AssertionError | Exception error) {
                }

                // A null body or an HTML page means no usable reply: status stays null, and
                // onPostExecute shows the timeout message.
                if (jsonStr == null || jsonStr.contains("<!DOCTYPE html>")) {
                } else {
                    try {
                        JSONObject jo = new JSONObject(jsonStr);
                        status = jo.get("status").toString();

                        // Status 00 is success: Msg holds an encrypted JSON array of tag objects,
                        // decrypted with the same key used for the request.
                        if (status.equals("00")) {
                            message = jo.get("Msg").toString();
                            originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if (Log.debugMode.equals("true")) {
                                Log.e("originalMessage", originalMessage);
                            }
                            try {
                                // A malformed array, or an entry missing one of the keys, stops
                                // the loop. Entries read before that stay in the lists, and the
                                // model is still added below.
                                JSONArray array = new JSONArray(originalMessage);

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);

                                    alTagNo.add(obj.getString("tag_no"));
                                    alTagStatus.add(obj.getString("TagStatus"));
                                    alDate.add(obj.getString("AsOnDate"));
                                    alStockType.add(obj.getString("name"));
                                    alStockDesc.add(obj.getString("Descr"));
                                }

                            } catch (Exception e) {

                            }
                            // Only tag numbers and statuses go to the adapter's model; date, type
                            // and description feed only the header texts.
                            modelStock.setAlTagNo(alTagNo);
                            modelStock.setAlTagStatus(alTagStatus);

                            arrayListModelTran.add(modelStock);
                        } else if (status.equals("01")) {

                            // On 01 the errormsg field is itself encrypted JSON, and its error
                            // value becomes the dialog text.
                            errormsg = jo.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            JSONObject jo1 = new JSONObject(errormsg);
                            errormsg = jo1.get("error").toString();
                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + errormsg);
                            }
                        } else {//HANDLE ALL OTHER VALUE OF STATUS

                            // Other codes, 101 and 102 included, are decoded the same way. If
                            // decoding fails, the catch below sets a generic text, but status is
                            // already set, so onPostExecute still branches on it.
                            errormsg = jo.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            JSONObject jo1 = new JSONObject(errormsg);

                            errormsg = jo1.get("error").toString();
                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + errormsg);
                            }
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                        errormsg = "Something went wrong !";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The raw response only marks that a reply arrived; onPostExecute works from the
            // parsed fields instead.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                // Both checks are needed: a reply can be non-null yet fail before status is read,
                // for example when it is not valid JSON.
                if (result != null && status != null) {
                    if (status.equals("00")) {
                        stockadapter = new StockAdapter(getActivity(), arrayListModelTran, getFragmentManager(), "second", "MYSTOCK");
                        lstStock.setAdapter(stockadapter);
                        stockadapter.notifyDataSetChanged();

                        // The headers use only the first entry, such as the first AsOnDate. With
                        // an empty array get(0) throws, and the catch below leaves the headers
                        // unchanged while the list adapter is already set.
                        tvDate.setText("Stock as on " + alDate.get(0));
                        tvType.setText(alStockType.get(0) + " " + alStockDesc.get(0));
                    } else if (status.equals("01")) {

                        // The dialog's OK button also leaves this screen.
                        showMessageDialog(getActivity(), errormsg);

                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        // Codes 101 and 102 are compared ignoring case, and both force a new
                        // login.
                        userSessionExipred();
                    } else {//HANDLE ALL OTHER VALUE OF STATUS

                        showMessageDialog(getActivity(), errormsg);
                    }
                } else {
                    // A null result comes from an exception in the outer try of
                    // doInBackground. A response without a readable status also lands here.
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A non-cancelable prompt whose only exit is OK, which clears stored user data, opens
     * LoginActivity and finishes the current activity so back cannot return here.
     */
    public void userSessionExipred() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        // A plain TextView replaces the default message so the text can be centred with its own
        // padding.
        final TextView message = new TextView(getActivity());
        message.setText("Session expired\nYou will need to login again !");
        message.setPadding(10, 35, 10, 10);
        message.setGravity(Gravity.CENTER);

        message.setTextSize(15);
        alertDialogBuilder.setView(message);

        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConstantDeclaration.ClearUserSavedData(getActivity());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds a centred message above a one-pixel grey divider. Its full-width OK button closes the
     * screen with the same back-stack rule as the back arrow.
     */
    public void showMessageDialog(Context context, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        TextView tvmessage = new TextView(context);
        tvmessage.setTextSize(15);
        tvmessage.setText(message);
        tvmessage.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lllp.setMargins(0, 20, 0, 0);
        tvmessage.setPadding(0, 55, 0, 35);
        tvmessage.setLayoutParams(lllp);
        alertDialogBuilder.setView(tvmessage);
        container.addView(tvmessage);
        View view1 = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1);
        view1.setBackgroundColor(context.getResources().getColor(R.color.grey_bg1));
        view1.setLayoutParams(params);
        view1.setPadding(0, 0, 0, 0);
        container.addView(view1);
        // This second setView replaces the first, so the container holding the message and the
        // divider is what appears.
        alertDialogBuilder.setView(container);

        alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }

            }
        });

        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        // getButton returns the button only after show() has built the dialog, so the restyling
        // must follow show().
        Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) b.getLayoutParams();
        b.setBackground(null);
        positiveButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
        b.setLayoutParams(positiveButtonLL);
    }
}
