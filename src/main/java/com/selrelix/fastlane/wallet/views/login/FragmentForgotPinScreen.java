/*
 * Shows a screen that takes a mobile number and starts one of three PIN-recovery requests. The
 * first is an encrypted REST call that leads to a PIN entry screen. The second is a GET request
 * asking the server to mail the PIN. The third is a GET request asking for an OTP, after which the
 * OTP screen opens. onClick checks the number, stores it in the static mobilenumber and picks the
 * flow from the view id. Each flow shows a non-cancelable progress dialog, encrypts its payload
 * with AES, decrypts the reply, and on status "00" moves on through replaceScreen; the two
 * AsyncTask classes pass their outcome from background to UI thread through the shared fields
 * status, jsonStr and errormsg.
 */
package com.selrelix.fastlane.wallet.views.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.FragmentEnterOtpScreen;

import java.io.UnsupportedEncodingException;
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

public class FragmentForgotPinScreen extends Fragment implements View.OnClickListener {

    View rootView;
    RelativeLayout datePickerLayout;
    EditText etdMobileNumber;
    String strSelectedDate;
    ProgressDialog dialog;
    TextView btnSubmit, txtDateOfBirth;
    /**
     * Holds the fragment's arguments bundle once setUpViews runs; ForgotPIN adds the mobile number
     * to it and passes it on to the next screen.
     */
    Bundle args;
    LinearLayout mainLayout;
    private int year;
    private int month;
    private int day;
    String message, errormsg;
    Calendar cal;
    TextView titleForgotPassword, txtOr;
    TextView txtForgotPinTitle;
    static final int DATE_PICKER_ID = 1111;
    Date date1;
    Date date2;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    Intent intent;
    String status;
    String jsonStr;
    String MESSAGE;
    String accepted_date;
    ImageView back;
    /**
     * Set in onCreateView from the Wi-Fi or mobile-data address and sent as MACHINEIP by
     * ForgotPasswordService.
     */
    String ip;
    /**
     * Static so the background thread of SendOtpService can read the number that onClick stored
     * just before starting it.
     */
    public static String mobilenumber;

