/*
 * Runs a fuel pump pre-authorisation from a merchant screen: the user enters a pump and nozzle
 * number, and submitting either sends an encrypted pre-authorisation request at once or first
 * fetches a session key for that pump and nozzle pair. Session keys are cached in the "Preference"
 * store under the pump number followed by the nozzle number. Both background tasks read the
 * fragment's pumpNo and nozzleNO fields, so onClick must set them before either task starts. A key
 * fetch returning "00" starts the pre-authorisation, status "950" from either task starts a fresh
 * key fetch, and a "00" pre-authorisation replaces this screen with the success screen.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;

import java.io.DataInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Pump pre-authorisation screen; it handles the submit button itself and hands network work to the
 * two inner AsyncTasks.
 */
public class FragmentRead extends Fragment implements View.OnClickListener {

    View rootView;
    LinearLayout llAmount, llTagNo;
    EditText etAmount, etPumpNo, etNozzleNo, etTPIN;
    TextView tvCustName, tvMobileNo, tvVehicleNo, tvTagNo, btnSubmit;
    RadioButton rbWallet, rbCash;
    ProgressDialog dialog;
    Context context;
    /**
     * pumpNo and nozzleNO hold the trimmed inputs from the last valid submit; together they form
     * the preference key of the cached session key.
     */
    String nozzleNO, enteredMobileNumber, strUserMobileNumber;
    String strNozzleNo, strVehicleTag, strType;
    String pumpNo;
    /**
     * ip is the device address chosen in setUpWidgets and sent as MACHINEIP; strSessionKey is
     * reloaded from preferences by each pre-authorisation task and used to encrypt the request and
     * decrypt the reply.
     */
    String ip, strSessionKey;
    ImageView back;
    /**
     * Holds the fragment's own arguments; the success path adds WHICH_SCREEN to this same bundle
     * before passing it on.
     */
    Bundle screenArgs;
    private Socket client;
    String whichPump;
    static boolean CanRead;
    static String discount;
    static String prod_name;
    static String pump_active_nozzle;
    static String pump_amount;
    static String pump_no;
    static String pump_nozzle_number;
    static String pump_nozzle_state;
    static String pump_price;
    static String pump_status;
    static String pump_volume;
    static String retailer_code;
    static String retailer_name;
    String preAuthID;
    String preAuthTerminalId;
    String preAuthAmount;
    String auth_ID;
    String auth_complation_status;
    String auth_complation_error;
    String authComplationStan;
    String authComplationDateTime;
    String ServerConnection = "";
    String NACKServerConnection = "NO";
    String toMobileNumber = "";
    String strFCCMOP = "97";
    boolean isPauth = false;

    String pump_ltrx_nozzle_no;
    String pump_ltrx_pump_no;

