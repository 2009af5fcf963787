/*
 * Shows the vehicles of the logged-in user, or of an existing customer a merchant is serving, that
 * have neither a sticker tag nor a key tag issued. From here the user can search them, swipe one
 * away to delete it on the server, or tap one to move on to tag assignment. onCreateView inflates
 * the layout and calls setUpWidgets, which reads the arguments and filters the shared static
 * Fragment_MyVehicle.vehicleList in place. It then binds an adapter and starts
 * GetVehicleListService to refetch the list from the server. Both background tasks send an
 * AES-encrypted message keyed by the stored transaction key, and their parsed status and error
 * text reach onPostExecute through the tasks' own fields.
 */
package com.selrelix.fastlane.wallet.views.vehicleFlow;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.selrelix.fastlane.wallet.views.Fragment_Vehicle;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the click listener for the two action buttons and, through DataAdapterListner, receives
 * row taps and checkbox changes from DataAdapter.
 */
public class Fragment_TagVehicle extends Fragment implements View.OnClickListener, DataAdapter.DataAdapterListner {
    Bundle args;
    TextView tvTitle, tvRecord, tvName;
    ArrayList<String> alMobileNo = new ArrayList<>();
    ArrayList<String> alVehicleno = new ArrayList<>();
    private DataAdapter adapter;
    SearchView searchView;

    String userMobileNumber, strBuyList, strTagList, strShowButton;

    ImageView back, ivHome;
    LinearLayout llbuttonView, llOrdeStatus;
    LinearLayout llRequestTag;

    private Paint p = new Paint();
    View rootView;
    /**
     * Static scratch list shared by every instance; setUpWidgets clears it before each use and
     * collects the untagged vehicles in it before refilling the shared list.
     */
    public static ArrayList<ModalVehicle> tempVehicleList = new ArrayList<>();
    /**
     * Rebuilt on each Request Tag click from the vehicles whose DSTagRequest flag is "0".
     */
    public ArrayList<ModalVehicle> tempVehicleListCanReq = new ArrayList();
    /**
     * Its size alone decides whether setUpWidgets resizes the list and forces the button bar
     * visible.
     */
    ArrayList<Integer> alSelectedVehicleID = new ArrayList<>();

    private RecyclerView listVehicle;
    View viewAdjust;
    String msg, strWhichScreen, ip;
    /**
     * Adapter index of the row last swiped; DeleteVehicleService.onPostExecute reads it to remove
     * that row once the server confirms.
     */
    int position;
    /**
     * Set only when WHICHSCREEN is ExistingCustomer, and used in place of the user's own number as
     * the target mobile in list and delete requests.
     */
    public static String strCustomerMobile;

    TextView tvStock;
    boolean canAssigntag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because setUpWidgets looks up every view through rootView.
        rootView = inflater.inflate(R.layout.fragment__tag_vehicle, container, false);

        setUpWidgets();

