/*
 * Runs the wallet app's launch screen. When the view is created it reads device identifiers and
 * asks Firebase for an instance ID token, and the token's callback starts a background task that
 * registers the device with the server. It then checks for root: a rooted device gets a blocking
 * dialog that closes the activity. Otherwise the READ_PHONE_STATE permission decides the path,
 * either opening LoginActivity after a short delay or asking the user, whose answer leads on to
 * LoginActivity or to FragmentPermissions. The registration task reads android_id and IMEI, so
 * setUpWidgets must fill them before the token arrives.
 */
package com.selrelix.fastlane.wallet.views;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.FragmentPermissions;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.scottyab.rootbeer.RootBeer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Fragment holding the launch logic; its fields hold the device identifiers read once in
 * setUpWidgets and the state of the permission request.
 */
public class Fragment_Launch_screen extends Fragment {

    View rootView;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * The same request code is used when asking for READ_PHONE_STATE and when recognising the
     * answer in onRequestPermissionsResult.
     */
    private static final int PHONE_STATE_CODE = 200;
    String android_id;
    /**
     * Collects the permissions to request; it is turned into an array only at the moment
     * requestPermissions is called.
     */
    ArrayList<String> permissions = new ArrayList<>();
    /**
     * Stays null when reading the device ID throws SecurityException, and string concatenation
     * then puts the text null into the registration message.
     */
    String IMEI;
    int resultCode = 0;
    String device_no;
    String regId;

    /**
     * In this method we will inflate the layout
     *
     * @param inflater the inflater of type {@link LayoutInflater}
     * @param container the container of type {@link ViewGroup}
     * @param savedInstanceState the Bundle of savedInstance of type {@link Bundle}
     *
     * @return the rootView of type {@link View}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /** Inflate the layout for this fragment */

        rootView = inflater.inflate(R.layout.fragment__launch_screen, container, false);
        // Identifiers are read first because the token callback started by getFCMToken builds its
        // request from android_id and IMEI.
        setUpWidgets();
        getFCMToken();

        // The root check runs after registration has already been started. If the check throws,
        // neither the dialog nor the permission step happens, and the launch screen stays shown.
        try {

            RootBeer rootBeer = new RootBeer(getActivity());
            Log.e("Activity launch", rootBeer.toString());

            //Don't check busybox binary
            if (rootBeer.isRootedWithoutBusyBoxCheck()) {

                // The dialog cannot be cancelled, and its only button finishes the activity, so a
                // rooted device never reaches the permission check.
                dlgNoInternet(getActivity(), "Your device is rooted !");

            } else {

                verifyPermissions();

            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Activity launch", "exception");
        }

        return rootView;
    }

    private void setUpWidgets() {

        // ANDROID_ID from secure settings is the device identifier sent to the server as DEVICEID.
        android_id = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId needs READ_PHONE_STATE, which is only checked later in
            // verifyPermissions. On a first launch without the permission, the SecurityException
            // is caught here.
            IMEI = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        device_no = android_id;

    }


    /**
     * Requests the Firebase instance ID asynchronously. On success its token is passed to a new
     * FCMREGISTRATIONService; on failure only a warning is logged and nothing is registered.
     */
    private void getFCMToken() {

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("getInstanceId", " failed"+task.getException());
                    return;
                }