    DataInputStream inputStream;
    private PrintWriter printwriter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_read, container, false);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Pops this screen when the back stack holds more than one entry; otherwise the
                // activity's own back handling runs.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().onBackPressed();
            }
        });


        setUpWidgets();

        return rootView;
    }

    private void setUpWidgets() {
        context = getActivity();
        // Merchant mobile number saved earlier, or null if none was saved; it is sent as both
        // MERCHANTNO and TOMOBILENO.
        strUserMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isConnected = mMobile != null && mMobile.isConnectedOrConnecting();
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnectedWifi = mWifi.isConnectedOrConnecting();
        // Wi-Fi takes priority: if Wi-Fi is connected or connecting its address is used, otherwise
        // the mobile-data address is used.
        if (isConnectedWifi)
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        else
            ip = ConstantDeclaration.GetDeviceipMobileData();
        if (Log.debugMode.equals("true"))
            Log.e("IP", ip + "");
        llAmount = rootView.findViewById(R.id.llAmount);
        llTagNo = rootView.findViewById(R.id.llTagNo);
        etAmount = rootView.findViewById(R.id.etAmount);
        tvCustName = rootView.findViewById(R.id.tvCustName);
        tvMobileNo = rootView.findViewById(R.id.tvMobileNo);
        tvVehicleNo = rootView.findViewById(R.id.tvVehicleNo);
        tvTagNo = rootView.findViewById(R.id.tvTagNo);
        etPumpNo = rootView.findViewById(R.id.etPumpNo);
        etNozzleNo = rootView.findViewById(R.id.etNozzleNo);
        rbWallet = rootView.findViewById(R.id.rbWallet);
        rbWallet.setOnClickListener(this);
        etTPIN = rootView.findViewById(R.id.etTPIN);
        rbCash = rootView.findViewById(R.id.rbCash);
        rbCash.setOnClickListener(this);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        screenArgs = new Bundle();

        // The arguments must contain "vehicleTag", because the trim on the next lines throws a
        // NullPointerException when it is absent; "TYPE" chooses the request layout later.
        screenArgs = getArguments();
        strType = screenArgs.getString("TYPE");
        strVehicleTag = screenArgs.getString("vehicleTag");
        strVehicleTag = strVehicleTag.trim();
        // A BYPASS tag hides the tag row and shows the amount field, whose text is later sent as
        // AMT.
        if (strVehicleTag.equalsIgnoreCase("BYPASS")) {
            llTagNo.setVisibility(View.GONE);
            llAmount.setVisibility(View.VISIBLE);
        }
        tvTagNo.setText(strVehicleTag);
    }


    @Override
    public void onClick(View v) {
        // Only the submit button does anything here; the radio buttons share this listener but
        // fall through without any effect.
        if (v.getId() == R.id.btnSubmit) {
            ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
            // Pump is checked before nozzle, so only the first empty field is reported.
            if (etPumpNo.getText().toString().trim().isEmpty()) {
                ConstantDeclaration.showMessageDialog(getActivity(), "Please enter pump number.");
            } else if (etNozzleNo.getText().toString().trim().isEmpty()) {
                ConstantDeclaration.showMessageDialog(getActivity(), "Please enter nozzle number.");
            } else {

                pumpNo = etPumpNo.getText().toString().trim();
                nozzleNO = etNozzleNo.getText().toString().trim();
                // Looks for a cached session key under pump plus nozzle, e.g. pump "3" and nozzle
                // "12" give the key "312"; a stored literal "null" also counts as no key, which
                // forces a fresh fetch.
                if (SaveUtils.getStringValue("Preference", getActivity(), pumpNo + nozzleNO, null) != null && !SaveUtils.getStringValue("Preference", getActivity(), pumpNo + nozzleNO, null).equalsIgnoreCase("null")) {
                    StickerPAUTHService service = new StickerPAUTHService(strType, etAmount.getText().toString().trim());
                    service.execute();
                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // From API 11 the key fetch runs on the thread pool so it does not
                            // wait behind other AsyncTasks on the default serial executor.
                            new ClsGetSessionKeyService(pumpNo, nozzleNO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new ClsGetSessionKeyService(pumpNo, nozzleNO).execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Fetches a session key with one GET carrying the merchant, source id, pump and nozzle; on
     * status "00" it stores the key and chains into StickerPAUTHService.
     */
    private class ClsGetSessionKeyService extends AsyncTask<Void, Void, Void> {
        String MSG, status;
        /**
         * Each instance starts from the base URL, so a retry builds its query string afresh.
         */
        private String URL = ConstantDeclaration.qrURL + "?TxnType=GetSession";
        private ProgressDialog pDialog;
        /**
         * These fields shadow the fragment's whichPump and strSessionKey; values set here stay
         * inside this task.
         */
        String whichNozzle, whichPump, strSessionKey, response;

        public ClsGetSessionKeyService(String pumpNo, String nozzleNO) {
            this.whichPump = pumpNo;
            this.whichNozzle = nozzleNO;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

           /* GetSessionKey*/
            ServiceHandler sh = new ServiceHandler();
            try {
                // Msg is sent empty; only the query parameters identify the request.
                URL = URL + "&MERCHANTNO=" + strUserMobileNumber + "&SOURCEID=" + ConstantDeclaration.GUID + "&PUMPNO=" + whichPump + "&NOZZLENO=" + whichNozzle + "&Msg=";
                Log.e("URL", URL + "");

                // If the call fails, response stays null and onPostExecute does nothing.
                response = sh.makeServiceCall(context, URL, ServiceHandler.GET);
                Log.e("SessionKLey RES1: ", "> " + response);

            }

            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (response != null) {
                    status = new JSONObject(response).get("status").toString();
                    if (status.equals("00")) {
                        MSG = new JSONObject(response).get("Msg").toString();
                        // Keeps the text between the first and second '=' of Msg, e.g. "K=v1"
                        // gives "v1"; a Msg without '=' throws and the catch below drops it, so
                        // nothing is stored.
                        strSessionKey = MSG.split("\\=")[1];
                        Log.e("SessionKey", strSessionKey != null ? "****" : "null");
                        // Stored under the fragment's pumpNo and nozzleNO, which match whichPump
                        // and whichNozzle because onClick set them from the same input.
                        SaveUtils.saveStringValue("Preference", context, pumpNo + nozzleNO, strSessionKey);
                        // The pre-authorisation uses the fragment's TYPE argument and the current
                        // amount field text.
                        StickerPAUTHService service = new StickerPAUTHService(strType, etAmount.getText().toString().trim());
                        service.execute();
                    } else if (status.equalsIgnoreCase("950")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ClsGetSessionKeyService(whichPump, whichNozzle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new ClsGetSessionKeyService(whichPump, whichNozzle).execute();
                        }
                    } else if (status.equals("null")) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the encrypted pre-authorisation and acts on its status: success screen, key refresh, a
     * bypass offer, or an error message.
     */
    private class StickerPAUTHService extends AsyncTask<String, Void, String> {
        String regId, jsonStr, status, Msg, errormsg;
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.qrURL + "?TxnType=RFIDSTICKERPREAUTHTOVIS";
        /**
         * The timestamp is taken when the task is built, to milliseconds, and sent as TDTSM, so
         * each retry gets its own time.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        String strType, strAmount;

        public StickerPAUTHService(String strType, String strAmount) {
            this.strType = strType;
            this.strAmount = strAmount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            regId = getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", "");
            try {
                // The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            ServiceHandler sh;
            try {
                sh = new ServiceHandler();
            } catch (Exception e) {
                return null;
            }
            try {

                // Reads the key again from preferences so a key just stored by
                // ClsGetSessionKeyService is used.
                strSessionKey = SaveUtils.getStringValue("Preference", getActivity(), pumpNo + nozzleNO, null);

                Log.e("SESSIONKEY", strSessionKey != null ? "****" : "null");
                // Chooses one of three request layouts by strType: CASH sends an empty TAGNO, a
                // fixed TPIN, FCCMOP 99 and the amount; BYPASS sends the tag, amount, typed TPIN
                // and FCCMOP 98; any other type sends the tag, typed TPIN and FCCMOP 97 with no
                // AMT.
                if (strType.equalsIgnoreCase("CASH")) {

                    // The logged copy is not the exact text that is encrypted: it lacks
                    // FUELINGMODE and orders some fields differently.
                    Log.e("PLAINREQUEST", "MOBILENO=" + tvMobileNo.getText().toString().trim() + "|TAGNO=" + "" + "|VEHICLENO=" + "" + "|TAGTYPEID=1368" + "|PUMPNO=" + pumpNo + "|NOZZLENO=" + nozzleNO
                            + "|MERCHANTNO=" + strUserMobileNumber + "|TOMOBILENO=" + strUserMobileNumber + "|TPIN=" + "999999" + "|MERCHANTCOUNTRY=" + "10003" + "|MACHINEIP=" + ip + "|AMT=" + strAmount + "|FCCMOP=99"
                            + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);

                    // Mobile, merchant, pump, nozzle and country go in clear as query parameters,
                    // while the full pipe-separated KEY=VALUE text goes encrypted in Msg.
                    URL = URL + "&MOBILENO=" + tvMobileNo.getText().toString().trim() + "&MERCHANTNO=" + strUserMobileNumber + "&PUMPNO=" + etPumpNo.getText().toString().trim()
                            + "&CUSTCOUNTRY=10003&MERCHANTCOUNTRY=10003&NOZZLENO=" + etNozzleNo.getText().toString().trim();
                    // The plaintext is encrypted with the cached session key, which the server
                    // must share to read it.
                    URL = URL + "&Msg=" + AES.encrypt("MOBILENO=" + tvMobileNo.getText().toString().trim() + "|TAGNO=" + "" + "|VEHICLENO=" + "" + "|TAGTYPEID=1368" + "|PUMPNO=" + pumpNo + "|NOZZLENO=" + nozzleNO + "|MERCHANTNO=" + strUserMobileNumber +
                            "|TOMOBILENO=" + strUserMobileNumber + "|TPIN=" + "999999" + "|AMT=" + strAmount + "|FCCMOP=99" + "|FUELINGMODE=" + "2377" + "|MERCHANTCOUNTRY=" + "10003" + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, strSessionKey);


                } else if (strType.equalsIgnoreCase("BYPASS")) {
                    Log.e("PLAINREQUEST", "MOBILENO=" + tvMobileNo.getText().toString().trim() + "|TAGNO=" + tvTagNo.getText().toString().trim() + "|VEHICLENO=" + "" + "|TAGTYPEID=1368" + "|PUMPNO=" + pumpNo + "|NOZZLENO=" + nozzleNO
                            + "|MERCHANTNO=" + strUserMobileNumber + "|TOMOBILENO=" + strUserMobileNumber + "|MERCHANTCOUNTRY=" + "10003" + "|MACHINEIP=" + ip + "|AMT=" + strAmount
                            + "|TPIN=" + "****" + "|FCCMOP=98"
                            + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);

                    URL = URL + "&MOBILENO=" + tvMobileNo.getText().toString().trim() + "&MERCHANTNO=" + strUserMobileNumber + "&PUMPNO=" + etPumpNo.getText().toString().trim()
                            + "&CUSTCOUNTRY=10003&MERCHANTCOUNTRY=10003&NOZZLENO=" + etNozzleNo.getText().toString().trim();
                    URL = URL + "&Msg=" + AES.encrypt("MOBILENO=" + tvMobileNo.getText().toString().trim() + "|TAGNO=" + tvTagNo.getText().toString().trim() + "|VEHICLENO=" + "" + "|TAGTYPEID=1368" + "|PUMPNO=" + pumpNo + "|NOZZLENO=" + nozzleNO + "|MERCHANTNO=" + strUserMobileNumber +
                            "|TOMOBILENO=" + strUserMobileNumber + "|AMT=" + strAmount + "|TPIN=" + etTPIN.getText().toString().trim()
                            + "|FCCMOP=98" + "|FUELINGMODE=" + "2377" + "|MERCHANTCOUNTRY=" + "10003" + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, strSessionKey);
                } else {
                    Log.e("PLAINREQUEST", "MOBILENO=" + tvMobileNo.getText().toString().trim() + "|TAGNO=" + tvTagNo.getText().toString().trim() + "|VEHICLENO=" + "" + "|TAGTYPEID=1368" + "|PUMPNO=" + pumpNo + "|NOZZLENO=" + nozzleNO
                            + "|MERCHANTNO=" + strUserMobileNumber + "|TOMOBILENO=" + strUserMobileNumber + "|TPIN=" + "****" + "|MERCHANTCOUNTRY=" + "10003" + "|MACHINEIP=" + ip + "|FCCMOP=97"
                            + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);

                    URL = URL + "&MOBILENO=" + tvMobileNo.getText().toString().trim() + "&MERCHANTNO=" + strUserMobileNumber + "&PUMPNO=" + etPumpNo.getText().toString().trim()
                            + "&CUSTCOUNTRY=10003&MERCHANTCOUNTRY=10003&NOZZLENO=" + etNozzleNo.getText().toString().trim();
                    URL = URL + "&Msg=" + AES.encrypt("MOBILENO=" + tvMobileNo.getText().toString().trim() + "|TAGNO=" + tvTagNo.getText().toString().trim() + "|VEHICLENO=" + "" + "|TAGTYPEID=1368" + "|PUMPNO=" + pumpNo + "|NOZZLENO=" + nozzleNO + "|MERCHANTNO=" + strUserMobileNumber +
                            "|TOMOBILENO=" + strUserMobileNumber + "|TPIN=" + etTPIN.getText().toString().trim()
                            + "|FCCMOP=97" + "|FUELINGMODE=" + "2377" + "|MERCHANTCOUNTRY=" + "10003" + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, strSessionKey);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                if (Log.debugMode.equals("true"))
                    Log.e("URL:", URL + "");

                // The GET runs on this background thread; the UI is touched only through
                // runOnUiThread below.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);

                if (jsonStr != null) {
                    // An HTML page in place of JSON is treated as a failure and reported on the UI
                    // thread.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong !");
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            // On "00" the reply's Msg is decrypted with the same session key and
                            // only logged; any other status keeps the raw Msg as the error text
                            // shown later.
                            if (status.equalsIgnoreCase("00")) {
                                Msg = jsonObj.get("Msg").toString();

                                Msg = AES.decrypt(Msg, strSessionKey);
                                if (Log.debugMode.equals("true"))
                                    Log.e("Message", Msg + "");

                            } else {
                                errormsg = jsonObj.get("Msg").toString();

                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", errormsg + "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (Log.debugMode.equals("true"))
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Sometning went wrong!");
                        }
                    });

                }
            } catch (Exception e) {
                // Any failure here returns null, leaving status unset for onPostExecute.
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            try {

                // The progress dialog is closed before the status is examined, whatever the
                // outcome.
                dialog.dismiss();

                // When status is null, after a failed call or an HTML reply, this comparison
                // throws and the empty catch ends the method, so the earlier message dialog is the
                // only feedback.
                if (status.equals("00")) {
                    // The success screen receives TYPE and vehicleTag from the original arguments
                    // plus WHICH_SCREEN set to "PREAUTH".
                    screenArgs.putString("WHICH_SCREEN","PREAUTH");
                    replaceScreen(new FragmentSuccessfullScreen(), screenArgs);
                } else if (status.equalsIgnoreCase("950")) {
                    // After a fresh key arrives, the follow-up request uses the fragment's TYPE
                    // argument and amount field, not this task's strType or strAmount.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ClsGetSessionKeyService(pumpNo, nozzleNO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new ClsGetSessionKeyService(pumpNo, nozzleNO).execute();
                    }
                } else if (status.equalsIgnoreCase("51")) {
                    // Status "51" offers a bypass: the button labelled "YES, I Agree" is the
                    // cancel button and opens an amount dialog, while "NO" only closes the alert.
                    SweetAlertDialog sAlert1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Authorize pump")
                            .setContentText("ByPass Tag")
                            .setCancelText("YES, I Agree")
                            .setConfirmText("NO")
                            .showCancelButton(true)

                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    // The amount dialog's layout must contain a field with id
                                    // etdAmount.
                                    View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog, null);
                                    builder.setView(viewInflated);
                                    final EditText etdAmount = viewInflated.findViewById(R.id.etdAmount);
                                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {


                                            // Sends a new request of type BYPASS with the typed
                                            // amount; an empty field sends an empty AMT.
                                            StickerPAUTHService service = new StickerPAUTHService("BYPASS", etdAmount.getText().toString().trim());
                                            service.execute();

                                        }
                                    });
                                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // User cancelled the dialog
                                        }
                                    });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();

                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            });
                    sAlert1.show();
                } else {
                    // errormsg holds the server's raw Msg for statuses other than "00", "950" and
                    // "51".
                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Shows a centred message above a one-pixel divider with a full-width OK button; OK closes the
     * dialog and leaves this screen the same way the back arrow does.
     */
    public void showMessageDialog(Context context, String message) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.MyDialogTheme);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        //Message Text
        final TextView textMessage = new TextView(context);
        textMessage.setTextSize(15);
        textMessage.setText(message);
        textMessage.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, 20, 0, 0);
        textMessage.setPadding(0, 55, 0, 35);
        textMessage.setLayoutParams(tvParams);
        // This view is replaced by the later setView with the layout, which is the one the dialog
        // shows.
        alertDialogBuilder.setView(textMessage);
        layout.addView(textMessage);

        //View Line
        View line = new View(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        line.setBackgroundColor(context.getResources().getColor(R.color.grey_bg1));
        line.setLayoutParams(lineParams);
        line.setPadding(0, 0, 0, 0);
        layout.addView(line);

        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
                            getActivity().getSupportFragmentManager().popBackStack();
                        else
                            getActivity().onBackPressed();
                    }
                });

        // create alert dialog
        final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        // The button is fetched only after show(), because the dialog creates its buttons when
        // shown; it is then stretched to full width.
        final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        positiveButton.setLayoutParams(layoutParams);
    }

    /**
     * Replaces the container with the given fragment under the tag "successful" with a fade, and
     * adds the step to the back stack as "forgot" so Back returns to this screen.
     */
    public void replaceScreen(Fragment nextScreen, Bundle args) {
        Fragment fragment = nextScreen;
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "successful");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("forgot");
        fragmentTransaction.commit();
    }

}
