/*
 * Shows a form for ordering tag delivery for the vehicle IDs passed in the fragment arguments, and
 * sends the order to the server as an AES-encrypted GET request. setUpWidgets wires the views and
 * starts getCityList, which reads a cached JSON row from the local Room database and fills the
 * searchable city spinner. onItemSelected keeps the chosen city name in strSelectedCity. The pay
 * button's onClick checks the inputs and then runs TAGREQUESTService, which builds a
 * pipe-delimited request from the form fields, the selected vehicle IDs and the city. The task
 * then parses the reply and opens the success screen, a session-expired dialog or an error
 * message.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.Room;

import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.database.AppDatabase;
import com.selrelix.fastlane.wallet.database.data.AddMoneyOptions;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.City;
import com.selrelix.fastlane.wallet.model.ModelData;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the click listener for the pay button and as the item listener for the city spinner, so
 * both callbacks are declared on the fragment itself.
 */
public class Fragment_tag_delivery extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    View rootView;
    ImageView back, ivHome;
    Bundle fragmentArguments;
    EditText etTagQuantity, etEmail, etAddressOne, etAddressTwo, etLandmark, etPincode, etRemark;
    TextView btnPayNow;
    String userMobileNummber, strMaxTagCount;
    SearchableSpinner spinCity;
    ArrayAdapter adapter;
    /**
     * Starts empty and is set only by onItemSelected; the pay-button checks refuse to send the
     * order while it is still empty.
     */
    String strSelectedCity = "";
    /**
     * alCityId and alCityName are parallel lists filled together in getCityList, so the same index
     * refers to the same city in both; alCityName is the list the spinner adapter shows.
     */
    ArrayList alCity = new ArrayList();
    ArrayList alCityId = new ArrayList();
    ArrayList alCityName = new ArrayList();
    /**
     * Replaced in setUpWidgets by the "SELECTEDVEHICLEID" integer list from the arguments; its
     * size is the tag quantity and its items become the VEHICLEID value in the request.
     */
    ArrayList alSelectedVehicleId = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_delivery, container, false);
        setUpWidgets();
        return rootView;
    }

    private void setUpWidgets() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colours the status bar only on Lollipop and later, where Window.setStatusBarColor
            // exists; the flag is needed for the colour to take effect.
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

                // With more than one back-stack entry the top fragment is popped; otherwise the
                // activity handles back itself, which can close it.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        ivHome = rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                final FragmentTransaction fragmentTransaction;
                Fragment_Home obj_home = new Fragment_Home();
                // Replaces the container without adding to the back stack, so back does not return
                // to this form.
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, obj_home);
                fragmentTransaction.commit();
            }
        });

        fragmentArguments = new Bundle();
        // Overwrites the empty Bundle made on the line above; the arguments must contain
        // "SELECTEDVEHICLEID", or the size call below throws.
        fragmentArguments = getArguments();
        alSelectedVehicleId = fragmentArguments.getIntegerArrayList("SELECTEDVEHICLEID");
        Log.e("VehicleIdSize", "" + alSelectedVehicleId.size());
        userMobileNummber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, "");

        etTagQuantity = (EditText) rootView.findViewById(R.id.etTagQuantity);
        etTagQuantity.setText("Tag Quantity: "+String.valueOf(alSelectedVehicleId.size()));
        // The quantity is derived, not typed: three selected vehicles show "Tag Quantity: 3", and
        // the field is disabled so it cannot be edited.
        etTagQuantity.setEnabled(false);

        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        etEmail.setText(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.email_id, ""));

        etAddressOne = (EditText) rootView.findViewById(R.id.etAddressOne);
        etAddressTwo = (EditText) rootView.findViewById(R.id.etAddressTwo);
        etLandmark = (EditText) rootView.findViewById(R.id.etLandmark);
        etPincode = (EditText) rootView.findViewById(R.id.etPincode);
        etRemark = (EditText) rootView.findViewById(R.id.etRemark);

        btnPayNow = (TextView) rootView.findViewById(R.id.btnPayNow);
        btnPayNow.setOnClickListener((View.OnClickListener) this);

        spinCity = (SearchableSpinner) rootView.findViewById(R.id.spinCity);
        // Starts with the still-empty alCityName; getCityList fills the list and then sets a new
        // adapter.
        adapter = new ArrayAdapter(getActivity(), R.layout.spinner_textview_center, android.R.id.text1, alCityName);
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        spinCity.setAdapter(adapter);
        spinCity.setOnItemSelectedListener(this);

        // Loads the cities off the main thread, because Room does not allow database queries on
        // the main thread by default.
        new getCityList().execute();
    }

    /**
     * Reverse-geocodes one coordinate pair to at most one Address and logs its address line,
     * locality, admin area and postal code; nothing is returned or stored.
     */
    private void getCurrentAddress(double latitude, double longitude) {
        List<Address> listAddresses = null;
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try
        {
            listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
            try{
                Log.e("ADDRESS",""+listAddresses.get(0).getAddressLine(0));
            }catch (Exception e){
                e.printStackTrace();
            }
            String cityName = listAddresses.get(0).getLocality();
            String stateName = listAddresses.get(0).getAdminArea();
            String countryCode = listAddresses.get(0).getCountryName();
            String pincode = listAddresses.get(0).getPostalCode();
            String feature = listAddresses.get(0).getFeatureName();
            Log.e("CITY",""+cityName);
            Log.e("STATE",""+stateName);
            Log.e("Pincode",""+pincode);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private class getCityList extends AsyncTask<Void, Void, String > {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Opens the "fastlane_db" database for this single read and closes it in the
                // finally block, whether the read succeeds or throws.
                AppDatabase db = Room.databaseBuilder(getActivity(), AppDatabase.class, "fastlane_db").build();
                try {
                    List<AddMoneyOptions> alAddMoneyOptions = db.getOptionsDao().getAll();
                    // The city list is taken from the data string of the first stored
                    // AddMoneyOptions row; with no rows, get(0) throws and the catch returns null.
                    return alAddMoneyOptions.get(0).getData();
                } finally {
                    db.close();
                }
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Data",""+result);
            try {
                Gson gson = new Gson();
                // Gson returns null for a null input, so when the read failed, data.getCity()
                // throws here and the catch leaves the spinner empty.
                ModelData data = gson.fromJson(result, ModelData.class);
                if (data.getCity().size() > 0) {
                    alCityName.clear();
                    alCityId.clear();
                    for (int i = 0; i < data.getCity().size(); i++) {
                        // Each City is read once per list, so ID and name stay at the same index;
                        // the loop runs only when at least one city exists, so the old lists are
                        // cleared only when new ones replace them.
                        alCityId.add(((City) data.getCity().get(i)).getId());
                        alCityName.add(((City) data.getCity().get(i)).getName());
                    }
                    // A fresh adapter is set on the spinner so the filled alCityName is shown.
                    adapter = new ArrayAdapter(getActivity(), R.layout.spinner_textview_center, android.R.id.text1, alCityName);
                    adapter.setDropDownViewResource(R.layout.custom_spinner);
                    spinCity.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnPayNow:
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Checks run in this order and stop at the first failure, so only one message
                // dialog appears per tap.
                if (etTagQuantity.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter tag quantity.");
                } else if (etEmail.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter email address.");
                } else if (!ConstantDeclaration.isValid(etEmail.getText().toString().trim())) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid email address.");
                } else if (etAddressOne.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter Address");
                } else if (etLandmark.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter nearest landmark..");
                } else if (etPincode.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter pin-code.");
                } else if (etPincode.getText().toString().trim().length() < 6) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid pin-code.");
                } else if (strSelectedCity.equalsIgnoreCase("") || strSelectedCity.isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please select city.");
                } else {
                    new TAGREQUESTService().execute();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes alCityName because the adapter was built from that same list.
        strSelectedCity = alCityName.get(position).toString();
    }

    /**
     * Sends the order on a worker thread. Results travel to onPostExecute through the status and
     * errormsg fields, while failures found during the request are shown from doInBackground on
     * the UI thread.
     */
    private class TAGREQUESTService extends AsyncTask<String, Void, String> {
        String status, MESSAGE, Msg, errormsg, jsonStr;
        private ProgressDialog dialog;
        /**
         * Each tap creates a new task instance, so this base URL starts fresh every time and the
         * query parameters are appended only once.
         */
        private String URL = ConstantDeclaration.reqURL + "?TxnType=SDSTAGREQUEST";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is taken when the task object is built, just before execute, in a format
         * such as "2024-01-31 14:05:09.123"; it is sent as TDTSM.
         */
        String currentDateandTime = sdf.format(new Date());
        String strVehicleID;
        String regId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // Joins the IDs with commas: [12, 34, 56] gives "12,34,56". An empty list makes
                // get(0) throw; the outer catch then returns null and status stays null.
                strVehicleID = alSelectedVehicleId.get(0).toString();
                // the first id is already set above
                for (int i = 1; i < alSelectedVehicleId.size(); i++) {
                    strVehicleID = strVehicleID + "," + alSelectedVehicleId.get(i);
                }
                Log.e("Selected City",""+strSelectedCity);
                ServiceHandler sh = new ServiceHandler();

                try {
                    // This string is written only to the log; requestText below is the one that is
                    // encrypted and sent.
                    String clearTextUrl1 = "MOBILENO=" + userMobileNummber + "|EMAILID=" + etEmail.getText().toString().trim() + "|ADDRS1=" + etAddressOne.getText().toString().trim() +
                            "|ADDRS2=" + etAddressTwo.getText().toString().trim() + "|LANDMARK=" + etLandmark.getText().toString().trim() + "|PINCODE=" +
                            etPincode.getText().toString().trim() + "|CITY=" + strSelectedCity + "|TAGTYPE=1368|" +
                            "TAGNAME=|QUANTITY=" + alSelectedVehicleId.size() + "|VEHICLEID=" + strVehicleID + "|RATE=0|AMOUNT=0|REMARK=" + etRemark.getText().toString().trim() + "|" +
                            "COUNTRYID=10003|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime;
                    Log.e("CLEARURL", clearTextUrl1);
                    String requestText = "MOBILENO=" + userMobileNummber + "|EMAILID=" + etEmail.getText().toString().trim() + "|ADDRS1=" + etAddressOne.getText().toString().trim() +
                            "|ADDRS2=" + etAddressTwo.getText().toString().trim() + "|LANDMARK=" + etLandmark.getText().toString().trim() + "|PINCODE=" +
                            etPincode.getText().toString().trim() + "|CITY=" + strSelectedCity + "|TAGTYPE=1368|" +
                            "TAGNAME=STICKER|QUANTITY=" + alSelectedVehicleId.size() + "|VEHICLEID=" + strVehicleID + "|RATE=0|AMOUNT=0|REMARK=" + etRemark.getText().toString().trim() + "|" +
                            "COUNTRYID=10003|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime;
                    // The mobile number goes in plain text, and the full request is encrypted with
                    // the transaction key saved in preferences, falling back to "NA". If building
                    // or encrypting throws, the catch leaves URL with only TxnType, and the call
                    // below still runs.
                    URL = URL + "&MOBILENO=" + userMobileNummber + "&Msg=" + AES.encrypt(requestText, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, "NA"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(Log.debugMode.equals("true")){
                    Log.e("URL:", "" + URL);
                }
                // Runs a blocking GET on this worker thread; a null result is treated as no data
                // received.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if(Log.debugMode.equals("true")){
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {
                    // An HTML page in place of JSON counts as failure, and the message is shown
                    // through runOnUiThread because dialogs cannot be shown from this thread.
                    if(jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    }else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            String status1 = jsonObj.get("status").toString();

                            // status is stored before Msg or errormsg is decoded, so a later
                            // exception in the "00" branch still leaves "00", and onPostExecute
                            // opens the success screen.
                            status = status1;

                            if (status1.equalsIgnoreCase("00")) {
                                Msg = jsonObj.get("Msg").toString();
                                Msg = AES.decrypt(Msg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, "NA"));
                                if(Log.debugMode.equals("true")){
                                    Log.e("Message", "" + Msg);
                                }
                                // The decrypted success message is split on the literal pipe; the
                                // regex needs escaping because a bare "|" would match the empty
                                // string.
                                String[] arrMsg = Msg.split("\\|");
                                String UserTag = arrMsg[0];
                                if (UserTag == null) {
                                    UserTag.isEmpty();
                                }

                            } else {
                                // On a non-"00" status, the error text is encrypted JSON; after
                                // decryption its "error" field is the message later shown to the
                                // user.
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, "NA"));
                                JSONObject jsonObject = new JSONObject(errormsg);
                                errormsg = jsonObject.get("error").toString();
                                if(Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errormsg = "Something went wrong.";
                            // With no status read from the reply, status is set to "" so that
                            // onPostExecute reaches its final branch and shows "Something went
                            // wrong.".
                            if (status == null) {
                                status = "";
                            }
                        }
                    }

                } else {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                    MESSAGE = "Sometning went wrong.";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                }
                // The returned string only feeds onPostExecute's parameter; routing there depends
                // on the status and errormsg fields.
                return jsonStr;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            try{
                // The progress dialog is dismissed first. When the reply was null or HTML, status
                // is still null, so the next line throws and the empty catch ends the method; the
                // message was already shown from doInBackground.
                dialog.dismiss();
                // "00" opens the success screen, and "101" or "102" means the session has expired.
                // Any other status, including "", shows errormsg.
                if (status.equals("00")) {
                    Bundle bundle = new Bundle();
                    // WHICH_SCREEN tells the shared success screen which flow it is confirming.
                    bundle.putString("WHICH_SCREEN", "REQUESTTAG");
                    FragmentSuccessfullScreen fragmentSuccessfullScreen = new FragmentSuccessfullScreen();
                    replaceScreen(fragmentSuccessfullScreen, bundle);
                }else if(status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")){
                    userSessionExipred();
                }else{
                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                }
            }catch (Exception e){}
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user can only leave through the Ok button.
     */
    public void userSessionExipred() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Session expired"+"\n"+"You will need to login again ");
        myMsg.setPadding(10, 35, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(15);
        builder.setView(myMsg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ok clears the saved user data, opens LoginActivity and finishes the current
                // activity, so back does not return to the logged-out screens.
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        builder.create().show();
    }

    /**
     * The arguments are attached before the transaction is committed, so the new fragment can read
     * them when it is created.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "successful");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Adding to the back stack under "successful" means back from the success screen returns
        // to this form.
        fragmentTransaction.addToBackStack("successful");
        fragmentTransaction.commit();
    }
}
