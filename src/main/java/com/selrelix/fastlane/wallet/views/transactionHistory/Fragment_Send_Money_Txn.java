/*
 * Shows a paged, pull-to-refresh list of the customer's transactions fetched from the server. Each
 * request carries an AES-encrypted criteria string built from saved preferences. The first-page
 * task clears and refills the shared per-column lists, wraps them in a ModelTran and installs a
 * new TransactionHistoryAdapter. The next-page task appends rows, using the last received code as
 * a cursor, and notifies that adapter. Scrolling to the end or swiping down starts the next-page
 * task, gated by the loading flag. Status 00 fills the list, 101 or 102 ends the session and sends
 * the user to login, and other statuses show the decrypted error text.
 */
package com.selrelix.fastlane.wallet.views.transactionHistory;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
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

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe gesture calls onRefresh. The column lists, flags and
 * adapter live on this instance and are shared by both inner task classes.
 */
public class Fragment_Send_Money_Txn extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    RecyclerView lstTxn;
    TextView tvRecord;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    SwipeRefreshLayout listSwipeRefresh;

    ViewHolder holder;
    LinearLayoutManager layoutManager;

    /**
     * code is sent as CODE in the first-page request and starts at 0. Later pages send the last
     * entry of alCode instead.
     */
    long code = 0, more_code = 0;
    String[] transactions;
    String[] forCode;
    String customerId;

    ArrayList<String> transationsList = new ArrayList<>();
    /**
     * One list per response column. Index i of every list belongs to the same transaction row, so
     * the lists must stay the same length (see trimRows). The first-page task clears them, the
     * next-page task appends to them, and the adapter reaches them through modelTran.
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
    /**
     * The last element of alCode is the paging cursor sent by GetMoreTransactionHistory, so it is
     * only usable once at least one row has arrived.
     */
    ArrayList<String> alCode = new ArrayList<>();
    ArrayList<String> alTxnId = new ArrayList<>();

    /**
     * Recreated by every first-page load, and it then holds the single modelTran passed to the new
     * adapter. The next-page task adds to the list that exists at that time.
     */
    ArrayList<ModelTran> arrayListModelTran;
    ModelTran modelTran;

    /**
     * Starts true. The scroll listener clears it when it starts a next-page load, and
     * GetMoreTransactionHistory sets it back to true only after a status 00 reply. Any other
     * outcome stops scroll-triggered paging until a first page is loaded again.
     */
    private boolean loading = true;

    //LIST LOAD MORE VAIRABLE
    int visibleItemCount;
    /**
     * Filled on each downward scroll from the layout manager and compared to detect that the last
     * row is on screen.
     */
    int totalItemCount;
    int pastVisiblesItems;
    TransactionHistoryAdapter transactionHistoryAdapter;
    Snackbar snackbar;
    /**
     * Decrypted error text from the last non-00 reply. Either task writes it in the background,
     * and onPostExecute shows it.
     */
    String errormsg;
    String MESSAGE;

    /**
     * Becomes false only after a first page loads with status 00. onCreateView reads it to decide
     * whether to refresh kept data.
     */
    Boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The list and its layout manager are set up before any request, because the tasks'
        // onPostExecute attaches the adapter to lstTxn and the scroll listener reads
        // layoutManager.
        rootView = inflater.inflate(R.layout.fragment__add__money__txn,
                container, false);
        lstTxn
                = (RecyclerView) rootView.findViewById(R.id.lstTxn);
        tvRecord = (TextView) rootView.findViewById(R.id.tvRecord);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstTxn.setLayoutManager(layoutManager);

        // customerId must be read before the first task starts, because that task embeds it as CID
        // in the encrypted request.
        getDataFromDatabase();
        try {
            // A fresh task object is needed for every request. An AsyncTask instance runs only
            // once, and each instance builds its own URL and timestamp from scratch.
            new GetTransactionHistory().execute();
        } catch (Exception e) {

        }

        // The swipe view is looked up after the first task is started. That task's onPostExecute
        // runs later on the main thread, and it touches listSwipeRefresh only inside a try block.
        listSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.listSwipeRefresh);
        listSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        listSwipeRefresh.setOnRefreshListener(this);

        // When the view is created again for an instance that already loaded a page, the kept
        // lists are topped up with a next-page request. It is posted so the spinner is set once
        // the view is attached.
        if (!firstLoad) {
            listSwipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    listSwipeRefresh.setRefreshing(true);
                    try {
                        new GetMoreTransactionHistory().execute();
                    } catch (Exception e) {

                    }
                }
            });
        }
        lstTxn.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                // Only downward scrolls are checked, so scrolling up never triggers paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Example: 5 rows visible, the first visible at position 15, and 20 rows
                        // in total gives 5 + 15 >= 20, so the end is reached and the next page is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Clearing loading before starting the task stops further scroll
                            // events from starting duplicate requests while this one runs.
                            loading = false;
                            //Do pagination.. i.e. fetch new data
                            if (Log.debugMode.equals("true")) {
                                Log.v("...", "Last Item Wow ");
                            }
                            listSwipeRefresh.setRefreshing(true);
                            new GetMoreTransactionHistory().execute();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the saved customer id from preferences. When nothing has been saved, customerId is
     * null and the string "null" goes into the request.
     */
    private void getDataFromDatabase() {
        customerId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, null);
    }

    /**
     * Cuts every given list back to size entries by removing from the end. Lists already at or
     * below size are untouched, and size 0 empties them all. Callers pass alTxnId.size() because
     * txnid is the last column added per row. Example: rows 1 to 3 parse fine, and row 4 throws at
     * "Mobile" after date, time, desc, tran_amount and Name were added. Those five lists hold 4
     * entries, alTxnId holds 3, and trimming to 3 drops the half row.
     */
    public static void trimRows(int size, ArrayList<String>... lists) {
        for (ArrayList<String> list : lists) {
            while (list.size() > size) {
                list.remove(list.size() - 1);
            }
        }
    }

    @Override
    public void onRefresh() {
        try {
            // With no first page shown there is no adapter or paging cursor, so the first page is
            // requested again.
            if (transactionHistoryAdapter == null || alCode.isEmpty()) {
                new GetTransactionHistory().execute();
            } else {
                // With rows already shown, a swipe fetches the page after the last received code
                // rather than reloading from the start.
                new GetMoreTransactionHistory().execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the first page under a blocking progress dialog, replacing all column data and
     * creating a new adapter on status 00.
     */
    private class GetTransactionHistory extends AsyncTask<String, Void, String> {
        String jsonStr, status, message, originalMessage;
        /**
         * Each task instance starts from the base URL, so the query parameters appended in
         * doInBackground are added exactly once per request.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        String MESSAGE;

        private ProgressDialog dialog;

        /**
         * Fixed when the task object is constructed, not when it runs, and sent as TDTSM in the
         * encrypted message.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user cannot interact with the screen until onPostExecute
            // dismisses it.
            dialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();


        }

        @Override
        protected String doInBackground(String... params) {
            // A new model and model list are made on every run, so the adapter built in
            // onPostExecute sees only this load's model.
            modelTran = new ModelTran();
            arrayListModelTran = new ArrayList<ModelTran>();
            try {

                ServiceHandler sh = new ServiceHandler();

                // Making a request to url and getting response
                try {
                    // The criteria string (customer id, CODE cursor, transaction types, GUID,
                    // timestamp and an empty vehicle number) is encrypted with the saved
                    // transaction key and sent as Msg, while the mobile number goes in plain text.
                    // If encryption throws, the exception is printed and the URL keeps only its
                    // base part.
                    URL += "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + code
                            + "|TRANTYPE=32,34,44|GUID=" + ConstantDeclaration.GUID
                            + "|TDTSM=" + currentDateandTime + "|VEHICLENO=", SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                    if (Log.debugMode.equals("true")) {
                        Log.e("TR URL", "" + URL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Failures here are swallowed and leave jsonStr null. doInBackground then
                    // returns null, and onPostExecute shows the timeout dialog.
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }
                } catch (AssertionError | Exception e) {

                }

                if (jsonStr != null) {
                    // A reply containing an HTML doctype is treated as a server error page. It is
                    // not parsed, and a dialog is shown instead.
                    if (!jsonStr.contains("<!DOCTYPE html>")) {

                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);

                            status = jsonObj.get("status").toString();

                            // 00 is the only status whose Msg is decrypted into row data. Every
                            // other status is read as an encrypted error.
                            if (status.equals("00")) {

                                message = jsonObj.get("Msg").toString();

                                // The reply is decrypted with the same saved transaction key used
                                // to encrypt the request.
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }

                                // A first page replaces any earlier rows, so every column list is
                                // emptied before parsing, including the lists the previous adapter
                                // was reading.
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
                                alFuelAmnt.clear();
                                alCode.clear();
                                alTxnId.clear();


                                try {
                                    JSONArray jsonArray = new JSONArray(originalMessage);
                                    if (Log.debugMode.equals("true")) {
                                        Log.e("JSONLENMGTHH",""+jsonArray.length());
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jObject = jsonArray.getJSONObject(i);
                                        // Each array element becomes one row by appending one
                                        // value to each of the fourteen lists in a fixed order.
                                        // txnid comes last, which trimRows relies on.
                                        alDate.add(jObject.getString("date"));
                                        alTime.add(jObject.getString("time"));
                                        alDesc.add(jObject.getString("desc"));
                                        alAmount.add(jObject.getString("tran_amount"));
                                        alName.add(jObject.getString("Name"));
                                        alMobile.add(jObject.getString("Mobile"));
                                        alSucces.add(jObject.getString("ResponseName"));
                                        tran_type.add(jObject.getString("tran_type"));
                                        alMake.add(jObject.getString("Make_Name"));
                                        alVehNo.add(jObject.getString("vcrVehicleno"));
                                        alFuel.add(jObject.getString("vcrFuelType"));
                                        alFuelAmnt.add(jObject.getString("vcrTankCapacity"));
                                        alCode.add(jObject.getString("code"));
                                        alTxnId.add(jObject.getString("txnid"));

                                    }//end of FOR
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Drops the partly added row, so every list keeps the same rows.
                                    trimRows(alTxnId.size(), alDate, alTime, alDesc, alAmount, alName, alMobile,
                                            alSucces, tran_type, alMake, alVehNo, alFuel, alFuelAmnt, alCode);
                                }

                                // The model gets the field lists themselves, so rows appended
                                // later by the next-page task are reached through the same lists.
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
                                modelTran.setAlFuelAmnt(alFuelAmnt);
                                modelTran.setAlCode(alCode);
                                modelTran.setAlTxnId(alTxnId);

                                arrayListModelTran.add(modelTran);

                            } else {

                                try {
                                    // The error text arrives encrypted in errormsg. After
                                    // decryption it is a JSON object whose error field holds the
                                    // message. If any step fails, errormsg keeps its previous
                                    // value.
                                    errormsg = jsonObj.get("errormsg").toString();
                                    errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                    JSONObject jObject = new JSONObject(errormsg);
                                    errormsg = jObject.get("error").toString();
                                    if (Log.debugMode.equals("true")) {
                                        Log.e("MSG", "" + errormsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // doInBackground runs off the main thread, so the dialog is posted to the
                        // UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    }
                }
                // Returns the raw reply whenever the request got one. onPostExecute then branches
                // on the status stored by this method, not on the returned text.
                return jsonStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed first, whatever the outcome, so the screen is never
            // left blocked.
            dialog.dismiss();
            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {

            }
            if (result != null) {
                try {

                    // Status routing: 00 shows the list, 01 and any unknown status show errormsg
                    // in place of the list, and 101 or 102 end the session.
                    if (status.equals("00")) {
                        firstLoad = false;
                        tvRecord.setVisibility(View.GONE);
                        lstTxn.setVisibility(View.VISIBLE);
                        // A new adapter is built over this run's model list, and it is the adapter
                        // later next-page loads notify.
                        transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), arrayListModelTran, "history");
                        lstTxn.setAdapter(transactionHistoryAdapter);
                        transactionHistoryAdapter.notifyDataSetChanged();

                    } else if (status.equals("01")) {
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                        lstTxn.setVisibility(View.GONE);
                    }  else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        // 101 and 102 are compared ignoring case and lead to the forced re-login
                        // dialog.
                        userSessionExipred();
                    }  else {
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                        lstTxn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {

                    }
                }

            } else {
                try {
                    // A null result means no reply was obtained or doInBackground failed, and it
                    // is reported as a timeout.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * Fetches the page after the last shown row and appends it to the column lists without
     * replacing the adapter. It relies on a first page having filled alCode and created
     * transactionHistoryAdapter, which onRefresh checks before using it.
     */
    private class GetMoreTransactionHistory extends AsyncTask<String, Void, String> {
        String jsonStr, status, message, originalMessage;

        private ProgressDialog dialog;

        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        String MESSAGE;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (listSwipeRefresh.isRefreshing())
                    listSwipeRefresh.setRefreshing(true);
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // The cursor is the code of the last row received, taken from the end of
                    // alCode. With an empty alCode this throws, the exception is printed, and the
                    // URL keeps only its base part.
                    URL += "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + alCode.get(alCode.size() - 1)
                            + "|TRANTYPE=32,34,44|GUID=" + ConstantDeclaration.GUID
                            + "|TDTSM=" + currentDateandTime + "|VEHICLENO=", SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                // An HTML error page is reported on the UI thread and returned without parsing, so
                // status stays unset for onPostExecute.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });

                } else {
                    if (jsonStr != null) {

                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);

                            status = jsonObj.get("status").toString();

                            if (status.equals("00")) {
                                try {
                                    message = jsonObj.get("Msg").toString();
                                    originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                    if (Log.debugMode.equals("true")) {
                                        Log.e("originalMessage", originalMessage);
                                    }

                                    // The adapter reads these lists, so rows are appended on the main thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                    try {
                                        // Parsing and appending happen in this posted runnable,
                                        // after doInBackground may have returned. The rows are
                                        // appended in the same column order as the first page, so
                                        // txnid stays last.
                                        JSONArray jsonArray = new JSONArray(originalMessage);
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("JSONLENMGTHH",""+jsonArray.length());
                                        }
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jObject = jsonArray.getJSONObject(i);
                                            alDate.add(jObject.getString("date"));
                                            alTime.add(jObject.getString("time"));
                                            alDesc.add(jObject.getString("desc"));
                                            alAmount.add(jObject.getString("tran_amount"));
                                            alName.add(jObject.getString("Name"));
                                            alMobile.add(jObject.getString("Mobile"));
                                            alSucces.add(jObject.getString("ResponseName"));
                                            tran_type.add(jObject.getString("tran_type"));
                                            alMake.add(jObject.getString("Make_Name"));
                                            alVehNo.add(jObject.getString("vcrVehicleno"));
                                            alFuel.add(jObject.getString("vcrFuelType"));
                                            alFuelAmnt.add(jObject.getString("vcrTankCapacity"));
                                            alCode.add(jObject.getString("code"));
                                            alTxnId.add(jObject.getString("txnid"));

                                        }
                                    } catch (Exception e) {
                                        // Removes a half-appended row on a parse failure so all
                                        // column lists keep equal length.
                                        trimRows(alTxnId.size(), alDate, alTime, alDesc, alAmount, alName, alMobile,
                                                alSucces, tran_type, alMake, alVehNo, alFuel, alFuelAmnt, alCode);
                                    }

                                    // modelTran is the object created by the last first-page load,
                                    // and it is pointed again at the same field lists after the
                                    // append.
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
                                    modelTran.setAlFuelAmnt(alFuelAmnt);
                                    modelTran.setAlCode(alCode);
                                    modelTran.setAlTxnId(alTxnId);

                                    arrayListModelTran.add(modelTran);
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (status.equals("01")) {
                                try {
                                    errormsg = jsonObj.get("errormsg").toString();
                                    errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                    JSONObject jObject = new JSONObject(errormsg);
                                    errormsg = jObject.get("error").toString();
                                    if (Log.debugMode.equals("true")) {
                                        Log.e("MSG", "" + errormsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    errormsg = jsonObj.get("errormsg").toString();
                                    errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                    JSONObject jObject = new JSONObject(errormsg);
                                    errormsg = jObject.get("error").toString();
                                    if (Log.debugMode.equals("true")) {
                                        Log.e("MSG", "" + errormsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                // Any exception that escapes the inner handlers yields null, which onPostExecute
                // reports as a timeout.
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (listSwipeRefresh.isRefreshing())
                    listSwipeRefresh.setRefreshing(false);
            } catch (Exception e) {

            }
            try {
                // Paging is paused by default and resumed only when this page came back with
                // status 00.
                loading = false;

                if (result != null) {
                    if (status.equals("00")) {
                        loading = true;
                        // The adapter set by the first-page load is told that rows were appended
                        // to the lists it reads.
                        transactionHistoryAdapter.notifyDataSetChanged();
                    } else if (status.equals("01")) {

                        // A 01 reply leaves the current rows on screen and shows the decrypted
                        // error in a snackbar with recoloured text.
                        snackbar = Snackbar.make(rootView, errormsg, Snackbar.LENGTH_LONG);
                        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(getResources().getColor(R.color.light_blue));
                        snackbar.show();
                    }  else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        userSessionExipred();
                    }

                } else {
                    // A null result leaves loading false, so scrolling will not retry until a
                    // first page loads again.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button clears saved user data, opens LoginActivity
     * and finishes the host activity. The user cannot stay on this screen after a 101 or 102
     * reply.
     */
    public void userSessionExipred() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                getActivity());

        alertDialog.setCancelable(false);
        TextView showText = new TextView(getActivity());
        showText.setText("Session expired" + "\n"
                + "You will need to login again ");
        showText.setPadding(10, 35, 10, 10);
        showText.setGravity(Gravity.CENTER);
        showText.setTextSize(15);

        alertDialog.setView(showText);
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved data is cleared before the login screen starts, so it opens
                        // without the old session's stored values.
                        ConstantDeclaration.ClearUserSavedData(getActivity());
                        Intent i = new Intent(getActivity(),
                                LoginActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                });
        alertDialog.create().show();
    }

    private class ViewHolder {
        public TextView tvDateTime, tvType, tvMob, tvFuel, tvFuelAmnt, tvSuccess, tvAmount;
    }

}
