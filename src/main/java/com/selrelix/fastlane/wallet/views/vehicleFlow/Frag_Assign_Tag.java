/*
 * Shows the vehicle described by the incoming arguments and collects a tag reference, typed or
 * scanned, then sends an encrypted pre-assign request to the server. setUpWidgets reads the
 * arguments and picks the tag type. A scan or submit starts ClsPreTagAssignAsyncTask, and on
 * status "00" it forwards the same arguments bundle, with extra keys added, to the OTP validation
 * screen. A separate OTP dialog path types into one hidden field that is mirrored into four masked
 * boxes; four characters lead to the confirm screen. ResendOTP and Timer share attemptCount to
 * limit resends to three.
 */
package com.selrelix.fastlane.wallet.views.vehicleFlow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.FragmentPermissions;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.login.Fragment_Otp_Validation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, focus, keys and text changes. Clicks serve the scan
 * and submit views. Focus, key and text callbacks are registered only on the OTP dialog's PIN
 * fields in setPINListeners.
 */
public class Frag_Assign_Tag extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {
    /**
     * These four boxes only display digits. onFocusChange sends focus to mPinHiddenEditText, and
     * onTextChanged copies that field's characters into them.
     */
    EditText edtPinForTxn1, edtPinForTxn2, edtPinForTxn3, edtPinForTxn4;
    /**
     * Holds the tag reference, typed or scanned. The filters set in setUpWidgets cap it at 10
     * characters and upper-case it.
     */
    public EditText etTagQty;
    EditText mPinHiddenEditText;
    TextView tvTagType;
    ImageView ivTagImg;
    /**
     * Set from the vehicle type code in setUpWidgets. It stays empty for a code the switch does
     * not list, and submit then refuses with "Select Tag Type.".
     */
    String strTagType = "";
    ImageView ivBarcode;
    LinearLayout llBarcodeScan;
    TextView btnScan;
    TextView tvTitle;
    /**
     * This is the bundle the fragment was created with. It is changed in place and passed on by
     * replaceScreen, so the next screen gets vehNo, make and type plus WHICHSCREEN,
     * StiickerTagType, TAGREF and OTP.
     */
    Bundle arguments;
    View rootView;
    ImageView back;
    String strVehicleNo = "";
    String strVehicleMake = "", strVehicleType = "";
    ArrayAdapter<String> adapter;
    Spinner spinVehicle;

