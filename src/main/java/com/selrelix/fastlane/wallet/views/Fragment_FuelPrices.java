/*
 * Fetches fuel outlets near the signed-in user and lists their names and fuel prices. onCreateView
 * inflates the layout, wires the back button and recycler view, reads the device position from
 * GPSTracker and the stored mobile number, then starts the getNearMeDetails task. That task builds
 * a NEARME request whose Msg part is AES-encrypted with the stored transaction key, calls the
 * service off the main thread and decrypts the reply. onPostExecute then fills the parallel lists
 * and binds FuelPriceAdapter. Status codes 101 and 102 lead to the session-expired dialog, which
 * clears saved data and returns to login.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.ProgressDialog;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.FuelPriceAdapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.map.GPSTracker;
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

public class Fragment_FuelPrices extends Fragment {
    View rootView;
    ImageView back;
    GPSTracker gps;
    /**
     * Captured once in onCreateView before the task starts; doInBackground reads these values into
     * the request, so a later position change is not sent.
     */
    double currentLatitude, currentLongitude;
    String strUserMobileNumber;
    RecyclerView listFuelPrices;
    LinearLayoutManager layoutManager;
    FuelPriceAdapter adapter;
    ArrayList<String> alPumpName=new ArrayList<>();
    LocationManager lm;
    /**
     * The lists filled in onPostExecute are parallel: entry i of each comes from element i of the
     * decoded response array. All are cleared together before a refill so the indices stay
     * aligned. Only the names, prices, latitudes and longitudes are passed to the adapter.
     */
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
    ArrayList<String> alMobileMo=new ArrayList<>();

    boolean gps_enabled = false;
    boolean network_enabled = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment__fuel_prices, container, false);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop+ Devices
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        setUpWidgets();
        // The position is read once, right after the tracker is built, and is not refreshed while
        // this view lives.
        gps = new GPSTracker(getActivity());
        currentLatitude = gps.getLatitude();
        currentLongitude = gps.getLongitude();
        // Defaults to null when nothing is stored; string concatenation then puts the text "null"
        // into the MOBILENO parameter.
        strUserMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // A new task runs on every view creation, so returning to this fragment repeats the
        // request.
        new getNearMeDetails().execute();
        return rootView;
    }

    private void setUpWidgets() {
        back=rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one back-stack entry only this fragment is popped, for example a
                // count of 2 drops to 1; with one or none the activity's own back handling runs.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>1){
                    getActivity().getSupportFragmentManager().popBackStack();
                }else{
                    getActivity().onBackPressed();
                }
            }
        });
        listFuelPrices=rootView.findViewById(R.id.listFuelPrices);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listFuelPrices.setLayoutManager(layoutManager);
    }

    /**
     * The dialog cannot be cancelled, so the Ok button is the only way out. It clears saved user
     * data, opens LoginActivity and finishes the current activity, removing it from the back
     * stack.
     */
    public void userSessionExipred(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        TextView txt = new TextView(getActivity());
        txt.setText("Session expired\nYou will need to login again ");
        txt.setPadding(10, 35, 10, 10);
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(15);
        alertDialogBuilder.setView(txt);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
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
     * The execute parameters are ignored. The task returns the raw response on success or null on
     * failure, and leaves the parsed status, msg and errormsg in fields for onPostExecute to read.
     */
    private class getNearMeDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * Holds only the transaction type at first; doInBackground appends the mobile number and
         * encrypted payload to it.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=NEARME";
        String jsonStr, MESSAGE, errormsg,msg,status,strVehicleNo;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is fixed when the task object is constructed, in year-to-millisecond form,
         * and is sent as TDTSM.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                    // The dialog is indeterminate and not cancelable; any failure while showing it
                    // is ignored, so the request still runs.
                    dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                    dialog.setCancelable(false);
                    dialog.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // debugMode is compared as the string "true"; only in that mode is the
                    // unencrypted payload logged.
                    if (Log.debugMode.equals("true")) {
                        Log.e("URL", URL + "&MOBILENO=" + strUserMobileNumber + "&Msg=ROLEID=C|LAT=" + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime);
                    }
                    // The payload is pipe-delimited key=value text, for example
                    // ROLEID=C|LAT=12.5|LONG=77.1|TDTSM=<timestamp>. It is encrypted with the
                    // transaction key from preferences, while the mobile number travels as plain
                    // text. If encryption throws, URL keeps its base value and the call is still
                    // made.
                    URL = URL + "&MOBILENO=" + strUserMobileNumber + "&Msg=" + AES.encrypt("ROLEID=C|LAT=" + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,
                            null));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (Log.debugMode.equals("true")) {
                        Log.e("Wallet", "URL:" + URL);
                    }
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }
                    // When the server returns an HTML page, a generic message is shown on the UI
                    // thread because dialogs cannot be created from this background thread.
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
                                JSONObject jsonObj = new JSONObject(jsonStr);
                                // Status "00" means success, and Msg decrypts to the JSON array
                                // text of outlets. Any other status carries an encrypted errormsg
                                // that decrypts to a JSON object; its "error" value becomes the
                                // text shown to the user.
                                status = jsonObj.get("status").toString();
                                if (status.equals("00")) {
                                    msg=jsonObj.get("Msg").toString();
                                    msg = AES.decrypt(msg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                    if (Log.debugMode.equals("true")) {
                                        Log.e("MSG", "" + msg);
                                    }
                                } else {
                                    errormsg = jsonObj.get("errormsg").toString();

                                    errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,
                                            null));
                                    JSONObject errorMsg = new JSONObject(errormsg);
                                    errormsg = errorMsg.get("error").toString();
                                    if (Log.debugMode.equals("true")) {
                                        Log.e("MSG", "" + errormsg);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // Decryption or JSON failures return null, which onPostExecute
                                // reports as a timed-out request.
                                return null;
                            }
                        }
                    }
                } catch (Exception ex) {
                    return null;
                }

            } catch (Exception ex) {
                return null;
            }
            // onPostExecute treats the returned string only as a non-null signal and reads the
            // parsed fields instead.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissing first closes the progress dialog on every path below.
                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            try {
                                // An empty decrypted message leaves the current list and adapter
                                // untouched.
                                if(!msg.equals("")){
                                    listOfFirstName.clear();
                                    listOfLastName.clear();
                                    listOfAddress.clear();
                                    listOfLat.clear();
                                    listOfLan.clear();
                                    listOfRole.clear();
                                    alPumpName.clear();
                                    listOfDistance.clear();
                                    listOfClose.clear();
                                    alFuelType.clear();
                                    alFuelPrice.clear();
                                    alMobileMo.clear();
                                    JSONArray array=new JSONArray(msg);
                                    // Each element must contain all nine keys, because getString
                                    // throws on a missing one. That exception ends the loop in the
                                    // catch below, and because the adapter is set inside the loop,
                                    // rows parsed before the failure stay visible.
                                    for(int i=0;i<array.length();i++){
                                        JSONObject jsonObject=array.getJSONObject(i);
                                        alPumpName.add(jsonObject.getString("Name").toString());
                                        listOfAddress.add(jsonObject.getString("Address").toString());
                                        listOfLat.add(jsonObject.getString("Lat").toString());
                                        listOfLan.add(jsonObject.getString("Long").toString());
                                        listOfDistance.add(jsonObject.getString("DistanceKm").toString());
                                        listOfClose.add(jsonObject.getString("outletClosetime").toString());
                                        alFuelType.add(jsonObject.getString("FuelType").toString());
                                        alFuelPrice.add(jsonObject.getString("FuelType_with_Price").toString());
                                        alMobileMo.add(jsonObject.getString("Mobile").toString());
                                        adapter = new FuelPriceAdapter(getActivity(), getFragmentManager(), alPumpName, alFuelPrice, listOfLat, listOfLan);
                                        listFuelPrices.setAdapter(adapter);
                                    }
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }else if(status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")){
                            userSessionExipred();
                        }else {
                            // Any other status shows the decrypted error text taken from the
                            // response.
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Every null result from doInBackground lands here, whether it came from the
                    // network call or from parsing.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception ex) {
            }
        }
    }
}
