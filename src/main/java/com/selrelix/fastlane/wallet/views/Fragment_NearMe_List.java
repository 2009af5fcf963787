/*
 * Shows a list of nearby fuel pumps. When the view is created it loads the pump list cached in
 * preferences, binds it to a RecyclerView through PumpsAdapter, and filters that list as the
 * search text changes. An inner AsyncTask sends a NEARME request with an encrypted payload built
 * from the user's mobile number and GPS position. It decrypts the reply, parses the pumps with
 * Gson, refills the shared static pumpList, saves it to preferences and rebinds the adapter.
 * Status 101 or 102 leads to a session-expired dialog that clears saved data and returns to login.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.PumpsAdapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.map.GPSTracker;
import com.selrelix.fastlane.wallet.model.ModNearbyPump;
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

import org.json.JSONObject;

public class Fragment_NearMe_List extends Fragment {

    View rootView;
    ImageView back, ivHome;
    RecyclerView lstMap;
    /**
     * Static, so every instance of this fragment shares one list; onCreateView replaces it with
     * the cached copy, and onPostExecute clears and refills it in place.
     */
    public static ArrayList<ModNearbyPump> pumpList = new ArrayList<>();
    PumpsAdapter adapter;
    public ArrayList<String> listOfFirstName = new ArrayList<String>();
    public ArrayList<String> listOfLastName = new ArrayList<String>();
    public ArrayList<String> listOfAddress = new ArrayList<String>();
    public ArrayList<String> listOfLat = new ArrayList<String>();
    public ArrayList<String> listOfLan = new ArrayList<String>();
    public ArrayList<String> listOfRole = new ArrayList<String>();
    public ArrayList<String> listOfDistance = new ArrayList<String>();
    public ArrayList<String> listOfClose = new ArrayList<String>();
    public ArrayList<String> alFuelType = new ArrayList<String>();
    public ArrayList<String> alFuelPrice = new ArrayList<String>();
    ArrayList<String> alMobileMo = new ArrayList<String>();
    /**
     * Destination coordinates, set in the directions click handler just before the maps intent is
     * built.
     */
    public String alSelLat, alSelLan;
    String strUserMobileNumber;
    LocationManager lm;
    /**
     * Read once from GPSTracker in onCreateView and sent unchanged in the NEARME request, so a
     * later move is not reflected until the view is recreated.
     */
    double currentLatitude,
            currentLongitude;
    SearchView searchView;
    GPSTracker gps;
    /**
     * Holds the array that onPostExecute parses from the decrypted response; it is copied into
     * pumpList element by element.
     */
    ModNearbyPump[] model;
    /**
     * Both flags stay false if the provider check throws, because the exceptions in onCreateView
     * are swallowed.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;

    /**
     * Caches a row's TextViews and is stored as the row view's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        public TextView tvName, tvAddress, Distance, tvUntil, tvDirections, tvFuel1, tvFuel2, tvFuel3, tvFuel4, tvCall, tvDisclamer;
    }

    /**
     * A single field shared by all rows; getView overwrites it on each call before binding that
     * row.
     */
    ViewHolder holder;
    LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__near_me__list, container, false);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Defaults to null when no number was saved; the value is placed in the MOBILENO query
        // parameter of the request.
        strUserMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName,
                getActivity(), SaveUtils.mobile_no, null);
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always returns to Fragment_Home, whatever the user's role.
                Fragment_Home fh = new Fragment_Home();
                getFragmentManager().beginTransaction().replace(R.id.container, fh).commit();
            }
        });

        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // FragmentLoginScreen.role must be set before this tap; "A", compared
                // case-insensitively, opens the merchant screen and any other value opens home.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fr = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fr).commit();
                } else {
                    Fragment_Home fh = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fh).commit();
                }
            }
        });

        lstMap = (RecyclerView) rootView.findViewById(R.id.lstMap);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstMap.setLayoutManager(layoutManager);

        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is consumed with no action, because filtering already happens on every
                // keystroke.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Forwards each text change to the adapter's filter; adapter is only assigned in
                // the try block below, so it must succeed first. Returning false leaves the
                // SearchView's default handling in place.
                adapter.filter(newText);
                return false;
            }
        });
        gps = new GPSTracker(getActivity());
        currentLatitude = gps.getLatitude();
        currentLongitude = gps.getLongitude();
        // Provider checks are wrapped separately so that a failure in one does not skip the other.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // Any failure in this block is ignored, which leaves the list without an adapter.
        try {
            // Resets the shared pump counter before the cached list is bound.
            ConstantDeclaration.PUMP_COUNT = 0;
            // Reads the list that onPostExecute saved under PumpsList, so pumps from the last
            // successful request appear without a new request.
            pumpList = SaveUtils.getArrayList(SaveUtils.preferenceName, getActivity(), SaveUtils.PumpsList);
            adapter = new PumpsAdapter(getActivity(), pumpList);
            // The fall-down animation is set and scheduled before setAdapter, so the first layout
            // of the rows runs it.
            final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            lstMap.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
            lstMap.scheduleLayoutAnimation();
            lstMap.setAdapter(adapter);
        } catch (Exception e) {
        }


        return rootView;
    }


    /**
     * BaseAdapter that binds each ModNearbyPump to a pump_item row, with dial and directions
     * actions.
     */
    class MapList extends BaseAdapter {
        private static final int OTHER_INDEX = 1;
        ArrayList<ModNearbyPump> nearbyPumps = new ArrayList<>();
        Context mContext;

        public MapList(Context context, ArrayList<ModNearbyPump> nearbyPumpss) {
            mContext = context;
            nearbyPumps = nearbyPumpss;
        }

        @Override
        public int getCount() {
            return nearbyPumps.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; rows are read straight from nearbyPumps by index
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates and caches views only when no recycled row is offered; otherwise the holder
            // comes back from the tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.pump_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                holder.Distance = (TextView) convertView.findViewById(R.id.Distance);
                holder.tvUntil = (TextView) convertView.findViewById(R.id.tvUntil);
                holder.tvDirections = (TextView) convertView.findViewById(R.id.tvDirections);
                holder.tvFuel1 = (TextView) convertView.findViewById(R.id.tvFuel1);
                holder.tvFuel2 = (TextView) convertView.findViewById(R.id.tvFuel2);
                holder.tvFuel3 = (TextView) convertView.findViewById(R.id.tvFuel3);
                holder.tvFuel4 = (TextView) convertView.findViewById(R.id.tvFuel4);
                holder.tvDisclamer = (TextView) convertView.findViewById(R.id.tvDisclamer);
                // A TextView must be selected before a marquee ellipsize scrolls, so the
                // disclaimer is marked selected once at inflation.
                holder.tvDisclamer.setSelected(true);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Inter-word justification exists only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                holder.tvAddress.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }
            holder.tvName.setText(nearbyPumps.get(position).getName());
            holder.tvAddress.setText(nearbyPumps.get(position).getAddress());
            holder.Distance.setText(nearbyPumps.get(position).getDistanceKm());

            holder.tvCall.setText("CALL");

            holder.tvCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL, Uri
                            .parse("tel:" + nearbyPumps.get(position).getMobile()));
                    startActivity(intent);
                }
            });
            holder.tvUntil.setText("Until " + nearbyPumps.get(position).getOutletClosetime());
            try {
                // Fuel types and prices are parallel pipe-separated strings, so index i pairs type
                // i with price i. For example, "Petrol|Diesel|CNG|LPG" with "100|90|70|60" gives
                // "Petrol : 100" on the first row. With only three entries, rows one to three are
                // set and index 3 throws, so the catch hides all four rows.
                holder.tvFuel1.setText(nearbyPumps.get(position).getFuelType().split("\\|")[0] + " : " +
                        nearbyPumps.get(position).getFuelPrice().split("\\|")[0]);
                holder.tvFuel2.setText(nearbyPumps.get(position).getFuelType().split("\\|")[1] + " : " +
                        nearbyPumps.get(position).getFuelPrice().split("\\|")[1]);
                holder.tvFuel3.setText(nearbyPumps.get(position).getFuelType().split("\\|")[2] + " : " +
                        nearbyPumps.get(position).getFuelPrice().split("\\|")[2]);
                holder.tvFuel4.setText(nearbyPumps.get(position).getFuelType().split("\\|")[3] + " : " +
                        nearbyPumps.get(position).getFuelPrice().split("\\|")[3]);
            } catch (Exception ex) {
                holder.tvFuel1.setVisibility(View.GONE);
                holder.tvFuel2.setVisibility(View.GONE);
                holder.tvFuel3.setVisibility(View.GONE);
                holder.tvFuel4.setVisibility(View.GONE);
            }
            holder.tvDirections.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The latitude goes into alSelLan and the longitude into alSelLat; the URL
                    // puts alSelLan first, so daddr reads latitude,longitude.
                    alSelLan = nearbyPumps.get(position).getLat();
                    alSelLat = nearbyPumps.get(position).getLong();
                    Intent navigation = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?&daddr=" + alSelLan + "," + alSelLat));
                    startActivity(navigation);
                }
            });
            return convertView;
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so only Ok closes it. Ok clears the saved user
     * data, starts LoginActivity and finishes the host activity so that Back cannot return here.
     */
    public void userSessionExipred() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        TextView text = new TextView(getActivity());
        String str = "Session expired" + "\n" + "You will need to login again ";
        text.setText("" + str);
        // Adds top padding so the message sits below the dialog edge, centered at 15sp.
        text.setPadding(10, 35, 10, 10);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(15);
        builder.setView(text);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent in = new Intent(getActivity(), LoginActivity.class);
                startActivity(in);
                getActivity().finish();
            }
        });
        builder.create().show();

    }

    /**
     * onPreExecute shows a blocking progress dialog, doInBackground makes the request, and
     * onPostExecute applies the result on the UI thread. The status, msg and errormsg fields carry
     * data from the background step to the UI step.
     */
    private class getNearMeDetails extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        String strVehicleNo;
        String MESSAGE, jsonStr, status, msg, errormsg;
        /**
         * Built when the task object is created; doInBackground appends the MOBILENO and Msg
         * parameters to it.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=NEARME";
        /**
         * The timestamp is taken when the task is constructed, not when it runs, and is sent as
         * TDTSM.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // The dialog cannot be cancelled, so the user waits for onPostExecute to dismiss
                // it. If showing it throws, the dialog stays null, dismiss throws later, and the
                // outer catch there ends the callback.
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
                    // Logging happens only when Log.debugMode is exactly the string "true".
                    if (Log.debugMode.equals("true"))
                        Log.e("URL", URL + "&MOBILENO=" + strUserMobileNumber + "&Msg=ROLEID=C|LAT=" +
                                currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime);

                    // The KEY=value pairs are joined with pipes and only this Msg part is
                    // encrypted, using the transaction key from preferences; the mobile number
                    // stays in clear. If encryption throws, the request still goes out to the URL
                    // without the appended parameters.
                    URL = URL + "&MOBILENO=" + strUserMobileNumber + "&Msg=" +
                            AES.encrypt("ROLEID=C|LAT=" + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime,
                                    SaveUtils.getStringValue(SaveUtils.preferenceName,
                                            getActivity(), SaveUtils.transactionKey, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    if (Log.debugMode.equals("true"))
                        Log.e("Wallet", "URL:" + URL);

                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                    if (Log.debugMode.equals("true"))
                        Log.e("Response: ", "> " + jsonStr);

                    // An HTML doctype reply is treated as a server error page and reported on the
                    // UI thread. A null reply throws here, the catch returns null, and
                    // onPostExecute shows the timeout message.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        if (jsonStr != null) {
                            try {
                                JSONObject jobj = new JSONObject(jsonStr);
                                // Status "00" means Msg holds the encrypted payload. Any other
                                // status means errormsg holds encrypted JSON whose "error" field
                                // is the text shown to the user.
                                status = jobj.get("status").toString();
                                if (status.equals("00")) {
                                    msg = jobj.get("Msg").toString();
                                    msg = AES.decrypt(msg,
                                            SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                                                    SaveUtils.transactionKey, null));
                                    if (Log.debugMode.equals("true"))
                                        Log.e("MSG", "" + msg);
                                } else {
                                    errormsg = jobj.get("errormsg").toString();
                                    errormsg = AES.decrypt(errormsg,
                                            SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                                                    SaveUtils.transactionKey, null));
                                    JSONObject object = new JSONObject(errormsg);
                                    errormsg = object.get("error").toString();
                                    if (Log.debugMode.equals("true"))
                                        Log.e("MSG", "" + errormsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    return null;
                }
                // The raw reply is returned only as a non-null signal; the parsed values travel in
                // status, msg and errormsg.
                return jsonStr;
            } catch (Exception e2) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    try {
                        // If parsing failed, status is still null, this call throws, and the catch
                        // only prints the trace, so nothing is shown.
                        if (status.equals("00")) {
                            try {
                                if (!msg.equals("")) {
                                    // The decrypted message carries a trailing "|TDTSM" section;
                                    // splitting drops it, so "[{...}]|TDTSM=..." leaves the JSON
                                    // array "[{...}]".
                                    model = new Gson().fromJson(msg.split("\\|TDTSM")[0], ModNearbyPump[].class);
                                    Log.e("MEARBYPUMP", "" + model.length);
                                    if (model.length > 0)
                                        Log.e("pumpname", "" + model[0].getDescription());
                                    // Refills the shared static list and saves it, so the next
                                    // onCreateView shows these pumps from the cache before any
                                    // request.
                                    pumpList.clear();
                                    for (int i = 0; i < model.length; i++) {
                                        pumpList.add(model[i]);
                                    }
                                    SaveUtils.saveArrayList(SaveUtils.preferenceName, getActivity(),
                                            SaveUtils.PumpsList, pumpList);
                                    adapter = new PumpsAdapter(getActivity(), pumpList);
                                    lstMap.setAdapter(adapter);
                                } else {
                                    // With an empty payload, a dialog appears only when the raw
                                    // reply equals "No Response From Server".
                                    if (jsonStr.equalsIgnoreCase("No Response From Server"))
                                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Codes 101 and 102 force re-login; any other non-"00" status shows
                            // the decrypted error text.
                            if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                                userSessionExipred();
                            } else {
                                ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null result means the request threw, and it is reported as a timeout.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }

            } catch (Exception e) {

            }

        }

    }

}
