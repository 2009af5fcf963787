/*
 * Fetches the list of vehicle makes for a given vehicle type and shows them in a grid, where the
 * user picks one while adding or editing a vehicle. onCreateView reads the screen arguments,
 * chooses the device IP by the Wi-Fi or mobile route, and starts a background request that sends
 * the type, a timestamp and that IP, encrypted with the stored transaction key. The background
 * task decrypts the response fields into its own fields; back on the main thread only the make
 * list is parsed, into two parallel lists of names and ids that feed the grid adapter. Tapping a
 * cell adds the chosen name and id to the same argument bundle and opens FragmentAddVehicle;
 * status 101 or 102 instead forces a fresh login.
 */
package com.selrelix.fastlane.wallet.views.vehicleFlow;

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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.GridviewAdapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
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

/**
 * Keeps views and fetched data in fields so the anonymous listeners and the inner background task
 * can reach them after onCreateView returns.
 */
public class Fragment_Addvehicle_Make extends Fragment {
    View rootView;
    GridView gridMake;
    Bundle screenArgs;
    /**
     * strWhichScrren comes from the "WHICHSCREEN" argument and sets both the title and the
     * back-stack handling on selection; strType is sent in the request; userMobileNumber is read
     * from preferences.
     */
    String strWhichScrren,strType,userMobileNumber;
    TextView tvTitle;
    ImageView back,ivHome;
    /**
     * alVehicleMake and alVehMakId are parallel lists: index i in each belongs to the same make,
     * and a grid position indexes both.
     */
    ArrayList alVehicleMake = new ArrayList();
    ArrayList alVehMakId = new ArrayList();
    /**
     * Set in onCreateView before setUpWidgets starts the task, so doInBackground already sees the
     * chosen address.
     */
    String ip;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__addvehicle__make, container, false);
        // Analytics errors are caught here so they cannot stop the screen from being built.
        try {
            FragmentActivity activity = getActivity();
            if(activity!=null) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                firebaseAnalytics.setCurrentScreen(activity, "ADD VEHICLE MAKE", null /* class name override */);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Status bar colouring is applied only from API 21 up, where Window.setStatusBarColor
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();

            // let the window draw the status bar background:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        back=(ImageView)rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one back-stack entry only the top one is popped; otherwise the
                // press goes to the activity, which may close it.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>1)
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                else {
                    getActivity().onBackPressed();
                }
            }
        });
        ivHome=(ImageView)rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Role "A" sends the home button to Fragment_Merchant and every other role to
                // Fragment_Home; neither transaction is added to the back stack.
                if(FragmentLoginScreen.role.equalsIgnoreCase("A")) {

                    Fragment_Merchant fragmentMerchant = new Fragment_Merchant();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragmentMerchant);
                    fragmentTransaction.commit();

                }
                else {

                    Fragment_Home fragmentHome = new Fragment_Home();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragmentHome);
                    fragmentTransaction.commit();
                }
            }
        });

        // If Wi-Fi is connected or connecting, the Wi-Fi address helper supplies the IP; otherwise
        // the mobile-data helper does.
        ConnectivityManager ConnectionManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ConnectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            ConnectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        }
        boolean connection = ConnectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        if (connection) {
            ip= ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        }
        else{
            ip= ConstantDeclaration.GetDeviceipMobileData();
        }

        if (Log.debugMode.equals("true"))
        {
            Log.e("IP",""+ip);
        }

        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no,null);

        // Must run before the item listener is attached, because it assigns gridMake; if gridMake
        // were still null the listener call would throw, the empty catch would swallow it, and
        // taps would do nothing.
        setUpWidgets();

        try {
            gridMake.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The same position reads both parallel lists, so name and id always come from
                    // one JSON entry.
                    if (alVehicleMake.get(position).toString()!=null) {

                        // In edit mode two back-stack entries are popped before the add-vehicle
                        // screen is pushed, so it takes their place instead of stacking on top; in
                        // other modes it is pushed on top of this screen.
                        if (strWhichScrren.equalsIgnoreCase("EDIT")) {

                            // The incoming bundle is reused, so keys such as WHICHSCREEN and type
                            // reach the next screen unchanged alongside make and makeID.
                            screenArgs.putString("make", alVehicleMake.get(position).toString());
                            screenArgs.putString("makeID",alVehMakId.get(position).toString());
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                            replaceScreen(new FragmentAddVehicle(), screenArgs);
                        } else {

                            screenArgs.putString("make", alVehicleMake.get(position).toString());
                            screenArgs.putString("makeID",alVehMakId.get(position).toString());
                            replaceScreen(new FragmentAddVehicle(), screenArgs);
                        }
                    }
                }

            });
        }
        catch (Exception e)
        {}
        return rootView;
    }

    private void setUpWidgets() {

        // The new Bundle is replaced at once by getArguments(); the fragment needs arguments
        // holding a WHICHSCREEN value, or the equalsIgnoreCase calls below throw.
        screenArgs = new Bundle();
        screenArgs= getArguments();
        strWhichScrren=screenArgs.getString("WHICHSCREEN");
        strType =screenArgs.getString("type");

            gridMake=(GridView) rootView.findViewById(R.id.gridMake);

        tvTitle=(TextView)rootView.findViewById(R.id.tvTitle);
        // Only "Merch_AddVeh" and "EDIT" set a title; any other mode keeps the layout's text.
        if (strWhichScrren.equalsIgnoreCase("Merch_AddVeh")) {
            tvTitle.setText("ENROLLMENTS");
        }
        else if (strWhichScrren.equalsIgnoreCase("EDIT"))
        {
            tvTitle.setText("EDIT VEHICLE");
        }
        try {
            // Started after strType has been read, since doInBackground builds the request from
            // it.
            new GetVehicleDataService().execute();
        }
        catch (Exception e)
        {}

    }

    /**
     * Tags the new fragment "VehicleMake" and records the step under "first" on the back stack, so
     * back returns to this grid.
     */
    public void replaceScreen( Fragment toFragment, Bundle args) {
        toFragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, toFragment,"VehicleMake");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("first");
        transaction.commit();
    }

    /**
     * onPreExecute shows a blocking dialog, doInBackground does the network call and decryption,
     * onPostExecute fills the grid; the fields status, strMake and errormsg carry the results from
     * the worker thread to the main thread.
     */
    private class GetVehicleDataService extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        private String URL =   ConstantDeclaration.url +"?TxnType=VEHICLEPREDATA";
        String MESSAGE,currentDateandTime,jsonStr,status,strMake,strModel,strVehicleType,strFuel,errormsg,message,originalMessage;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        {
            // The instance initializer stamps the time when the task object is created, not when
            // the request is sent; the pattern gives date, 24-hour time and milliseconds.
            currentDateandTime = sdf.format(new Date());
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try
            {
                // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
                // dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            }
            catch (Exception ex)
            {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            try
            {


                ServiceHandler sh = new ServiceHandler();
                // Msg carries pipe-separated key=value pairs (GUID, VEHICLETYPE, TDTSM, MACHINEIP)
                // encrypted with the stored transaction key; each task object is new, so the query
                // is appended to URL only once.
                URL=URL+"&MOBILENO="+userMobileNumber+"&Msg="+
                        AES.encrypt("GUID="+ConstantDeclaration.GUID+"|VEHICLETYPE="+strType+"|TDTSM="+currentDateandTime+"|MACHINEIP="+ip,
                                SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                if (Log.debugMode.equals("true"))
                {
                    Log.e("AddVehicle URL",""+URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(),URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true"))
                {
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {
                    // An HTML page is taken as a server error; the dialog goes through
                    // runOnUiThread because this method runs off the main thread. The raw text is
                    // still returned, so onPostExecute calls equals on a null status, that
                    // exception is caught and printed there, and only this dialog appears.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true"))
                        {
                            Log.e("here", "here");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jObj = new JSONObject(jsonStr);
                            status = jObj.get("status").toString();
                            // On "00" four encrypted fields are decrypted, but onPostExecute reads
                            // only the make list.
                            if (status.equals("00")) {

                                strMake = jObj.get("Make").toString();
                                strMake = AES.decrypt(strMake,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("strMake", strMake);
                                }

                                strModel = jObj.get("Model").toString();
                                strModel = AES.decrypt(strModel,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("strModel", strModel);
                                }

                                strVehicleType = jObj.get("VehicleType").toString();
                                strVehicleType = AES.decrypt(strVehicleType,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("VehicleType", strVehicleType);
                                }

                                strFuel = jObj.get("Fuel").toString();
                                strFuel = AES.decrypt(strFuel,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("strFuel", strFuel);
                                }

                            }
                            else {
                                // Any other status carries an encrypted errormsg, which
                                // onPostExecute shows unless the status is 101 or 102.
                                errormsg = jObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("MSG", "" + errormsg);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The dialog appears only if parsing failed before status was read; a
                            // later failure, such as in decryption, leaves status set and lets
                            // onPostExecute go on.
                            if (status == null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        MESSAGE = "Something went wrong ";
                                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    if (Log.debugMode.equals("true"))
                    {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                // Returning the raw text marks that a response arrived; null leads onPostExecute
                // to the timeout message.
                return jsonStr;
            }
            catch (Exception ex)
            {
                // Any exception before the return, such as in building or encrypting the request,
                // yields null and so also the timeout message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed first, so the blocking dialog goes away on every path below.
                dialog.dismiss();

                if (result != null) {

                    try {
                        if (status.equals("00")) {
                            JSONArray jsonArrayVehicleDetails = null;
                            // Both lists are cleared together so a second run cannot duplicate
                            // entries or let them drift out of step.
                            alVehicleMake.clear();
                            alVehMakId.clear();
                            // strMake holds a JSON array of objects with name and id; for example
                            // [{"name":"A","id":"7"},{"name":"B","id":"9"}] gives names [A, B] and
                            // ids [7, 9], shown in that order.
                            jsonArrayVehicleDetails = new JSONArray(strMake);
                            for (int i = 0; i < jsonArrayVehicleDetails.length(); i++) {
                                JSONObject jObjData = jsonArrayVehicleDetails.getJSONObject(i);
                                alVehicleMake.add(jObjData.get("name").toString());
                                alVehMakId.add(jObjData.get("id").toString());

                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("name", "" + jObjData.get("name").toString());
                                }
                            }
                            GridviewAdapter gridAdapter = new GridviewAdapter(getActivity(), alVehicleMake,alVehMakId);
                            gridMake.setAdapter(gridAdapter);
                        }
                        else if(status.equalsIgnoreCase("101")||status.equalsIgnoreCase("102"))
                        {
                            userSessionExipred();
                        }
                        else {
                            // Shows the decrypted server error text kept by doInBackground.
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                else {
                    // Reached when doInBackground returned null, because the service call gave no
                    // data or an exception was thrown.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and has only an OK button, which clears the saved
     * user data, opens LoginActivity and finishes the host activity, so back cannot return to this
     * screen.
     */
    public void userSessionExipred()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);

        String message = "Session expired\nYou will need to login again ";

        // A centred TextView with extra top padding stands in for the standard dialog message.
        TextView tv = new TextView(getActivity());
        tv.setText(message);
        tv.setPadding(10, 35, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        dialog.setView(tv);

        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ConstantDeclaration.ClearUserSavedData(getActivity());

                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

}
