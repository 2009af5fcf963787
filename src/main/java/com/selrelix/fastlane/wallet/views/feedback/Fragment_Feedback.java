/*
 * Finds fuel outlets near the signed-in user's current position, lists them with up to four fuel
 * type and price pairs each, and opens a feedback input screen for the outlet the user taps.
 * setUpWidgets reads the stored mobile number and the GPS position, then starts getNearMeDetails.
 * That task sends an AES-encrypted request, decrypts the reply, and onPostExecute fills the
 * fragment's parallel lists. MapList draws the rows from those lists, and onItemClick reads them
 * by the same position. Status 101 or 102 ends the session through a dialog that clears saved data
 * and returns to LoginActivity.
 */
package com.selrelix.fastlane.wallet.views.feedback;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.feedback.Cls_FeedBack_Input_frag;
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
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Feedback extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Read once in setUpWidgets from GPSTracker and sent in the request; nothing in this class
     * refreshes them afterwards.
     */
    double currentLatitude;
    double currentLongitude;

    /* Global Declaration */
    public ArrayList<String> listOfFirstName = new ArrayList<>();
    public ArrayList<String> listOfLastName = new ArrayList<>();
    /**
     * These lists run parallel to listOfFirstName: index i in each describes the same outlet, as
     * filled in onPostExecute and read by both onItemClick and MapList.
     */
    public ArrayList<String> listOfAddress = new ArrayList<>();
    public ArrayList<String> listOfLat = new ArrayList<>();
    public ArrayList<String> listOfLan = new ArrayList<>();
    public ArrayList<String> listOfRole = new ArrayList<>();
    public ArrayList<String> listOfDistance = new ArrayList<>();
    public ArrayList<String> listOfClose = new ArrayList<>();
    public String alSelLat;
    public String alSelLan;

    /**
     * Each entry is one outlet's pipe-separated fuel names, matched by index with the
     * pipe-separated prices in alFuelPrice, e.g. "Petrol|Diesel" with "1.10|1.05".
     */
    public ArrayList<String> alFuelType = new ArrayList<>();
    public ArrayList<String> alFuelPrice = new ArrayList<>();

    /**
     * Holds one phone number per outlet, filled with the other lists and handed to MapList.
     */
    ArrayList<String> alMobileMo = new ArrayList<>();

    /* Object Declaration */
    String strUserMobileNumber;

    /* Widget Declaration */
    ListView lstFeedback;
    /**
     * A single holder is shared by all rows; getView reassigns it on every call before using it,
     * so it only ever refers to the row currently being bound.
     */
    ViewHolder holder;
    GPSTracker gps;
    LocationManager lm;
    /**
     * Both flags are set from LocationManager in setUpWidgets and stay false if that check throws.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    ImageView back, ivHome;

    Bundle itemBundle;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be assigned before setUpWidgets runs, because every widget lookup there
        // goes through it.
        rootView = inflater.inflate(R.layout.fragment__feedback, container,
                false);
        /* Change statusbar Color */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        setUpWidgets();

        return rootView;
    }

    private void setUpWidgets() {

        /*ListView List*/
        lstFeedback = (ListView) rootView.findViewById(R.id.lstFeedback);
        lstFeedback.setOnItemClickListener(this);
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Falls back to null when no number is saved, and string concatenation then puts the text
        // "null" into the request URL.
        strUserMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        /* Back */
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back always goes to Fragment_Home by replacing the container, with no back-stack
                // entry.
                Fragment_Home fragmentHome = new Fragment_Home();

                FragmentManager fragmentManager = getFragmentManager();

                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragmentHome)
                        .commit();
            }
        });

        /* Home */
        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Role "A" routes to the merchant home screen; any other role goes to the customer
                // home screen.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragmentMerchant = new Fragment_Merchant();

                    FragmentManager fragmentManager = getFragmentManager();

                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragmentMerchant)
                            .commit();
                } else {
                    Fragment_Home fragmentHome = new Fragment_Home();

                    FragmentManager fragmentManager = getFragmentManager();

                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragmentHome)
                            .commit();
                }
            }
        });

        gps = new GPSTracker(getActivity());

        // The coordinates must be read before the task starts, because doInBackground builds its
        // payload from these fields.
        currentLatitude = gps.getLatitude();
        currentLongitude = gps.getLongitude();

        // An exception from either provider check is swallowed, leaving the matching flag false.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            // Runs on every view creation, including a return from the feedback screen through the
            // back stack, so the list is fetched again each time.
            new getNearMeDetails().execute();
        } catch (Exception e) {
        }

    }

    /**
     * position indexes the parallel lists directly. The outlet's name, address, distance, closing
     * time and raw pipe-separated fuel strings are copied into the bundle for
     * Cls_FeedBack_Input_frag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*Create bundle instance */
        itemBundle = new Bundle();

        /*Fill bundle with the selected outlet*/
        itemBundle.putString("Name", listOfFirstName.get(position));
        itemBundle.putString("Address", listOfAddress.get(position));
        itemBundle.putString("Distance", listOfDistance.get(position));
        itemBundle.putString("Hours", listOfClose.get(position));

        itemBundle.putString("FuelType", alFuelType.get(position));
        itemBundle.putString("FuelPrice", alFuelPrice.get(position));

        replaceScreen(new Cls_FeedBack_Input_frag(), itemBundle);

    }


