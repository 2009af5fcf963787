/*
 * Shows a paged list of the customer's fuel transactions, optionally filtered to one vehicle
 * number, with pull-to-refresh and load-on-scroll. onCreateView reads the customer id and the
 * vehicle filter, then starts GetTransactionHistory. That task sends an AES-encrypted request,
 * decrypts the JSON rows into the shared parallel column lists and builds a
 * TransactionHistoryAdapter over them. Scrolling to the last row starts GetMoreTransactionHistory,
 * which appends the next page to copies of those lists, keyed by the last loaded row's code, and
 * swaps in a new adapter. The loading flag keeps scrolling from starting another page request
 * until a load succeeds. The server's status code picks between showing rows, showing a message,
 * and a session-expired dialog that returns to login.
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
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
 * Implements OnRefreshListener so that the pull gesture on listSwipeRefresh reaches onRefresh.
 */
public class Fragment_Fuel_Txn extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    RecyclerView lstTxn;
    SwipeRefreshLayout listSwipeRefresh;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    ImageView ivHome;
    Bundle arguments;
    /**
     * customerId is filled by getDataFromDatabase and embedded in every request. errormsg holds
     * the decrypted server error text, written by the tasks in the background and read in their
     * onPostExecute. Both task classes declare their own MESSAGE, which hides this field inside
     * them.
     */
    String strOption, customerId, MESSAGE, errormsg;
    /**
     * Each successful load replaces transactionHistoryAdapter, modelTran and arrayListModelTran.
     * The adapter receives a one-element list whose single ModelTran carries every column list.
     */
    TransactionHistoryAdapter transactionHistoryAdapter;
    ModelTran modelTran;
    ArrayList<ModelTran> arrayListModelTran;
    String[] forCode;
    ViewHolder holder;
    String[] transactions;
    ImageView back;
    TextView tvRecord;
    /**
     * Cursor sent as CODE on the full load, and by GetMoreTransactionHistory when no row is loaded
     * yet. Nothing in this class changes it from 0.
     */
    long code = 0;
    Snackbar snackbar;

    ArrayList<String> transationsList = new ArrayList<String>();
    /**
     * Parallel column lists: index i of every list describes the same transaction row. A load must
     * add to all of them or to none, or the columns would shift against each other.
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

    LinearLayoutManager layoutManager;
    /**
     * An empty value means no vehicle filter. It is sent as VEHICLENO in both requests.
     */
    String strVehicleNo = "";
    /**
     * Scroll metrics written by the scroll listener each time the list moves down.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Gate for the scroll listener. While it is true, reaching the end starts a page request, and
     * it is cleared before that request starts. Only a status "00" result from either task sets it
     * back to true.
     */
    private boolean loading = true;
    // Data set flag for first successful load
    boolean firstLoad = true;

    long more_code = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment__fuel__txn, container, false);

        // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
        // for the window to paint that color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // role is a static field of FragmentLoginScreen. "A" leads to the merchant screen
                // and any other value to the home screen. Neither replace is added to the back
                // stack.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")){
                    Fragment fragment = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
                }else {
                    Fragment fragment = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
                }

            }
        });

        // Any analytics error is caught here, so it cannot stop the view from being built.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                firebaseAnalytics.setCurrentScreen(activity, "FUEL TRANSACTIONS", null /* class override */);
            }

        }catch (Exception e){e.printStackTrace();}

        lstTxn = (RecyclerView) rootView.findViewById(R.id.lstTxn);
        tvRecord=(TextView)rootView.findViewById(R.id.tvRecord);
        // Kept in a field because the scroll listener reads its child count and first visible
        // position.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstTxn.setLayoutManager(layoutManager);


        // Must run before the full load is started at the end of this method, because the request
        // text embeds customerId.
        getDataFromDatabase();

        listSwipeRefresh=(SwipeRefreshLayout)rootView.findViewById(R.id.listSwipeRefresh);
        listSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        listSwipeRefresh.setOnRefreshListener(this);
        // firstLoad is true the first time this instance builds its view and turns false only
        // after a successful full load. When the same instance builds its view again, for example
        // on return from the back stack, a page request is posted as well. Posting runs the
        // runnable after the current layout pass, with the spinner shown.
        if(!firstLoad){
            // trigger a refresh immediately : SwipeRefreshLayout.setRefreshing(boolean)
            listSwipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    listSwipeRefresh.setRefreshing(true);
                    try
                    {
                        new GetMoreTransactionHistory().execute();
                    }

                    catch (Exception e){

                    }
                }
            });}
        lstTxn.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // check for scroll down
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The last row is visible when the first visible position plus the visible
                        // count reaches the total. For example, with 10 rows, first visible
                        // position 6 and 4 rows on screen, 6 + 4 = 10 >= 10 triggers the next
                        // page.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request starts, so further scroll events do
                            // nothing until a result sets it back.
                            loading = false;
                            if (Log.debugMode.equals("true")) {
                                Log.v("...", "Last Item Wow ");
                            }

                            // The spinner is turned on here and turned off again in
                            // GetMoreTransactionHistory.onPostExecute.
                            listSwipeRefresh.setRefreshing(true);
                            new GetMoreTransactionHistory().execute();

                            //Do pagination.. i.e. fetch new data

                        }
                    }
                }
            }
        });
        back=(ImageView)rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this screen while the back stack holds more than one entry. Otherwise the
                // activity handles back itself.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        arguments=new Bundle();
        arguments=getArguments();

        // If the fragment was created without arguments, getString on the null bundle throws, and
        // the catch falls back to no vehicle filter.
        try {
            strOption=arguments.getString("Option");
            if (strOption !=null){
                // Only an Option of "vehicle", in any letter case, reads vehicleNo. Any other
                // option loads all vehicles.
                if (strOption.equalsIgnoreCase("vehicle")){
                    strVehicleNo=arguments.getString("vehicleNo");
                }else{

                    strVehicleNo="";

                }
            }else{

                strVehicleNo="";
            }

        }catch (Exception e){

            e.printStackTrace();
            strVehicleNo="";
        }
        // Each reload constructs a new task because an AsyncTask instance can be executed only
        // once. It starts once strVehicleNo is known, since the request carries it.
        new GetTransactionHistory().execute();

        return rootView;
    }

    /**
     * Reads the stored customer id with a null default. If none is stored, customerId stays null
     * and string concatenation writes CID=null into the request.
     */
    private void getDataFromDatabase() {
        customerId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, null);


    }

    @Override
    public void onResume() {
        super.onResume();


        // The scroll listener reads the layoutManager field, so it follows this new manager. A
        // fresh manager carries no earlier scroll state.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstTxn.setLayoutManager(layoutManager);

        // Re-reads the id, so requests made after resuming use whatever value is stored by then.
        getDataFromDatabase();
    }

    /**
     * Reloads the transaction history from the start.
     */
    @Override
    public void onRefresh() {
        // Only the full load's onPostExecute turns off the spinner that the pull gesture showed.
        // An exception from execute is caught and ignored.
        try
        {
            new GetTransactionHistory().execute();
        }

        catch (Exception e){

        }

    }

    /**
     * Full load from the first cursor. It replaces every column list, builds a new adapter in the
     * background and attaches it on the UI thread. Status "00" shows rows, "01" shows the server
     * text instead of the list, "101" or "102" leads to re-login, and anything else shows a
     * dialog.
     */
    private class GetTransactionHistory extends AsyncTask<String, Void, String> {
        String MESSAGE;
        private ProgressDialog dialog;
        String jsonStr,message,originalMessage,status;
        /**
         * Each task instance owns its URL and appends the query to it once, so repeated reloads
         * never stack parameters.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        /**
         * The TDTSM timestamp is formatted when the task object is constructed, not when
         * doInBackground runs.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Modal and not cancelable, so the screen is blocked until onPostExecute dismisses it.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // A new model and outer list on every run. The adapter built below wraps exactly these
            // objects.
            modelTran = new ModelTran();
            arrayListModelTran = new ArrayList<>();

            try {
                ServiceHandler jsonParser = new ServiceHandler();

                try {


                    if (Log.debugMode.equals("true"))
                    {
                        // The plaintext request is logged only when debugMode is "true".
                        Log.e("ALLTXN","CID=" + customerId + "|CODE=" + code+"|TRANTYPE=23"+"|GUID="+ConstantDeclaration.GUID+"|TDTSM="+currentDateandTime+"|VEHICLENO="+strVehicleNo);}



                    // The mobile number travels in clear as MOBILENO. The pipe-separated key=value
                    // text, such as
                    // CID=<id>|CODE=0|TRANTYPE=23|GUID=<guid>|TDTSM=<time>|VEHICLENO= for no
                    // filter, is encrypted with the stored transactionKey and sent as Msg. If
                    // encryption throws, this assignment never happens and the request goes out
                    // with only the base URL.
                    URL = URL  +"&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no,null) + "&Msg=" +
                            AES.encrypt("CID=" + customerId + "|CODE=" + code+"|TRANTYPE=23"+"|GUID="+ConstantDeclaration.GUID+"|TDTSM="+currentDateandTime+"|VEHICLENO="+strVehicleNo, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                    if (Log.debugMode.equals("true"))
                    {
                        Log.e("TR URL",""+URL);}
                } catch (Exception e) {
                    e.printStackTrace();
                }





                try {
                    // Errors thrown by the call are swallowed, which leaves jsonStr null.
                    jsonStr = jsonParser.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true"))
                    {
                        Log.e("Response: ", "> " + jsonStr);}

                } catch (AssertionError e) {
                } catch (Exception e) {
                }

                // A response that is an HTML page is not parsed. onPostExecute reports it as a
                // generic failure.
                if (!jsonStr.contains("<!DOCTYPE html>")) {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            // status is read later on the UI thread by onPostExecute, which runs
                            // after doInBackground completes.
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                // The decrypted Msg text is a JSON array holding one object per
                                // transaction row.
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("originalMessage",originalMessage);}

                                // Fresh lists make a full load replace the rows, while
                                // GetMoreTransactionHistory extends copies of the current lists
                                // and so appends the next page after them.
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

                                // org.json getString throws on a missing key, which ends the loop
                                // at that row. Earlier rows stay, and the catch drops the values
                                // the failing row had already added.
                                try {
                                    // Each row is read column by column, in a fixed order that
                                    // ends with RecieptID.
                                    JSONArray jsonTransArray = new JSONArray(originalMessage);
                                    for (int j = 0; j < jsonTransArray.length(); j++) {
                                        JSONObject jsonTrans = jsonTransArray.getJSONObject(j);
                                        alDate.add(jsonTrans.getString("date"));
                                        alTime.add(jsonTrans.getString("time"));
                                        alDesc.add(jsonTrans.getString("desc"));
                                        alAmount.add(jsonTrans.getString("tran_amount"));

                                        alName.add(jsonTrans.getString("Name"));
                                        alMobile.add(jsonTrans.getString("Mobile"));
                                        alSucces.add(jsonTrans.getString("ResponseName"));
                                        tran_type.add(jsonTrans.getString("tran_type"));
                                        alMake.add(jsonTrans.getString("Make_Name"));
                                        alVehNo.add(jsonTrans.getString("vcrVehicleno"));
                                        alFuel.add(jsonTrans.getString("vcrFuelType"));
                                        alFuelAmnt.add(jsonTrans.getString("vcrTankCapacity"));
                                        alCode.add(jsonTrans.getString("code"));
                                        alTxnId.add(jsonTrans.getString("txnid"));
                                        alFccId.add(jsonTrans.getString("FCC_ID"));
                                        alVisId.add(jsonTrans.getString("VIS_ID"));
                                        alApprovCode.add(jsonTrans.getString("Aprroval_No"));
                                        // vcrFuelType is read twice, so alFuel and alProduct hold
                                        // the same values.
                                        alProduct.add(jsonTrans.getString("vcrFuelType"));
                                        alPumpNO.add(jsonTrans.getString("Pump_No"));
                                        alNozzleNo.add(jsonTrans.getString("Nozzle_No"));
                                        alPumpName.add(jsonTrans.getString("MerchentName"));
                                        alAddress.add(jsonTrans.getString("MerchantAddress"));
                                        alVat.add(jsonTrans.getString("VAT"));
                                        alPricce.add(jsonTrans.getString("FuelPrice"));
                                        alQuantity.add(jsonTrans.getString("FuelQty"));
                                        // RecieptID is added last, so alRecieptID.size() counts
                                        // only complete rows and is the size the catch trims to.
                                        // For example, if row 2 fails at Mobile, alDate through
                                        // alName hold 3 entries, the remaining lists hold 2, and
                                        // every list is cut back to 2.
                                        alRecieptID.add(jsonTrans.getString("RecieptID"));

                                    }
                                } catch (Exception e) {
                                    // Drops the partly added row, so every list keeps the same rows.
                                    Fragment_Send_Money_Txn.trimRows(alRecieptID.size(), alDate, alTime, alDesc, alAmount, alName, alMobile,
                                            alSucces, tran_type, alMake, alVehNo, alFuel, alFuelAmnt, alCode, alTxnId, alFccId, alVisId,
                                            alApprovCode, alProduct, alPumpNO, alNozzleNo, alPumpName, alAddress, alVat, alPricce, alQuantity);
                                }


                                // The setters receive the field lists themselves, which a later
                                // page request copies before appending.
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
                                // The model's fuel-amount column is given alQuantity (FuelQty),
                                // the same list passed to setAlQuantity. The vcrTankCapacity
                                // values in alFuelAmnt are not passed to the model.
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

                                // The outer list always holds this one model, whose lists contain
                                // all the rows.
                                arrayListModelTran.add(modelTran);

                                // Built on the background thread but attached only in
                                // onPostExecute, and only when the status is "00".
                                transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), arrayListModelTran, getFragmentManager(), "history");
                            } else {

                                // Error path: errormsg is itself encrypted JSON. For example,
                                // {"status":"01","errormsg":"<cipher>"} decrypts to
                                // {"error":"text"}, and errormsg then becomes that text.
                                JSONObject jsonObj1 = new JSONObject(jsonStr);
                                errormsg = jsonObj1.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                                JSONObject jsonObj2 = new JSONObject(errormsg);
                                errormsg = jsonObj2.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("MSG","" + errormsg);}
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObj1 = null;
                                    errormsg = jsonObj1.get("errormsg").toString();
                                    errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                                    JSONObject jsonObj2 = new JSONObject(errormsg);
                                    errormsg = jsonObj2.get("error").toString();
                                    if (Log.debugMode.equals("true"))
                                    {
                                        Log.e("MSG","" + errormsg);}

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
                // The raw response is returned so onPostExecute can check it for null and HTML.
                // All other branching there uses the status field.
                return jsonStr;
            } catch (Exception e) {
                e.printStackTrace();
                // null here makes onPostExecute show the timed-out message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first, so the progress dialog closes whatever branch follows.
            dialog.dismiss();

            try
            {
                // Ends a spinner started by a pull gesture or by the posted page request.
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            }catch (Exception e){}

            try
            {
                if (s != null) {
                    if (s.contains("<!DOCTYPE html>")) {
                        MESSAGE = "Something went wrong ";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    } else if (status.equals("00")) {
                        firstLoad=false;
                        loading = true;
                        tvRecord.setVisibility(View.GONE);
                        lstTxn.setVisibility(View.VISIBLE);
                        // Attaches the adapter built in doInBackground over the freshly replaced
                        // lists.
                        lstTxn.setAdapter(transactionHistoryAdapter);
                        transactionHistoryAdapter.notifyDataSetChanged();


                    } else if (status.equals("01")) {
                        // Status "01" puts the decrypted server text in tvRecord and hides the
                        // list.
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                        lstTxn.setVisibility(View.GONE);
                    } else if (status.equalsIgnoreCase("101")||status.equalsIgnoreCase("102")){ // invalid session

                        userSessionExipred();

                    } else {
                        // Any other status shows the server text in a dialog.
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                } else {
                    // A null response means an exception ended doInBackground or the service call
                    // returned nothing.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it. Its only button leaves this
     * screen for the login activity.
     */
    public void userSessionExipred() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setCancelable(false);
        TextView textview = new TextView(getActivity());
        textview.setText("Session expired\nYou will need to login again ");
        textview.setPadding(10, 35, 10, 10);
        textview.setGravity(Gravity.CENTER);
        textview.setTextSize(15);
        builder1.setView(textview);
        builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Saved user data is cleared before LoginActivity starts. Finishing the host
                // activity removes this screen from the back navigation.
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    /** Replaces the container with the given fragment and adds the transaction to the back stack.
     * @param nextFragment the fragment to show
     * @param bundle arguments passed to the next fragment
     */
    public void replaceScreen(Fragment nextFragment,Bundle bundle) {
        // Arguments are attached before the transaction is committed, so the next fragment has
        // them when it is created.
        nextFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // The same "receipt" name tags both the fragment and its back stack entry.
        ft.replace(R.id.container, nextFragment, "receipt");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("receipt");
        ft.commit();
    }

    /**
     * Fetches the page after the last loaded row and appends it to copies of the column lists. On
     * status "00" it shows them through a new adapter. Any other outcome leaves paging switched
     * off until a full load succeeds.
     */
    private class GetMoreTransactionHistory extends AsyncTask<String, Void, String> {
        String MESSAGE;
        String jsonStr,message,status,originalMessage;
        private ProgressDialog dialog;
        /**
         * Own URL per instance, appended once, as in the full load.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Callers turn the spinner on before execute, so this only keeps it on. Unlike the
            // full load, no blocking progress dialog is shown.
            try
            {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(true);
                }
            }

            catch (Exception e){}
        }

        @Override
        protected String doInBackground(String... arg0) {
            // A fresh model and outer list per page. Together with the copied column lists, they
            // form the adapter swapped in after success.
            modelTran = new ModelTran();
            arrayListModelTran = new ArrayList<>();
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
                ServiceHandler jsonParser = new ServiceHandler();
                try {

                    // The page cursor is the "code" of the last row already loaded, or the
                    // first-request cursor when no row is loaded yet.
                    URL = URL  +"&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no,null) + "&Msg=" +
                            AES.encrypt("CID=" + customerId + "|CODE=" + (alCode.isEmpty() ? String.valueOf(code) : alCode.get(alCode.size()-1))+"|TRANTYPE=23"+"|GUID="+ConstantDeclaration.GUID+"|TDTSM="+currentDateandTime+"|VEHICLENO="+strVehicleNo, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This call has no catch of its own. A thrown error reaches the outer catch, which
                // returns null and leads to the timed-out message.
                jsonStr = jsonParser.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (jsonStr.contains("<!DOCTYPE html>")) {

                    // The runnable is posted to the main thread before doInBackground returns, so
                    // MESSAGE is set before onPostExecute reads it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong ";
                        }
                    });


                } else {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {

                                message = jsonObj.get("Msg").toString();


                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));

                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("originalMessage",originalMessage);}


                                try {
                                    JSONArray jsonTransArray = new JSONArray(originalMessage);

                                    for (int j = 0; j < jsonTransArray.length(); j++) {
                                        JSONObject jsonTrans = jsonTransArray.getJSONObject(j);

                                        alDate.add(jsonTrans.getString("date"));
                                        alTime.add(jsonTrans.getString("time"));
                                        alDesc.add(jsonTrans.getString("desc"));
                                        alAmount.add(jsonTrans.getString("tran_amount"));

                                        alName.add(jsonTrans.getString("Name"));
                                        alMobile.add(jsonTrans.getString("Mobile"));
                                        alSucces.add(jsonTrans.getString("ResponseName"));
                                        tran_type.add(jsonTrans.getString("tran_type"));
                                        alMake.add(jsonTrans.getString("Make_Name"));
                                        alVehNo.add(jsonTrans.getString("vcrVehicleno"));
                                        alFuel.add(jsonTrans.getString("vcrFuelType"));
                                        alFuelAmnt.add(jsonTrans.getString("vcrTankCapacity"));
                                        // Appending the row's code here moves the cursor that the
                                        // next page request reads.
                                        alCode.add(jsonTrans.getString("code"));
                                        alTxnId.add(jsonTrans.getString("txnid"));
                                        alFccId.add(jsonTrans.getString("FCC_ID"));
                                        alVisId.add(jsonTrans.getString("VIS_ID"));
                                        alApprovCode.add(jsonTrans.getString("Aprroval_No"));
                                        alProduct.add(jsonTrans.getString("vcrFuelType"));
                                        alPumpNO.add(jsonTrans.getString("Pump_No"));
                                        alNozzleNo.add(jsonTrans.getString("Nozzle_No"));
                                        alPumpName.add(jsonTrans.getString("MerchentName"));
                                        alAddress.add(jsonTrans.getString("MerchantAddress"));
                                        alVat.add(jsonTrans.getString("VAT"));
                                        alPricce.add(jsonTrans.getString("FuelPrice"));
                                        alQuantity.add(jsonTrans.getString("FuelQty"));
                                        alRecieptID.add(jsonTrans.getString("RecieptID"));


                                    }
                                } catch (Exception e) {
                                    // Drops the partly added row, so every list keeps the same rows.
                                    Fragment_Send_Money_Txn.trimRows(alRecieptID.size(), alDate, alTime, alDesc, alAmount, alName, alMobile,
                                            alSucces, tran_type, alMake, alVehNo, alFuel, alFuelAmnt, alCode, alTxnId, alFccId, alVisId,
                                            alApprovCode, alProduct, alPumpNO, alNozzleNo, alPumpName, alAddress, alVat, alPricce, alQuantity);
                                }

                                // The model receives the extended copies, which hold the earlier
                                // rows followed by this page.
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
                                // As in the full load, the fuel-amount column is given the FuelQty
                                // list.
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


                                arrayListModelTran.add(modelTran);
                            } else if (status.equals("01")) {

                                JSONObject jsonObj1 = new JSONObject(jsonStr);
                                errormsg = jsonObj1.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                                JSONObject jsonObj2 = new JSONObject(errormsg);
                                errormsg = jsonObj2.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("MSG","" + errormsg);}
                            } else {

                                JSONObject jsonObj1 = new JSONObject(jsonStr);
                                errormsg = jsonObj1.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey,null));
                                JSONObject jsonObj2 = new JSONObject(errormsg);
                                errormsg = jsonObj2.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                {
                                    Log.e("MSG","" + errormsg);}
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // As in the full load, the response string serves only the null and HTML checks.
                return jsonStr;
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try
            {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            }catch (Exception e){}

            // Any outcome other than status "00" leaves paging off, so scrolling requests no more
            // pages until a later successful load.
            loading = false;

            try
            {
                if (s != null) {
                    if (s.contains("<!DOCTYPE html>")) {
                        // MESSAGE here is the task's own field, set by the runnable posted from
                        // doInBackground.
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    } else if (status.equals("00")) {
                        loading=true;
                        // The next page is shown through a new adapter over the extended lists,
                        // swapped in so the current scroll position is kept.
                        transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), arrayListModelTran, getFragmentManager(), "history");
                        lstTxn.swapAdapter(transactionHistoryAdapter, false);
                    }  else if (!status.equals("01")) {
                        if (status.equalsIgnoreCase("101")||status.equalsIgnoreCase("102")){ // invalid session

                            userSessionExipred();

                        } else {


                            // The server text is shown twice, as a snackbar on rootView with its
                            // text tinted light_blue and as a dialog.
                            snackbar=Snackbar.make(rootView,errormsg,Snackbar.LENGTH_LONG);
                            TextView tvText = snackbar.getView().findViewById(R.id.snackbar_text);
                            tvText.setTextColor(getResources().getColor(R.color.light_blue));
                            snackbar.show();
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    }
                } else {
                    // Reached when doInBackground returned null.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {

            }



        }
    }

    private class ViewHolder {
        public TextView tvType,tvFuel, tvAmount, tvSuccess, tvDateTime, tvMob, tvFuelAmnt;
    }
}
