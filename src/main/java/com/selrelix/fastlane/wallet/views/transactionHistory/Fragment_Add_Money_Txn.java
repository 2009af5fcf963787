/*
 * Shows the saved customer's add-money transactions as a paged RecyclerView list. onCreateView
 * reads the customer id, starts GetTransactionHistory for the first page, and wires up two more
 * ways to load: a swipe-to-refresh that reruns the first-page load, and a scroll listener that
 * starts GetMoreTransactionHistory once the last row is visible. Both tasks send an encrypted
 * request, decrypt the JSON reply and fill fourteen parallel string lists indexed by row. Those
 * lists go into one ModelTran inside arrayListModelTran, which a TransactionHistoryAdapter
 * displays. The loading flag lets one load-more run at a time, and status 101 or 102 from either
 * task leads to a session-expired dialog that sends the user back to login.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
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

public class Fragment_Add_Money_Txn extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    //Snackbar
    Snackbar snackbar;
    /**
     * Inflated layout root; it also anchors the Snackbar shown when a load-more fails with an
     * unrecognised status.
     */
    View rootView;
    //RecyclerView
    RecyclerView lstTxn;

    /**
     * customerId is read once by getDataFromDatabase and goes into every request; errormsg holds
     * the decrypted server error text that the UI shows, and both tasks share it.
     */
    String customerId, errormsg, MESSAGE;
    /**
     * Shown in place of the list when the first page returns an error status, carrying errormsg as
     * its text.
     */
    TextView tvRecord;

    TransactionHistoryAdapter transactionHistoryAdapter;
    /**
     * After a successful load this holds exactly one ModelTran whose lists carry every row; each
     * task run replaces it with a fresh list.
     */
    ArrayList<ModelTran> arrayListModelTran;
    ModelTran modelTran;
    String[] transactions, forCode;
    /**
     * code supplies the CODE value of the first-page request, while load-more instead sends the
     * code of the last row already loaded.
     */
    long code = 0, more_code = 0;

    ArrayList<String> transationsList = new ArrayList<>();
    /**
     * Parallel per-row lists: index i in every list describes the same transaction. The tasks
     * replace these fields with new list objects rather than clearing them, so an adapter built
     * earlier keeps the lists it was given.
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

    SwipeRefreshLayout listSwipeRefresh;
    LinearLayoutManager layoutManager;
    ViewHolder holder;
    /**
     * True while a scroll to the bottom may start another page. The scroll listener clears it
     * before starting a load-more, and only a load-more that returns status 00 sets it back.
     */
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Starts true and is set false only after the first-page task gets status 00; onCreateView
     * checks it to decide whether to load more right away.
     */
    Boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__add__money__txn, container, false);

        //Analytics
        try {
            // Analytics is wrapped in try so that a failure there cannot stop the view from being
            // built; with no activity attached, no screen is reported.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                mFirebaseAnalytics.setCurrentScreen(activity, "ADD MONEY TRANSACTIONS", null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        lstTxn = rootView.findViewById(R.id.lstTxn);
        tvRecord = rootView.findViewById(R.id.tvRecord);

        // Vertical, not reversed, so position 0 is the top row and the scroll listener's
        // arithmetic counts downward.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstTxn.setLayoutManager(layoutManager);

        // Must run before the first request, because GetTransactionHistory puts customerId into
        // the encrypted message.
        getDataFromDatabase();

        try {
            new GetTransactionHistory().execute();
        } catch (Exception ignored) {
        }

        // SwipeRefreshLayout
        listSwipeRefresh = rootView.findViewById(R.id.listSwipeRefresh);
        // Refresh gestures come back to this fragment's onRefresh, which starts a fresh first-page
        // load.
        listSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        listSwipeRefresh.setOnRefreshListener(this);

        // Implement Load-more
        if (!firstLoad) {
            // On a new instance firstLoad is still true, so this branch runs only when
            // onCreateView is called again on an instance whose first load already succeeded. post
            // defers the spinner and the request until the view is attached.
            listSwipeRefresh.post(new Runnable() {

                @Override
                public void run() {

                    // Showing progress bar before making http request
                    listSwipeRefresh.setRefreshing(true);

                    // Loading more posts
                    try {
                        // Pages on from the last alCode entry kept from earlier loads, so the rows
                        // already held are extended rather than refetched.
                        new GetMoreTransactionHistory().execute();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        // Scroll-listener
        lstTxn.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //check for scroll down
                if (dy > 0) {
                    // Position check: with 5 children on screen, the first visible at position 15
                    // and 20 items in total, 5 + 15 = 20 meets the total, so the last row is in
                    // view and the next page is requested.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // Gate against repeated requests, since onScrolled fires many times during one
                    // fling; without it each event near the bottom would start another task.
                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the task starts, so later scroll events are ignored
                            // until onPostExecute of GetMoreTransactionHistory decides whether
                            // paging may go on.
                            loading = false;

                            // debugMode is compared as the string "true", so only that exact value
                            // turns on verbose logging.
                            if (Log.debugMode.equals("true")) {
                                Log.v("...", "Last Item Wow ");
                            }
                            // Showing progress bar before making http request
                            listSwipeRefresh.setRefreshing(true);

                            // Load more results when the user reaches the last item
                            new GetMoreTransactionHistory().execute();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Nothing extra happens on resume; the list is loaded only in onCreateView, on refresh and on
     * scroll.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the customer id from shared preferences through SaveUtils with null as the default;
     * the first-page request sends whatever value comes back.
     */
    private void getDataFromDatabase() {
        customerId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, null);
    }

    /**
     * A swipe reloads the first page from scratch through GetTransactionHistory, which starts fresh
     * lists.
     */
    @Override
    public void onRefresh() {
        try {
            new GetTransactionHistory().execute();
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the first page behind a blocking progress dialog. On status 00 it builds new row lists
     * and sets a new adapter; on other statuses it shows the error text or the session-expired
     * dialog.
     */
    private class GetTransactionHistory extends AsyncTask<String, Void, String> {
        /**
         * URL is an instance field and each AsyncTask instance can be executed only once, so the
         * query appended in doInBackground never builds up across runs.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        String message, originalMessage, status, MESSAGE, jsonStr;
        private ProgressDialog dialog;
        /**
         * Timestamp with milliseconds, taken when the task object is created and sent as TDTSM
         * inside the encrypted message.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Progressbar dialog
            dialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pro_dialog_title), true);
            // Not cancelable, so the user cannot dismiss it; it stays up until onPostExecute
            // dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // A fresh model and list for every run; onPostExecute hands arrayListModelTran to the
            // new adapter.
            modelTran = new ModelTran();
            arrayListModelTran = new ArrayList<>();
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // The plain message is pipe-separated key=value pairs, for example
                    // CID=customerId|CODE=0|TRANTYPE=02|GUID=...|TDTSM=timestamp|VEHICLENO= with
                    // an empty vehicle number. It is encrypted with the saved transactionKey, and
                    // the mobile number travels in clear as MOBILENO. If anything here throws, URL
                    // keeps only its TxnType query and the request is still made.
                    URL += "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + code + "|TRANTYPE=02|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime + "|VEHICLENO=", SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                    if (Log.debugMode.equals("true")) {
                        Log.e("TR URL", "" + URL);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                // Making a request to url and getting response
                try {
                    // Any exception or AssertionError from the call is swallowed, leaving jsonStr
                    // at its earlier value, which is null on a new task.
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                    if (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }
                } catch (AssertionError | Exception ignored) {
                }

                if (jsonStr.contains("<!DOCTYPE html>")) {
                    // HTML page instead of JSON: nothing to parse
                } else if (jsonStr == null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong";
                            //Show message to user
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else {
                    try {
                        // The reply is a JSON object whose status decides the path: Msg carries
                        // the encrypted rows on success, and errormsg carries an encrypted error
                        // object otherwise.
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        status = jsonObj.get("status").toString();
                        if (status.equals("00")) {
                            message = jsonObj.get("Msg").toString();
                            // Decrypted with the same transactionKey used for the request; the
                            // plain text is a JSON array with one object per transaction.
                            originalMessage = (AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)));
                            if (Log.debugMode.equals("true")) {
                                Log.e("originalMessage", originalMessage);
                            }

                            // Fresh lists make a refresh replace the rows rather than add to
                            // them, while the attached adapter keeps reading the old ones.
                            // GetMoreTransactionHistory extends copies and pages from their last entry.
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

                            try {
                                // getString throws on any missing key. The catch below then ends
                                // the loop silently, and whatever rows were added before the
                                // failure are kept.
                                JSONArray jsonArray = new JSONArray(originalMessage);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    alDate.add(jsonObject.getString("date"));
                                    alTime.add(jsonObject.getString("time"));
                                    alDesc.add(jsonObject.getString("desc"));
                                    alAmount.add(jsonObject.getString("tran_amount"));
                                    alName.add(jsonObject.getString("Name"));
                                    alMobile.add(jsonObject.getString("Mobile"));
                                    alSucces.add(jsonObject.getString("ResponseName"));
                                    tran_type.add(jsonObject.getString("tran_type"));
                                    alMake.add(jsonObject.getString("Make_Name"));
                                    alVehNo.add(jsonObject.getString("vcrVehicleno"));
                                    alFuel.add(jsonObject.getString("vcrFuelType"));
                                    alFuelAmnt.add(jsonObject.getString("vcrTankCapacity"));
                                    // The per-row code is the paging cursor:
                                    // GetMoreTransactionHistory sends the last one as CODE to ask
                                    // for the rows after it.
                                    alCode.add(jsonObject.getString("code"));
                                    alTxnId.add(jsonObject.getString("txnid"));

                                }
                            } catch (Exception ignored) {
                            }
                            // All fourteen lists go into the single ModelTran, so the adapter gets
                            // every row through one model object.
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
                            // arrayListModelTran now has one element, the model holding every row
                            // of this page.
                            arrayListModelTran.add(modelTran);
                        } else if (status.equals("01")) {
                            // Status 01 carries an error object, not rows. Its errormsg is
                            // decrypted, parsed as JSON, and its error field becomes the text
                            // onPostExecute shows in tvRecord.
                            try {
                                JSONObject jsonObj1 = new JSONObject(jsonStr);
                                errormsg = jsonObj1.get("errormsg").toString();
                                errormsg = (AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)));
                                JSONObject jsonObj2 = new JSONObject(errormsg);
                                errormsg = jsonObj2.get("error").toString();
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
                            // Any other status, including the session codes 101 and 102, goes
                            // through the same decoding. If decoding fails, errormsg keeps
                            // whatever value it had before.
                            try {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = (AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)));
                                JSONObject jsonObj1 = new JSONObject(errormsg);
                                errormsg = jsonObj1.get("error").toString();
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
            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes onPostExecute show the timeout dialog instead of reading
                // status.
                return null;
            }
            try {
                // The raw reply is returned only as a non-null signal; onPostExecute works from
                // the status field and the lists filled above.
                return jsonStr;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed first, so the dialog is gone even if a later step in this method throws.
            dialog.dismiss();
            try {
                // A swipe-triggered load leaves the refresh spinner running, and it is stopped
                // here whatever the outcome.
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception ignored) {
            }
            if (result != null) {
                try {
                    // Only a successful first load clears firstLoad. The adapter wraps
                    // arrayListModelTran, which holds modelTran; later pages come with an adapter
                    // of their own.
                    if (status.equals("00")) {
                        // change firstload to false
                        firstLoad = false;

                        // A new adapter over the fresh single-model list replaces the old one, so
                        // a refresh shows only the newly fetched rows.
                        transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), arrayListModelTran, "history");
                        lstTxn.setAdapter(transactionHistoryAdapter);
                    } else if (status.equals("01")) {
                        // The error text takes the list's place: tvRecord becomes visible and the
                        // RecyclerView is hidden.
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                        lstTxn.setVisibility(View.GONE);
                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        // 101 and 102 are matched without regard to case and lead to the forced
                        // logout dialog.
                        userSessionExipred();
                    } else {
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                        lstTxn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Reached when doInBackground returned null after an unexpected failure.
                    MESSAGE = "Request timed out \n please try again ";
                    //Show message
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Loads the next page and appends it to copies of the lists, shown through a new adapter.
     */
    private class GetMoreTransactionHistory extends AsyncTask<String, Void, String> {
        /**
         * Same endpoint and transaction type as the first page; only the CODE inside the encrypted
         * message differs.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        String message, originalMessage, status, MESSAGE, jsonStr;
        private ProgressDialog dialog;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows no progress dialog, so the list stays usable while the next page loads; the
            // callers have already turned the refresh spinner on.
            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(true);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Fresh model and list, so the new adapter built in onPostExecute wraps a model that
            // holds the old rows plus the new page.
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
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // CODE is the last row's code; with alCode holding 105, 104 and 103 the
                    // message carries CODE=103. If alCode is empty, get(-1) throws, the catch
                    // prints it, and URL keeps only its TxnType query.
                    URL += "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + alCode.get(alCode.size() - 1) + "|TRANTYPE=02|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime + "|VEHICLENO=", SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr.contains("<!DOCTYPE html>")) {
                    // An HTML page instead of JSON brings up a generic error dialog, run on the UI
                    // thread because dialogs must be shown there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            //Show message to user
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else if (jsonStr == null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        status = jsonObj.get("status").toString();
                        // On success the decrypted rows are appended below; the handling mirrors
                        // GetTransactionHistory but keeps the earlier rows.
                        if (status.equals("00")) {
                            message = jsonObj.get("Msg").toString();
                            // Same key and same JSON-array layout as the first page.
                            originalMessage = (AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)));
                            if (Log.debugMode.equals("true")) {
                                Log.e("originalMessage", originalMessage);
                            }

                            // Nothing is cleared here, so new rows go after the copied ones and
                            // their indices stay aligned across all lists.
                            try {
                                JSONArray jsonArray = new JSONArray(originalMessage);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    alDate.add(jsonObject.getString("date"));
                                    alTime.add(jsonObject.getString("time"));
                                    alDesc.add(jsonObject.getString("desc"));
                                    alAmount.add(jsonObject.getString("tran_amount"));
                                    alName.add(jsonObject.getString("Name"));
                                    alMobile.add(jsonObject.getString("Mobile"));
                                    alSucces.add(jsonObject.getString("ResponseName"));
                                    tran_type.add(jsonObject.getString("tran_type"));
                                    alMake.add(jsonObject.getString("Make_Name"));
                                    alVehNo.add(jsonObject.getString("vcrVehicleno"));
                                    alFuel.add(jsonObject.getString("vcrFuelType"));
                                    alFuelAmnt.add(jsonObject.getString("vcrTankCapacity"));
                                    // The appended codes move the cursor forward, so the next
                                    // load-more asks for the rows after the last one added here.
                                    alCode.add(jsonObject.getString("code"));
                                    alTxnId.add(jsonObject.getString("txnid"));

                                }
                            } catch (Exception ignored) {
                            }
                            // Each list now holds the old rows followed by the new page, and the
                            // model takes all of them.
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
                        } else if (status.equals("01")) {
                            // Status 01 on a later page is treated as the end of the records;
                            // onPostExecute leaves the list as it is.
                            MESSAGE = "No more records ";
                            try {
                                // Error decoding matches the first-page task: decrypt, parse as
                                // JSON, take the error field.
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = (AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)));
                                JSONObject jsonObj1 = new JSONObject(errormsg);
                                errormsg = jsonObj1.get("error").toString();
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
                                // Other statuses, including 101 and 102, decode errormsg the same
                                // way before onPostExecute dispatches.
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = (AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)));
                                JSONObject jsonObj1 = new JSONObject(errormsg);
                                errormsg = jsonObj1.get("error").toString();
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
            } catch (Exception e) {
                // Null here makes onPostExecute show the timeout dialog and leaves paging switched
                // off.
                return null;
            }
            try {
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (listSwipeRefresh.isRefreshing()) {
                    // Stops the spinner that the scroll listener or the posted runnable turned on
                    // before this task ran.
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception ignored) {
            }

            try {
                // Paging stays off unless this page succeeded. After end of records, an error or a
                // timeout, loading remains false and scrolling requests no more pages.
                loading = false;
                if (result != null) {
                    if (status.equals("00")) {
                        // A page arrived, so reaching the bottom again may request the next one.
                        loading = true;
                        // A new adapter over the extended lists, swapped in so the scroll position is kept.
                        transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), arrayListModelTran, "history");
                        // The false argument keeps the existing item views instead of recycling
                        // them all during the swap.
                        lstTxn.swapAdapter(transactionHistoryAdapter, false);
                    } else if (status.equals("01")) {
                        // no more records
                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        userSessionExipred();
                    } else {
                        // Snackbar
                        snackbar = Snackbar.make(rootView, errormsg, Snackbar.LENGTH_LONG);
                        // snackbar_text is the message TextView inside the Material Snackbar
                        // layout; setting its color changes the error text to light blue.
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.light_blue));
                        snackbar.show();
                    }
                } else {
                    // A null result means doInBackground failed before it could return the reply.
                    MESSAGE = "Request timed out \n please try again ";
                    //Show message
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Forced logout. The dialog cannot be cancelled, so Ok is the only way out: it clears the
     * saved user data, starts LoginActivity and finishes the host activity, in that order.
     */
    public void userSessionExipred() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Session expired\nYou will need to login again ");
        // setPadding takes pixels and setTextSize with no unit uses scaled pixels, so the spacing
        // here does not scale with screen density.
        myMsg.setPadding(10, 35, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(15);

        // set dialog message
        alertDialogBuilder
                .setView(myMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Saved user data is wiped before the login screen starts, so the activity
                        // that LoginActivity opens on does not see the expired customer's values.
                        ConstantDeclaration.ClearUserSavedData(getActivity());
                        Intent home = new Intent(getActivity(), LoginActivity.class);
                        startActivity(home);
                        getActivity().finish();

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Holds references to the text views of one transaction row; the holder field is declared with
     * this type.
     */
    private class ViewHolder {
        public TextView tvType, tvDateTime, tvAmount, tvSuccess, tvMob, tvFuel, tvFuelAmnt;
    }
}