/* To get Near Me Details */

    private class getNearMeDetails extends AsyncTask<String, Void, String> {
        /**
         * doInBackground appends the mobile number and encrypted Msg to this base URL.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=NEARME";
        private ProgressDialog dialog;
        String status, msg, jsonStr;
        String errormsg;
        String strVehicleNo;
        String MESSAGE;
        /**
         * The timestamp is taken when the task object is constructed, not when the request is
         * sent. Its pattern is year-month-day hour:minute:second.milliseconds.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        /**
         * The progress dialog is non-cancelable so it stays up until onPostExecute dismisses it.
         * If show throws, dialog stays null, the dismiss call in onPostExecute throws into that
         * method's outer catch, and nothing further is shown.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources()
                        .getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }


        /**
         * Returns the raw response on success or a parseable error, and null on any caught
         * exception. The parsed status, msg and errormsg are left in fields for onPostExecute to
         * read.
         */
        @Override
        protected String doInBackground(String... arg0) {
            try {

                ServiceHandler serviceClient = new ServiceHandler();
                try {
                    // Only the plaintext payload is logged, and only when debug mode is the string
                    // "true".
                    if (Log.debugMode.equals("true")) {
                        Log.e("URL", URL + "&MOBILENO=" + strUserMobileNumber
                                + "&Msg=" + "ROLEID=C|LAT="
                                + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime);
                    }
                    // For example, latitude 12.5 and longitude 77.25 give the plaintext
                    // "ROLEID=C|LAT=12.5|LONG=77.25|TDTSM=<timestamp>", which is encrypted with
                    // the stored transactionKey. If encryption throws, URL keeps its base value
                    // and the request is still sent.
                    URL = URL + "&MOBILENO=" + strUserMobileNumber
                            + "&Msg="
                            + AES.encrypt("ROLEID=C|LAT="
                                    + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName,
                                    getActivity(), SaveUtils.transactionKey, null));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {

                    if (Log.debugMode.equals("true")) {
                        Log.e("Wallet", "URL:" + URL);
                    }

                    // Sends the request as a GET, so all parameters travel in the query string.
                    jsonStr = serviceClient
                            .makeServiceCall(getActivity(), URL,
                                    ServiceHandler.GET);

                    if (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }
                    // A reply containing an HTML page is treated as a server error, and the dialog
                    // is posted to the UI thread. status stays unset, so the status check in
                    // onPostExecute throws into its inner catch and this dialog is the only
                    // visible result.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong ";
                                ConstantDeclaration.showMessageDialog(
                                        getActivity(), MESSAGE);
                            }
                        });
                    } else if (jsonStr != null) {
                        try {
                            // The reply is a JSON object whose "status" field decides which field
                            // holds the payload: "Msg" on success, "errormsg" otherwise, each
                            // encrypted with the same key.
                            JSONObject jsonObj = new JSONObject(jsonStr);

                            status = jsonObj.get("status").toString();

                            // "00" marks success; msg then decrypts to a JSON array of outlets.
                            if (status.equals("00")) {
                                msg = jsonObj.get("Msg").toString();

                                msg = AES
                                        .decrypt(msg, SaveUtils.getStringValue(SaveUtils.preferenceName,
                                                getActivity(), SaveUtils.transactionKey, null));

                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + msg);
                                }
                            } else {
                                // The decrypted errormsg is itself JSON, and only its "error"
                                // field is kept for display.
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = (AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName,
                                        getActivity(), SaveUtils.transactionKey, null)));
                                JSONObject jsonError = new JSONObject(errormsg);
                                errormsg = jsonError.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse or decrypt failure returns null, which onPostExecute reports
                            // as a timed-out request.
                            return null;
                        }
                    }

                } catch (Exception e) {
                    return null;
                }

            } catch (Exception e) {
                return null;
            }

            // The raw string is returned only to signal success; onPostExecute works from the
            // status, msg and errormsg fields.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Dismissed first, so the dialog closes on every result path.
                dialog.dismiss();
                // null here comes from a caught exception in doInBackground and leads to the
                // timeout message below.
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            try {
                                if (!msg.equals("")) {
                                    // Clearing every list before refilling keeps a reload from
                                    // appending duplicate rows and keeps the lists' indices
                                    // aligned.
                                    listOfFirstName.clear();
                                    listOfLastName.clear();
                                    listOfAddress.clear();
                                    listOfLat.clear();
                                    listOfLan.clear();
                                    listOfRole.clear();
                                    listOfDistance.clear();
                                    listOfClose.clear();
                                    alFuelType.clear();
                                    alFuelPrice.clear();
                                    alMobileMo.clear();
                                    JSONArray jsonArray = new JSONArray(msg);

                                    // Each outlet object must carry all nine keys. getString
                                    // throws on a missing key, the catch below logs it, no adapter
                                    // is set, and the lists keep whatever was added before the
                                    // failure.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        listOfFirstName.add(jsonObject.getString("Name").toString());
                                        listOfAddress.add(jsonObject.getString("Address").toString());
                                        listOfLat.add(jsonObject.getString("Lat").toString());
                                        listOfLan.add(jsonObject.getString("Long").toString());
                                        listOfDistance.add(jsonObject.getString("DistanceKm").toString());
                                        listOfClose.add(jsonObject.getString("outletClosetime").toString());
                                        alFuelType.add(jsonObject.getString("FuelType").toString());
                                        alFuelPrice.add(jsonObject.getString("FuelPrice").toString());
                                        alMobileMo.add(jsonObject.getString("Mobile").toString());

                                    }

                                    // The adapter receives these same list objects, assigned by
                                    // reference in its constructor. Names land in its vehicleNo
                                    // slot and addresses in its VehicleMake slot.
                                    MapList addAdapters = new MapList(getActivity(),
                                            listOfFirstName, listOfAddress, listOfLat, listOfLan, listOfDistance, listOfClose, alFuelType, alFuelPrice, alMobileMo);
                                    lstFeedback.setAdapter(addAdapters);


                                } else if (jsonStr
                                        .equalsIgnoreCase("No Response From Server")) {
                                    ConstantDeclaration.showMessageDialog(
                                            getActivity(), errormsg);

                                }

                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equalsIgnoreCase("101")
                                || status.equalsIgnoreCase("102")) {
                            userSessionExipred();

                        } else {
                            // Any other status shows the text taken from the decrypted "error"
                            // field.
                            ConstantDeclaration.showMessageDialog(
                                    getActivity(), errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Shown when doInBackground returned null after a failed request, decrypt or
                    // parse.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }

        }

    }


    /**
     * Builds one pump_item row per outlet from the parallel lists passed in, using the same
     * positions as the fragment's lists.
     */
    class MapList extends BaseAdapter {
        private static final int OTHER_INDEX = 1;
        ArrayList<String> alLat = new ArrayList<>();
        ArrayList<String> vehicleNo = new ArrayList<>();
        ArrayList<String> VehicleMake = new ArrayList<>();
        ArrayList<String> alLon = new ArrayList<>();
        ArrayList<String> listOfDistance = new ArrayList<>();
        ArrayList<String> listOfClose = new ArrayList<>();

        ArrayList<String> alFuelType = new ArrayList<>();
        ArrayList<String> alFuelPrice = new ArrayList<>();
        ArrayList<String> alMobileMo = new ArrayList<>();

        Context mContext;

        /**
         * Arguments bind by order: vehicleNo receives outlet names and VehicleMake receives
         * addresses, as passed from onPostExecute.
         */
        public MapList(Context context, ArrayList<String> vehicleNo,
                       ArrayList<String> VehicleMake, ArrayList<String> lat, ArrayList<String> lon, ArrayList<String> listOfDistance, ArrayList<String> listOfClose, ArrayList<String> alFuelType, ArrayList<String> alFuelPrice, ArrayList<String> alMobileMo) {

            mContext = context;
            this.vehicleNo = vehicleNo;
            this.VehicleMake = VehicleMake;
            this.alLat = lat;
            this.alLon = lon;
            this.listOfDistance = listOfDistance;
            this.listOfClose = listOfClose;
            this.alFuelType = alFuelType;
            this.alFuelPrice = alFuelPrice;
            this.alMobileMo = alMobileMo;
        }

        @Override
        public int getCount() {
            // The row count comes from vehicleNo alone, so getView needs every other list to be at
            // least as long.
            return vehicleNo.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item object; onItemClick reads the fragment's lists by position instead.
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A view is inflated only when the list has none to recycle; the holder stored in its
            // tag saves repeated findViewById lookups on reused rows.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.pump_item, null);
                holder = new ViewHolder();

                holder.rlCall = (RelativeLayout) convertView.findViewById(R.id.rlCall);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                holder.Distance = (TextView) convertView.findViewById(R.id.Distance);
                holder.tvUntil = (TextView) convertView.findViewById(R.id.tvUntil);
                holder.tvDirections = (TextView) convertView.findViewById(R.id.tvDirections);
                holder.tvFuel1 = (TextView) convertView.findViewById(R.id.tvFuel1);
                holder.tvFuel2 = (TextView) convertView.findViewById(R.id.tvFuel2);
                holder.tvFuel3 = (TextView) convertView.findViewById(R.id.tvFuel3);
                holder.tvFuel4 = (TextView) convertView.findViewById(R.id.tvFuel4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The call area is hidden on every row.
            holder.rlCall.setVisibility(View.GONE);
            holder.tvName.setText(vehicleNo.get(position));
            holder.tvAddress.setText(VehicleMake.get(position));
            holder.Distance.setText(listOfDistance.get(position));
            holder.tvUntil.setText("Until " + listOfClose.get(position));
            // Fuels beyond those listed for this outlet stay hidden.
            holder.tvFuel1.setVisibility(View.GONE);
            holder.tvFuel2.setVisibility(View.GONE);
            holder.tvFuel3.setVisibility(View.GONE);
            holder.tvFuel4.setVisibility(View.GONE);
            // Each index is tried in order until one fails. With types "A|B" and prices "1|2",
            // tvFuel1 and tvFuel2 are filled, then index 2 throws ArrayIndexOutOfBoundsException,
            // the catch stops the sequence, and tvFuel3 and tvFuel4 stay hidden. A price list
            // shorter than the type list stops the sequence at the same point.
            try {
                holder.tvFuel1.setText(alFuelType.get(position).split("\\|")[0] + ": " + alFuelPrice.get(position).split("\\|")[0]);
                holder.tvFuel1.setVisibility(View.VISIBLE);
                holder.tvFuel2.setText(alFuelType.get(position).split("\\|")[1] + ": " + alFuelPrice.get(position).split("\\|")[1]);
                holder.tvFuel2.setVisibility(View.VISIBLE);
                holder.tvFuel3.setText(alFuelType.get(position).split("\\|")[2] + ": " + alFuelPrice.get(position).split("\\|")[2]);
                holder.tvFuel3.setVisibility(View.VISIBLE);
                holder.tvFuel4.setText(alFuelType.get(position).split("\\|")[3] + ": " + alFuelPrice.get(position).split("\\|")[3]);
                holder.tvFuel4.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
            return convertView;
        }

    }

    /**
     * Caches a row's child views so a recycled row can be rebound without new lookups.
     */
    private class ViewHolder {
        public TextView tvName;
        public TextView tvAddress;
        public TextView tvDirections;
        public TextView Distance;
        public TextView tvFuel1;
        public TextView tvFuel2;
        public TextView tvFuel3;
        public TextView tvFuel4;
        public TextView tvUntil;
        public RelativeLayout rlCall;
        public TextView tvCall;
    }


    /**
     * The dialog cannot be cancelled, so its Ok button is the only way out. Ok clears saved user
     * data, starts LoginActivity and finishes the current activity, so Back cannot return to this
     * screen.
     */
    public void userSessionExipred() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        final TextView message = new TextView(getActivity());
        message.setText("Session expired" + "\n" + "You will need to login again ");
        // setPadding takes pixel values, so the spacing varies with screen density.
        message.setPadding(10, 35, 10, 10);
        message.setGravity(Gravity.CENTER);

        message.setTextSize(15);
        builder.setView(message);

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        ConstantDeclaration.ClearUserSavedData(getActivity());
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Arguments must be set before the transaction commits. The back-stack entry lets Back return
     * to this list, which recreates its view and fetches outlets again through setUpWidgets.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "VehicleMake");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("first");
        transaction.commit();
    }

}
