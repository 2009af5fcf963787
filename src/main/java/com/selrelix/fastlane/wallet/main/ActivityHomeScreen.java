/*
 * Hosts the app's main screens as fragments in one container and picks the first one from saved
 * preferences. Depending on those preferences it shows an onboarding step, the merchant dashboard
 * or the customer dashboard. Screens are swapped through replaceScreen and ForgotMpin, which tag
 * fragments so that getVisibleFragment can later tell onBackPressed which screen is showing; the
 * back button is then routed per screen. State is shared through SaveUtils preferences and static
 * flags on other classes. onCreate stores the mobile number and device IP that LogoutService later
 * sends when the user exits. A helper chain (Play services, then network, then permissions) starts
 * LocationMonitoringService.
 */
package com.selrelix.fastlane.wallet.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.Service.LocationMonitoringService;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ActionChangeFrag;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.preset.Fragment_PresetAmount;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_CreatemPinScreen;
import com.selrelix.fastlane.wallet.views.transactionHistory.Fragment_Trans_history;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_AddVehicle_Type;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements ActionChangeFrag so that fragments can ask this activity to step back through several
 * screens via removeFragFromBackStack.
 */
public class ActivityHomeScreen extends AppCompatActivity implements
        ActionChangeFrag {

    /**
     * Code used in requesting runtime permissions.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Tag used for log messages.
     */
    private static final String TAG = "LocationMoniteringService";
    public static String whichFragment = "";
    /**
     * Argument bundle reused when the forgot-mPIN screen is reopened from onBackPressed.
     */
    Bundle b;
    int currentapiVersion;
    /**
     * Most recent Fragment_Home created by this activity; onActivityResult forwards
     * location-settings results to this instance.
     */
    Fragment_Home fth;
    Intent intent;
    String notification;
    /**
     * Read once in onCreate and sent by LogoutService in both the plain and the encrypted parts of
     * the logout request; it is null when the preference is not stored.
     */
    String userMobileNumber;
    /**
     * Device IP chosen in onCreate from the Wi‑Fi or the mobile-data helper; LogoutService embeds
     * it in the encrypted logout message.
     */
    String ip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_screen);
        b = new Bundle();
        // Loaded before any screen is shown, because LogoutService reads this field rather than
        // the preference when the user exits.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, this, SaveUtils.mobile_no, null);

        // Marks the login session as active for LoginActivity; onDestroy sets it back to false.
        LoginActivity.bolISLogin = true;

        FacebookSdk.setAutoLogAppEventsEnabled(true);

        // Crashlytics is initialised through Fabric on every creation of this activity, with
        // debuggable output enabled.
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build());

        // Reading the launch extra is wrapped so that a failure only prints a stack trace and
        // leaves notification null.
        try {
            intent = getIntent();
            notification = intent.getStringExtra("isNotification");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the Wi‑Fi state decides how the IP is read: when Wi‑Fi is connected or connecting
        // the Wi‑Fi helper is used, otherwise the mobile-data helper is used, whether or not
        // mobile data is up.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isConnected = mWifi != null && mWifi.isConnectedOrConnecting();
        NetworkInfo mWifi1 = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnected = mWifi1.isConnectedOrConnecting();
        if (isWifiConnected) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(this);
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        // Diagnostic logging here and below runs only when Log.debugMode holds the exact string
        // "true".
        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }
        currentapiVersion = Build.VERSION.SDK_INT;

        if (Log.debugMode.equals("true")) {
            Log.e("SDK", "" + currentapiVersion);
        }

        // Requests a new referral short link on every creation; the result is stored
        // asynchronously, so referralURL may still hold the previous link while this screen loads.
        createLink();

        // During first login the saved Stage value picks the onboarding screen, and a missing
        // Stage counts as "2602". For example, Stage "2604" opens FragmentSuccessfullScreen with
        // WHICH_SCREEN "ASSIGNTAG". A Stage not listed below matches no case and leaves the
        // container empty.
        if (SaveUtils.getBooleanValue(SaveUtils.preferenceName, ActivityHomeScreen.this, SaveUtils.isFirstLogin, true)) {
            String val = SaveUtils.getStringValue(SaveUtils.preferenceName, ActivityHomeScreen.this, SaveUtils.Stage, "2602");
            switch (val) {

                case "2602":
                    Bundle fragParm = new Bundle();
                    fragParm.putString("WHICHSCREEN", "AddVehicle");
                    // Uses replaceScreen, so this step is tagged "first" and added to the back
                    // stack, giving onBackPressed one entry to count.
                    replaceScreen(new Fragment_AddVehicle_Type(), fragParm);
                    break;

                case "2603":
                    Bundle fragmentParam = new Bundle();
                    fragmentParam.putString("WHICH_SCREEN", "AddVehicle");
                    replaceScreen(new FragmentSuccessfullScreen(), fragmentParam);
                    break;
                case "2604":
                    Bundle fragmentParam1 = new Bundle();
                    fragmentParam1.putString("WHICH_SCREEN", "ASSIGNTAG");
                    replaceScreen(new FragmentSuccessfullScreen(), fragmentParam1);
                    break;
                case "2605":
                    Bundle fragmentParam2 = new Bundle();
                    fragmentParam2.putString("WHICH_SCREEN", "ADDMONEY");
                    replaceScreen(new FragmentSuccessfullScreen(), fragmentParam2);
                    break;


                case "2606":
                    fth = new Fragment_Home();
                    // Unlike the other stages, the dashboard is committed without a tag or a
                    // back-stack entry, so the first-login back handling sees at most the entries
                    // added later.
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fth).commit();
                    break;
            }


        } else if (SaveUtils.getStringValue(SaveUtils.preferenceName, this, SaveUtils.user_role, "").equalsIgnoreCase("A")) {
            // A merchant (role "A") starts on the merchant dashboard.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment_Merchant()).commit();
        } else {
            // Regular customers land on the dashboard with no back-stack entry, so a back press
            // that reaches the default branch of onBackPressed shows the exit dialog.
            fth = new Fragment_Home();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fth).commit();
        }
    }

    /**
     * Builds a Firebase short dynamic link whose deep link carries this user's saved referral code
     * as the invitedby parameter, with Android and iOS install parameters. Only success is
     * handled: the short URL is saved under referralURL. If creation fails, the stored value stays
     * as it was.
     */
    public void createLink() {

        Log.e("ReferralCode", "" + SaveUtils.getStringValue(SaveUtils.preferenceName, this, SaveUtils.Self_referral_code, ""));

        String invitedid = SaveUtils.getStringValue(SaveUtils.preferenceName, this, SaveUtils.Self_referral_code, "");

        String gofastlane = "https://links.example/fast-lane/?invitedby=";
        gofastlane = gofastlane + invitedid;

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(gofastlane))
                .setDomainUriPrefix("https://links.example/")

                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.selrelix.fastlane.wallet")
                                .setMinimumVersion(20)
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.selrelix.fastlane.wallet")
                                .setAppStoreId("0000000000")
                                .setMinimumVersion("1.5.6")
                                .build())
                .buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        // Firebase Task listeners registered this way run on the main thread, so
                        // the preference write happens there.
                        Uri shortLink = shortDynamicLink.getShortLink();
                        Log.e("INVITATION", "" + shortLink.toString());
                        String val = shortLink.toString();
                        SaveUtils.saveStringValue(SaveUtils.preferenceName, ActivityHomeScreen.this, SaveUtils.referralURL, val);
                    }
                });
    }

    /**
     * Returns a code for the first tagged fragment, in the fixed order below, that is visible; it
     * returns 0 when none is. findFragmentByTag returns null for an absent tag, and the resulting
     * exception is swallowed, so a missing screen just falls through to the next check. Because
     * replaceScreen tags every fragment "first", any screen opened through it reports 2, even a
     * preset or history screen.
     */
    public int getVisibleFragment() {
        FragmentManager fragmentManager = ActivityHomeScreen.this.getSupportFragmentManager();
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("Login");
            if (fragment.isVisible()) {
                return 1;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("first");
            if (fragment.isVisible()) {
                return 2;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("registerSecondScreen");
            if (fragment.isVisible()) {
                return 3;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("Otp");
            if (fragment.isVisible()) {
                return 4;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("ADDVEHICLE");
            if (fragment.isVisible()) {
                return 5;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("successful");
            if (fragment.isVisible()) {
                return 6;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("VehicleType");
            if (fragment.isVisible()) {
                return 7;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("VehicleMake");
            if (fragment.isVisible()) {
                return 8;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("confirm");
            if (fragment.isVisible()) {
                return 9;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("preset2");
            if (fragment.isVisible()) {
                return 10;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("receipt");
            if (fragment.isVisible()) {
                return 11;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("TxnHistory");
            if (fragment.isVisible()) {
                return 12;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("RaiseDispute");
            if (fragment.isVisible()) {
                return 13;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("MyStock2");
            if (fragment.isVisible()) {
                return 14;
            }
        } catch (Exception e) {
        }

        try {
            Fragment fragment = fragmentManager.findFragmentByTag("Merc_Success");
            if (fragment.isVisible()) {
                return 15;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("forgotMpin");
            if (fragment.isVisible()) {
                return 16;
            }
        } catch (Exception e) {
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("Forgotsuccessful");
            if (fragment.isVisible()) {
                return 17;
            }
        } catch (Exception e) {
        }
        // The last three checks print the swallowed exception, so an absent "third", "ADDMONEYPG"
        // or "ASSIGNTAG" fragment leaves a stack trace in the log on each call that reaches them.
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("third");
            if (fragment.isVisible()) {
                return 18;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Fragment fragment = fragmentManager.findFragmentByTag("ADDMONEYPG");
            if (fragment.isVisible()) {
                return 19;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            Fragment fragment = fragmentManager.findFragmentByTag("ASSIGNTAG");
            if (fragment.isVisible()) {
                return 20;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before any navigation so that it does not stay over the next
        // screen.
        ConstantDeclaration.hideKeyboard(this, ActivityHomeScreen.this, getCurrentFocus());

        android.util.Log.e("1u-0", "COUNT" + getSupportFragmentManager().getBackStackEntryCount());
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        // During first login the handling depends only on the back-stack count. With two or more
        // entries it pops one, unless a success screen is showing, in which case it asks to exit.
        // With zero or one entry it also asks to exit. For example, right after the Stage "2602"
        // screen is added the count is 1, so back opens the exit dialog.
        if (SaveUtils.getBooleanValue(SaveUtils.preferenceName, ActivityHomeScreen.this, SaveUtils.isFirstLogin, true)) {

            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                if (currentFragment instanceof FragmentSuccessfullScreen) {
                    showExitDialog();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                showExitDialog();
            }
        } else {
            // Each else-if calls getVisibleFragment again and rescans every tag; nothing changes
            // between the calls, so all of them see the same code. Code 2 (any screen tagged
            // "first") returns to the merchant or customer dashboard by role. It uses replace
            // without adding to the back stack, which leaves earlier entries in place.
            if (getVisibleFragment() == 2 && SaveUtils.getStringValue(SaveUtils.preferenceName, this, SaveUtils.user_role, "")
                    .equalsIgnoreCase("A")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment_Merchant()).commit();
            } else if (getVisibleFragment() == 2) {
                fth = new Fragment_Home();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fth).commit();
            } else if (getVisibleFragment() == 5) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            } else if (getVisibleFragment() == 6) {
                // On a success screen, a case-insensitive match of
                // FragmentSuccessfullScreen.whichScreen against "ChanegPassword" wipes the saved
                // user data and restarts at LoginActivity. Any other success screen goes back to
                // the dashboard for the user's role.
                if ("ChanegPassword".equalsIgnoreCase(FragmentSuccessfullScreen.whichScreen)) {
                    ClearUserSavedData(this);
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else if (SaveUtils.getBooleanValue(SaveUtils.preferenceName, ActivityHomeScreen.this, SaveUtils.isFirstLogin, true)) {

                    showExitDialog();

                } else {
                    if (SaveUtils.getStringValue(SaveUtils.preferenceName, this, SaveUtils.user_role, "")
                            .equalsIgnoreCase("A")) {
                        Fragment_Merchant fth = new Fragment_Merchant();
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, fth).commit();
                    } else {
                        fth = new Fragment_Home();
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, fth).commit();
                    }
                }

            } else if (getVisibleFragment() == 7) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            } else if (getVisibleFragment() == 8) {

                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            } else if (getVisibleFragment() == 9) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            } else if (getVisibleFragment() == 10) {
                // Leaving the "preset2" screen rebuilds the preset screen through replaceScreen,
                // which pushes a new back-stack entry instead of popping.
                replaceScreen(new Fragment_PresetAmount());
            } else if (getVisibleFragment() == 11) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            } else if (getVisibleFragment() == 12) {
                // Leaving the "TxnHistory" screen opens a fresh transaction-history screen, again
                // as a new "first" entry.
                replaceScreen(new Fragment_Trans_history());
            } else if (getVisibleFragment() == 13) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            } else if (getVisibleFragment() == 14) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            } else if (getVisibleFragment() == 15) {
                // The merchant success screen always returns to a dashboard, chosen by role,
                // instead of popping.
                if (SaveUtils.getStringValue(SaveUtils.preferenceName, ActivityHomeScreen.this, SaveUtils.user_role, "")
                        .equalsIgnoreCase("A")) {
                    Fragment_Merchant fth = new Fragment_Merchant();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fth).commit();
                } else {
                    fth = new Fragment_Home();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fth).commit();
                }
            } else if (getVisibleFragment() == 16) {
                // On the forgot-mPIN screen the static Fragment_CreatemPinScreen.i selects the
                // handling. When it is 0, Fragment_Home.startService is set to true and one screen
                // is popped. Otherwise startService is set to false, the screen is popped, i is
                // reset to 0, and a fresh mPIN screen is pushed with WHICH_SCREEN "FORGOTMPIN".
                if (Fragment_CreatemPinScreen.i == 0) {
                    Fragment_Home.startService = true;
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        getSupportFragmentManager().popBackStack();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    Fragment_Home.startService = false;
                    getSupportFragmentManager().popBackStack();
                    Fragment_CreatemPinScreen.i = 0;
                    b = new Bundle();
                    b.putString("WHICH_SCREEN", "FORGOTMPIN");
                    ForgotMpin(new Fragment_CreatemPinScreen(), b);
                }
            } else if (getVisibleFragment() == 17) {
                // After the forgot-mPIN success screen, back always goes to LoginActivity and
                // finishes this activity.
                Intent intent = new Intent(ActivityHomeScreen.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (getVisibleFragment() == 18) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            } else if (getVisibleFragment() == 19) {
                // The "ADDMONEYPG" screen asks for confirmation first; goBack performs the pop
                // only if the user taps Yes.
                String msg = "Do you want to go back ?";
                goBack(msg);
            } else if (getVisibleFragment() == 20) {
                FragmentManager fragmentManager = ActivityHomeScreen.this.getSupportFragmentManager();
                // popBackStack is asynchronous, so each call queues one pop. For example, a back
                // stack of 3 entries ends with 1 once both pops run.
                for (int i = 0; i < 2; i++) {
                    fragmentManager.popBackStack();
                }

            } else {
                // Any other code, including 0 and codes 1, 3 and 4, which have no branch above,
                // asks whether to exit.
                showExitDialog();
            }
        }
    }

    /**
     * Tags the fragment "forgotMpin", so getVisibleFragment reports 16 for it. The back-stack
     * entry is named "first", as replaceScreen names its entries.
     */
    public void ForgotMpin(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "forgotMpin");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("first");
        fragmentTransaction.commit();
    }

    /**
     * Every screen shown this way carries the tag "first", so getVisibleFragment reports it as 2.
     * The screen is added to the back stack, so one back press can pop it.
     */
    public void replaceScreen(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "first");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("first");
        fragmentTransaction.commit();
    }

    /**
     * Same as the one-argument form, but the arguments are attached before the transaction
     * commits, so the fragment can read them when it is created.
     */
    public void replaceScreen(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "first");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("first");
        fragmentTransaction.commit();
    }

    /**
     * EXIT starts LogoutService and then calls finish() at once, so the activity finishes without
     * waiting for the logout response. Any exception while building or showing the dialog is
     * swallowed and no dialog appears.
     */
    private void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHomeScreen.this, R.style.MyDialogTheme);
            TextView text = new TextView(this);
            text.setTextSize(15);
            text.setText("Do you want to Exit?");
            text.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 20, 0, 0);
            text.setPadding(0, 35, 0, 0);
            text.setLayoutParams(lp);
            builder.setView(text);
            builder.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        ActivityHomeScreen.LogoutService logoutService = new ActivityHomeScreen.LogoutService();
                        logoutService.execute();
                    } catch (Exception e) {

                    }
                    finish();
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }
    }

    /**
     * Shows msg in a dialog that cannot be cancelled by touching outside it, so only Yes or No
     * closes it. On Yes, one screen is popped when more than one entry exists; otherwise this
     * activity's own onBackPressed runs, which again routes by the visible screen.
     */
    private void goBack(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHomeScreen.this);
        builder.setCancelable(false);

        TextView text = new TextView(this);
        text.setText(msg);
        text.setPadding(10, 28, 10, 10);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(15);

        builder.setView(text);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    onBackPressed();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs the full back-button routing once per requested step, so each step may pop, replace or
     * show a dialog exactly as a user's back press would. A count of 0 or less does nothing.
     */
    @Override
    public void removeFragFromBackStack(int andNoOfCountFrags) {

        for (int a = 0; a < andNoOfCountFrags; a++) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call comes first so that fragments and the framework still receive
        // results for the other request codes.
        super.onActivityResult(requestCode, resultCode, data);

        // Only the dashboard's location-settings request is forwarded, and only to the dashboard
        // instance last created in this activity.
        if (requestCode == Fragment_Home.REQUEST_CHECK_SETTINGS) {

            fth.onActivityResult(requestCode, resultCode, data);


        }
    }

    /**
     * Entry point of the location chain: the Play services check must pass before the network and
     * permission steps run; if it fails, only a toast is shown.
     */
    private void startStep1() {
        // Check that Google Play services is available
        if (isGooglePlayServicesAvailable()) {
            // Continue
            startStep2(null);
        } else {
            // No Google Play Services!
            Toast.makeText(getApplicationContext(), "No GooglePLAY Service", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the network connection, then starts the location service or asks for the location
     * permissions. Prompts for a connection when there is none.
     */

    private Boolean startStep2(DialogInterface dialog) {
        // getActiveNetworkInfo returns null when there is no default network, and the check treats
        // that the same as a network that is not connected.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            promptInternetConnect();
            return false;
        }
        // When called from the REFRESH button, dialog is the "No Internet" prompt; it is dismissed
        // only once the network check has passed.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Check for Runtime permission
        if (checkPermissions()) {
            startStep3();
        } else {
            requestPermissions();
        }
        // True only means the device was online: the service may have started, or a permission
        // request is still pending whose answer arrives later through the activity's permission
        // callback.
        return true;
    }

    /**
     * REFRESH runs the network check again. If the device is still offline, startStep2 opens a new
     * prompt. Once online, the permission check runs again and either starts the service or
     * requests permission.
     */
    private void promptInternetConnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet");
        builder.setMessage("No Internet");
        String positiveText = "REFRESH";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (startStep2(dialog)) {
                            if (checkPermissions()) {
                                startStep3();
                            } else {
                                if (!checkPermissions()) {
                                    requestPermissions();
                                }
                            }
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starts the location monitoring service.
     */
    private void startStep3() {
        // Starting an already-running service does not create a second instance; Android delivers
        // another start command to the existing one.
        startService(new Intent(this, LocationMonitoringService.class));
    }

    /**
     * Check if Google Play services is available
     */
    public boolean isGooglePlayServicesAvailable() {

        GoogleApiAvailability googleApiAvailability =
                GoogleApiAvailability.getInstance();

        // Any status other than SUCCESS returns false. Only errors the user can resolve also get
        // Play services' own error dialog, shown with request code 2404.
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        int permissionState1 = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionState3 = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse location must be granted; one without the other counts as missing.
        return permissionState1 == PackageManager.PERMISSION_GRANTED &&
                permissionState3 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Start permissions requests.
     */
    private void requestPermissions() {
        // A rationale is shown when Android reports that the user should see one for either
        // permission. In that case the request waits for the user to tap OK on the snackbar.
        boolean shouldProvideRationale2 =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        boolean shouldProvideRationale3 =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale2 || shouldProvideRationale3) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            showSnackbar(10,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(ActivityHomeScreen.this,
                                    new String[]{
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    });
        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(ActivityHomeScreen.this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }

    }

    /**
     * Shows a {@link Snackbar}.
     *
     * @param snackStrId The id for the string resource for the Snackbar text.
     * @param actionStrId   The text of the action item.
     * @param listener      The listener associated with the Snackbar action.
     */
    private void showSnackbar(final int snackStrId, final int actionStrId,
                              View.OnClickListener listener) {
        // The snackbar is attached to the activity's root content view and uses LENGTH_INDEFINITE,
        // so it stays until its action is tapped or it is replaced.
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(snackStrId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStrId), listener).show();
    }


    /**
     * Static so that any screen can wipe the saved profile with any Context. Only the keys listed
     * are overwritten with null; others, such as isFirstLogin, Stage or referralURL, keep their
     * values. isMpinSet is written twice, and the last write wins, leaving "NotSet".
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


    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Hides the keyboard whenever the activity pauses; a failure is only printed, so
            // pausing always completes.
            ConstantDeclaration.hideKeyboard(this, ActivityHomeScreen.this, getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the login flag set in onCreate, after the superclass teardown.
        LoginActivity.bolISLogin = false;
    }

    /**
     * Sends the logout request on a background thread while a blocking progress dialog is shown,
     * then reports the server's answer. The request is a GET to ConstantDeclaration.url with
     * TxnType=LOGOUT. It carries the mobile number in plain form plus an AES-encrypted message
     * built from the mobile number, the timestamp and the IP, keyed by the saved transactionKey.
     */
    private class LogoutService extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        /**
         * Each task instance starts from the base URL and appends its parameters once in
         * doInBackground, so a new instance is needed for each logout.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=LOGOUT";
        String status, errormsg, MSG;
        String strRefNo;
        String jsonStr;
        /**
         * The timestamp is a field initializer in the form year-month-day
         * hours:minutes:seconds.milliseconds. It is fixed when the task is constructed (when EXIT
         * is tapped), not when the request is sent.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // ProgressDialog.show already displays the dialog and setCancelable(false) blocks
                // the back key. If showing fails, the exception is ignored and dialog stays null.
                dialog = ProgressDialog.show(ActivityHomeScreen.this, "", ActivityHomeScreen.this.getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected String doInBackground(String... args) {

            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // The message fields are joined with "|" as NAME=value pairs. The
                    // concatenation is evaluated in full before the assignment, so if AES.encrypt
                    // throws, URL keeps only the base and TxnType, and the request is sent without
                    // MOBILENO and Msg.
                    URL += "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO="+userMobileNumber+"|TDTSM="+currentDateandTime+"|MACHINEIP="+ip , SaveUtils.getStringValue(SaveUtils.preferenceName, ActivityHomeScreen.this, SaveUtils.transactionKey, null));
                    if (Log.debugMode.equals("true")) {
                        Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + "MOBILENO="+userMobileNumber+"|TDTSM="+currentDateandTime+"|MACHINEIP="+ip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Log.debugMode.equals("true")) {
                    Log.e("Wallet", "URL:" + URL);
                }
                // A synchronous network call on the background thread; its result decides every
                // branch below and in onPostExecute.
                jsonStr = sh.makeServiceCall(ActivityHomeScreen.this, URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                // An HTML page in the response is treated as a server failure, and the message
                // dialog is posted to the UI thread. A null response throws here instead; the
                // outer catch then returns null, which onPostExecute reports as a timeout.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    ActivityHomeScreen.this.runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(ActivityHomeScreen.this, MESSAGE);

                        }
                    });
                } else if (jsonStr != null) {
                    try {

                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // The status is taken from the parsed JSON; for any status other than
                        // "00", errormsg is read as well so that onPostExecute can show it.
                        status = jsonObj.get("status").toString();

                        if (status.equals("00")) {
                            // A "00" status also finishes the activity from here, in addition to
                            // the finish() already called by the EXIT button.
                            finish();
                        } else {
                            errormsg = jsonObj.get("errormsg").toString();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                }

            } catch (Exception e) {
                return null;
            }
            return jsonStr;
        }

        /**
         * Shared by the UI-thread runnable in doInBackground and by onPostExecute, which each set
         * it just before showing a dialog.
         */
        String MESSAGE;

        /**
         * On the UI thread, the progress dialog is closed first. A null result shows the timeout
         * message. Status "00" shows nothing, while "01" and "02" show the server's errormsg. Any
         * other status shows the generic message. After an HTML response, status is still null, so
         * status.equals throws into the inner catch, and no second dialog follows the one already
         * posted.
         */
        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            try {
                // If dialog is null because showing it failed, this throws into the outer catch,
                // and none of the result messages below are shown.
                dialog.dismiss();
                {
                    if (jsonStr != null) {
                        try {
                            if (status.equals("00")) {

                            } else if (status.equals("01")) {
                                ConstantDeclaration.showMessageDialog(ActivityHomeScreen.this, errormsg);
                            } else if (status.equals("02")) {
                                ConstantDeclaration.showMessageDialog(ActivityHomeScreen.this, errormsg);
                            } else {
                                MESSAGE = "Something went wrong !";
                                ConstantDeclaration.showMessageDialog(ActivityHomeScreen.this, MESSAGE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        MESSAGE = "Request timed out \n please try again !";
                        ConstantDeclaration.showMessageDialog(ActivityHomeScreen.this, MESSAGE);
                    }
                }
            } catch (Exception e) {

            }

        }
    }

}
