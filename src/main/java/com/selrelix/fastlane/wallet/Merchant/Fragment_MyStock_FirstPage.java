/*
 * Loads the logged-in user's tag stock and lists it by tag type. onCreateView picks the device IP
 * from Wi-Fi or mobile data, wires the back button and the list, then starts GetStockList.
 * GetStockList builds an encrypted TAGTYPECOUNT request, calls the service off the main thread and
 * decrypts the reply into parallel lists of type, description, count, date and ID. onPostExecute
 * then shows one of three things: the list through StockAdapter with the stock date, a message
 * dialog for an error status, or a session-expired dialog that logs the user out. The lists and
 * the result model are fragment fields that doInBackground fills and onPostExecute reads.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.StockAdapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.modelStock;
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

public class Fragment_MyStock_FirstPage extends Fragment {
    View rootView;
    ImageView back;
    RecyclerView lstStock;
    LinearLayoutManager layoutManager;
    /**
     * These are parallel lists: index i of each one holds one field of the i-th stock entry in the
     * reply. They are cleared and refilled on each successful load.
     */
    ArrayList<String> alStockType=new ArrayList<>();
    ArrayList<String> alStockDesc=new ArrayList<>();
    ArrayList<String> alStockCount=new ArrayList<>();
    ArrayList<String> alTagId=new ArrayList<>();
    ArrayList<String> alDate=new ArrayList<>();
    /**
     * A single modelStock carries all the lists; arrayListModelTran holds just this one element
     * and is what StockAdapter receives.
     */
    modelStock modelStock;
    ArrayList<modelStock> arrayListModelTran;
    StockAdapter stockadapter;
    /**
     * The device IP sent as MACHINEIP inside the encrypted request; it is set before GetStockList
     * starts.
     */
    String ip;
    TextView tvDate;
    public Fragment_MyStock_FirstPage() {
        // Required empty public constructor
    }
    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__my_stock__first_page, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnected = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        boolean isWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        // Wi-Fi takes precedence: its IP is used when Wi-Fi is connected or connecting, otherwise
        // the mobile-data IP is used.
        if(isWiFi){
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        }else{
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        if (Log.debugMode.equals("true"))
            Log.e("IP", ""+ip);

        setUpWidgets();


        // Started after setUpWidgets, so lstStock and tvDate exist by the time onPostExecute fills
        // them.
        new GetStockList().execute();

        return rootView;
    }

    private void setUpWidgets() {
        back=(ImageView)rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one back-stack entry only this fragment is popped; otherwise the
                // activity's own back handling runs.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>1)
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().onBackPressed();
            }
        });

          lstStock=(RecyclerView)rootView.findViewById(R.id.lstStock);
          tvDate=(TextView)rootView.findViewById(R.id.tvDate);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstStock.setLayoutManager(layoutManager);


    }

    /**
     * Shown for status 101 or 102. Back and outside touches cannot dismiss it; Ok clears the saved
     * user data, opens LoginActivity and finishes the current activity.
     */
    public void userSessionExipred() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setCancelable(false);

        TextView textView = new TextView(getActivity());
        textView.setText("Session expired\nYou will need to login again !");
        textView.setPadding(10, 35, 10, 10);

        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15);
        builder.setView(textView);

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ConstantDeclaration.ClearUserSavedData(getActivity());

                        Intent intentDashboard = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intentDashboard);
                        getActivity().finish();
                    }
                });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a message dialog with the centred text above a one-pixel grey line in a vertical
     * layout. The second setView call replaces the first, so only the layout is shown. Its ok
     * button leaves this screen the same way the back control does.
     */
    public void showMessageDialog(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView messageTextView = new TextView(context);
        messageTextView.setTextSize(15);
        messageTextView.setText(message);
        messageTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        messageTextView.setPadding(0, 55, 0, 35);
        messageTextView.setLayoutParams(layoutParams);
        alertDialogBuilder.setView(messageTextView);
        layout.addView(messageTextView);
        View line = new View(context);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        line.setBackgroundColor(context.getResources().getColor(R.color.grey_bg1));
        line.setLayoutParams(lineLayoutParams);
        line.setPadding(0, 0, 0, 0);
        layout.addView(line);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>1)
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().onBackPressed();
            }
        });
        androidx.appcompat.app.AlertDialog alertDialogover = alertDialogBuilder.create();
        alertDialogover.show();
        // getButton returns the button only after show(), so the full-width, backgroundless
        // styling has to come after that call.
        Button buttonbackground = alertDialogover.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams leftButton = (LinearLayout.LayoutParams) buttonbackground.getLayoutParams();
        buttonbackground.setBackground(null);
        leftButton.width = LinearLayout.LayoutParams.MATCH_PARENT;
        buttonbackground.setLayoutParams(leftButton);
    }

    /**
     * URL is an instance field, so each new task appends its query parameters to a fresh base
     * string.
     */
    private class GetStockList extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String jsonStr;
        String status;
        String message,MESSAGE;
        String originalMessage;
        String errormsg;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is fixed when the task object is created, uses millisecond precision, and
         * is sent as TDTSM inside the encrypted payload.
         */
        String currentDateandTime = sdf.format(new Date());
        private String URL = ConstantDeclaration.url+"?TxnType=TAGTYPECOUNT";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking, indeterminate progress dialog that the user cannot cancel; onPostExecute
            // dismisses it whatever the outcome.
            this.dialog =ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            this.dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected String doInBackground(String... arg0) {
            // A fresh model and result list are made on each run, so a reload never appends to
            // earlier results, although the stock lists themselves are shared fields.
            modelStock= new modelStock();
            arrayListModelTran= new ArrayList<>();

            try {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();

                // Making a request to url and getting response
                try {
                    // MOBILENO is sent in clear and again inside Msg, whose plain text is
                    // pipe-separated MOBILENO, MACHINEIP, GUID and TDTSM pairs, encrypted with the
                    // stored transaction key. If building this fails, the exception is printed and
                    // the call goes ahead with the base URL.
                    URL += "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "&Msg=" + AES.encrypt(
                            "MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "|MACHINEIP="+ip+"|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                    if (Log.debugMode.equals("true"))
                        Log.e("TR URL", "" + URL);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Any error from the call, including an AssertionError, is ignored here, and
                    // jsonStr keeps its previous value, which is null on a first run.
                    jsonStr = sh.makeServiceCall(getActivity(),URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true"))
                        Log.e("Response: ", "> " + jsonStr);
                } catch (AssertionError | Exception e) {
                }

                // An HTML reply is not parsed, so status stays null and onPostExecute reports a
                // timeout.
                if (!jsonStr.contains("<!DOCTYPE html>") && jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        status = jsonObject.get("status").toString();
                        // Status 00 carries an encrypted JSON array in Msg. Each object needs
                        // name, Descr, TagCount, AsOnDate and ID; a missing key ends the loop
                        // through the inner catch and keeps the entries read so far.
                        if(status.equals("00")){
                            message = jsonObject.get("Msg").toString();

                            originalMessage = AES.decrypt(message , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            if (Log.debugMode.equals("true"))
                                Log.e("originalMessage", originalMessage);

                            alStockType.clear();
                            alStockDesc.clear();
                            alStockCount.clear();
                            alDate.clear();
                            alTagId.clear();
                            try {
                                JSONArray json_tag_viewallarray = new JSONArray(originalMessage);
                                for (int i = 0; i < json_tag_viewallarray.length(); i++) {
                                    JSONObject tag_allobjt = json_tag_viewallarray.getJSONObject(i);
                                    alStockType.add(tag_allobjt.getString("name"));
                                    alStockDesc.add(tag_allobjt.getString("Descr"));
                                    alStockCount.add(tag_allobjt.getString("TagCount"));
                                    alDate.add(tag_allobjt.getString("AsOnDate"));
                                    alTagId.add(tag_allobjt.getString("ID"));
                                }

                            }catch (Exception e){ }
                            // AsOnDate is not put into the model; alDate only feeds the date
                            // label.
                            modelStock.setAlStockTYpe(alStockType);
                            modelStock.setAlStockDesc(alStockDesc);
                            modelStock.setAlStockCount(alStockCount);
                            modelStock.setAlTagId(alTagId);
                            arrayListModelTran.add(modelStock);
                        }else if(status.equals("01")) {
                            // For 01 and every other status, errormsg is an encrypted JSON object
                            // whose error field holds the text shown to the user. Statuses 101 and
                            // 102 also pass through here, but onPostExecute shows the session
                            // dialog for them instead.
                            errormsg = jsonObject.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            errormsg = new JSONObject(errormsg).get("error").toString();
                            if (Log.debugMode.equals("true"))
                                Log.e("MSG", "" + errormsg);
                        }else {
                            errormsg = jsonObject.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                            errormsg = new JSONObject(errormsg).get("error").toString();
                            if (Log.debugMode.equals("true"))
                                Log.e("MSG", "" + errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse or decrypt failure replaces errormsg, but a status already read
                        // stays set, so onPostExecute still acts on that status.
                        errormsg = "Something went wrong !";
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Reached only for exceptions outside the inner try blocks; the null result then
                // leads to the timeout message.
                return null;
            }
            return jsonStr;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                // A null result or a missing status means the request, its setup or its parsing
                // failed. Every such case is reported as a timeout.
                if (result != null && status != null) {

                    if (status.equals("00")) {

                        stockadapter = new StockAdapter(getActivity(), arrayListModelTran
                                ,getFragmentManager(),"first","MYSTOCK");
                        lstStock.setAdapter(stockadapter);
                        stockadapter.notifyDataSetChanged();
                        // Shows the date of the first entry. With an empty array get(0) throws and
                        // the outer catch only prints it, leaving the adapter set and the date
                        // label unchanged.
                        tvDate.setText("Stock as on "+alDate.get(0));
                    }else if(status.equals("01")) {
                        showMessageDialog(getActivity(), errormsg);
                    }
                    else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        // For statuses 101 and 102 the session ends and the user is sent back to
                        // the login screen.
                        userSessionExipred();
                    } else {
                        showMessageDialog(getActivity(), errormsg);
                    }
                } else {
                    try {
                        // Also reached when the service call failed or the reply was HTML, since
                        // both leave status null.
                        MESSAGE = "Request timed out \n please try again !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
