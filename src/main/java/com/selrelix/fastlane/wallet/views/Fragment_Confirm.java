/*
 * Shows a read-only confirmation screen and, on submit, sends the matching request for one of
 * several flows: vehicle add or update, merchant vehicle add, enrollment, tag assignment, money
 * transfer or top up. The "WHICHSCREEN" argument picks the flow, and setUpWidgets uses it to
 * choose labels, visible rows and field values. Each request task builds a pipe-delimited message,
 * encrypts it with AES and sends it as a GET query through ServiceHandler. The task then parses a
 * JSON reply whose "status" picks the next step. On success most tasks replace this fragment with
 * a following screen, passing the shared Bundle b with extra keys, and statuses 101 and 102 end
 * the session. setUpWidgets must run before any click, because the handlers and tasks read the
 * fields it fills from the arguments.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Frag_Merc_EnterOtpScreen;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant_Successful;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_AddVehicle_Type;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_TagVehicle;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the click listener for btnAddAnother, btnSubmit and btnCancel. The back arrow and the
 * home icon use their own anonymous listeners set up in setUpWidgets.
 */
public class Fragment_Confirm extends Fragment implements View.OnClickListener
{
    /**
     * Inflated layout kept so that setUpWidgets can look up its child views after onCreateView
     * assigns it.
     */
    View rootView;
    /**
     * Label and value rows are reused across modes. The tv1 to tv4 captions and the tvRegNo,
     * tvTankCapacity, tvFuelGrade and tvEmail values are relabelled per mode, so their names only
     * match the vehicle layout.
     */
    TextView tv1, tv2, tv3, tv4, tvRegNo, tvTankCapacity, tvFuelGrade, tvVehMake, btnSubmit, btnCancel,tvTitle,tvSubHeader,tvEmail;
    ImageView back, ivVehType;
    /**
     * Values copied from the arguments in setUpWidgets and later built into request messages.
     * Which of them are filled depends on the mode, and the rest stay null.
     */
    String strVehicleType, strMake, strVehNO, strFuel, strTankCapacity, strFuelGrade, strFuelName, strVEHICLEID,strTagNo,strOtp,strTagRef;
    public String strTagType;
    Bundle b;
    String userMobileNumber;
    /**
     * Tag type id read from the "StiickerTagType" argument in ASSIGNTAG mode. It is shown as a
     * label and sent as TAGTYPEID by the tag-assign tasks.
     */
    public String strTagTypeAssign;
    /**
     * Mode key taken from the "WHICHSCREEN" argument. Every branch compares it with
     * equalsIgnoreCase, so a missing argument makes setUpWidgets throw at its first comparison.
     */
    String strWhichScreen;
    TextView btnAddAnother;
    /**
     * Set to true only by the btnAddAnother click and never cleared in this class. The add and
     * assign tasks read it on success to choose between restarting the add flow and showing the
     * success screen.
     */
    boolean doAddAnother = false;
    LinearLayout llFuel, llFour,llTank;
    String strCustMob;
    /**
     * Receiver mobile and amount for SendMoney and TOPUP. In the enrollment modes strMobile holds
     * the "MOBILE_NUMBER" argument instead.
     */
    String strMobile, strAmount;
    String[] response;
    /**
     * Value from the "MPIN" argument, sent as the OTP field by ConfirmOTP.
     */
    String strMPIN;
    public String rec_mob;
    public String u_name;
    String strVehID;
    /**
     * Transaction type appended to the AddVehicleService URL when that task is constructed. Only
     * AddVehicle, Edit and ExistingCustomer2 assign it.
     */
    String strTranType;
    ImageView ivHome;
    /**
     * Filled from the decrypted success reply of SendMoney or TopUpService on the background
     * thread. They are read by migrate or migrateTopUp on the main thread only after
     * doInBackground has finished.
     */
    String stan, bal, datetime;
    /**
     * Device IP chosen once in onCreateView and sent as MACHINEIP in most request messages.
     */
    String ip;


