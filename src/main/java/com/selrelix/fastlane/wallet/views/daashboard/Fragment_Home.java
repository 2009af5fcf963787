/*
 * Runs the wallet's home screen. onCreateView reads the stored login response and user
 * preferences, fills the tiles, quick-link strip, offer banner and navigation drawer, and starts
 * background tasks that load the stored support links, the notification count with a fuel signal,
 * the balance and, once, the offer images. Taps on tiles, quick links, drawer entries and the
 * promotion dialog all end in replaceScreen or ForgotMpin, which swap another fragment into
 * R.id.container and push it on the back stack. The nearby-pumps path runs a permission check,
 * then a location settings check, then getPumps, then the NEARME request, then the pump list
 * screen. Each network task appends MOBILENO and an AES-encrypted Msg to a TxnType URL, fetches it
 * with ServiceHandler, reads "status", decrypts Msg on "00" or errormsg otherwise, and sends "101"
 * and "102" to userSessionExipred.
 */
package com.selrelix.fastlane.wallet.views.daashboard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.github.infinitebanner.InfiniteBannerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.BannerAdapter;
import com.selrelix.fastlane.wallet.adapters.BannerAutoScrollAdapter;
import com.selrelix.fastlane.wallet.adapters.HomeQuickLinksAdapter;
import com.selrelix.fastlane.wallet.adapters.NavigationDrawerAdapter;
import com.selrelix.fastlane.wallet.database.AppDatabase;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.map.GPSTracker;
import com.selrelix.fastlane.wallet.model.ModNearbyPump;
import com.selrelix.fastlane.wallet.model.ModelData;
import com.selrelix.fastlane.wallet.model.ModelLoginResponse;
import com.selrelix.fastlane.wallet.model.ModelPreset;
import com.selrelix.fastlane.wallet.network.model.ModelData1;
import com.selrelix.fastlane.wallet.network.model.ModelPopUpD2;
import com.selrelix.fastlane.wallet.network.model.ModelRequest;
import com.selrelix.fastlane.wallet.network.model.ModelResponse;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ClsApplication;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.FragmentPermissions;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentRewards;
import com.selrelix.fastlane.wallet.views.Fragment_AboutUsScreen;
import com.selrelix.fastlane.wallet.views.Fragment_FuelPrices;
import com.selrelix.fastlane.wallet.views.Fragment_Fuel_Fill;
import com.selrelix.fastlane.wallet.views.feedback.Fragment_Feedback;
import com.selrelix.fastlane.wallet.Merchant.FragmentTopUpScreen;
import com.selrelix.fastlane.wallet.views.Fragment_PayByLocation;
import com.selrelix.fastlane.wallet.views.Fragment_NearMe_List;
import com.selrelix.fastlane.wallet.views.Fragment_help;
import com.selrelix.fastlane.wallet.views.Fragment_TPIN;
import com.selrelix.fastlane.wallet.views.profile.Fragment_ShareApp;
import com.selrelix.fastlane.wallet.views.addMoney.FragmentAddMoneyFirstScreen;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.dispute.Fragment_Raise_Query;
import com.selrelix.fastlane.wallet.views.preset.Fragment_PresetAmount;
import com.selrelix.fastlane.wallet.views.profile.Fragment_AccountDetailsScreen;
import com.selrelix.fastlane.wallet.views.profile.Fragment_ChangePwd;
import com.selrelix.fastlane.wallet.views.profile.Fragment_Webpin;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_CreatemPinScreen;
import com.selrelix.fastlane.wallet.views.transactionHistory.Fragment_Trans_history;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_AddVehicle_Type;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_MyVehicle;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_TagVehicle;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves three roles: click listener for its own tiles, item listener of the quick-link adapter,
 * and FragmentPermissions callback, whose callback() restarts the location settings check. Every
 * task and several handlers read entry 0 of alLoginRes, so the stored login list must hold at
 * least one entry.
 */
public class Fragment_Home extends Fragment implements View.OnClickListener, HomeQuickLinksAdapter.ItemClickListener, FragmentPermissions.ICallback {

    View rootView;
    TextView txtUserName, txtBalanceRs, txtNotCount;
    RecyclerView recylerViewQuickLink;
    InfiniteBannerView recylerViewBanner;
    LinearLayoutManager layoutManager, layoutManager2;
    HomeQuickLinksAdapter homeQuickLinksAdapter;
    ImageView homeButton, ivAddMoney, ivSendMoney, ivReferfriend, ivPumpsNear, ivNotify, ivTagVehicle, ivAddVeh, rightarrow, leftarrow, ivRefresh;
    /**
     * Labels and drawable ids for the quick-link strip, filled in setUpWidgets in the same order;
     * item i of one pairs with item i of the other, and onItemClick switches on that same index.
     */
    ArrayList<String> ALQuickLinkOptions;
    ArrayList<Integer> ALQuickLinkOptionsImages;
    /**
     * currentLocation holds the "city,subLocality" text built by getCurrentAddress;
     * strNotificationCount holds the raw count string from the NOTIFICATION reply, compared with
     * "0" to decide whether the badge shows.
     */
    String currentLocation, strNotificationCount;
    BannerAdapter bannerAdapter;
    /**
     * newBannerAdapter is the adapter actually attached to the banner view, both in the cached
     * path of setUpOffers and in Offer.onPostExecute; bannerAdapter is only built in the cached
     * path.
     */
    BannerAutoScrollAdapter newBannerAdapter;
    /**
     * Decoded offer bitmaps, rebuilt from ALBannerImagesResp on each load; both lists are cleared
     * before refilling so a second load replaces the first instead of appending to it.
     */
    ArrayList<Bitmap> ALBannerImages;
    /**
     * Static, so it outlives this fragment being recreated. When true, onCreateView starts a
     * CheckBalance, and CheckBalance resets it to false only after a "00" reply, so a refresh that
     * does not succeed is tried again on the next creation.
     */
    public static boolean startService = false;
    Geocoder geocoder;
    double latitude, longitude;
    private DrawerLayout drawer_layout;
    private ExpandableListView dList;
    private NavigationDrawerAdapter adapter;
    List<String> listDrawerHeader;
    HashMap<String, List<String>> listDrawerChild;
    AppCompatActivity activity;
    Context context;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    String current_locality;
    private TextView location;
    public LocationManager locationMangaer = null;
    int k = 0;
    int a = 0;
    GPSTracker gps;
    private TextView tvAddMoney, tvSendMoney, tvRefer, tvPumpsNear, tvTagVehicle, tvAddvehicle, tvNearMe, tvCash, tvReward;
    private LinearLayout llAddMoney, llSendMoney, llReferral, llPumpsNear, llTagVehicle, llAddVehicle, locationLayout, llPumpsNearME;
    ProgressDialog dialog;
    private Button btnNearMe, btnPumpText;
    /**
     * Only the homeButton branch of onClick reads or changes this flag; it decides whether the
     * next tap on that button opens or closes the drawer.
     */
    boolean isOpen = false;
    /**
     * One flag per drawer header, handed by reference to NavigationDrawerAdapter. setUpDrawer adds
     * seven false entries, and group clicks set index 2 (PROFILE) or 5 (SUPPORT) to true, so any
     * index written must stay below seven.
     */
    ArrayList<Boolean> headerArrow = new ArrayList<>();
    /**
     * Ten drawer icons passed with the ten header strings to NavigationDrawerAdapter; the two are
     * given in matching order, so reordering headers in setUpDrawer means reordering these icons
     * too.
     */
    int headerIcon[] = {R.drawable.wallethdpi, R.drawable.preset_value, R.drawable.profilexhdpi, R.drawable.transaction_history, R.drawable.rewards, R.drawable.help_faq, R.drawable.pumps_near_you, R.drawable.preset_value, R.drawable.feedback, R.drawable.logout};
    PermissionListener permissionlistener;
    /**
     * Terms and privacy links filled by getAddMoneyOptionsService from stored support details.
     * They stay null until that task finishes, or for good if it fails, and SUPPORT children 3 and
     * 4 pass them on as the "URL" argument.
     */
    String strTerms, strPrivacyPolicy;
    String userMobileNumber, userFirstName, userBalance;
    Integer[] banner = {R.drawable.banner_1, R.drawable.banner_2, R.drawable.banner_3};
    /**
     * Raw Base64 strings read from the OfferImage field of each offer object, later decoded into
     * ALBannerImages.
     */
    ArrayList<String> ALBannerImagesResp = new ArrayList<>();
    /**
     * Position of the drawer group most recently expanded, -1 before any expansion; the expand
     * listener uses it to keep one group open, and homeButton and onResume collapse it.
     */
    int lastExpandedPosition = -1, scrollCount;
    ArrayList<String> permissions = new ArrayList<>();
    int resultCode = 0;
    /**
     * Request code for the runtime location permission request; onRequestPermissionsResult acts on
     * this code alone.
     */
    private static final int LOCATION_CODE = 400;
    /**
     * Request code handed to startResolutionForResult in displayLocationSettingsRequest and
     * matched in onActivityResult.
     */
    public final static int REQUEST_CHECK_SETTINGS = 1;
    BadgeView badge;
    /**
     * Login response list read from preferences in onCreateView. Only entry 0 is used: its session
     * key encrypts and decrypts most request messages, and it also supplies the user role and the
     * promotion pop-up fields.
     */
    ArrayList<ModelLoginResponse> alLoginRes = new ArrayList<>();
    private ImageView ivNotificationBell;
    static boolean IS_ON_PAUSE = false;
    /**
     * Static list of pumps from the last NEARME reply. getNearMeDetails clears and refills it
     * before saving it to preferences, so every instance shares it and it stays filled after this
     * screen is left.
     */
    static public ArrayList<ModNearbyPump> pumpList = new ArrayList<ModNearbyPump>();
    /**
     * FUELSIGNAL is the colour word from the NOTIFICATION reply that picks the dot behind
     * tvNearMe; ip is chosen in onCreateView from Wi-Fi or mobile data and sent as MACHINEIP in
     * the logout, notification and offer requests.
     */
    String FUELSIGNAL, ip;
    /**
     * Last known network-provider location read by getCurrentAddress; it is null when the provider
     * has no cached fix, and the geocoding try block then gives up.
     */
    Location location1;
    LocationManager lm;
    /**
     * Coordinates copied from a GPSTracker just before FUELSTATION_BY_LOCATION or getNearMeDetails
     * starts. Those tasks read them in doInBackground, so they must be set before execute().
     */
    double currentLatitude, currentLongitude;
    /**
     * Provider states written by LocationEnable; both start false and stay false if the provider
     * query throws.
     */
    boolean gps_enabled, network_enabled;
    /**
     * Array parsed from the last NEARME reply, copied element by element into pumpList.
     */
    ModNearbyPump[] model;

