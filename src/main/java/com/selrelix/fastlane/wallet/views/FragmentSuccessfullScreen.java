/*
 * Shows one success screen for many finished flows, with the WHICH_SCREEN argument choosing the
 * title, the message lines and which buttons appear. onCreateView reads the fragment arguments and
 * saved preferences, then setUpViews fills the views. onClick sends each button either to another
 * screen or to one of four AsyncTask inner classes. Each task calls the wallet server with an
 * AES-encrypted Msg built with the saved transaction key, shows a progress dialog, and parses the
 * JSON status in the background. In onPostExecute it then opens the next fragment with args, shows
 * a session-expired dialog on status 101 or 102, or shows an error message. The saved Stage
 * preference and the button pressed (strWhichButton) decide which task runs and where the vehicle
 * results lead.
 */
package com.selrelix.fastlane.wallet.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.map.GPSTracker;
import com.selrelix.fastlane.wallet.model.ModNearbyPump;
import com.selrelix.fastlane.wallet.model.ModalVehicle;
import com.selrelix.fastlane.wallet.model.ModelPreset;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.addMoney.FragmentAddMoneyFirstScreen;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.preset.Fragment_PresetAmount;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Frag_Assign_Tag;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_MyVehicle;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_TagVehicle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener, so every view registered in setUpViews with
 * setOnClickListener(this) is handled by the single onClick switch on the view id. The home icon
 * is the only view with its own anonymous listener.
 */
public class FragmentSuccessfullScreen extends Fragment implements View.OnClickListener {
    View rootView;
    /**
     * Static, so the value from the most recently created instance is what every instance, its
     * click handlers and its tasks compare against. It is read long after onCreateView, inside
     * onClick and inside the background tasks.
     */
    public static String whichScreen;
    String strMsg, strName, strMobile, strAmount, bal;
    /**
     * Holds the last parsed array of nearby pumps from getNearMeDetails. It is copied into
     * pumpList before navigation.
     */
    ModNearbyPump model[];
    /**
     * Static list that is cleared and refilled with each successful NEARME response. Between
     * responses it keeps the previous result for any code that reads it statically.
     */
    public static ArrayList<ModNearbyPump> pumpList = new ArrayList<>();
    ImageView back, ivHome;
    String  MESSAGE;
    TextView tvOR;
    ImageView ivInfo1, ivInfo2;

    String ip, jsonStr;
    /**
     * Both flags are reset to false in setUpViews and set in the permission-granted callback. The
     * location lookup runs only when at least one of them ends up true.
     */
    boolean gps_enabled, network_enabled;
    LocationManager lm;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    GPSTracker gps;
    /**
     * Captured from GPSTracker in the permission callback just before getNearMeDetails is started.
     * That task's doInBackground reads them into the LAT and LONG fields of the request.
     */
    double currentLatitude, currentLongitude;
    LinearLayout llbtnAdd, llNoTag, llbtnRequest;
    /**
     * The fragment's own arguments Bundle, not a copy. Click handlers and tasks add keys such as
     * WHICHSCREEN, vehNo or showButtons to it and pass the same object to the next fragment, so
     * that fragment receives every key this screen got plus the added ones.
     */
    Bundle args;
    Intent intent;
    View view1;
    TextView screenTitle, tv1, tv2, tv3, tv4;
    TextView btnNoTag, btnADD, btnRequest, btnNOtag1;
    /**
     * Set to "TAGVEHICLE" by the add buttons and to "REQUESTTAG" by the request buttons.
     * GetVehicleList.onPostExecute reads it to choose between the tag-assignment path and the
     * tag-request path.
     */
    String strWhichButton;
    Location location1;
    String userMobileNumber, status, stan, datetime;
    Typeface face;
    /**
     * These lists are filled in parallel by GetVehicleListService, one entry per vehicle in server
     * order. For the required keys, index i in each list refers to the same vehicle.
     */
    ArrayList<String> alVehicleList = new ArrayList<>();
    ArrayList<String> alMobileNo = new ArrayList<>();
    ArrayList<String> alVehicleno = new ArrayList<>();
    ArrayList<String> alFuelType = new ArrayList<>();
    ArrayList<String> alFuelName = new ArrayList<>();
    ArrayList<String> alTankCapacity = new ArrayList<>();
    ArrayList<String> alModelName = new ArrayList<>();
    ArrayList<String> alVehicleType = new ArrayList<>();
    ArrayList<String> alMake = new ArrayList<>();
    ArrayList<String> alRegDate = new ArrayList<>();
    ArrayList<String> alTagId = new ArrayList<>();
    ArrayList<String> alIsTagAssign = new ArrayList<>();
    ArrayList<String> alStickerTagID = new ArrayList<>();
    ArrayList<String> alIsStickerTagged = new ArrayList<>();
    ArrayList<String> alKeyTagID = new ArrayList<>();
    ArrayList<String> alIsKeyTagged = new ArrayList<>();
    ArrayList<String> alVehicleID = new ArrayList<>();

    /**
     * Subset of tempVehicleList whose IsDSTagRequest is "0". It is rebuilt only on the REQUESTTAG
     * path of GetVehicleList.
     */
    public ArrayList<ModalVehicle> tempVehicleListCanReq = new ArrayList<>();
    /**
     * Vehicles from the last GetVehicleList response whose sticker and key tag flags are both
     * "false". It becomes the new content of Fragment_MyVehicle.vehicleList.
     */
    public ArrayList<ModalVehicle> tempVehicleList = new ArrayList<>();

