/*
 * Shows an explanation screen for the one runtime permission named by the "whichPermission"
 * argument (PHONE_STATE, CAMERA or LOCATION), then requests it when the button is tapped.
 * onCreateView inflates the layout and setUpWidgets fills in the title, message and images for
 * that kind. onClick adds the matching Manifest permissions and requests them with a request code
 * for that kind, and onRequestPermissionsResult uses the code to choose the next step. A grant
 * moves on: to the login screen for phone state, and back navigation for camera and location. A
 * denial shows a Snackbar saying what will not work.
 */
package com.selrelix.fastlane.wallet.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;

import java.util.ArrayList;

/**
 * Class to Manage Permissions (IMEI, Barcode Scan,Location)
 */
public class FragmentPermissions extends Fragment implements View.OnClickListener {
    /**
     * Each kind has its own request code, so onRequestPermissionsResult can tell which request
     * came back.
     */
    private static final int CAMERA_CODE = 300;
    private static final int LOCATION_CODE = 400;
    private static final int PHONE_STATE_CODE = 200;
    Bundle extras;
    /**
     * Init Variables
     **/
    View rootView;
    TextView tvTitleMsg, tvPermTitle, tvPermMessage;
    TextView btnGotIt;
    ImageView ivImage, ivDescImage;
    String strWhichPermission;
    /**
     * Kept as a field and appended to on every tap; its array form is what gets requested.
     */
    ArrayList<String> permissions = new ArrayList<>();
    int resultCode = 0;

    /**
     * No-argument constructor that lets the framework recreate the fragment; callback stays null
     * in that case.
     */
    public FragmentPermissions() {

    }

    ICallback callback;

    /**
     * Constructor used to Initialize Callback
     */
    public FragmentPermissions(ICallback callback) {
        // Only this constructor sets callback.
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager adds it to container.
        rootView = inflater.inflate(R.layout.fragment_permissions, container, false);
        setUpWidgets();
        return rootView;
    }

    /**
     * Method used to SetUpWidgets and initialize its positions and actions
     */
    private void setUpWidgets() {
        // The status bar colour can only be set from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        extras = new Bundle();
        // Precondition: the fragment must be created with arguments holding "whichPermission";
        // getArguments returns null otherwise, and the next line would throw.
        extras = getArguments();
        strWhichPermission = extras.getString("whichPermission");

        /** Initialize variables with Widgets ID **/
        tvTitleMsg = (TextView) rootView.findViewById(R.id.tvTitleMsg);
        tvPermTitle = (TextView) rootView.findViewById(R.id.tvPermTitle);
        tvPermMessage = (TextView) rootView.findViewById(R.id.tvPermMessage);
        ivImage = (ImageView) rootView.findViewById(R.id.ivImage);
        ivDescImage = (ImageView) rootView.findViewById(R.id.ivDescImage);

        /** Initialize data on Widgets as per the Selected Permission **/
        if (strWhichPermission.equalsIgnoreCase("PHONE_STATE")) {
            ivImage.setImageResource(R.drawable.mobile_green);
            tvPermTitle.setText(R.string.permission_IMEI);
            tvPermMessage.setText(R.string.perm_imei_msg);
            ivDescImage.setImageResource(R.drawable.protection);
        } else if (strWhichPermission.equalsIgnoreCase("CAMERA")) {
            ivImage.setImageResource(R.drawable.camera_green);
            tvPermTitle.setText(R.string.permission_camera);
            tvPermMessage.setText(R.string.perm_camera_msg);
            ivDescImage.setImageResource(R.drawable.qrcode_camera);
        } else if (strWhichPermission.equalsIgnoreCase("LOCATION")) {
            ivImage.setImageResource(R.drawable.location_green);
            tvPermTitle.setText(R.string.permission_Location);
            tvPermMessage.setText(R.string.perm_loca_msg);
            ivDescImage.setImageResource(R.drawable.pumps_near_perm);
        }
        btnGotIt = (TextView) rootView.findViewById(R.id.btnGotIt);
        btnGotIt.setOnClickListener(this);
    }

    /**
     * @param view, that is clicked
     *              Method used to call as a Listener for identifying View is clicked.
     */
    @Override
    public void onClick(View view) {
        // Only the button is handled; taps on other views do nothing.
        switch (view.getId()) {
            case R.id.btnGotIt:
                // Matched exactly and case-sensitively, so only the upper-case names lead to a
                // request.
                switch (strWhichPermission) {
                    case "PHONE_STATE":
                        permissions.add(Manifest.permission.READ_PHONE_STATE);
                        resultCode = PHONE_STATE_CODE;
                        requestPermissions(permissions.toArray(new String[permissions.size()]), resultCode);
                        break;
                    case "CAMERA":
                        permissions.add(Manifest.permission.CAMERA);
                        resultCode = CAMERA_CODE;
                        requestPermissions(permissions.toArray(new String[permissions.size()]), resultCode);
                        break;
                    case "LOCATION":
                        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        // Both location permissions are requested in one call, in this order.
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        resultCode = LOCATION_CODE;
                        requestPermissions(permissions.toArray(new String[permissions.size()]), resultCode);
                        break;
                }
                break;
        }
    }

    /**
     * @param requestCode,  integer value mapped with Permission for which we requested.
     * @param permissions,  as Array of Permissions
     * @param grantResults, as Array integer result on selected Permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode", "" + requestCode);
        Log.e("grantResults", "" + grantResults);
        // The request code selects the kind; grantResults follows the order of the requested
        // array, so index 0 is the first permission that was added.
        switch (requestCode) {
            case PHONE_STATE_CODE:
                // An empty grantResults, as on a cancelled request, matches neither branch, so
                // nothing happens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent l3 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(l3);
                    // The host activity is finished so that back does not return to the permission
                    // screen.
                    getActivity().finish();

                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Snackbar snackbar = Snackbar.make(rootView, "Sorry, you wont be able to use Fastlane Fuel without Phone State permission.", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.new_splash_bg));
                    snackbar.show();
                }

                break;
            case CAMERA_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With more than one back stack entry this fragment is popped; otherwise the
                    // activity's own back handling runs.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        getActivity().onBackPressed();
                    }

                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Snackbar snackbar = Snackbar.make(rootView, "Sorry, you won't be able to scan Barcode without Camera permission.", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.new_splash_bg));
                    snackbar.show();
                }

                break;
            case LOCATION_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Snackbar snackbar = Snackbar.make(rootView, "Sorry, you won't find pumps near you without Location permission.", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.new_splash_bg));
                    snackbar.show();
                }

                break;
        }
    }

    /**
     *  When we found the Class as Callback, than we have to implement the call method callback().
     */
    public interface ICallback {
        /**
         * The single hook that a holder of this fragment supplies through the one-argument
         * constructor.
         */
        public void callback();
    }
}
