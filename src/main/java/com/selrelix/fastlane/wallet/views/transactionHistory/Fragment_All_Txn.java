/*
 * Shows the saved customer's transaction history in a RecyclerView, loading it page by page from
 * the wallet service with AES-encrypted requests and responses. onCreateView starts
 * GetTransactionHistory for the first page, and swipe-to-refresh runs it again. Scrolling to the
 * last row starts GetMoreTransactionHistory, which sends the code of the last loaded row. Both
 * tasks parse the decrypted JSON array into parallel string lists held in fragment fields, wrap
 * them in one ModelTran and attach a new TransactionHistoryAdapter. The loading flag keeps the
 * scroll listener from starting another next-page task until a status 00 result arrives, and
 * status 101 or 102 from either task opens a dialog that returns to login.
 */
package com.selrelix.fastlane.wallet.views.transactionHistory;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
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

/**
 * Implements OnRefreshListener itself so the swipe layout calls onRefresh here. The fields below
 * are read and reassigned by the two inner AsyncTasks, partly from their background threads.
 */
public class Fragment_All_Txn extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    TextView tvRecord;
    RecyclerView lstTxn;
    /**
     * Read from saved preferences in onCreateView and again in onResume. It is sent as CID in
     * every request, so it must be set before a task builds its URL.
     */
    String customerId;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    String[] forCode;
    String[] transactions;
    ModelTran modelTran;
    /**
     * Holds the single ModelTran built by the latest task run. Each task replaces it with a new
     * list before parsing, and onPostExecute hands it to a new adapter.
     */
    ArrayList<ModelTran> arrayListModelTran;
    /**
     * Sent as CODE in the first-page request, while the next-page request sends the code of the
     * last loaded row instead.
     */
    long code = 0;
    long more_code = 0;

    ArrayList<String> transationsList = new ArrayList<>();
    /**
     * Parallel lists: index i of every list belongs to the same transaction row, in response
     * order, so they must grow and shrink together. The tasks replace these lists rather than
     * clearing them, because an attached adapter may still be reading the previous ones.
     */
    ArrayList<String> alDate = new ArrayList<>();
    ArrayList<String> alTime = new ArrayList<>();
    ArrayList<String> alDesc = new ArrayList<>();
    ArrayList<String> alAmount = new ArrayList<>();
    ArrayList<String> alSucces = new ArrayList<>();
    ArrayList<String> alName = new ArrayList<>();
    ArrayList<String> alMobile = new ArrayList<>();
    ArrayList<String> tran_type = new ArrayList<>();
    ArrayList<String> alMake = new ArrayList<>();
    ArrayList<String> alVehNo = new ArrayList<>();
    ArrayList<String> alFuel = new ArrayList<>();
    ArrayList<String> alFuelAmnt = new ArrayList<>();
    ArrayList<String> alCode = new ArrayList<>();
    ArrayList<String> alTxnId = new ArrayList<>();
    ArrayList<String> alVat = new ArrayList<>();
    ArrayList<String> alPumpNO = new ArrayList<>();
    ArrayList<String> alNozzleNo = new ArrayList<>();
    ArrayList<String> alPumpName = new ArrayList<>();
    ArrayList<String> alAddress = new ArrayList<>();
    ArrayList<String> alProduct = new ArrayList<>();
    ArrayList<String> alPricce = new ArrayList<>();
    /**
     * Filled last for each parsed row, so its size counts only rows whose every key was read. The
     * parse error handlers pass that size as the row count to keep.
     */
    ArrayList<String> alQuantity = new ArrayList<>();
    TransactionHistoryAdapter transactionHistoryAdapter;
    SwipeRefreshLayout listSwipeRefresh;
    String errormsg;

    Snackbar snackbar;
    String MESSAGE;
    ViewHolder holder;


    /**
     * Shared with the scroll listener, which reads the child count, item count and first visible
     * position from it.
     */
    LinearLayoutManager layoutManager;

    //defines whether more data may be loaded on scroll
    private boolean loading = true;
    //stores total count of objects in adapter
    int totalItemCount;
    //flag for first page
    Boolean firstLoad = true;
    //number of currently visible items
    int visibleItemCount;
    //position of the first visible item
    int pastVisiblesItems;
    ImageView back,ivHome;
    /**
     * Inflates the layout, wires the home, back, refresh and scroll handlers, and starts the
     * first-page request. If the task cannot be started, the error is only printed and the list
     * stays empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__all__txn, container, false);
        try {
            FragmentActivity context = getActivity();
            if (context != null) {
                // Wrapped in try/catch so an analytics failure cannot stop the view from being
                // built.
                FirebaseAnalytics.getInstance(context).setCurrentScreen(context,"ALL TRANSACTIONS", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setStatusBarColor exists only from API 21, hence the version check.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar Color
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        ivHome = (ImageView)rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Role A goes to the merchant screen and any other role to the home screen.
                // replace swaps the container's fragment and adds no back stack entry.
                if(FragmentLoginScreen.role.equalsIgnoreCase("A")){
                    Fragment_Merchant fragment_merchant = new Fragment_Merchant();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_merchant)
                            .commit();
                } else{
                    Fragment_Home fragment_home = new Fragment_Home();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_home)
                            .commit();
                }
            }
        });

        tvRecord = (TextView)rootView.findViewById(R.id.tvRecord);
        lstTxn = (RecyclerView)rootView.findViewById(R.id.lstTxn);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstTxn.setLayoutManager(layoutManager);

        // Must run before the first task starts, since doInBackground reads customerId when it
        // builds the request.
        getDataFromDatabase();

        try {
            // An AsyncTask instance can execute only once, so every load here and in the handlers
            // creates a new task object.
            new GetTransactionHistory().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //initializing our swiperefresh to refresh our list
        listSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.listSwipeRefresh);
        //this line of code adds a color to our refresher
        listSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        //refreshes are handled by this fragment's onRefresh()
        listSwipeRefresh.setOnRefreshListener(this);

        // firstLoad is false only after an earlier first page succeeded on this same fragment
        // instance. A recreated view then also asks for the next page, and post defers that until
        // the swipe layout is attached.
        if (!firstLoad) {
            //calls the post method of the SwipeRefreshLayout and start the refresh.
            listSwipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    listSwipeRefresh.setRefreshing(true);

                    try {
                        new GetMoreTransactionHistory().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        //calls the addOnScrollListener() method of the RecyclerView. This method receives a RecyclerView.onScrollListener object
        // in which we override the onScrolled() method that checks we have reached the bottom.
        lstTxn.addOnScrollListener(new RecyclerView.OnScrollListener(){

            // The dy > 0 check limits loading to downward scrolls. The layout pass reports dy 0,
            // and upward scrolling reports negative values, so neither starts a load.
            @Override
            public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
                //checking vertical scroll
                if(dy>0) {
                    //Number of items currently visible
                    visibleItemCount = layoutManager.getChildCount();
                    //Total number of items currently in the data set attached to the adapter
                    totalItemCount = layoutManager.getItemCount();
                    //position of the first visible item
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    //code for loading more items if the scrollbar reaches end
                    if (loading) {
                        // Worked example: 10 rows in the adapter, 4 visible, the first visible at
                        // position 6, so 4 + 6 = 10 >= 10 and the next page is requested. With the
                        // first visible row at 5, 9 < 10 and nothing happens.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the task starts so further scroll events cannot start
                            // a second next-page request. Only a status 00 result in either task's
                            // onPostExecute sets it back to true.
                            loading = false;
                            if (Log.debugMode.equals("true"))
                                Log.v("...", "Last Item Wow ");

                            //showing the refresh indicator while loading
                            listSwipeRefresh.setRefreshing(true);
                            //starting our async task to load more data
                            new GetMoreTransactionHistory().execute();
                        }
                    }
                }
            }


        });

        back = (ImageView)rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one back stack entry the top one is popped. Otherwise the
                // activity handles back itself, which may close it.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        Button button = new Button(getActivity());

        button.setText("Load more");
        button.setBackgroundResource(R.drawable.rounded_submit_button);
        button.setTextColor(Color.parseColor("#FFFFFF"));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDataFromDatabase();
    }

    /**
     * Reads the customer id from the app's preference store, giving null when none is saved.
     */
    private void getDataFromDatabase() {
        customerId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, null);
    }

    @Override
    public void onRefresh() {
        try {
            new GetTransactionHistory().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ViewHolder {
        public TextView tvDateTime, tvAmount, tvFuel, tvFuelAmnt, tvType,tvMob,tvSuccess;
    }


    //async task to get latest transactions
    private class GetTransactionHistory extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * Per-task state. status stays null until a response is parsed, and onPostExecute relies
         * on that to tell the outcomes apart.
         */
        String message, status, originalMessage, jsonStr, MESSAGE;
        /**
         * doInBackground appends the query parameters to this once. Because every run uses a new
         * task, the base query is never extended twice.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * Taken when the task object is created, in the pattern above, and sent as TDTSM in the
         * encrypted message.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and blocks the screen until onPostExecute dismisses
            // it.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(true);
                }
            } catch (Exception e) {

            }

        }

        @Override
        protected String doInBackground(String... strings) {
            // These fields are reassigned by every task run, so each response builds a new
            // container around its lists.
            modelTran = new ModelTran();
            arrayListModelTran = new ArrayList<>();
            try {
                ServiceHandler serviceHandler = new ServiceHandler();
                try {
                    Log.e("ALLTXN", "CID=" + customerId + "|CODE=" + code + "|TRANTYPE=" + "23" + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime + "|VEHICLENO=");
                    // The plaintext is pipe-separated KEY=value pairs, encrypted with the
                    // transaction key saved in preferences and sent as Msg, while the mobile
                    // number goes in the clear as MOBILENO. If anything here throws, the error is
                    // only printed and URL stays as the bare base query.
                    URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.mobile_no, null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|TRANTYPE=01,02,03,04,05,07,12,15,14,32|CODE=" + code + "|TDTSM=" + currentDateandTime + "|VEHICLENO=", SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                    if(Log.debugMode.equals("true"))
                        Log.e("TR URL", "" + URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // AssertionError is an Error, not an Exception, so it needs its own catch.
                    // After either failure jsonStr keeps its previous value, which is null for a
                    // new task.
                    jsonStr = serviceHandler.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if(Log.debugMode.equals("true"))
                        Log.e("Response: ", "> " + jsonStr);
                } catch (AssertionError e) {

                } catch (Exception e) {
                }

                // An HTML page skips parsing but jsonStr is still returned, so onPostExecute gets
                // a non-null result while status is still null. A null jsonStr makes this call
                // throw into the outer catch, which returns null.
                if (!jsonStr.contains("<!DOCTYPE html>")) {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // This value decides everything that follows: 00 carries an encrypted
                            // Msg holding the rows, and other values carry an encrypted errormsg.
                            status = jsonObject.get("status").toString();

                            if (status.equals("00")) {
                                message = jsonObject.get("Msg").toString();
                                // The decrypted text is a JSON array with one object per
                                // transaction, and it is parsed into the fresh lists below.
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if(Log.debugMode.equals("true"))
                                    Log.e("originalMessage", originalMessage);

                                // The first-page load starts fresh lists so that a refresh replaces
                                // the rows instead of appending, while the attached adapter keeps
                                // reading the old ones. GetMoreTransactionHistory extends copies.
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
                                alFuelAmnt = new ArrayList<>();
                                alTxnId = new ArrayList<>();
                                alCode = new ArrayList<>();
                                alProduct = new ArrayList<>();
                                alPumpNO = new ArrayList<>();
                                alNozzleNo = new ArrayList<>();
                                alAddress = new ArrayList<>();
                                alVat = new ArrayList<>();
                                alPricce = new ArrayList<>();
                                alQuantity = new ArrayList<>();

                                try {
                                    JSONArray array = new JSONArray(originalMessage);
                                    // getString throws when a key is missing. The catch below then
                                    // ends parsing at that row and drops its partly added values;
                                    // rows added before it stay in the lists.
                                    for (int i = 0; i < array.length(); i++) {

                                        JSONObject jsonObject2 = array.getJSONObject(i);

                                        alDate.add(jsonObject2.getString("date").toString());
                                        alTime.add(jsonObject2.getString("time").toString());
                                        alDesc.add(jsonObject2.getString("desc").toString());
                                        alAmount.add(jsonObject2.getString("tran_amount").toString());
                                        alName.add(jsonObject2.getString("Name").toString());
                                        alMobile.add(jsonObject2.getString("Mobile").toString());
                                        alSucces.add(jsonObject2.getString("ResponseName").toString());
                                        tran_type.add(jsonObject2.getString("tran_type").toString());
                                        alMake.add(jsonObject2.getString("Make_Name").toString());
                                        alVehNo.add(jsonObject2.getString("vcrVehicleno").toString());
                                        alFuel.add(jsonObject2.getString("vcrFuelType").toString());
                                        alFuelAmnt.add(jsonObject2.getString("vcrTankCapacity").toString());
                                        alCode.add(jsonObject2.getString("code").toString());
                                        alTxnId.add(jsonObject2.getString("txnid").toString());

                                        // vcrFuelType is read a second time here, so alProduct
                                        // holds the same values as alFuel.
                                        alProduct.add(jsonObject2.getString("vcrFuelType"));
                                        alPumpNO.add(jsonObject2.getString("Pump_No"));
                                        alNozzleNo.add(jsonObject2.getString("Nozzle_No"));
                                        alAddress.add(jsonObject2.getString("MerchantAddress"));
                                        alVat.add(jsonObject2.getString("VAT"));
                                        alPricce.add(jsonObject2.getString("FuelPrice"));
                                        alQuantity.add(jsonObject2.getString("FuelQty"));

                                    }
                                } catch (Exception e) {
                                    // Drops the partly added row, so every list keeps the same rows.
                                    Fragment_Send_Money_Txn.trimRows(alQuantity.size(), alDate, alTime, alDesc, alAmount, alName, alMobile,
                                            alSucces, tran_type, alMake, alVehNo, alFuel, alFuelAmnt, alCode, alTxnId,
                                            alProduct, alPumpNO, alNozzleNo, alAddress, alVat, alPricce);
                                }

                                // The model receives the fragment's current list objects. The
                                // adapter built in onPostExecute reads them through
                                // arrayListModelTran.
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
                                // The fuel amount slot receives the FuelQty values from
                                // alQuantity. The vcrTankCapacity values collected in alFuelAmnt
                                // stay in the fragment.
                                modelTran.setAlFuelAmnt(alQuantity);
                                modelTran.setAlCode(alCode);
                                modelTran.setAlTxnId(alTxnId);

                                modelTran.setAlPumpName(alPumpName);
                                modelTran.setAlAddress(alAddress);
                                modelTran.setAlPumpNO(alPumpNO);
                                modelTran.setAlNozzleNo(alNozzleNo);
                                modelTran.setAlPricce(alPricce);
                                modelTran.setAlVat(alVat);
                                modelTran.setAlProduct(alProduct);

                                // The adapter is given this one-element list. The single model
                                // carries every row through its parallel lists.
                                arrayListModelTran.add(modelTran);

                            } else {
                                // For a non-00 status, the decrypted errormsg is itself a JSON
                                // object. Its error value becomes the text that onPostExecute
                                // shows in tvRecord.
                                errormsg = jsonObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject object1 = new JSONObject(errormsg);
                                errormsg = object1.get("error").toString();
                                if(Log.debugMode.equals("true"))
                                    Log.e("MSG", "" + errormsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If parsing fails before status is read, returning null makes
                            // onPostExecute show the timeout dialog. Once status is set, jsonStr
                            // is returned and status decides what is shown.
                            if (status == null) return null;
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });

                    }
                }
                return jsonStr;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed first, so it closes even when the result handling below
            // throws.
            dialog.dismiss();

            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {

            }

            // A null result comes from the outer catch in doInBackground or from an unreadable
            // response, which is reported as a timeout.
            if (s != null) {
                try {
                    // Status 00 shows the list. Status 01, and any status other than 101 or 102,
                    // shows the decoded error text in place of the list. If status is still null
                    // (HTML response), this check throws and the catch leaves the screen as it
                    // was.
                    if (status.equals("00")) {
                        // Records that a first page has arrived, which makes a later onCreateView
                        // on this fragment also request the next page.
                        firstLoad = false;

                        //allows for reloading now
                        loading = true;

                        // The first page and every refresh attach a fresh adapter over the rebuilt
                        // lists with setAdapter. Later pages use a swap instead.
                        transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), arrayListModelTran,"history");
                        lstTxn.setAdapter(transactionHistoryAdapter);
                        tvRecord.setVisibility(View.GONE);
                        lstTxn.setVisibility(View.VISIBLE);

                        transactionHistoryAdapter.notifyDataSetChanged();
                    } else if (status.equals("01")) {
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                        lstTxn.setVisibility(View.GONE);
                    } else{
                        if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            tvRecord.setVisibility(View.VISIBLE);
                            tvRecord.setText(errormsg);
                            lstTxn.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {

                try{
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } catch (Exception e) {

                }
            }
        }
    }

    //async task to get more transactions
    private class GetMoreTransactionHistory extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String message, status, originalMessage, jsonStr, MESSAGE;
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {

            // This task shows no progress dialog. The swipe indicator, switched on by the scroll
            // listener or by the post in onCreateView, marks the load.
            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(true);
                }
            } catch (Exception e) {

            }

        }

        /**
         * Same request and parsing as the first page, except that copies of the lists are extended
         * and CODE is taken from the last loaded row.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The model and the outer list are replaced up front, so the adapter built in
                // onPostExecute sees only this run's model.
                modelTran = new ModelTran();
                arrayListModelTran = new ArrayList<>();
                // The next page is added to copies, so the lists of the attached adapter stay as they are.
                alDate = new ArrayList<>(alDate);
                alTime = new ArrayList<>(alTime);
                alDesc = new ArrayList<>(alDesc);
                alAmount = new ArrayList<>(alAmount);
                alSucces = new ArrayList<>(alSucces);
                alName = new ArrayList<>(alName);
                alMobile = new ArrayList<>(alMobile);
                tran_type = new ArrayList<>(tran_type);
                alMake = new ArrayList<>(alMake);
                alVehNo = new ArrayList<>(alVehNo);
                alFuel = new ArrayList<>(alFuel);
                alFuelAmnt = new ArrayList<>(alFuelAmnt);
                alTxnId = new ArrayList<>(alTxnId);
                alCode = new ArrayList<>(alCode);
                alProduct = new ArrayList<>(alProduct);
                alPumpNO = new ArrayList<>(alPumpNO);
                alNozzleNo = new ArrayList<>(alNozzleNo);
                alAddress = new ArrayList<>(alAddress);
                alVat = new ArrayList<>(alVat);
                alPricce = new ArrayList<>(alPricce);
                alQuantity = new ArrayList<>(alQuantity);
                ServiceHandler serviceHandler = new ServiceHandler();
                try {
                    //sends the last loaded code to fetch the next page
                    URL = URL + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.mobile_no, null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE="+ alCode.get(alCode.size() - 1) +"|TRANTYPE=" + "01,02,03,04,05,07,12,15,14,32" + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime + "|VEHICLENO=", SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                    if(Log.debugMode.equals("true"))
                        Log.e("URL", "" + URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This call has no try of its own. A failure reaches the outer catch, which
                // returns null, and onPostExecute then shows the timeout dialog.
                jsonStr = serviceHandler.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if(Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);

                // doInBackground runs off the main thread, so the HTML case shows its dialog
                // through runOnUiThread. jsonStr is still returned with status null, so
                // onPostExecute throws inside its try and loading stays false.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        status = jsonObject.get("status").toString();

                        if (status.equals("00")) {
                            message = jsonObject.get("Msg").toString();
                            originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if(Log.debugMode.equals("true"))
                                Log.e("originalMessage", originalMessage);
                            try {
                                JSONArray array = new JSONArray(originalMessage);
                                // Rows are appended after the existing ones in the copied lists.
                                // With 10 rows loaded and a page of 5, every list ends with 15
                                // entries, and the new adapter shows all of them.
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject jsonObject2 = array.getJSONObject(i);

                                    alDate.add(jsonObject2.getString("date").toString());
                                    alTime.add(jsonObject2.getString("time").toString());
                                    alDesc.add(jsonObject2.getString("desc").toString());
                                    alAmount.add(jsonObject2.getString("tran_amount").toString());
                                    alName.add(jsonObject2.getString("Name").toString());
                                    alMobile.add(jsonObject2.getString("Mobile").toString());
                                    alSucces.add(jsonObject2.getString("ResponseName").toString());
                                    tran_type.add(jsonObject2.getString("tran_type").toString());
                                    alMake.add(jsonObject2.getString("Make_Name").toString());
                                    alVehNo.add(jsonObject2.getString("vcrVehicleno").toString());
                                    alFuel.add(jsonObject2.getString("vcrFuelType").toString());
                                    alFuelAmnt.add(jsonObject2.getString("vcrTankCapacity").toString());
                                    alCode.add(jsonObject2.getString("code").toString());
                                    alTxnId.add(jsonObject2.getString("txnid").toString());

                                    alProduct.add(jsonObject2.getString("vcrFuelType"));
                                    alPumpNO.add(jsonObject2.getString("Pump_No"));
                                    alNozzleNo.add(jsonObject2.getString("Nozzle_No"));
                                    alAddress.add(jsonObject2.getString("MerchantAddress"));
                                    alVat.add(jsonObject2.getString("VAT"));
                                    alPricce.add(jsonObject2.getString("FuelPrice"));
                                    alQuantity.add(jsonObject2.getString("FuelQty"));

                                }
                            } catch (Exception e) {
                                // Drops the partly added row, so every list keeps the same rows.
                                Fragment_Send_Money_Txn.trimRows(alQuantity.size(), alDate, alTime, alDesc, alAmount, alName, alMobile,
                                        alSucces, tran_type, alMake, alVehNo, alFuel, alFuelAmnt, alCode, alTxnId,
                                        alProduct, alPumpNO, alNozzleNo, alAddress, alVat, alPricce);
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
                            modelTran.setAlVat(alVat);
                            modelTran.setAlProduct(alProduct);

                            arrayListModelTran.add(modelTran);

                        } else if (status.equals("01")) {
                            // For status 01, the error text is decoded on the main thread into
                            // errormsg and MESSAGE is set. onPostExecute then leaves loading
                            // false, so scrolling starts no further next-page request until a
                            // first-page load succeeds again.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MESSAGE = "No more records ";
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonStr);
                                        errormsg = jsonObject.get("errormsg").toString();
                                        errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                        JSONObject object1 = new JSONObject(errormsg);
                                        errormsg = object1.get("error").toString();
                                        if(Log.debugMode.equals("true"))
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // There is no progress dialog to dismiss here; only the swipe indicator is stopped.
            super.onPostExecute(s);

            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {

            }

            //only if more data is loaded allow loading now
            loading = false;

            try {
                // loading goes back to true only for status 00. Any other status, a null result or
                // an exception in this block leaves loading on scroll switched off.
                if (s != null) {
                    if (status.equals("00")) {
                        //allows for reloading now
                        loading = true;

                        // The next page is shown through a new adapter over the extended lists,
                        // swapped in so the current scroll position is kept.
                        transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), arrayListModelTran, "history");
                        lstTxn.swapAdapter(transactionHistoryAdapter, false);
                    } else{
                        if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        }
                    }
                } else {
                    // A null result comes from the outer catch in doInBackground, for example when
                    // the service call throws.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and has one button. The button clears the saved user
     * data, opens LoginActivity and finishes the current activity, so the history screen closes
     * after status 101 or 102.
     */
    public void userSessionExipred() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Session expired\nYou will need to login again ");
        // setPadding takes pixels, while setTextSize below takes scaled pixels.
        myMsg.setPadding(10, 35, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(15);
        builder.setView(myMsg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent iLogin = new Intent(getActivity(), LoginActivity.class);
                startActivity(iLogin);
                getActivity().finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