    TextView btnResendOtp;
    Dialog dialog;
    TextView tvVehNo, tvVehMake;
    ImageView ivVehType;
    ImageView ivHome;
    String userMobileNumber;
    TextView btnSubmit;
    String strTagRef, strTagNo;
    String strMPIN;
    /**
     * Device IP chosen in setUpWidgets by network type and sent as MACHINEIP in the pre-assign
     * request.
     */
    String ip;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int CAMERA_CODE = 300;
    ImageView ivCancel;
    TextView txtResendOtpholder, tvAttempt, tv2;
    private final int MY_PERMISSION_REQUEST_CAMERA = 1001;
    /**
     * Runs from 1 to 4 and maps to 3, 2, 1 and 0 remaining resend attempts in Timer. showOtpDialog
     * resets it and each successful ResendOTP increments it.
     */
    int attemptCount = 1;
    /**
     * Kept across calls. checkPermission appends CAMERA each time the permission is not yet
     * granted, and the request sends whatever the list holds.
     */
    ArrayList<String> permissions = new ArrayList<>();
    int resultCode = 0;
    /**
     * Read from the "vehNo" argument, shown in tvVehNo and sent as VEHICLENO.
     */
    String strVehNO;
    public Frag_Assign_Tag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frag__assign__tag, container, false);
        setUpWidgets();
        return rootView;
    }

    private void setUpWidgets() {
        // Analytics is wrapped in its own try so that a failure there does not stop the rest of
        // the widget setup.
        try {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                mFirebaseAnalytics.setCurrentScreen(activity, "ASSIGN TAG", null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            manager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        }
        // Only the Wi-Fi state decides which helper supplies the IP. Any other state, including no
        // connection, uses the mobile-data helper.
        boolean isWifi = manager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

        if (isWifi) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());

        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }

        // Window.setStatusBarColor exists from API 21, so older devices keep their default status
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
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Pops this fragment's entry when the stack holds more than one entry. Otherwise
                // it falls back to the activity's own back handling.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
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
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Role "A" goes to the merchant home and any other role to the regular home. The
                // replace is not added to the back stack, so Back from home does not return here.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment_home = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_home).commit();
                } else {
                    Fragment_Home fragment_home = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_home).commit();
                }

            }
        });
        // The stored mobile number, or null if none is saved. It is sent as MOBILENO, both in
        // clear in the query and inside the encrypted message.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        arguments = new Bundle();
        // Replaces the empty bundle with the fragment's arguments. The fragment must therefore be
        // created with non-null arguments holding "vehNo", "make" and "type", or the reads below
        // throw.
        arguments = this.getArguments();
        etTagQty = (EditText) rootView.findViewById(R.id.etTagQty);
        // LengthFilter(10) truncates longer input, including scanned values, and AllCaps
        // upper-cases each character as it is entered.
        InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(10), new InputFilter.AllCaps() };
        etTagQty.setFilters(filters);
        tvTagType = (TextView) rootView.findViewById(R.id.tvTagType);
        ivTagImg = (ImageView) rootView.findViewById(R.id.ivTagImg);

        ArrayList<String> tagTypeList = new ArrayList<>();
        tagTypeList.clear();
        tagTypeList.add("STICKER TAG");
        tagTypeList.add("Keychain");

        btnScan = (TextView) rootView.findViewById(R.id.btnScan);
        btnScan.setOnClickListener(this);

        tvVehNo = (TextView) rootView.findViewById(R.id.tvVehNo);
        strVehNO = arguments.getString("vehNo");
        tvVehNo.setText(strVehNO);
        tvVehMake = (TextView) rootView.findViewById(R.id.tvVehMake);
        tvVehMake.setText(arguments.getString("make"));
        ivVehType = (ImageView) rootView.findViewById(R.id.ivVehType);
        // The vehicle type code decides the tag type and the icons shown
        switch (arguments.getString("type")) {
            // A Java switch on a null string throws NullPointerException, so "type" must be
            // present. Example: "1013" gives tag type "1369" with keychain images, while each
            // other listed code gives "1368" with a sticker label and a vehicle icon.
            case "1013":
                strTagType = "1369";
                tvTagType.setText("KEYCHAIN");
                ivVehType.setImageResource(R.drawable.two_wheeler);
                // Only the keychain case changes ivTagImg. The sticker cases keep whatever image
                // the layout declares.
                ivTagImg.setImageResource(R.drawable.keytag);
                break;
            case "1015":
                strTagType = "1368";
                tvTagType.setText("STICKER");
                ivVehType.setImageResource(R.drawable.smallcar);
                break;
            case "1016":
                strTagType = "1368";
                tvTagType.setText("STICKER");
                ivVehType.setImageResource(R.drawable.sedan);
                break;
            case "1017":
                strTagType = "1368";
                tvTagType.setText("STICKER");
                ivVehType.setImageResource(R.drawable.suv);
                break;
            case "1018":
                strTagType = "1368";
                tvTagType.setText("STICKER");
                ivVehType.setImageResource(R.drawable.commercial);
                break;
            case "1445":
                strTagType = "1368";
                tvTagType.setText("STICKER");
                ivVehType.setImageResource(R.drawable.sedan);
                break;
            case "1446":
                strTagType = "1368";
                tvTagType.setText("STICKER");
                ivVehType.setImageResource(R.drawable.suv);
                break;
            case "1447":
                strTagType = "1368";
                tvTagType.setText("STICKER");
                ivVehType.setImageResource(R.drawable.commercial);
                break;
        }

        ivBarcode = (ImageView) rootView.findViewById(R.id.ivBarcode);
        ivBarcode.setOnClickListener(this);

        llBarcodeScan = (LinearLayout) rootView.findViewById(R.id.llBarcodeScan);
        llBarcodeScan.setOnClickListener(this);

        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // All three scan views share one path: checkPermission either starts the scanner or asks
        // for the camera permission first.
        switch (view.getId()) {
            case R.id.btnScan:
                checkPermission();
                break;
            case R.id.ivBarcode:
            case R.id.llBarcodeScan:
                checkPermission();
                break;
            case R.id.btnSubmit:
                // Checks run in order: tag type first, then a non-blank reference. The request
                // starts only when both pass.
                if (strTagType.isEmpty() || strTagType.equalsIgnoreCase("")) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Select Tag Type.");
                } else if (etTagQty.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter Tag Reference No.");
                } else {
                    // strTagNo is taken before execute because the task's onPreExecute builds the
                    // URL from it.
                    strTagNo = etTagQty.getText().toString().trim();
                    new ClsPreTagAssignAsyncTask().execute();
                }
                break;

        }
    }

    /**
     * If the permission is already granted, scanning starts at once. Otherwise the answer arrives
     * asynchronously in onRequestPermissionsResult with CAMERA_CODE.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startScanningBarcode();
        } else {
            permissions.add(android.Manifest.permission.CAMERA);
            resultCode = CAMERA_CODE;
            requestPermissions(
                    permissions.toArray(new String[permissions.size()]),
                    resultCode);
        }
    }

    /**
     * Opens a back-camera scanner with autofocus and a beep. Its result listener fills the tag
     * field and then starts the pre-assign request automatically, with no submit tap needed.
     */
    private void startScanningBarcode() {
        MaterialBarcodeScannerBuilder materialBarcodeScannerBuilder = new MaterialBarcodeScannerBuilder()
                .withActivity(getActivity())
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withCenterTracker()
                .withText("Scanning...")
                .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                    @Override
                    public void onResult(Barcode barcode) {
                        Log.e("BARCODEVALUE", "" + barcode.displayValue);
                        Log.e("BARCODERAWVALUE", "" + barcode.rawValue);
                        // The scanned raw value is shown in the field, whose filters cap it at 10
                        // characters and upper-case it. strTagNo is read back from the field, so
                        // the request and the TAGREF handed to the next screen carry the same
                        // value.
                        etTagQty.setText(barcode.rawValue);
                        strTagNo = etTagQty.getText().toString().trim();
                        // The Handler binds to the looper of the thread running the callback, and
                        // the request starts 600 ms after the result rather than inside the
                        // callback.
                        final Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                new ClsPreTagAssignAsyncTask().execute();
                            }
                        }, 600);
                    }
                });
        materialBarcodeScannerBuilder.build().startScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode", "" + requestCode);
        Log.e("grantResults", "" + grantResults);
        switch (requestCode) {
            case CAMERA_CODE: {
                // Granted starts the scanner. Denied opens FragmentPermissions with
                // whichPermission set to CAMERA. An empty grantResults, as when the request is
                // interrupted, does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanningBarcode();
                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Bundle arg = new Bundle();
                    arg.putString("whichPermission", "CAMERA");
                    replaceScreen(new FragmentPermissions(), arg);
                }
            }
        }
    }

    /**
     * Builds the OTP entry dialog: four masked display boxes, one hidden input field, a resend
     * link and an attempts label. It then resets the attempt count and starts the 15-second resend
     * countdown.
     */
    private void showOtpDialog() {

        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_otp);
        dialog.setTitle("Title...");
        // Back and outside taps do not close it; only ivCancel or a complete four-character entry
        // in afterTextChanged dismisses it.
        dialog.setCancelable(false);

        edtPinForTxn1 = (EditText) dialog.findViewById(R.id.et1);
        edtPinForTxn2 = (EditText) dialog.findViewById(R.id.et2);
        edtPinForTxn3 = (EditText) dialog.findViewById(R.id.et3);
        edtPinForTxn4 = (EditText) dialog.findViewById(R.id.et4);
        txtResendOtpholder = (TextView) dialog.findViewById(R.id.txtResendOtpholder);
        ivCancel = (ImageView) dialog.findViewById(R.id.ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Each box shows '*' in place of its digit through the nested transformation class.
        edtPinForTxn1.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn2.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn3.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn4.setTransformationMethod(new MyPasswordTransformationMethod());

        mPinHiddenEditText = (EditText) dialog.findViewById(R.id.mPinHiddenEditText);
        tvAttempt = (TextView) dialog.findViewById(R.id.tvAttempt);
        tv2 = (TextView) dialog.findViewById(R.id.tv2);

        setPINListeners();
        // Each time the dialog opens, the count restarts at 1, so the label reads "3 out of 3
        // attempts left".
        attemptCount = 1;
        Timer();
        btnResendOtp = (TextView) dialog.findViewById(R.id.txtResendOtp);

        btnResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResendOTP().execute();
            }
        });
        dialog.show();
    }

    /**
     * Sets the attempts label from attemptCount, then runs a 15-second countdown. During the
     * countdown the resend link is hidden and the wait text is shown; at the end the link appears.
     * Example: attemptCount 2 shows "2 out of 3 attempts left".
     */
    public void Timer() {
        Log.e("Value of i", "" + String.valueOf(attemptCount));

        switch (attemptCount) {
            case 1:
                tvAttempt.setText("3" + " out of 3 attempts left");
                break;

            case 2:
                tvAttempt.setText("2" + " out of 3 attempts left");
                break;

            case 3:
                tvAttempt.setText("1" + " out of 3 attempts left");
                break;
            case 4:
                tvAttempt.setText("0" + " out of 3 attempts left");
                break;
        }

        new CountDownTimer(15000, 1000) {

            public void onTick(long millisUntilFinished) {
                btnResendOtp.setVisibility(View.GONE);
                txtResendOtpholder.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.VISIBLE);
                // Integer division drops the fraction. Example: 14,600 ms left shows "14sec.", and
                // the text shows seconds counting down during the 15-second run.
                tv2.setText(" your OTP in " + millisUntilFinished / 1000 + "sec.");
            }

            public void onFinish() {
                tv2.setVisibility(View.GONE);
                btnResendOtp.setVisibility(View.VISIBLE);
                txtResendOtpholder.setVisibility(View.GONE);
                // The count only reaches 4 through ResendOTP, which then sets the same text and
                // skips Timer, so this branch repeats that label.
                if (attemptCount == 4) {
                    tvAttempt.setText("0" + " out of 3 attempts left");
                }

            }

        }.start();
    }


    /**
     * Only the hidden field gets the text watcher, so only its text drives the boxes and the OTP.
     * The boxes get focus listeners that redirect input to it.
     */
    private void setPINListeners() {
        mPinHiddenEditText.addTextChangedListener(this);

        edtPinForTxn1.setOnFocusChangeListener(this);
        edtPinForTxn2.setOnFocusChangeListener(this);
        edtPinForTxn3.setOnFocusChangeListener(this);
        edtPinForTxn4.setOnFocusChangeListener(this);

        edtPinForTxn1.setOnKeyListener(this);
        edtPinForTxn2.setOnKeyListener(this);
        edtPinForTxn3.setOnKeyListener(this);
        edtPinForTxn4.setOnKeyListener(this);
        mPinHiddenEditText.setOnKeyListener(this);
    }

    /**
     * Shows a non-cancelable notice. OK is the only way out: it clears the saved user data, starts
     * LoginActivity and finishes the current activity.
     */
    public void userSessionExipred() {
        AlertDialog.Builder userSessionExpired = new AlertDialog.Builder(getActivity());
        userSessionExpired.setCancelable(false);
        TextView tv = new TextView(getActivity());
        tv.setText("Session expired\nYou will need to login again ");
        tv.setPadding(10, 35, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        userSessionExpired.setView(tv);
        userSessionExpired.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent otpScreen = new Intent(getActivity(), LoginActivity.class);
                startActivity(otpScreen);
                getActivity().finish();
            }
        });

        AlertDialog alert = userSessionExpired.create();
        alert.show();
    }

    public void showSoftKeyboard(EditText et) {
        // A null field is ignored rather than passed to the input manager.
        if (et == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    /**
     * Makes the field focusable in touch mode before requesting focus, so focus can move to it
     * even if the layout declares otherwise.
     */
    public static void setFocus(EditText et) {
        if (et == null) return;

        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only key-down events are handled, so each delete press acts once and its key-up passes
        // through unhandled.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.mPinHiddenEditText:
                    // Delete clears the box matching the current length and then removes the last
                    // character itself. Example: "123" clears box 3 and the text becomes "12".
                    // Returning true stops the field's own delete from removing a second
                    // character.
                    if (i == KeyEvent.KEYCODE_DEL) {
                        if (mPinHiddenEditText.getText().length() == 4)
                            edtPinForTxn4.setText("");
                        else if (mPinHiddenEditText.getText().length() == 3)
                            edtPinForTxn3.setText("");
                        else if (mPinHiddenEditText.getText().length() == 2)
                            edtPinForTxn2.setText("");
                        else if (mPinHiddenEditText.getText().length() == 1)
                            edtPinForTxn1.setText("");

                        // Shortening the text triggers onTextChanged, which rewrites box 2 and
                        // clears boxes 3 and 4 for the new length.
                        if (mPinHiddenEditText.length() > 0)
                            mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, mPinHiddenEditText.length() - 1));
                        // Moves the cursor back to the end so the next typed digit is appended.
                        mPinHiddenEditText.setSelection(mPinHiddenEditText.length());

                        return true;
                    }

                    break;
            }
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Mirrors the hidden text: at length n, box n gets the nth character and the boxes after
        // it are cleared. Length 0 clears only box 1. A length above 4 changes no box.
        if (s.length() == 0) {
            edtPinForTxn1.setText("");
        } else if (s.length() == 1) {
            edtPinForTxn1.setText("" + s.charAt(0));
            edtPinForTxn2.setText("");
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");
        } else if (s.length() == 2) {
            edtPinForTxn2.setText("" + s.charAt(1));
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");
        } else if (s.length() == 3) {
            edtPinForTxn3.setText("" + s.charAt(2));
            edtPinForTxn4.setText("");
        } else if (s.length() == 4) {
            edtPinForTxn4.setText("" + s.charAt(3));
            // The keyboard is hidden once the fourth character arrives. afterTextChanged then acts
            // on the same four characters.
            hideSoftKeyboard(edtPinForTxn4);
        }
    }

    public void hideSoftKeyboard(EditText et) {
        if (et == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // strMPIN always follows the hidden field's text. At exactly four characters the dialog
        // closes and the confirm screen opens with the OTP and the current tag reference.
        strMPIN = s.toString();
        if (strMPIN.length() == 4) {
            dialog.dismiss();
            strTagRef = etTagQty.getText().toString().trim();
            // The confirm screen reads these exact key names, including the "StiickerTagType"
            // spelling, so a change here must be matched there.
            arguments.putString("WHICHSCREEN", "ASSIGNTAG");
            arguments.putString("StiickerTagType", strTagType);
            arguments.putString("TAGREF", strTagRef);
            arguments.putString("OTP", strMPIN);
            replaceScreen(new Fragment_Confirm(), arguments);
        }
    }

    /**
     * Sends the PRETAGASSIGN request and sorts the reply. Status "00" moves to OTP validation,
     * "101" or "102" ends the session, and any other status shows the decrypted server error. A
     * null result shows the timeout message.
     */
    private class ClsPreTagAssignAsyncTask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        String jsonStr;
        String status, errormsg;
        String MESSAGE, originalMessage, strTimeStamp;
        /**
         * The query is appended once in onPreExecute. Each execute uses a fresh task, so the base
         * URL is never extended twice.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=PRETAGASSIGN";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is taken when the task is constructed, in millisecond format, and sent as
         * TDTSM.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                try {
                    if (Log.debugMode.equals("true")) {
                        Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + "MOBILENO=" + userMobileNumber + "|VEHICLENO=" + strVehNO + "|TAGNO=" + "REF-" + strTagNo + "|TAGTYPEID=" + strTagType + "|GUID=" + ConstantDeclaration.GUID + "|AMOUNT=0" + "|MOP=1803" + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime);
                    }
                    // The pipe-separated key=value message is encrypted with the transaction key
                    // stored in preferences. The tag number gets a "REF-" prefix, so "AB12" is
                    // sent as "TAGNO=REF-AB12". If building throws, the stack trace is printed and
                    // the request is sent to the URL as it stood.
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|VEHICLENO=" + strVehNO + "|TAGNO=" + "REF-" + strTagNo + "|TAGTYPEID=" + strTagType + "|AMOUNT=0" + "|MOP=1803" + "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                    if (Log.debugMode.equals("true")) {
                        Log.e("Encrypt", "" + URL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The progress dialog cannot be cancelled, and onPostExecute dismisses it whether
                // or not the fragment is still attached.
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
                // The same URL is requested with GET. An exception anywhere in this block returns
                // null, which onPostExecute reports as a timeout.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                // An HTML page in place of JSON counts as a failure. The message is posted to the
                // UI thread because this method runs in the background.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else if (jsonStr != null) {
                    try {
                        JSONObject object = new JSONObject(jsonStr);
                        status = object.get("status").toString();
                        // On "00" the Msg field is decrypted and only logged. Otherwise errormsg
                        // is decrypted with the same key, parsed as JSON, and its "error" value is
                        // kept for display.
                        if (status.equals("00")) {
                            originalMessage = AES.decrypt(object.get("Msg").toString(),SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if (Log.debugMode.equals("true")) {
                                Log.e("ORGMSG", "" + originalMessage);
                            }
                        } else {
                            errormsg = object.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            errormsg = new JSONObject(errormsg).get("error").toString();
                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + errormsg);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The generic message appears only if parsing failed before status was
                        // read. If a later step fails, onPostExecute still handles the status it
                        // has.
                        if (status == null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    MESSAGE = "Something went wrong.";
                                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                }
                            });
                        }
                    }
                }

            } catch (Exception ex) {
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The UI is touched only while the fragment is attached. Otherwise the progress dialog
            // is just dismissed.
            if (!isDetached() && isAdded()) {
                try {
                    dialog.dismiss();
                    if (s != null) {
                        try {
                            if (status.equals("00")) {
                                // The reference is read again from the field. The OTP key carries
                                // strMPIN, which only afterTextChanged sets and which is otherwise
                                // null.
                                strTagRef = etTagQty.getText().toString().trim();
                                arguments.putString("WHICHSCREEN", "ASSIGNTAG");
                                arguments.putString("StiickerTagType", strTagType);
                                arguments.putString("TAGREF", strTagRef);
                                arguments.putString("OTP", strMPIN);
                                // The OTP validation screen receives the same arguments bundle,
                                // and replaceScreen adds the move to the back stack.
                                replaceScreen(new Fragment_Otp_Validation(), arguments);
                            } else {
                                // "101" and "102" both end the session through the login redirect.
                                // Any other non-"00" status shows the decrypted error text.
                                if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                                    userSessionExipred();
                                } else {
                                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        MESSAGE = "Request timed out \n please try again.";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * Asks the server to send the OTP again. On "00" the attempt count goes up: below 4 the
     * countdown restarts, and at 4 the resend link is disabled. Any other status shows the
     * decrypted error.
     */
    private class ResendOTP extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        String jsonStr;
        String status, errormsg;
        String MESSAGE;
        private String URL = ConstantDeclaration.url + "?TxnType=ResendOTP";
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
                    // Unlike the pre-assign task, the URL is built inside doInBackground. Both the
                    // request and the error reply use the string literal key given here, not the
                    // stored transaction key.
                    URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg=" + AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, "AES_KEY_PLACEHOLDER");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (Log.debugMode.equals("true")) {
                    Log.e("Wallet", "URL:" + URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong.");
                        }
                    });

                } else if (jsonStr != null) {
                    try {
                        JSONObject object = new JSONObject(jsonStr);
                        status = object.get("status").toString();

                        if (!status.equals("00")) {
                            errormsg = object.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, "AES_KEY_PLACEHOLDER");
                            JSONObject objectError = new JSONObject(errormsg);
                            errormsg = objectError.get("error").toString();
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    MESSAGE = "Sometning went wrong.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }

            } catch (Exception ex) {
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Dismisses the dialog only while it is still showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (s != null) {
                    try {
                        if (status.equals("00")) {
                            MESSAGE = "OTP sent successfully.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            // Example: the first success moves 1 to 2 and Timer shows "2 out of
                            // 3". The third success moves 3 to 4, skips Timer, shows 0 attempts
                            // and disables the resend link.
                            attemptCount++;
                            if (attemptCount < 4) {
                                tvAttempt.setVisibility(View.VISIBLE);
                                Timer();
                            } else {
                                tvAttempt.setText("0" + " out of 3 attempts left");
                                btnResendOtp.setEnabled(false);
                            }
                        } else if (status.equals("03")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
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
     * Replaces each character of a PIN box with '*' while keeping the real length, so the box
     * shows one mask character per digit.
     */
    public class MyPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                // Every index reads as '*', whatever the source holds.
                return '*'; // Mask every character
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                // Unlike charAt, this returns the real unmasked characters of the source range.
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // When any of the four boxes gains focus, focus moves straight to the hidden field and the
        // keyboard opens, so every keystroke lands there and never in a box.
        switch (view.getId()) {
            case R.id.et1:
                if (b) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.et2:
                if (b) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.et3:
                if (b) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.et4:
                if (b) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
        }
    }

    /**
     * Installs contentFragment in R.id.container with the given arguments, under the tag
     * "VehicleMake" and with a fade. The back-stack entry "otp" lets Back return to this screen.
     * Exceptions, such as committing after the state is saved, are only printed.
     */
    public void replaceScreen(final Fragment contentFragment, Bundle arguments) {
        try {
            contentFragment.setArguments(arguments);
            FragmentManager man = getFragmentManager();
            FragmentTransaction trans = man.beginTransaction();
            trans.replace(R.id.container, contentFragment, "VehicleMake");
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            trans.addToBackStack("otp");
            trans.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
