/*
 * Collects a merchant mobile number and email, checks them on the device, and asks the server
 * whether that user already exists before moving on to Frag_Regs_NextScreen. onCreateView picks
 * the device IP from the Wi-Fi or the mobile-data helper and wires the views through setUpViews.
 * It then tries to read the device ID, and requests READ_PHONE_STATE if that fails. Tapping Next
 * runs the validation chain in onClick and, when online, starts CheckUser. CheckUser writes status
 * and errormsg into this fragment's fields on its background thread, and onPostExecute reads them
 * to either call migrate or show the server's error.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * The fragment is its own click listener for the Next button, while the back arrow uses a separate
 * anonymous listener.
 */
public class Frag_Merc_Regs_FirstScreen extends Fragment implements View.OnClickListener {

    View rootView;
    ImageView back;
    TextView btnNext, btnBack, tvTitle;
    EditText etdMobileNumber, etdEmail;
    LinearLayout mainLayout;
    Typeface face;
    Intent intent;

    ConnectionDetector connectionDetector;
    Boolean isInternetPresent = false;
    /**
     * These fields are shared between onClick and CheckUser. status and errormsg are filled in
     * doInBackground and read in onPostExecute, and MESSAGE holds the text of the latest dialog
     * built here.
     */
    String jsonStr, status, errormsg, MESSAGE, originalMessage, message;
    /**
     * strMerchMob is the saved mobile number sent as the plain MOBILENO query parameter. ip is set
     * once in onCreateView and is sent only inside the encrypted message.
     */
    String strMerchMob,ip,deviceID;
    /**
     * Being static, this value is shared by all instances and readable from other classes. onClick
     * overwrites it with the trimmed input on every Next tap, before any validation runs.
     */
    public static String strMobileNumber;
    @SuppressLint("HardwareIds")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_registration_first_screen, null, false);
        face = Typeface.createFromAsset(getActivity().getAssets(),
                "opensans_regular.ttf");

        // Window.setStatusBarColor exists only from API 21, hence the version check; the added
        // flag lets the window paint the status bar background in that colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // With more than one back stack entry, popping returns to the previous fragment in
                // the same host; with one or none, the activity's own back handling runs instead.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        connectionDetector = new ConnectionDetector(getActivity());
        isInternetPresent = connectionDetector.isConnectingToInternet();
        // The IP source is chosen here: the Wi-Fi helper when Wi-Fi is connected or connecting,
        // and the mobile-data helper in every other case.
        ConnectivityManager connManager1 = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager1.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null) {
            mMobile.isConnectedOrConnecting();
        }
        NetworkInfo mWifi = connManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        setUpViews();

            // getDeviceId throws a SecurityException when READ_PHONE_STATE is not granted. The
            // catch turns that into a permission request, and deviceID is left unassigned in that
            // case.
            try {
                TelephonyManager mngr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if(Log.debugMode.equals("true")) {
                    Log.e("Emi::","" + mngr.getDeviceId());
                }
                deviceID = mngr.getDeviceId();
            } catch (Exception e) {
                doAllowPermission();
            }
        return rootView;
    }
    /**
     * Requests READ_PHONE_STATE with request code 100, which onRequestPermissionsResult matches.
     * Any exception from the check or the request is swallowed.
     */
    private void doAllowPermission() {
        try {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                }, 100);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only request code 100 is handled. On denial a blocking dialog says the permission is needed,
     * and nothing here retries reading the device ID.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    MESSAGE = "Unbale to proceed further..\n need to allow permission.";
                    showMessageDialog(getActivity(), MESSAGE);
                }
                break;
        }
    }
    /**
     * Shows a dialog that cannot be cancelled by touching outside or pressing Back; its single ok
     * button only dismisses it. The message sits in a centred 15sp TextView with extra top
     * padding.
     */
    public void showMessageDialog(Context mContext, String INCOMEMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setCancelable(false);
        Typeface roboto = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Hero.otf");
        TextView tv = new TextView(mContext);
        tv.setText(INCOMEMessage);
        tv.setPadding(10, 28, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        alertDialogBuilder.setView(tv);
        alertDialogBuilder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /*setting up views*/
    private void setUpViews() {

        // The default is null, so strMerchMob is null when no mobile number has been saved under
        // SaveUtils.mobile_no.
        strMerchMob = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        etdMobileNumber = (EditText) rootView.findViewById(R.id.etdMobileNumber);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);

        // The try swallows any exception, for example when role is null, and the title then keeps
        // its layout text.
        try {
            if(FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                tvTitle.setText("ENROLLMENT");
            }
        }catch (Exception e){

        }

        etdMobileNumber.setTypeface(face);
        etdEmail = (EditText) rootView.findViewById(R.id.etdEmail);

        btnNext = (TextView) rootView.findViewById(R.id.btnNext);
        btnNext.setTypeface(face);

        btnNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnNext:

                strMobileNumber = etdMobileNumber.getText().toString().trim();

                if (etdMobileNumber.getText().toString().trim() != null && etdMobileNumber.getText().toString().trim().length() > 0) {

                    // Accepts input of at least 10 characters whose first character is not a digit
                    // from 0 to 6. For example, 9876543210 passes, while 6876543210 and the
                    // nine-character 987654321 both get the same rejection message.
                    if (etdMobileNumber.getText().toString().trim().length() >= 10 && !etdMobileNumber.getText().toString().trim().startsWith("0") &&
                            !etdMobileNumber.getText().toString().trim().startsWith("1") && !etdMobileNumber.getText().toString().trim().startsWith("2") && !etdMobileNumber.getText().toString().trim().startsWith("3")
                            && !etdMobileNumber.getText().toString().trim().startsWith("4") && !etdMobileNumber.getText().toString().trim().startsWith("5") && !etdMobileNumber.getText().toString().trim().startsWith("6")
                    ) {

                        // The email must be non-empty after trimming and pass
                        // ConstantDeclaration.isValid before connectivity is even checked.
                        if (etdEmail.getText().toString().trim() != null && etdEmail.getText().toString().trim().length() > 0) {

                            if (!ConstantDeclaration.isValid(etdEmail.getText().toString().trim())) {
                                MESSAGE = "Enter valid email ID !";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            } else {
                                // Connectivity is checked again at tap time rather than reusing
                                // the onCreateView value, so a network lost or gained since the
                                // screen opened is taken into account.
                                connectionDetector = new ConnectionDetector(getActivity());
                                isInternetPresent = connectionDetector.isConnectingToInternet();
                                try {
                                    // A new CheckUser is built on each tap because an AsyncTask
                                    // instance can be executed only once.
                                    if (isInternetPresent)
                                        new CheckUser().execute();
                                    else {
                                        MESSAGE = "No internet connection !";
                                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            MESSAGE = "Enter email ID !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    } else {
                        MESSAGE = "Enter valid mobile number!";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                } else {
                    MESSAGE = "Enter mobile number !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                break;

        }

    }


    /**
     * Replaces the container with the given fragment using a fade and records the transaction on
     * the back stack under VehicleType, so Back returns to this screen.
     */
    public void replaceScreen(Fragment mFragment, Bundle args) {
        mFragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, mFragment, "VehicleType");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("VehicleType");
        fragmentTransaction.commit();
    }


    /**
     * Works the same way as replaceScreen, but tags the fragment registerSecondScreen and names
     * the back stack entry forgot.
     */
    public void replaceScreenMerch(Fragment mFragment, Bundle args) {
        mFragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, mFragment, "registerSecondScreen");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("forgot");
        fragmentTransaction.commit();
    }

    /**
     * Hands the trimmed mobile number and email to Frag_Regs_NextScreen as MOBILE_NUMBER and
     * EMAIL_ID. It is reached only when the server answers with status 00.
     */
    private void migrate() {
        Bundle enterDate = new Bundle();
        enterDate.putString("MOBILE_NUMBER", etdMobileNumber.getText().toString().trim());
        enterDate.putString("EMAIL_ID", etdEmail.getText().toString().trim());
        replaceScreen(new Frag_Regs_NextScreen(), enterDate);
    }


    /**
     * Asks the server whether the entered user is already present. The field initialisers run when
     * onClick constructs the task, so the timestamp records the tap rather than the start of the
     * background work.
     */
    private class CheckUser extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=ISUSERPRESENT";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = dateFormat.format(new Date());

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                // Shows a progress dialog that cannot be cancelled and stays until onPostExecute
                // dismisses it. Any failure while showing it is ignored.
                dialog = ProgressDialog.show(getActivity(), "",getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // status is cleared first so that a value left by an earlier request cannot be
                // mistaken for this one's answer.
                status = null;
                ServiceHandler sh = new ServiceHandler();
                try {
                    // MOBILENO is sent in the clear and holds the saved merchant number. The
                    // encrypted Msg carries the entered mobile and email, the GUID, the tap
                    // timestamp and the device IP as pipe-separated KEY=value pairs. If encryption
                    // throws, the assignment never happens, so the request goes out with only the
                    // transaction type.
                    URL += "&MOBILENO=" + strMerchMob+"&Msg="+AES.encrypt("MOBILENO="+etdMobileNumber.getText().toString().trim()+"|EMAIL="+etdEmail.getText().toString().trim()+"|GUID="+ConstantDeclaration.GUID
                            +"|TDTSM="+currentDateandTime+"|MACHINEIP="+ip, "REPLACE_WITH_KEY");
                    if(Log.debugMode.equals("true")) {
                        Log.e("SEND URL", "" + URL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is a blocking GET on the background thread. The raw response is both parsed
                // below and returned as the task result.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if(Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                // An HTML page instead of JSON is treated as a server failure. The dialog is
                // posted through runOnUiThread because this code runs off the main thread.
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
                            final JSONObject jsonObject = new JSONObject(jsonStr);
                            // get status node
                            status = jsonObject.get("status").toString();

                            // Status 00 carries an encrypted Msg. Any other status carries
                            // errormsg, which decrypts to a JSON object whose error field holds
                            // the text shown to the user.
                            if (status.equals("00")) {
                                message = jsonObject.get("Msg").toString();
                                originalMessage = AES.decrypt(message,"REPLACE_WITH_KEY");
                            }else {
                                errormsg = jsonObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg,"REPLACE_WITH_KEY");
                                JSONObject jsonObject1 = new JSONObject(errormsg);
                                errormsg = jsonObject1.get("error").toString();
                                if(Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            // Returning null here makes onPostExecute show the timeout message,
                            // even when the cause was a parse or decrypt error.
                            return null;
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
                // A null result comes from a catch in doInBackground and is reported
                // as a timeout.
                if (result != null) {

                    // Only 00 moves on to the next screen. Status 01 and every other status show
                    // the decrypted server error text.
                    if(status.equals("00")){
                        migrate();
                    }else if(status.equals("01")){
                        MESSAGE = "Mobile number you entered is already registered !";
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }else{

                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
