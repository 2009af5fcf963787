/*
 * Lets a user who has forgotten their mPIN re-enter the registered mobile number, checks it
 * against the one saved in preferences, and sends an encrypted reset request. onCreateView
 * inflates the layout, wires the back arrow and picks the device IP from Wi-Fi or mobile data,
 * while onClick validates the number and hands off to ForgotPIN. ForgotPIN sends Gson-serialised,
 * AES-encrypted payloads through ClsApplication.apiManager, then decrypts the reply with the
 * stored transaction key and shows it in a dialog. The inner AsyncTask is a second, GET-based
 * route: it puts the IP into an encrypted query string, records status and errormsg in shared
 * fields, and opens the success screen when the status is "00".
 */
package com.selrelix.fastlane.wallet.views.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.network.model.ModelData1;
import com.selrelix.fastlane.wallet.network.model.ModelRequest;
import com.selrelix.fastlane.wallet.network.model.ModelResponse;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ClsApplication;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Submit clicks reach onClick because setUpWidgets registers this fragment as the button's
 * listener; the back arrow uses its own anonymous listener instead.
 */
public class Fragment_ForgotmPIN extends Fragment implements View.OnClickListener {

    ImageView back;
    View rootView;
    Bundle b;
    EditText etdMobileNumber;
    TextView btnSubmit;
    String MESSAGE;
    /**
     * Written by the background task's doInBackground and read in its onPostExecute; status stays
     * null when no reply is parsed.
     */
    String status, errormsg;
    String strMobile;
    String strSelectedDate;
    String jsonStr;
    TextView txtDateOfBirth;
    ProgressDialog dialog;
    private int year;
    private int month;
    private int day;
    /**
     * Filled once in onCreateView and later sent inside the encrypted query as MACHINEIP.
     */
    String ip;
    RelativeLayout EmailView, MobileView, reNewPinView;
    EditText etdMobile;
    LinearLayout mainLayout;