    /**
     * Built by permissionListner at the start of setUpViews, before any view can be clicked.
     * checkPermission therefore always hands TedPermission a listener that has been created.
     */
    PermissionListener permissionlistener;


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the Fragment framework attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.activity_sucessfull_screen, null, false);
        // Window.setStatusBarColor exists only from API 21, hence the version check and the NewApi
        // suppression on the method.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        intent = getActivity().getIntent();
        args = new Bundle();
        // The fresh Bundle from the line above is replaced by the caller's arguments. Callers must
        // set arguments containing WHICH_SCREEN, because setUpViews and every click handler call
        // equalsIgnoreCase on it.
        args = this.getArguments();
        whichScreen = args.getString("WHICH_SCREEN");
        // Mobile number saved at login, with null when absent. It becomes the MOBILENO query
        // parameter and payload field of the vehicle list and preset requests.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        try {
            strMsg = args.getString("MSG");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bundle.getString returns null for a missing key rather than throwing. So when the caller
        // passes no BAL, bal stays null and the balance save below is skipped.
        try {
            stan = args.getString("STAN");
            bal = args.getString("BAL");
            datetime = args.getString("DATETIME");
            strName = args.getString("Name");
            strMobile = args.getString("Rec_Mob");
            strAmount = args.getString("Amount");
        } catch (Exception e) {
            e.printStackTrace();
            stan = "";
            bal = "";
            datetime = "";
        }

        // The balance from the arguments is saved before views are built, because the ADDMONEY
        // text below reads the balance back from preferences rather than from bal. Without one
        // (the stage-2605 screen at login) the saved balance stays.
        if (bal != null && (whichScreen.equalsIgnoreCase("ADDMONEY") || whichScreen.equalsIgnoreCase("SENDMONEY"))) {
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.balance, bal);
        }
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();

        // Must run after whichScreen, bal, strName, strMobile and strAmount are set, because its
        // text branches read all of them.
        setUpViews();

        return rootView;
    }

    /**
     * Wires the views, then runs two independent if-chains on whichScreen: the first sets the
     * title and some button layouts, the second sets the message lines. A screen can get one part
     * from each chain. For example, SENDMONEY gets the title "SEND MONEY" from the first chain and
     * the recipient, amount and balance lines from the second.
     */
    private void setUpViews() {
        // The listener is created first so that checkPermission, reachable from several no-tag
        // views, never passes an unset listener.
        permissionListner();
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = false;
        network_enabled = false;

        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(this);

        llNoTag = (LinearLayout) rootView.findViewById(R.id.llNoTag);
        llNoTag.setOnClickListener(this);
        llbtnAdd = (LinearLayout) rootView.findViewById(R.id.llbtnAdd);
        llbtnAdd.setOnClickListener(this);
        llbtnRequest = (LinearLayout) rootView.findViewById(R.id.llbtnRequest);
        llbtnRequest.setOnClickListener(this);


        btnNoTag = (TextView) rootView.findViewById(R.id.btnNoTag);
        SpannableString content = new SpannableString(getResources().getString(R.string.no_tag));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        btnNoTag.setText(content);
        btnNoTag.setOnClickListener(this);
        btnNOtag1 = (TextView) rootView.findViewById(R.id.btnNOtag1);
        btnNOtag1.setOnClickListener(this);

        tvOR = (TextView) rootView.findViewById(R.id.tvOR);

        btnRequest = (TextView) rootView.findViewById(R.id.btnRequest);
        btnRequest.setOnClickListener(this);

        ivInfo1 = (ImageView) rootView.findViewById(R.id.ivInfo1);
        ivInfo1.setOnClickListener(this);
        ivInfo2 = (ImageView) rootView.findViewById(R.id.ivInfo2);
        ivInfo2.setOnClickListener(this);
        view1 = rootView.findViewById(R.id.view1);

        // isFirstLogin defaults to true when never saved. The back arrow stays hidden until the
        // home icon's click saves false.
        if (SaveUtils.getBooleanValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isFirstLogin, true)) {
            back.setVisibility(View.GONE);
        }
        // Screens that end with the user logged out hide the home icon and force the back arrow
        // visible. This overrides the first-login hide just above.
        if (whichScreen.equalsIgnoreCase("RESETMPIN") || whichScreen.equalsIgnoreCase("ForgotMpin") || whichScreen.equalsIgnoreCase("ForgotPassword")) {
            ivHome.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the first-login flag before navigating, so later success screens show the
                // back arrow.
                SaveUtils.saveBooleanValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isFirstLogin, false);

                // Flows that leave the user logged out start LoginActivity and finish the host
                // activity; ChanegPassword also wipes the saved user data first. The spellings
                // compared here must match what callers put in WHICH_SCREEN. Every other screen
                // goes to the merchant dashboard for role "A" and to the home dashboard otherwise.
                if (whichScreen.equalsIgnoreCase("ForgotPassword")) {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    getActivity().finish();
                } else if (whichScreen.equalsIgnoreCase("ChanegPassword")) {
                    ClearUserSavedData(getActivity());
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    getActivity().finish();
                } else if (whichScreen.equalsIgnoreCase("ForgotMpin")) {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    getActivity().finish();
                } else if (whichScreen.equalsIgnoreCase("RESETMPIN")) {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    getActivity().finish();
                } else if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, new Fragment_Merchant()).commit();
                } else {

                    Fragment_Home fragment_home = new Fragment_Home();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_home).commit();

                }
            }
        });


        // Picks the address source: the Wi-Fi address when Wi-Fi is connected or connecting,
        // otherwise the mobile data address. The result is sent as MACHINEIP in both vehicle list
        // requests.
        ConnectivityManager connManager1 = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo mMobile = connManager1.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null) mMobile.isConnectedOrConnecting();
        android.net.NetworkInfo mWifi = connManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo is called directly on the Wi-Fi result here, unlike the mobile result
        // above, which is guarded by a null check.
        if (mWifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }

        screenTitle = (TextView) rootView.findViewById(R.id.screenTitle);
        tv1 = (TextView) rootView.findViewById(R.id.tv1);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        tv3 = (TextView) rootView.findViewById(R.id.tv3);
        tv4 = (TextView) rootView.findViewById(R.id.tv4);
        btnADD = (TextView) rootView.findViewById(R.id.btnADD);
        btnADD.setOnClickListener(this);

        // First chain, which sets the screen title from whichScreen. Only the AddVehicle,
        // ASSIGNTAG, ADDMONEY and REQUESTTAG branches also change messages or buttons.
        if (whichScreen.equalsIgnoreCase("SENDMONEY")) {
            screenTitle.setText("SEND MONEY");
        } else if (whichScreen.equalsIgnoreCase("TOPUP")) {
            screenTitle.setText("TOP UP");
        } else if (whichScreen.equalsIgnoreCase("Profile")) {
            screenTitle.setText("EDIT PROFILE");
        } else if (whichScreen.equalsIgnoreCase("ChanegPassword")) {
            screenTitle.setText("CHANGE PASSWORD");
        } else if (whichScreen.equalsIgnoreCase("Preset")) {
            screenTitle.setText("PRESET FUEL");
        } else if (whichScreen.equalsIgnoreCase("AddVehicle")) {
            // AddVehicle shows the TAG VEHICLE button with both info icons and hides both no-tag
            // links. ShowTagRequestbtn defaults to "0" when never saved, so the REQUEST TAG button
            // and the OR label appear only when it was saved as "1".
            screenTitle.setText("ADD Vehicle");
            tv1.setText("You have successfully added your vehicle");
            tv2.setVisibility(View.GONE);
            btnADD.setVisibility(View.VISIBLE);
            llbtnAdd.setVisibility(View.VISIBLE);

            ivInfo1.setVisibility(View.VISIBLE);
            ivInfo2.setVisibility(View.VISIBLE);


            llbtnAdd.setVisibility(View.VISIBLE);

            btnADD.setVisibility(View.VISIBLE);
            btnADD.setText("TAG VEHICLE");

            String ShowTagRequestbtn = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.ShowTagRequestbtn,"0");

            if (ShowTagRequestbtn.equalsIgnoreCase("1")){
                llbtnRequest.setVisibility(View.VISIBLE);
                btnRequest.setVisibility(View.VISIBLE);
                btnRequest.setText("REQUEST TAG");
                tvOR.setVisibility(View.VISIBLE);
            }

            btnNOtag1.setVisibility(View.GONE);
            btnNoTag.setVisibility(View.GONE);
        } else if (whichScreen.equalsIgnoreCase("EDIT")) {
            screenTitle.setText("EDIT Vehicle");
        } else if (whichScreen.equalsIgnoreCase("ForgotPassword")) {
            screenTitle.setText("FORGOT PASSWORD");
        } else if (whichScreen.equalsIgnoreCase("Merch_AddVeh")) {
            screenTitle.setText("ENROLLMENTS");
        } else if (whichScreen.equalsIgnoreCase("ExistingCustomer")) {
            screenTitle.setText("ENROLLMENTS");
        } else if (whichScreen.equalsIgnoreCase("TOPUP")) {
            screenTitle.setText("TOP UP");
        } else if (whichScreen.equalsIgnoreCase("Estatement")) {
            screenTitle.setText("E-STATEMENT");
        } else if (whichScreen.equalsIgnoreCase("RESETMPIN")) {
            screenTitle.setText("SET MPIN");
        } else if (whichScreen.equalsIgnoreCase("PAYQR")) {
            screenTitle.setText("AUTHORIZE PUMP");
        } else if (whichScreen.equalsIgnoreCase("PREAUTH")) {
            screenTitle.setText("Pump Preset");
        } else if (whichScreen.equalsIgnoreCase("SETTPIN")) {
            screenTitle.setText("SET T-PIN");
        } else if (whichScreen.equalsIgnoreCase("ASSIGNTAG")) {
            screenTitle.setText("TAG VEHICLE");
            tv1.setText("Tag assigned successfully.");
            tv2.setVisibility(View.GONE);

            // The stage defaults to "2603" when never saved. Any value other than "2606" shows an
            // ADD MONEY button, whose click is then routed by the same stage value in onClick.
            String strStage = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, "2603");
            if (!strStage.equalsIgnoreCase("2606")) {
                btnADD.setVisibility(View.VISIBLE);
                llbtnAdd.setVisibility(View.VISIBLE);
                btnADD.setText("ADD MONEY");
            }
        } else if (whichScreen.equalsIgnoreCase("ADDMONEY")) {
            screenTitle.setText("ADD MONEY");
            btnADD.setVisibility(View.VISIBLE);
            llbtnAdd.setVisibility(View.VISIBLE);
        } else if (whichScreen.equalsIgnoreCase("REQUESTTAG")) {
            screenTitle.setText("REQUEST TAG");
            tv1.setText("Tag requested successfully.");
            tv2.setVisibility(View.GONE);
        }

        // Second chain, which sets the message lines. CREATE_PIN skips it entirely, so that screen
        // keeps the texts defined in the layout.
        if (!whichScreen.equalsIgnoreCase("CREATE_PIN")) {
            if (whichScreen.equalsIgnoreCase("SENDMONEY")) {
                tv1.setText("You Have Successfully Sent Money");
                tv2.setText("to " + strName + " " + strMobile);
                tv3.setVisibility(View.VISIBLE);
                tv3.setText("Money Sent: ₹ " + strAmount);
                tv4.setVisibility(View.VISIBLE);

                // Shows the balance passed in the arguments, formatted by
                // addCommasToNumericString, next to the amount string exactly as the caller passed
                // it.
                tv4.setText("Total Balance: ₹ " + ConstantDeclaration.addCommasToNumericString(bal));

            } else if (whichScreen.equalsIgnoreCase("PAYQR")) {
                tv1.setText("You Have Successfully Initiated Transaction.");
                tv2.setText("Please lift Nozzle !");
            } else if (whichScreen.equalsIgnoreCase("TOPUP")) {
                // The recipient line is set but made INVISIBLE, so it keeps its space in the
                // layout while the mobile number appears in the first line instead.
                tv1.setText("Top-Up Successfull for " + strMobile);
                tv2.setText("to " + strName + " " + strMobile);
                tv2.setVisibility(View.INVISIBLE);
                tv3.setVisibility(View.VISIBLE);
                tv3.setText("Money Sent: ₹ " + strAmount);
                tv4.setVisibility(View.VISIBLE);
                tv4.setText("Your Balance: ₹ " + ConstantDeclaration.addCommasToNumericString(bal));

            } else if (whichScreen.equalsIgnoreCase("ADDMONEY")) {
                Fragment_Home.startService = true;
                tv1.setText("You have successfully added money");
                tv2.setText("to your wallet");
                tv4.setVisibility(View.VISIBLE);
                // Reads the balance back from preferences, which onCreateView has just overwritten
                // with BAL when the caller passed it. Otherwise it shows the previously saved
                // value, or "" when nothing was saved.
                tv4.setText("Your Balance: ₹ " + ConstantDeclaration.addCommasToNumericString(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.balance, "")));
            } else if (whichScreen.equalsIgnoreCase("ChanegPassword")) {
                tv1.setText("Successfully Changed Your Password");
                tv2.setText("Please Login to Continue");
            } else if (whichScreen.equalsIgnoreCase("Preset")) {
                // Preset shows the server message passed under MSG instead of a fixed text.
                tv1.setText(strMsg);
                tv2.setVisibility(View.GONE);
            } else if (whichScreen.equalsIgnoreCase("Merch_AddVeh")) {
                tv1.setText("You have successfully added your vehicle");
                tv2.setVisibility(View.GONE);
                btnADD.setVisibility(View.VISIBLE);
                llbtnAdd.setVisibility(View.VISIBLE);
            } else if (whichScreen.equalsIgnoreCase("EDIT")) {
                tv1.setText("successfully updated your profile");
                tv2.setVisibility(View.GONE);
            } else if (whichScreen.equalsIgnoreCase("ForgotPassword")) {
                tv1.setText("Your password has been reset successfully..");
                tv2.setVisibility(View.GONE);
            } else if (whichScreen.equalsIgnoreCase("FORGOTMPIN")) {
                tv1.setText("Your MPIN has been reset sucessfully..");
                tv2.setVisibility(View.GONE);
            } else if (whichScreen.equalsIgnoreCase("Estatement")) {
                tv1.setText("Email sent to your registered mail id");
                tv2.setVisibility(View.GONE);
            } else if (whichScreen.equalsIgnoreCase("Profile")) {
                tv1.setText("You have successfully edited your profile ");
                tv2.setVisibility(View.GONE);
            } else if (whichScreen.equalsIgnoreCase("ExistingCustomer")) {
                tv1.setText("You have succesfully saved \n changes ");
                tv2.setVisibility(View.GONE);
            } else if (whichScreen.equalsIgnoreCase("FEEDBACK")) {
                // FEEDBACK takes its text from Success_MSG and sets the title here, because the
                // first chain has no FEEDBACK branch.
                tv1.setText(args.getString("Success_MSG"));
                tv2.setVisibility(View.GONE);
                screenTitle.setText("FEEDBACK");
            } else if (whichScreen.equalsIgnoreCase("RESETMPIN")) {
                tv1.setText("M-PIN has been successfully reset ");
                tv2.setVisibility(View.GONE);
            } else if (whichScreen.equalsIgnoreCase("PREAUTH")) {
                tv1.setText("Transaction initiated, Please lift Nozzle. ");
                tv2.setVisibility(View.GONE);
            } else if (whichScreen.equalsIgnoreCase("SETTPIN")) {
                tv1.setText("T-PIN set successfully.");
                tv2.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for every view registered with this listener. The add and request
        // buttons appear twice, once for the TextView and once for its enclosing LinearLayout, and
        // both cases run the same logic.
        switch (v.getId()) {
            case R.id.back:
                // Mirrors the home icon's routing, but without clearing isFirstLogin.
                if (whichScreen.equalsIgnoreCase("ForgotPassword")) {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    getActivity().finish();
                } else if (whichScreen.equalsIgnoreCase("ChanegPassword")) {
                    ClearUserSavedData(getActivity());
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    getActivity().finish();
                } else if (whichScreen.equalsIgnoreCase("FORGOTMPIN")) {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    getActivity().finish();
                } else if (whichScreen.equalsIgnoreCase("RESETMPIN")) {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    getActivity().finish();
                } else if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment_merchant = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().
                            replace(R.id.container, fragment_merchant).commit();
                } else {
                    Fragment_Home fragment_home = new Fragment_Home();
                    getFragmentManager().beginTransaction().
                            replace(R.id.container, fragment_home).commit();
                }
                break;
            case R.id.btnADD:
                // Marks the tag path so that GetVehicleList, if the stage leads there, opens the
                // tag-assignment screens rather than the tag-request ones.
                strWhichButton = "TAGVEHICLE";
                // The stage defaults to "2603" when never saved. Each stage value chooses a
                // different next step, and a value outside the four listed does nothing.
                String strStage = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, "2603");
                if (strStage.equalsIgnoreCase("2603")) {
                    // Fetches the vehicle list with GetVehicleListService, which opens
                    // Fragment_TagVehicle or Frag_Assign_Tag depending on how many vehicles come
                    // back.
                    new GetVehicleListService().execute();
                } else if (strStage.equalsIgnoreCase("2604")) {
                    // call ADD MONEY screen
                    args.putString("WHICHSCREEN", "ADDMONEY");
                    // Opens the add-money screen with args, now carrying WHICHSCREEN=ADDMONEY, and
                    // pushes a "receipt" back stack entry so that back returns here.
                    replaceScreen(new FragmentAddMoneyFirstScreen(), args);
                } else if (strStage.equalsIgnoreCase("2605")) {
                    // Stores WHICHSCREEN before the task starts, because getPresetList passes args
                    // on to Fragment_PresetAmount only after its request succeeds.
                    args.putString("WHICHSCREEN", "ADDMONEY");
                    new getPresetList().execute();
                } else if (strStage.equalsIgnoreCase("2606")) {
                    // At stage 2606 the AddVehicle screen fetches and filters vehicles for
                    // tagging. Every other screen resets to the dashboard of the role instead.
                    if (whichScreen.equalsIgnoreCase("AddVehicle")) {
                        new GetVehicleList().execute();
                    } else {
                        FragmentManager frag = getActivity().getSupportFragmentManager();
                        // getBackStackEntryCount is read fresh on each pass, but popBackStack only
                        // queues a pop, so the count does not change inside the loop. With 3
                        // entries the loop runs for i = 0, 1 and 2 and queues three pops.
                        for (int i = 0; i < frag.getBackStackEntryCount(); i++) {
                            frag.popBackStack();
                        }
                        // The replacement is committed after the queued pops, so the dashboard for
                        // the current role ends up on top of an emptied back stack, with a single
                        // "receipt" entry.
                        replaceScreen(FragmentLoginScreen.role.equalsIgnoreCase("A") ? new Fragment_Merchant() : new Fragment_Home(), args);
                    }
                }
                break;
            case R.id.btnNOtag1:
                // Each no-tag view asks for location permission. When it is granted and a provider
                // is on, nearby pumps are fetched and listed.
                checkPermission();
                break;
            case R.id.btnNoTag:
                checkPermission();
                break;

            case R.id.btnRequest:
                // Marks the request path, which GetVehicleList follows to Fragment_Vehicle or
                // Fragment_tag_delivery.
                strWhichButton = "REQUESTTAG";
                new GetVehicleList().execute();
                break;
            case R.id.ivInfo1:
                // The info icons show a tooltip anchored on the button they describe, not on the
                // icon itself.
                showCustomTooltip(btnADD, "Use this option if you have a tag right now.");
                break;
            case R.id.ivInfo2:
                showCustomTooltip(btnRequest, "Use this option to request a new tag for your vehicle.");
                break;

            case R.id.llNoTag:
                checkPermission();
                break;
            case R.id.llbtnAdd:
                // Same stage routing as the btnADD case, so a tap on the row and a tap on its text
                // behave alike.
                strWhichButton = "TAGVEHICLE";
                String strStage1 = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, "2603");
                if (strStage1.equalsIgnoreCase("2603")) {
                    new GetVehicleListService().execute();
                } else if (strStage1.equalsIgnoreCase("2604")) {
                    // call ADD MONEY screen
                    args.putString("WHICHSCREEN", "ADDMONEY");
                    replaceScreen(new FragmentAddMoneyFirstScreen(), args);
                } else if (strStage1.equalsIgnoreCase("2605")) {
                    args.putString("WHICHSCREEN", "ADDMONEY");
                    new getPresetList().execute();
                } else if (strStage1.equalsIgnoreCase("2606")) {
                    if (whichScreen.equalsIgnoreCase("AddVehicle")) {
                        new GetVehicleList().execute();
                    } else {
                        FragmentManager frag = getActivity().getSupportFragmentManager();
                        for (int i = 0; i < frag.getBackStackEntryCount(); i++) {
                            frag.popBackStack();
                        }
                        replaceScreen(FragmentLoginScreen.role.equalsIgnoreCase("A") ? new Fragment_Merchant() : new Fragment_Home(), args);
                    }
                }

                break;
            case R.id.llbtnRequest:
                strWhichButton = "REQUESTTAG";
                new GetVehicleList().execute();
                break;
        }
    }

    /**
     * Requests fine and coarse location through TedPermission, which shows the rationale and, on
     * refusal, the denied dialog with a settings button. The outcome is delivered to
     * permissionlistener.
     */
    private void checkPermission() {
        // Check permissions of the location.
        TedPermission.with(getActivity())
                .setPermissionListener(permissionlistener)
                .setRationaleTitle(R.string.rationale_title)
                .setRationaleMessage(R.string.rationale_message_location)
                .setDeniedTitle("Permission denied")
                .setDeniedMessage(
                        "If you reject permission,you won't be able to locate Pumps near you \n\n" +
                                "Please turn on permissions at [Setting] > [Permission]")
                .setGotoSettingButtonText("Go to Setting")
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();
    }

    /**
     * Builds the callback used by checkPermission. On grant it checks that a location provider is
     * on before it reads the position and starts the NEARME request.
     */
    private void permissionListner() {
        permissionlistener = new PermissionListener() {

            @Override
            public void onPermissionGranted() {


                // isProviderEnabled can throw; the empty catch keeps the flag's earlier value,
                // which is false from setUpViews on first use.
                try {
                    gps_enabled = lm
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                }
                try {
                    network_enabled = lm
                            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                }

                // With both providers off, no lookup runs. The dialog offers the system location
                // settings, and the user must tap a no-tag view again after enabling location.
                if (!gps_enabled && !network_enabled) {
                    // notify user
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("GPS Not Enabled");
                    dialog.setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent myIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            getActivity().startActivity(myIntent);
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        }
                    });
                    dialog.show();
                } else {
                    // Coordinates are read once here. getNearMeDetails reads them later from the
                    // fields, so the request carries this position.
                    gps = new GPSTracker(getActivity());
                    currentLatitude = gps.getLatitude();
                    currentLongitude = gps.getLongitude();
                    new getNearMeDetails().execute();
                }

            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(getActivity(), "Permission Denied\n", Toast.LENGTH_SHORT).show();
            }
        };
    }


    /**
     * Overwrites the saved session and profile keys with null. isMpinSet ends as "NotSet" because
     * that is its last write. Static so it can be called with any Context; the ChanegPassword
     * routes use it before returning to login.
     */
    public static void ClearUserSavedData(Context context) {
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.transactionKey, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.first_name, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.last_name, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.dob, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.email_id, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.customer_id, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.balance, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.card_no, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.expiry_date, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.mobile_no, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.version_msg, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.user_role, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.isMpinSet, null);
        SaveUtils.saveStringValue(SaveUtils.preferenceName, context, SaveUtils.isMpinSet, "NotSet");
    }

    /**
     * White tooltip with the text_color text, rounded corners of 30, placed above the anchor view
     * and hidden automatically after 2000 ms.
     */
    private void showCustomTooltip(View anchor, String msg) {
        ViewTooltip
                .on(this, anchor)
                .autoHide(true, 2000)
                .color(getResources().getColor(R.color.white))
                .textColor(getResources().getColor(R.color.text_color))
                .corner(30)
                .position(ViewTooltip.Position.TOP)
                .text(msg)
                .show();
    }

    /**
     * Gives the fragment the passed Bundle, often the shared args, and replaces the container with
     * the "receipt" tag on the back stack. If the fragment is detached, getActivity() returns null
     * and the catch silently drops the navigation.
     */
    public void replaceScreen(Fragment fragment, Bundle b) {
        try {
            fragment.setArguments(b);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment, "receipt");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack("receipt");
            ft.commit();
        } catch (Exception e) {
        }

    }

    /**
     * Targets R.id.frameLayout rather than R.id.container, with the tag and back stack name
     * "Login".
     */
    public void replaceScreenLogin(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, fragment, "Login");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("Login");
        ft.commit();
    }

    /**
     * Non-cancelable dialog, so the only way out is OK. OK clears saved data through
     * ConstantDeclaration.ClearUserSavedData, not this class's static method, then starts
     * LoginActivity and finishes the host activity.
     */
    public void userSessionExipred() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Session expired\nYou will need to login again.");
        myMsg.setPadding(10, 35, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(15);
        alertDialogBuilder.setView(myMsg);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        ConstantDeclaration.ClearUserSavedData(getActivity());//Clear saved data
                        Intent in = new Intent(getActivity(), LoginActivity.class);
                        startActivity(in);
                        getActivity().finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Like replaceScreen but without arguments or error handling; it uses the tag "ADDVEHICLE"
     * with the back stack name "first".
     */
    public void replaceScreenAdd(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, "ADDVEHICLE");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("first");
        ft.commit();
    }

    /**
     * Sends a NEARME request with role C, the current position and a timestamp. On status "00" it
     * parses the pumps, stores them in pumpList and in preferences, and opens Fragment_NearMe_List
     * with args.
     */
    private class getNearMeDetails extends AsyncTask<String, Void, String> {
        String MESSAGE;
        String jsonStr;
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=NEARME";
        String currentDateandTime;
        SimpleDateFormat sdf;

        {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            currentDateandTime = sdf.format(new Date());
        }

        String msg, strVehicleNo, status;
        String errormsg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // ProgressDialog.show already displays the dialog. Making it non-cancelable keeps
                // the user on this screen until onPostExecute dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            try {
                if (Log.debugMode.equals("true")) {
                    // Logs the plaintext payload, which is sent only encrypted, and only when
                    // debugMode is "true".
                    Log.e("URL", URL + "&MOBILENO="
                            + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "&Msg=ROLEID=C|LAT=" + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime);
                }

                // MOBILENO goes in clear, and Msg is the pipe-separated fields encrypted with the
                // saved transactionKey. If encryption throws, the catch leaves URL as the bare
                // NEARME address and the request below is still made.
                URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg="
                        + AES.encrypt("ROLEID=C|LAT=" + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime,
                        SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (Log.debugMode.equals("true")) {
                    Log.e("Wallet", "URL:" + URL);
                }
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                // An HTML page instead of JSON is reported through a dialog posted to the UI
                // thread, because doInBackground runs off the main thread. status stays unset in
                // that case, so onPostExecute's checks end in its catch without a second dialog.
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
                            JSONObject json = new JSONObject(jsonStr);
                            // "00" means success with an encrypted Msg. Any other status carries
                            // an encrypted errormsg, whose decrypted text is itself JSON holding
                            // the message under "error".
                            status = json.get("status").toString();
                            if (status.equals("00")) {
                                msg = AES.decrypt(json.get("Msg").toString(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + msg);
                                }
                            } else {
                                errormsg = AES.decrypt(json.get("errormsg").toString(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonErrorMsg = new JSONObject(errormsg);
                                errormsg = jsonErrorMsg.get("error").toString();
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
                // Any failure here, including a null jsonStr reaching contains, returns null.
                // onPostExecute turns null into the timeout message.
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            try {
                                if (!msg.equals("")) {
                                    // The decrypted Msg carries a trailing TDTSM field after the
                                    // JSON array. Splitting on "|TDTSM" keeps only the array, so
                                    // "[{...}]|TDTSM=x" becomes "[{...}]" before Gson parses it.
                                    model = new Gson().fromJson(msg.split("\\|TDTSM")[0], ModNearbyPump[].class);
                                    Log.e("MEARBYPUMP", "" + model.length);
                                    // An empty array makes model[0] throw, so the catch below
                                    // skips saving and navigation and no message is shown.
                                    Log.e("pumpname", "" + model[0].getDescription());

                                    // Cleared before refilling, so the static list holds only this
                                    // response's pumps.
                                    pumpList.clear();
                                    for (int i = 0; i < model.length; i++) {
                                        pumpList.add(model[i]);
                                    }
                                    // Persists the same list under PumpsList before opening the
                                    // list screen with args.
                                    SaveUtils.saveArrayList(SaveUtils.preferenceName, getActivity(), SaveUtils.PumpsList, pumpList);
                                    replaceScreen(new Fragment_NearMe_List(), args);

                                } else if (jsonStr.equalsIgnoreCase("No Response From Server")) {
                                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null result from doInBackground is shown as a timeout.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the user's vehicles with VEHICLELIST and fills the parallel al* lists. With more
     * than one vehicle it opens Fragment_TagVehicle; with one it opens Frag_Assign_Tag with that
     * vehicle's details. The add buttons start it when the stage is "2603".
     */
    private class GetVehicleListService extends AsyncTask<String, Void, String> {

        String jsonStr, status, MESSAGE, strBuyEnabled;
        String MSG;
        String errormsg;
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=VEHICLELIST";
        String currentDateandTime;
        SimpleDateFormat sdf;

        {
            // The timestamp is taken at task creation and placed in TDTSM.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            currentDateandTime = sdf.format(new Date());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                Log.e("VEHICLELIST", "GetVehicleListService");
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            try {
                if (Log.debugMode.equals("true")) {
                    // Debug log of the plaintext payload: mobile number, timestamp, the static
                    // GUID and the IP chosen in setUpViews.
                    Log.e("URLLL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip);
                }

                // Both branches build the same encrypted payload of MOBILENO, TDTSM, GUID and
                // MACHINEIP.
                if (whichScreen.equalsIgnoreCase("ExistingCustomer")) {
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                } else {
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (Log.debugMode.equals("true")) {
                    Log.e("Wallet", "URL:" + URL);
                }
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                // An HTML page is reported on the UI thread, and status stays unset for
                // onPostExecute.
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
                            JSONObject json = new JSONObject(jsonStr);
                            status = json.get("status").toString();
                            // Nothing is decoded on success here; onPostExecute decrypts Msg from
                            // the returned string.
                            if (status.equals("00")) {

                            } else {
                                errormsg = AES.decrypt(json.get("errormsg").toString(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonErrorMsg = new JSONObject(errormsg);
                                errormsg = jsonErrorMsg.get("error").toString();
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
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    try {
                        Log.e("VEHICLELIST", "GetVehicleListService");
                        if (status.equals("00")) {
                            // Cleared before parsing so that a repeated tap does not append a
                            // second copy of each vehicle.
                            alVehicleID.clear();
                            alVehicleList.clear();
                            alMobileNo.clear();
                            alVehicleno.clear();
                            alFuelType.clear();
                            alFuelName.clear();
                            alModelName.clear();
                            alTankCapacity.clear();
                            alMake.clear();
                            alVehicleType.clear();
                            alRegDate.clear();
                            alIsTagAssign.clear();
                            alStickerTagID.clear();
                            alIsStickerTagged.clear();
                            alTagId.clear();
                            alIsKeyTagged.clear();


                            JSONObject json = new JSONObject(result);
                            MSG = AES.decrypt(json.get("Msg").toString(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + MSG);
                            }

                            // The decrypted Msg is a JSON array with one object per vehicle.
                            JSONArray array = new JSONArray(MSG);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                // JSONObject.get throws on a missing key. A vehicle lacking any
                                // required key ends parsing in the JSONException catch below, with
                                // the lists partly filled and no navigation.
                                alVehicleID.add(object.get("VehicleID").toString());

                                alVehicleList.add(object.get("make").toString());
                                alMobileNo.add(object.get("vcrMobileNo").toString());

                                alVehicleno.add(object.get("vcrVehicleno").toString());
                                alFuelType.add(object.get("fuel_typeID").toString());
                                alFuelName.add(object.get("vcrFuelType").toString());
                                alModelName.add(object.get("ModelName").toString());
                                alTankCapacity.add(object.get("vcrTankCapacity").toString());
                                alMake.add(object.get("Make_Name").toString());
                                alVehicleType.add(object.get("VehicleType_ID").toString());
                                alRegDate.add(object.get("RegDate").toString());
                                alTagId.add(object.get("TagID").toString());

                                // These three keys are optional: a missing one is only logged. The
                                // sticker and key lists can then be shorter than alVehicleID, and
                                // their indices no longer match the other lists.
                                try {

                                    alStickerTagID.add(object.get("StickerTagID").toString());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    alIsStickerTagged.add(object.get("IsStickerTagIssued").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    alIsKeyTagged.add(object.get("IsKeyTagTagIssued").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                alIsTagAssign.add(object.get("IsTagIssued").toString());

                                if (Log.debugMode.equals("true")) {
                                    Log.e("TransID", "" + object.get("Make_Name").toString());
                                }
                            }

                            // More than one vehicle opens the selection screen with
                            // WHICHSCREEN=ADDVEHICLE. Otherwise the first vehicle is sent straight
                            // to tag assignment, with its fuel name under both fuelGrade and
                            // fuelName. With zero vehicles get(0) throws and the catch below ends
                            // the task with nothing shown.
                            if (alVehicleID.size() > 1) {
                                args.putString("WHICHSCREEN", "ADDVEHICLE");
                                replaceScreen(new Fragment_TagVehicle(), args);
                            } else {

                                args.putString("WHICHSCREEN", "ASSIGNTAG");
                                args.putString("vehNo", alVehicleno.get(0));
                                args.putString("fuelGrade", alFuelName.get(0));
                                args.putString("fuelID", alFuelType.get(0));
                                args.putString("fuelName", alFuelName.get(0));
                                args.putString("type", alVehicleType.get(0));

                                replaceScreen(new Frag_Assign_Tag(), args);
                            }

                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            // Statuses other than "00", 101 and 102 end here without showing
                            // errormsg.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the preset vehicle list, saves it for Fragment_PresetAmount and opens that screen,
     * as the dashboard does.
     */
    private class getPresetList extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * status and errormsg are written in doInBackground and read in onPostExecute on the UI
         * thread.
         */
        String jsonStr, status, errormsg;
        /**
         * The PRESETVEHICLELIST payload has no MACHINEIP field, unlike the vehicle list requests.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=PRESETVEHICLELIST";
        /**
         * The timestamp is fixed when the task is created on the click.
         */
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        /**
         * Filled in doInBackground on success and saved in onPostExecute. A new task instance is
         * created per click, so the list starts empty each time.
         */
        ArrayList<ModelPreset> alPresetList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String key = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null);
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, key);
                if (Log.debugMode.equals("true")) {
                    Log.e("Wallet", "URL:" + URL);
                }
                // No HTML check is made here. A non-JSON body makes the JSONObject constructor
                // below throw, and the task then returns null and shows the timeout message.
                jsonStr = new ServiceHandler().makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                JSONObject json = new JSONObject(jsonStr);
                status = json.get("status").toString();
                if (status.equals("00")) {
                    // The decrypted Msg is split on the first "|" and only the JSON array before
                    // it is parsed. So "[{...}]|TDTSM=x" yields the array of ModelPreset.
                    ModelPreset[] presets = new Gson().fromJson(AES.decrypt(json.get("Msg").toString(), key).split("\\|")[0], ModelPreset[].class);
                    for (int i = 0; i < presets.length; i++) {
                        alPresetList.add(presets[i]);
                    }
                } else {
                    // The error text sits under "error" in the decrypted errormsg JSON, as in the
                    // other tasks.
                    errormsg = new JSONObject(AES.decrypt(json.get("errormsg").toString(), key)).get("error").toString();
                }
            } catch (Exception e) {
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // Null covers both network failure and any parse or decryption error caught in
                // doInBackground.
                if (result == null) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again.");
                } else if (status.equals("00")) {
                    // Saves the presets under presetList and then opens Fragment_PresetAmount with
                    // args, which carries WHICHSCREEN=ADDMONEY set by onClick.
                    SaveUtils.savePresetList(SaveUtils.preferenceName, getActivity(), SaveUtils.presetList, alPresetList);
                    replaceScreen(new Fragment_PresetAmount(), args);
                } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                    userSessionExipred();
                } else {
                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the same VEHICLELIST request as GetVehicleListService but parses the result with Gson
     * into ModalVehicle. It keeps only vehicles with no sticker and no key tag issued and makes
     * them the content of the static Fragment_MyVehicle.vehicleList. It then routes by
     * strWhichButton: TAGVEHICLE goes to tag assignment, any other value to tag request.
     */
    private class GetVehicleList extends AsyncTask<String, Void, String> {

        String jsonStr, status, MESSAGE, strBuyEnabled;
        String MSG;
        String errormsg;
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=VEHICLELIST";
        String currentDateandTime;
        SimpleDateFormat sdf;

        {
            // The timestamp is captured at creation, like the other tasks.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            currentDateandTime = sdf.format(new Date());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                Log.e("VEHICLELIST","GetVehicleList");
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            try {
                Log.e("VEHICLELIST","GetVehicleList");
                if (Log.debugMode.equals("true")) {
                    Log.e("URLLL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=MOBILENO=" +
                            userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip);
                }
                // The payload matches GetVehicleListService's: mobile number, timestamp, GUID and
                // MACHINEIP, encrypted with the transaction key.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg="
                        + AES.encrypt("MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip,
                        SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (Log.debugMode.equals("true")) {
                    Log.e("Wallet", "URL:" + URL);
                }
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                // An HTML page is reported on the UI thread, and status stays unset for
                // onPostExecute.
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
                            JSONObject json = new JSONObject(jsonStr);
                            status = json.get("status").toString();
                            if (status.equals("00")) {

                            } else {
                                errormsg = AES.decrypt(json.get("errormsg").toString(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonErrorMsg = new JSONObject(errormsg);
                                errormsg = jsonErrorMsg.get("error").toString();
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
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            JSONObject json = new JSONObject(result);
                            MSG = AES.decrypt(json.get("Msg").toString(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + MSG);
                            }

                            // Unlike the preset and NEARME tasks, the whole decrypted Msg is
                            // parsed with no split, so it must be a bare JSON array.
                            ModalVehicle veh[] = new Gson().fromJson(MSG, ModalVehicle[].class);
                            // An empty array throws here, and the catch below ends the task with
                            // no message.
                            Log.e("MAKENAME", "" + veh[0].getMakeName());

                            // Fragment_MyVehicle.vehicleList is static, so this replaces the list
                            // that fragment shows, first with every vehicle and then with the
                            // filtered ones.
                            Fragment_MyVehicle.vehicleList.clear();
                            for (int i = 0; i < veh.length; i++) {
                                Fragment_MyVehicle.vehicleList.add(veh[i]);
                            }

                            tempVehicleList.clear();
                            for (int i = 0; i < Fragment_MyVehicle.vehicleList.size(); i++) {
                                // Keeps a vehicle only when both flags equal "false"
                                // case-insensitively, and clears its checked state for the
                                // selection screens. For example, with vehicle A having its
                                // sticker issued and vehicle B having nothing issued, only B is
                                // kept.
                                if (Fragment_MyVehicle.vehicleList.get(i).getIsStickerTagIssued().equalsIgnoreCase("false")
                                        && Fragment_MyVehicle.vehicleList.get(i).getIsKeyTagTagIssued().equalsIgnoreCase("false")) {

                                    Fragment_MyVehicle.vehicleList.get(i).setChecked(false);
                                    tempVehicleList.add(Fragment_MyVehicle.vehicleList.get(i));
                                }
                            }
                            // The static list now holds exactly the untagged vehicles, the same
                            // objects as tempVehicleList.
                            Fragment_MyVehicle.vehicleList.clear();
                            Fragment_MyVehicle.vehicleList.addAll(tempVehicleList);

                            // On the tag path, several untagged vehicles open Fragment_TagVehicle
                            // with showButtons "false". Otherwise the first one goes to
                            // Frag_Assign_Tag. If the filter kept no vehicle, get(0) throws and
                            // the catch shows nothing.
                            if (strWhichButton.equalsIgnoreCase("TAGVEHICLE")) {
                                if (Fragment_MyVehicle.vehicleList.size() > 1) {
                                    args.putString("showButtons", "false");
                                    replaceScreen(new Fragment_TagVehicle(), args);
                                } else {
                                    args.putString("WHICHSCREEN", "ASSIGNTAG");
                                    args.putString("vehNo", Fragment_MyVehicle.vehicleList.get(0).getVcrVehicleno());
                                    args.putString("fuelGrade", Fragment_MyVehicle.vehicleList.get(0).getVcrFuelType());
                                    args.putString("fuelID", Fragment_MyVehicle.vehicleList.get(0).getFuelTypeID().toString());
                                    args.putString("fuelName", Fragment_MyVehicle.vehicleList.get(0).getVcrFuelType());
                                    args.putString("type", Fragment_MyVehicle.vehicleList.get(0).getVehicleTypeID().toString());
                                    replaceScreen(new Frag_Assign_Tag(), args);
                                }
                            } else {
                                // On the request path only vehicles whose IsDSTagRequest is "0"
                                // count as requestable.
                                tempVehicleListCanReq.clear();
                                for (int i = 0; i < Fragment_MyVehicle.vehicleList.size(); i++) {
                                    if (Fragment_MyVehicle.vehicleList.get(i).getIsDSTagRequest().equalsIgnoreCase("0")) {
                                        tempVehicleListCanReq.add(Fragment_MyVehicle.vehicleList.get(i));
                                    }
                                }

                                // With no requestable vehicle a message is shown. Otherwise the
                                // size of tempVehicleList, the untagged vehicles, decides the
                                // screen: more than one opens Fragment_Vehicle. One opens
                                // Fragment_tag_delivery with that vehicle's id in
                                // SELECTEDVEHICLEID.
                                if (tempVehicleListCanReq.size() < 1) {
                                    ConstantDeclaration.showMessageDialog(getActivity(), "You have already assigned or requested tag for all your registered vehicles.\n Please check order status for further details.");
                                } else if (tempVehicleList.size() > 1) {
                                    // The host activity must be an AppCompatActivity for this cast
                                    // to succeed.
                                    ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                                    replaceScreen(new Fragment_Vehicle(), args);
                                } else if (tempVehicleList.size() <= 1) {
                                    ArrayList<Integer> vehicleID = new ArrayList<>();
                                    vehicleID.add(tempVehicleList.get(0).getVehicleID());
                                    args.putIntegerArrayList("SELECTEDVEHICLEID", vehicleID);
                                    replaceScreen(new Fragment_tag_delivery(), args);
                                }
                            }
                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null result, from network failure or an exception in doInBackground, is
                    // shown as a timeout.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }
}
