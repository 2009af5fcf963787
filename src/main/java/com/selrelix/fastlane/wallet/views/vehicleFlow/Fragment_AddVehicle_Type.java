/*
 * Shows a vehicle-type picker, fetches the vehicle pre-data from the server in a background task,
 * and reveals the type rows once that data arrives. The fragment's arguments bundle is shared
 * state: it arrives from the caller, gets a "type" code written into it on each tile tap, and is
 * passed on to the next screen. Whether a tap opens the make screen or returns to the add-vehicle
 * form depends on the WHICHSCREEN argument. The task hands its parsed results from doInBackground
 * to onPostExecute through its own fields. setUpWidgets must find the views before starting the
 * task, because onPostExecute changes their visibility.
 */
package com.selrelix.fastlane.wallet.views.vehicleFlow;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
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

public class Fragment_AddVehicle_Type extends Fragment implements View.OnClickListener {

    View rootView;
    /**
     * Holds the bundle taken from getArguments, so keys written here, such as "type", are also
     * written into this fragment's own arguments, and later screens receive every key the caller
     * passed.
     */
    Bundle arguments;

    private ImageView ivSedan, ivSuv, ivCommercial, ivTwoWheller;
    ImageView back;
    ImageView ivHome;
    TextView tvTitle;
    /**
     * Read from the WHICHSCREEN argument; "EDIT" changes both the title and where a tile tap
     * navigates, while "Merch_AddVeh" only changes the title.
     */
    String strWhichScrren;
    String userMobileNumber;
    TextView btnViewVehicle;
    LinearLayout llVehicleTYpe;
    LinearLayout llTwoWheller;
    /**
     * VTypeID values from the last successful response, compared against "1013" to decide whether
     * the two-wheeler row is shown.
     */
    ArrayList<String> alVehID = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view;
        // setUpWidgets reads rootView, so it must run after this assignment.
        rootView = inflater.inflate(R.layout.fragment__add_vehicle__type, container, false);
        setUpWidgets();
        return rootView;
    }

    private void setUpWidgets() {

        // Analytics failures are caught here so they cannot stop the rest of the screen setup.
        try {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                analytics.setCurrentScreen(activity, "ADD VEHICLE TYPE", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setStatusBarColor exists only from API 21, and the status bar colour takes effect only
        // when the window draws the system bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        arguments = new Bundle();
        // Precondition: the fragment must be created with arguments that contain WHICHSCREEN,
        // because getString is called on the result and strWhichScrren is compared later without a
        // null check.
        arguments = getArguments();
        strWhichScrren = arguments.getString("WHICHSCREEN");
        // Defaults to null when no mobile number is stored; the value is concatenated into the
        // request URL as it is.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If more than one entry is on the back stack, pop back to the previous screen;
                // otherwise the activity's normal back handling runs.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        ivHome = rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Role "A" opens the merchant home and any other role opens the individual home;
                // neither replace adds a back-stack entry.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    //Merchant
                    Fragment_Merchant fragmentMerchant = new Fragment_Merchant();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragmentMerchant);
                    fragmentTransaction.commit();
                } else {
                    //Individual
                    Fragment_Home fragment_home = new Fragment_Home();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragment_home);
                    fragmentTransaction.commit();
                }
            }
        });

        tvTitle = rootView.findViewById(R.id.tvTitle);
        btnViewVehicle = rootView.findViewById(R.id.btnViewVehicle);
        btnViewVehicle.setOnClickListener(this);

        llVehicleTYpe = rootView.findViewById(R.id.llVehicleTYpe);
        llTwoWheller = rootView.findViewById(R.id.llTwoWheller);

        ivSedan = rootView.findViewById(R.id.ivSedan);
        ivSedan.setOnClickListener(this);
        ivSuv = rootView.findViewById(R.id.ivSuv);
        ivSuv.setOnClickListener(this);
        ivCommercial = rootView.findViewById(R.id.ivCommercial);
        ivCommercial.setOnClickListener(this);
        ivTwoWheller = rootView.findViewById(R.id.ivTwoWheller);
        ivTwoWheller.setOnClickListener(this);

        // Started only after all views are looked up, since onPostExecute changes llVehicleTYpe
        // and llTwoWheller.
        new GetVehicleDataService().execute();

        // For any other WHICHSCREEN value the title keeps the text from the layout.
        if (strWhichScrren.equalsIgnoreCase("Merch_AddVeh"))
            tvTitle.setText("ENROLLMENTS");
        else if (strWhichScrren.equalsIgnoreCase("EDIT"))
            tvTitle.setText("EDIT VEHICLE");
    }


    @Override
    public void onClick(View v) {

        // Each tile stores its type code under "type". In EDIT mode the two most recent back-stack
        // entries are popped before FragmentAddVehicle replaces the container. These pops are
        // queued before the replace is committed and run in that order, so the form is rebuilt
        // with the new type instead of being stacked on top.
        switch (v.getId()) {
            case R.id.ivSedan:
                arguments.putString("type", "1445");
                if (strWhichScrren.equalsIgnoreCase("EDIT")) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    replaceScreen(new FragmentAddVehicle(), arguments);
                } else
                    replaceScreen(new Fragment_Addvehicle_Make(), arguments);
                break;

            case R.id.ivSuv:
                arguments.putString("type", "1446");
                if (strWhichScrren.equalsIgnoreCase("EDIT")) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    replaceScreen(new FragmentAddVehicle(), arguments);
                } else
                    replaceScreen(new Fragment_Addvehicle_Make(), arguments);
                break;

            case R.id.ivCommercial:
                arguments.putString("type", "1447");
                if (strWhichScrren.equalsIgnoreCase("EDIT")) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    replaceScreen(new FragmentAddVehicle(), arguments);
                } else
                    replaceScreen(new Fragment_Addvehicle_Make(), arguments);
                break;

            case R.id.ivTwoWheller:
                // This is the same code that onPostExecute looks for in the VTypeID list to make
                // the two-wheeler row visible.
                arguments.putString("type", "1013");
                if (strWhichScrren.equalsIgnoreCase("EDIT")) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    replaceScreen(new FragmentAddVehicle(), arguments);
                } else
                    replaceScreen(new Fragment_Addvehicle_Make(), arguments);
                break;

            case R.id.btnViewVehicle:
                // The same bundle is passed on, so it may still hold a "type" left over from an
                // earlier tile tap on this screen.
                replaceScreen(new FragmentVehicleView(), arguments);
                break;
        }
    }

    /**
     * Every call tags the new fragment "VehicleType" and adds a back-stack entry named "first", so
     * pressing back returns to this screen.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {

        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "VehicleType");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("first");
        fragmentTransaction.commit();
    }

    private class GetVehicleDataService extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        /**
         * Built once for each task instance and then extended in doInBackground, so each execution
         * needs a new task object.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=VEHICLEPREDATA";

        String message, originalMessage, jsonStr, MESSAGE, status, errormsg, strMake, strModel, VehicleType, strFuel;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * Captured when the task object is built, not when it runs, in year-month-day
         * hours:minutes:seconds.milliseconds form, and sent as TDTSM.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog cannot be cancelled. If showing it throws, dialog stays null, so the
                // dismiss call in onPostExecute throws and its outer catch skips handling the
                // result.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... Void) {
            try {
                ServiceHandler sh = new ServiceHandler();
                // Msg carries the GUID and the timestamp encrypted with the stored transaction
                // key; the same key decrypts each field of the response.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                Log.e("AddVehicle URL", "" + URL);
                // A null result is logged below and returned as null, so onPostExecute shows the
                // timeout message.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                Log.e("Response: ", "> " + jsonStr);

                if (jsonStr != null) {

                    // An HTML page counts as a failure. The dialog is posted to the UI thread
                    // because doInBackground runs off it, and the non-null body is still returned.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {

                        try {

                            JSONObject jsonStr2 = new JSONObject(jsonStr);
                            status = jsonStr2.get("status").toString();
                            // On status "00" each of the four fields is encrypted separately; only
                            // VehicleType is read again later, in onPostExecute.
                            if (status.equals("00")) {

                                strMake = jsonStr2.get("Make").toString();
                                strMake = AES.decrypt(strMake, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                Log.e("strMake", strMake);

                                strModel = jsonStr2.get("Model").toString();
                                strModel = AES.decrypt(strModel, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                Log.e("strModel", strModel);

                                VehicleType = jsonStr2.get("VehicleType").toString();
                                VehicleType = AES.decrypt(VehicleType, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                Log.e("VehicleType", VehicleType);

                                strFuel = jsonStr2.get("Fuel").toString();
                                strFuel = AES.decrypt(strFuel, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                Log.e("strFuel", strFuel);

                            } else
                                errormsg = jsonStr2.get("errormsg").toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An empty status sends onPostExecute to its final branch, which shows
                            // this message.
                            status = "";
                            errormsg = "Something went wrong.";
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }

            } catch (Exception ed) {
                // Any failure outside the inner parse, such as in the network call or request
                // encryption, returns null and leads to the timeout message.
                return null;
            }
            // Only whether this value is null is checked afterwards; the parsed data reaches
            // onPostExecute through the task's fields.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed first so that it closes on every outcome that gets this
                // far.
                dialog.dismiss();

                if (result != null) {

                    try {
                        // status is set only in doInBackground. After an HTML response it stays
                        // null, this line throws, and the inner catch leaves the type list hidden.
                        // An unparseable response sets an empty status and a message to show.
                        if (status.equals("00")) {
                            alVehID.clear();
                            // The decrypted text must be a JSON array of objects with VTypeID. For
                            // example, [{"VTypeID":"1013"},{"VTypeID":"1445"}] yields alVehID
                            // ["1013","1445"], and the two-wheeler row becomes visible; toString
                            // turns a numeric 1013 into "1013" as well.
                            JSONArray ja = new JSONArray(VehicleType);
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jsonObject = ja.getJSONObject(i);
                                alVehID.add(jsonObject.get("VTypeID").toString());
                                Log.e("FuelName", "" + jsonObject.get("VTypeID").toString());
                            }
                            // This only ever sets the row visible, never hides it, so duplicate or
                            // repeated IDs make no difference.
                            for (int i = 0; i < alVehID.size(); i++) {
                                if (alVehID.get(i).equalsIgnoreCase("1013"))
                                    llTwoWheller.setVisibility(View.VISIBLE);
                            }
                            // The main type row is shown for any status "00" response, even one
                            // with an empty array.
                            llVehicleTYpe.setVisibility(View.VISIBLE);
                        } else if (status.equals("04")) {
                            // Status "04" and every other non-success status both show the
                            // server's errormsg in the same way.
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached when doInBackground returned null, either because the service
                    // returned nothing or because an exception was caught there.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }

            } catch (Exception e) {

            }
        }
    }
}
