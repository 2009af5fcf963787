/*
 * Hosts the launch screen. onCreate makes the window full screen and hides the action bar, turns
 * on automatic Facebook app-event logging, and puts a Fragment_Launch_screen into the frameLayout
 * container through replaceScreen. Both replaceScreen overloads swap the container's fragment with
 * a fade and push the change on the back stack. They differ only in the tag they use and in
 * whether they attach arguments. The READ_PHONE_STATE check in checkPermission hands its result to
 * the listener stored in permissionlistener, which permissionListner builds. That field is read
 * when checkPermission runs, so the listener has to exist before then.
 */
package com.selrelix.fastlane.wallet.main;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.views.Fragment_Launch_screen;

import java.util.List;

public class ActivityLaunchScreen extends AppCompatActivity {
    Context context;
    private String[] permissionsRequired = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int REQUEST_PERMISSIONS = 20;
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;
    PermissionListener permissionlistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window setup is wrapped in a try so that a failure is logged and the layout is still
        // set. One such failure is getSupportActionBar returning null when the theme has no action
        // bar.
        try {
            // SYSTEM_UI_FLAG_FULLSCREEN needs API 16 (Jelly Bean), so the window flags are only
            // applied from that level up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                getSupportActionBar().hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Activity launch", "exception");
        }
        setContentView(R.layout.activity_launch_screen);

        FacebookSdk.setAutoLogAppEventsEnabled(true);

        Fragment_Launch_screen launchScreen = new Fragment_Launch_screen();
        replaceScreen(launchScreen);

    }


    /**
     * Replaces whatever fragment is in frameLayout with the given one, using the tag and back
     * stack name "LAUNCH" and a fade. commit is asynchronous, so the fragment is not attached yet
     * when this returns, and committing after state has been saved throws IllegalStateException.
     */
    public void replaceScreen(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        final String BACK_STACK = "LAUNCH";
        transaction.replace(R.id.frameLayout, fragment, BACK_STACK);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(BACK_STACK);
        transaction.commit();
    }


    /**
     * Stores args on the fragment before the transaction so the fragment has them when it is
     * created. Otherwise this works like the one-argument form, but with the tag and back stack
     * name "Login".
     */
    public void replaceScreen(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        String BACK_STACK = "Login";
        transaction.replace(R.id.frameLayout, fragment, "Login");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(BACK_STACK);
        transaction.commit();
    }


    /**
     * Requests only READ_PHONE_STATE. TedPermission first shows the rationale from string
     * resources, and if the user refuses it shows the denied dialog with a button that opens app
     * settings. The result goes to whatever permissionlistener holds at the moment check is
     * called.
     */
    private void checkPermission() {
        TedPermission
                .with(this)
                .setPermissionListener(permissionlistener)
                .setRationaleTitle(R.string.permission_IMEI)
                .setRationaleMessage(R.string.perm_imei_msg)
                .setDeniedTitle("Permission denied")
                .setDeniedMessage(
                        "If you reject permission,you won't be able to use Fastlane fuel \n\n" +
                                "Please turn on permissions at [Setting] > [Permission]")
                .setGotoSettingButtonText("Go to Setting")
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .check();
    }


    /**
     * Builds the listener used by checkPermission. On grant it posts a Runnable that runs after
     * 2000 ms on a Handler bound to the calling thread's looper. On denial it shows a short toast.
     */
    private void permissionListner() {
        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                    }
                }, 2000);


            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(ActivityLaunchScreen.this, "Permission Denied\n", Toast.LENGTH_SHORT).show();
            }

        };
    }


    /**
     * Back always closes this activity. super first pops the fragment entry, or finishes when
     * there is none, and finish then ends the activity either way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