        // Status bar colouring needs API 21 or higher, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one back stack entry the top transaction is popped; otherwise the
                // activity's own back handling runs.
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
                // Role "A" returns to the merchant home and any other role to the customer home;
                // neither replace is added to the back stack.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment_home = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_home).commit();
                } else {
                    Fragment_Home fragment_home = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_home).commit();
                }
            }
        });

        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null) {
            mobile.isConnectedOrConnecting();
        }
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // The device address is taken from the Wi-Fi helper when Wi-Fi is connected or connecting,
        // and from the mobile-data helper otherwise.
        if (wifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else
            ip = ConstantDeclaration.GetDeviceipMobileData();

        // Log.debugMode is a string flag, so logging happens only when it equals "true" exactly.
        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }
        return rootView;
    }

    /**
     * Wires every view, filters and binds the vehicle list, attaches swipe-to-delete and search,
     * and starts the list refresh. It needs arguments that hold WHICHSCREEN, because that value is
     * dereferenced before any check.
     */
    private void setUpWidgets() {
        // Analytics failures are caught here so the rest of the screen setup still runs.
        try {
            AppCompatActivity mActivity = (AppCompatActivity) getActivity();
            if (mActivity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
                mFirebaseAnalytics.setCurrentScreen(mActivity, "TAG VEHICLE", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        args = new Bundle();
        // The new Bundle is discarded; args becomes the fragment's own arguments, so later puts in
        // itemViewOnClick land in that same Bundle.
        args = getArguments();

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        strWhichScreen = args.getString("WHICHSCREEN");

         // For a merchant serving an existing customer, the customer's mobile is kept for the
         // server calls and the customer's name is shown.
         if (strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {
             strCustomerMobile = args.getString("MOBILE_NUMBER");
            tvName = rootView.findViewById(R.id.tvName);
            tvName.setVisibility(View.VISIBLE);
            tvName.setText("Customer Name: " + args.getString("FIRSTNAME") + " " + args.getString("LASTNAME"));
        }

        if (strWhichScreen.equalsIgnoreCase("VIEWVEHICLE")) {
            tvTitle.setText("VIEW ADDED VEHICLE");
        } else {
            tvTitle.setText("TAG VEHICLE");
        }

        // The logged-in user's mobile, or null if none is stored; it goes in the clear MOBILENO
        // query parameter of both requests.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        tvRecord = (TextView) rootView.findViewById(R.id.tvRecord);
        viewAdjust = rootView.findViewById(R.id.viewAdjust);
        tvStock = (TextView) rootView.findViewById(R.id.tvStock);

        listVehicle = (RecyclerView) rootView.findViewById(R.id.listVehicle);

        llbuttonView = (LinearLayout) rootView.findViewById(R.id.llbuttonView);

        llRequestTag = (LinearLayout) rootView.findViewById(R.id.llRequestTag);
        llRequestTag.setOnClickListener(this);

        llOrdeStatus = rootView.findViewById(R.id.llOrdeStatus);
        llOrdeStatus.setOnClickListener(this);

        try {
            // An unset preference defaults to "0", which hides the button bar.
            strShowButton = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                    SaveUtils.ShowTagRequestbtn, "0");

            // The bar is hidden when the preference is "0" or the showButtons argument is "false".
            // If the preference is not "0" and showButtons is missing, getString returns null, the
            // equalsIgnoreCase call throws, and the catch leaves the bar as laid out.
            if (strShowButton.equalsIgnoreCase("0") || args.getString("showButtons").equalsIgnoreCase("false")) {
                llbuttonView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared first because the static list may still hold vehicles from an earlier instance.
        tempVehicleList.clear();

        // A vehicle is kept only when both its sticker and key tag flags read "false", and its
        // checkbox is reset. For example, three vehicles of which one has a sticker tag "true"
        // leave two.
        for (int i = 0; i < Fragment_MyVehicle.vehicleList.size(); i++) {
            if (Fragment_MyVehicle.vehicleList.get(i).getIsStickerTagIssued().equalsIgnoreCase("false") && Fragment_MyVehicle.vehicleList.get(i).getIsKeyTagTagIssued().equalsIgnoreCase("false")) {
                Fragment_MyVehicle.vehicleList.get(i).setChecked(false);
                tempVehicleList.add(Fragment_MyVehicle.vehicleList.get(i));
            }
        }

        // The shared list is emptied and refilled, not replaced, so the adapter and other holders
        // of this list object see the filtered rows. This is only possible because tempVehicleList
        // already holds the kept vehicles.
        Fragment_MyVehicle.vehicleList.clear();

        Fragment_MyVehicle.vehicleList.addAll(tempVehicleList);

        // Starts in Customer mode; GetVehicleListService swaps in a Merchant-mode adapter for an
        // existing customer.
        adapter = new DataAdapter(getFragmentManager(), Fragment_MyVehicle.vehicleList, strWhichScreen, "Customer");

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);
        listVehicle.setLayoutAnimation(controller);
        listVehicle.scheduleLayoutAnimation();

        listVehicle.setAdapter(adapter);
        // Row taps and checkbox changes now reach itemViewOnClick and chkBoxOnClick.
        adapter.setClickListener(this);
        // The list is fetched afresh: a merchant serving an existing customer lists that
        // customer's vehicles, a customer their own.
        new GetVehicleListService().execute();
        // Swiping a vehicle away deletes it; position keeps the swiped row for the reply.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            // Drag flags are 0, so moves never start and this only declines them.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The row index is stored before the request. The vehicle number is read now, so a
                // later change to the list does not alter what is deleted.
                position = viewHolder.getAdapterPosition();
                new DeleteVehicleService(strWhichScreen.equalsIgnoreCase("ExistingCustomer") ? strCustomerMobile : userMobileNumber,
                        Fragment_MyVehicle.vehicleList.get(position).getVcrVehicleno()).execute();
            }
        }).attachToRecyclerView(listVehicle);

        // When any vehicle is selected the list takes weight 0.83 of the height and the button bar
        // is shown beside it.
        if (alSelectedVehicleID.size() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 0.83);
            listVehicle.setLayoutParams(params);

            llbuttonView.setVisibility(View.VISIBLE);
        }

        searchView = rootView.findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, since filtering already follows each keystroke.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Reads the adapter field at each keystroke, so after the list refresh replaces
                // the adapter the filter applies to the new one.
                adapter.filter(newText);
                return false;
            }
        });


        listVehicle.setHasFixedSize(true);
        // Rows are laid out vertically by a LinearLayoutManager on the application context.
        RecyclerView.LayoutManager customerLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        listVehicle.setLayoutManager(customerLayoutManager);
    }

    @Override
    public void onClick(View view) {
        // Both buttons hide the keyboard and open the next screen with this fragment's own args.
        switch (view.getId()) {
            case R.id.llRequestTag:

                tempVehicleListCanReq.clear();

                // Collects vehicles with DSTagRequest "0". If every vehicle has another value, for
                // example two vehicles both "1", the list stays empty and only the message is
                // shown.
                for (int i = 0; i < Fragment_MyVehicle.vehicleList.size(); i++) {
                    if (Fragment_MyVehicle.vehicleList.get(i).getIsDSTagRequest().equalsIgnoreCase("0")) {
                        tempVehicleListCanReq.add(Fragment_MyVehicle.vehicleList.get(i));
                    }
                }

                if (tempVehicleListCanReq.size() < 1) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "You have already assigned or requested tag for all your registered vehicles.\n Please check order status for further details.");
                } else {
                    ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                    Fragment_Vehicle fragment_vehicle = new Fragment_Vehicle();
                    replaceScreen(fragment_vehicle, args);
                }


                break;

            case R.id.llOrdeStatus:
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                Fragment_Order_Status order_status = new Fragment_Order_Status();
                replaceScreen(order_status, args);
                break;
        }
    }

    /**
     * Every target is added under tag "ADDVEHICLE" and back stack name "first", so back returns to
     * this list. The Bundle passed in becomes the new fragment's arguments, so the keys already
     * put into args go with it.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "ADDVEHICLE");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("first");
        transaction.commit();
    }

    /**
     * Checkbox changes are only logged; no selection state is kept here.
     */
    @Override
    public void chkBoxOnClick(View view, int position, boolean isChecked) {
        Log.e("CHECKBOXCLICK", "POS:" + position + "isChecked:" + isChecked);
    }

    /**
     * Opens FragmentAddVehicle for an existing customer, otherwise Frag_Assign_Tag. Either way the
     * tapped vehicle's details are first written into args.
     */
    @Override
    public void itemViewOnClick(View view, int position) {
        Log.e("ADAPTERPOSITION", "" + position);

        // args is this fragment's own arguments Bundle, not a copy. These keys, including
        // WHICHSCREEN now set to ASSIGNTAG, stay in it and are read again by setUpWidgets if the
        // view is recreated from the back stack.
        // For an existing customer the merchant writes a tag to the vehicle: FragmentAddVehicle in that mode, with the
        // keys it reads, leads on to the tag number and the card reader.
        if (strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {
            ModalVehicle vehicle = Fragment_MyVehicle.vehicleList.get(position);
            // Keys and values alternate: 9 pairs, 18 entries. The array must stay even in length,
            // or keys[i + 1] goes past the end.
            String[] keys = {"vehicleNo", vehicle.getVcrVehicleno(), "type", "" + vehicle.getVehicleTypeID(), "make", vehicle.getMakeName(),
                    "makeID", "" + vehicle.getMake(), "fuel", "" + vehicle.getFuelTypeID(), "fuelName", vehicle.getVcrFuelType(), "tag", vehicle.getIsTagIssued(),
                    "stickerTag", vehicle.getIsStickerTagIssued(), "KEYTAG", vehicle.getIsKeyTagTagIssued()};
            // Steps by two so each pass writes one pair; i = 0 puts "vehicleNo" and the vehicle
            // number, i = 2 puts "type" and the type ID.
            for (int i = 0; i < keys.length; i += 2) {
                args.putString(keys[i], keys[i + 1]);
            }
            replaceScreen(new FragmentAddVehicle(), args);
            // Returns so that the Frag_Assign_Tag keys below are not added for an existing
            // customer.
            return;
        }
        args.putString("WHICHSCREEN", "ASSIGNTAG");
        args.putString("vehNo", Fragment_MyVehicle.vehicleList.get(position).getVcrVehicleno());
        // fuelGrade and fuelName both carry getVcrFuelType; the numeric fuel ID goes separately
        // under fuelID.
        args.putString("fuelGrade", Fragment_MyVehicle.vehicleList.get(position).getVcrFuelType());
        args.putString("fuelID", Fragment_MyVehicle.vehicleList.get(position).getFuelTypeID().toString());
        args.putString("fuelName", Fragment_MyVehicle.vehicleList.get(position).getVcrFuelType());
        args.putString("type", Fragment_MyVehicle.vehicleList.get(position).getVehicleTypeID().toString());

        Frag_Assign_Tag frag_assign_tag = new Frag_Assign_Tag();
        replaceScreen(frag_assign_tag, args);
    }

    //DeleteVehicle Data
    private class DeleteVehicleService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * Each task appends its query once to its own URL, so a new task is built for every swipe.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=VEHICLEDELETE";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is fixed when the task is constructed on the UI thread, in year-month-day
         * hours:minutes:seconds.milliseconds form.
         */
        String currentDateandTime = sdf.format(new Date());
        String jsonStr, MESSAGE, status, errormsg;
        String strMobile, strVehicleNo;

        WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        /**
         * This field shadows the fragment's ip, so the delete message carries the Wi-Fi interface
         * address formatted as dotted decimal.
         */
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        public DeleteVehicleService(String strMobile, String strVehicleNo) {
            this.strMobile = strMobile;
            this.strVehicleNo = strVehicleNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog cannot be dismissed by the user and stays until onPostExecute. Errors
                // while showing it are swallowed.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                this.dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();

                try {
                    if (Log.debugMode.equals("true")) {
                        // The debug log shows the message before encryption. The clear MOBILENO is
                        // always the logged-in user's, while the encrypted one is strMobile and
                        // may be the customer's.
                        Log.e("URL", URL + "&MOBILENO=" + userMobileNumber +
                                "&Msg=" + "MOBILENO=" + userMobileNumber + "|VEHICLENO=" + strVehicleNo + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip);

                    }
                    // The payload is KEY=VALUE pairs joined by "|", encrypted with the stored
                    // transaction key and appended as Msg.
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + strMobile + "|VEHICLENO=" + strVehicleNo + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip,
                            SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (Log.debugMode.equals("true")) {
                        Log.e("Wallet", "URL:" + URL);
                    }

                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }

                    // A null reply throws on contains, the empty catch returns null, and
                    // onPostExecute shows the timeout message. An HTML page shows its error
                    // through runOnUiThread, because this runs on a worker thread.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);

                            // Any status other than "00" carries an errormsg that is itself
                            // encrypted JSON; its "error" field becomes the text shown to the
                            // user.
                            status = jsonObj.get("status").toString();
                            if (!status.equals("00")) {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                JSONObject jsonObject = new JSONObject(errormsg);
                                errormsg = jsonObject.get("error").toString();

                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The raw reply only signals success or timeout; the parsed results travel in
                    // status and errormsg.
                    return jsonStr;
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // The dialog is dismissed before any outcome is handled. If it was never created,
                // this throws and the outer catch skips the rest.
                dialog.dismiss();

                if (response != null) {
                    // After an HTML reply status is still null, so status.equals throws and the
                    // catch refreshes the adapter, bringing the swiped row back.
                    try {
                        // Success drops the swiped row. Every other status shows errormsg and
                        // refreshes the adapter, which brings the row back, so 01, 02 and unknown
                        // codes behave the same.
                        if (status.equals("00")) {
                            // Removes the swiped row from the shared list at the stored position,
                            // then animates only that row out.
                            Fragment_MyVehicle.vehicleList.remove(position);
                            adapter.notifyItemRemoved(position);
                        } else if (status.equals("01")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            adapter.notifyDataSetChanged();
                        } else if (status.equals("02")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            adapter.notifyDataSetChanged();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A null reply means the call failed or threw, and only the timeout message is
                    // shown.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }

    //Load Vehicle
    private class GetVehicleListService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=VEHICLELIST";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        String jsonStr, MSG, MESSAGE, status, errormsg, strBuyEnabled;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);

                this.dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();

                try {
                    if (Log.debugMode.equals("true")) {
                        Log.e("URLLL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + "MOBILENO=" + userMobileNumber
                                + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip);
                    }

                    // For an existing customer the encrypted MOBILENO is the customer's; otherwise
                    // it is the logged-in user's own.
                    if (strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {
                        URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg="
                                + AES.encrypt("MOBILENO=" + strCustomerMobile + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip,
                                SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                    } else {
                        URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg="
                                + AES.encrypt("MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip,
                                SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (Log.debugMode.equals("true")) {
                        Log.e("Wallet", "URL:" + URL);
                    }

                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }

                    // A null reply throws here and the empty catch below returns null. An HTML
                    // page shows an error dialog and still returns the page, which onPostExecute
                    // then fails to parse.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong !";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);

                            // Fields that are missing or undecryptable throw into this catch,
                            // leaving status and errormsg as far as they were set.
                            status = jsonObj.get("status").toString();
                            if (!status.equals("00")) {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                JSONObject jsonObject = new JSONObject(errormsg);
                                errormsg = jsonObject.get("error").toString();

                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return jsonStr;
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                dialog.dismiss();

                if (response != null) {
                    try {
                        // On "00" the reply's Msg field is decrypted into a JSON array and Gson
                        // maps it to ModalVehicle objects.
                        if (status.equals("00")) {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            MSG = jsonObj.get("Msg").toString();
                            MSG = AES.decrypt(MSG, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + MSG);
                            }

                            Gson gson = new Gson();
                            ModalVehicle mVehicle[] = gson.fromJson(MSG, ModalVehicle[].class);
                            // An empty array makes this index throw, so the catch shows tvRecord
                            // and leaves the list unchanged.
                            Log.e("MAKENAME", "" + mVehicle[0].getMakeName());

                            // The same shared list object is cleared and refilled, so every holder
                            // of Fragment_MyVehicle.vehicleList sees the refreshed rows.
                            Fragment_MyVehicle.vehicleList.clear();

                            for (int i = 0; i < mVehicle.length; i++) {
                                // Applies the same untagged filter as setUpWidgets, keeping only
                                // vehicles with both tag flags "false".
                                if (mVehicle[i].getIsStickerTagIssued().equalsIgnoreCase("false") && mVehicle[i].getIsKeyTagTagIssued().equalsIgnoreCase("false")) {
                                    Fragment_MyVehicle.vehicleList.add(mVehicle[i]);
                                }
                            }

                            // An existing customer's list uses the adapter's Merchant mode; the
                            // user's own list uses Customer mode.
                            if (strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {
                                adapter = new DataAdapter(getFragmentManager(), Fragment_MyVehicle.vehicleList, strWhichScreen, "Merchant");
                            } else {
                                adapter = new DataAdapter(getFragmentManager(), Fragment_MyVehicle.vehicleList, strWhichScreen, "Customer");
                            }

                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);
                            listVehicle.setLayoutAnimation(controller);

                            adapter.notifyDataSetChanged();
                            listVehicle.scheduleLayoutAnimation();
                            // the list shows the new adapter, whose rows answer taps as the first one did
                            listVehicle.setAdapter(adapter);
                            adapter.setClickListener(Fragment_TagVehicle.this);
                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            // Any other failure status shows the decrypted error text in tvRecord.
                            tvRecord.setVisibility(View.VISIBLE);
                            tvRecord.setText(errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tvRecord.setVisibility(View.VISIBLE);
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
                tvRecord.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a non-cancelable notice whose only button clears the saved user data, opens
     * LoginActivity and finishes the current activity, so there is no way back to this screen.
     */
    public void userSessionExipred() {
        AlertDialog.Builder sessionAlert = new AlertDialog.Builder(getActivity());
        sessionAlert.setCancelable(false);
        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Session expired\nYou will need to login again.");
        // Padding values are raw pixels, with extra room at the top above the centred text.
        myMsg.setPadding(10, 35, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(15);
        sessionAlert.setView(myMsg);
        sessionAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ConstantDeclaration.ClearUserSavedData(getActivity());

                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                getActivity().finish();
            }
        });

        AlertDialog dialog = sessionAlert.create();
        dialog.show();
    }
}
