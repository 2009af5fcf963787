/*
 * Shows a paged list of transactions for the signed-in customer, filtered by vehicle number when
 * the arguments carry one. A full load (GetTransactionHistory) sends an AES-encrypted request,
 * decrypts the reply and fills parallel string lists, one per field, which are wrapped in a single
 * ModelTran and given to TransactionHistoryAdapter with the "OnHOLD" tag. Scrolling down to the
 * last row runs GetMoreTransactionHistory, which copies the lists, appends the next page and swaps
 * in a new adapter. The loading flag lets only one page request start until a successful reply
 * sets it again. Pull-to-refresh reruns the full load, and status "101" or "102" from either task
 * opens a session-expired dialog that leads back to LoginActivity.
 */
package com.selrelix.fastlane.wallet.views.transactionHistory;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.TransactionHistoryAdapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.ModelTran;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_OnHolld_Txn extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout listSwipeRefresh;

    RecyclerView lstTxn;
    LinearLayoutManager layoutManager;
    TransactionHistoryAdapter transactionHistoryAdapter;
    /**
     * Each task run creates a new list and adds one ModelTran to it only on status "00", so it
     * holds at most one element. The adapter reads every row from that single model.
     */
    ArrayList<ModelTran> arrayListModelTran;
    /**
     * Replaced at the start of each task, so an adapter built by an earlier run keeps the model it
     * was given.
     */
    ModelTran modelTran;
    ConnectionDetector connectionDetector;
    Boolean isInternetPresent = false;
    String[] transactions;
    String[] forCode;
    /**
     * code is sent as the CODE value of the full-load request, and nothing in this class assigns
     * it. Next-page requests take CODE from the last entry of alCode instead.
     */
    long code = 0, more_code = 0;
    TextView tvRecord;
    ArrayList<String> transationsList = new ArrayList<>();
    /**
     * Parallel lists: index i of every list describes the same transaction row. A full load with
     * status "00" replaces them with new lists. A page load copies and extends them. After a parse
     * failure they are trimmed to the length of alRecieptID, so they stay the same length.
     */
    ArrayList<String> alDate = new ArrayList<>();
    ArrayList<String> alTime = new ArrayList<>();
    ArrayList<String> alDesc = new ArrayList<>();
    ArrayList<String> alAmount = new ArrayList<>();
    ArrayList<String> alSucces = new ArrayList<>();
    ArrayList<String> alName = new ArrayList<>();
    ArrayList<String> alMobile = new ArrayList<>();
    ArrayList<String> tran_type = new ArrayList<>();

    /**
     * Fuel, vehicle and merchant fields of each row, at the same indexes as the lists above.
     * alFuel and alProduct are both filled from vcrFuelType.
     */
    ArrayList<String> alMake = new ArrayList<>();
    ArrayList<String> alVehNo = new ArrayList<>();
    ArrayList<String> alFuel = new ArrayList<>();
    ArrayList<String> alFuelAmnt = new ArrayList<>();
    ArrayList<String> alCode = new ArrayList<>();
    ArrayList<String> alPumpNO = new ArrayList<>();
    ArrayList<String> alNozzleNo = new ArrayList<>();
    ArrayList<String> alPumpName = new ArrayList<>();
    ArrayList<String> alAddress = new ArrayList<>();
    ArrayList<String> alProduct = new ArrayList<>();
    ArrayList<String> alPricce = new ArrayList<>();
    ArrayList<String> alQuantity = new ArrayList<>();
    ArrayList<String> alVat = new ArrayList<>();
    ArrayList<String> alTxnId = new ArrayList<>();
    ArrayList<String> alRecieptID = new ArrayList<>();
    ArrayList<String> alFccId = new ArrayList<>();
    ArrayList<String> alApprovCode = new ArrayList<>();
    ArrayList<String> alVisId = new ArrayList<>();

    /**
     * Sent as VEHICLENO in every request. It is empty unless the "Option" argument equals
     * "vehicle", ignoring case.
     */
    String strVehicleNo = "";

    /**
     * Text of the "error" field inside the decrypted error JSON. Both tasks write it, and their
     * onPostExecute methods show it in tvRecord, a dialog or a snackbar.
     */
    String errormsg;
    ViewHolder holder;

    Bundle arguments;
    String strOption;
    String MESSAGE, customerId;
    ImageView back, ivHome;
    /* Variables for Pagination*/
    private boolean loading = true;
    /**
     * Filled on each downward scroll and compared there to decide whether the last row has been
     * reached.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    Snackbar snackbar;
    View rootView;

    /**
     * Starts true and turns false after the first full load that returns "00". onCreateView reads
     * it to decide whether to post an extra page request.
     */
    Boolean firstLoad = true;

    /**
     * Binds the views, wires the home, back, refresh and scroll handlers, reads the vehicle filter
     * from the arguments, then starts a full load. customerId is read before any task is started,
     * because both tasks put it in the request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment__fuel__txn, container, false);

        // setStatusBarColor exists only from API 21, hence the version check before tinting the
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role "A" returns to Fragment_Merchant, and any other role to Fragment_Home. Both
                // replace R.id.container without adding to the back stack.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragmentMerchant = new Fragment_Merchant();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, fragmentMerchant).commit();
                } else {
                    Fragment_Home fragmentHome = new Fragment_Home();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, fragmentHome).commit();

                }
            }
        });

        lstTxn = (RecyclerView) rootView.findViewById(R.id.lstTxn);
        tvRecord = (TextView) rootView.findViewById(R.id.tvRecord);
        // Vertical layout manager. The scroll listener reads its child count and item positions
        // through the layoutManager field.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        lstTxn.setLayoutManager(layoutManager);
        getDataFromDatabase();

        listSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.listSwipeRefresh);
        listSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        listSwipeRefresh.setOnRefreshListener(this);
        // firstLoad turns false only after a full load returns "00". When this view is created
        // again for the same fragment instance, a next-page request is posted as well as the full
        // load started below. The post runs the call on the UI thread once this view is attached.
        if (!firstLoad) {
            listSwipeRefresh.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          listSwipeRefresh.setRefreshing(true);

                                          try {
                                              // Fetching data from server
                                              new GetMoreTransactionHistory().execute();
                                          } catch (Exception e) {
                                          }
                                      }
                                  }
            );
        }
        lstTxn.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //if dy <0 scrolling up , if dy>0 scrolling down
                if (dy > 0) {
                    // Worked case: 10 rows on screen, the first at position 40, 50 items in the
                    // adapter. 10 + 40 >= 50, so the last row is visible and the next page is
                    // requested.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {

                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request starts, so further scroll events do not
                            // start a second page request while this one runs. The page task or a
                            // later full load sets it true again.
                            loading = false;
                            if (Log.debugMode.equals("true"))
                                Log.v("...", "Last Item Wow ");
                            //Do pagination.. i.e. fetch new data
                            listSwipeRefresh.setRefreshing(true);
                            // Runs in the background. The spinner set just above is stopped in
                            // GetMoreTransactionHistory.onPostExecute.
                            new GetMoreTransactionHistory().execute();
                        }
                    }
                }
            }
        });


        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one back-stack entry, the top entry is popped. Otherwise the
                // press goes to the activity's own back handling.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });


        // The new Bundle is overwritten at once by getArguments. If there are no arguments, the
        // getString call below throws and the catch leaves the vehicle number empty.
        arguments = new Bundle();
        arguments = getArguments();
        try {
            strOption = arguments.getString("Option");
            if (strOption != null) {
                // Only the "vehicle" option (case-insensitive) sets a vehicle filter. A missing
                // option or any other option sends an empty VEHICLENO.
                if (strOption.equalsIgnoreCase("vehicle")) {
                    strVehicleNo = arguments.getString("vehicleNo");
                } else
                    strVehicleNo = "";

            } else
                strVehicleNo = "";
        } catch (Exception e) {
            e.printStackTrace();
            strVehicleNo = "";
        }

        // A full load runs each time the view is created, so returning to this fragment reloads
        // the first page.
        new GetTransactionHistory().execute();
        return rootView;
    }

    /**
     * Reads the saved customer id, with null as the default when nothing was stored. The tasks put
     * it into the request text as CID.
     */
    private void getDataFromDatabase() {
        customerId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, null);
    }

    /**
     * Sets a new layout manager on each resume. The scroll listener reads the layoutManager field,
     * so it follows the new one.
     */
    @Override
    public void onResume() {
        super.onResume();
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        lstTxn.setLayoutManager(layoutManager);

        getDataFromDatabase();
    }

    /**
     * Pull-to-refresh reloads from the first page. The full load's onPostExecute stops the spinner
     * that SwipeRefreshLayout started.
     */
    @Override
    public void onRefresh() {
        try {
            new GetTransactionHistory().execute();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the first page. onPreExecute shows a blocking progress dialog. doInBackground builds
     * the encrypted request, calls the server and, on "00", rebuilds every list and creates a new
     * adapter. onPostExecute attaches that adapter or shows the error for the status that came
     * back.
     */
    private class GetTransactionHistory extends AsyncTask<String, Void, String> {
        /**
         * Endpoint with TxnType fixed in the query. MOBILENO and the encrypted Msg are appended in
         * doInBackground.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        private ProgressDialog dialog;
        String jsonStr, message, originalMessage, status;
        String MESSAGE;

        /**
         * The timestamp is taken when the task object is created, down to milliseconds, and is
         * sent as TDTSM inside the encrypted text.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // create a Dialog component
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            // Not cancellable, so the user cannot dismiss it. onPostExecute dismisses it whatever
            // the result.
            dialog.setCancelable(false);
            // display the Dialog
            dialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            modelTran = new ModelTran();
            // New model and list for this run. The adapter currently attached keeps the ones from
            // the previous run until onPostExecute sets the new adapter.
            arrayListModelTran = new ArrayList<ModelTran>();
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    if (Log.debugMode.equals("true"))
                        Log.e("ALLTXN", "CID=" + customerId +
                                "|CODE=" + code + "|TRANTYPE=23" + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime+"|VEHICLENO="+strVehicleNo);

                    // The request text is pipe-separated KEY=value pairs, for example
                    // CID=…|CODE=0|TRANTYPE=23|…, encrypted with the saved transaction key. The
                    // mobile number is sent unencrypted as a separate query parameter.
                    URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg=" +
                            AES.encrypt("CID=" + customerId + "|CODE=" + code + "|TRANTYPE=23" +
                                    "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime + "|VEHICLENO="+strVehicleNo, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                    if (Log.debugMode.equals("true"))
                        Log.e("TR URL", "" + URL);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    // GET request. Any exception or AssertionError from the call is caught here,
                    // and jsonStr keeps its earlier value.
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true"))
                        Log.e("Response: ", "> " + jsonStr);

                } catch (AssertionError ass) {

                } catch (Exception e) {
                }

                // A reply that contains an HTML doctype is not parsed, so status stays unset for
                // onPostExecute.
                if (!jsonStr.contains("<!DOCTYPE html>")) {

                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            // "00" carries the rows in "Msg", encrypted with the same transaction
                            // key. Once decrypted, it is the text of a JSON array with one object
                            // per transaction.
                            if (status.equals("00")) {

                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true"))
                                    Log.e("originalMessage", originalMessage);

                                // A "00" reply replaces the whole history in fresh lists, so the
                                // attached adapter keeps its own. Any other status leaves the
                                // earlier rows in place.
                                alDate = new ArrayList<>();
                                alTime = new ArrayList<>();
                                alDesc = new ArrayList<>();
                                alAmount = new ArrayList<>();
                                alSucces = new ArrayList<>();
                                alName = new ArrayList<>();
                                alMobile = new ArrayList<>();
                                alSucces = new ArrayList<>();
                                tran_type = new ArrayList<>();

                                alMake = new ArrayList<>();
                                alVehNo = new ArrayList<>();
                                alFuel = new ArrayList<>();
                                alPumpName = new ArrayList<>();
                                alFuelAmnt = new ArrayList<>();
                                alCode = new ArrayList<>();
                                alTxnId = new ArrayList<>();
                                alFccId = new ArrayList<>();
                                alVisId = new ArrayList<>();
                                alApprovCode = new ArrayList<>();
                                alAddress = new ArrayList<>();
                                alQuantity = new ArrayList<>();
                                alPumpNO = new ArrayList<>();
                                alNozzleNo = new ArrayList<>();
                                alPricce = new ArrayList<>();
                                alVat = new ArrayList<>();
                                alProduct = new ArrayList<>();
                                alRecieptID = new ArrayList<>();
                                try {
                                    JSONArray jsonArray = new JSONArray(originalMessage);
                                    // getString throws when a row lacks a key, and the catch then
                                    // ends parsing. Rows read before it stay, and the catch drops
                                    // what the failing row had added to some of the lists.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // Every key below must be present in the row, because
                                        // getString throws on a missing key and the whole loop
                                        // stops at that row.
                                        JSONObject row = jsonArray.getJSONObject(i);

                                        alDate.add(row.getString("date"));
                                        alTime.add(row.getString("time"));
                                        alDesc.add(row.getString("desc"));
                                        alAmount.add(row.getString("tran_amount"));
                                        alName.add(row.getString("Name"));
                                        alMobile.add(row.getString("Mobile"));
                                        alSucces.add(row.getString("ResponseName"));
                                        tran_type.add(row.getString("tran_type"));

                                        alMake.add(row.getString("Make_Name"));
                                        alVehNo.add(row.getString("vcrVehicleno"));
                                        alFuel.add(row.getString("vcrFuelType"));
                                        alFuelAmnt.add(row.getString("vcrTankCapacity"));
                                        // The server's code for the row. GetMoreTransactionHistory
                                        // sends the last of these codes to request the next page.
                                        alCode.add(row.getString("code"));
                                        alTxnId.add(row.getString("txnid"));
                                        alFccId.add(row.getString("FCC_ID"));
                                        alVisId.add(row.getString("VIS_ID"));
                                        alApprovCode.add(row.getString("Aprroval_No"));

                                        alProduct.add(row.getString("vcrFuelType"));
                                        alPumpNO.add(row.getString("Pump_No"));
                                        alNozzleNo.add(row.getString("Nozzle_No"));
                                        alPumpName.add(row.getString("MerchentName"));
                                        alAddress.add(row.getString("MerchantAddress"));
                                        alVat.add(row.getString("VAT"));
                                        alPricce.add(row.getString("FuelPrice"));
                                        alQuantity.add(row.getString("FuelQty"));
                                        alRecieptID.add(row.getString("RecieptID"));

                                    }
                                } catch (Exception e) {
                                    // Drops the partly added row, so every list keeps the same rows.
                                    Fragment_Send_Money_Txn.trimRows(alRecieptID.size(), alDate, alTime, alDesc, alAmount, alName, alMobile,
                                            alSucces, tran_type, alMake, alVehNo, alFuel, alFuelAmnt, alCode, alTxnId, alFccId, alVisId,
                                            alApprovCode, alProduct, alPumpNO, alNozzleNo, alPumpName, alAddress, alVat, alPricce, alQuantity);
                                }

                                modelTran.setAlDate(alDate);
                                modelTran.setAlTime(alTime);
                                modelTran.setAlDesc(alDesc);
                                modelTran.setAlAmount(alAmount);
                                modelTran.setAlName(alName);
                                modelTran.setAlMobile(alMobile);
                                modelTran.setAlSucces(alSucces);
                                modelTran.setTran_type(tran_type);

                                modelTran.setAlMake(alMake);
                                modelTran.setAlVehNo(alVehNo);
                                modelTran.setAlFuel(alFuel);
                                // The model's fuel amount is given alQuantity (FuelQty), the same
                                // list passed as quantity just below. The vcrTankCapacity values
                                // collected in alFuelAmnt are not handed to the model.
                                modelTran.setAlFuelAmnt(alQuantity);
                                modelTran.setAlCode(alCode);
                                modelTran.setAlTxnId(alTxnId);
                                modelTran.setAlPumpName(alPumpName);
                                modelTran.setAlAddress(alAddress);
                                modelTran.setAlPumpNO(alPumpNO);
                                modelTran.setAlNozzleNo(alNozzleNo);
                                modelTran.setAlPricce(alPricce);
                                modelTran.setAlQuantity(alQuantity);
                                modelTran.setAlVat(alVat);
                                modelTran.setAlProduct(alProduct);
                                modelTran.setAlRecieptID(alRecieptID);
                                modelTran.setAlFccId(alFccId);
                                modelTran.setAlApprovCode(alApprovCode);
                                modelTran.setAlVisId(alVisId);

                                // The adapter is only created here in the background.
                                // onPostExecute attaches it to the RecyclerView on the UI thread
                                // when status is "00".
                                arrayListModelTran.add(modelTran);
                                transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), arrayListModelTran, getFragmentManager(),"OnHOLD");

                            } else if (status.equals("01")) {
                                // "01" carries an encrypted "errormsg". Once decrypted, it is a
                                // JSON object whose "error" field becomes the text shown in
                                // tvRecord.
                                JSONObject jsonObj2 = new JSONObject(jsonStr);
                                String s = jsonObj2.get("errormsg").toString();
                                errormsg = s;
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject j = new JSONObject(errormsg);
                                errormsg = j.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", "" + errormsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObj = null;
                                    String s = jsonObj.get("errormsg").toString();
                                    errormsg = s;
                                    errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                    JSONObject j = new JSONObject(errormsg);
                                    errormsg = j.get("error").toString();
                                    if (Log.debugMode.equals("true"))
                                        Log.e("MSG", "" + errormsg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }
                // The raw reply is returned. onPostExecute treats any non-null result as an answer
                // and branches on the status field saved above.
                return jsonStr;

            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes onPostExecute show the "Request timed out" dialog.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before anything else, so the dialog closes even when the status handling
            // below throws.
            dialog.dismiss();

            // Step 2, dismiss the progressbar
            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {
            }


            /* Step 3, check if strJson is null */
            if (result != null) {
                try {
                    // Success makes the list visible, attaches the new adapter and sets loading so
                    // scrolling can request more pages. firstLoad turns false only here.
                    if (status.equals("00")) {
                        firstLoad = false;
                        loading = true;
                        tvRecord.setVisibility(View.GONE);
                        lstTxn.setVisibility(View.VISIBLE);
                        lstTxn.setAdapter(transactionHistoryAdapter);
                        transactionHistoryAdapter.notifyDataSetChanged();
                    } else if (status.equals("01")) {
                        // For "01" the list is hidden, and tvRecord shows the decrypted error text
                        // in its place.
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                        lstTxn.setVisibility(View.GONE);
                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        // "101" and "102" both lead to the forced-login dialog.
                        userSessionExipred();
                    } else {
                        // Any other status shows errormsg in a dialog. If this reply carried no
                        // error text, errormsg holds whatever an earlier reply left there.
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            } else {
                try {
                    MESSAGE = "Request timed out \n please try again ";

                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } catch (Exception err) {
                }
            }

        }
    }


    /* For Fetching more data if there are more records */
    private class GetMoreTransactionHistory extends AsyncTask<String, Void, String> {
        /**
         * Requests the page after the last loaded row. It uses the same endpoint and request text
         * as the full load, but CODE is taken from alCode, and it shows no progress dialog, only
         * the swipe spinner.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        String jsonStr, message, originalMessage, status;
        String MESSAGE;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Only keeps an already running refresh spinner on. It does not start one.
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(true);
                }
            } catch (Exception e) {
            }

        }


        @Override
        protected String doInBackground(String... params) {

            // Paging appends to copies of the lists without clearing them, so earlier rows stay and
            // new rows follow in the order the server sent them. onPostExecute swaps in an adapter
            // over the ModelTran built here.
            modelTran = new ModelTran();
            // Like the full load, at most one ModelTran is added to this new list, and only on
            // status "00".
            arrayListModelTran = new ArrayList<ModelTran>();
            // The next page is added to copies, so the lists of the attached adapter stay as they are.
            alDate = new ArrayList<>(alDate);
            alTime = new ArrayList<>(alTime);
            alDesc = new ArrayList<>(alDesc);
            alAmount = new ArrayList<>(alAmount);
            alName = new ArrayList<>(alName);
            alMobile = new ArrayList<>(alMobile);
            alSucces = new ArrayList<>(alSucces);
            tran_type = new ArrayList<>(tran_type);
            alMake = new ArrayList<>(alMake);
            alVehNo = new ArrayList<>(alVehNo);
            alFuel = new ArrayList<>(alFuel);
            alFuelAmnt = new ArrayList<>(alFuelAmnt);
            alCode = new ArrayList<>(alCode);
            alTxnId = new ArrayList<>(alTxnId);
            alFccId = new ArrayList<>(alFccId);
            alVisId = new ArrayList<>(alVisId);
            alApprovCode = new ArrayList<>(alApprovCode);
            alProduct = new ArrayList<>(alProduct);
            alPumpNO = new ArrayList<>(alPumpNO);
            alNozzleNo = new ArrayList<>(alNozzleNo);
            alPumpName = new ArrayList<>(alPumpName);
            alAddress = new ArrayList<>(alAddress);
            alVat = new ArrayList<>(alVat);
            alPricce = new ArrayList<>(alPricce);
            alQuantity = new ArrayList<>(alQuantity);
            alRecieptID = new ArrayList<>(alRecieptID);


            try {
                ServiceHandler sh = new ServiceHandler();

                try {
                    // continue after the code of the last loaded transaction
                    URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg=" +
                            AES.encrypt("CID=" + customerId + "|CODE=" + alCode.get(alCode.size() - 1) + "|TRANTYPE=23" +
                                    "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime+"|VEHICLENO="+strVehicleNo, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Not wrapped in its own try. An exception here goes to the outer catch, which
                // returns null and leads to the timeout dialog.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                // An HTML reply is not parsed, so status stays unset for onPostExecute.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong ";
                        }
                    });
                } else if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        status = jsonObj.get("status").toString();
                        if (status.equals("00")) {


                            message = jsonObj.get("Msg").toString();
                            originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if (Log.debugMode.equals("true"))
                                Log.e("originalMessage", originalMessage);

                            try {
                                JSONArray jsonArray = new JSONArray(originalMessage);
                                // Rows are appended after the copied ones. Example: 20 rows loaded
                                // and a page of 10 gives 30 entries in each list, the new rows at
                                // indexes 20 to 29.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject row = jsonArray.getJSONObject(i);

                                    alDate.add(row.getString("date"));
                                    alTime.add(row.getString("time"));
                                    alDesc.add(row.getString("desc"));
                                    alAmount.add(row.getString("tran_amount"));
                                    alName.add(row.getString("Name"));
                                    alMobile.add(row.getString("Mobile"));
                                    alSucces.add(row.getString("ResponseName"));
                                    tran_type.add(row.getString("tran_type"));

                                    alMake.add(row.getString("Make_Name"));
                                    alVehNo.add(row.getString("vcrVehicleno"));
                                    alFuel.add(row.getString("vcrFuelType"));
                                    alFuelAmnt.add(row.getString("vcrTankCapacity"));
                                    alCode.add(row.getString("code"));
                                    alTxnId.add(row.getString("txnid"));
                                    alFccId.add(row.getString("FCC_ID"));
                                    alVisId.add(row.getString("VIS_ID"));
                                    alApprovCode.add(row.getString("Aprroval_No"));

                                    alProduct.add(row.getString("vcrFuelType"));
                                    alPumpNO.add(row.getString("Pump_No"));
                                    alNozzleNo.add(row.getString("Nozzle_No"));
                                    alPumpName.add(row.getString("MerchentName"));
                                    alAddress.add(row.getString("MerchantAddress"));
                                    alVat.add(row.getString("VAT"));
                                    alPricce.add(row.getString("FuelPrice"));
                                    alQuantity.add(row.getString("FuelQty"));
                                    alRecieptID.add(row.getString("RecieptID"));

                                }
                            } catch (Exception e) {
                                // Drops the partly added row, so every list keeps the same rows.
                                Fragment_Send_Money_Txn.trimRows(alRecieptID.size(), alDate, alTime, alDesc, alAmount, alName, alMobile,
                                        alSucces, tran_type, alMake, alVehNo, alFuel, alFuelAmnt, alCode, alTxnId, alFccId, alVisId,
                                        alApprovCode, alProduct, alPumpNO, alNozzleNo, alPumpName, alAddress, alVat, alPricce, alQuantity);
                            }

                            modelTran.setAlDate(alDate);
                            modelTran.setAlTime(alTime);
                            modelTran.setAlDesc(alDesc);
                            modelTran.setAlAmount(alAmount);
                            modelTran.setAlName(alName);
                            modelTran.setAlMobile(alMobile);
                            modelTran.setAlSucces(alSucces);
                            modelTran.setTran_type(tran_type);

                            modelTran.setAlMake(alMake);
                            modelTran.setAlVehNo(alVehNo);
                            modelTran.setAlFuel(alFuel);
                            modelTran.setAlFuelAmnt(alQuantity);
                            modelTran.setAlCode(alCode);
                            modelTran.setAlTxnId(alTxnId);
                            modelTran.setAlPumpName(alPumpName);
                            modelTran.setAlAddress(alAddress);
                            modelTran.setAlPumpNO(alPumpNO);
                            modelTran.setAlNozzleNo(alNozzleNo);
                            modelTran.setAlPricce(alPricce);
                            modelTran.setAlQuantity(alQuantity);
                            modelTran.setAlVat(alVat);
                            modelTran.setAlProduct(alProduct);
                            modelTran.setAlRecieptID(alRecieptID);
                            modelTran.setAlFccId(alFccId);
                            modelTran.setAlApprovCode(alApprovCode);
                            modelTran.setAlVisId(alVisId);

                            // The model points at the extended copies, so the new adapter built in
                            // onPostExecute shows old and new rows together.
                            arrayListModelTran.add(modelTran);

                        } else {
                            // any other status carries an encrypted error message
                            try {
                                String s = jsonObj.get("errormsg").toString();
                                errormsg = s;
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject j = new JSONObject(errormsg);
                                errormsg = j.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", "" + errormsg);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } catch (Exception e) {
                // null here means the request failed. onPostExecute then shows the timeout dialog.
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Step 2, dismiss the progressbar
            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {
            }
            // Paging stays off unless this page succeeded. After a failed page, scrolling starts
            // no more requests until a page or full load returns "00".
            loading = false;

            try {
                /* Step 3, check if strJson is null */
                if (result != null) {
                    if (status.equals("00")) {
                        loading = true;
                        // A new adapter over the extended lists replaces the old one. swapAdapter
                        // with false lets the RecyclerView reuse the views already on screen
                        // instead of removing them all first.
                        transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), arrayListModelTran, getFragmentManager(),"OnHOLD");
                        lstTxn.swapAdapter(transactionHistoryAdapter, false);

                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        // Same forced-login path as the full load.
                        userSessionExipred();
                    } else if (!status.equals("01")) {
                        // Download failed.. display Snackbar
                        snackbar = Snackbar
                                .make(rootView, errormsg, Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        // R.id.snackbar_text is the Material Components id of the snackbar's
                        // message view. Its colour is set before show.
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.light_blue));
                        snackbar.show();
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }

                } else {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception err) {
            }

        }
    }

    private class ViewHolder {
        public TextView tvDateTime, tvAmount, tvType, tvFuel, tvFuelAmnt, tvMob, tvSuccess;

    }

    /**
     * Shows a dialog that cannot be cancelled. Its only button clears the saved user data, starts
     * LoginActivity and finishes the host activity, so the user must sign in again.
     */
    public void userSessionExipred() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        TextView msg = new TextView(getActivity());
        msg.setText("Session expired" + "\n" + "You will need to login again ");
        // Padding and text size are plain int values in pixels and scaled pixels on a TextView
        // built in code, with no layout file.
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);

        builder.setView(msg);

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Saved data is cleared before LoginActivity starts, so the login screen
                        // opens without the stored session values.
                        ConstantDeclaration.ClearUserSavedData(getActivity());
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void replaceScreen(Fragment newFragment, Bundle newBundle) {

        // Arguments are set before the transaction commits, so the new fragment can read them when
        // it is created.
        newFragment.setArguments(newBundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Replace whatever is in the container view with this fragment,
        // and add the transaction to the back stack.
        transaction.replace(R.id.container, newFragment, "receipt");

        // Fade transition. The back-stack name "receipt" matches the tag used in the replace
        // above, so pressing back returns to this list.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("receipt");

        // Commit the transaction.
        transaction.commit();
    }

}
