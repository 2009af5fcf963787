/*
 * Shows the user's notification history in a RecyclerView and lets a tapped row be cleared on the
 * server. On creation the fragment wires the back and home buttons and reads the stored mobile
 * number and the device IP. It then starts a list request and a view request, and a row tap stores
 * its index and starts a clear request. All three requests are AsyncTasks that build the same
 * pipe-separated message, differing only in FLAG, NOTIFICATIONID, MSGVIEW and MSGCLEAR, encrypt it
 * with the stored transaction key and send it as a GET query. The list request fills three
 * index-aligned lists that the adapter and the clear request later share through the stored
 * position.
 */
package com.selrelix.fastlane.wallet.views.daashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.NotificationAdapter;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's click listener when the list loads, so a row tap arrives in
 * onItemClick with that row's index.
 */
public class Fragment_Notification_List extends Fragment implements NotificationAdapter.ItemClickListener {

    RecyclerView lstNotifications;
    /**
     * Both are set once in setUpWidgets before any task is started, and every request embeds them
     * as MOBILENO and MACHINEIP.
     */
    String ip, userMobileNumber;
    ImageView back, ivHome;
    LinearLayoutManager layoutManager;
    NotificationAdapter notifyAdapter;
    TextView tvRecord;
    View rootView;
    /**
     * These three lists are appended together for each JSON entry of the list response, so index i
     * in each one describes the same notification; only a successful list request adds to them and
     * only a successful clear removes from them.
     */
    ArrayList<String> alDate = new ArrayList<String>();
    ArrayList<String> alNotificationID = new ArrayList<String>();
    ArrayList<String> alDesc = new ArrayList<String>();
    /**
     * Index of the last tapped row; it must stay unchanged until a started clear task has
     * finished, because both its doInBackground and its onPostExecute read it.
     */
    int position;
    private Paint p = new Paint();

