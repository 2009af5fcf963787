/*
 * Shows the signed-in user's disputed transactions as a list, fetched from the wallet server when
 * the view is created. onCreateView inflates the layout and calls setUpScreens, which reads the
 * stored mobile number, picks the device IP and starts GetTxnList. That task sends an
 * AES-encrypted request, decrypts the reply and fills a set of parallel lists, one list per field,
 * all sharing the same row index. onPostExecute then hands six of those lists to
 * DisputeListAdapter, or shows the server's error text in tvRecord. The back arrow swaps the
 * container to the merchant or home screen, depending on the login role.
 */
package com.selrelix.fastlane.wallet.views.dispute;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Dispute_Transaction extends Fragment {

    View rootView;
    ListView lvDisputeTxn;
    ImageView back;
    String ip, strUserMobileNumber;
    TextView tvRecord;
    Dialog chooserDialog;
    /**
     * These lists are filled together, one entry per dispute and in response order, so index i in
     * every list describes the same row; the adapter reads them by that shared position.
     */
    ArrayList<String> alTransID = new ArrayList<>();
    ArrayList<String> alDescription = new ArrayList<>();
    ArrayList<String> alDateTime = new ArrayList<>();
    ArrayList<String> alTime = new ArrayList<>();
    ArrayList<String> alAmount = new ArrayList<>();
    ArrayList<String> alDrCr = new ArrayList<>();
    ArrayList<String> alTxnType = new ArrayList<>();
    ArrayList<String> alTxnStatus = new ArrayList<>();
    ArrayList<String> alVehNo = new ArrayList<>();
    ArrayList<String> alVehMake = new ArrayList<>();
    ArrayList<String> alFuelType = new ArrayList<>();
    ArrayList<String> alISDisputeRaised = new ArrayList<>();
    String strDesc, strTransID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Records this screen as the current one in a static field of the home activity, before
        // the views are wired up.
        rootView = inflater.inflate(R.layout.fragment__dispute__transaction, container, false);
        ActivityHomeScreen.whichFragment = "Dispute";
        setUpScreens();
        // setStatusBarColor only exists from API 21, so older devices keep their default status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        back = (ImageView) rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role "A" (compared ignoring case) returns to the merchant screen; every other
                // role returns to home. The replace is not added to the back stack.
                if(FragmentLoginScreen.role.equalsIgnoreCase("A")){
                    Fragment_Merchant fragment_merchant=new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container,fragment_merchant).commit();
                }else {
                    Fragment_Home fragment_home=new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container,fragment_home).commit();
                }
            }
        });
        return rootView;
    }

    /**
     * Must run after rootView is inflated, since every lookup here goes through it. The mobile
     * number defaults to null when none is stored, and that null would then be sent as text in the
     * request.
     */
    private void setUpScreens() {
        lvDisputeTxn = (ListView) rootView.findViewById(R.id.lvDisputeTxn);
        tvRecord = (TextView) rootView.findViewById(R.id.tvRecord);
        strUserMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null)
            mMobile.isConnectedOrConnecting();
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Takes the Wi-Fi address when Wi-Fi is connected or connecting; otherwise it asks for the
        // mobile-data address. Either way the IP ends up in the encrypted request payload.
        if (mWifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        if (Log.debugMode.equals("true"))
            Log.e("IP", "" + ip);
        try {
            // execute runs doInBackground off the UI thread; onPreExecute and onPostExecute run on
            // the UI thread around it.
            new GetTxnList().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The String result doubles as a success flag: the raw response body means the request went
     * through, and null means something failed before a usable reply was read.
     */
    private class GetTxnList extends AsyncTask<String, Void, String> {

        /**
         * doInBackground appends query parameters to this field, so each task instance builds
         * exactly one URL; a new instance is created per request.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=TRANSLIST";
        private ProgressDialog dialog;
        String jsonStr, MESSAGE, status, MSG, errormsg;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is taken when the task object is built, not when the request is sent, with
         * millisecond precision in the SimpleDateFormat pattern above.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog cannot be cancelled, so the user waits for onPostExecute to dismiss
                // it. Exceptions are swallowed, for example getResources throwing when the
                // fragment is no longer attached.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Making a request to url and getting response
                ServiceHandler sh = new ServiceHandler();
                JSONObject jObj;
                try {
                    // The plain payload is pipe-separated key=value pairs, shaped like
                    // MOBILENO=<number>|TDTSM=<timestamp>|MACHINEIP=<ip>.
                    String str = "MOBILENO=" + strUserMobileNumber + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip;
                    // The payload is encrypted with the transaction key kept in shared
                    // preferences, while the mobile number also travels unencrypted as its own
                    // query parameter. Any failure here returns null, which later shows the
                    // timeout dialog.
                    URL = URL + "&MOBILENO=" + strUserMobileNumber + "&Msg=" + AES.encrypt(str, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                if (Log.debugMode.equals("true"))
                    Log.e("DisputeList", "" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);

                // An HTML page in place of JSON is taken as a server-side error. The dialog is
                // posted to the UI thread because doInBackground cannot touch views.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else if (jsonStr != null) {

                    try {
                        jObj = new JSONObject(jsonStr);
                        status = jObj.get("status").toString();
                        // Status "00" is success; its Msg field holds AES ciphertext of a JSON
                        // array of dispute records.
                        if (status.equals("00")) {
                            MSG = AES.decrypt(jObj.get("Msg").toString(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if (Log.debugMode.equals("true"))
                                Log.e("MSG", "" + MSG);

                            JSONArray jsonArrayResponse = new JSONArray(MSG);
                            // Each record appends one value to every list, which keeps the indices
                            // aligned. JSONObject.get throws when a key is absent, and the catch
                            // below then makes the task return null.
                            for (int q = 0; q < jsonArrayResponse.length(); q++) {
                                JSONObject object = jsonArrayResponse.getJSONObject(q);
                                alTransID.add(object.get("dispute_no").toString());
                                alDateTime.add(object.get("tran_date").toString());
                                alDescription.add(object.get("desc").toString());
                                alAmount.add(object.get("tran_amount").toString());
                                alISDisputeRaised.add(object.get("DisputeStatus").toString());
                                alDrCr.add(object.get("drcr").toString());
                                alTxnType.add(object.get("TransType").toString());
                                alTxnStatus.add(object.get("RespoceName").toString());
                                alVehMake.add(object.get("Make_Name").toString());
                                alVehNo.add(object.get("vcrVehicleno").toString());
                                alFuelType.add(object.get("vcrFuelType").toString());
                                alTime.add(object.get("vcrFuelType").toString());

                                if (Log.debugMode.equals("true"))
                                    Log.e("TransID", "" + object.get("TransID").toString());

                            }


                        } else {
                            // On a non-success status, errormsg is itself encrypted JSON. It is
                            // decrypted with the same key, and its "error" field becomes the plain
                            // text shown in tvRecord.
                            errormsg = jObj.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            JSONObject object = new JSONObject(errormsg);
                            errormsg = object.get("error").toString();
                            if (Log.debugMode.equals("true"))
                                Log.e("MSG", "" + errormsg);

                        }

                    } catch (final Exception e) {
                        e.printStackTrace();
                        return null;
                    }

                }

            } catch (Exception ex) {
                return null;
            }
            // Returning the raw body rather than the parsed data is enough, because the parsed
            // results are already in the outer lists and in status/errormsg.
            return jsonStr;
        }


        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            try {
                // The progress dialog is dismissed first, so it goes away whatever branch follows.
                dialog.dismiss();
                if (file_url != null) {
                    try {
                        // Only "00" builds the list. Statuses "01", "02" and anything else all
                        // show errormsg in tvRecord, which the layout otherwise keeps out of view.
                        if (status.equals("00")) {
                            DisputeListAdapter adapter = new DisputeListAdapter(getActivity(),alDateTime,alVehNo,alVehMake,alFuelType,alTransID,alISDisputeRaised);
                            lvDisputeTxn.setAdapter(adapter);
                        } else if (status.equals("01")) {
                            tvRecord.setVisibility(View.VISIBLE);
                            tvRecord.setText(errormsg);
                        } else if (status.equals("02")) {
                            tvRecord.setVisibility(View.VISIBLE);
                            tvRecord.setText(errormsg);
                        } else {
                            tvRecord.setVisibility(View.VISIBLE);
                            tvRecord.setText(errormsg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // A null result covers encryption, network and parsing failures alike, so they
                    // all show this one generic message.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception ex) {
            }

        }


    }

    /**
     * Binds one row per dispute ID. getCount comes from the ID list, so every other list passed in
     * must hold at least as many entries.
     */
    public class DisputeListAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<String> alTxnId1 = new ArrayList<>();

        ArrayList<String> alDateTime = new ArrayList<>();
        ArrayList<String> alIsDisputed = new ArrayList<>();
        ArrayList<String> alVehNo = new ArrayList<>();
        ArrayList<String> alVehMake = new ArrayList<>();
        ArrayList<String> alFuelType = new ArrayList<>();

        public DisputeListAdapter(Context context, ArrayList<String> alDateTime, ArrayList<String> alVehNo, ArrayList<String> alVehMake, ArrayList<String> alFuelType, ArrayList<String> alTxnId1, ArrayList<String> alIsDisputed) {
            this.mContext = context;
            this.alTxnId1 = alTxnId1;
            this.alDateTime = alDateTime;
            this.alIsDisputed = alIsDisputed;
            this.alVehNo = alVehNo;
            this.alVehMake = alVehMake;
            this.alFuelType = alFuelType;
        }

        public int getCount() {
            return alTxnId1.size();
        }

        public Object getItem(int position) {
            return alTxnId1.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The inflater is looked up from the context on each call; its service name comes
            // through the activity reference.
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when the ListView has no recycled view to offer. The
            // child views are cached in a ViewHolder stored as the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.view_disputelist_item, null);

                holder = new ViewHolder();
                holder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
                holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
                holder.tvMob = (TextView) convertView.findViewById(R.id.tvMob);
                holder.tvFuel = (TextView) convertView.findViewById(R.id.tvFuel);
                holder.tvID = (TextView) convertView.findViewById(R.id.tvID);
                holder.tvSuccess = (TextView) convertView.findViewById(R.id.tvSuccess);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvDateTime.setText(alDateTime.get(position));
            holder.tvType.setText(alVehMake.get(position));
            holder.tvMob.setText(alVehNo.get(position));
            // The dispute number is shown with an "ID: " prefix.
            holder.tvID.setText("ID: " + alTxnId1.get(position).toString());
            holder.tvFuel.setText(alFuelType.get(position));
            // Picks the status text colour: Pending is yellow, Resolved is green and Reject is
            // red. Any other value sets no colour here.
            switch (alISDisputeRaised.get(position)) {
                case "Pending":
                    holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.yellow));
                    break;
                case "Resolved":
                    holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.green));
                    break;
                case "Reject":
                    holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.red));
                    break;
            }
            // The status is shown in upper case, so "Pending" is displayed as "PENDING".
            holder.tvSuccess.setText(alISDisputeRaised.get(position).toUpperCase());

            return convertView;
        }

        /**
         * Holds the looked-up child views of one row so a recycled row can be refilled directly.
         */
        private class ViewHolder {
            LinearLayout viewItem;
            TextView tvDateTime, tvMob, tvType, tvID, tvFuel, tvSuccess;
        }
    }
}
