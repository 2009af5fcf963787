/*
 * Shows the signed-in user's vehicles in a searchable list, with links to add a vehicle, tag a
 * vehicle or buy a tag. onCreateView inflates the layout, reports the screen to analytics and
 * picks the device IP from Wi-Fi or mobile data. It then calls setUpWidgets, which binds the views
 * and starts GetVehicleListService. That task sends a VEHICLELIST request whose Msg parameter is
 * AES-encrypted with the saved transaction key. Back on the UI thread it decrypts the reply into
 * ModalVehicle objects, keeps them in the static vehicleList and shows them through a DataAdapter.
 * The task's status and errormsg fields, and the fragment's strTagList and strEnableBuy, are
 * written in the background and read in onPostExecute or later clicks, so they hold useful values
 * only after a request has finished.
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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.DataAdapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.ModalVehicle;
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

/**
 * Implements View.OnClickListener itself, so the add, tag and buy rows all go through the one
 * onClick switch below.
 */
public class Fragment_MyVehicle extends Fragment implements View.OnClickListener {


    private DataAdapter adapter;
    TextView tvTitle, tvRecord;
    View rootView;
    private RecyclerView listVehicle;
    SearchView searchView;
    /**
     * Static, so the list is shared by every instance of this fragment and by any code reading
     * Fragment_MyVehicle.vehicleList. The adapter receives this same list object, and each
     * successful load clears and refills it.
     */
    public static ArrayList<ModalVehicle> vehicleList = new ArrayList<ModalVehicle>();
    Bundle args;
    ImageView back, ivHome;
    /**
     * strWhichScreen comes from the fragment arguments and decides whether the adapter is built in
     * "Merchant" or "Customer" mode.
     */
    String strWhichScreen, userMobileNumber;
    String strBuyList, strTagList, strEnableBuy;
    LinearLayout llAddVehicle, llTagVehicle, llBuyTag;
    /**
     * Device IP, set in onCreateView and sent as MACHINEIP inside the encrypted request message.
     */
    String ip;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__my_vehicle, container, false);
        // Analytics runs inside a try, so a failure there is only printed and the view is still
        // built.
        try {
            FragmentActivity fa = getActivity();
            if (fa != null) {
                FirebaseAnalytics.getInstance(fa).setCurrentScreen(fa, "MY VEHICLE", null /* class override */);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {

            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        back = (ImageView) rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pops this fragment when the back stack has more than one entry. With a count of
                // 1 or 0 it defers to the activity's own back handling instead.
                int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                if (count > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();

                } else {

                    getActivity().onBackPressed();

                }
            }
        });

        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A role of "A" leads to the merchant home and any other role to the customer
                // home. The replace is not added to the back stack.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {

                    Fragment_Merchant myFragment = new Fragment_Merchant();

                    getFragmentManager().beginTransaction().replace(R.id.container, myFragment).
                            commit();
                } else {
                    Fragment_Home myFragment = new Fragment_Home();

                    getFragmentManager().beginTransaction().replace(R.id.container, myFragment).
                            commit();
                }
            }
        });

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        }
        // If Wi-Fi is connected or connecting, the Wi-Fi address is used; otherwise the
        // mobile-data address is used.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());

        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        // debugMode is a string flag, so only the exact value "true" turns on these logs.
        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }



        setUpWidgets();

        return rootView;
    }

    private void setUpWidgets() {
        // The new Bundle is replaced at once by getArguments. The fragment must therefore be
        // created with arguments holding WHICHSCREEN, or the getString call below throws.
        args = new Bundle();
        args = getArguments();
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        strWhichScreen = args.getString("WHICHSCREEN");

        // The saved mobile number, with null as the default, is sent both as a plain query
        // parameter and inside the encrypted message.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        tvRecord = (TextView) rootView.findViewById(R.id.tvRecord);
        listVehicle = (RecyclerView) rootView.findViewById(R.id.listVehicle);


        llAddVehicle = (LinearLayout) rootView.findViewById(R.id.llAddVehicle);
        llAddVehicle.setOnClickListener(this);

        llTagVehicle = (LinearLayout) rootView.findViewById(R.id.llTagVehicle);
        llTagVehicle.setOnClickListener(this);

        // Shown once the vehicle list reply enables buying tags (BUYTAG_ENABLE "1").
        llBuyTag = (LinearLayout) rootView.findViewById(R.id.llBuyTag);
        llBuyTag.setOnClickListener(this);

        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {


                // Submitting does nothing extra, because filtering already happens on every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                try {
                    // The adapter is assigned only after the list loads, so typing earlier throws
                    // here; the exception is caught and printed rather than ending the fragment.
                    adapter.filter(newText);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false leaves the SearchView to run its default handling as well.
                return false;
            }
        });
        // A new load starts each time the view is created, so coming back to this screen refetches
        // the list.
        GetVehicleListService getVehicle = new GetVehicleListService();
        getVehicle.execute();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAddVehicle:
                // Hides the keyboard the SearchView may have opened before moving to the next
                // screen.
                ConstantDeclaration.hideKeyboard(getActivity(), ((AppCompatActivity) getActivity()), rootView);
                args = new Bundle();
                args.putString("WHICHSCREEN", "AddVehicle");
                replaceScreen(new Fragment_AddVehicle_Type(), args);
                break;

            case R.id.llTagVehicle:
                ConstantDeclaration.hideKeyboard(getActivity(), ((AppCompatActivity) getActivity()), rootView);
                args = new Bundle();
                args.putString("WHICHSCREEN", "ADDVEHICOLE");
                replaceScreen(new Fragment_TagVehicle(), args);
                break;

            case R.id.llBuyTag:
                args = new Bundle();
                // strTagList is set only by a successful load, so a tap before that passes null to
                // the buy screen.
                args.putString("TagList", strTagList);
                replaceScreen(new Fragment_BuyTag(), args);
                break;

        }
    }


    /**
     * Non-static inner task, so it reads and writes the fragment's fields, such as
     * userMobileNumber, ip, strTagList and the views.
     */
    private class GetVehicleListService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String MESSAGE;
        /**
         * The base URL is extended in place in doInBackground, so each task instance builds its
         * request once.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=VEHICLELIST";
        String jsonStr, status, errormsg,strBuyEnabled,MSG;

        /**
         * The timestamp is taken when the task object is constructed, so TDTSM records creation
         * time rather than send time.
         */
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = localSimpleDateFormat.format(new Date());


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A non-cancelable progress dialog blocks input until onPostExecute dismisses it.
                // Any failure to show it is swallowed.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                // creating new service handler class instance
                ServiceHandler sh = new ServiceHandler();

                try {
                    if (Log.debugMode.equals("true")) {
                        // In debug mode this logs the message before encryption; the request
                        // itself carries only the encrypted form.
                        Log.e("URLLL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + "MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip);
                    }

                    // Msg is a pipe-separated string such as
                    // "MOBILENO=<number>|TDTSM=<time>|GUID=<guid>|MACHINEIP=<ip>", encrypted with
                    // the saved transaction key. If encryption throws, the request goes out with
                    // only TxnType in the query.
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Log.debugMode.equals("true")) {

                    Log.e("Wallet", "URL:" + URL);
                }
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                // An HTML page instead of JSON gets a dialog on the UI thread, since views cannot
                // be touched from doInBackground. status stays unset, so onPostExecute lands in
                // its catch and shows tvRecord.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);


                        }
                    });
                } else {

                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            // status is compared as a string. "00" takes the success path, and any
                            // other value reads the error text.
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                // Besides Msg the reply carries the tag types on sale and whether
                                // buying tags is enabled.
                                strTagList = jsonObj.optString("TagList");
                                strEnableBuy = jsonObj.optString("BUYTAG_ENABLE");
                            } else {

                                // In the error case, errormsg holds encrypted JSON; once
                                // decrypted, the message sits under the "error" key.
                                errormsg = jsonObj.get("errormsg").toString();

                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject msgJson = new JSONObject(errormsg);
                                errormsg = msgJson.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Any uncaught failure returns null, which onPostExecute reports as a timeout.
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);

            try {
                // The progress dialog is dismissed first, so it closes whatever the outcome.
                dialog.dismiss();

                if (jsonStr != null) {
                    try {

                        if (status.equals("00")) {
                            // Only an exact "1" shows the buy row; a missing field gives an empty
                            // string, and the row is hidden.
                            llBuyTag.setVisibility("1".equals(strEnableBuy) ? View.VISIBLE : View.GONE);
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            MSG = jsonObj.get("Msg").toString();
                            MSG = AES.decrypt(MSG, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + MSG);
                            }

                            Gson gson = new Gson();
                            // Msg decrypts to a JSON array, which Gson maps directly onto
                            // ModalVehicle objects.
                            ModalVehicle vehicleArray[] = gson.fromJson(MSG, ModalVehicle[].class);
                            Log.e("MAKENAME", "" + (vehicleArray.length > 0 ? vehicleArray[0].getMakeName() : ""));

                            // Clearing before adding keeps repeated loads from duplicating entries
                            // in the shared static list.
                            vehicleList.clear();
                            for (int i = 0; i < vehicleArray.length; i++) {
                                vehicleList.add(vehicleArray[i]);

                            }


                            Log.e("vehicleList", "" + vehicleList);
                            // "ExistingCustomer" builds the adapter in "Merchant" mode; every
                            // other screen value uses "Customer".
                            if (strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {

                                adapter = new DataAdapter(getFragmentManager(), vehicleList, strWhichScreen, "Merchant");
                            } else {
                                adapter = new DataAdapter(getFragmentManager(), vehicleList, strWhichScreen, "Customer");
                            }
                            // The right-to-left layout animation is set and scheduled before the
                            // adapter is attached, so the rows animate in on their first layout.
                            LayoutAnimationController controller =
                                    AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);
                            listVehicle.setLayoutAnimation(controller);

                            adapter.notifyDataSetChanged();

                            listVehicle.scheduleLayoutAnimation();

                            listVehicle.setAdapter(adapter);
                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {

                            // Statuses "101" and "102", in any letter case, end the session
                            // through userSessionExipred.
                            userSessionExipred();
                        } else {
                            // Any other status shows the decrypted error text in tvRecord.
                            tvRecord.setVisibility(View.VISIBLE);
                            tvRecord.setText(errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        tvRecord.setVisibility(View.VISIBLE);

                    }
                } else {
                    // A null result comes from an exception in doInBackground and is reported as a
                    // request timeout.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);


                }
            } catch (Exception e) {
                tvRecord.setVisibility(View.VISIBLE);

            }


        }

    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    /**
     * Replaces the container with the given fragment and adds the change to the back stack. The
     * back button here can then pop back to this list.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "ADDVEHICLE");

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("first");
        fragmentTransaction.commit();
    }

    /**
     * Shows a non-cancelable dialog, so OK is the only way out. OK clears the saved user data,
     * opens LoginActivity and finishes the current activity, so back cannot return to this screen.
     */
    public void userSessionExipred() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        TextView textMsg = new TextView(getActivity());
        String strMsg = "Session expired\nYou will need to login again.";
        textMsg.setText(strMsg);
        textMsg.setPadding(10, 35, 10, 10);
        textMsg.setGravity(Gravity.CENTER);
        textMsg.setTextSize(15);


        alert.setView(textMsg);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();

            }
        });
        alert.create().show();

    }
}
