/*
 * Fetches and shows the list of tags a merchant can accept for one tag type, passed in the
 * fragment arguments under "TAGID". onCreateView picks the device IP from Wi-Fi or mobile data,
 * then setUpWidgets reads the tag type, wires the back button and list, and starts GetStockList.
 * That task sends a GET request carrying the mobile number and an AES-encrypted payload keyed by
 * the saved transaction key. It parses the reply into fields that onPostExecute reads afterwards:
 * status, errormsg, the tag lists and arrayListModelTran. From those it fills the list and header
 * texts, shows an error dialog, or forces a new login. ip and strTagId must be set before the task
 * starts, since the request is built from them.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class Frag_Accept_Tag_Screem2 extends Fragment {

    View rootView;
    ImageView back;
    Bundle args;
    /**
     * strTagId is sent as TAGTYPE and ip as MACHINEIP inside the encrypted request payload.
     */
    String strTagId, ip;
    RecyclerView lstStock;
    LinearLayoutManager layoutManager;

    TextView tvDate, tvType;
    /**
     * After a successful load this holds one modelStock wrapping all tag numbers, which is what
     * the adapter receives.
     */
    ArrayList<modelStock> arrayListModelTran;
    modelStock modelStock;
    StockAdapter stockadapter;

    /**
     * alTagNo, alStockType and alStockDesc are filled in parallel, so index i in each refers to
     * the same tag from the response array.
     */
    ArrayList<String> alTagNo = new ArrayList<>();
    ArrayList<String> alTagStatus = new ArrayList<>();
    ArrayList<String> alDate = new ArrayList<>();
    ArrayList<String> alStockType = new ArrayList<>();
    ArrayList<String> alStockDesc = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag__accept__tag__screem2, container, false);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = Frag_Accept_Tag_Screem2.this.getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Frag_Accept_Tag_Screem2.this.getResources().getColor(R.color.light_blue));
        }
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null)
            mMobile.isConnectedOrConnecting();
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // An active or connecting Wi-Fi network takes priority; otherwise the IP is read from
        // mobile data.
        if (mWifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(Frag_Accept_Tag_Screem2.this.getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        if (Log.debugMode.equals("true"))
            Log.e("IP", "" + ip);

        // Runs after ip is set, because setUpWidgets starts the request that embeds ip.
        setUpWidgets();
        return rootView;
    }

    private void setUpWidgets() {
        args = new Bundle();
        // The caller must supply arguments containing a TAGID string; the Bundle created on the
        // previous line is replaced by them.
        args = getArguments();
        strTagId = args.getString("TAGID");

        // back button click
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one back stack entry only this fragment is popped; otherwise the
                // activity's own back handling runs, which may close it.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        lstStock = (RecyclerView) rootView.findViewById(R.id.lstStock);
        tvDate = (TextView) rootView.findViewById(R.id.tvDate);
        tvType = (TextView) rootView.findViewById(R.id.tvType);

        layoutManager = new LinearLayoutManager(Frag_Accept_Tag_Screem2.this.getActivity(), LinearLayoutManager.VERTICAL, false);
        lstStock.setLayoutManager(layoutManager);

        try {
            // Each call creates a new task, so status and message fields never carry over from an
            // earlier load.
            new GetStockList().execute();
        } catch (Exception e) {
        }
    }

    /**
     * Used for status codes 101 and 102. The dialog can't be cancelled. OK wipes the saved user
     * data, opens LoginActivity and finishes the current activity, so the user can't return to
     * this screen.
     */
    public void userSessionExipred() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Session expired\nYou will need to login again !");
        myMsg.setPadding(10, 35, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(15);
        alertDialogBuilder.setView(myMsg);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ConstantDeclaration.ClearUserSavedData(Frag_Accept_Tag_Screem2.this.getActivity());
                Intent i = new Intent(Frag_Accept_Tag_Screem2.this.getActivity(), LoginActivity.class);
                startActivity(i);
                Frag_Accept_Tag_Screem2.this.getActivity().finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Stacks the message above a 1-pixel grey separator. OK dismisses the dialog and then
     * navigates back the same way as the back button, so any error closes this screen.
     */
    public void showMessageDialog(final Context mContext, String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext, R.style.MyDialogTheme);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView myMsg = new TextView(mContext);
        myMsg.setTextSize(15);
        myMsg.setText(msg);
        myMsg.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        myMsg.setPadding(0, 55, 0, 35);
        myMsg.setLayoutParams(params);
        builder.setView(myMsg);
        linearLayout.addView(myMsg);
        View viewSep = new View(mContext);
        LinearLayout.LayoutParams paramsSep = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        viewSep.setBackgroundColor(mContext.getResources().getColor(R.color.grey_bg1));
        viewSep.setLayoutParams(paramsSep);
        viewSep.setPadding(0, 0, 0, 0);
        linearLayout.addView(viewSep);
        builder.setView(linearLayout);

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The positive button exists only once the dialog is shown, so it is restyled after
        // show(): no background and full width.
        Button mButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mButton.getLayoutParams();
        mButton.setBackground(null);
        mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mButton.setLayoutParams(mParams);
    }

    /**
     * Runs one ACCEPTTAGLIST request. doInBackground writes results into task and fragment fields,
     * and onPostExecute reads them on the UI thread.
     */
    private class GetStockList extends AsyncTask<String, Void, String> {
        private String URL = ConstantDeclaration.url + "?TxnType=ACCEPTTAGLIST";
        String jsonStr, status, message, originalMessage, errormsg, MESSAGE;
        private ProgressDialog dialog;

        /**
         * The timestamp is fixed when the task object is created and sent as TDTSM with
         * millisecond precision.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable progress dialog blocks the screen until onPostExecute dismisses
            // it.
            dialog = ProgressDialog.show(Frag_Accept_Tag_Screem2.this.getActivity(), "", Frag_Accept_Tag_Screem2.this.getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Fresh lists each run keep results from an earlier load from piling up in the adapter
            // data.
            modelStock = new modelStock();
            arrayListModelTran = new ArrayList<>();
            alTagNo = new ArrayList<>();
            alStockType = new ArrayList<>();
            alStockDesc = new ArrayList<>();

            try {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                try {
                    // The mobile number goes both in clear as a query parameter and inside the
                    // encrypted Msg, a pipe-separated string such as
                    // MOBILENO=<number>|TAGTYPE=<tag>|MACHINEIP=<ip>|GUID=<guid>|TDTSM=<time>. If
                    // building it throws, URL keeps its base value and the request still goes out.
                    URL = URL +
                            "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) +
                            "&Msg=" + AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) +
                                    "|TAGTYPE=" + strTagId +
                                    "|MACHINEIP=" + ip +
                                    "|GUID=" + ConstantDeclaration.GUID +
                                    "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                    if (Log.debugMode.equals("true"))
                        Log.e("TR URL", "" + URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Any failure here leaves jsonStr null, which onPostExecute reports as a
                    // timeout.
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true"))
                        Log.e("Response: ", "> " + jsonStr);
                } catch (AssertionError | Exception assertionError) {
                }
                if (jsonStr != null) {
                    // An HTML page instead of JSON leaves status null, so onPostExecute shows the
                    // timeout message.
                    if (jsonStr.contains("<!DOCTYPE html>")) {

                    } else {
                        try {
                            JSONObject jsonObjectOrder = new JSONObject(jsonStr);
                            status = jsonObjectOrder.get("status").toString();
                            // Status "00" means Msg decrypts to a JSON array whose objects carry
                            // TagNo, TagName and Descr.
                            if (status.equals("00")) {
                                message = jsonObjectOrder.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true"))
                                    Log.e("originalMessage", originalMessage);
                                // A parse error stops the loop, so only entries read before it
                                // stay in the lists, and the model is still added.
                                try {
                                    JSONArray jsonArray = new JSONArray(originalMessage);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObjectClose = jsonArray.getJSONObject(i);
                                        alTagNo.add(jsonObjectClose.getString("TagNo"));
                                        alStockType.add(jsonObjectClose.getString("TagName"));
                                        alStockDesc.add(jsonObjectClose.getString("Descr"));
                                    }
                                } catch (Exception e) {
                                    // to prevent JSONException
                                }
                                // Only tag numbers go into the model; names and descriptions are
                                // used just for the header texts.
                                modelStock.setAlTagNo(alTagNo);
                                arrayListModelTran.add(modelStock);

                            } else if (status.equals("01")) {
                                // Error replies carry errormsg encrypted with the same transaction
                                // key; it decrypts to a JSON object whose "error" value is what
                                // the user sees.
                                errormsg = jsonObjectOrder.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonObjectMsg = new JSONObject(errormsg);
                                errormsg = jsonObjectMsg.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", "" + errormsg);
                            } else {
                                // Codes other than 00 and 01, including the session codes 101 and
                                // 102, are decoded the same way; onPostExecute tells them apart.
                                errormsg = jsonObjectOrder.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonObjectMsg = new JSONObject(errormsg);
                                errormsg = jsonObjectMsg.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", "" + errormsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // This text is shown only if status was read before the failure and is
                            // not 00, 101 or 102. A failure before status is read leaves it null
                            // and leads to the timeout message.
                            errormsg = "Something went wrong !";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // onPostExecute uses the returned string only for its null check; the parsed data
            // reaches it through fields.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // Dismissed before any branch, so a later dialog or exception never leaves the
            // progress dialog stuck.
            dialog.dismiss();
            try {
                if (jsonStr != null && status != null) {
                    if (status.equals("00")) {
                        // Must run on the UI thread, which is why the adapter is built here rather
                        // than in doInBackground.
                        stockadapter = new StockAdapter(Frag_Accept_Tag_Screem2.this.getActivity(), arrayListModelTran, Frag_Accept_Tag_Screem2.this.getFragmentManager(), "second", "ACCEPTTAG");
                        lstStock.setAdapter(stockadapter);
                        // The headers show the first tag's TagName and Descr. If the array was
                        // empty, get(0) throws after the adapter is already set, and the catch
                        // below absorbs it.
                        tvDate.setText(alStockType.get(0));
                        tvType.setText(alStockDesc.get(0));
                    } else if (status.equals("01")) {
                        showMessageDialog(Frag_Accept_Tag_Screem2.this.getActivity(), errormsg);
                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        userSessionExipred();
                    } else {
                        showMessageDialog(Frag_Accept_Tag_Screem2.this.getActivity(), errormsg);
                    }
                } else {
                    // A null response means the service call gave nothing back or the outer catch
                    // returned null. A response that gave no status is treated the same way.
                    MESSAGE = "Request timed out \n please try again !";
                    // Uses the shared helper, which unlike this fragment's showMessageDialog takes
                    // no back navigation defined here.
                    ConstantDeclaration.showMessageDialog(Frag_Accept_Tag_Screem2.this.getActivity(), MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
