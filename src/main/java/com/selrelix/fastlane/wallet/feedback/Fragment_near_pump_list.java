/*
 * Shows the fuel outlets near the user's current position and opens a feedback form for the one
 * the user taps. onCreateView reads the stored mobile number and a one-time location from
 * GPSTracker, then starts getNearMeDetails. That task builds a NEARME request whose Msg part is
 * AES-encrypted with the stored transaction key, sends it through ServiceHandler and decrypts the
 * reply. onPostExecute parses the decrypted text into jsonArray and hands it to
 * PumpNearMeListAdapter, which calls back onItemClick. onItemClick reads the same jsonArray by row
 * position, so a tap can only be handled after a successful load.
 */
package com.selrelix.fastlane.wallet.feedback;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.map.GPSTracker;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click interface so that each row reports its tapped position back to
 * this fragment.
 */
public class Fragment_near_pump_list extends Fragment implements PumpNearMeListAdapter.ItemClickListener {

    View rootView;
    ImageView back, ivHome;
    TextView tv_no_record;
    ViewHolder holder;
    RecyclerView rv_pump_list;
    /**
     * Set only by a successful load in onPostExecute and null until then; row positions from the
     * adapter index into it.
     */
    JSONArray jsonArray;

    LocationManager lm;
    /**
     * Captured once in onCreateView and later read on the background thread to build the request.
     */
    double currentLatitude, currentLongitude;
    GPSTracker gps;
    /**
     * Both stay false when the provider check throws, because the catch blocks leave them
     * untouched.
     */
    boolean gps_enabled = false,
            network_enabled = false;

