/*
 * Shows the user's fuel-fill history: building the view styles the status bar, wires the widgets
 * and starts one background request. The request sends the saved mobile number plus an
 * AES-encrypted message, then decrypts the reply. The reply's JSON array is split into ten
 * parallel string lists held on the fragment and bundled into a single model. Back on the UI
 * thread, the result either fills the list and total, shows the server's error text, or forces a
 * fresh login for status 101 or 102. The fragment fields are shared between the widget setup and
 * the task, so setup has to finish before the request runs.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.FuelFillAdapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.modelFuelFill;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Fuel_Fill extends Fragment {
    View rootView;
    ImageView back;
    TextView tvTotFUel, tvRecord;
    RecyclerView lstFuelFill;
    String userMobileNumber;

    /**
     * Holds the model list the adapter receives. Each task run creates it anew in doInBackground
     * and adds exactly one model to it on success.
     */
    ArrayList<modelFuelFill> arrayListModelTran;
    modelFuelFill modelFuel;
    /**
     * Parallel lists: index i of every list holds one field of the i-th record in the decrypted
     * array. All ten are cleared and refilled in the same loop on a status 00 reply, so they stay
     * equal in length.
     */
    ArrayList<String> alVehicleNo = new ArrayList<>();
    ArrayList<String> alFuelType = new ArrayList<>();
    ArrayList<String> alMilage = new ArrayList<>();
    ArrayList<String> alDate = new ArrayList<>();
    ArrayList<String> alMake = new ArrayList<>();
    ArrayList<String> alTotFuel = new ArrayList<>();
    ArrayList<String> alFuelQty = new ArrayList<>();
    ArrayList<String> alAmtSpent = new ArrayList<>();
    ArrayList<String> alVehicle = new ArrayList<>();
    ArrayList<String> alFuelDesc = new ArrayList<>();

    FuelFillAdapter fuelAdapter;
    LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__fuel__fill, container, false);
        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));

        }
        // Must run before the task starts, because doInBackground reads userMobileNumber and
        // onPostExecute writes into the views found here.
        setUpWidgets();

        // Any exception thrown while starting the task is caught and ignored, which leaves the
        // screen without data.
        try {
            new FuelFillService().execute();

        } catch (Exception e) {

        }
        return rootView;
    }

    private void setUpWidgets() {
        //Back
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one back-stack entry, only the top entry is popped. Otherwise the
                // activity's own back handling decides what happens.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        // Falls back to null when no number is saved. Java string concatenation then writes that
        // null into the request as the text null.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, (getActivity()), SaveUtils.mobile_no, null);
        tvTotFUel = (TextView) rootView.findViewById(R.id.tvTotFUel);
        tvRecord = (TextView) rootView.findViewById(R.id.tvRecord);
        lstFuelFill = (RecyclerView) rootView.findViewById(R.id.lstFuelFill);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstFuelFill.setLayoutManager(layoutManager);

    }

    /**
     * Shows a non-cancelable dialog whose only exit is Ok. Ok clears the saved user data, opens
     * LoginActivity and finishes the host activity, so going back cannot return to this screen.
     */
    public void userSessionExipred() {
        AlertDialog.Builder builderAlert = new AlertDialog.Builder((getActivity()));
        builderAlert.setCancelable(false);
        // A plain TextView serves as the dialog body so the two-line message can be centred and
        // padded.
        final TextView editText = new TextView(getActivity());
        String msgText = "Session expired";
        msgText = msgText.concat("\nYou will need to login again ");
        editText.setText(msgText);
        editText.setPadding(10, 35, 10, 10);
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(15);
        builderAlert.setView(editText);
        builderAlert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConstantDeclaration.ClearUserSavedData(getActivity());
                        Intent intent = new Intent((getActivity()), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
        AlertDialog alertDialog = builderAlert.create();
        alertDialog.show();
    }

    /**
     * Lifecycle of the request: onPreExecute shows a blocking progress dialog, and doInBackground
     * does the network call and parsing. Results go into the task fields status and errormsg and
     * into the fragment's lists, and onPostExecute reads them on the UI thread.
     */
    private class FuelFillService extends AsyncTask<String, Void, String> {
        String status, MSG, errormsg;
        String MESSAGE;
        private ProgressDialog dialog;
        String jsonStr;
        /**
         * An instance field that doInBackground extends with +=, so the query is appended once per
         * task object; each task is executed a single time.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=FUELFILL";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * Captured when the task object is built, not when the request is sent. It goes into the
         * encrypted message as TDTSM, using the yyyy-MM-dd HH:mm:ss.SSS pattern.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // ProgressDialog.show already displays the dialog. Making it non-cancelable keeps
                // the back key from closing it until onPostExecute dismisses it.
                dialog = ProgressDialog.show((getActivity()), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... urls) {
            try {

                // A fresh model and list on each run mean the adapter only ever sees records from
                // this reply.
                modelFuel = new modelFuelFill();
                arrayListModelTran = new ArrayList<>();
                // creating service handler class instance
                ServiceHandler jsonParser = new ServiceHandler();
                //Encryption
                try {
                    if (Log.debugMode.equals("true")) {
                        Log.e("URLLL", URL + "MOBILENO=" + userMobileNumber + "|VEHICLENO=|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                    }
                    // MOBILENO goes in the clear; Msg carries a pipe-delimited key=value string
                    // with an empty VEHICLENO. That string is encrypted with the transaction key
                    // stored in preferences. If encryption throws, the catch leaves URL without
                    // these parameters and the request is still sent.
                    URL += "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|VEHICLENO=|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, (getActivity()), SaveUtils.transactionKey, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Log.debugMode.equals("true")) {
                    Log.e("Wallet", "URL:" + URL);
                }
                // Making a request to url and getting response
                jsonStr = jsonParser.makeServiceCall((getActivity()), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                // An HTML page in place of JSON gets a generic message, posted to the UI thread
                // because this method runs off it. Returning the raw string makes the result
                // non-null, so onPostExecute skips the timeout dialog.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    (getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog((getActivity()), MESSAGE);
                        }
                    });
                    return jsonStr;
                } else if (jsonStr != null) {
                    try {
                        // parse the response
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // retrieving the "status" of the response
                        status = jsonObj.get("status").toString();

                        // Only 00 counts as success; every other status is handled as an error
                        // reply.
                        if (status.equals("00")) {
                            alVehicleNo.clear();
                            alFuelType.clear();
                            alFuelDesc.clear();
                            alMilage.clear();
                            alDate.clear();
                            alMake.clear();
                            alFuelQty.clear();
                            alTotFuel.clear();
                            alAmtSpent.clear();
                            alVehicle.clear();

                            // The decrypted Msg must be a JSON array of objects carrying every key
                            // read below. Any missing key throws, the inner catch returns null,
                            // and the user sees the timeout message.
                            MSG = new JSONObject(jsonStr).get("Msg").toString();
                            // decrypt the Msg response
                            MSG = AES.decrypt(MSG, SaveUtils.getStringValue(SaveUtils.preferenceName, (getActivity()), SaveUtils.transactionKey, null));

                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + MSG);
                            }

                            JSONArray arrayList = new JSONArray(MSG);

                            // For example, an array of two objects leaves each list with two
                            // entries, with index 0 holding the first record.
                            for (int i = 0; i < arrayList.length(); i++) {
                                JSONObject jObjJsonResponseObject = arrayList.getJSONObject(i);
                                alVehicleNo.add(jObjJsonResponseObject.get("vcrVehicleno").toString());
                                alFuelType.add(jObjJsonResponseObject.get("FuelName").toString());
                                alFuelDesc.add(jObjJsonResponseObject.get("FuelDescription").toString());
                                alMilage.add(jObjJsonResponseObject.get("Milage").toString());
                                alDate.add(jObjJsonResponseObject.get("TillDate").toString());
                                alMake.add(jObjJsonResponseObject.get("MakeName").toString());
                                alFuelQty.add(jObjJsonResponseObject.get("VehicleFuel").toString());
                                alTotFuel.add(jObjJsonResponseObject.get("TotalFuel").toString());
                                alAmtSpent.add(jObjJsonResponseObject.get("Vehicleamount").toString());
                                alVehicle.add(jObjJsonResponseObject.get("VehicleTypeID").toString());
                            }

                            // Nine of the lists are handed to the one model. alTotFuel is not
                            // passed; onPostExecute reads it directly for the total.
                            modelFuel.setAlDate(alDate);
                            modelFuel.setAlAmtSpent(alAmtSpent);
                            modelFuel.setAlFuelDesc(alFuelDesc);
                            modelFuel.setAlFuelQty(alFuelQty);
                            modelFuel.setAlFuelType(alFuelType);
                            modelFuel.setAlMilage(alMilage);
                            modelFuel.setAlMake(alMake);
                            modelFuel.setAlVehicle(alVehicle);
                            modelFuel.setAlVehicleNo(alVehicleNo);
                            arrayListModelTran.add(modelFuel);
                        } else {
                            // On failure the errormsg field is itself encrypted JSON, and the text
                            // shown to the user sits under its error key.
                            errormsg = jsonObj.get("errormsg").toString();
                            // decrypt
                            errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, (getActivity()), SaveUtils.transactionKey, null));

                            // parse the decrypted "errormsg" obtained above
                            JSONObject json = new JSONObject(errormsg);
                            // obtain the "error" text
                            errormsg = json.get("error").toString();

                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + errormsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    // Reached for both success and error statuses; onPostExecute tells them apart
                    // through the status field.
                    return jsonStr;
                }
            } catch (Exception e) {

            }
            // A null result makes onPostExecute show the timeout message. It is returned when an
            // exception escapes the outer try, when the response cannot be decrypted or parsed,
            // or when the response is null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissing first closes the progress dialog on every result path.
                dialog.dismiss();

                if (result != null) {
                    try {

                        if (status.equals("00")) {
                            // The total shown is the first record's TotalFuel. With an empty
                            // array, get(0) throws IndexOutOfBoundsException, the inner catch
                            // prints it, and neither the total nor the adapter is set.
                            tvTotFUel.setText(alTotFuel.get(0));
                            fuelAdapter = new FuelFillAdapter((getActivity()), arrayListModelTran);
                            lstFuelFill.setAdapter(fuelAdapter);
                        } else {
                            // Statuses 101 and 102 are treated as an expired session, compared
                            // ignoring case.
                            if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                                userSessionExipred();
                            } else {
                                // Any other non-00 status shows the decrypted server error text in
                                // tvRecord and makes it visible.
                                tvRecord.setText(errormsg);
                                tvRecord.setVisibility(View.VISIBLE);

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null result covers every failure described above, and all of them are
                    // reported to the user as a timeout.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog((getActivity()), MESSAGE);
                }
            } catch (Exception e) {

            }
        }
    }

}