    /**
     * Inflates the layout, fills it through setUpWidgets, then picks the device IP used by later
     * requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment__confirm, container, false);
        setUpWidgets();
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null) {
            mobile.isConnectedOrConnecting();
        }
        // When Wi-Fi is connected or connecting, the Wi-Fi address helper supplies ip; otherwise
        // the mobile-data helper does.
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        // Log.debugMode is a string flag, and nearly all logging in this class runs only when it
        // equals "true".
        if (Log.debugMode.equals("true")){
            Log.e("IP", ""+ip);
        }

        return rootView;
    }

    /**
     * Reads the arguments into fields, wires the click listeners, sets the title, and shows or
     * hides rows for the current mode. The later request tasks depend on the fields filled here.
     */
    private void setUpWidgets()
    {
        // Analytics screen tracking is wrapped so that a failure there cannot stop the rest of the
        // setup.
        try {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                mFirebaseAnalytics.setCurrentScreen(activity, "CONFIRM SCREEN", null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The logged-in user's number from preferences, or null if none was saved. It is appended
        // as the MOBILENO query parameter of every request.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        tvSubHeader = (TextView) rootView.findViewById(R.id.tvSubHeader);
        llFuel = (LinearLayout) rootView.findViewById(R.id.llFuel);
        llFour = (LinearLayout) rootView.findViewById(R.id.llFour);
        llTank = (LinearLayout) rootView.findViewById(R.id.llTank);
        btnAddAnother = (TextView) rootView.findViewById(R.id.btnAddAnother);
        btnAddAnother.setOnClickListener(this);
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // In ASSIGNTAG mode, back pops two back-stack entries, skipping the screen that
                // opened this one as well. Other modes pop one entry while more than one exists,
                // and otherwise leave it to the activity's own back handling.
                if (strWhichScreen.equalsIgnoreCase("ASSIGNTAG")) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    for(int i = 0; i < 2; ++i) {
                        fm.popBackStack();
                    }
                }
                else{
                    if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    else {
                        getActivity().onBackPressed();
                    }
                }
            }
        });
        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role "A" returns to the merchant home and any other role to the user home. The
                // replace is not added to the back stack.
                if(FragmentLoginScreen.role.equalsIgnoreCase("A")){
                    Fragment_Merchant fragment_merchant = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_merchant).commit();

                }else {
                    Fragment_Home fragment_home = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_home).commit();

                }
            }
        });

        // The fresh Bundle is discarded at once for the arguments Bundle. Because b is that same
        // object, later putString calls add keys to it, and the next fragment receives all
        // incoming arguments plus those keys.
        b = new Bundle();
        b = this.getArguments();
        strWhichScreen = b.getString("WHICHSCREEN");
        strFuelGrade = b.getString("fuelID");
        strVEHICLEID = b.getString("VehicleID");
        strCustMob = b.getString("CustMob");
        // Bundle.getString returns null for a missing key, so absent OTP or TagType values simply
        // leave these fields null.
        try{
            strOtp = b.getString("OTP");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            strTagType = b.getString("TagType");
        }catch (Exception e){
            e.printStackTrace();
        }

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tv1 = (TextView) rootView.findViewById(R.id.tv1);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        tv3 = (TextView) rootView.findViewById(R.id.tv3);
        tv4 = (TextView) rootView.findViewById(R.id.tv4);
        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);
        ivVehType = (ImageView) rootView.findViewById(R.id.ivVehType);
        tvVehMake = (TextView) rootView.findViewById(R.id.tvVehMake);
        tvRegNo = (TextView) rootView.findViewById(R.id.tvRegNo);
        tvTankCapacity = (TextView) rootView.findViewById(R.id.tvTankCapacity);
        tvFuelGrade = (TextView) rootView.findViewById(R.id.tvFuelGrade);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnCancel = (TextView) rootView.findViewById(R.id.btnCancel);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Sets the title for each mode. AddVehicle and Edit also choose VEHICLEADD or
        // VEHICLEUPDATE as the transaction type, and AddVehicle relabels btnAddAnother.
        if (strWhichScreen.equalsIgnoreCase("AddVehicle")) {
            strTranType = "VEHICLEADD";
            tvTitle.setText("ADD VEHICLE");
            btnAddAnother.setText(getResources().getString(R.string.save_addvehicle));
        }
        else if( strWhichScreen.equalsIgnoreCase("Edit")){
            strTranType = "VEHICLEUPDATE";
            tvTitle.setText("EDIT VEHICLE");
        }
        else if (strWhichScreen.equalsIgnoreCase("Merc_Reg")){
            tvTitle.setText("ENROLLMENT");
        }
        else if(strWhichScreen.equalsIgnoreCase("Merch_AddVeh") || strWhichScreen.equalsIgnoreCase("ExistingCustomer") || strWhichScreen.equalsIgnoreCase("ExistingCustomer2")){
            tvTitle.setText("ENROLLMENTS");
        }
        else if(strWhichScreen.equalsIgnoreCase("TOPUP")){
            tvTitle.setText("TOP UP");
        }
        else if (strWhichScreen.equalsIgnoreCase("ASSIGNTAG")){
            btnAddAnother.setText(getResources().getString(R.string.save_assigntag));
            tvTitle.setText("ASSIGN TAG");
        }
        // Vehicle modes load the vehicle arguments and show make, registration and fuel name.
        // strFuel holds the fuel grade argument, while the request sends strFuelGrade from
        // "fuelID".
        if (strWhichScreen.equalsIgnoreCase("AddVehicle")||strWhichScreen.equalsIgnoreCase("Edit")||strWhichScreen.equalsIgnoreCase("Merch_AddVeh")) {
            strVehicleType = b.getString("type");
            strMake = b.getString("make");
            strVehNO = b.getString("vehNo");
            strFuel = b.getString("fuelGrade");
            strFuelName = b.getString("fuelName");
            strVehID = b.getString("makeID");
            // Maps each vehicle type code to an image, with several codes sharing one drawable.
            // Example: "1016" and "1445" both show the sedan drawable. A code not listed keeps the
            // layout's image, and a null type makes the String switch throw.
            switch (strVehicleType) {
                case "1013":
                    ivVehType.setImageResource(R.drawable.two_wheeler);
                    break;
                case "1015":
                    ivVehType.setImageResource(R.drawable.smallcar);
                    break;
                case "1016":
                    ivVehType.setImageResource(R.drawable.sedan);
                    break;
                case "1017":
                    ivVehType.setImageResource(R.drawable.suv);
                    break;
                case "1018":
                    ivVehType.setImageResource(R.drawable.commercial);
                    break;
                case "1445":
                    ivVehType.setImageResource(R.drawable.sedan);
                    break;
                case "1446":
                    ivVehType.setImageResource(R.drawable.suv);
                    break;
                case "1447":
                    ivVehType.setImageResource(R.drawable.commercial);
                    break;
            }
            tvVehMake.setText(b.getString("make"));
            // The tank row is hidden because every vehicle request sends TANKCAPACITY as 0.
            llTank.setVisibility(View.GONE);
            tvRegNo.setText(strVehNO);
            tvFuelGrade.setText(strFuelName);
            try {
                // Merch_AddVeh reuses the fourth row, which holds the email in enrollment modes,
                // to show the tag number. It also shows Cancel.
                if (strWhichScreen.equalsIgnoreCase("Merch_AddVeh")) {
                    btnCancel.setVisibility(View.VISIBLE);
                    llFour.setVisibility(View.VISIBLE);
                    strTagNo = b.getString("TagNo");
                    tv4.setText("Tag No.");
                    tvEmail.setText(strTagNo);
                }
            }catch (Exception e){
            }
        }
        else if(strWhichScreen.equalsIgnoreCase("ASSIGNTAG")){
            // ASSIGNTAG loads vehicle and tag arguments. The second row then shows the tag type
            // and the third shows the tag reference instead of tank and fuel.
            strVehicleType = b.getString("type");
            strMake = b.getString("make");
            strVehNO = b.getString("vehNo");
            strTagRef = b.getString("TAGREF");
            strTagTypeAssign = b.getString("StiickerTagType");
            switch (strVehicleType) {
                case "1013":
                    ivVehType.setImageResource(R.drawable.two_wheeler);
                    break;
                case "1015":
                    ivVehType.setImageResource(R.drawable.smallcar);
                    break;
                case "1016":
                    ivVehType.setImageResource(R.drawable.sedan);
                    break;
                case "1017":
                    ivVehType.setImageResource(R.drawable.suv);
                    break;
                case "1018":
                    ivVehType.setImageResource(R.drawable.commercial);
                    break;
                case "1445":
                    ivVehType.setImageResource(R.drawable.sedan);
                    break;
                case "1446":
                    ivVehType.setImageResource(R.drawable.suv);
                    break;
                case "1447":
                    ivVehType.setImageResource(R.drawable.commercial);
                    break;
            }
            tvVehMake.setText(b.getString("make"));
            tvRegNo.setText(strVehNO);
            tv2.setText("Tag Type");
            // Tag type "1368" shows STICKER and "1369" shows Keychain. Any other value leaves the
            // layout text, and a null value throws.
            if (strTagTypeAssign.equalsIgnoreCase("1368")){
                tvTankCapacity.setText("STICKER");
            }
            else if (strTagTypeAssign.equalsIgnoreCase("1369")){
                tvTankCapacity.setText("Keychain");
            }

            tv3.setText("Tag Reference No.");
            tvFuelGrade.setText(strTagRef);
        }
        else if (strWhichScreen.equalsIgnoreCase("SendMoney") || strWhichScreen.equalsIgnoreCase("TOPUP"))//For SendMoney and Top up
        {
            // SendMoney and TOPUP share this layout. The vehicle image, make and fuel row are
            // hidden, leaving mobile and amount rows.
            if (strWhichScreen.equalsIgnoreCase("SendMoney")) {
                tvTitle.setText("SEND MONEY");
            }
            ivVehType.setVisibility(View.GONE);
            tvVehMake.setVisibility(View.INVISIBLE);
            llFuel.setVisibility(View.GONE);

            strMobile = b.getString("Mobile");
            strAmount = b.getString("Amount");

            tv1.setText("Mobile No.");
            tv2.setText("Amount");
            // The number is shown with a "+91 " prefix and the amount with the rup_sym string.
            // Example: mobile "9000000000" and amount "250" display as "+91 9000000000" and the
            // symbol followed by " 250".
            tvRegNo.setText("+91 " + strMobile);
            tvTankCapacity.setText(getResources().getString(R.string.rup_sym) + " " + strAmount);
            btnSubmit.setText("CONFIRM");
            btnCancel.setVisibility(View.VISIBLE);
        }
        else if (strWhichScreen.equalsIgnoreCase("Merc_Reg") || strWhichScreen.equalsIgnoreCase("ExistingCustomer"))
        {
            // Enrollment modes show first name, last name, mobile and email from the arguments.
            // ExistingCustomer changes the header and shows NEXT because its submit only
            // navigates, without a request.
            btnSubmit.setText("ENROLL");
            if (strWhichScreen.equalsIgnoreCase("ExistingCustomer")){
                tvSubHeader.setText("Customer Details");
                btnSubmit.setText("NEXT");
            }
            ivVehType.setVisibility(View.GONE);
            tvVehMake.setVisibility(View.INVISIBLE);
            llFuel.setVisibility(View.VISIBLE);
            llFour.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            strMobile = b.getString("MOBILE_NUMBER");
            strMPIN = b.getString("MPIN");
            tv1.setText("First Name");
            tv2.setText("Last Name");
            tv3.setText("Mobile No.");
            tv4.setText("Email ID");
            tvRegNo.setText(b.getString("FIRSTNAME"));
            tvTankCapacity.setText(b.getString("LASTNAME"));
            tvFuelGrade.setText(strMobile);
            tvEmail.setText(b.getString("EMAIL"));
        }
        else if(strWhichScreen.equalsIgnoreCase("ExistingCustomer2")){
            // ExistingCustomer2 shows the same vehicle rows as the vehicle modes plus the tag
            // number. Its submit runs the pre-assign request that reads strVehNO and strTagNo.
            tv1.setText("Registration No.");
            tv2.setText("Tank Capacity");
            tv3.setText("Fuel Grade");
            tv4.setText("Tag No");

            strTranType = "VEHICLEUPDATE";
            strVehicleType = b.getString("type");
            strMake = b.getString("make");
            strVehNO = b.getString("vehNo");
            strFuel = b.getString("fuelGrade");
            strFuelName = b.getString("fuelName");
            strVehID = b.getString("makeID");
            // Same type-to-image mapping as the vehicle modes above, with the same result for
            // unknown or null codes.
            switch (strVehicleType) {
                case "1013":
                    ivVehType.setImageResource(R.drawable.two_wheeler);
                    break;
                case "1015":
                    ivVehType.setImageResource(R.drawable.smallcar);
                    break;
                case "1016":
                    ivVehType.setImageResource(R.drawable.sedan);
                    break;
                case "1017":
                    ivVehType.setImageResource(R.drawable.suv);
                    break;
                case "1018":
                    ivVehType.setImageResource(R.drawable.commercial);
                    break;
                case "1445":
                    ivVehType.setImageResource(R.drawable.sedan);
                    break;
                case "1446":
                    ivVehType.setImageResource(R.drawable.suv);
                    break;
                case "1447":
                    ivVehType.setImageResource(R.drawable.commercial);
                    break;
            }
            tvVehMake.setText(b.getString("make"));
            llTank.setVisibility(View.GONE);
            tvRegNo.setText(strVehNO);
            tvFuelGrade.setText(strFuelName);
            try {
                btnCancel.setVisibility(View.VISIBLE);
                llFour.setVisibility(View.VISIBLE);
                strTagNo = b.getString("TagNo");
                tv4.setText("Tag No.");
                tvEmail.setText(strTagNo);
            }catch (Exception e){
            }
        }
    }

    /**
     * Routes the three buttons. Requests are started here only, and each task reads the fields
     * setUpWidgets filled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddAnother:
                // The flag is set before the mode check. In modes other than AddVehicle and
                // ASSIGNTAG this click sets it without starting anything.
                doAddAnother = true;
                if (strWhichScreen.equalsIgnoreCase("AddVehicle")) {
                    new AddVehicleService().execute();
                }
                else if(strWhichScreen.equalsIgnoreCase("ASSIGNTAG")){
                    new ClsPostTagAssignAsyncTask().execute();
                }
                break;

            case R.id.btnSubmit:
                // Exceptions thrown while starting a task are swallowed, so a failed start leaves
                // the screen unchanged and shows no message.
                try {
                    if (strWhichScreen.equalsIgnoreCase("AddVehicle") || strWhichScreen.equalsIgnoreCase("Edit")) {
                        new AddVehicleService().execute();
                    }
                    else if (strWhichScreen.equalsIgnoreCase("SendMoney")) {
                        new SendMoney().execute();
                    }
                    else if (strWhichScreen.equalsIgnoreCase("Merc_Reg")) {
                        new ConfirmOTP().execute();
                    }
                    else if(strWhichScreen.equalsIgnoreCase("Merch_AddVeh")){
                        new EnggAddVehicleService().execute();
                    }
                    else if(strWhichScreen.equalsIgnoreCase("ExistingCustomer")){
                        // ExistingCustomer sends no request. It stores the mode and customer
                        // mobile in b and opens the tag screen under the "ADDVEHICLE" back-stack
                        // name.
                        b.putString("WHICHSCREEN", "ExistingCustomer");
                        b.putString("MOBILE_NUMBER", strMobile);
                        addVehicle(new Fragment_TagVehicle(), b);
                    }else if(strWhichScreen.equalsIgnoreCase("ExistingCustomer2")){
                        new ClsPreTagAssignAsyncTask().execute();
                    }
                    else if (strWhichScreen.equalsIgnoreCase("TOPUP")){
                        new TopUpService().execute();
                    }
                    else if (strWhichScreen.equalsIgnoreCase("ASSIGNTAG")){
                        new ClsPostTagAssignAsyncTask().execute();
                    }
                }catch (Exception e){

                }
                break;

            case R.id.btnCancel:
                // Cancel pops this screen while the back stack holds more than one entry,
                // otherwise it defers to the activity's back handling.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                else {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    /**
     * Builds a fresh Bundle, replacing b, for the success screen after a transfer. stan and
     * datetime are concatenated with "", so a null value arrives as the text "null", while bal is
     * passed as is.
     */
    private void migrate() {

        b = new Bundle();
        b.putString("WHICH_SCREEN", "SENDMONEY");
        b.putString("STAN", ""+stan);
        b.putString("BAL", bal);
        b.putString("DATETIME", ""+datetime);
        b.putString("Amount", strAmount);
        b.putString("Name", u_name);
        b.putString("Rec_Mob", strMobile);
        replaceScreen(new FragmentSuccessfullScreen(), b);
    }

    /**
     * Same as migrate but passes the mode as received, for example "TOPUP", so the success screen
     * can tell a top up from a transfer.
     */
    private void migrateTopUp() {

        b = new Bundle();
        b.putString("WHICH_SCREEN", strWhichScreen);
        b.putString("STAN", ""+stan);
        b.putString("BAL", bal);
        b.putString("DATETIME", ""+datetime);
        b.putString("Amount", strAmount);
        b.putString("Name", u_name);
        b.putString("Rec_Mob", strMobile);
        replaceScreen(new FragmentSuccessfullScreen(), b);
    }

    /**
     * Sends a FUNDTRANSFER request of type SENDMONEY. On status 00 it stores the reply's stan,
     * bal, datetime and name and opens the success screen through migrate.
     */
    private class SendMoney extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * The base URL is set when the task is built, and doInBackground appends the query once.
         * AsyncTask instances run only once, so the query is never appended twice.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=" + "FUNDTRANSFER";
        String jsonStr;
        String message, status, errormsg;
        String MESSAGE;
        String originalMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A non-cancelable progress dialog is shown. If this throws, for example without
                // an attached activity, dialog stays null and the later dismiss throws inside
                // onPostExecute's try, skipping the result handling.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                if (Log.debugMode.equals("true")){
                    Log.e("URL", "" + URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + ("FROMMOB=" +
                            userMobileNumber + "|TOMOB=" + strMobile + "|AMOUNT=" + Math.round(Double.parseDouble(strAmount)*100) + "|TRANTYPE=" + "SENDMONEY" + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip));
                }

                // The amount is converted to hundredths and rounded. Example: "250.5" gives 25050
                // and "99.999" gives 10000. A non-numeric amount throws, the outer catch returns
                // null, and the user sees the timeout message.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("FROMMOB=" + userMobileNumber + "|TOMOB=" + strMobile + "|AMOUNT=" + Math.round(Double.parseDouble(strAmount)*100) + "|TRANTYPE=" + "SENDMONEY" + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                if (Log.debugMode.equals("true")){
                    Log.e("SEND URL", "" + URL);
                }
                // Blocking GET on the background thread. A null reply skips parsing and is
                // returned as null.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")){
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {
                    // An HTML page in place of JSON shows a generic message on the UI thread.
                    // status stays null while the non-null reply is returned, so onPostExecute
                    // also takes its null-status branch.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true")){
                            Log.e("here", "here");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });

                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            // Status 00 carries an encrypted Msg whose JSON supplies the four
                            // receipt fields. A missing key throws and the catch below resets
                            // status to null.
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")){
                                    Log.e("originalMessage",originalMessage);
                                }
                                JSONObject jObj = new JSONObject(originalMessage);
                                stan = jObj.getString("stan");
                                bal = jObj.getString("bal");
                                datetime = jObj.getString("datetime");
                                u_name = jObj.getString("name");
                            } else {
                                // Non-00 replies carry an encrypted errormsg whose JSON "error"
                                // text is later shown to the user.
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsn = new JSONObject(errormsg);
                                errormsg = jsn.get("error").toString();
                                if (Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Clearing status makes onPostExecute show the generic message instead
                            // of acting on a half-parsed reply.
                            status = null;
                        }
                    }
                } else {
                    if (Log.debugMode.equals("true")){
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                // The raw reply is returned even for error statuses. onPostExecute uses null only
                // for no reply or an exception, and reads status for everything else.
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    // Status 00 opens the receipt and 101 or 102 end the session. Every other
                    // status, including 01, 03 and 04, shows the decrypted errormsg.
                    if (status == null) {
                        MESSAGE = "Something went wrong ";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    } else if (status.equals("00")) {
                        migrate();
                    } else if (status.equals("01")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("03")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("04")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                    else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        userSessionExipred();
                    }
                    else {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }

                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            }catch (Exception e){
            }

        }
    }

    /**
     * Same request and reply handling as SendMoney, but with TRANTYPE TOPUP, without MACHINEIP,
     * and with migrateTopUp on success.
     */
    private class TopUpService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=" + "FUNDTRANSFER";
        String jsonStr;
        String message, status, errormsg;
        String MESSAGE;
        String originalMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                if (Log.debugMode.equals("true")){
                    Log.e("URL", "" + URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + ("FROMMOB=" +
                            userMobileNumber + "|TOMOB=" + strMobile + "|AMOUNT=" + Math.round(Double.parseDouble(strAmount)*100) + "|TRANTYPE=" + "TOPUP" + "|GUID=" + ConstantDeclaration.GUID));
                }
                // Uses the same hundredths rounding as SendMoney. Example: "100" becomes 10000.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("FROMMOB=" + userMobileNumber + "|TOMOB=" + strMobile + "|AMOUNT=" + Math.round(Double.parseDouble(strAmount)*100) + "|TRANTYPE=" + "TOPUP" + "|GUID=" + ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                if (Log.debugMode.equals("true")){
                    Log.e("SEND URL", "" + URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")){
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true")){
                            Log.e("here", "here");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jObj = new JSONObject(originalMessage);
                                stan = jObj.getString("stan");
                                bal = jObj.getString("bal");
                                datetime = jObj.getString("datetime");
                                u_name = jObj.getString("name");
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsn = new JSONObject(errormsg);
                                errormsg = jsn.get("error").toString();
                                if (Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            // Unlike SendMoney, status is not reset here, so a status read before
                            // the failure is still acted on below. If the status key itself was
                            // missing, status stays null.
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                } else {
                    if (Log.debugMode.equals("true")){
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    // A null status makes this call throw, and the outer catch then ends without a
                    // message. Status 98 shows nothing, and unlisted statuses show the generic
                    // text rather than errormsg.
                    if (status.equals("00")) {
                        migrateTopUp();
                    }
                    else if (status.equals("01")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                    else if (status.equals("03")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                    else if (status.equals("04")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                    else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        userSessionExipred();
                    }
                    else if (!status.equals("98")) {
                        MESSAGE = "Something went wrong ";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Adds or updates the user's own vehicle, using the transaction type chosen in setUpWidgets.
     * On success it either restarts the add flow or opens the success screen.
     */
    private class AddVehicleService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * strTranType is read when the task object is created, so it must already be set. A mode
         * that leaves it null sends "TxnType=null".
         */
        private String URL = ConstantDeclaration.url + "?TxnType=" + strTranType;
        String jsonStr;
        String MESSAGE, status, MSG, errormsg, strRefNo;
        /**
         * Timestamp captured once at construction in yyyy-MM-dd HH:mm:ss.SSS format and sent as
         * TDTSM.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // The vehicle number is upper-cased with spaces removed, so "ab 12 cd" is sent
                    // as "AB12CD". If encryption throws, the inner catch leaves the URL without
                    // its query and the request is still sent.
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|VEHICLENO=" + strVehNO.toUpperCase().replace(" ", "") + "|FUELTYPE=" + strFuelGrade + "|VEHICLEID=" + strVEHICLEID +"|TANKCAPACITY=" + 0 + "|VEHICLETYPE=" + strVehicleType + "|MAKE=" + strVehID + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|PRESETAMOUNT=" + "" + "|MACHINEIP=" + ip, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                    if (Log.debugMode.equals("true")){
                        Log.e("URL", "" + URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + ("MOBILENO=" +
                                userMobileNumber + "|VEHICLENO=" + strVehNO.toUpperCase().replace(" ", "") + "|FUELTYPE=" +
                                strFuelGrade + "|TANKCAPACITY=" + 0 + "|VEHICLETYPE=" + strVehicleType + "|MAKE=" + strVehID + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|PRESETAMOUNT="+ "" + "|MACHINEIP=" + ip));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Log.debugMode.equals("true")){
                    Log.e("Wallet", "URL:" + URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")){
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                MSG = jsonObj.get("Msg").toString();
                                MSG = AES.decrypt(MSG, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + MSG);
                                }
                                // strRefNo keeps the text before the first "|" of the decrypted
                                // Msg. The stage ids from the Msg JSON are saved to preferences,
                                // and missing keys only skip that save.
                                strRefNo = MSG.split("\\|")[0];
                                try {
                                    JSONObject jso = new JSONObject(MSG);
                                    String strNextStage = jso.getString("NextStageID");
                                    String strLastStage = jso.getString("LastStageID");
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, strNextStage);
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.lastStage, strLastStage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsn = new JSONObject(errormsg);
                                errormsg = jsn.get("error").toString();
                                if (Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + errormsg);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            // The two branches use different keys on purpose: the vehicle type
                            // screen reads "WHICHSCREEN", set to AddVehicle here, while the
                            // success screen reads "WHICH_SCREEN".
                            if (doAddAnother) {
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                // popBackStack is queued rather than run at once, so the entry
                                // count stays fixed during the loop and one pop is queued per
                                // entry. Example: a count of 3 queues three pops, clearing the
                                // stack before the replace.
                                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                    fm.popBackStack();
                                }
                                b.putString("WHICHSCREEN", "AddVehicle");
                                replaceScreen(new Fragment_AddVehicle_Type(), b);
                            }
                            else {
                                b.putString("WHICH_SCREEN", strWhichScreen);
                                replaceScreen(new FragmentSuccessfullScreen(), b);
                            }

                        } else {
                            if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                                userSessionExipred();
                            }
                            else {
                                ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            }catch (Exception e){
            }

        }
    }

    /**
     * Merchant-side vehicle add. The query MOBILENO is the logged-in user, while the encrypted
     * message's MOBILENO is the customer's number and it also carries the tag number.
     */
    private class EnggAddVehicleService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=" + "ENGG_VEHICLEADD";
        String jsonStr;
        String MESSAGE, status, MSG, errormsg, strRefNo;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // Same vehicle number normalisation, zero tank capacity and empty preset
                    // amount as AddVehicleService, plus TAGNO from the arguments.
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + strCustMob + "|VEHICLENO=" + strVehNO.toUpperCase().replace(" ", "") + "|FUELTYPE=" + strFuelGrade + "|TANKCAPACITY=" + 0 + "|VEHICLETYPE=" + strVehicleType + "|MAKE=" + strVehID + "|TAGNO=" + strTagNo + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|PRESETAMOUNT=" + "" + "|MACHINEIP=" +ip, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                    if (Log.debugMode.equals("true")){
                        Log.e("URL", "" + URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + ("MOBILENO=" +
                                strCustMob + "|VEHICLENO=" + strVehNO.toUpperCase().replace(" ", "") + "|FUELTYPE=" +
                                strFuelGrade + "|TANKCAPACITY=" + 0 + "|VEHICLETYPE=" + strVehicleType + "|MAKE=" + strVehID + "|TAGNO=" + strTagNo + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|PRESETAMOUNT=" + "" + "|MACHINEIP=" +ip));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Log.debugMode.equals("true")){
                    Log.e("Wallet","URL:" + URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")){
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                MSG = jsonObj.get("Msg").toString();
                                MSG = AES.decrypt(MSG, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")){
                                    Log.e("MSG",""+MSG);
                                }
                                strRefNo = MSG.split("\\|")[0];
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsn = new JSONObject(errormsg);
                                errormsg = jsn.get("error").toString();
                                if (Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    try {
                        // On success it opens the OTP screen with WHICH_SCREEN set to the current
                        // mode, carrying all vehicle arguments in b.
                        if (status.equals("00")) {
                            b.putString("WHICH_SCREEN", strWhichScreen);
                            replaceScreen(new Frag_Merc_EnterOtpScreen(), b);
                        } else {
                            if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                                userSessionExipred();
                            }
                            else {
                                ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Completes tag assignment for the user's vehicle, sending the OTP from the arguments. On
     * success it saves the returned stage ids and moves on.
     */
    private class ClsPostTagAssignAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=" + "POSTTAGASSIGN";
        String jsonStr;
        String MESSAGE, status, originalMessage, errormsg, strTimeStamp;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (Log.debugMode.equals("true")){
                    // The URL is built in onPreExecute on the UI thread, before the dialog
                    // appears. If encryption throws, the request goes out without its query.
                    Log.e("URL", "" + URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + ("MOBILENO=" +
                            userMobileNumber + "|VEHICLENO=" + strVehNO + "|TAGTYPEID=" + strTagTypeAssign + "|OTP=" + strOtp + "|GUID=" + ConstantDeclaration.GUID + "|AMOUNT=" + "0" + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime));
                }
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|VEHICLENO=" + strVehNO + "|TAGTYPEID=" + strTagTypeAssign + "|OTP=" + strOtp + "|GUID=" + "" + ConstantDeclaration.GUID + "|AMOUNT=" + "0" + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                if (Log.debugMode.equals("true")){
                    Log.e("Encrypt", "" + URL);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                originalMessage = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(originalMessage, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")){
                                    Log.e("ORGMSG", ""+originalMessage);
                                }
                                try{
                                    JSONObject jObject = new JSONObject(originalMessage);
                                    String strNextStage = jObject.getString("NextStageID");
                                    String strLastStage = jObject.getString("LastStageID");
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, strNextStage);
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.lastStage, strLastStage);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsn = new JSONObject(errormsg);
                                errormsg = jsn.get("error").toString();
                                if (Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment is no longer attached when the reply arrives, only the dialog is
            // closed. The activity and fragment manager calls below would fail without an attached
            // activity.
            if (isDetached() || !isAdded()){
                try {
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return;
            }
            try{
                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            // With doAddAnother it clears the back stack and reopens the tag
                            // screen marked ADDVEHICLE. Otherwise it shows the success screen
                            // marked ASSIGNTAG.
                            if(doAddAnother){
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                    fm.popBackStack();
                                }
                                b.putString("WHICHSCREEN","ADDVEHICLE");
                                replaceScreen(new Fragment_TagVehicle(), b);
                            }else {
                                b.putString("WHICH_SCREEN", "ASSIGNTAG");
                                replaceScreen(new FragmentSuccessfullScreen(), b);
                            }

                        } else {
                            if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                                userSessionExipred();
                            }
                            else{
                                // Uses this class's showMessageDialog, whose OK button also pops
                                // the back stack, unlike the shared ConstantDeclaration dialog.
                                showMessageDialog(getActivity(),errormsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts tag assignment for an existing customer. On status 00 it opens the OTP screen marked
     * ExistingCustomer with all current arguments.
     */
    private class ClsPreTagAssignAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=" + "PRETAGASSIGN";
        String jsonStr;
        String MESSAGE, status, originalMessage, errormsg, strTimeStamp;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                        // The customer number comes from the static
                        // Fragment_TagVehicle.strCustomerMobile, not from this fragment's
                        // arguments, and the tag number comes from strTagNo.
                        URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + Fragment_TagVehicle.strCustomerMobile + "|VEHICLENO=" + strVehNO + "|TAGNO=" + strTagNo + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime,  SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                originalMessage = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(originalMessage, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")){
                                    Log.e("ORGMSG", ""+originalMessage);
                                }
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsn = new JSONObject(errormsg);
                                errormsg = jsn.get("error").toString();
                                if (Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Same detached check as ClsPostTagAssignAsyncTask, so a reply after the screen is
            // gone only closes the dialog.
            if (isDetached() || !isAdded()){
                try {
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return;
            }
            try{
                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            b.putString("WHICH_SCREEN","ExistingCustomer");
                            replaceScreen(new Frag_Merc_EnterOtpScreen(), b);

                        } else {
                            if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                                userSessionExipred();
                            }
                            else{
                                ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms a merchant enrollment with the mobile number and the value held in strMPIN. On
     * status 00 it opens the merchant success screen with the incoming arguments.
     */
    private class ConfirmOTP extends AsyncTask<String, Void, String>{
        private ProgressDialog dialog;
        private String URL1 = ConstantDeclaration.url + "?TxnType=" + "ENGG_POSTREGISTRATION";
        String jsonStr;
        String MESSAGE, status, msg, errormsg;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    if (Log.debugMode.equals("true")){
                        Log.e("URLL", "" + "&MOBILENO=" + userMobileNumber + "&Msg=" + ("MOBILENO=" + strMobile + "|OTP=" + strMPIN + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip ));
                    }

                    // This request and its error decryption use a key written in this class
                    // instead of the saved transaction key.
                    URL1 = URL1 + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + strMobile + "|OTP=" + strMPIN + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip, "YOUR_AES_KEY_16B");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Log.debugMode.equals("true")){
                    Log.e("Wallet","URL:" + URL1);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL1, ServiceHandler.GET);
                if (Log.debugMode.equals("true")){
                    Log.e("Response: ", "> " + jsonStr);
                }
                // A null reply makes this contains call throw. The outer catch then returns null,
                // and onPostExecute shows the timeout message.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            // The success Msg is only logged and not decrypted. Only status
                            // decides the outcome.
                            if (status.equals("00")) {
                                msg = jsonObj.get("Msg").toString();
                                if (Log.debugMode.equals("true")){
                                    Log.e("ORG MSG",""+msg);
                                }
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, "YOUR_AES_KEY_16B");
                                JSONObject jsn = new JSONObject(errormsg);
                                errormsg = jsn.get("error").toString();
                                if (Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        MESSAGE = "Something went wrong";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                dialog.dismiss();
                if (result != null) {
                    try {
                        // Any status other than 00 shows errormsg here, including 101 and 102,
                        // without ending the session.
                        if (status.equals("00")) {
                            replaceScreen(new Fragment_Merchant_Successful(), b);
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                }catch (Exception e){
            }
        }
    }

    /**
     * Self tag assignment request carrying the tag reference as TAGINFO together with fixed
     * category and payment codes. On success it clears the back stack before opening the next
     * screen.
     */
    private class SELFASSIGNTAGService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=" + "SELFASSIGNTAG";
        String jsonStr;
        String message, status, originalMessage, errormsg;
        String MESSAGE;
        String strFuel, strModel, VehicleType, strMake;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                // The message is built in doInBackground and encrypted with the saved transaction
                // key, with AMOUNT fixed at "0".
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|VEHICLENO=" + strVehNO + "|TAGTYPEID=" + strTagTypeAssign + "|TAGCATEGORY=" + "1396" + "|TAGINFO=" + strTagRef + "|MOP=" + "1803" + "|AMOUNT=" + "0" + "|MACHINEIP=" + ip + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                if (Log.debugMode.equals("true")){
                    Log.e("AddVehicle URL", "" + URL);
                }
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")){
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });

                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                originalMessage = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(originalMessage, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")){
                                    Log.e("InputDataActivity",originalMessage);
                                }
                                try{
                                    JSONObject jObject = new JSONObject(originalMessage);
                                    String strNextStage = jObject.getString("NextStageID");
                                    String strLastStage = jObject.getString("LastStageID");
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, strNextStage);
                                    SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.lastStage, strLastStage);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsn = new JSONObject(errormsg);
                                errormsg = jsn.get("error").toString();
                                if (Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();

                if (result != null) {
                    try {
                        // Both success branches clear the whole back stack first. The add-another
                        // branch reopens the tag screen marked ADDVEHICLE, and the other shows the
                        // success screen marked ASSIGNTAG.
                        if (status.equals("00")) {
                            if (doAddAnother){
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                    fm.popBackStack();
                                }
                                b.putString("WHICHSCREEN","ADDVEHICLE");
                                replaceScreen(new Fragment_TagVehicle(), b);
                            }
                            else {
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                    fm.popBackStack();
                                }
                                b.putString("WHICH_SCREEN","ASSIGNTAG");
                                replaceScreen(new FragmentSuccessfullScreen(), b);
                            }

                        } else {
                            // Errors go to showMessageDialogSelfTagAssign, whose OK pops one
                            // entry, and no status check for session expiry is made.
                            showMessageDialogSelfTagAssign(getActivity(), errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. Its OK button clears saved user data, starts
     * LoginActivity and finishes the current activity, so the user cannot go back into the wallet
     * screens.
     */
    public void userSessionExipred() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        TextView txtMDDAmount = new TextView(getActivity());
        txtMDDAmount.setText("Session expired\nYou will need to login again ");
        txtMDDAmount.setPadding(10, 35, 10, 10);
        txtMDDAmount.setGravity(Gravity.CENTER);
        txtMDDAmount.setTextSize(15);
        builder.setView(txtMDDAmount);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows message followed by a one-pixel divider in a cancel-proof dialog. The second setView
     * call replaces the first, so the LinearLayout holding both views is what appears.
     */
    public void showMessageDialog(Context context, final String message) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.MyDialogTheme);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        final TextView txtMDDAmount = new TextView(context);
        txtMDDAmount.setTextSize(15);
        txtMDDAmount.setText(message);
        txtMDDAmount.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        txtMDDAmount.setPadding(0, 55, 0, 35);
        txtMDDAmount.setLayoutParams(params);
        builder.setView(txtMDDAmount);
        ll.addView(txtMDDAmount);

        View viewHor = new View(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        viewHor.setBackgroundColor(context.getResources().getColor(R.color.grey_bg1));
        viewHor.setLayoutParams(params);
        viewHor.setPadding(0, 0, 0, 0);
        ll.addView(viewHor);
        builder.setView(ll);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the exact text "OTP validation failed.", ignoring case, pops a single entry
                // so the user returns to re-enter the OTP. Any other message pops three entries.
                if (message.equalsIgnoreCase("OTP validation failed.")){
                    getActivity().getSupportFragmentManager().popBackStack();
                }else {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    for (int i = 0; i < 3; ++i) {
                        fm.popBackStack();
                    }
                }
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
        // getButton returns the button only after show has run, which is why the positive button
        // is stretched to full width here rather than before.
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);

        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)
                negativeButton.getLayoutParams();
        linearParams.width= LinearLayout.LayoutParams.MATCH_PARENT;
        negativeButton.setLayoutParams(linearParams);
    }

    /**
     * Replaces the container with fragment under tag and back-stack name "successful". Because the
     * transaction is on the back stack, going back returns to this confirm screen.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "successful");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("successful");
        fragmentTransaction.commit();
    }

    /**
     * Same transaction as replaceScreen but named "ADDVEHICLE", used when an existing customer
     * moves on to tagging a vehicle.
     */
    public void addVehicle(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "ADDVEHICLE");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("ADDVEHICLE");
        fragmentTransaction.commit();
    }

    /**
     * Same layout as showMessageDialog, but the dialog stays cancelable and OK pops exactly one
     * back-stack entry whatever the message.
     */
    public void showMessageDialogSelfTagAssign(Context context, final String message) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.MyDialogTheme);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        final TextView txtMDDAmount = new TextView(context);
        txtMDDAmount.setTextSize(15);
        txtMDDAmount.setText(message);
        txtMDDAmount.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        txtMDDAmount.setPadding(0, 55, 0, 35);
        txtMDDAmount.setLayoutParams(params);
        builder.setView(txtMDDAmount);
        ll.addView(txtMDDAmount);

        View viewHor = new View(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        viewHor.setBackgroundColor(context.getResources().getColor(R.color.grey_bg1));
        viewHor.setLayoutParams(params);
        viewHor.setPadding(0, 0, 0, 0);
        ll.addView(viewHor);
        builder.setView(ll);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FragmentManager fm = getFragmentManager();
                fm.popBackStack();
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);

        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)
                negativeButton.getLayoutParams();
        linearParams.width= LinearLayout.LayoutParams.MATCH_PARENT;
        negativeButton.setLayoutParams(linearParams);
    }
}