    /**
     * Read with a default of null; string concatenation would then put the text null into the
     * request URL.
     */
    String strUserMobileNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment__near_me_pump, container, false);

        // setStatusBarColor exists from API 21 and only takes effect while the window draws its
        // own system bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        strUserMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        // Replaces the container without adding to the back stack, so Back does
                        // not return to this list afterwards.
                        Fragment_Home fragmentHome = new Fragment_Home();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.container, fragmentHome).commit();


            }
        });

        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The role is a static field set by the login screen; "A" in any letter case opens
                // the merchant screen, and any other value opens the home screen.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant home = new Fragment_Merchant();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, home).commit();
                } else {

                    Fragment_Home home = new Fragment_Home();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, home).commit();

                }

            }
        });

        tv_no_record = (TextView) rootView.findViewById(R.id.tv_no_record);

        rv_pump_list = rootView.findViewById(R.id.rv_pump_list);
        // A LinearLayoutManager with no orientation argument lays the rows out vertically.
        rv_pump_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        /**
         * Get user current location
         */
        gps = new GPSTracker(getActivity());
        // The location is not refreshed while the fragment is shown, so the request always carries
        // this snapshot.
        currentLatitude = gps.getLatitude();
        currentLongitude = gps.getLongitude();

        /**
         * exceptions will be thrown if provider is not permitted.
         */
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // If the task cannot be started, the exception is swallowed and the list stays as the
        // layout defines it.
        try {
            new getNearMeDetails().execute();
        } catch (Exception e) {
        }

        return rootView;

    }

    private class ViewHolder {

        public TextView tvName, tvAddress, Distance, tvUntil;

    }

    /**
     * Copies seven fields of the tapped outlet into the bundle, renaming DistanceKm to Distance
     * and outletClosetime to Hours. If any key is missing, getString throws JSONException, the
     * stack trace is printed and no navigation happens.
     */
    @Override
    public void onItemClick(View view, int position) {

        try {

            Bundle bundle = new Bundle();
            bundle.putString("Name", jsonArray.getJSONObject(position).getString("Name"));
            bundle.putString("Address", jsonArray.getJSONObject(position).getString("Address"));
            bundle.putString("Distance", jsonArray.getJSONObject(position).getString("DistanceKm"));
            bundle.putString("Hours", jsonArray.getJSONObject(position).getString("outletClosetime"));
            bundle.putString("FuelType", jsonArray.getJSONObject(position).getString("FuelType"));
            bundle.putString("FuelPrice", jsonArray.getJSONObject(position).getString("FuelPrice"));
            bundle.putString("FuelType_with_Price", jsonArray.getJSONObject(position).getString("FuelType_with_Price"));

            replaceScreen(new Cls_FeedBack_Input_frag(), bundle);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the back and home buttons, this adds the transaction to the back stack under "first",
     * so Back returns to this list. The tag "VehicleMake" lets the new fragment be found later
     * through the FragmentManager.
     */
    public void replaceScreen(Fragment i, Bundle bundle) {
        i.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, i, "VehicleMake");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("first");
        ft.commit();
    }

    /**
     * Returns the raw response string and leaves its parsed pieces in status, msg and errormsg for
     * onPostExecute to read.
     */
    private class getNearMeDetails extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;

        /**
         * doInBackground appends to this field, so each task instance builds its URL once;
         * AsyncTask also allows only one execute per instance.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=NEARME";
        String status, msg, errormsg, MESSAGE, strVehicleNo, jsonStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is taken when the task object is created, not when the request is sent,
         * and it carries millisecond precision.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // The dialog is non-cancelable and is closed only by onPostExecute. If showing it
                // throws, dialog stays null, and the dismiss call later throws into
                // onPostExecute's outer catch, which skips all result handling.
                dialog = ProgressDialog.show(Fragment_near_pump_list.this.getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();

            } catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... args) {

            try {

                ServiceHandler sh = new ServiceHandler();
                try {
                    if (Log.debugMode.equals("true")) {
                        Log.e("URL", "" + URL + "&MOBILENO=" + strUserMobileNumber + "" + "&Msg=ROLEID=" + SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_near_pump_list.this.getActivity(), SaveUtils.user_role, "") + "|LAT=" + currentLatitude + "|"
                                + "LONG=" + currentLongitude + "|" + "TDTSM=" + currentDateandTime);
                    }

                    // The plaintext is pipe-separated, for example
                    // ROLEID=<role>|LAT=12.5|LONG=77.1|TDTSM=<timestamp>, and only it is
                    // encrypted; the mobile number stays in the clear. If encryption throws, the
                    // URL keeps only the TxnType part and the request is still sent.
                    URL += "&" + "MOBILENO=" + strUserMobileNumber + "" + "&Msg=" + AES.encrypt("ROLEID=" + SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_near_pump_list.this.getActivity(), SaveUtils.user_role, "") + "|LAT=" + currentLatitude + "|"
                            + "LONG=" + currentLongitude + "|" + "TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_near_pump_list.this.getActivity(), SaveUtils.transactionKey, null));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (Log.debugMode.equals("true")) {
                        Log.e("Wallet", "URL:" + URL);
                    }
                    // This runs on the background thread, so the network call does not block the
                    // UI.
                    jsonStr = sh.makeServiceCall(Fragment_near_pump_list.this.getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }

                    // An HTML page is treated as a server failure. The dialog is posted to the UI
                    // thread because this method runs off it, and status is never set on this
                    // path.
                    if (jsonStr.contains("<!DOCTYPE html>")) {

                        Fragment_near_pump_list.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong !";
                                ConstantDeclaration.showMessageDialog(Fragment_near_pump_list.this.getActivity(), MESSAGE);
                            }
                        });

                    } else {

                        if (jsonStr != null) {
                            try {
                                JSONObject json = new JSONObject(jsonStr);
                                status = json.get("status").toString();
                                // On "00", Msg holds the encrypted payload, which is decrypted
                                // into the text that onPostExecute parses as a JSON array.
                                if (status.equals("00")) {
                                    msg = json.get("Msg").toString();
                                    msg = AES.decrypt(msg, SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_near_pump_list.this.getActivity(), SaveUtils.transactionKey, null));
                                    if (Log.debugMode.equals("true")) {
                                        Log.e("MSG", "" + msg);
                                    }
                                } else {
                                    // Any other status carries an encrypted errormsg whose
                                    // decrypted form is a JSON object, and its "error" value
                                    // becomes the message shown to the user.
                                    errormsg = json.get("errormsg").toString();
                                    errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_near_pump_list.this.getActivity(), SaveUtils.transactionKey, null));
                                    JSONObject json1 = new JSONObject(errormsg);
                                    errormsg = json1.get("error").toString();
                                    if (Log.debugMode.equals("true")) {
                                        Log.e("MSG", "" + errormsg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Clearing status to "" matches neither the success nor the
                                // session-expiry codes, so onPostExecute falls through and shows
                                // this errormsg.
                                status = "";
                                errormsg = "Something went wrong !";
                            }
                        }
                    }
                } catch (Exception e) {
                    // A null return makes onPostExecute show the timeout message.
                    return null;
                }

            } catch (Exception e) {
            }

            // The undecrypted response is returned; onPostExecute uses it only to tell a reply
            // from a failed call, and reads the decrypted data from the fields.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();

                // The branches are checked in order: success, then session expiry (101 or 102),
                // then any other status that has an errormsg.
                if (result != null) {

                    try {

                        if (status.equals("00")) {
                            // An empty decrypted payload leaves the list and the no-record text as
                            // they are.
                            if (!msg.equals("")) {

                                JSONArray jArr = new JSONArray(msg);
                                // jsonArray and the adapter share this array, so onItemClick
                                // positions line up with the rows shown.
                                jsonArray = jArr;
                                PumpNearMeListAdapter adapter;
                                adapter = new PumpNearMeListAdapter(getActivity(), jArr);
                                adapter.setClickListener(Fragment_near_pump_list.this);
                                rv_pump_list.setAdapter(adapter);
                                tv_no_record.setVisibility(View.GONE);
                                rv_pump_list.setVisibility(View.VISIBLE);


                            } else if (jsonStr.equalsIgnoreCase("No Response From Server")) {
                            }

                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else if (errormsg != null) {
                            ConstantDeclaration.showMessageDialog(Fragment_near_pump_list.this.getActivity(), errormsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Reached when doInBackground returned null after its request step threw.
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(Fragment_near_pump_list.this.getActivity(), MESSAGE);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button logs the user out, so the session-expired
     * state cannot be dismissed any other way.
     */
    public void userSessionExipred() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        TextView tv = new TextView(getActivity());
        tv.setText("Session expired\nYou will need to login again !");
        tv.setPadding(10, 35, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        builder.setView(tv);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()

        {
            public void onClick(DialogInterface dialog, int id) {

                // Saved user data is cleared before LoginActivity starts. Finishing the hosting
                // activity removes this screen from the task, so Back cannot return to it.
                ConstantDeclaration.ClearUserSavedData(Fragment_near_pump_list.this.getActivity());
                Intent i = new Intent(Fragment_near_pump_list.this.getActivity(), LoginActivity.class);
                startActivity(i);
                Fragment_near_pump_list.this.getActivity().finish();


            }
        });

        builder
                .create()
                .show();

    }

}