    /**
     * Inflates the layout, sets up the widgets, then starts the list and view requests;
     * setUpWidgets has to run first because the tasks read userMobileNumber, ip and
     * lstNotifications, which it assigns.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__notification_list, container,
                false);

        // Reports the screen name to Firebase Analytics; the try keeps an analytics failure from
        // stopping the view from being built.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, "NOTIFICATION HISTORY", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setStatusBarColor exists only from API 21, and the window paints that colour only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        setUpWidgets();

        // Both tasks use execute(), which runs them one after another on AsyncTask's default
        // serial executor, so the list request finishes before the view request starts.
        try {
            new NotificationListService().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Marks the notifications as viewed on the server (MSGVIEW=1) with no progress dialog,
            // so it does not block the screen.
            new NotificationViewService().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Looks up the views, installs the two navigation handlers, and resolves the mobile number and
     * device IP that every request needs.
     */
    private void setUpWidgets() {
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With more than one back-stack entry this fragment is popped; with one or none
                // the activity handles back. For example, a count of 2 returns to the previous
                // fragment, while a count of 1 calls onBackPressed.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
                    getActivity().getSupportFragmentManager().popBackStack();
                else getActivity().onBackPressed();
            }
        });
        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Role "A", compared without case so "a" also matches, opens Fragment_Merchant and
                // any other role opens Fragment_Home; both replace R.id.container without adding a
                // back-stack entry.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment fragment_home = new Fragment_Merchant();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_home).commit();
                } else {
                    Fragment fragment_home = new Fragment_Home();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_home).commit();
                }

            }
        });

        lstNotifications = (RecyclerView) rootView.findViewById(R.id.lstNotifications);
        // Vertical and not reversed, so the first entry of the server's array is drawn at the top.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        lstNotifications.setLayoutManager(layoutManager);
        tvRecord = (TextView) rootView.findViewById(R.id.tvRecord);
        // Stored under SaveUtils.mobile_no, with null as the default when nothing is saved.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        boolean isConnect = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        // If Wi-Fi is connected or connecting, the Wi-Fi address is used; otherwise the
        // mobile-data address is used, which also covers the case of no network at all.
        if (isConnect) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        // Debug logging is switched by comparing Log.debugMode with the string "true"; this
        // pattern guards every log call in this class.
        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }
    }

    /**
     * Stores the tapped index and starts the clear request at once, with no confirmation;
     * exceptions while starting the task are swallowed.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            this.position = position;
            new NotificationClearService().execute();
        } catch (Exception e) {

        }
    }

    /**
     * Builds an alert whose body is the centred message above a one-pixel grey divider; pressing
     * ok dismisses it and removes the row at the stored position from the adapter.
     */
    public void showMessageDialog(Context context, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                context, R.style.MyDialogTheme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvmobile_number = new TextView(context);
        tvmobile_number.setTextSize(15);
        tvmobile_number.setText(message);
        tvmobile_number.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        tvmobile_number.setPadding(0, 55, 0, 35);
        tvmobile_number.setLayoutParams(layoutParams);
        // This view is replaced at the later builder.setView(layout) call, because the builder
        // keeps only the last view it is given; the dialog shows the layout, which contains this
        // text and the divider.
        builder.setView(tvmobile_number);
        layout.addView(tvmobile_number);

        View v = new View(context);
        // A full-width divider one pixel high, placed below the message.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        v.setBackgroundColor(getResources().getColor(R.color.grey_bg1));
        v.setLayoutParams(p);
        v.setPadding(0, 0, 0, 0);
        layout.addView(v);
        builder.setView(layout);


        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Removes only the adapter's row; the fragment's ID and date lists are not
                        // touched here.
                        notifyAdapter.removeItem(position);
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only after show(), so the full-width, backgroundless
        // styling has to come after dialog.show().
        Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) pbutton.getLayoutParams();
        pbutton.setBackground(null);
        positiveButtonLL.width = LinearLayout.LayoutParams.MATCH_PARENT;
        pbutton.setLayoutParams(positiveButtonLL);
    }

    /**
     * Shows a non-cancelable delete prompt. Delete starts a clear request for the currently stored
     * position, and CANCEL closes the prompt and asks the adapter to redraw every row.
     */
    private void showConfirmDialog() {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

            TextView tvMessage = new TextView(getActivity());
            tvMessage.setTextSize(15);
            tvMessage.setText("Do you want to Delete item.");
            tvMessage.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 20, 0, 0);
            tvMessage.setPadding(0, 35, 0, 0);
            tvMessage.setLayoutParams(lp);
            builder1.setView(tvMessage);
            builder1.setCancelable(false);

            builder1.setPositiveButton(
                    "Delete",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                new NotificationClearService().execute();
                            } catch (Exception e) {

                            }

                        }
                    });
            builder1.setNegativeButton(
                    "CANCEL",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            notifyAdapter.notifyDataSetChanged();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (Exception e) {

        }

    }


    /**
     * Sends FLAG=3 with MSGCLEAR=1 and the ID of the stored row, and on status "00" removes that
     * row locally.
     */
    private class NotificationClearService extends AsyncTask<String, Void, String> {
        /**
         * Holds the base address; doInBackground appends the query to it once, so each instance
         * can run only once, which AsyncTask also enforces.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=NOTIFICATION";
        private ProgressDialog dialog;
        /**
         * The timestamp is taken when the task object is created on the UI thread, formatted with
         * milliseconds, and sent as TDTSM.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes values written in
         * the background visible to the later UI-thread callback.
         */
        String jsonStr, status, errormsg, message, originalMessage, MESSAGE;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot act on the list until the response arrives and
            // onPostExecute dismisses it.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Processing..");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();

                if (Log.debugMode.equals("true")) {
                    // In debug mode the message is logged before encryption, so the plain fields
                    // can be compared with the encrypted URL logged next.
                    Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=MOBILENO=" + userMobileNumber + "|FLAG=3|NOTIFICATIONID=" + alNotificationID.get(position) + "|MSGVIEW=0|MSGCLEAR=1|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                }
                // The message is MOBILENO, FLAG=3, NOTIFICATIONID, MSGVIEW=0, MSGCLEAR=1,
                // MACHINEIP, TDTSM and GUID joined by "|", encrypted with the stored transaction
                // key. MOBILENO is also sent unencrypted as a query parameter. For example, with
                // IDs ["17","42"] and position 1 the message carries NOTIFICATIONID=42. An index
                // outside the list throws here, and the outer catch returns null.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|FLAG=3|NOTIFICATIONID=" + alNotificationID.get(position) + "|MSGVIEW=0|MSGCLEAR=1|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID,
                        SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                if (Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {
                    // An HTML page counts as a failure. The dialog has to be shown on the UI
                    // thread, hence runOnUiThread, and the result stays non-null.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });

                    } else {
                        try {
                            JSONObject object = new JSONObject(jsonStr);
                            // The status field decides everything afterwards; "00" means success
                            // and carries an encrypted Msg.
                            status = object.get("status").toString();
                            if (status.equals("00")) {
                                message = object.get("Msg").toString();
                                // On success the decrypted Msg is only logged; removing the row
                                // needs nothing from it.
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }
                            } else {
                                // On failure errormsg is decrypted into a JSON object whose
                                // "error" field replaces it. A parse or decrypt failure is
                                // printed, and status keeps the value already read.
                                errormsg = object.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonObject = new JSONObject(errormsg);
                                errormsg = jsonObject.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                // Returns the raw response; a null response or any exception gives a null result,
                // which onPostExecute reports as a timeout.
                return jsonStr;
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismisses the progress dialog before branching, so it closes on every outcome.
                dialog.dismiss();
                if (result != null) {
                    // Status "00" removes the row. "01", "03", "04" and any other code except "98"
                    // show the decrypted errormsg, and "98" shows nothing.
                    if (status.equals("00")) {
                        // Removes the row at the same index whose ID went into NOTIFICATIONID,
                        // with its ID and date, so that the lists stay parallel.
                        alNotificationID.remove(position);
                        alDate.remove(position);
                        notifyAdapter.removeItem(position);
                        notifyAdapter.notifyDataSetChanged();
                        notifyAdapter.notifyItemRemoved(position);

                    } else if (status.equals("01")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("03")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("04")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("98")) {

                    } else {
                        MESSAGE = "Something went wrong ";
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Fetches the notification list with FLAG=2, NOTIFICATIONID=0 and both MSGVIEW and MSGCLEAR at
     * 0, fills the three lists and attaches the adapter.
     */
    private class NotificationListService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=NOTIFICATION";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        String jsonStr, status, errormsg, message, originalMessage, MESSAGE;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and non-cancelable while the list is loading.
            dialog = ProgressDialog.show(getActivity(), "", "Processing...", true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();

                if (Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=MOBILENO=" + userMobileNumber + "|FLAG=2|NOTIFICATIONID=0|MSGVIEW=0|MSGCLEAR=0|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                }
                // Same message layout as the clear request, but with FLAG=2 and NOTIFICATIONID=0,
                // since no single notification is targeted.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|FLAG=2|NOTIFICATIONID=0|MSGVIEW=0|MSGCLEAR=0|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID,
                        SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                if (Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });

                    } else {
                        try {
                            JSONObject object = new JSONObject(jsonStr);
                            status = object.get("status").toString();
                            if (status.equals("00")) {
                                message = object.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }

                                try {
                                    // The decrypted Msg is a JSON array. Each object's NotifyDate,
                                    // Description and NotificationID are appended in array order,
                                    // so an array of two objects gives each list two entries, with
                                    // index 0 from the first object. A JSONException stops the
                                    // loop and is printed, and entries already appended stay.
                                    JSONArray jsonArray = new JSONArray(originalMessage);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object1 = jsonArray.getJSONObject(i);
                                        alDate.add(object1.getString("NotifyDate").toString());
                                        alDesc.add(object1.getString("Description").toString());
                                        alNotificationID.add(object1.getString("NotificationID").toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                // Same error decoding as in the clear request; the resulting text
                                // is what tvRecord shows for any non-"00" status.
                                errormsg = object.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonObject = new JSONObject(errormsg);
                                errormsg = jsonObject.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                // A null response or an exception returns null, which onPostExecute turns into the
                // timeout dialog.
                return jsonStr;
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    if (status.equals("00")) {
                        // The adapter receives descriptions and dates only, while the IDs stay in
                        // the fragment for the clear request, matched by index.
                        notifyAdapter = new NotificationAdapter(getActivity(), alDesc,
                                alDate);
                        // Loads the bottom-to-top layout animation and schedules it, so the rows
                        // animate in when the adapter is attached.
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_down_to_up);
                        lstNotifications.setLayoutAnimation(controller);
                        notifyAdapter.notifyDataSetChanged();
                        lstNotifications.scheduleLayoutAnimation();
                        //  attach the item click listener
                        notifyAdapter.setClickListener(Fragment_Notification_List.this);
                        lstNotifications.setAdapter(notifyAdapter);
                    } else if (status.equals("01")) {
                        // Any status other than "00" makes tvRecord visible with the decoded error
                        // text; "01", "03" and the remaining codes are handled the same way.
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                    } else if (status.equals("03")) {
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                    } else {
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                    }
                } else {
                    // A null result, from a null response or an exception in doInBackground, is
                    // shown as a timeout.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends FLAG=5 with MSGVIEW=1 and NOTIFICATIONID=0, with no progress dialog.
     */
    private class NotificationViewService extends AsyncTask<String, Void, String> {
        private String URL = ConstantDeclaration.url + "?TxnType=NOTIFICATION";
        private ProgressDialog dialog;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        String jsonStr, status, errormsg, message, originalMessage, MESSAGE;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();
                if (Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=MOBILENO=" + userMobileNumber + "|FLAG=5|NOTIFICATIONID=0|MSGVIEW=1|MSGCLEAR=0|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                }
                // Same message layout as the other requests, with MSGVIEW=1 and MSGCLEAR=0.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|FLAG=5|NOTIFICATIONID=0|MSGVIEW=1|MSGCLEAR=0|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID,
                        SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                if (Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });

                    } else {
                        try {
                            JSONObject object = new JSONObject(jsonStr);
                            status = object.get("status").toString();
                            if (status.equals("00")) {
                                message = object.get("Msg").toString();
                                // The decrypted Msg is kept in originalMessage but used nowhere
                                // else.
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                            } else {

                                errormsg = object.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonObject = new JSONObject(errormsg);
                                errormsg = jsonObject.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Only a null result gives the user visible output, the timeout dialog; every
                // status branch does nothing.
                if (result != null) {
                    if (status.equals("00")) {

                    } else if (status.equals("01")) {
                    } else if (status.equals("03")) {
                    } else {
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }
}