    public static String originalMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is not attached here; the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_forgot_pin_screen, null, false);
        // Must run after rootView is inflated, because setUpViews looks up every control inside
        // rootView.
        setUpViews();
        getCalender();
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                ConstantDeclaration.hideKeyboard(getActivity(),
                        (AppCompatActivity) getActivity(), rootView);

                // With more than one back stack entry only this fragment is popped; otherwise the
                // activity handles back as a normal back press.
                int stackcount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                if (stackcount>1){
                    getActivity().getSupportFragmentManager().popBackStack();
                }else {
                    getActivity().onBackPressed();
                }


            }
        });

        // Get Connectivity Manager
        ConnectivityManager connManager1 = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager1.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null) {
            mMobile.isConnectedOrConnecting();
        }
        NetworkInfo mWifi = connManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Use the Wi-Fi address when Wi-Fi is up, else the mobile data address
        if (mWifi.isConnectedOrConnecting())
        {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        }else{
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        // debugMode is a string flag, so logging happens only when it equals "true" exactly.
        if (Log.debugMode.equals("true")) {
            Log.e("IP", ""+ ip);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, rebinding the click listeners and re-reading args
        // and the connection state.
        setUpViews();

    }

    /**
     * Seeds year, month and day with today's date so the date picker opens on it; month is
     * zero-based as Calendar stores it.
     */
    private void getCalender() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Builds an unpadded day-month-year string, adding one to the zero-based month: day 5, MONTH
     * value 2 and year y give "5-3-y".
     */
    public static String getDate(Calendar cal) {
        final String offset = cal.get(Calendar.DAY_OF_MONTH) + "-"
                + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR);
        return offset;
    }
    /** Binds the UI components. */
    private void setUpViews() {
        args = new Bundle();
        args = getArguments();


        cd = new ConnectionDetector(getActivity());
        // Connection state is read only when views are bound, not again at click time.
        isInternetPresent = cd.isConnectingToInternet();
        etdMobileNumber = (EditText) rootView.findViewById(R.id.etdMobileNumber);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);

        // All three controls share onClick, which tells them apart by view id.
        btnSubmit.setOnClickListener(this);
        rootView.findViewById(R.id.tvMailPassword).setOnClickListener(this);
        rootView.findViewById(R.id.tvResetByOtp).setOnClickListener(this);

    }

    /** click event perform in this method */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
            case R.id.tvMailPassword:
            case R.id.tvResetByOtp:

                if (etdMobileNumber.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(),
                            "Please enter Mobile Number ");
                } else if (etdMobileNumber.getText().toString().trim().length()<10) {
                    ConstantDeclaration.showMessageDialog(getActivity(),
                            "Please enter valid Mobile Number ");
                } else {
                    ConstantDeclaration.hideKeyboard(getActivity(),
                            (AppCompatActivity) getActivity(), rootView);

                    // Stored before any task starts, since SendOtpService reads this field rather
                    // than the EditText.
                    mobilenumber = etdMobileNumber.getText().toString().trim();
                    // Mail link runs ForgotPasswordService, OTP link runs SendOtpService, and the
                    // submit button falls through to the REST call ForgotPIN.
                    if (v.getId() == R.id.tvMailPassword) {
                        new ForgotPasswordService().execute();
                    } else if (v.getId() == R.id.tvResetByOtp) {
                        // the server sends the 4-digit OTP for this mobile number, then the OTP screen opens
                        new SendOtpService().execute();
                    } else {
                    // REST call
                    ForgotPIN(etdMobileNumber.getText().toString().trim());
                    }

                }

                break;
            default:
                break;
        }
    }

    /**
     * Returns a date picker opened on the stored year, month and day for DATE_PICKER_ID and null
     * for any other id.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                return new DatePickerDialog(getActivity(), pickerListener, year,
                        month, day);
        }
        return null;
    }

    /**
     * Keeps the picked date and shows it with the month moved to one-based: selectedMonth 0 and
     * day 7 give "7-1-year " on screen and "year-1-7" in strSelectedDate.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // set selected date into textview
            txtDateOfBirth.setText(new StringBuilder().append(day).append("-")
                    .append(month + 1).append("-").append(year).append(" "));

            strSelectedDate = year + "-" + (month + 1) + "-" + day;

        }
    };

    /**
     * Sends the number through the REST API with a JSON payload encrypted by AES and, on status
     * "00", opens FragmentUserPinSixScreen with the number under the key "mobile".
     */
    private void ForgotPIN(final String mobileNo) {

        try {
            dialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
        }

        // Timestamp with milliseconds goes into the payload as TDSM.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDate = simpleDateFormat.format(new Date());
        SaveUtils.getStringValue(
                SaveUtils.preferenceName, getActivity(),
                SaveUtils.mobile_no, "NA");

        // Only data is serialized, encrypted and sent; it carries the country id, customer id "0",
        // the number and the timestamp.
        ModelData1 data = new ModelData1();

        data.setCOUNTRYID("10003");
        data.setCUSTID("0");
        data.setMOBILENO(mobileNo);
        data.setTDSM(currentDate);

        ModelData1 data1 = new ModelData1();

        data1.setCOUNTRYID("10003");
        data1.setCUSTID("");
        data1.setMOBILENO(mobileNo);
        data1.setTDSM(currentDate);

        Gson gson = new Gson();
        String clearData = gson.toJson(data);
        gson.toJson(data1);

        try {

            String encryptedData = AES.encrypt(clearData, "YOUR_AES_KEY");

            // The encrypted JSON is the first constructor argument; the two other arguments are
            // left empty.
            ModelRequest request = new ModelRequest(encryptedData, "", "");

            // Retrofit on Android delivers this callback on the main thread, so the dialog and the
            // screen change can be handled directly.
            ClsApplication.apiManager.ForgotPIN(request, new Callback<ModelResponse>() {
                @Override
                public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {


                    try {

                        // A missing body, a failed decrypt or a reply without "Msg" throws here or
                        // below and lands in the catch, which dismisses the dialog and shows a
                        // generic message.
                        Log.e("Status", ""+response.body().getStatus());
                        Log.e("MSG", ""+response.body().getMsg());

                        dialog.dismiss();

                        // Status "00", compared without case, marks success; any other status is
                        // treated as an error whose message is encrypted.
                        if (response.body().getStatus().equalsIgnoreCase("00"))
                        {

                            String decryptedData = AES.decrypt(response.body().getMsg(), "YOUR_AES_KEY");
                            Log.e("Clear Msg", "" + decryptedData);

                            JSONObject jObj = new JSONObject(decryptedData);
                            String msg = jObj.getString("Msg");
                            Log.e("STRMSG", ""+msg);

                            args.putString("mobile", mobileNo);
                            replaceScreen(new FragmentUserPinSixScreen(), args);


                        }else {
                            // Error replies are decrypted with the transaction key saved in
                            // preferences, not with the key used for the request.
                            String transaction_key = SaveUtils.getStringValue(SaveUtils.preferenceName,
                                    getActivity(), SaveUtils.transactionKey, "");


                            String decryptedData = AES.decrypt(response.body().getMsg(), transaction_key);

                            ConstantDeclaration.showMessageDialog(getActivity(), decryptedData);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong.");
                    }

                }

                @Override
                public void onFailure(Call<ModelResponse> call, Throwable t) {

                    Log.e("ERROMESSage", ""+t.getMessage());
                    dialog.dismiss();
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


    /*replace fragments*/
    public void replaceScreen(Fragment fragment, Bundle args) {
        // Replaces the content of frameLayout and adds the change to the back stack, so back
        // returns to this screen; all three flows move on through here.
        fragment.setArguments(args);
        FragmentTransaction FT = getFragmentManager().beginTransaction();
        FT.replace(R.id.frameLayout, fragment, "registerSecondScreen");
        FT.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        FT.addToBackStack("registerSecondScreen");
        FT.commit();

    }





    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //================================== Forgot Password Starts Here ========================================

    /***
     * Async task class to get json by making HTTP call
     * */
    private class ForgotPasswordService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * Built per instance, and an AsyncTask runs only once, so the parameters appended in
         * doInBackground never pile up across clicks.
         */
        private String URL = ConstantDeclaration.url+"?TxnType=MAILFORGETPIN";
        String Msg;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * Taken when the task object is created, that is, when onClick starts the request.
         */
        String currentDateandTime = sdf.format(new Date());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // This dialog field hides the fragment's own dialog, so only this task's dialog is
                // dismissed in onPostExecute.
                dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected String doInBackground(String... arg0) {

            try {

                ServiceHandler sh = new ServiceHandler();
                // Cleared so a status left by an earlier request cannot decide this run's outcome.
                status = null;

                try
                {
                    // The number goes in clear in the query and again inside the encrypted,
                    // pipe-separated key=value message; if encryption throws, URL is left with
                    // only TxnType.
                    URL = URL + "&MOBILENO=" + etdMobileNumber.getText().toString() + "&Msg=" + AES.encrypt("MOBILENO=" + etdMobileNumber.getText().toString() + "|EMAIL=|TOTYPE=P|MACHINEIP=" + ip + "|REGIDGCM=" + ConstantDeclaration.CUSTOMER_ID+"|TDTSM="+currentDateandTime, "YOUR_AES_KEY");


                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                if (Log.debugMode.equals("true"))
                    Log.e("URL:", "" + URL);

                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL,
                        ServiceHandler.GET);

                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);

                if (jsonStr != null)
                {
                    // An HTML page in place of JSON is reported as a failure and leaves status
                    // null.
                    if(jsonStr.contains("<!DOCTYPE html>"))
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    }
                    else
                    {
                        try
                        {

                            // On "00" the decrypted Msg is only logged; on other statuses errormsg
                            // is decrypted, parsed as JSON and reduced to its "error" field for
                            // onPostExecute.
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equalsIgnoreCase("00"))
                            {
                                Msg = jsonObj.get("Msg").toString();
                                Msg = AES.decrypt(Msg, "YOUR_AES_KEY");
                                if (Log.debugMode.equals("true"))
                                    Log.e("Message", "" + Msg);

                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, "YOUR_AES_KEY");
                                JSONObject jsonObj2 = new JSONObject(errormsg);
                                errormsg = jsonObj2.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", "" + errormsg);
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }

                } else
                {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                    // doInBackground runs off the main thread, so the dialog is posted to the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            MESSAGE = "Sometning went wrong.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                }

                // The caller goes by status, not by this return value.
                return jsonStr;

            } catch(Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try
            {
                dialog.dismiss();
                // A null status, after an HTML or empty reply, throws here and the catch ignores
                // it; the message posted earlier is then the only feedback.
                if(status.equals("00"))
                {
                    // WHICH_SCREEN tells the success screen which flow finished.
                    FragmentSuccessfullScreen fragment3 = new FragmentSuccessfullScreen();
                    Bundle bundle = new Bundle();
                    bundle.putString("WHICH_SCREEN", "ForgotPassword");
                    replaceScreen(fragment3, bundle);
                }
                else
                {
                    MESSAGE = "Sometning went wrong.";
                    // Shows the decrypted "error" text that doInBackground stored in errormsg.
                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                }

            } catch(Exception e) {

            }

        }

    }

    /** Asks the server for the OTP of mobilenumber (ResendOTP, as the OTP screen's resend does) and opens the OTP screen. */
    private class SendOtpService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * Uses the ResendOTP transaction type with the same GET pattern as the mail flow.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=ResendOTP";
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());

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
        protected String doInBackground(String... arg0) {
            try {
                // Encrypted message carries the number, the GUID and the timestamp taken when the
                // task was created.
                URL = URL + "&MOBILENO=" + mobilenumber + "&Msg=" + AES.encrypt("MOBILENO=" + mobilenumber + "|GUID=" + ConstantDeclaration.GUID
                        + "|TDTSM=" + currentDateandTime, "YOUR_AES_KEY_16B");
                if (Log.debugMode.equals("true"))
                    Log.e("URL:", "" + URL);
                jsonStr = new ServiceHandler().makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);
                // A null, HTML or non-JSON reply throws here, and doInBackground returns null.
                JSONObject jsonObj = new JSONObject(jsonStr);
                status = jsonObj.get("status").toString();
                // Only a failing status reads errormsg, decrypting it and taking its "error"
                // field.
                if (!status.equals("00")) {
                    errormsg = new JSONObject(AES.decrypt(jsonObj.get("errormsg").toString(), "YOUR_AES_KEY_16B")).get("error").toString();
                }
                return jsonStr;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // A null result covers every exception in doInBackground, network failures
                // included, and is reported as a timeout.
                if (result == null) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again.");
                } else if (status.equals("00")) {
                    // The OTP screen gets the flow name FORGOTPIN under WHICH_SCREEN and the
                    // number under MOBILE_NUMBER.
                    Bundle otpArgs = new Bundle();
                    otpArgs.putString("WHICH_SCREEN", "FORGOTPIN");
                    otpArgs.putString("MOBILE_NUMBER", mobilenumber);
                    replaceScreen(new FragmentEnterOtpScreen(), otpArgs);
                } else {
                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                }
            } catch (Exception e) {
            }
        }
    }

}
