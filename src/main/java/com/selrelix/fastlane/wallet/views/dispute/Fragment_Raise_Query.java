/*
 * Shows the customer's fuel transactions so that one can be picked to raise a dispute.
 * onCreateView reads the customer id and starts GetTransactionHistory, which sends an
 * AES-encrypted request, decrypts the JSON array in the reply and fills the field-level lists, one
 * index per transaction. On the first success only row 0 is shown in a summary card; after "load
 * all" the same task fills a RecyclerView through TransactionHistoryAdapter. Scrolling to the end
 * starts GetMoreTransactionHistory, which appends the next page to the same lists and notifies the
 * existing adapter, with the loading flag making sure only one page request runs at a time. Status
 * "00" means success, "01" carries an encrypted error text, and "101"/"102" end the session;
 * tapping the card's view opens Fragment_Raise_dispute for row 0.
 */
package com.selrelix.fastlane.wallet.views.dispute;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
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
import com.selrelix.fastlane.wallet.views.transactionHistory.Fragment_Send_Money_Txn;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Raise_Query extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    /**
     * Rebuilt by each background task in doInBackground; it gets every field list, and the adapter
     * reads all rows from this one model.
     */
    ModelTran modelTran;
    View rootView;
    Snackbar snackbar;
    String MESSAGE;
    TextView tvRecord;
    /**
     * Filled from layoutManager on each downward scroll and compared to decide whether the last
     * row is on screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    RecyclerView lstTxn;
    LinearLayoutManager layoutManager;
    TransactionHistoryAdapter transactionHistoryAdapter;
    /**
     * Gates scroll paging so that only one GetMoreTransactionHistory runs at a time. It goes false
     * when a page is requested and true again after a page returns status "00" or the list is reloaded.
     */
    private boolean loading = true;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    String customerId;
     String strOption;
     /**
      * Data handed to TransactionHistoryAdapter. Each task replaces it with a new list, which
      * holds exactly one ModelTran after a successful parse.
      */
     ArrayList<ModelTran> arrayListModelTran;
    LinearLayout llFirstTxn, llAllTxn;
    TextView tvDateTime, tvType, tvMob, tvFuel, tvFuelAmnt,
            tvAmount,tvSuccess;
    String[] transactions;
    String[] forCode;
    ImageView back;
    LinearLayout llView;
    ViewHolder holder;
    SwipeRefreshLayout listSwipeRefresh;
    TextView btnLoadAll;
    Bundle b;
    /**
     * loadFirst true sends the next successful full load to the summary card, and false sends it
     * to the list. firstLoad stays true until the full list has been shown once; after that,
     * onResume reloads and a recreated view also asks for the next page.
     */
    Boolean firstLoad=true,loadFirst=true;
    /**
     * Decrypted text from an error reply, read from the "error" field inside the decrypted
     * "errormsg". It is shown in tvRecord or in a dialog, and it is left unchanged when a later
     * reply has no error text.
     */
    String errormsg;
    /**
     * code is sent as CODE in the first-page request. Later pages send the last loaded row's code
     * instead.
     */
    long code=0,more_code=0;

    /**
     * The lists from here to alisRaiseDispute run in parallel: index i in each describes the same
     * transaction, taken from element i of the server's array. They are filled together per row
     * and cleared together on a full reload.
     */
    ArrayList<String> transationsList = new ArrayList<String>();
    ArrayList<String> alDate = new ArrayList<String>();
    ArrayList<String> alTime = new ArrayList<String>();
    ArrayList<String> alDesc = new ArrayList<String>();
    ArrayList<String> alAmount = new ArrayList<String>();
    ArrayList<String> alSucces = new ArrayList<String>();
    ArrayList<String> alName = new ArrayList<String>();
    ArrayList<String> alMobile = new ArrayList<String>();
    ArrayList<String> tran_type = new ArrayList<String>();
    ArrayList<String> alMake = new ArrayList<String>();
    ArrayList<String> alVehNo = new ArrayList<String>();
    ArrayList<String> alFuel = new ArrayList<String>();
    ArrayList<String> alFuelAmnt = new ArrayList<String>();
    ArrayList<String> alCode = new ArrayList<String>();
    ArrayList<String> alPumpNO = new ArrayList<String>();
    ArrayList<String> alNozzleNo= new ArrayList<String>();
    ArrayList<String> alPumpName= new ArrayList<String>();
    ArrayList<String> alAddress = new ArrayList<String>();
    ArrayList<String> alProduct = new ArrayList<String>();
    ArrayList<String> alPricce = new ArrayList<String>();
    ArrayList<String> alQuantity = new ArrayList<String>();
    ArrayList<String> alVat = new ArrayList<String>();
    ArrayList<String> alTxnId= new ArrayList<String>();
    ArrayList<String> alisRaiseDispute= new ArrayList<String>();
    /**
     * Sent as the VEHICLENO part of every request. It is an empty string unless it is set
     * elsewhere.
     */
    String strVehicleNo ="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        rootView = inflater.inflate(R.layout.fragment__raise_query, container,
                false);
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        llFirstTxn = (LinearLayout) rootView.findViewById(R.id.llFirstTxn);
        // Clicks on llFirstTxn reach onClick below, but only llView's id triggers an action there.
        llFirstTxn.setOnClickListener(this);
        llView = (LinearLayout) rootView.findViewById(R.id.llView);
        llView.setOnClickListener(this);
        llAllTxn = (LinearLayout) rootView.findViewById(R.id.llAllTxn);

        tvType = (TextView) rootView.findViewById(R.id.tvType);
        tvDateTime = (TextView) rootView.findViewById(R.id.tvDateTime);
        tvMob = (TextView) rootView.findViewById(R.id.tvMob);
        tvFuel = (TextView) rootView.findViewById(R.id.tvFuel);
        tvFuelAmnt = (TextView) rootView.findViewById(R.id.tvFuelAmnt);
        tvAmount=(TextView)rootView.findViewById(R.id.tvAmount);
        tvSuccess=(TextView)rootView.findViewById(R.id.tvSuccess);

        btnLoadAll = (TextView) rootView.findViewById(R.id.btnLoadAll);
        // Switches to list mode and then reloads the whole history, so this result fills the
        // RecyclerView instead of the summary card.
        btnLoadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirst = false;
                GetTransactionHistory gtr = new GetTransactionHistory();
                gtr.execute();
            }
        });

        lstTxn = (RecyclerView) rootView.findViewById(R.id.lstTxn);
        tvRecord= (TextView) rootView.findViewById(R.id.tvRecord);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstTxn.setLayoutManager(layoutManager);
        // The customer id has to be read before the task starts, because doInBackground puts it
        // into the encrypted request.
        getDataFromDatabase();
        // On a fresh instance loadFirst is still true, so this first load fills only the summary
        // card.
        GetTransactionHistory gtr = new GetTransactionHistory();
        gtr.execute();

        listSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.listSwipeRefresh);
        listSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        listSwipeRefresh.setOnRefreshListener(this);


        // firstLoad is false only once the full list has been shown. That happens when the view is
        // rebuilt on the same instance, such as coming back from the back stack after
        // replaceScreen. post defers the work until the layout is attached, so the refresh spinner
        // is visible while the extra page loads.
        if (!firstLoad) {
            // to display Refresh view  when loading current page
            listSwipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    listSwipeRefresh.setRefreshing(true);
                    try {
                        GetMoreTransactionHistory gthh = new GetMoreTransactionHistory();
                        gthh.execute();
                    } catch (Exception ex) {
                    }
                }
            });
        }
      lstTxn.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes (dy of 0 or less) never start paging.
                if (dy > 0) //check for scroll down
                {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Worked example: 5 rows visible, the first visible at position 15, 20
                        // rows in total; 5 + 15 = 20 >= 20, so the last row is on screen and a
                        // page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Clearing the flag before execute stops the many further onScrolled
                            // calls from the same fling from starting more tasks. The task's
                            // onPostExecute sets it again.
                            loading = false;
                            if(Log.debugMode.equals("true"))
                                Log.v("...", "Last Item Wow ");
                            // The spinner is shown here because GetMoreTransactionHistory has no
                            // progress dialog of its own.
                            listSwipeRefresh.setRefreshing(true);
                            //Do pagination.. i.e. fetch new data

                            GetMoreTransactionHistory gthh = new GetMoreTransactionHistory();
                            gthh.execute();
                        }
                    }
                }
            }
        });

        // The new Bundle is replaced right away by the arguments, which are null when none were
        // set.
        b = new Bundle();
        b = getArguments();
        return rootView;
    }

    /**
     * Reads the saved customer id.
     */
    private void getDataFromDatabase() {
        // Reads the stored id with null passed as the default. The request embeds whatever this
        // returns.
        customerId = SaveUtils
                .getStringValue(SaveUtils.preferenceName, getActivity(),
                        SaveUtils.customer_id, null);
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreateView. firstLoad is still true then, so
        // no duplicate request is sent; once the list has been shown, every resume reloads it.
        if(!firstLoad) {
            GetTransactionHistory gtr = new GetTransactionHistory();
            gtr.execute();
        }

        // A new manager replaces the field that the scroll listener reads. The counters therefore
        // always come from the manager attached to lstTxn.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstTxn.setLayoutManager(layoutManager);
        getDataFromDatabase();



    }
    @Override
    public void onRefresh() {
        // A pull-to-refresh repeats the full load using the current loadFirst. Right after the
        // card has been shown, loadFirst is false, so a refresh switches to the full list.
        try {

            GetTransactionHistory gtr = new GetTransactionHistory();
            gtr.execute();
        } catch (Exception e) {

        }
    }


    /**
     * @class for getting the details of all transaction.
     */
    private class GetTransactionHistory extends AsyncTask<String, Void, String> {
        /**
         * Shadows the fragment's MESSAGE; only this task's timeout branch sets it.
         */
        String MESSAGE;
        private ProgressDialog dialog;
        String jsonStr,status,message,originalMessage;
        /**
         * The timestamp is taken once, when the task object is created, and sent as TDTSM.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        /**
         * Each task object has its own URL, and an AsyncTask runs only once. Appending parameters
         * in doInBackground therefore never piles up across loads.
         */
        private String URL = ConstantDeclaration.url+"?TxnType=THBYCRITERIA";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            dialog = ProgressDialog.show(getActivity(),
                    "",
                    getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Creating service handler class instance
            modelTran = new ModelTran();
            // A fresh list each run; the adapter built in onPostExecute receives this list.
            arrayListModelTran = new ArrayList<>();
            try {
                ServiceHandler sh = new ServiceHandler();

                try{
                    Log.e("ALLTXN","CID="+customerId+"|CODE="+code+"|TRANTYPE="+23+"|GUID="+ConstantDeclaration.GUID+"|TDTSM="+
                            currentDateandTime+"|VEHICLENO="+strVehicleNo);

                    // The request body is a pipe-separated KEY=value string (CID, CODE, TRANTYPE
                    // 23, GUID, TDTSM, VEHICLENO) encrypted with the saved transaction key. The
                    // mobile number goes in clear as MOBILENO.
                    URL+="&MOBILENO="+SaveUtils
                            .getStringValue(SaveUtils.preferenceName, getActivity(),
                                    SaveUtils.mobile_no, null)+"&Msg="+AES.encrypt("CID="+customerId+"|CODE="+code+"|TRANTYPE="+23+"|GUID="+ConstantDeclaration.GUID+"|TDTSM="+
                                    currentDateandTime+"|VEHICLENO="+strVehicleNo
                            , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)
                    );
                    if(Log.debugMode.equals("true"))
                        Log.e("TR URL",""+URL);

                }catch (Exception e){
                    e.printStackTrace();
                }
                try{

                    // Any error from the call is swallowed here, which leaves jsonStr as it was
                    // before.
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if(Log.debugMode.equals("true")){
                        Log.e("Response: ", "> " + jsonStr);
                    }

                }catch (AssertionError | Exception e){

                }

                // An HTML page in place of JSON skips all parsing, so status stays null and
                // onPostExecute shows "Something went wrong."
                if(!jsonStr.contains("<!DOCTYPE html>")) {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);

                            // The status field selects the branch below and is read again in
                            // onPostExecute.
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();

                                // Msg is encrypted with the same transaction key used for the
                                // request and decrypts to a JSON array of transactions.
                                originalMessage=AES.decrypt(message
                                        , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)
                                );
                                if(Log.debugMode.equals("true")){
                                    Log.e("originalMessage",originalMessage);
                                }

                                // Clearing every list first makes a full load replace the rows
                                // rather than append to the rows from the last page.
                                alDate.clear();
                                alTime.clear();
                                alDesc.clear();
                                alAmount.clear();
                                alSucces.clear();
                                alName.clear();
                                alMobile.clear();
                                alSucces.clear();
                                tran_type.clear();
                                alMake.clear();
                                alVehNo.clear();
                                alFuel.clear();
                                alPumpName.clear();
                                alFuelAmnt.clear();
                                alCode.clear();
                                alTxnId.clear();
                                alProduct.clear();
                                alPumpNO.clear();
                                alNozzleNo.clear();
                                alAddress.clear();
                                alPricce.clear();
                                alVat.clear();
                                alQuantity.clear();
                                alisRaiseDispute.clear();

                                try {


                                    // Each array element is one transaction. With a two-element
                                    // array, index 0 and index 1 of every list hold the first and
                                    // second element's fields.
                                    JSONArray jsonArray = new JSONArray(originalMessage);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject explrObject = jsonArray.getJSONObject(i);

                                        // JSONObject.getString throws when a key is missing or
                                        // null, partway through a row. The catch below then trims
                                        // the lists that were already extended for that row.
                                        alDate.add(explrObject.getString("date"));
                                        alTime.add(explrObject.getString("time"));
                                        alDesc.add(explrObject.getString("desc"));
                                        alAmount.add(explrObject.getString("tran_amount"));
                                        alName.add(explrObject.getString("Name"));
                                        alMobile.add(explrObject.getString("Mobile"));
                                        alSucces.add(explrObject.getString("ResponseName"));
                                        tran_type.add(explrObject.getString("tran_type"));
                                        alMake.add(explrObject.getString("Make_Name"));
                                        alVehNo.add(explrObject.getString("vcrVehicleno"));
                                        alFuel.add(explrObject.getString("vcrFuelType"));
                                        alFuelAmnt.add(explrObject.getString("vcrTankCapacity"));
                                        alCode.add(explrObject.getString("code"));
                                        alTxnId.add(explrObject.getString("txnid"));
                                        alProduct.add(explrObject.getString("vcrFuelType"));
                                        alPumpNO.add(explrObject.getString("Pump_No"));
                                        alNozzleNo.add(explrObject.getString("Nozzle_No"));
                                        alPumpName.add(explrObject.getString("MerchentName"));
                                        alAddress.add(explrObject.getString("MerchantAddress"));
                                        alVat.add(explrObject.getString("VAT"));
                                        alPricce.add(explrObject.getString("FuelPrice"));
                                        alQuantity.add(explrObject.getString("FuelQty"));
                                        alisRaiseDispute.add(explrObject.getString("isRaiseDispute"));
                                    }


                                }catch (Exception e){
                                    // Drops the partly added row, so every list keeps the same rows.
                                    Fragment_Send_Money_Txn.trimRows(alisRaiseDispute.size(), alDate, alTime, alDesc, alAmount, alName, alMobile,
                                            alSucces, tran_type, alMake, alVehNo, alFuel, alFuelAmnt, alCode, alTxnId, alProduct,
                                            alPumpNO, alNozzleNo, alPumpName, alAddress, alVat, alPricce, alQuantity);
                                }

                                // Values are taken from the lists as they stand after parsing or
                                // trimming.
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
                                modelTran.setAlIsRaiseDispute(alisRaiseDispute);
                                // On success arrayListModelTran holds this single model, which
                                // carries every row.
                                arrayListModelTran.add(modelTran);


                            } else if (status.equals("01")){
                                // For "01" the top-level errormsg is itself encrypted JSON, and
                                // its "error" field holds the text to show.
                                JSONObject jsonjsonObjError = new JSONObject(jsonStr);
                                errormsg = jsonjsonObjError.get("errormsg").toString();
                                errormsg= AES.decrypt(errormsg
                                        , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)
                                );

                                JSONObject jsonjsonObjErrorObject = new JSONObject(errormsg);
                                errormsg = jsonjsonObjErrorObject.get("error").toString();

                                if(Log.debugMode.equals("true"))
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
                                    JSONObject jsonjsonObjError = null;
                                    errormsg = jsonjsonObjError.get("errormsg").toString();
                                    errormsg= AES.decrypt(errormsg
                                            , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)
                                    );

                                    JSONObject jsonjsonObjErrorObject = new JSONObject(errormsg);
                                    errormsg = jsonjsonObjErrorObject.get("error").toString();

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
                }

                // A non-null return tells onPostExecute that a reply arrived; the branch it takes
                // then depends on the status field set above.
                return jsonStr;
            } catch (Exception e) {
                e.printStackTrace();

                // Null is returned only when an exception escapes the steps above, and
                // onPostExecute then shows the timeout message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before any branch, so it closes whatever the result.
            dialog.dismiss();
            try {
                // Also ends a spinner started by pull-to-refresh or by the post in onCreateView.
                if(listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {

            }

            if (result != null) {
                try {
                    // Status stays null when the reply was an HTML page or could not be parsed as
                    // JSON.
                    if(status == null) {
                        ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong.");
                    }else if(status.equals("00")) {
                        //all history

                        if(loadFirst) {
                            llFirstTxn.setVisibility(View.VISIBLE);

                            // The card shows row 0, the first element of the server's array. With
                            // an empty array, get(0) throws and the catch at the end only logs it.
                            tvDateTime.setText(alDate.get(0) + "|" + alTime.get(0));
                            tvType.setText(alMake.get(0));
                            tvMob.setText(alVehNo.get(0));
                            tvFuel.setText(alFuel.get(0));
                            // The quantity gets a litre suffix and the amount a rupee prefix; for
                            // example "12.5" shows as "12.5 L" and "500" as "₹ 500".
                            tvFuelAmnt.setText(alQuantity.get(0) + " L");
                            tvAmount.setText("₹ " + alAmount.get(0));
                            tvSuccess.setText(alSucces.get(0));
                            // After the card has been shown, the next refresh or load goes to the
                            // full list.
                            loadFirst = false;
                        }else{

                            llFirstTxn.setVisibility(View.GONE);

                            llAllTxn.setVisibility(View.VISIBLE);
                            // Setting firstLoad false enables reloads in onResume. Setting loading
                            // true lets scrolling request the next page again.
                            firstLoad = false;
                            loading = true;

                            // A new adapter is built on every full load from this task's
                            // one-element list. The "query" argument is passed to the adapter as
                            // is.
                            transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), arrayListModelTran,getFragmentManager(),"query");
                            lstTxn.setAdapter(transactionHistoryAdapter);
                            transactionHistoryAdapter.notifyDataSetChanged();
                        }

                    }else if(status.equals("01")) {

                            // The decrypted server text replaces the card, which is hidden.
                            tvRecord.setVisibility(View.VISIBLE);
                            tvRecord.setText(errormsg);

                            llFirstTxn.setVisibility(View.GONE);

                    }else if(status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")){

                        // Both session codes lead to the forced re-login dialog.
                        userSessionExipred();

                    }else{
                        // Other statuses reuse errormsg as it stands, since only "01" sets it in
                        // this task.
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);

                        llFirstTxn.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                try {
                    // A null result comes from an exception in doInBackground and is reported as a
                    // timeout.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }catch (Exception e){

                }
            }
        }
    }



    /**
     * @class for getting extra transactions from the last code
     */
    private class GetMoreTransactionHistory extends AsyncTask<String, Void, String> {
        String MESSAGE;
        private ProgressDialog dialog;
        String jsonStr,status,message,originalMessage;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        /**
         * Same endpoint and criteria type as the full load; only the CODE value in the encrypted
         * body differs.
         */
        private String URL = ConstantDeclaration.url+"?TxnType=THBYCRITERIA";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // No progress dialog here: the caller has already started the swipe spinner, and this
            // block only sets it again if it is already refreshing.
            try {
                if(listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(true);
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Creating service handler class instance
            modelTran = new ModelTran();
            arrayListModelTran = new ArrayList<>();
            try {
                ServiceHandler sh = new ServiceHandler();

                try{


                    // CODE is the code of the last row loaded so far, where the first page sends
                    // the field code. If alCode is empty, get(-1) throws and the catch below
                    // leaves URL without its query parameters.
                    URL+="&MOBILENO="+SaveUtils
                            .getStringValue(SaveUtils.preferenceName, getActivity(),
                                    SaveUtils.mobile_no, null)+"&Msg="+AES.encrypt("CID="+customerId+"|CODE="+alCode.get(alCode.size()-1)+"|TRANTYPE="+23+"|GUID="+ConstantDeclaration.GUID+"|TDTSM="+
                                    currentDateandTime+"|VEHICLENO="+strVehicleNo
                            , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)
                    );


                }catch (Exception e){
                    e.printStackTrace();
                }

                // Unlike the full load, this call is not wrapped. A failure here, or a null reply
                // reaching contains, goes to the outer catch and returns null, which shows the
                // timeout message.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if(jsonStr.contains("<!DOCTYPE html>")) {

                    // the response is an HTML page instead of JSON
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // status stays null on this path, so onPostExecute shows "Something
                            // went wrong." in a dialog; this MESSAGE value is not shown.
                            MESSAGE = "Something went wrong.";
                        }
                    });

                } else {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);

                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();

                                originalMessage=AES.decrypt(message
                                        , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)
                                );
                                if(Log.debugMode.equals("true")){
                                    Log.e("originalMessage",originalMessage);
                                }



                                // No lists are cleared here, so the page is appended. With 10 rows
                                // loaded, a page of 10 fills indices 10 to 19 of every list.
                                try {


                                    JSONArray jsonArray = new JSONArray(originalMessage);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject explrObject = jsonArray.getJSONObject(i);

                                        alDate.add(explrObject.getString("date"));
                                        alTime.add(explrObject.getString("time"));
                                        alDesc.add(explrObject.getString("desc"));
                                        alAmount.add(explrObject.getString("tran_amount"));
                                        alName.add(explrObject.getString("Name"));
                                        alMobile.add(explrObject.getString("Mobile"));
                                        alSucces.add(explrObject.getString("ResponseName"));
                                        tran_type.add(explrObject.getString("tran_type"));
                                        alMake.add(explrObject.getString("Make_Name"));
                                        alVehNo.add(explrObject.getString("vcrVehicleno"));
                                        alFuel.add(explrObject.getString("vcrFuelType"));
                                        alFuelAmnt.add(explrObject.getString("vcrTankCapacity"));
                                        alCode.add(explrObject.getString("code"));
                                        alTxnId.add(explrObject.getString("txnid"));
                                        alProduct.add(explrObject.getString("vcrFuelType"));
                                        alPumpNO.add(explrObject.getString("Pump_No"));
                                        alNozzleNo.add(explrObject.getString("Nozzle_No"));
                                        alPumpName.add(explrObject.getString("MerchentName"));
                                        alAddress.add(explrObject.getString("MerchantAddress"));
                                        alVat.add(explrObject.getString("VAT"));
                                        alPricce.add(explrObject.getString("FuelPrice"));
                                        alQuantity.add(explrObject.getString("FuelQty"));
                                        alisRaiseDispute.add(explrObject.getString("isRaiseDispute"));
                                    }


                                }catch (Exception e){
                                    // Drops the partly added row, so every list keeps the same rows.
                                    Fragment_Send_Money_Txn.trimRows(alisRaiseDispute.size(), alDate, alTime, alDesc, alAmount, alName, alMobile,
                                            alSucces, tran_type, alMake, alVehNo, alFuel, alFuelAmnt, alCode, alTxnId, alProduct,
                                            alPumpNO, alNozzleNo, alPumpName, alAddress, alVat, alPricce, alQuantity);
                                }

                                // A fresh model and list replace the fields, but onPostExecute
                                // builds no new adapter from them; it only notifies the one
                                // already set by the full load.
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
                                modelTran.setAlIsRaiseDispute(alisRaiseDispute);
                                arrayListModelTran.add(modelTran);


                            }else if(status.equals("01")){
                                // Both error branches decrypt the nested "error" text the same
                                // way. A failure is swallowed and leaves errormsg as it was.
                                try {
                                    JSONObject jsonjsonObjError = new JSONObject(jsonStr);
                                    errormsg = jsonjsonObjError.get("errormsg").toString();
                                    errormsg= AES.decrypt(errormsg
                                            , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)
                                    );

                                    JSONObject jsonjsonObjErrorObject = new JSONObject(errormsg);
                                    errormsg = jsonjsonObjErrorObject.get("error").toString();
                                    if(Log.debugMode.equals("true"))
                                        Log.e("MSG", "" + errormsg);
                                } catch (Exception e) {
                                }
                            }else{
                                try {
                                    JSONObject jsonjsonObjError = new JSONObject(jsonStr);
                                    errormsg = jsonjsonObjError.get("errormsg").toString();
                                    errormsg= AES.decrypt(errormsg
                                            , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)
                                    );

                                    JSONObject jsonjsonObjErrorObject = new JSONObject(errormsg);
                                    errormsg = jsonjsonObjErrorObject.get("error").toString();
                                    if(Log.debugMode.equals("true"))
                                        Log.e("MSG", "" + errormsg);
                                } catch (Exception e) {
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            } catch (Exception e) {

                return null;
            }
            // Returning the raw reply lets onPostExecute read this task's status field.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                if(listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {

            }

            // Any outcome other than "00" leaves loading false, so scrolling stops requesting
            // pages until a page succeeds or the full list is reloaded.
            loading = false;

            try {
                if (result != null) {
                    if(status == null){
                        ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong.");
                    }else if(status.equals("00")) {
                        // Only a successful page allows scrolling to request another.
                        loading = true;
                    // The lists have grown in place, so the adapter is told to redraw its rows.
                    transactionHistoryAdapter.notifyDataSetChanged();
                    }else if(status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")){
                        // Same re-login flow as the full load.
                        userSessionExipred();
                    }else{

                        // Shown as a dialog because the list is already on screen.
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }

                }else{

                    MESSAGE = "Request timed out \n please try again.";
                    // A null result here covers timeouts and also the exceptions caught in
                    // doInBackground.
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);


                }
            }catch (Exception e){

            }




        }
    }

    /**
     * @class holding the views of a transaction row
     */
    private class ViewHolder {
        /**
         * Slots for the same fields as the summary card.
         */
        public TextView tvType, tvDateTime, tvMob, tvFuel, tvFuelAmnt,tvSuccess,
                tvAmount;
    }

    @Override
    public void onClick(View v) {
        // Only the card's llView reacts; the click acts on row 0, the transaction shown in the
        // card.
        if(v.getId()==R.id.llView){
            // Any value other than "false" (compared ignoring case) blocks a second dispute for
            // the same transaction.
            if(alisRaiseDispute.get(0).equalsIgnoreCase("false")){
            // Passed as the next fragment's arguments under these keys, all read from row 0.
            Bundle bundle = new Bundle();
            bundle.putString("amount", alAmount.get(0));
            bundle.putString("make", alMake.get(0));
            bundle.putString("vehicleNo", alVehNo.get(0));
            bundle.putString("TxnId", alTxnId.get(0));
            bundle.putString("code", alCode.get(0));
            bundle.putString("Product", alProduct.get(0));
            bundle.putString("Address", alAddress.get(0));
            replaceScreen(new Fragment_Raise_dispute(), bundle);
            }else
                ConstantDeclaration.showMessageDialog(getActivity(), "You have already raised dispute.");
            }
    }

    /**
     * Shows a modal dialog, since setCancelable(false) means it can only be closed with Ok. Ok
     * clears the saved user data, starts LoginActivity and then finishes the current activity so
     * it is not left under the login screen.
     */
    public void userSessionExipred() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        TextView tv = new TextView(getActivity());
        tv.setText(
                "Session expired\nYou will need to login again."
        );
        // Padding is in pixels and text size in scaled points, the units these TextView setters
        // use.
        tv.setPadding(10, 35, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        dialog.setView(tv);
        dialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {

                        // Saved data is cleared before the login screen is started.
                        ConstantDeclaration.ClearUserSavedData(getActivity());

                        Intent intent = new Intent(
                                getActivity(), LoginActivity.class);

                        startActivity(intent);
                        getActivity().finish();


                    }
                });
        dialog.create().show();

    }
    /**
     * Swaps the fragment in R.id.container with a fade and adds the change to the back stack under
     * "receipt". Back then returns here, and onCreateView runs again on this same instance with
     * its fields intact.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {

        // Arguments are set before the transaction is committed.
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "receipt");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("receipt");
        fragmentTransaction.commit();

    }
}
