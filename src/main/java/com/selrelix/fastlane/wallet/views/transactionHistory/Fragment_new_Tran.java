/*
 * Shows a customer's transaction history as a paged list that is fetched from a server. On start
 * it reads the customer id and runs GetTransactionHistory for the first page. Scrolling to the
 * bottom runs GetMoreTransactionHistory, which uses the code of the last loaded item to ask for
 * the next page. A swipe-down reloads from the first page. Both tasks send a GET request whose Msg
 * parameter is built with AES.encrypt, decrypt the "Msg" of the JSON reply, and parse it with Gson
 * into ModelTransaction objects. On the UI thread they then either replace or extend the static
 * transList, which the adapter and the static filter helpers share. The loading flag makes sure
 * only one next-page request runs at a time.
 */
package com.selrelix.fastlane.wallet.views.transactionHistory;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.TransactionHistoryAdapterNew;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.ModelTransaction;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an activity, not a fragment. It implements OnRefreshListener so that the
 * SwipeRefreshLayout's pull gesture calls onRefresh.
 */
public class Fragment_new_Tran extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    ImageView ivHome,back,ivFilter;
    RecyclerView lstTxn;
    /**
     * Holds the array parsed by whichever task finished parsing last. It is written on a
     * background thread and only read there, before its items are copied into that task's loaded
     * list.
     */
    ModelTransaction[] model;

    /**
     * True while one more page may be requested. The scroll listener clears it before starting a
     * fetch, so repeated scroll events at the bottom start only one GetMoreTransactionHistory.
     * Only a "00" reply from either task sets it back to true.
     */
    private boolean loading = true;
    /**
     * Starts true and is cleared by the first successful full load in
     * GetTransactionHistory.onPostExecute.
     */
    Boolean firstLoad = true;
    /**
     * Recomputed from the layout manager on each downward scroll event and used only for the
     * end-of-list test.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    FloatingActionButton fab;
    TransactionHistoryAdapterNew transactionHistoryAdapter;
    TextView tvRecord;
    LinearLayoutManager layoutManager;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Sent as CODE in the first-page request. Nothing in this class assigns it, so that request
     * always carries CODE=0.
     */
    long code = 0;
    /**
     * Filled by getDataFromDatabase and read by both tasks on their background threads when they
     * build the request text.
     */
    String customerId;
    SwipeRefreshLayout listSwipeRefresh;
    View rootView;

    /**
     * Static, so it outlives any one activity instance. It is shared with the static
     * getTransactionType, getVehicles and getFuelGrade helpers and is handed to the adapter. A
     * full load clears and refills it; a next-page load appends to it. Both happen only in
     * onPostExecute, on the UI thread.
     */
    public static ArrayList<ModelTransaction> transList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_new__tran);
        // Wires up the views and listeners and starts the first load, so everything the activity
        // shows comes from this call.
        setUpWidgets();
    }

    private void setUpWidgets(){

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        ivHome = (ImageView) findViewById(R.id.ivHome);

        ivHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The static role decides the target. "A" (any case) loads Fragment_Merchant,
                // anything else Fragment_Home. Either one replaces whatever is in R.id.container.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment = new Fragment_Merchant();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                } else {
                    Fragment_Home fragment = new Fragment_Home();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
            }
        });
        tvRecord = (TextView)findViewById(R.id.tvRecord);
        lstTxn = (RecyclerView) findViewById(R.id.lstTxn);
        // Vertical and not reversed, so the end-of-list check below compares against the last
        // index in natural order.
        layoutManager = new LinearLayoutManager(Fragment_new_Tran.this,RecyclerView.VERTICAL,false);

        lstTxn.setLayoutManager(layoutManager);
        fab = (FloatingActionButton)findViewById(R.id.fab);
        // Must run before the task starts, because doInBackground puts customerId into the request
        // text.
        getDataFromDatabase();
        try {
            // Starts the first page (CODE=0). Its onPostExecute builds the adapter that later
            // next-page loads rely on.
            new GetTransactionHistory().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        listSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.listSwipeRefresh);
        listSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // The pull gesture calls onRefresh, which reloads from the first page.
        listSwipeRefresh.setOnRefreshListener(this);
        if (!firstLoad) {
            // Posted to the view's queue so the refresh indicator is set after layout.
            // GetMoreTransactionHistory then starts from the last item already in transList.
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

        lstTxn.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {

                // Only downward scrolls can reach the end, so upward events skip the position
                // work.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount =layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();


                    if (loading) {
                        // The end is reached once the visible count plus the first visible index
                        // covers every item. For example, 5 visible children starting at index 15
                        // of 20 items gives 20 >= 20, which triggers a fetch.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request starts so the next scroll events, which
                            // arrive before the reply, fail the loading check and start no second
                            // request.
                            loading = false;


                            if (Log.debugMode.equals("true")) {
                                Log.v("...", "Last Item Wow ");
                            }

                            // reached the end of the list: fetch the next page
                            listSwipeRefresh.setRefreshing(true);
                            // The new task reads the last element of transList as its cursor, so
                            // transList must already hold the items shown in the list.
                            new GetMoreTransactionHistory().execute();

                        }
                    }
                }
            }
        });

        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        Button button = new Button(Fragment_new_Tran.this);
        button.setText("Load more");
        button.setBackgroundResource(R.drawable.rounded_submit_button);
        button.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void getDataFromDatabase() {
        // Falls back to null when no customer id has been saved.
        customerId = SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_new_Tran.this, SaveUtils.customer_id, null);

    }

    @Override
    public void onRefresh() {

        try {
            new GetTransactionHistory().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps each transaction whose getDesc equals any key, ignoring case, in the order of
     * parameter. A transaction is added once per matching key. For example, keys ["Fuel","fuel"]
     * and a desc of "FUEL" add that transaction twice. An empty key list gives an empty result.
     */
    public List<ModelTransaction> getTranTypeFileredData(List<String> searchKeyList, List<ModelTransaction> parameter) {
        List<ModelTransaction> tranFilteredData = new ArrayList<>();
        for (ModelTransaction m : parameter) {
            for (String s : searchKeyList) {
                if (m.getDesc().equalsIgnoreCase(s)) {
                    tranFilteredData.add(m);
                }
            }
        }
        return tranFilteredData;
    }

    /**
     * Same matching as the type filter, but on getVcrVehicleno: case-insensitive, one entry per
     * matching key.
     */
    public List<ModelTransaction> getVehicleFileredData(List<String> searchKeyList, List<ModelTransaction> parameter) {
        List<ModelTransaction> vehicleFilteredData = new ArrayList<>();
        for (ModelTransaction m : parameter) {
            for (String s : searchKeyList) {
                if (m.getVcrVehicleno().equalsIgnoreCase(s)) {
                    vehicleFilteredData.add(m);
                }
            }
        }
        return vehicleFilteredData;
    }

    /**
     * Same matching again, this time on getVcrFuelType.
     */
    public List<ModelTransaction> getFuelGradeFileredData(List<String> searchKeyList, List<ModelTransaction> parameter) {
        List<ModelTransaction> fuelGradeFilteredData = new ArrayList<>();
        for (ModelTransaction m : parameter) {
            for (String s : searchKeyList) {
                if (m.getVcrFuelType().equalsIgnoreCase(s)) {
                    fuelGradeFilteredData.add(m);
                }
            }
        }
        return fuelGradeFilteredData;
    }

    /**
     * Collects the distinct getDesc values of transList. The contains check is case-sensitive, so
     * "Fuel" and "fuel" are both kept. Collections.sort uses natural String order, which puts
     * upper-case letters before lower-case ones.
     */
    static List<String> getTransactionType() {
        List<String> transactionTypes = new ArrayList<>();
        for (ModelTransaction tran : transList) {
            if (!transactionTypes.contains(tran.getDesc())) {
                transactionTypes.add(tran.getDesc());
            }
        }
        Collections.sort(transactionTypes);
        return transactionTypes;
    }

    /**
     * Like getTransactionType, but skips empty vehicle numbers so that no blank option appears.
     */
    static List<String> getVehicles() {
        List<String> vehicles = new ArrayList<>();
        for (ModelTransaction tran : transList) {
            if (!tran.getVcrVehicleno().equalsIgnoreCase("")&&!vehicles.contains(tran.getVcrVehicleno())) {
                vehicles.add(tran.getVcrVehicleno());
            }
        }
        Collections.sort(vehicles);
        return vehicles;
    }

    /**
     * Distinct, non-empty fuel types from transList, sorted the same way.
     */
    static List<String> getFuelGrade() {
        List<String> fuelGrades = new ArrayList<>();
        for (ModelTransaction tran : transList) {
            if (!tran.getVcrFuelType().equalsIgnoreCase("")&&!fuelGrades.contains(tran.getVcrFuelType())) {
                fuelGrades.add(tran.getVcrFuelType());
            }
        }
        Collections.sort(fuelGrades);
        return fuelGrades;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void userSessionExipred(){
        // Not cancelable, so the user can leave it only with Ok. Ok clears the saved user data,
        // opens LoginActivity and finishes this activity, so Back cannot return to the history
        // screen.
        AlertDialog.Builder alert = new AlertDialog.Builder(Fragment_new_Tran.this);
        alert.setCancelable(false);

        TextView textView = new TextView(Fragment_new_Tran.this);
        textView.setText("Session expired\nYou will need to login again ");
        textView.setPadding(10,35,10,10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15);
        alert.setView(textView);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                ConstantDeclaration.ClearUserSavedData(Fragment_new_Tran.this);
                Intent intent=new Intent(Fragment_new_Tran.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        alert.create().show();
    }
    /**
     * Loads the first page with CODE set to the code field. On "00" it replaces transList. On
     * other statuses it shows the server's error text or the session dialog.
     */
    private class GetTransactionHistory extends AsyncTask<String,Void,String> {
        private ProgressDialog dialog;
        /**
         * A new task object is created for each execute, so the parameters appended in
         * doInBackground never build up across requests.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        String jsonStr,message,status,originalMessage,errormsg,MESSAGE;
        /**
         * Filled on the background thread and copied into transList only in onPostExecute, on the
         * UI thread.
         */
        ArrayList<ModelTransaction> loaded = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * Taken when the task object is built, on the calling thread, and sent as TDTSM.
         */
        String currentDateandTime = sdf.format(new Date());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so it blocks the screen until onPostExecute dismisses
            // it, whatever the outcome.
            dialog = ProgressDialog.show(Fragment_new_Tran.this, "",
                    getResources().getString(R.string.pro_dialog_title), true);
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
            try {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                try {
                    Log.e("ALLTXN","CID=" + customerId+ "|CODE="+code+"|TRANTYPE=23|GUID="+ConstantDeclaration.GUID+"|TDTSM=" + currentDateandTime + "|VEHICLENO=");
                    // Adds the saved mobile number, and a Msg made by AES.encrypt from a
                    // pipe-separated field string using the saved transactionKey. If this throws,
                    // the exception is caught and the bare URL is still requested.
                    URL = URL +"&MOBILENO="+ SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_new_Tran.this, SaveUtils.mobile_no, null) +
                            "&Msg="+ AES.encrypt("CID=" + customerId+ "|TRANTYPE=01,02,03,04,05,07,12,15,14,32|CODE="+code+"|TDTSM=" + currentDateandTime+"|VEHICLENO="
                            , SaveUtils.getStringValue(SaveUtils.preferenceName,Fragment_new_Tran.this, SaveUtils.transactionKey, null));

                    if (Log.debugMode.equals("true")) {
                        Log.e("TR URL", "" + URL);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Making a request to url and getting response
                try {
                    // Any Exception or AssertionError from the call is swallowed, leaving jsonStr
                    // as it was.
                    jsonStr = sh.makeServiceCall(Fragment_new_Tran.this, URL, ServiceHandler.GET);

                    if (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }
                } catch (AssertionError | Exception e) {
                }

                // an HTML page instead of JSON is left unparsed
                if (!jsonStr.contains("<!DOCTYPE html>")) {
                    if (jsonStr != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // This status string also drives the branch chosen in onPostExecute.
                            status = jsonObject.get("status").toString();
                            if(status.equals("00")){
                                message = jsonObject.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName,Fragment_new_Tran.this, SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }

                                Gson gson = new Gson();
                                // The decrypted text must start with the JSON array. Anything from
                                // "|TDTSM" on is dropped. For example, "[{...}]|TDTSM=x" leaves
                                // "[{...}]" for Gson.
                                String[] array = originalMessage.split("\\|TDTSM");
                                model = gson.fromJson(array[0], ModelTransaction[].class);
                                Log.e("MEARBYPUMP",""+model.length);

                                // The page is kept here and put into transList on the UI thread
                                // in onPostExecute.
                                for (int i = 0; i < model.length; i++) {
                                    loaded.add(model[i]);
                                }
                            }else{
                                // On a non-"00" status the "errormsg" value is itself decrypted,
                                // parsed as JSON, and its "error" field becomes the text shown in
                                // tvRecord.
                                errormsg = jsonObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName,Fragment_new_Tran.this, SaveUtils.transactionKey, null));
                                jsonObject = new JSONObject(errormsg);
                                errormsg = jsonObject.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Dialogs need the UI thread, so the message is posted there from
                        // doInBackground.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE="Something went wrong";
                                ConstantDeclaration.showMessageDialog(Fragment_new_Tran.this,MESSAGE);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE="Something went wrong";
                            ConstantDeclaration.showMessageDialog(Fragment_new_Tran.this,MESSAGE);
                        }
                    });
                }
                // A non-null return tells onPostExecute that a reply arrived. When an exception
                // reaches the outer catch, the result is null, which shows the timeout dialog
                // instead.
                return jsonStr;
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closes the modal dialog opened in onPreExecute before any result handling.
            dialog.dismiss();

            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {

            }
            try {
                if (result != null) {
                    if (status.equals("00")) {

                        // Marks the first load done and re-enables paging, because a full reload
                        // starts a new page sequence.
                        firstLoad = false;
                        loading = true;
                        // Clearing first makes a refresh replace the list rather than add
                        // duplicates. A new adapter is bound to the same static list.
                        transList.clear();
                        transList.addAll(loaded);
                        transactionHistoryAdapter = new TransactionHistoryAdapterNew(Fragment_new_Tran.this, transList,"history");

                        lstTxn.setAdapter(transactionHistoryAdapter);
                        transactionHistoryAdapter.notifyDataSetChanged();
                    } else if(status.equals("01")){
                        // "01" shows the server's error text in place of the list.
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                        lstTxn.setVisibility(View.GONE);
                    }else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        // "101" and "102" (any case) send the user back to login through the
                        // session dialog.
                        userSessionExipred();
                    }else {
                        // Any other status is handled like "01": the error text is shown and the
                        // list hidden.
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                        lstTxn.setVisibility(View.GONE);
                    }
                } else {

                    // A null result, meaning doInBackground failed, is reported as a timeout.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(Fragment_new_Tran.this,"Request timed out \n please try again ");
                }
            } catch (Exception e){
            }
        }
    }

    /**
     * Fetches the page after the last loaded item. Unlike the first load, it shows no progress
     * dialog, because the caller has already turned on the swipe-refresh indicator.
     */
    private class GetMoreTransactionHistory extends AsyncTask<String,Void,String> {
        String jsonStr,message,status,originalMessage,errormsg,MESSAGE;
        ArrayList<ModelTransaction> loaded = new ArrayList<>();
        /**
         * Built fresh for each task, just as in the first-page task.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        private ProgressDialog dialog;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(true);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                try {

                    // The cursor is the code of the last item in transList, read on the background
                    // thread. This request also carries the GUID field. If building it throws, the
                    // bare URL is still requested.
                    URL = URL +"&MOBILENO="+ SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_new_Tran.this, SaveUtils.mobile_no, null) +
                            "&Msg=" +AES.encrypt("CID=" + customerId+ "|CODE=" + transList.get(transList.size()-1).getCode() + "|TRANTYPE=01,02,03,04,05,07,12,15,14,32|GUID="+ConstantDeclaration.GUID+"|TDTSM=" + currentDateandTime + "|VEHICLENO=",
                            SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_new_Tran.this, SaveUtils.transactionKey, null));


                    if (Log.debugMode.equals("true")) {
                        Log.e("URL", "" + URL);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(Fragment_new_Tran.this, URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                // An HTML page instead of JSON shows the error dialog and leaves status null.
                if (jsonStr.contains("<!DOCTYPE html>")) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(Fragment_new_Tran.this,MESSAGE);
                        }
                    });
                } else if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        status = jsonObject.get("status").toString();
                        if (status.equals("00")) {
                            message = jsonObject.get("Msg").toString();
                            originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_new_Tran.this, SaveUtils.transactionKey, null));

                            if (Log.debugMode.equals("true")) {
                                Log.e("originalMessage", originalMessage);
                            }

                            Gson gson = new Gson();
                            String[] array = originalMessage.split("\\|TDTSM");
                            // Parsed the same way as the first page: the array text before
                            // "|TDTSM" goes to Gson.
                            model = gson.fromJson(array[0], ModelTransaction[].class);
                            Log.e("MEARBYPUMP",""+model.length);

                            // Collected here and appended to transList on the UI thread in
                            // onPostExecute.
                            for (int i = 0; i < model.length; i++) {
                                loaded.add(model[i]);

                            }
                        } else if (status.equals("01")) {
                            // "01" is treated as the end of the list. The error text is decoded on
                            // the UI thread, and loading stays false, so scrolling starts no more
                            // requests until a full reload sets it true.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    MESSAGE = "No more records ";
                                    try {

                                        JSONObject jsonObject = new JSONObject(jsonStr);
                                        errormsg = jsonObject.get("errormsg").toString();
                                        errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, Fragment_new_Tran.this, SaveUtils.transactionKey, null));
                                        jsonObject = new JSONObject(errormsg);
                                        errormsg = jsonObject.get("error").toString();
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
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else{
                    runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong";
                            ConstantDeclaration.showMessageDialog(Fragment_new_Tran.this,MESSAGE);
                        }
                    });
                }

            } catch (Exception e){
                    return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {
            }
            // Paging stays off unless this reply is "00".
            loading = false;
            try {
                if (result != null) {
                    if (status.equals("00")) {
                        loading = true;
                        // Appends the page to the list the existing adapter is bound to, so only a
                        // notify is needed. This relies on the adapter created by
                        // GetTransactionHistory.
                        transList.addAll(loaded);

                        transactionHistoryAdapter.notifyDataSetChanged();

                    }else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")){
                        // An expired session during paging leads to the same login dialog as on
                        // the first load.
                        userSessionExipred();
                    }
                } else {
                    // A null result from a failed request is reported as a timeout. loading stays
                    // false until a full reload succeeds.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(Fragment_new_Tran.this,MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }
}