    String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_fragment__forgotm_pin, container, false);
        // Must run after inflate, because it looks up its views inside rootView.
        setUpWidgets();

        back = (ImageView) rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // With two or more back-stack entries, popping removes this fragment and shows the
                // one beneath it; with one or none, the activity's own back handling takes over.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }

            }

        });


        // The connectivity state decides which helper supplies the device IP.
        ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        //Mobile
        android.net.NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null) {
            mobile.isConnectedOrConnecting();
        }

        //Wifi
        android.net.NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi that is connected or connecting uses the Wi-Fi address lookup; any other state
        // falls back to the mobile-data lookup.
        if (wifi.isConnectedOrConnecting()) {

            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());

        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        // debugMode is a string, so only the exact text "true" turns on this logging.
        if (Log.debugMode.equals("true")) {
            Log.e("IP","" + ip);
        }


        return rootView;


    }

    private void setUpWidgets() {

        b = new Bundle();


        etdMobileNumber = (EditText) rootView.findViewById(R.id.etdMobileNumber);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.btnSubmit:

                // Three checks run in order on the trimmed text, and only a number passing all of
                // them starts the request: non-empty, at least 10 characters, then equal to the
                // stored mobile_no. For example, "98765" fails the second check. A number longer
                // than 10 passes the length check but must still match the stored value exactly,
                // apart from letter case.
                if (etdMobileNumber.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(),"Please enter Mobile Number.");
                } else if (etdMobileNumber.getText().toString().trim().length()<10) {
                    ConstantDeclaration.showMessageDialog(getActivity(),"Please enter valid Mobile Number.");
                } else if (! etdMobileNumber.getText().toString().trim().equalsIgnoreCase(SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.mobile_no,null)))  {
                    ConstantDeclaration.showMessageDialog(getActivity(),"Please enter valid Mobile Number.");
                } else {
                    // The keyboard is hidden before the progress dialog appears, so it does not
                    // cover the dialog.
                    ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                    ForgotPIN();

                }
                break;
        }

    }

    /**
     * Builds day-month-year with no zero padding, adding 1 because Calendar.MONTH counts from 0;
     * DAY_OF_MONTH 7 with MONTH 0 gives a string starting "7-1-".
     */
    public static String getDate(Calendar month) {
        StringBuilder sb = new StringBuilder();
        // Stringbuilder for appending the date & month

        sb.append(month.get(Calendar.DAY_OF_MONTH));       //Appending day of month
        sb.append("-");
        sb.append(month.get(Calendar.MONTH) + 1);               //Appending month
        sb.append("-");
        sb.append(month.get(Calendar.YEAR));        // Appending year

        return sb.toString();
    }


    /**
     * Builds two ModelData1 payloads from the same values, serialises each with Gson, encrypts
     * both, and wraps them in a ModelRequest whose third argument is empty. The reply arrives
     * later in the callback, which is where the progress dialog is dismissed.
     */
    private void ForgotPIN() {
        try {
            // Any exception while showing the progress dialog is ignored, so the request is still
            // built and sent.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
        }

        // The millisecond timestamp goes into both payloads as TDSM.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        String appType = "NA";

        // Holds the stored mobile_no, or "NA" when none is saved, and is sent as MOBILENO.
        String strCustomerId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, appType);
        String customer_id = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, "");

        ModelData1 ForgotPinRequest = new ModelData1();
        ForgotPinRequest.setCOUNTRYID("10003");
        ForgotPinRequest.setCUSTID(customer_id);
        ForgotPinRequest.setMOBILENO(strCustomerId);
        ForgotPinRequest.setTDSM(currentDateandTime);

        ModelData1 ForgotPinRequest1 = new ModelData1();

        ForgotPinRequest1.setCOUNTRYID("10003");
        ForgotPinRequest1.setCUSTID(customer_id);
        ForgotPinRequest1.setMOBILENO(strCustomerId);
        ForgotPinRequest1.setTDSM(currentDateandTime);

        Gson gson = new Gson();
        String requestString = gson.toJson(ForgotPinRequest);
        String requestString1 = gson.toJson(ForgotPinRequest1);

        try {

            // If encryption throws, control jumps to the catch chain below, the API call is never
            // made, and the exception is only printed.
            String encryprequest = AES.encrypt(requestString, "YOUR_AES_KEY_16B");
            String encryprequest1 = AES.encrypt(requestString1, "YOUR_AES_KEY_16B");

            ModelRequest fppReq = new ModelRequest(encryprequest, encryprequest1, "");

            ClsApplication.apiManager.ForgotPIN(fppReq, new Callback<ModelResponse>() {
                @Override
                public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {
                    try {

                        // A null body, or a null status or message, throws here; the catch below
                        // then dismisses the dialog and shows no message.
                        Log.e("Status",""+response.body().getStatus());
                        Log.e("MSG",""+response.body().getMsg());

                        dialog.dismiss();

                        // On status "00" the Msg field is decrypted with the saved transactionKey
                        // and parsed as JSON, and only its "Msg" value is shown. On any other
                        // status the decrypted text is shown as it is, without JSON parsing.
                        if (response.body().getStatus().equalsIgnoreCase("00")) {
                            String strResponse;

                            String encrypted = response.body().getMsg();
                            String encryptionKey = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, "");
                            String clearmsg = AES.decrypt(encrypted, encryptionKey);
                            Log.e("Clear Msg",""+clearmsg);


                            JSONObject jsonObject = null;

                            jsonObject = new JSONObject(clearmsg);

                            strResponse = jsonObject.getString("Msg");
                            ConstantDeclaration.showMessageDialog(getActivity(), strResponse);

                        } else {

                            String encrypted = response.body().getMsg();
                            String encryptionKey = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, "");
                            String clearmsg = AES.decrypt(encrypted, encryptionKey);

                            ConstantDeclaration.showMessageDialog(getActivity(),clearmsg);
                        }



                    } catch (Exception e) {

                        e.printStackTrace();
                        // Dismissing here covers failures thrown before the dismiss call above.
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<ModelResponse> call, Throwable t) {
                    Log.e("ERROMESSage",""+t.getMessage());
                    dialog.dismiss();
                    // onFailure covers transport errors such as timeouts or no connection; every
                    // such case shows the same retry text.
                    ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again ");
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
     * The dialog cannot be cancelled, so only the "ok" button closes it; setPadding takes pixel
     * values.
     */
    public void showMessageDialog(Context activity, String msg) {

        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false);
        TextView tv = new TextView(activity);
        tv.setText(msg);
        tv.setPadding(10, 28, 10, 10);
        tv.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        tv.setTextSize(15f);
        alertDialogBuilder.setView(tv);

        alertDialogBuilder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Replaces whatever is in R.id.frameLayout and tags the entry "successful". Adding it to the
     * back stack lets Back return to this screen.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment, "successful");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("successful");
        fragmentTransaction.commit();


    }


    /**
     * A three-step GET request. onPreExecute shows a progress dialog; doInBackground builds the
     * URL, calls ServiceHandler and parses the reply into status, Msg or errormsg; onPostExecute
     * either navigates to the success screen or shows errormsg.
     */
    private class ForgotPasswordService extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        /**
         * The base URL already carries TxnType, so later parameters are joined with "&".
         */
        private String URL = ConstantDeclaration.url + "?TxnType=MAILFORGETPIN";
        String regId;
        String Msg;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is fixed when the task object is created, not when it executes.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ah_firebase", 0);
            regId = sharedPreferences.getString("regId", "");


            try {
                // As in ForgotPIN, a failure to show the dialog is ignored so the task still runs.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                ServiceHandler sh = new ServiceHandler();

                try {

                    // MOBILENO is URL-encoded and sent in clear text. Msg is the encrypted
                    // pipe-delimited string
                    // "MOBILENO=…|EMAIL=|TOTYPE=M|MACHINEIP=…|REGIDGCM=…|TDTSM=…", where REGIDGCM
                    // takes the stored customer_id. If this step throws, the URL keeps only
                    // TxnType and the call is still made.
                    URL = URL + "&MOBILENO=" + URLEncoder.encode(etdMobileNumber.getText().toString(), "UTF-8") + "&Msg=" + AES.encrypt("MOBILENO="
                            + etdMobileNumber.getText().toString() + "|EMAIL=|TOTYPE=M|MACHINEIP=" + ip + "|REGIDGCM=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, "") + "|TDTSM=" + currentDateandTime, "YOUR_AES_KEY_16B");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Log.debugMode.equals("true")) {
                    Log.e("URL:",""+URL);
                }

                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ","> " + jsonStr);
                }

                if (jsonStr != null) {

                    // A reply containing an HTML doctype is treated as a server error page rather
                    // than JSON. Its message is posted to the UI thread because doInBackground
                    // runs off the main thread.
                    if (jsonStr.contains("<!DOCTYPE html>")) {


                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                            }
                        });


                    } else {

                        try {

                            JSONObject jsonObject = new JSONObject(jsonStr);

                            // On "00" the decrypted Msg is only logged. Otherwise errormsg is
                            // decrypted, parsed as JSON, and reduced to its "error" value, which
                            // onPostExecute later displays.
                            status = jsonObject.get("status").toString();

                            if (status.equalsIgnoreCase("00")) {

                                Msg = jsonObject.get("Msg").toString();
                                Msg = AES.decrypt(Msg, "YOUR_AES_KEY_16B");

                                if (Log.debugMode.equals("true")) {
                                    Log.e("Message",""+Msg);
                                }

                            } else {
                                errormsg = jsonObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, "YOUR_AES_KEY_16B");

                                JSONObject jsonObjectMsg = new JSONObject(errormsg);
                                errormsg = jsonObjectMsg.get("error").toString();

                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG",""+errormsg);
                                }

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }


                } else {
                    // A null jsonStr means ServiceHandler returned no data.
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler","Couldn't get any data from the url");
                    }
                    MESSAGE = "Sometning went wrong.";
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                }

            } catch (Exception e) {
                // Any uncaught exception returns null, but onPostExecute still runs with whatever
                // status was set.
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                dialog.dismiss();

                // "00" opens FragmentSuccessfullScreen with WHICH_SCREEN set to "ForgotMpin". When
                // status is null the exception is swallowed, with the dialog already dismissed.
                if (status.equals("00")) {
                    Bundle b = new Bundle();
                    b.putString("WHICH_SCREEN","ForgotMpin");
                    replaceScreen(new FragmentSuccessfullScreen(),b);

                } else {

                    ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
                }

            }catch (Exception e){

            }
        }
    }
}