                // Get new Instance ID token
                String newToken = task.getResult().getToken();
                new FCMREGISTRATIONService(newToken).execute();
            }
        });

    }

    /**
     * Background task that sends the device details and token as one encrypted query parameter and
     * reads the status of the reply. doInBackground sets status and errormsg, and onPostExecute
     * reads them on the UI thread.
     */
    private class FCMREGISTRATIONService extends AsyncTask<String, Void, String> {
        String jsonStr;
        /**
         * Base URL with the transaction type; doInBackground appends the remaining parameters to
         * this field.
         */
        private String URL = ConstantDeclaration.reqURL + "?TxnType=DGCMREGISTRATION";
        private ProgressDialog dialog;
        String MESSAGE, errormsg;
        String status, Msg;
        String regId;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is fixed when the task object is built, not when the request is sent,
         * using the pattern year-month-day hours:minutes:seconds.milliseconds. It travels as
         * TDTSM.
         */
        String currentDateandTime = sdf.format(new Date());

        /**
         * Constructor of the class {@link FCMREGISTRATIONService}
         *
         * @param regId of type {@link String}
         */
        public FCMREGISTRATIONService(String regId) {

            this.regId = regId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * In this method we will register the device and its FCM token with the server in background
         *
         * @param strings the array of strings
         *
         * @return the server response, or null on failure
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // Fields are joined as NAME=value pairs separated by |, encrypted with AES,
                    // and appended as Msg; MOBILENO, LAT and LONG go out empty. If encryption
                    // throws, URL keeps only its base and the request is sent without Msg.
                    URL = URL + "&MOBILENO=" + "" + "&Msg=" + AES.encrypt("DEVICEID=" + android_id + "|DEVICETYPE=A" + "|DEVICEMAKE=" + Build.MANUFACTURER + "|DEVICEMODEL=" + (Build.MODEL) + "|IMEINO=" + IMEI + "|GCMID=" + regId + "|LAT=" + "" + "|LONG=" + "" +"|COUNTRYID=" + "10003" + "|GUID=" + ConstantDeclaration.GUID+"|TDTSM="+currentDateandTime, "YOUR_16_CHAR_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Log.debugMode.equals("true")) {
                    Log.e("URL:", "" + URL);
                }
                // This is a blocking GET on the background thread; a null result means no data
                // came back.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {
                    // An HTML page where JSON was expected is treated as a server failure and
                    // reported through a dialog posted to the UI thread.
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
                            // Status 00 means success. The Msg field is then decrypted and its
                            // first |-separated part taken; for example "OK|x" gives "OK".
                            if (status.equalsIgnoreCase("00")) {

                                Msg = jsonObj.get("Msg").toString();
                                Msg = AES.decrypt(Msg, "YOUR_16_CHAR_KEY");
                                if (Log.debugMode.equals("true")) {
                                    Log.e("Message", "" + Msg);
                                }
                                String res = Msg.split("\\|")[0];
                                if (res != null && !res.isEmpty()) {
                                }
                            } else {

                                // For any other status, errormsg is decrypted into a JSON object,
                                // and its error field becomes the text that onPostExecute shows.
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, "YOUR_16_CHAR_KEY");
                                JSONObject object = new JSONObject(errormsg);
                                errormsg = object.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                    MESSAGE = "Sometning went wrong.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                // Returns the raw response; onPostExecute ignores this value and works from the
                // status and errormsg fields.
                return jsonStr;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Runs after the request. Any status other than 00 shows the server's decrypted
                // error text; if status was never set, the exception is swallowed and nothing is
                // shown.
                if (status.equals("00")) {
                } else {
                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * A granted READ_PHONE_STATE lets the screen continue after a delay. Otherwise a system
     * request is made with PHONE_STATE_CODE, and the answer comes back in
     * onRequestPermissionsResult.
     */
    private void verifyPermissions() {
        // Check if we have phone state permission
        int phone_state = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);

        if (phone_state == PackageManager.PERMISSION_GRANTED) {
            try {

                // The 2 second delay keeps the launch screen visible before LoginActivity starts;
                // the Handler posts to the looper of the thread creating it. A screen left within
                // the delay starts nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            proceedAfterPermission();
                        }
                    }
                }, 2000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Each call appends to the shared list, and its current contents are what gets
            // requested.
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            resultCode = PHONE_STATE_CODE;
            requestPermissions(permissions.toArray(new String[permissions.size()]), resultCode);
        }
    }

    /**
     * Only answers carrying PHONE_STATE_CODE are handled. An empty grantResults, as when the
     * request is interrupted, leaves the screen unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode", "" + requestCode);
        Log.e("grantResults", "" + grantResults);
        if (requestCode == PHONE_STATE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The grant path starts LoginActivity at once, without the delay that
                // verifyPermissions uses when the permission was already held.
                proceedAfterPermission();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Permission denied: show the permission screen
                getFragmentManager().popBackStack();
                // The argument tells FragmentPermissions which permission to explain; the
                // one-argument replaceScreen overload would pass none.
                Bundle args = new Bundle();
                args.putString("whichPermission", "PHONE_STATE");
                replaceScreen(new FragmentPermissions(), args);
            }
        }
    }

    /**
     * Starts the login screen and finishes the host activity, so pressing back from login does not
     * return to the launch screen.
     */
    private void proceedAfterPermission() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    /**
     * Builds a non-cancelable alert whose body is a centred black TextView with the given message;
     * its ok button closes the host activity.
     */
    private void dlgNoInternet(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);
        // With cancelling off, neither back nor a tap outside dismisses it, so the ok button is
        // the only way out.
        builder.setCancelable(false);

        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setPadding(10, 28, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        builder.setView(tv);
        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }

                }

        );

        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * In this method we will replace the current fragment of container with the passed fragment
     *
     * @param fragment the fragment to replace of type {@link Fragment}
     */
    public void replaceScreen(Fragment fragment) {
        // Replaces whatever is in R.id.frameLayout under the tag PERMISSION and adds the step to
        // the back stack, so back returns to the replaced fragment.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment, "PERMISSION");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("PERMISSION");
        fragmentTransaction.commit();
    }


    /**
     * In this method we will replace the current fragment of container with the passed fragment
     *
     * @param fragment the fragment to replace of type {@link Fragment}
     * @param args the Bundle of args of type {@link Bundle}
     */
    public void replaceScreen(Fragment fragment, Bundle args) {
        // Arguments are attached before the transaction is committed; otherwise this overload does
        // exactly what the one-argument version does.
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment, "PERMISSION");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("PERMISSION");
        fragmentTransaction.commit();
    }

}
