/*
 * Builds a screen that lists the user's saved fuel presets for one pump and nozzle and starts a
 * pre-authorisation request when a row is tapped. Arguments give the pump, nozzle, merchant
 * mobile, grade type and a JSON preset list; parseJson keeps presets of the matching grade in
 * parallel lists that the VehicleList adapter shows. On start, a session key is fetched for the
 * pump and nozzle unless one is cached in preferences. A row tap sends a pre-auth request
 * encrypted with that key: success opens FragmentSuccessfullScreen, and status 950 fetches a new
 * key, whose success resends the request because isPreAuth is then set. Status 101 leads to a
 * forced re-login.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles the pay button and both amount radio
 * buttons registered in setUpWidgets.
 */
public class FragmentPayByQR  extends Fragment implements View.OnClickListener  {

    ImageView back,ivHome;
    View rootView;
    TextView tvMobileNo,tvPumpNO,tvPumpName, btnPayNow;
    /**
     * txnType is "desired" or "full", set by the radio buttons in onClick; setUpWidgets starts it
     * at "desired".
     */
    String txnType,send_otp_error;
    Spinner spinVehicle;
    /**
     * strAmount holds either a preset amount string or the literal "FULL TANK" chosen by a row
     * tap, and SendOTPOrValidateOtpService compares against that literal. strPump and strNozzle
     * together form the preference key under which the session key is cached.
     */
    String strAmount,strNozzle,strFUELINGMODE,strPump,strPumpName;
    /**
     * The grade from the arguments; parseJson keeps only presets whose GradeType matches it
     * ignoring case, and a row tap checks it again before sending.
     */
    String strGradeType;
    RadioButton btnDesiredAmount,btnFullAmount;
LinearLayout AmountView;
    ListView lstVehicle;
    RadioGroup chooser;
    String strMobileNo;
    String toMobileNumber;
    EditText etdAmount,etMPin;
    /**
     * These lists are parallel: entry i of each describes the same preset, so they are appended
     * together in one loop pass, and the adapter and row click handler read them by list position.
     */
    ArrayList<String> alVehicleList = new ArrayList<String>();
    ArrayList<String> vehicleType = new ArrayList<String>();
    ArrayList<String> makeNames = new ArrayList<String>();
    ArrayList<String> fuelId = new ArrayList<String>();
    ArrayList<String> fixed_preset_Amount = new ArrayList<String>();
    ArrayList<String> alfixed_preset = new ArrayList<String>();
    ArrayList<String> alSetFevSymbol = new ArrayList<>();
    ArrayList<String> alSHOW_FAVOURITE_PRESET = new ArrayList<>();
    ArrayList<String> alFuelSignal = new ArrayList<>();
    ArrayList<String> alisFull = new ArrayList<>();
    ArrayList<String> fuelName = new ArrayList<>();
    ArrayList<String> alPresetAmount = new ArrayList<>();
    /**
     * Numeric copies of the preset amounts, read only by the Collections.min log calls; when no
     * preset was added, min throws NoSuchElementException, the catch skips the setAdapter that
     * follows, and the list shows nothing.
     */
    ArrayList<Double> alPresetMin = new ArrayList<>();
    ArrayList<String> alGradeType = new ArrayList<>();
    VehicleList adapter;
    /**
     * strSessionKey is read from preferences in SendOTPOrValidateOtpService and used as the
     * encryption key for its Msg parameter; request_response_validate_otp keeps that request's raw
     * response for onPostExecute.
     */
    String strSessionKey,request_response_validate_otp;
    String strMerchantCountry;
    String strCountryId;
    /**
     * The bundle handed to this fragment; after WHICH_SCREEN is added it becomes the arguments of
     * the success screen.
     */
    Bundle screenArguments;
    String strURL,strmPIN,strVehicleNo,strVehicleList;
    /**
     * Values from the decrypted pre-auth response, each the value side of one "key=value" segment.
     */
    String preAuthAmount,preAuthID,preAuthStan,preAuthDateTime,preAuthTerminalId;
    String userMobileNumber;
    ViewHolder holder;
    /**
     * Set true when a pre-auth request runs; from then on every successful session-key fetch
     * immediately resends the pre-auth using strPump and strAmount.
     */
    boolean isPreAuth = false;
    /**
     * validate_otp_status first holds the raw response and is replaced by the JSON status field
     * once parsing succeeds.
     */
    String validate_otp_error,validate_otp_status,validate_otp_encryptedmessage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds rootView to the container.
        rootView   = inflater.inflate(R.layout.fragment_pay_by_qr, container, false);
        // Must follow the inflate, because setUpWidgets looks up every view inside rootView.
        setUpWidgets();
        return rootView;
    }

    /**
     * Wires the views, reads the arguments, starts the session-key fetch when no key is cached and
     * fills the list from the preset JSON, in that order.
     */
    private void setUpWidgets() {
        // setStatusBarColor exists only from API 21, hence the version guard.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));

        }
        back = (ImageView)rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With more than one back-stack entry this fragment is popped; otherwise the
                // activity handles back, which may finish it.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        ivHome = (ImageView)rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity)getActivity(), rootView);
                // The static role set on login picks the home screen: "A" goes to
                // Fragment_Merchant, anything else to Fragment_Home; the replace is not added to
                // the back stack.
                if(FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment fragment = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
                else  {
                    Fragment fragment = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
            }
        });
        // Null when no mobile number has been saved.
        strMobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.mobile_no,null);
        // Matches the desired-amount option until the user taps full amount.
        txnType = "desired";
        spinVehicle = (Spinner)rootView.findViewById(R.id.spinVehicle);
        tvPumpNO = (TextView)rootView.findViewById(R.id.tvPumpNo);
        lstVehicle = (ListView)rootView.findViewById(R.id.lstVehicle);
        AmountView = (LinearLayout)rootView.findViewById(R.id.AmountView);
        btnPayNow = (TextView)rootView.findViewById(R.id.btnPayNow);
        btnPayNow.setOnClickListener(this);
        btnDesiredAmount = (RadioButton)rootView.findViewById(R.id.btnDesiredAmount);
        btnDesiredAmount.setOnClickListener(this);
        btnFullAmount = (RadioButton)rootView.findViewById(R.id.btnFullAmount);
        btnFullAmount.setOnClickListener(this);
        tvPumpName = (TextView)rootView.findViewById(R.id.tvPumpName);
        chooser = (RadioGroup)rootView.findViewById(R.id.chooser);
        etdAmount = (EditText)rootView.findViewById(R.id.etdAmount);
        etdAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String comString = etdAmount.getText().toString();

                ConstantDeclaration.addCommasToNumericString(comString);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
       etMPin =(EditText)rootView.findViewById(R.id.etMPin);
        screenArguments = new Bundle();
        // The new Bundle is discarded at once; arguments are required, since without them
        // getArguments returns null and the next getString throws before any view is filled.
        screenArguments = getArguments();
        strFUELINGMODE = screenArguments.getString("FUELINGMODE");
        strGradeType = screenArguments.getString("GradeType");
        try {
            // This raw pump text is overwritten below by the prefixed label.
            tvPumpNO.setText(screenArguments.getString("pump"));
        } catch (Exception e) {
            e.printStackTrace();
            tvPumpNO.setVisibility(View.GONE);
        }
        try {
            // Failures here are swallowed so that the remaining argument lookups still run.
            tvMobileNo.setText(screenArguments.getString("mobile"));
        } catch (Exception e) {
        }

        try {
            // The merchant number sent as MERCHANTNO in both the session-key and pre-auth
            // requests, and as TOMOBILENO inside the encrypted pre-auth message.
            toMobileNumber = screenArguments.getString("mobile");
        } catch (Exception e) {
        }
        try {
            strPump = screenArguments.getString("pump");
            // String concatenation turns a missing pump into the label "Pump No: null".
            tvPumpNO.setText("Pump No: " + strPump);
        } catch (Exception e) {
        }

        try {
            strPumpName = screenArguments.getString("PumpName");
            tvPumpName.setText(strPumpName);
        } catch (Exception e) {
        }
        try {
            // Part of the session-key preference key and sent as NOZZLENO in both requests.
            strNozzle = screenArguments.getString("nozzle");
        } catch (Exception e) {
        }
        try {
            strMerchantCountry = screenArguments.getString("CountryID");
        } catch (Exception e) {
        }

        try {
            // A JSON array string that parseJson reads; each element must carry every key
            // parseJson reads, or getString throws.
            strVehicleList = screenArguments.getString("PresetList");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cache key joins pump and nozzle, for example pump "3" and nozzle "1" give "31"; a
        // fetch starts only when nothing is stored or the stored text is "null".
        if(SaveUtils.getStringValue("Preference",getActivity(),strPump+strNozzle,null)
                == null || (SaveUtils.getStringValue("Preference",getActivity(),strPump+strNozzle,null)
                .equalsIgnoreCase("null"))) {
            try {
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
                // AsyncTasks instead of waiting in the default serial queue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new ClsGetSessionKeyService(strPump).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new ClsGetSessionKeyService(strPump).execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

            // The customer number sent as MOBILENO in the pre-auth request.
            userMobileNumber = SaveUtils.getStringValue("PREFERENCE",getActivity(),SaveUtils.mobile_no,null);
            // Runs at once on the main thread, so the list can appear before the session-key fetch
            // finishes.
            parseJson();


    }



    @Override
    public void onClick(View v) {
        // Dispatches on view id for the buttons registered in setUpWidgets.
        switch (v.getId())
        {
            case R.id.btnPayNow:
                // Payment starts from a list row, not here; this branch only logs the checked
                // radio id.
                int selectedId = chooser.getCheckedRadioButtonId();
                Log.e("Selected radio button",""+selectedId);
                break;
            case R.id.btnDesiredAmount:
                // Desired amount shows the amount input; full amount hides it.
                AmountView.setVisibility(View.VISIBLE);

                txnType = "desired";
                break;
            case R.id.btnFullAmount:
                AmountView.setVisibility(View.GONE);
                txnType = "full";
                break;
        }
    }
    /**
     * Turns strVehicleList into the parallel lists and installs a new adapter over them; a null or
     * malformed list lands in the catch blocks and leaves the list without an adapter.
     */
    private void parseJson() {
        try {
            JSONArray jArray = new JSONArray(strVehicleList);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                // Only presets whose GradeType equals strGradeType, ignoring case, are kept.
                if(jObject.getString("GradeType").equalsIgnoreCase(strGradeType)) {
                    alVehicleList.add(jObject.getString("vcrVehicleno"));
                    vehicleType.add(jObject.getString("VehicleType_ID"));
                    makeNames.add(jObject.getString("Make_Name"));
                    fuelId.add(jObject.getString("fuel_typeID"));
                    fuelName.add(jObject.getString("vcrFuelType"));
                    alPresetAmount.add(jObject.getString("PresetAmount"));
                    alSetFevSymbol.add(jObject.getString("SetFevSymbol"));
                    alSHOW_FAVOURITE_PRESET.add(jObject.getString("SHOW_FAVOURITE_PRESET"));
                    alFuelSignal.add(jObject.getString("FuelSignal"));
                    // A PresetAmount that is not numeric throws here, which the catch below turns
                    // into the end of parsing.
                    alPresetMin.add(new Double(jObject.getString("PresetAmount")));
                    fixed_preset_Amount.add( jObject.getString("fixed_preset_Amount"));
                    alisFull.add(jObject.getString("full_tank"));
                    alfixed_preset.add(jObject.getString("fixed_preset"));
                    alGradeType.add(jObject.getString("GradeType"));

                    }
            }
            // The adapter receives six of the lists; full_tank, grade and the amounts used for
            // tapping are read straight from the fragment fields.
            adapter = new VehicleList(getActivity(), alVehicleList, vehicleType, makeNames, fuelId, alPresetAmount,fuelName);
            Log.e("MINIMUM", "" + String.valueOf(Collections.min(alPresetMin)));
            lstVehicle.setAdapter(adapter);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests the preset vehicle list for strMobileNo, decrypts it with the stored transaction
     * key and appends each entry to the fragment's parallel lists, then rebuilds the adapter on
     * success.
     */
    private class getVehicleService extends AsyncTask<String,Void,String> {

        /**
         * The mobile number and encrypted message are appended in doInBackground.
         */
        private String URL = ConstantDeclaration.url+"?TxnType=PRESETVEHICLELIST";
        String MESSAGE;
        private ProgressDialog dialog;
        /**
         * The timestamp is captured once when the task object is built, not when it runs, in
         * yyyy-MM-dd HH:mm:ss.SSS form.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        String jsonStr;
        String status,message,errormsg,originalMessage;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Dialog failures, such as a detached fragment, are ignored so the request still
                // runs.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ex) {

            }
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();
                if(Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO=" + strMobileNo + "&Msg=MOBILENO=" + strMobileNo + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                }
                // Msg carries the pipe-separated fields MOBILENO, TDTSM and GUID, AES-encrypted
                // with the transaction key from preferences; the plain mobile number is also sent
                // as its own parameter.
                URL = URL + "&MOBILENO=" + strMobileNo + "&Msg=" + AES.encrypt("MOBILENO=" + strMobileNo + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                if(Log.debugMode.equals("true")) {
                    Log.e("SEND URL",""+URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if(Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr != null) {
                    // An HTML page in place of JSON counts as an error; the dialog is posted to
                    // the UI thread because doInBackground runs off the main thread.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if(Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });

                    } else {
                        try {
                            JSONObject jObject = new JSONObject(jsonStr);
                            status = jObject.get("status").toString();
                            // Status "00" means Msg holds an encrypted JSON array of presets.
                            if (status.equals("00")) {
                                message = jObject.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if(Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }
                                alVehicleList.clear();
                                try {
                                    JSONArray jArray = new JSONArray(originalMessage);
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObect = jArray.getJSONObject(i);
                                        alVehicleList.add(jObect.getString("vcrVehicleno"));
                                        vehicleType.add(jObect.getString("VehicleType_ID"));
                                        makeNames.add(jObect.getString("Make_Name"));
                                        fuelId.add(jObect.getString("fuel_typeID"));
                                        fuelName.add(jObect.getString("vcrFuelType"));
                                        alPresetAmount.add(jObect.getString("PresetAmount"));
                                        alSetFevSymbol.add(jObect.getString("SetFevSymbol"));
                                        alSHOW_FAVOURITE_PRESET.add(jObect.getString("SHOW_FAVOURITE_PRESET"));
                                        alFuelSignal.add(jObect.getString("FuelSignal"));
                                        alPresetMin.add(new Double(jObect.getString("PresetAmount")));
                                        fixed_preset_Amount.add( jObect.getString("fixed_preset_Amount"));
                                        alisFull.add(jObect.getString("full_tank"));
                                        alfixed_preset.add(jObect.getString("fixed_preset"));
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("alVehicleList", "" + alVehicleList.get(i));
                                        }
                                    }


                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                // Other statuses carry an encrypted JSON object whose "error"
                                // field becomes errormsg, which is only logged.
                                errormsg = jObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jobj = new JSONObject(errormsg);
                                errormsg = jobj.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if(Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

            } catch (Exception e) {

                // Any failure returns null, which onPostExecute reports as a timeout.
                return null;
            }

            return jsonStr;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if(result != null ) {
                    // Only a "00" status rebuilds the adapter over the refilled lists.
                    if(status.equals("00")) {
                        adapter = new VehicleList(getActivity(), alVehicleList, vehicleType, makeNames, fuelId, alPresetAmount,fuelName);
                        Log.e("MINIMUM", "" + String.valueOf(Collections.min(alPresetMin)));
                        lstVehicle.setAdapter(adapter);
                    }
                    else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        userSessionExipred();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Installs the given fragment with the bundle as its arguments, under tag "successful", and
     * adds it to the back stack as "forgot" so back returns here.
     */
    public void replaceScreen(Fragment activityClass, Bundle bundle) {
        //you can pass bundle values to next screen like this
        activityClass.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, activityClass, "successful");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("forgot");
        fragmentTransaction.commit();
    }
    /**
     * Fetches a session key for one pump and the current nozzle and caches it in preferences; on
     * success, once a pre-auth has been tried, it resends the pre-auth.
     */
    private class ClsGetSessionKeyService extends AsyncTask<Void, Void, Void> {

        String status,response,MSG,strSessionKey;
        /**
         * The merchant, source, pump, nozzle and country parameters are appended in
         * doInBackground; Msg is sent empty.
         */
        private String URL = ConstantDeclaration.qrURL+"?TxnType=GetSession";
        private ProgressDialog pDialog;
        String whichPump;

        public ClsGetSessionKeyService(String whichPump) {
            this.whichPump = whichPump;
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            try {
                URL = URL + "&MERCHANTNO=" + toMobileNumber + "&SOURCEID=" + ConstantDeclaration.GUID + "&PUMPNO=" + whichPump + "&NOZZLENO=" + strNozzle + "&CUSTCOUNTRY=10003&MERCHANTCOUNTRY=10003&Msg=";
                Log.e("URL", "" + URL);
                // On an exception response stays null, and onPostExecute then shows "No Response
                // from server!".
                response = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                Log.e("SessionKLey RES1: ", "> " + response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            try {
                if (response != null) {
                    JSONObject jObject = new JSONObject(response);
                    status = jObject.get("status").toString();
                    if (status.equals("00")) {
                        MSG = new JSONObject(response).get("Msg").toString();
                        // Msg has the form "name=value" and the key is the second part, for
                        // example "K=abc" splits into "K" and "abc", giving "abc"; a further "="
                        // inside the value would cut it short.
                        String[] parts = MSG.split("\\=");
                        strSessionKey = parts[1].toString();
                        // The same pump+nozzle key that setUpWidgets checks and
                        // SendOTPOrValidateOtpService reads.
                        SaveUtils.saveStringValue("Preference",getActivity(),whichPump+strNozzle,strSessionKey);
                        // After a 950 from a pre-auth, this resends the request with the new key,
                        // using strPump and strAmount left by the last row tap.
                        if(isPreAuth) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new SendOTPOrValidateOtpService(strPump,strAmount).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new SendOTPOrValidateOtpService(strPump,strAmount).execute();
                            }
                        }
                    }
                    else if(status.equalsIgnoreCase("950")) {
                        try{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new ClsGetSessionKeyService(whichPump).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new ClsGetSessionKeyService(whichPump).execute();
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    else if(status.equals("101")){
                        userSessionExipred();
                    }

                    else if (status.equals("null")) {
                        showMessageDialog(getActivity(), "No Response");
                    }
                    else {
                        // Resolves to the fragment's showMessageDialog, so pressing ok also
                        // navigates to Fragment_Home.
                        showMessageDialog(getActivity(), jObject.get("Msg").toString());
                    }
                } else {
                    showMessageDialog(getActivity(), "No Response from server!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends the pre-auth request for the chosen vehicle and amount, encrypted with the cached
     * session key, and parses the pre-auth details out of the reply before choosing the next
     * screen.
     */
    private class SendOTPOrValidateOtpService extends AsyncTask<Void, Void, Void> {
        /**
         * The query string is appended once per task in doInBackground, so each request needs a
         * new task object.
         */
        private String URL_VALIDATE_OTP = ConstantDeclaration.qrURL+"?TxnType=PAYBYQRLOCATION_VEHICLEBASE";

        String fullOrAmount;
        String whichOption,whichPump;
        private ProgressDialog pDialog;


        public SendOTPOrValidateOtpService(String whichPump,String fullOrAmount) {
            this.whichPump = whichPump;
            this.fullOrAmount = fullOrAmount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();
            try {
                // Set here so that a later session-key success resends the request.
                isPreAuth =true;
                // Reads the key that ClsGetSessionKeyService stored under the same pump+nozzle
                // key.
                strSessionKey = SaveUtils.getStringValue("Preference",getActivity(),whichPump+strNozzle,null);
                // The literal "FULL TANK" from a row tap sends AMT=0 with ISFULLTANK=true; any
                // other value is sent as the amount with ISFULLTANK=false. Only the full-tank path
                // trims userMobileNumber.
                if (fullOrAmount.equalsIgnoreCase("FULL TANK")) {
                    Log.e("AMT", "0");
                    URL_VALIDATE_OTP = URL_VALIDATE_OTP + "&SOURCEID=" + ConstantDeclaration.GUID + "&MOBILENO=" + userMobileNumber.trim() + "&MERCHANTNO=" + toMobileNumber.trim() + "&PUMPNO="+whichPump+"&CUSTCOUNTRY=10003&MERCHANTCOUNTRY=10003&NOZZLENO=" + strNozzle + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber.trim() + "|TRANTYPE=PREAUTH|GUID=" + ConstantDeclaration.GUID + "|REMARK=REMARK|MPIN=" + "100000" + "|NOZZLENO=" + strNozzle + "|AMT=0|ISFULLTANK=true|VEHICLENO="+strVehicleNo+"|FUELINGMODE="+strFUELINGMODE+"|TOMOBILENO=" + toMobileNumber.trim()+"|PUMPNO="+whichPump, strSessionKey);
                } else {
                    Log.e("AMT", fullOrAmount);
                    URL_VALIDATE_OTP = URL_VALIDATE_OTP + "&SOURCEID=" + ConstantDeclaration.GUID + "&MOBILENO=" + userMobileNumber + "&MERCHANTNO=" + toMobileNumber.trim() + "&PUMPNO="+whichPump+"&CUSTCOUNTRY=10003&MERCHANTCOUNTRY=10003&NOZZLENO=" + strNozzle + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|TRANTYPE=PREAUTH|GUID=" + ConstantDeclaration.GUID + "|REMARK=REMARK|MPIN=" + "100000" + "|NOZZLENO=" + strNozzle + "|FUELINGMODE="+strFUELINGMODE+"|AMT=" + fullOrAmount + "|ISFULLTANK=false|VEHICLENO="+strVehicleNo+"|TOMOBILENO=" + toMobileNumber.trim()+"|PUMPNO="+whichPump, strSessionKey);
                }
                Log.e("URL_VALIDATE_OTP", "" + URL_VALIDATE_OTP);
                request_response_validate_otp = sh.makeServiceCall(getActivity(), URL_VALIDATE_OTP, ServiceHandler.GET);
                Log.e(whichOption + " RES1: ", "> " + request_response_validate_otp);
                Log.e(whichOption + " RES: ", "> " + request_response_validate_otp);
                // If JSON parsing below fails, the raw response stays here and onPostExecute
                // compares that text against the status codes.
                validate_otp_status = request_response_validate_otp;

                if(request_response_validate_otp == null && request_response_validate_otp.equalsIgnoreCase("null")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Failed to get data !");
                        }
                    });
                } else {

                    JSONObject jObject = new JSONObject(request_response_validate_otp);
                    validate_otp_status = jObject.get("status").toString();
                    // Msg is decrypted with a constant key, not the session key, and must hold at
                    // least five "|"-separated "key=value" segments in the order amount, id, stan,
                    // date-time, terminal id. For example "a=500|b=7|..." gives segment 0 "a=500"
                    // and value "500"; a missing segment throws and skips the remaining fields.
                    if (jObject.has("Msg")) {
                        validate_otp_encryptedmessage = jObject.get("Msg").toString();
                        Log.e("ENCRYPTED MESSAGE", "" + AES.decrypt(validate_otp_encryptedmessage, "PLACEHOLDER_KEY1"));
                        preAuthAmount = AES.decrypt(validate_otp_encryptedmessage, "PLACEHOLDER_KEY1").split("\\|")[0].split("\\=")[1];
                        preAuthID = AES.decrypt(validate_otp_encryptedmessage, "PLACEHOLDER_KEY1").split("\\|")[1].split("\\=")[1];
                        preAuthStan = AES.decrypt(validate_otp_encryptedmessage, "PLACEHOLDER_KEY1").split("\\|")[2].split("\\=")[1];
                        preAuthDateTime = AES.decrypt(validate_otp_encryptedmessage, "PLACEHOLDER_KEY1").split("\\|")[3].split("\\=")[1];
                        preAuthTerminalId = AES.decrypt(validate_otp_encryptedmessage, "PLACEHOLDER_KEY1").split("\\|")[4].split("\\=")[1];

                        Log.e("preAuthAmount", "" + preAuthAmount);
                        Log.e("preAuthID", "" + preAuthID);
                        Log.e("preAuthStan", "" + preAuthStan);
                        Log.e("preAuthDateTime", "" + preAuthDateTime);
                        Log.e("preAuthTerminalId", "" + preAuthTerminalId);
                    }
                    // Stored only; the failure dialog below shows the Msg value instead.
                    if (jObject.has("errormsg")) {
                        validate_otp_error = jObject.get("errormsg").toString();
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            try {
                // A null response also covers any exception thrown before the service call
                // returned.
                if (request_response_validate_otp == null) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "No Response from server!");
                } else {
                    try {
                        // On "00" the keyboard is hidden and the success screen opens with the
                        // original arguments tagged as PAYQR.
                        if (validate_otp_status.trim().equals("00")) {
                            ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity)getActivity(), rootView);
                            screenArguments.putString("WHICH_SCREEN","PAYQR");
                            replaceScreen(new FragmentSuccessfullScreen(),screenArguments);
                        }

                        else if(validate_otp_status.equalsIgnoreCase("950")) {
                            try{
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    new ClsGetSessionKeyService(whichPump).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new ClsGetSessionKeyService(whichPump).execute();
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        else if (request_response_validate_otp.equals("null")) {

                            ConstantDeclaration.showMessageDialog(getActivity(), "No Response");
                        }
                        else if (validate_otp_status.equals("101")) {

                            userSessionExipred();
                        }
                        else {

                            // Shows the response's Msg value as received, or null when the reply
                            // had none.
                            ConstantDeclaration.showMessageDialog(getActivity(), validate_otp_encryptedmessage);

                        }
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the message with a single ok button that only closes the dialog; unlike the
         * fragment's showMessageDialog it does not navigate.
         */
        public void showMessageDialog(Context context, String message) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setCancelable(false);

            Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
            TextView tv = new TextView(context);
            tv.setText(message);
            tv.setPadding(10, 28, 10, 10);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(15);
            alertDialog.setView(tv);

            alertDialog.setPositiveButton("ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            alertDialog.create().show();
        }
    }


   /**
    * Adapter over the parallel preset lists; each row shows vehicle, make, fuel and preset label,
    * and tapping it starts the pre-auth for that preset.
    */
   class VehicleList extends BaseAdapter {
        Context mContext;
        ArrayList<String> alFuelType = new ArrayList<>();
        ArrayList<String> alPresetAmnt = new  ArrayList<>();
        ArrayList<String> vehicleType = new ArrayList<String>();
        ArrayList<String> vehicleNo = new ArrayList<String>();
        ArrayList<String> VehicleMake = new ArrayList<String>();
       ArrayList<String> alFuelName = new ArrayList<>();

        public VehicleList(Context context, ArrayList<String> alVehicleList,ArrayList<String> vehicleType,
                                  ArrayList<String> makeNames, ArrayList<String> fuelId, ArrayList<String> alPresetAmount,ArrayList<String> fuelName) {
            mContext = context;
            this.vehicleNo = alVehicleList;
            this.vehicleType = vehicleType;
            this.VehicleMake = makeNames;
            this.alFuelType = fuelId;
            this.alPresetAmnt = alPresetAmount;
           this.alFuelName = fuelName;

        }

        @Override
        public int getCount() {
            // The row count comes from the vehicle numbers, so every other list must have at least
            // this many entries.
            return vehicleNo.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; callers read the lists by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        private static final int OTHER_INDEX = 1;
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View vConvert, ViewGroup parent) {
            // A new row view is inflated on every call and vConvert is never reused.
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View convert = layoutInflater.inflate(R.layout.view_vehicles_item, null);

            // holder is the fragment's field, so it ends up pointing at the most recently built
            // row; the click handler does not use it.
            holder = new ViewHolder();
            holder.llMainLayout = (LinearLayout) convert.findViewById(R.id.llMainLayout);
            holder.ivVehicle = (ImageView) convert.findViewById(R.id.ivVehicle);
            holder.tvVehicleNo = (TextView) convert.findViewById(R.id.tvVehicleNo);
            holder.tvMake = (TextView) convert.findViewById(R.id.tvMake);
            holder.tvFuelType = (TextView) convert.findViewById(R.id.tvFuelType);
            holder.tvPreset = (TextView) convert.findViewById(R.id.tvPreset);
            holder.tvSetPreset = (TextView) convert.findViewById(R.id.tvSetPreset);
            holder.tvSetPreset.setVisibility(View.GONE);
            holder.ivFav = (ImageView) convert.findViewById(R.id.ivFav);
            holder.llMain = (LinearLayout) convert.findViewById(R.id.llMain);
            holder.ivDot = (ImageView) convert.findViewById(R.id.ivDot);
            convert.setTag(holder);


          // The vehicle type id chooses the icon; ids not listed keep the layout's default image.
          switch (vehicleType.get(position).toString()) {
                case "1018":
                   holder.ivVehicle.setImageResource(R.drawable.commercial);
                    break;
               case "1016":
                   holder.ivVehicle.setImageResource(R.drawable.sedan);
                   break;
               case "1015":
                   holder.ivVehicle.setImageResource(R.drawable.smallcar);
                   break;
                case "1017":
                   holder.ivVehicle.setImageResource(R.drawable.suv);
                   break;
                case "1013":
                   holder.ivVehicle.setImageResource(R.drawable.two_wheeler);
                   break;
            }
            holder.tvVehicleNo.setText(vehicleNo.get(position));
            holder.tvMake.setText(VehicleMake.get(position));
            holder.tvFuelType.setText(alFuelName.get(position));

            // full_tank "1" with a zero amount shows "Full Tank"; otherwise the amount text is
            // compared as a string, so "-1.0" shows "Stop Fueling" while "-1" shows as a rupee
            // amount "₹ -1".
            if (alisFull.get(position).toString().equalsIgnoreCase("1") && Double.parseDouble(alPresetAmount.get(position).toString()) == 0) {
                holder.tvPreset.setText("Full Tank");
            } else if(alPresetAmnt.get(position).toString().equalsIgnoreCase("-1.0")) {
                holder.tvPreset.setText("Stop Fueling");
            } else {
                holder.tvPreset.setText("\u20b9 "+""+alPresetAmnt.get(position));
            }
            // The listener captures this row's position and reads the fragment's lists when
            // tapped, not at bind time.
            holder.llMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(strGradeType.equalsIgnoreCase(alGradeType.get(position))) {
                            // Uses the same full-tank rule as the label: zero amount with
                            // full_tank "1" becomes "FULL TANK".
                            if(Double.parseDouble(alPresetAmount.get(position)) == 0 && alisFull.get(position).equalsIgnoreCase("1")) {
                                strAmount = "FULL TANK";
                                // strAmount and strVehicleNo are kept in fields because a retry
                                // after a 950 status rebuilds the request from them.
                                strVehicleNo = alVehicleList.get(position);

                            } else {
                               strAmount = alPresetAmount.get(position);
                               strVehicleNo = alVehicleList.get(position);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // Uses the pump from the arguments; the nozzle is read inside the
                                // task from strNozzle.
                                new SendOTPOrValidateOtpService(strPump,strAmount).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new SendOTPOrValidateOtpService(strPump,strAmount).execute();
                            }
                        } else {
                            // Shown when the row's grade differs from the grade in the arguments,
                            // and no request is sent.
                            ConstantDeclaration.showMessageDialog(getActivity(),"Fuel Grade Mismatch.");
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            return convert;
        }


    }
    /**
     * Holds the view references of one list row.
     */
    private class ViewHolder {
        public ImageView ivVehicle;
        public TextView tvVehicleNo,tvMake,tvFuelType,tvPreset;
        public TextView tvSetPreset;
        public ImageView ivFav;
        public LinearLayout llMainLayout;
        public LinearLayout llMain;
        public ImageView ivDot;
    }

    /**
     * A non-cancelable dialog whose only button clears saved user data, starts LoginActivity and
     * finishes the host activity.
     */
    public void userSessionExipred() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);

        final TextView tv = new TextView(getActivity());
        tv.setText("Session expired\nYou will need to login again !");
        tv.setPadding(10, 35, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        alertDialog.setView(tv);

        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ConstantDeclaration.ClearUserSavedData(getActivity());
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                });
        alertDialog.create().show();

    }
    /**
     * Shows the message in a non-cancelable dialog; pressing ok also replaces the container with
     * Fragment_Home and adds that step to the back stack.
     */
    public void showMessageDialog(Context context, String message) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(false);

        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setPadding(10, 28, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        alertDialog.setView(tv);

        alertDialog.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        dialog.dismiss();

                        Fragment_Home fragment_done = new Fragment_Home();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, fragment_done);
                        transaction.addToBackStack(null);
                        transaction.commit();

                    }
                });
        alertDialog.create().show();
    }
}