    public Fragment_Home() {

    }

    /**
     * Builds the screen in a set order. The login list loads first because getDataFromDataBase and
     * every task read entry 0. Stored user values load before setUpWidgets, which writes them into
     * the greeting and balance text. setUpWidgets runs before setUpOffers, which needs the banner
     * view. setUpDrawer runs before the drawer adapter is created further down, since that adapter
     * takes its lists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment__home, container, false);
        alLoginRes = SaveUtils.getLogin(SaveUtils.preferenceName, getActivity(), SaveUtils.LoginResponse);
        com.selrelix.fastlane.wallet.utils.Log.e("HOME","HOME");

        // Reads the terms and privacy links on AsyncTask's default serial executor. The
        // CheckBalance and NotificationCountService calls below use the thread pool instead, so
        // they do not wait behind it.
        new getAddMoneyOptionsService().execute();

        getDataFromDataBase();

        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Logs this screen to Firebase Analytics under a constant name. The null check and
                // the catch keep an analytics problem from stopping the screen from building.
                FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, "HOMESCREEN", null /* class override */);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Location manager used later by LocationEnable to test the GPS and network providers.
        // Both flags are reset here, so each new view starts from "off".
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = false;
        network_enabled = false;
        setUpWidgets();
        setUpDrawer();
        setUpOffers();

        // Shows the server's promotion at most once per stored flag: only while showPromotion is
        // still "false" and entry 0 has ShowPopUP equal to 1. The flag is set to "true" straight
        // after, so later visits skip it for as long as that preference keeps "true".
        if (SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.showPromotion, "false").equalsIgnoreCase("false")
                && alLoginRes.get(0).getShowPopUP() == 1) {
            showPromotionDialog(alLoginRes.get(0).getImagePopUp(), alLoginRes.get(0).getMsgPopUp(), alLoginRes.get(0).getNextActionPopUp(), alLoginRes.get(0).getTextOnButtonPopUp(), alLoginRes.get(0).getSkipEnablePopUp());
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.showPromotion, "true");

        }
        // The four secondary tiles are made visible here, whatever visibility the layout gave
        // them.
        llAddVehicle.setVisibility(View.VISIBLE);
        llPumpsNear.setVisibility(View.VISIBLE);
        llTagVehicle.setVisibility(View.VISIBLE);
        llReferral.setVisibility(View.VISIBLE);
        // On API 11 and above the balance check goes to the thread pool, so it runs alongside the
        // other tasks instead of queuing on the serial executor.
        if (startService) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    new CheckBalance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new CheckBalance().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The notification task runs on every creation; when it reports a non-zero count, it
        // starts a further CheckBalance by itself.
        try {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                new NotificationCountService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new NotificationCountService().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Picks the address source by transport. Wi-Fi is used when a Wi-Fi network is connected
        // or connecting; otherwise the mobile-data helper is called, even when mobile data is not
        // connected either.
        ConnectivityManager mgrConn = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without a mobile or Wi-Fi radio return no network info for that type
        NetworkInfo mobileInfo = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean mobileNwInfo = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        NetworkInfo wifiInfo = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifiNwInfo = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
        if (wifiNwInfo) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }


        if (com.selrelix.fastlane.wallet.utils.Log.debugMode.equals("true"))
            com.selrelix.fastlane.wallet.utils.Log.e("IP", "" + ip);
        // From Lollipop on, the window draws the status bar background, and the bar is painted
        // white.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.white));
        }
        // A new GPSTracker and Geocoder for each view; getPumps replaces the tracker again to read
        // a fresh position.
        gps = new GPSTracker(getActivity());
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        // The adapter gets the header list, child map and icon array built in setUpDrawer, and
        // headerArrow by reference, so later set() calls on headerArrow show after
        // notifyDataSetChanged().
        adapter = new NavigationDrawerAdapter(getActivity(), listDrawerHeader, listDrawerChild, headerIcon, headerArrow);
        dList.setAdapter(adapter);
        // Refreshes GPSTracker's static provider flags from the current provider states and sets
        // canGetLocation to true before the tracker is queried below.
        GPSTracker.isGPSEnabled = GPSTracker.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        GPSTracker.isNetworkEnabled = GPSTracker.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        GPSTracker.canGetLocation = true;

        // The tracker's coordinates are copied and the location line filled only when the GPS
        // provider is on; otherwise the location text keeps its layout value.
        if (GPSTracker.isGPSEnabled) {
            if (gps.canGetLocation()) {
                longitude = gps.getLongitude();
                latitude = gps.getLatitude();
                getCurrentAddress();
            }
        }
        // Group positions follow listDrawerHeader: 0 add money, 1 preset list request, 3
        // transactions, 4 rewards, 6 fuel prices, 7 fuel fill, 8 feedback, 9 logout dialog.
        // PROFILE (2) and SUPPORT (5) only raise their arrow flag and keep the drawer open.
        // Returning false lets the list go on with its own expand or collapse of the tapped group.
        dList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                switch (i) {

                    case 0:
                        drawer_layout.closeDrawers();
                        replaceScreen(new FragmentAddMoneyFirstScreen());

                        break;
                    case 1:
                        drawer_layout.closeDrawers();
                        new getPresetList().execute();
                        break;
                    case 2:
                        headerArrow.set(2, true);
                        adapter.notifyDataSetChanged();
                        break;
                    case 3:
                        drawer_layout.closeDrawers();
                        replaceScreen(new Fragment_Trans_history());
                        break;
                    case 4:
                        drawer_layout.closeDrawers();
                        replaceScreen(new FragmentRewards());

                        break;
                    case 5:
                        headerArrow.set(5, true);
                        adapter.notifyDataSetChanged();
                        break;
                    case 6:
                        drawer_layout.closeDrawers();
                        replaceScreen(new Fragment_FuelPrices());
                        break;
                    case 7:
                        drawer_layout.closeDrawers();
                        replaceScreen(new Fragment_Fuel_Fill());
                        break;
                    case 8:
                        drawer_layout.closeDrawers();
                        replaceScreen(new Fragment_Feedback());
                        break;
                    case 9:
                        drawer_layout.closeDrawers();
                        showLogoutDialog();
                        break;
                }
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        // Keeps at most one group open. When a different group expands, the previously recorded
        // one is collapsed, then the new position is recorded.
        dList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {


                if (groupPosition != lastExpandedPosition) {
                    dList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;

            }
        });

        // Child positions follow the lists in setUpDrawer. PROFILE children 0 to 4 are change
        // password, reset M-PIN, edit profile, reset web PIN and set T-PIN; SUPPORT children 0 to
        // 4 are raise query, about us, help, terms and privacy. Returning false tells the list the
        // click was not consumed.
        dList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int pos, final int pos2, long l) {
                switch (pos) {
                    case 0:
                        if (pos2 == 0) {
                            drawer_layout.closeDrawers();
                            replaceScreen(new FragmentAddMoneyFirstScreen());

                        }
                        break;
                    case 2:
                        switch (pos2) {
                            case 0:
                                drawer_layout.closeDrawers();

                                replaceScreen(new Fragment_ChangePwd());
                                break;

                            case 1:
                                drawer_layout.closeDrawers();
                                Bundle bundle = new Bundle();
                                // Reset M-PIN reuses the PIN creation screen, which learns the
                                // flow from WHICH_SCREEN, and goes through ForgotMpin so the
                                // fragment gets its own tag.
                                bundle.putString("WHICH_SCREEN", "FORGOTMPIN");
                                ForgotMpin(new Fragment_CreatemPinScreen(), bundle);
                                break;

                            case 2:
                                drawer_layout.closeDrawers();
                                replaceScreen(new Fragment_AccountDetailsScreen());
                                break;
                            case 3:
                                drawer_layout.closeDrawers();
                                replaceScreen(new Fragment_Webpin());
                                break;
                            case 4:
                                drawer_layout.closeDrawers();
                                replaceScreen(new Fragment_TPIN());
                                break;
                        }
                        break;

                    case 5:
                        switch (pos2) {
                            case 0:
                                drawer_layout.closeDrawers();
                                replaceScreen(new Fragment_Raise_Query());
                                break;
                            case 1:
                                drawer_layout.closeDrawers();
                                replaceScreen(new Fragment_AboutUsScreen());
                                break;
                            case 2:
                                drawer_layout.closeDrawers();
                                Bundle bundle = new Bundle();
                                bundle.putString("viewType", "Help");
                                // Help opens a constant FAQ page. Terms and privacy below pass the
                                // links read by getAddMoneyOptionsService, which are null if that
                                // task has not finished or did not succeed.
                                bundle.putString("URL", "https://help.wallet-app.example/link/Faq.html");
                                replaceScreen(new Fragment_help(), bundle);

                                break;
                            case 3:
                                drawer_layout.closeDrawers();
                                bundle = new Bundle();
                                bundle.putString("viewType", "terms");
                                bundle.putString("URL", strTerms);
                                replaceScreen(new Fragment_help(), bundle);


                                break;
                            case 4:
                                drawer_layout.closeDrawers();
                                bundle = new Bundle();
                                bundle.putString("viewType", "Privacy");
                                bundle.putString("URL", strPrivacyPolicy);

                                replaceScreen(new Fragment_help(), bundle);
                                break;
                        }
                        break;
                }


                return false;

            }


        });
        // The guided highlight runs once: the flag is saved before showCase, so even an
        // interrupted tour is not shown again.
        if (SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.showCase, "false").equalsIgnoreCase("false")) {
            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.showCase, "true");
            showCase();
        }
        return rootView;
    }

    /**
     * Draws a TapTargetView spotlight on btnNearMe with the given title and text. Dismissing it,
     * by any route, stores presetShowcase as "true", a separate flag from the showCase flag that
     * gates this call.
     */
    private void showCase() {
        TapTargetView.showFor(getActivity(),
                TapTarget.forView(rootView.findViewById(R.id.btnNearMe), "Ready To Fuel", "Just tell us how many rupees fuel you want to buy.")
                        .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(22)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(18)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.white)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.colorPrimary)            // Dim behind the view with the given color
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false),           // Specify whether the target is transparent (displays the content underneath)
                new TapTargetView.Listener() {
                    // A tap on the target falls through to the library default, which dismisses
                    // the view and so reaches onTargetDismissed.
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        super.onTargetDismissed(view, userInitiated);
                        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.presetShowcase, "true");

                    }
                });
    }

    /**
     * Looks up every widget in rootView and makes this fragment their click listener. For each
     * tile, the layout, the icon and the label are wired separately, but onClick sends all three
     * to the same screen. It must run after getDataFromDataBase, since it writes the stored first
     * name and balance into the greeting and balance text.
     */
    private void setUpWidgets() {
        llAddMoney = (LinearLayout) rootView.findViewById(R.id.llAddMoney);
        llAddMoney.setOnClickListener(this);

        llSendMoney = (LinearLayout) rootView.findViewById(R.id.llSendMoney);
        llSendMoney.setOnClickListener(this);

        llReferral = (LinearLayout) rootView.findViewById(R.id.llReferral);
        llReferral.setOnClickListener(this);

        llPumpsNear = (LinearLayout) rootView.findViewById(R.id.llPumpsNear);
        llPumpsNear.setOnClickListener(this);

        llTagVehicle = (LinearLayout) rootView.findViewById(R.id.llTagVehicle);
        llTagVehicle.setOnClickListener(this);

        llAddVehicle = (LinearLayout) rootView.findViewById(R.id.llAddVehicle);
        llAddVehicle.setOnClickListener(this);

        locationLayout = (LinearLayout) rootView.findViewById(R.id.locationLayout);



        ivAddMoney = (ImageView) rootView.findViewById(R.id.ivAddMoney);
        ivAddMoney.setOnClickListener(this);
        ivSendMoney = (ImageView) rootView.findViewById(R.id.ivSendMoney);
        ivSendMoney.setOnClickListener(this);
        ivReferfriend = (ImageView) rootView.findViewById(R.id.ivReferfriend);
        ivReferfriend.setOnClickListener(this);
        ivPumpsNear = (ImageView) rootView.findViewById(R.id.ivPumpsNear);
        ivPumpsNear.setOnClickListener(this);
        ivTagVehicle = (ImageView) rootView.findViewById(R.id.ivTagVehicle);
        ivTagVehicle.setOnClickListener(this);
        ivAddVeh = (ImageView) rootView.findViewById(R.id.ivAddVeh);
        ivAddVeh.setOnClickListener(this);
        homeButton = (ImageView) rootView.findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);
        drawer_layout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        tvAddMoney = (TextView) rootView.findViewById(R.id.tvAddMoney);
        tvAddMoney.setOnClickListener(this);
        tvSendMoney = (TextView) rootView.findViewById(R.id.tvSendMoney);
        tvSendMoney.setOnClickListener(this);
        tvRefer = (TextView) rootView.findViewById(R.id.tvRefer);
        tvRefer.setOnClickListener(this);
        tvPumpsNear = (TextView) rootView.findViewById(R.id.tvPumpsNear);
        tvPumpsNear.setOnClickListener(this);
        tvTagVehicle = (TextView) rootView.findViewById(R.id.tvTagVehicle);
        tvTagVehicle.setOnClickListener(this);
        tvAddvehicle = (TextView) rootView.findViewById(R.id.tvAddvehicle);
        tvAddvehicle.setOnClickListener(this);

        btnNearMe = (Button) rootView.findViewById(R.id.btnNearMe);
        btnNearMe.setOnClickListener(this);
        btnPumpText = (Button) rootView.findViewById(R.id.btnPumpText);
        btnPumpText.setOnClickListener(this);

        txtUserName = (TextView) rootView.findViewById(R.id.txtUserName);
        txtUserName.setText("Hello " + userFirstName);

        location = (TextView) rootView.findViewById(R.id.location);
        txtBalanceRs = (TextView) rootView.findViewById(R.id.tvBalance);
        txtBalanceRs.setOnClickListener(this);
        txtNotCount = (TextView) rootView.findViewById(R.id.txtNotCount);
        // The balance text is the rupee symbol from resources, a space, then the stored balance
        // passed through the comma formatter.
        txtBalanceRs.setText(getResources().getString(R.string.rup_sym) + " " + ConstantDeclaration.addCommasToNumericString(userBalance));
        ivRefresh = (ImageView) rootView.findViewById(R.id.ivRefresh);
        ivRefresh.setOnClickListener(this);
        rightarrow = (ImageView) rootView.findViewById(R.id.rightarrow);
        leftarrow = (ImageView) rootView.findViewById(R.id.leftarrow);

        llPumpsNearME = (LinearLayout) rootView.findViewById(R.id.llPumpsNearME);
        llPumpsNearME.setOnClickListener(this);

        tvNearMe = (TextView) rootView.findViewById(R.id.tvNearMe);
        tvNearMe.setOnClickListener(this);

        tvCash = (TextView) rootView.findViewById(R.id.tvCash);
        // Cash and reward figures come straight from preferences with an empty default;
        // CheckBalance writes the same keys and then refreshes these views.
        tvCash.setText(getResources().getString(R.string.rup_sym) + " " + ConstantDeclaration.addCommasToNumericString(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MyCash, "")));
        tvReward = (TextView) rootView.findViewById(R.id.tvReward);
        tvReward.setText(getResources().getString(R.string.rup_sym) + " " + ConstantDeclaration.addCommasToNumericString(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.RewardPoint, "")));
        ivNotify = (ImageView) rootView.findViewById(R.id.ivNotify);
        ivNotify.setOnClickListener(this);

        dList = (ExpandableListView) rootView.findViewById(R.id.left_drawer);
        ALQuickLinkOptions = new ArrayList<>();
        ALQuickLinkOptionsImages = new ArrayList<>();
        ALBannerImages = new ArrayList<>();


        // Add values to ArrayList
        ALQuickLinkOptions.add(getResources().getString(R.string.refer_a_friend));
        // Seven labels whose index onItemClick uses: 0 refer, 1 pumps near you, 2 history, 3 add
        // vehicle, 4 tag vehicle, 5 reward history, 6 dispute. A new entry needs a matching image
        // below and a case there.
        ALQuickLinkOptions.add(getResources().getString(R.string.pumps_near_you));
        ALQuickLinkOptions.add(getResources().getString(R.string.txn_history));
        ALQuickLinkOptions.add(getResources().getString(R.string.add_vehicle));
        ALQuickLinkOptions.add(getResources().getString(R.string.tag_vehicle));
        ALQuickLinkOptions.add(getResources().getString(R.string.reward_history));
        ALQuickLinkOptions.add(getResources().getString(R.string.dispute_txn));


        // Add images to arraylist
        ALQuickLinkOptionsImages.add(R.drawable.refer_friend);
        // Images in the same order as the labels; the last two both use the rewards drawable.
        ALQuickLinkOptionsImages.add(R.drawable.pumps_near_you);
        ALQuickLinkOptionsImages.add(R.drawable.transaction_history);
        ALQuickLinkOptionsImages.add(R.drawable.add_vehicle);
        ALQuickLinkOptionsImages.add(R.drawable.tag_vehicle);
        ALQuickLinkOptionsImages.add(R.drawable.rewards);
        ALQuickLinkOptionsImages.add(R.drawable.rewards);

        // The adapter receives both lists and this fragment's FragmentManager; setClickListener
        // routes taps back to onItemClick.
        homeQuickLinksAdapter = new HomeQuickLinksAdapter(getActivity(), ALQuickLinkOptions, ALQuickLinkOptionsImages, getFragmentManager(), activity);
        recylerViewQuickLink = (RecyclerView) rootView.findViewById(R.id.recylerViewQuickLink);
        recylerViewBanner = (InfiniteBannerView) rootView.findViewById(R.id.recylerViewBanner);
        // Both managers are horizontal, but only layoutManager is attached, to the quick-link
        // strip.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recylerViewQuickLink.setLayoutManager(layoutManager);
        recylerViewQuickLink.setAdapter(homeQuickLinksAdapter);
        homeQuickLinksAdapter.notifyDataSetChanged();
        homeQuickLinksAdapter.setClickListener(this);


    }


    /**
     * Reads shared preferences through SaveUtils, with null defaults, not a database. It also
     * copies entry 0's user role into the static FragmentLoginScreen.role, where other screens can
     * read it.
     */
    private void getDataFromDataBase() {
        userFirstName = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.first_name, null);
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        userBalance = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.balance, null);
        FragmentLoginScreen.role = alLoginRes.get(0).getUserRole();
    }

    /**
     * Builds ten drawer headers whose order fixes the positions used by the group and child click
     * listeners and by headerIcon. Children are looked up by header text, so header strings must
     * stay unique. One empty list is shared by every group without children, so adding to it would
     * give all of them the same children.
     */
    private void setUpDrawer() {
        listDrawerHeader = new ArrayList<>();
        listDrawerChild = new HashMap<>();
        listDrawerHeader.add("ADD MONEY");
        listDrawerHeader.add("PRESET FUEL");
        listDrawerHeader.add("PROFILE");
        listDrawerHeader.add("MY TRANSACTIONS");
        listDrawerHeader.add("MY REWARDS");
        listDrawerHeader.add("SUPPORT");
        listDrawerHeader.add("FUEL PRICES");
        listDrawerHeader.add("FUEL FILL");
        listDrawerHeader.add("FEEDBACK");
        listDrawerHeader.add("LOGOUT");

        headerArrow.add(false);
        headerArrow.add(false);
        headerArrow.add(false);
        headerArrow.add(false);
        headerArrow.add(false);
        headerArrow.add(false);
        headerArrow.add(false);


        List<String> addMoney = new ArrayList<>();


        List<String> profile = new ArrayList<>();
        profile.add("Change Password");
        profile.add("Re-set M-PIN");
        profile.add("Edit Profile");
        profile.add("Reset Web-Pin");
        profile.add("Set T-PIN");

        List<String> support = new ArrayList<>();
        support.add("Raise Query");
        support.add("About us");
        support.add(getResources().getString(R.string.help));
        support.add(getResources().getString(R.string.T_C));
        support.add("Privacy Policy");


        listDrawerChild.put(listDrawerHeader.get(0), addMoney);
        listDrawerChild.put(listDrawerHeader.get(1), addMoney);
        listDrawerChild.put(listDrawerHeader.get(2), profile);
        listDrawerChild.put(listDrawerHeader.get(3), addMoney);
        listDrawerChild.put(listDrawerHeader.get(4), addMoney);
        listDrawerChild.put(listDrawerHeader.get(5), support);
        listDrawerChild.put(listDrawerHeader.get(6), addMoney);
        listDrawerChild.put(listDrawerHeader.get(7), addMoney);
        listDrawerChild.put(listDrawerHeader.get(8), addMoney);
        listDrawerChild.put(listDrawerHeader.get(9), addMoney);
    }

    /**
     * On the first run, offers are fetched with the Offer task. Once offerLoaded is "true",
     * banners are rebuilt from the JSON cached under isImageLoaded without a network call. Each
     * array element's OfferImage is a Base64 image: a cached array of three objects gives three
     * bitmaps in the same order. Any parse or decode exception drops to the catch and leaves the
     * banner without an adapter.
     */
    private void setUpOffers() {

        if (SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.offerLoaded, "false").equalsIgnoreCase("false")) {
            new Offer().execute();
        } else {

            try {

                if (SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isImageLoaded, null) != null) {
                    String images = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isImageLoaded, null);
                    ALBannerImages.clear();
                    ALBannerImagesResp.clear();

                    JSONArray array = new JSONArray(images);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ALBannerImagesResp.add(object.getString("OfferImage"));
                    }

                    for (int i = 0; i < ALBannerImagesResp.size(); i++) {
                        // Base64.DEFAULT accepts line breaks in the stored text; decodeByteArray
                        // returns null for bytes that are not an image, and that null is still
                        // added to the list.
                        byte[] decodedString = Base64.decode(ALBannerImagesResp.get(i), Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        ALBannerImages.add(decodedByte);
                    }
                    bannerAdapter = new BannerAdapter(getActivity(), ALBannerImages);
                    newBannerAdapter = new BannerAutoScrollAdapter(getActivity(), ALBannerImages);
                    recylerViewBanner.setAdapter(newBannerAdapter);
                    // The click listener has an empty body, so banner taps do nothing.
                    recylerViewBanner.setOnItemClickListener(new InfiniteBannerView.OnItemClickListener() {
                        @Override
                        public void click(InfiniteBannerView infiniteBannerView, int i) {

                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Each view id maps to one action. The three pumps-near entries go on to the settings check
     * only when both fine and coarse location are granted; if either is not, they request
     * permission instead, and onRequestPermissionsResult picks the flow up from there.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivPumpsNear:
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    displayLocationSettingsRequest(getActivity());
                } else
                    getLocationPermission();

                break;
            case R.id.ivReferfriend:
                replaceScreen(new Fragment_ShareApp());
                break;
            case R.id.ivTagVehicle:
                Bundle bundle = new Bundle();
                bundle.putString("WHICHSCREEN", "VIEWVEHICLE");
                replaceScreen(new Fragment_MyVehicle(), bundle);
                break;
            case R.id.ivAddVeh:
                bundle = new Bundle();
                bundle.putString("WHICHSCREEN", "AddVehicle");
                replaceScreen(new Fragment_AddVehicle_Type(), bundle);
                break;
            case R.id.ivAddMoney:
                replaceScreen(new FragmentAddMoneyFirstScreen());


                break;


            case R.id.ivNotify:
                replaceScreen(new Fragment_Notification_List());
                break;


            // homeButton toggles the drawer based on isOpen. Closing also collapses the last
            // expanded group, so the drawer reopens folded.
            case R.id.homeButton:
                if (isOpen) {
                    drawer_layout.closeDrawers();
                    dList.collapseGroup(lastExpandedPosition);
                    isOpen = false;
                } else {
                    drawer_layout.openDrawer(Gravity.LEFT);
                    isOpen = true;
                }
                break;
            case R.id.tvAddMoney:
                replaceScreen(new FragmentAddMoneyFirstScreen());
                break;
            case R.id.tvAddvehicle:
                bundle = new Bundle();
                bundle.putString("WHICHSCREEN", "AddVehicle");
                replaceScreen(new Fragment_AddVehicle_Type(), bundle);

                break;
            case R.id.tvTagVehicle:
                bundle = new Bundle();
                bundle.putString("WHICHSCREEN", "VIEWVEHICLE");
                replaceScreen(new Fragment_MyVehicle(), bundle);
                break;
            case R.id.tvPumpsNear:
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    displayLocationSettingsRequest(getActivity());
                } else
                    getLocationPermission();


                break;
            case R.id.tvRefer:
            case R.id.llReferral:
                replaceScreen(new Fragment_ShareApp());
                break;
            case R.id.llAddVehicle:
                bundle = new Bundle();
                bundle.putString("WHICHSCREEN", "AddVehicle");
                replaceScreen(new Fragment_AddVehicle_Type(), bundle);

                break;
            case R.id.llTagVehicle:
                bundle = new Bundle();
                bundle.putString("WHICHSCREEN", "VIEWVEHICLE");
                replaceScreen(new Fragment_MyVehicle(), bundle);
                break;
            case R.id.llPumpsNear:
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    displayLocationSettingsRequest(getActivity());
                } else
                    getLocationPermission();


                break;
            case R.id.llAddMoney:
                replaceScreen(new FragmentAddMoneyFirstScreen());
                break;

            case R.id.llPumpsNearME:
                new getPresetList().execute();
                break;

            case R.id.tvNearMe:
                new getPresetList().execute();
                break;
            case R.id.btnPumpText:
                // Pay by location reads the position from the gps tracker made in onCreateView, or
                // last replaced by getPumps, and sends it with FUELSTATION_BY_LOCATION.
                currentLatitude = gps.getLatitude();
                currentLongitude = gps.getLongitude();
                new FUELSTATION_BY_LOCATION().execute();
                break;
            case R.id.btnNearMe:
                new getPresetList().execute();
                break;
            case R.id.llSendMoney:
            case R.id.ivSendMoney:
            case R.id.tvSendMoney:
                replaceScreen(new FragmentTopUpScreen());
                break;
            // Tapping the balance or the refresh icon starts a new CheckBalance on the default
            // serial executor, behind any task already queued there.
            case R.id.tvBalance:
            case R.id.ivRefresh:
                new CheckBalance().execute();
                break;
        }
    }

    /**
     * Builds a sign-out confirmation whose body is a centred TextView. EXIT starts LogoutService
     * and CANCEL just closes. Exceptions while building or starting are discarded, so a failure
     * shows nothing.
     */
    private void showLogoutDialog() {
        try {
            final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

            TextView txtView = new TextView(getActivity());
            txtView.setTextSize(15);
            txtView.setText("Do you want to Sign out?");
            txtView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 20, 0, 0);

            txtView.setPadding(0, 35, 0, 0);
            txtView.setLayoutParams(layoutParams);
            adb.setView(txtView);

            adb.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        new LogoutService().execute();
                    } catch (Exception e) {
                    }
                }
            });

            adb.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            final AlertDialog ad = adb.create();
            ad.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Quick-link positions match the label order in setUpWidgets. Position 1 goes through the same
     * permission and settings check as the pumps tiles.
     */
    @Override
    public void onItemClick(View view, int position) {


        switch (position) {
            case 0:
                replaceScreen(new Fragment_ShareApp());
                break;
            case 1:

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    displayLocationSettingsRequest(getActivity());
                } else
                    getLocationPermission();
                break;
            case 2:
                replaceScreen(new Fragment_Trans_history());
                break;
            case 3:

                Bundle bundle = new Bundle();
                bundle.putString("WHICHSCREEN", "AddVehicle");
                replaceScreen(new Fragment_AddVehicle_Type(), bundle);
                break;
            case 4:

                bundle = new Bundle();
                // Keep this WHICHSCREEN string as written; promotion code 2603 passes the same
                // value to the same screen.
                bundle.putString("WHICHSCREEN", "ADDVEHICOLE");
                replaceScreen(new Fragment_TagVehicle(), bundle);
                break;
            case 5:
                replaceScreen(new FragmentRewards());
                break;
            case 6:
                replaceScreen(new Fragment_Raise_Query());
                break;

        }


    }





    /**
     * Requests the permissions through the fragment, so the answer comes back to this fragment's
     * onRequestPermissionsResult with LOCATION_CODE. Coarse is added first, and the result for
     * that first entry is the one checked later.
     */
    private void getLocationPermission() {
        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        resultCode = LOCATION_CODE;
        requestPermissions(permissions.toArray(new String[permissions.size()]), resultCode);
    }

    /**
     * Queries both providers, leaving a flag false if its query throws. With neither on, a dialog
     * offers the system location settings screen, and Cancel does nothing. With either on,
     * getPumps starts the nearby search.
     */
    public void LocationEnable() {

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage("GPS Not Enabled");
            dialog.setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                }
            });
            dialog.show();
        } else getPumps();

    }

    /**
     * Only the first grant result is checked, which belongs to coarse location since it is
     * requested first. Granted leads to the settings check; denied opens FragmentPermissions with
     * whichPermission "LOCATION". An empty result array, as when the request is interrupted, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.selrelix.fastlane.wallet.utils.Log.e("requestCode", "" + requestCode);
        com.selrelix.fastlane.wallet.utils.Log.e("grantResults", "" + grantResults);
        switch (requestCode) {
            case LOCATION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    displayLocationSettingsRequest(getActivity());
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Bundle bundle = new Bundle();
                    bundle.putString("whichPermission", "LOCATION");
                    replaceScreen(new FragmentPermissions(), bundle);

                }
                break;
        }
    }

    /**
     * Handles the outcome of the location settings dialog raised with REQUEST_CHECK_SETTINGS. On
     * RESULT_OK the pump search goes ahead; on cancel it only logs. Other request codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:

                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        com.selrelix.fastlane.wallet.utils.Log.e("adsdasd", "User agreed to make required location settings changes.");
                        getPumps();
                        break;

                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        com.selrelix.fastlane.wallet.utils.Log.e("sdasdsad", "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    /**
     * Builds a new GPSTracker to read the current position, stores it in currentLatitude and
     * currentLongitude, then starts the NEARME request that reads those fields.
     */
    private void getPumps() {
        gps = new GPSTracker(getActivity());
        currentLatitude = gps.getLatitude();
        currentLongitude = gps.getLongitude();
        new getNearMeDetails().execute();
    }

    /**
     * Shows the login promotion in a dialog that cannot be cancelled. Glide loads imageUrl without
     * disk caching and shows the launcher icon while loading and on error. The skip link is made
     * visible only when skipEnabled. If the login response asks for acknowledgement, setPopUpAck
     * is sent when the dialog opens, not when a button is tapped.
     */
    private void showPromotionDialog(String imageUrl, String message, final int traversalValue, String buttonText, boolean skipEnabled) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_promotion);
        dialog.setTitle("Android Custom Dialog Box");
        dialog.setCancelable(false);
        com.selrelix.fastlane.wallet.utils.Log.e("encodedImage", "" + imageUrl);
        ImageView ivImage = (ImageView) dialog.findViewById(R.id.ivImage);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.ic_launcher_foregroundnew)
                .error(R.mipmap.ic_launcher_foregroundnew);
        Glide.with(getActivity()).load(imageUrl).apply(options).into(ivImage);
        TextView ivCancel = (TextView) dialog.findViewById(R.id.ivCancel);
        if (skipEnabled) {
            ivCancel.setVisibility(View.VISIBLE);
        }
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.tvContent)).setText(message);
        TextView btnSubmit = (TextView) dialog.findViewById(R.id.btnSubmit);
        btnSubmit.setText(buttonText);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server tells which screen the promotion leads to
                switch (traversalValue) {
                    // Codes: 2602 add vehicle, 2603 tag vehicle, 2604 add money, 2605 preset list
                    // request, 2606 close only. With any other value the button does nothing and
                    // the dialog stays open. For 2605, the dialog closes before the preset request
                    // returns.
                    case 2602:
                        Bundle bundle = new Bundle();
                        bundle.putString("WHICHSCREEN", "AddVehicle");
                        replaceScreen(new Fragment_AddVehicle_Type(), bundle);
                        dialog.dismiss();
                        break;
                    case 2603:
                        bundle = new Bundle();
                        bundle.putString("WHICHSCREEN", "ADDVEHICOLE");
                        replaceScreen(new Fragment_TagVehicle(), bundle);
                        dialog.dismiss();
                        break;
                    case 2604:
                        replaceScreen(new FragmentAddMoneyFirstScreen());
                        dialog.dismiss();
                        break;
                    case 2605:
                        new getPresetList().execute();
                        dialog.dismiss();
                        break;
                    case 2606:
                        dialog.dismiss();
                        break;
                }
            }
        });
        if (alLoginRes.get(0).getAckRequiredPopUp()) {
            setPopUpAck();
        }
        dialog.show();
    }

    /**
     * FragmentPermissions.ICallback hook: restarts the location settings check, which leads to
     * getPumps on success.
     */
    @Override
    public void callback() {
        displayLocationSettingsRequest(getActivity());
    }

    /**
     * Acknowledges the promotion to the server through Retrofit. Gson builds two JSON bodies:
     * ModelData1 with the constant country id, customer id, mobile number and timestamp, and
     * ModelPopUpD2 from the customer id, constant fields and the same timestamp. The first is
     * encrypted with a constant key, the second with the stored transaction key, and both go in
     * one ModelRequest. The progress dialog sits in the fragment's dialog field and closes on any
     * response or failure; the response body is not read.
     */
    private void setPopUpAck() {
        try {
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ex) {
        }
        // Millisecond timestamp in the device's time zone, shared by both bodies so they carry the
        // same moment.
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        String mobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, "NA");
        String customerId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, "");
        ModelData1 modelData = new ModelData1();
        modelData.setCOUNTRYID("10003");
        modelData.setCUSTID(customerId);
        modelData.setMOBILENO(mobileNo);
        modelData.setTDSM(currentDateandTime);
        ModelPopUpD2 popUpData = new ModelPopUpD2(customerId, "3", "1866", "2", currentDateandTime);
        Gson gson = new Gson();
        String dataJson = gson.toJson(modelData);
        String popUpJson = gson.toJson(popUpData);
        try {
            // Fixed key for the request data
            String encryptedData = AES.encrypt(dataJson, "REPLACE_WITH_KEY");
            String encryptedPopUp = AES.encrypt(popUpJson, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
            ModelRequest request = new ModelRequest(encryptedData, encryptedPopUp, "");
            ClsApplication.apiManager.setPopUpAck(request, new Callback<ModelResponse>() {
                @Override
                public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ModelResponse> call, Throwable t) {
                    dialog.dismiss();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first stored options row from the Room database in the background and parses its
     * JSON into ModelData to get the terms and privacy links.
     */
    private class getAddMoneyOptionsService extends AsyncTask<Void, Void, String> {

        public getAddMoneyOptionsService() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {


                String result;
                // A database instance is built for this one read and closed in finally, even when
                // the table is empty and get(0) throws; that exception makes the task return null.
                AppDatabase db = Room.databaseBuilder(getActivity(),
                        AppDatabase.class, "fastlane_db").build();
                try {
                    result = db.getOptionsDao().getAll().get(0).getData();
                } finally {
                    db.close();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Gson returns null for a null string, so a failed read ends in an exception here
                // that is caught and leaves both links unset.
                ModelData data = new Gson().fromJson(s, ModelData.class);
                strTerms = data.getSUPPORTDETAILS().get(0).getTermsAndCondition();
                strPrivacyPolicy = data.getSUPPORTDETAILS().get(0).getPrivacyPolicy();


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches the user's preset vehicle list and, on success, stores it and opens the preset
     * amount screen. Field initializers run when the task is created, so the timestamp is the
     * creation time. Since URL is appended to in place, each instance is used once, which
     * AsyncTask requires anyway.
     */
    private class getPresetList extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String jsonStr, originalMessage, status, message, MESSAGE, errormsg;
        private String URL = ConstantDeclaration.url + "?TxnType=PRESETVEHICLELIST";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        ArrayList<ModelPreset> alPresetList = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ex) {

            }
        }

        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                if (Log.debugMode.equals("true"))
                    Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                // Request layout: the mobile number in clear, plus Msg, the AES encryption under
                // the session key of "MOBILENO=<no>|TDTSM=<timestamp>|GUID=<guid>". The other
                // tasks use the same layout with their own fields.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, alLoginRes.get(0).getSessionkey());
                if (Log.debugMode.equals("true"))
                    Log.e("SEND URL", "" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {

                    // An HTML page instead of JSON is treated as a server error: the message is
                    // shown on the UI thread from here, and status stays unset.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true"))
                            Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });

                    }else {

                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            status = jsonObject.get("status").toString();

                            if (status.equals("00")) {
                                message = jsonObject.get("Msg").toString();
                                originalMessage = AES.decrypt(message, alLoginRes.get(0).getSessionkey());
                                if (Log.debugMode.equals("true"))
                                    Log.e("originalMessage", originalMessage);

                                alPresetList.clear();
                                // The decrypted text is pipe-separated with the JSON array first.
                                // For "[{...},{...}]|TDTSM=...", array[0] is the two-element
                                // array, parsed into ModelPreset objects.
                                String[] array = originalMessage.split("\\|");
                                Gson gson = new Gson();
                                ModelPreset[] presets = gson.fromJson(array[0], ModelPreset[].class);
                                for (int i = 0; i < presets.length; i++) {

                                    alPresetList.add(presets[i]);
                                }
                            } else {

                                // Error replies carry an encrypted errormsg whose plaintext is
                                // JSON with an "error" field; only that field's text is kept for
                                // display.
                                errormsg = jsonObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, alLoginRes.get(0).getSessionkey());
                                JSONObject jobj = new JSONObject(errormsg);
                                errormsg = jobj.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", "" + errormsg);
                            }


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                } else {

                    if (Log.debugMode.equals("true"))
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                }

            } catch (Exception ex) {
                return null;
            }
            // Returns the raw response text, or null when nothing came back or an exception
            // escaped; onPostExecute branches on that.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {

                    // Status "00" saves the presets and opens Fragment_PresetAmount; "101" or
                    // "102" means the session ended; anything else shows the server's error text.
                    // A null result shows the timeout message.
                    if (status.equals("00")) {
                        SaveUtils.savePresetList(SaveUtils.preferenceName, getActivity(), SaveUtils.presetList, alPresetList);
                        replaceScreen(new Fragment_PresetAmount());
                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        userSessionExipred();
                    } else {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }


                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Sends the current position to FUELSTATION_BY_LOCATION and opens Fragment_PayByLocation with
     * the returned outlet, pump, nozzle and preset lists. Unlike the session-key tasks, it
     * encrypts with the transaction key stored in the "PREFERENCE" file and sends COUNTRYID both
     * in clear and inside Msg.
     */
    private class FUELSTATION_BY_LOCATION extends AsyncTask<String, Void, String> {
        private ProgressDialog pDialog;
        String jsonStr, OutletList, PumpList, NozzleList, strPresetList, status, message, originalMessage, MESSAGE, errormsg;
        private String URL = ConstantDeclaration.url + "?TxnType=FUELSTATION_BY_LOCATION";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            super.onPreExecute();
            pDialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                Log.e("LOCATIONBASEDQR", "MOBILENO=" + userMobileNumber + "|LAT=" + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "&COUNTRYID=10003");
                // Plaintext fields are MOBILENO, LAT and LONG in Java's default double text,
                // TDTSM, GUID and COUNTRYID, separated by pipes. A latitude of 18.5 goes out as
                // "LAT=18.5".
                URL = URL + "&MOBILENO=" + userMobileNumber + "&COUNTRYID=10003&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|LAT=" + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|COUNTRYID=10003", SaveUtils.getStringValue("PREFERENCE", getActivity(), SaveUtils.transactionKey, null));
                if (Log.debugMode.equals("true"))
                    Log.e("SEND URL", "" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {

                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true"))
                            Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong !";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });

                    } else {

                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            status = jsonObject.get("status").toString();
                            if (status.equals("00")) {
                                // On success, four fields are each decrypted with the key stored
                                // under "TRANSACTION_KEY" and kept as strings; they go into the
                                // bundle unparsed.
                                OutletList = jsonObject.getString("OutletList");
                                OutletList = AES.decrypt(OutletList, SaveUtils.getStringValue("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                                Log.e("OutletList", OutletList);
                                PumpList = jsonObject.getString("PumpList");
                                PumpList = AES.decrypt(PumpList, SaveUtils.getStringValue("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                                Log.e("PumpList", PumpList);
                                NozzleList = jsonObject.getString("NozzleList");
                                NozzleList = AES.decrypt(NozzleList, SaveUtils.getStringValue("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                                Log.e("NozzleList", NozzleList);
                                strPresetList = jsonObject.getString("PresetVehList");
                                strPresetList = AES.decrypt(strPresetList, SaveUtils.getStringValue("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                                Log.e("strPresetList", strPresetList);
                            } else {
                                errormsg = jsonObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                                JSONObject jobj = new JSONObject(errormsg);
                                errormsg = jobj.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", "" + errormsg);
                            }


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                } else {

                    if (Log.debugMode.equals("true"))
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                }

            } catch (Exception ex) {
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog
            super.onPostExecute(result);
            try {
                pDialog.dismiss();
                if (result != null) {

                    // Only "00" opens the pay-by-location screen. Every other status, "101" and
                    // "102" included, shows errormsg.
                    if (status.equals("00")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("WHICHSCREEN", "PUMPPRESET");
                        bundle.putString("OutletList", OutletList);
                        bundle.putString("PumpList", PumpList);
                        bundle.putString("NozzleList", NozzleList);
                        bundle.putString("strPresetList", strPresetList);
                        replaceScreen(new Fragment_PayByLocation(), bundle);
                    } else {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }

                } else {
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Sends the position to NEARME with role C. On success, it parses the pumps into pumpList,
     * saves them and opens Fragment_NearMe_List.
     */
    private class getNearMeDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String jsonStr, strVehicleNo, status, msg, MESSAGE, errormsg;
        private String URL = ConstantDeclaration.url + "?TxnType=NEARME";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());


        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                // If encryption throws, the error is only printed, and the request still goes out
                // with the bare TxnType URL.
                try {

                    if (Log.debugMode.equals("true"))
                        Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=ROLEID=C|LAT=" + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime);
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("ROLEID=C|LAT=" + currentLatitude + "|LONG=" + currentLongitude + "|TDTSM=" + currentDateandTime, alLoginRes.get(0).getSessionkey());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Log.debugMode.equals("true"))
                    Log.e("Wallet", "URL:" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);
                if (jsonStr.contains("<!DOCTYPE html>")) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });

                } else if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        status = jsonObject.get("status").toString();

                        if (status.equals("00")) {
                            msg = jsonObject.get("Msg").toString();

                            msg = AES.decrypt(msg, alLoginRes.get(0).getSessionkey());
                            if (Log.debugMode.equals("true"))
                                Log.e("MSG", "" + msg);


                        } else {

                            errormsg = jsonObject.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, alLoginRes.get(0).getSessionkey());
                            JSONObject jobj = new JSONObject(errormsg);
                            errormsg = jobj.get("error").toString();
                            if (Log.debugMode.equals("true"))
                                Log.e("MSG", "" + errormsg);
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            } catch (Exception ex) {
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog
            super.onPostExecute(result);
            // Dismissal has its own try, so a failure there does not stop the reply from being
            // handled.
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (result != null) {

                    try {
                        if (status.equals("00")) {
                            try {

                                if (!msg.equals("")) {

                                    Gson gson = new Gson();
                                    // The decrypted text ends with a "|TDTSM" part, and splitting
                                    // on it keeps the JSON array in front: "[{...}]|TDTSM=..."
                                    // gives array[0] = "[{...}]". An empty array still clears
                                    // pumpList and opens the list screen with nothing in it.
                                    String[] array = msg.split("\\|TDTSM");
                                    model = gson.fromJson(array[0], ModNearbyPump[].class);

                                    Log.e("MEARBYPUMP", "" + model.length);
                                    if (model.length > 0)
                                        Log.e("pumpname", "" + model[0].getDescription());

                                    pumpList.clear();
                                    for (int i = 0; i < model.length; i++) {
                                        pumpList.add(model[i]);
                                    }
                                    // A copy saved under PumpsList lets other screens read the
                                    // list from preferences as well as from the static field.
                                    SaveUtils.saveArrayList(SaveUtils.preferenceName, getActivity(), SaveUtils.PumpsList, pumpList);
                                    try {
                                        replaceScreen(new Fragment_NearMe_List());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                } else {
                                    // With an empty message, an error dialog appears only when the
                                    // raw response is the literal "No Response From Server";
                                    // otherwise nothing is shown.
                                    if (jsonStr.equalsIgnoreCase("No Response From Server"))
                                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Fetches the balance, cash and reward figures, saves them to preferences in the background,
     * and then refreshes the three text views from preferences.
     */
    private class CheckBalance extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        String jsonStr, status, message, originalMessage;
        String[] bal;
        private String URL = ConstantDeclaration.url + "?TxnType=CHKBALM";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                dialog = ProgressDialog.show(getActivity(), "", "Updating balance...", true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ex) {

            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|GUID=" + ConstantDeclaration.GUID, alLoginRes.get(0).getSessionkey());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        status = jsonObject.get("status").toString();

                        if (status.equals("00")) {
                            message = jsonObject.get("Msg").toString();
                            originalMessage = AES.decrypt(message, alLoginRes.get(0).getSessionkey());
                            if (Log.debugMode.equals("true"))
                                Log.e("originalMessage", originalMessage);
                            // The decrypted text is pipe-separated key=value pairs. The balance is
                            // the value of the first pair, and cash and rewards are the values of
                            // the fourth and fifth. For "a=1500|b=x|c=y|d=200|e=50" it saves 1500,
                            // 200 and 50. With fewer than five pairs it throws after the balance
                            // is saved, so the other two keep their old values.
                            String[] str = originalMessage.split("\\|");
                            bal = str[0].split("\\=");
                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.balance, bal[1]);
                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MyCash, str[3].split("=")[1]);
                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.RewardPoint, str[4].split("=")[1]);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Returns nothing; onPostExecute decides the outcome from the status field alone.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // status stays null when no JSON was parsed, which covers no reply and a failed
                // request, and that case is shown as a timeout. On "00", startService is cleared
                // and the views are reread from preferences, so they show what doInBackground
                // saved. Other statuses show nothing.
                if (status == null) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again ");
                } else if (status.equals("00")) {
                    startService = false;

                    txtBalanceRs.setText(getResources().getString(R.string.rup_sym) + " " + ConstantDeclaration.addCommasToNumericString(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.balance, null)));
                    if (Log.debugMode.equals("true"))
                        Log.e("...", "Balance" + bal[1]);
                    tvCash.setText(getResources().getString(R.string.rup_sym) + " " + ConstantDeclaration.addCommasToNumericString(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MyCash, "NA")));
                    tvReward.setText(getResources().getString(R.string.rup_sym) + " " + ConstantDeclaration.addCommasToNumericString(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.RewardPoint, "NA")));
                    homeQuickLinksAdapter.notifyDataSetChanged();
                } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                    userSessionExipred();
                }
            } catch (Exception ex) {

            }

        }
    }

    /**
     * Signs out on the server, sending the mobile number, timestamp and device IP. On "00" it
     * opens LoginActivity, finishes the host activity and then clears the saved user values with
     * this class's ClearUserSavedData.
     */
    private class LogoutService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String jsonStr, status, strRefNo, MSG, MESSAGE, errormsg;
        private String URL = ConstantDeclaration.url + "?TxnType=LOGOUT";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ex) {

            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip, alLoginRes.get(0).getSessionkey());
                    if (Log.debugMode.equals("true"))
                        Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Log.debugMode.equals("true"))
                    Log.e("Wallet", "URL:" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);

                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });

                } else if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        status = jsonObject.get("status").toString();

                        // Only failures decrypt errormsg, and the decrypted text is shown as it
                        // is, without the JSON "error" extraction the other tasks do.
                        if (!status.equals("00")) {
                            errormsg = jsonObject.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, alLoginRes.get(0).getSessionkey());

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog

            super.onPostExecute(result);
            try {

                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {

                            Intent deptIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(deptIntent);
                            getActivity().finish();

                            ClearUserSavedData(getActivity());


                        } else if (status.equals("01"))
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        else if (status.equals("02"))
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Fetches the unread notification count and the fuel signal, with a progress dialog while it
     * runs. A non-zero count also starts a CheckBalance.
     */
    private class NotificationCountService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String jsonStr, status, message, MESSAGE, errormsg, originalMessage;
        private String URL = ConstantDeclaration.url + "?TxnType=NOTIFICATION";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                if (Log.debugMode.equals("true"))
                    Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=MOBILENO=" + userMobileNumber + "|FLAG=1|NOTIFICATIONID=0|MSGVIEW=0|MSGCLEAR=0|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                // FLAG, NOTIFICATIONID, MSGVIEW and MSGCLEAR are sent with the constant values
                // shown, alongside MOBILENO, MACHINEIP, TDTSM and GUID.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|FLAG=1|NOTIFICATIONID=0|MSGVIEW=0|MSGCLEAR=0|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, alLoginRes.get(0).getSessionkey());
                if (Log.debugMode.equals("true"))
                    Log.e("SEND URL", "" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true"))
                            Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });

                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            status = jsonObject.get("status").toString();
                            if (status.equals("00")) {
                                message = jsonObject.get("Msg").toString();
                                originalMessage = AES.decrypt(message, alLoginRes.get(0).getSessionkey());
                                if (Log.debugMode.equals("true"))
                                    Log.e("originalMessage", originalMessage);
                                // The decrypted message is itself JSON holding NotificationCount
                                // and FUELSIGNAL. If FUELSIGNAL is absent, getString throws after
                                // the count has been read, and the catch absorbs it.
                                JSONObject jsonObject2 = new JSONObject(originalMessage);
                                strNotificationCount = jsonObject2.get("NotificationCount").toString();
                                FUELSIGNAL = jsonObject2.getString("FUELSIGNAL");
                                if (Log.debugMode.equals("true"))
                                    Log.e("strNotificationCount", strNotificationCount);

                            } else {
                                errormsg = jsonObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, alLoginRes.get(0).getSessionkey());
                                JSONObject jobj = new JSONObject(errormsg);
                                errormsg = jobj.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", "" + errormsg);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    if (Log.debugMode.equals("true"))
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            } catch (Exception ex) {
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog

            super.onPostExecute(result);
            // The dialog is dismissed outside the try, before the result is examined.
            dialog.dismiss();
            try {
                homeQuickLinksAdapter.notifyDataSetChanged();
                if (result != null) {
                    if (status.equals("00")) {
                        // Count "0" hides the badge; any other text, such as "3", is shown as
                        // written and also triggers a balance refresh.
                        if (strNotificationCount.equalsIgnoreCase("0")) {
                            txtNotCount.setVisibility(View.GONE);
                        } else {
                            new CheckBalance().execute();
                            txtNotCount.setVisibility(View.VISIBLE);
                            txtNotCount.setText(strNotificationCount);
                        }
                        // RED, YELLOW and GREEN each show tvNearMe over the matching dot; any
                        // other signal leaves tvNearMe unchanged. The match is case-sensitive.
                        switch (FUELSIGNAL) {

                            case "RED":
                                tvNearMe.setVisibility(View.VISIBLE);
                                tvNearMe.setBackgroundResource(R.drawable.reddot);
                                break;
                            case "YELLOW":
                                tvNearMe.setVisibility(View.VISIBLE);
                                tvNearMe.setBackgroundResource(R.drawable.yellowdot);
                                break;
                            case "GREEN":
                                tvNearMe.setVisibility(View.VISIBLE);
                                tvNearMe.setBackgroundResource(R.drawable.greendot);
                                break;

                        }
                    } else if (status.equals("01")) {
                        // Statuses "01", "03" and "04", like any other status that is not a
                        // session one, all hide the badge.
                        txtNotCount.setVisibility(View.GONE);
                    } else if (status.equals("03")) {
                        txtNotCount.setVisibility(View.GONE);
                    } else if (status.equals("04")) {
                        txtNotCount.setVisibility(View.GONE);
                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        userSessionExipred();
                    } else {
                        txtNotCount.setVisibility(View.GONE);
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }

            } catch (Exception ex) {

            }
        }
    }

    /**
     * Downloads the offer images once. The decrypted JSON is cached under isImageLoaded in the
     * background. After a "00" reply, onPostExecute decodes the images, attaches the banner
     * adapter and sets offerLoaded to "true", so setUpOffers uses the cache from then on. No
     * progress dialog is shown for this task.
     */
    private class Offer extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String jsonStr, status, strRefNo, MSG, MESSAGE, errormsg;
        private String URL = ConstantDeclaration.url + "?TxnType=OFFERIMAGES";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip + "|GUID=" + ConstantDeclaration.GUID, alLoginRes.get(0).getSessionkey());
                    if (Log.debugMode.equals("true"))
                        Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=MOBILENO=" + userMobileNumber + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Log.debugMode.equals("true"))
                    Log.e("Wallet", "URL:" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);

                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });

                } else if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        status = jsonObject.get("status").toString();

                        if (status.equals("00")) {
                            MSG = jsonObject.get("Msg").toString();
                            MSG = AES.decrypt(MSG, alLoginRes.get(0).getSessionkey());
                            Log.e("MSG", "" + MSG);
                            // The raw JSON is cached before parsing, so setUpOffers can rebuild
                            // from it later; offerLoaded is set only after decoding succeeds in
                            // onPostExecute.
                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isImageLoaded, MSG);
                            ALBannerImages.clear();
                            ALBannerImagesResp.clear();

                            JSONArray array = new JSONArray(MSG);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                ALBannerImagesResp.add(object.getString("OfferImage"));
                            }
                        } else {

                            errormsg = jsonObject.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, alLoginRes.get(0).getSessionkey());

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog

            super.onPostExecute(result);

            if (result != null) {
                try {
                    if (status.equals("00")) {


                        for (int i = 0; i < ALBannerImagesResp.size(); i++) {


                            byte[] decodedString = Base64.decode(ALBannerImagesResp.get(i), Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            ALBannerImages.add(decodedByte);
                        }

                        // A new adapter is attached on each load, replacing whatever the banner
                        // had.
                        newBannerAdapter = new BannerAutoScrollAdapter(getActivity(), ALBannerImages);
                        recylerViewBanner.setAdapter(newBannerAdapter);
                        SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.offerLoaded, "true");


                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        userSessionExipred();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            } else {
                try {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Shows a session-expired notice that cannot be cancelled. OK clears saved data through
     * ConstantDeclaration.ClearUserSavedData, not this class's method of the same name, then opens
     * LoginActivity and finishes the host activity.
     */
    public void userSessionExipred() {
        AlertDialog.Builder messageDialog = new AlertDialog.Builder(getActivity());

        messageDialog.setCancelable(false);
        TextView messageText = new TextView(getActivity());
        messageText.setText("Session expired\nYou will need to login again ");
        messageText.setPadding(10, 35, 10, 10);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(15);
        messageDialog.setView(messageText);

        messageDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent in = new Intent(getActivity(), LoginActivity.class);
                startActivity(in);
                getActivity().finish();
            }
        });

        final AlertDialog ad = messageDialog.create();
        ad.show();
    }

    /**
     * Swaps the fragment into R.id.container of the FragmentManager this fragment belongs to, with
     * a fade, tag "first" and a back-stack entry also named "first", so Back returns to the
     * previous screen. commit() is asynchronous; the swap happens on a later pass of the main
     * thread.
     */
    public void replaceScreen(Fragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "first");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("first");
        // Commit the transaction
        fragmentTransaction.commit();
    }

    public void replaceScreen(Fragment fragment, Bundle bundle) {


        // Arguments are attached before the transaction, so the new fragment can read them when it
        // is created.
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "first");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("first");
        fragmentTransaction.commit();
    }

    /**
     * Works like replaceScreen with arguments, except the fragment tag is "forgotMpin" so it can
     * be found by that tag; the back-stack name stays "first".
     */
    public void ForgotMpin(Fragment fragment, Bundle bundle) {


        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "forgotMpin");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("first");
        fragmentTransaction.commit();
    }

    /**
     * Fills the location line. It fetches the location service into GPSTracker's static field,
     * takes the network provider's last known fix, and reverse-geocodes it to one address. With a
     * sublocality the text is city, comma, sublocality with no space, so Northtown and Eastside
     * show "You're in Northtown,Eastside"; otherwise it shows the city alone.
     */
    public void getCurrentAddress() {

        com.selrelix.fastlane.wallet.map.GPSTracker.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (GPSTracker.locationManager != null) {
            try {
                // On API 23 and above, it returns early only when both fine and coarse are denied;
                // with either one granted, it goes on.
                if (Build.VERSION.SDK_INT >= 23 &&

                        getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&

                        getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            } catch (Exception e) {
                if (com.selrelix.fastlane.wallet.utils.Log.debugMode.equals("true"))
                    com.selrelix.fastlane.wallet.utils.Log.e("msg", "fail " + e);
            }

            if (GPSTracker.locationManager != null) {
                location1 = GPSTracker.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(getActivity(), Locale.getDefault());

            try {
                // location1 can be null, or the Geocoder can throw when no backend or network is
                // available; both land in the catch and leave the line unchanged.
                addresses = geocoder.getFromLocation(location1.getLatitude(), location1.getLongitude(), 1); // Here 1 represent max location result to returned, by documents it recommended 1 to 5

                if (addresses.size() > 0) {
                    String address = addresses.get(0).getAddressLine(0); // If any additional address line present than only, check with max available address lines by getMaxAddressLineIndex()
                    String city = addresses.get(0).getLocality();
                    String subLocality = addresses.get(0).getSubLocality();
                    String state = addresses.get(0).getAdminArea();
                    String country = addresses.get(0).getCountryName();
                    String postalCode = addresses.get(0).getPostalCode();
                    String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL
                    if (subLocality != null) {
                        currentLocation = city + ',' + subLocality;
                    } else {
                        currentLocation = city;
                    }
                    location.setText("You're in " + currentLocation);
                    location.setSelected(true);


                    // current_locality keeps only the city, without the sublocality.
                    current_locality = city;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    // Clears the user's saved preferences
    public void ClearUserSavedData(Context context) {
        // Nulls each listed user key; isMpinSet is written twice and ends as "NotSet". Keys not
        // listed, such as MyCash, RewardPoint, showPromotion, showCase and offerLoaded, keep their
        // values.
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
     * Asks Google Play services whether the device's location settings meet a high-accuracy
     * request. The client connects before the check and disconnects in the result callback. On
     * success it goes straight to getPumps. When the user can change the settings, the system
     * dialog is launched on the host activity with REQUEST_CHECK_SETTINGS; otherwise the flow
     * stops after logging.
     */
    private void displayLocationSettingsRequest(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // An interval of 10 000 ms and a fastest interval of 5 000 ms only shape the request being
        // checked; no location updates are started here.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // setAlwaysShow(true) asks for the settings dialog to be shown without a "never" choice.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client serves only this single check, so it is disconnected as soon as the
                // answer arrives.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        com.selrelix.fastlane.wallet.utils.Log.e("dasd", "All location settings are satisfied.");
                        getPumps();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        com.selrelix.fastlane.wallet.utils.Log.e("asdas", "Location settings are not satisfied. Show the user " +
                                "a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                            com.selrelix.fastlane.wallet.utils.Log.e("asdas", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        com.selrelix.fastlane.wallet.utils.Log.e("asdas", "Location settings are inadequate, and cannot be " +
                                "fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * 200 ms after each resume, on the main thread's looper, closes the drawer and collapses the
     * last expanded group, so coming back from a pushed screen shows the home screen with the
     * drawer shut.
     */
    @Override
    public void onResume() {

        super.onResume();
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawer_layout.closeDrawers();
                    dList.collapseGroup(lastExpandedPosition);
                }
            }, 200);


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
}
