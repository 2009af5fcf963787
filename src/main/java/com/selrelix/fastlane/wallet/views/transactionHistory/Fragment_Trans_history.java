/*
 * Shows the transaction history menu, where each tab opens another screen either by replacing this
 * fragment or by starting an activity. For any role other than "A" it also loads the user's
 * vehicles from the server in the background and lists them, and tapping a vehicle opens the fuel
 * transaction screen for that vehicle number. The five string lists are shared by the fragment,
 * the adapter and the background task, and the same index in each describes one vehicle. The task
 * sends the stored mobile number, a timestamp and the device IP in an AES-encrypted message. It
 * then decrypts the reply and refills the lists.
 */
package com.selrelix.fastlane.wallet.views.transactionHistory;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.Fragment_Estatement;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transaction history screen. The tabs open the all, fuel, wallet and e-statement screens. Users whose
 * role is not "A" also get a list of their vehicles, loaded from the server.
 */
public class Fragment_Trans_history extends Fragment implements View.OnClickListener {
    /**
     * Inflated layout that every findViewById call goes through, so setUpWidgets can only run
     * after onCreateView has assigned it.
     */
    View rootView;
    private TextView tvAllTransaction;
    private TextView tvWalletTransaction;
    private TextView tvFuelTransaction;
    private TextView tvEstatement;
    /**
     * Arguments for Fragment_Fuel_Txn: "Option" is "All" from the fuel tab, or "vehicle" together
     * with a "vehicleNo" from a row tap.
     */
    Bundle optionBundle;
    ImageView back,ivHome;
    VehicleList adapter;
    private ListView lstVehicle;
    /**
     * Parallel lists filled by onPostExecute, with index i in each belonging to vehicle i; the
     * adapter holds these same list objects.
     */
    ArrayList<String> vehicleType=new ArrayList<>();
    ArrayList<String> vehicleNo = new ArrayList<>();
    ArrayList<String> VehicleMake = new ArrayList<>();
     ArrayList<String> alFuelType = new ArrayList<>();
     ArrayList<String> alFuel = new ArrayList<>();
    /**
     * userMobileNumber comes from preferences with a null default; ip is set in onCreateView and
     * both go into the request message.
     */
    String userMobileNumber,ip;
    TextView tvRecord;
    /**
     * Shared holder that getView reassigns for every row it draws.
     */
    ViewHolder holder;
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment__transaction_history, container, false);
        setUpWidgets();
        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }  ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
            cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        // Uses the Wi-Fi address when Wi-Fi is connected or connecting, and the mobile-data
        // address otherwise.
        if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
            ip= ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        }else
        ip= ConstantDeclaration.GetDeviceipMobileData();
        // Debug output is gated on the string value "true", not a boolean.
        if(Log.debugMode.equals("true"))
            Log.e("IP",""+ip);
        return rootView;
    }

    private void setUpWidgets() {
        // Analytics runs inside its own try, so a failure there only prints a stack trace and
        // widget setup goes on.
        try {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                mFirebaseAnalytics.setCurrentScreen(activity, "Transaction History",
                        null /* class override */);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        back=(ImageView)rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Pops this screen when more than one entry is on the back stack; otherwise the
                // activity's own back handling runs.
                if(fragmentManager.getBackStackEntryCount() > 1){
                    // If we have something on the stack ( more than one Fragment added, go back )
                    fragmentManager.popBackStackImmediate();
                } else {
                    // Otherwise let the activity handle back
                    getActivity().onBackPressed();
                }
            }
        });

        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);

        ivHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Home goes to the merchant screen for role "A" and to the dashboard otherwise;
                // unlike replaceScreen, this replace is not added to the back stack.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment fragment = new Fragment_Merchant();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.container, fragment);
                    ft.commit();
                } else {
                    Fragment fragment = new Fragment_Home();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.container, fragment);
                    ft.commit();
                }
            }
        });

        // Read once here; a null value is concatenated into the request as the text "null".
        userMobileNumber= SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.mobile_no,null);
        tvRecord=(TextView)rootView.findViewById(R.id.tvRecord);

        tvAllTransaction=(TextView)rootView.findViewById(R.id.tvAllTransaction);
        tvAllTransaction.setOnClickListener(this);
        tvWalletTransaction=(TextView)rootView.findViewById(R.id.tvWalletTransaction);
        tvWalletTransaction.setOnClickListener(this);
        tvFuelTransaction=(TextView)rootView.findViewById(R.id.tvFuelTransaction);
        tvFuelTransaction.setOnClickListener(this);
        tvEstatement=(TextView)rootView.findViewById(R.id.tvEstatement);
        tvEstatement.setOnClickListener(this);

        lstVehicle=(ListView)rootView.findViewById(R.id.lstVehicle);
        // Only non-"A" roles get the vehicle list and its click handling; for "A" the list view is
        // left without an adapter.
        if (!FragmentLoginScreen.role.equalsIgnoreCase("A")) {

            // Starts the request; until it finishes, the adapter below shows an empty list because
            // the shared lists have no entries yet.
            new GetVehicleListService().execute();

            // The adapter receives the same list objects, not copies.
            adapter=new VehicleList(getActivity(),vehicleType,vehicleNo,VehicleMake,alFuelType,alFuel);
            lstVehicle.setAdapter(adapter);
            lstVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
                    optionBundle = new Bundle();
                    optionBundle.putString("Option", "vehicle");
                    // position matches the vehicleNo index because getCount is vehicleNo.size()
                    // and rows are drawn in list order.
                    optionBundle.putString("vehicleNo", vehicleNo.get(position).toString());
                    replaceScreen(new Fragment_Fuel_Txn(), optionBundle);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

        // Fuel, wallet and e-statement replace this fragment through replaceScreen, so back
        // returns here; all transactions starts Fragment_new_Tran as an Activity through an Intent
        // instead.
        switch (view.getId())
        {
            case R.id.tvFuelTransaction:
                optionBundle = new Bundle();
                // Passes Option "All" with no vehicleNo, unlike the row tap, which adds one.
                optionBundle.putString("Option","All");
                replaceScreen(new Fragment_Fuel_Txn(),optionBundle);
                break;
            case R.id.tvEstatement:
                replaceScreen(new Fragment_Estatement());
                break;
            case R.id.tvWalletTransaction:
                replaceScreen(new Fragment_Wallet_txn());
                break;
            case R.id.tvAllTransaction:
                startActivity(new Intent(getActivity(), Fragment_new_Tran.class));
                break;
        }
    }

    /**
     * Draws one row per vehicle from the parallel lists, picking an icon by vehicle type ID.
     */
    class VehicleList extends BaseAdapter {
        Context mContext;
        ArrayList<String> vehicleType=new ArrayList<>();
        ArrayList<String> vehicleNo = new ArrayList<>();
        ArrayList<String> VehicleMake = new ArrayList<>();
        ArrayList<String> alFuelType = new ArrayList<>();
        ArrayList<String> alFuel = new ArrayList<>();
        private static final int OTHER_INDEX = 1;
         String strFuel;

        /**
         * Stores references, so when onPostExecute clears and refills the outer lists, the
         * adapter's data changes too.
         */
        public VehicleList(Context c, ArrayList<String> type,  ArrayList<String> number,  ArrayList<String> make,  ArrayList<String> fuelList,  ArrayList<String> fuel) {
            mContext=c;
            vehicleType=type;
            vehicleNo=number;
            VehicleMake=make;
            alFuelType=fuelList;
            alFuel=fuel;
        }

        @Override
        public int getCount() {
            // The count comes from vehicleNo alone; getView also indexes vehicleType, VehicleMake
            // and alFuel at the same position, so each must be at least as long or an
            // IndexOutOfBoundsException follows.
            return vehicleNo.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; callers look values up in the outer lists by position, as
            // onItemClick does with vehicleNo.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when none is recycled; in both cases the holder
            // below is rebuilt with fresh lookups and re-tagged.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.view_vehicles_item, null);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder = new ViewHolder();
            holder.ivVehicle = (ImageView) convertView
                    .findViewById(R.id.ivVehicle);
            holder.tvVehicleNo = (TextView) convertView
                    .findViewById(R.id.tvVehicleNo);
            holder.tvMake = (TextView) convertView
                    .findViewById(R.id.tvMake);
            holder.tvFuelType = (TextView) convertView
                    .findViewById(R.id.tvFuelType);
            holder.tvSetPreset = (TextView) convertView
                    .findViewById(R.id.tvSetPreset);
            holder.view = convertView.findViewById(R.id.view);
            // On this screen every row shows the divider view and hides both preset views.
            holder.view.setVisibility(View.VISIBLE);
            holder.tvPreset = (TextView) convertView
                    .findViewById(R.id.tvPreset);
            holder.tvSetPreset.setVisibility(View.GONE);
            holder.tvPreset.setVisibility(View.GONE);
            convertView.setTag(holder);

            // Several type IDs share a drawable, for example "1016" and "1445" both show the sedan
            // image; an ID not listed sets no image, so the ImageView keeps what it had.
            switch (vehicleType.get(position).toString()) {
                case "1013":
                    holder.ivVehicle.setImageResource(R.drawable.two_wheeler);
                    break;
                case "1015":
                    holder.ivVehicle.setImageResource(R.drawable.smallcar);
                    break;
                case "1016":
                    holder.ivVehicle.setImageResource(R.drawable.sedan);
                    break;
                case "1017":
                    holder.ivVehicle.setImageResource(R.drawable.suv);
                    break;
                case "1018":
                    holder.ivVehicle.setImageResource(R.drawable.commercial);
                    break;
                case "1445":
                    holder.ivVehicle.setImageResource(R.drawable.sedan);
                    break;
                case "1446":
                    holder.ivVehicle.setImageResource(R.drawable.suv);
                    break;
                case "1447":
                    holder.ivVehicle.setImageResource(R.drawable.commercial);
                    break;
            }
            holder.tvVehicleNo.setText(vehicleNo.get(position));
            holder.tvMake.setText(VehicleMake.get(position));
            // The row shows the fuel name from alFuel; the fuel type ID in alFuelType is loaded
            // but not shown here.
            strFuel=alFuel.get(position).toString();
            holder.tvFuelType.setText(strFuel);
            return convertView;
        }
    }
    /**
     * Row view references kept as the row's tag.
     */
    private class ViewHolder {
        public TextView tvVehicleNo, tvMake, tvFuelType,tvSetPreset,tvPreset;
        public ImageView ivVehicle;
        public View view;
    }

    /**
     * Non-cancelable dialog, so the user must press Ok, which clears saved user data, opens
     * LoginActivity and finishes the current activity; onPostExecute calls it for status "101" or
     * "102".
     */
    public void userSessionExipred(){
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(getActivity());
        alertbuilder.setCancelable(false);
        TextView text=new TextView(getActivity());
        text.setText("Session expired"+"\n"+"You will need to login again ");
        // Padding values are in pixels, with extra top space so the two-line message sits below
        // the dialog edge.
        text.setPadding(10,35,10,10);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(15);
        alertbuilder.setView(text);
        alertbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,  int which)
            {
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent i=new Intent(getActivity(),LoginActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });


        AlertDialog alert1 = alertbuilder.create();
        alert1.show();
    }
    /**
     * Replaces the container with tag "TxnHistory" and pushes the change onto the back stack under
     * that name, which is what lets the back button's pop return to this screen.
     */
    public void replaceScreen(Fragment sf) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, sf,"TxnHistory");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("TxnHistory");
        transaction.commit();
    }
    public void replaceScreen(Fragment sf, Bundle data) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Arguments are set before the transaction adds the fragment, so the new screen can read
        // them when it is created.
        sf.setArguments(data);
        transaction.replace(R.id.container, sf,"TxnHistory");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("TxnHistory");
        transaction.commit();
    }

    /**
     * Shows a blocking progress dialog and sends a GET with the mobile number and an encrypted
     * message. It reads "status" in the background, then on the UI thread refills the lists or
     * shows the error for that status. It returns the raw response or null.
     */
    private class GetVehicleListService extends AsyncTask<String, Void, String> {
         private ProgressDialog dialog;
         /**
          * The base URL is a per-instance field; doInBackground appends the query parameters to
          * it.
          */
         private String URL = ConstantDeclaration.url + "?TxnType=VEHICLELIST";
        String MESSAGE, jsonStr, status, MSG, errormsg;
        /**
         * The timestamp is taken when the task object is created, at execute time in setUpWidgets,
         * with millisecond precision in the pattern shown.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
super.onPreExecute();
            // Any failure to show the dialog is ignored.
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                // Not cancelable, so the user cannot dismiss it while the request runs.
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                ServiceHandler sh = new ServiceHandler();

                /** Creating the url for service */
                try {

                    if(Log.debugMode.equals("true"))
                        Log.e("URLLL", URL + "&MOBILENO=" + userMobileNumber+"&Msg=MOBILENO="+userMobileNumber+"|TDTSM="+currentDateandTime+"|MACHINEIP="+ip);

                    // Adds MOBILENO in plain text and Msg as the AES encryption of pipe-separated
                    // key=value pairs (MOBILENO, TDTSM, MACHINEIP) under the transactionKey from
                    // preferences; if encryption throws, the call still goes ahead with only the
                    // base URL.
                    URL = URL + "&MOBILENO=" + userMobileNumber+ "&Msg="+ AES.encrypt("MOBILENO="+userMobileNumber+"|TDTSM="+currentDateandTime+"|MACHINEIP="+ip,SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));
                } catch (Exception e1) {
                    e1.printStackTrace();
                } /** Calling web service using ServiceHandler class */

                try {

                    if(Log.debugMode.equals("true"))
                        Log.e("Wallet", "URL:" + URL);
                    // Blocking call, which is why it runs in doInBackground rather than on the UI
                    // thread.
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                    /** Log for DEBUG purpose only */
                    if(Log.debugMode.equals("true"))
                        Log.e("Response: ", "> " + jsonStr);


                    // An HTML page instead of JSON is treated as a server error; the dialog is
                    // posted through runOnUiThread because this code runs off the main thread.
                    if(jsonStr.contains("<!DOCTYPE html>")){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE="Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                            }
                        });

                    }
                    else if (jsonStr != null) {
                        try {

                            JSONObject dataJsonObj = null;
                            // Status is parsed here so onPostExecute can branch on it; for any
                            // status other than "00", "errormsg" is decrypted with the same key
                            // into JSON whose "error" field holds the text to show.
                            final JSONObject jObject = new JSONObject(jsonStr);
                            status = jObject.get("status").toString();
                            if (!status.equals("00")) {
                                errormsg = jObject.get("errormsg").toString();
                                errormsg= AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));
                                dataJsonObj = new JSONObject(errormsg);
                                errormsg = dataJsonObj.get("error").toString();
                                if(Log.debugMode.equals("true"))
                                    Log.e("MSG", "" + errormsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the call returns null, which onPostExecute reports as a
                    // timeout.
                    return null;
                }
                return jsonStr;
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The dialog is dismissed before any branch, so it closes on success and on error
                // alike.
                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            // All five lists are cleared together so a reload does not append
                            // duplicates and the lists stay the same length.
                            vehicleNo.clear();
                            alFuelType.clear();
                            alFuel.clear();
                            VehicleMake.clear();
                            vehicleType.clear();
                            JSONObject dataJsonObj = null;
                            JSONObject jObject = new JSONObject(jsonStr);
                            MSG = jObject.get("Msg").toString();
                            // Decrypted Msg is a JSON array with one object per vehicle; a missing
                            // key throws, the catch below prints it, and the lists keep only the
                            // vehicles added so far.
                            MSG=AES.decrypt(MSG,SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));
                            if(Log.debugMode.equals("true"))
                                Log.e("MSG", "" + MSG);
                            JSONArray dataArray = new JSONArray(MSG);
                            for (int i = 0; i < dataArray.length(); i++) {
                                dataJsonObj = dataArray.getJSONObject(i);
                                vehicleNo.add(dataJsonObj.get("vcrVehicleno").toString());
                                alFuelType.add(dataJsonObj.get("fuel_typeID").toString());
                                alFuel.add(dataJsonObj.get("vcrFuelType").toString());
                                VehicleMake.add(dataJsonObj.get("Make_Name").toString());
                                vehicleType.add(dataJsonObj.get("VehicleType_ID").toString());
                                if(Log.debugMode.equals("true"))
                                    Log.e("TransID", "" + dataJsonObj.get("Make_Name").toString());
                            }
                            // A fresh adapter over the refilled lists makes the list view redraw
                            // with the new rows.
                            adapter=new VehicleList(getActivity(),vehicleType,vehicleNo,VehicleMake,alFuelType,alFuel);
                            lstVehicle.setAdapter(adapter);
                        } else if (status.equalsIgnoreCase("01")) {
                            tvRecord.setVisibility(View.VISIBLE);
                            tvRecord.setText(errormsg);

                        }
                        else if(status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")){
                            userSessionExipred();
                        }
                        else {
                            // Any other status shows the decrypted error text in a message dialog.
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Null means the request threw, so a generic retry message is shown.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                }
            } catch (Exception e) {

            }
        }
    }

}
