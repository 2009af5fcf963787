/*
 * Shows the signed-in user's reward history as a two-column grid and loads more entries page by
 * page as the user scrolls to the bottom. GetRewardHistory fetches the first page: it fills the
 * static rewardList in the background and then binds a new RewardsAdapter to it.
 * GetMoreRewardHistory sends the TranID of the last loaded entry and appends the returned page to
 * that same list. Both tasks send an AES-encrypted request and decrypt the reply with the stored
 * transaction key. The loading flag stops a second page request from starting until the previous
 * one has succeeded.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.RewardsAdapter;
import com.selrelix.fastlane.wallet.model.ModelReward;
import com.selrelix.fastlane.wallet.utils.AES;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRewards extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ImageView back, ivHome;
    View rootView;

    RecyclerView lstRewards;
    TextView tvRecord;
    String customerId;
    /**
     * Static, so every instance of this fragment and both tasks share one list. GetRewardHistory
     * clears and refills it, and GetMoreRewardHistory appends to it. The adapter holds this same
     * list, which lets notifyItemRangeInserted reflect the new entries without building a new
     * adapter.
     */
    public static ArrayList<ModelReward> rewardList = new ArrayList<ModelReward>();
    /**
     * Holds the most recently parsed page. It is written in doInBackground and read in
     * onPostExecute of the same task.
     */
    ModelReward[] model;
    RewardsAdapter adapter;
    SwipeRefreshLayout listSwipeRefresh;

    /**
     * Set to false after the first successful load. If this fragment instance creates its view
     * again, setUpWidgets then starts GetMoreRewardHistory in addition to the full reload at the
     * end of setUpWidgets.
     */
    boolean firstLoad = true;

    /**
     * Filled from the grid's layout manager on each downward scroll, and used only to detect that
     * the last item is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * Gate for pagination. It is cleared when a page request starts and set again only when a
     * response has status "00", so a failed page request stops further paging until a later load
     * succeeds.
     */
    private boolean loading = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rewards, container, false);
        setUpWidgets();

        return rootView;
    }

    private void setUpWidgets() {


        try {


            // Analytics screen reporting is wrapped in try/catch, so any failure here is only
            // printed and the rest of the setup still runs.
            AppCompatActivity act = (AppCompatActivity) getActivity();
            if (act != null) {

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
                mFirebaseAnalytics.setCurrentScreen(act, "MY REWARDS", null /* class override */);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // setStatusBarColor and the system-bar flag exist only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            Window window = getActivity().getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));


        }

        ivHome = rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The role string set at login picks the home screen: "A" goes to
                // Fragment_Merchant, and any other value goes to Fragment_Home. The back button
                // below does the same thing rather than popping the back stack.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                } else {
                    Fragment_Home fragment = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
            }
        });
        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                } else {
                    Fragment_Home fragment = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }


            }
        });


        tvRecord = (TextView) rootView.findViewById(R.id.tvRecord);

        lstRewards = (RecyclerView) rootView.findViewById(R.id.lstRewards);

        // Two columns laid out vertically. The scroll listener reads its child count, item count
        // and first visible position.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        lstRewards.setLayoutManager(manager);
        // Read once when the view is set up, and sent as CID by both tasks.
        customerId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, null);

        listSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.listSwipeRefresh);
        listSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        listSwipeRefresh.setOnRefreshListener(this);

        if (!firstLoad) {
            // Posting to the layout lets the refresh spinner start after the view has been laid
            // out.
            listSwipeRefresh.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          listSwipeRefresh.setRefreshing(true);
                                          try {
                                              new GetMoreRewardHistory().execute();
                                          } catch (Exception e) {
                                          }

                                      }
                                  }
            );
        }

        lstRewards.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and zero-delta callbacks never trigger a page load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        // With 10 items loaded, first visible position 6 and 4 children on screen,
                        // 6 + 4 >= 10 and the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the task starts, so further scroll events cannot
                            // start a duplicate request.
                            loading = false;

                            if (Log.debugMode.equals("true"))
                                Log.v("...", "Last Item Wow ");

                            //Do pagination.. i.e. fetch new data
                            listSwipeRefresh.setRefreshing(true);

                            new GetMoreRewardHistory().execute();
                        }
                    }

                }
            }
        });

        // Runs on every view creation and always replaces the list with the first page.
        new GetRewardHistory().execute();
    }

    @Override
    public void onRefresh() {

    }

    private class GetRewardHistory extends AsyncTask<String, Void, String> {
        /**
         * Each task instance keeps its own URL. An AsyncTask can execute only once, so the query
         * parameters are appended to it only once.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=REWARDPOINTHISTORY";
        String jsonStr, originalMessage;
        String MESSAGE, status, message, errormsg;
        private ProgressDialog dialog;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is taken when the task object is constructed, not when the request is
         * sent, and it is sent as TDTSM.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so it blocks the screen until onPostExecute dismisses
            // it.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // The mobile number goes in plain text as MOBILENO. Msg carries the
                    // pipe-separated fields MOBILENO, CID, TRANID, GUID and TDTSM, encrypted with
                    // the stored transaction key. TRANID=0 asks for the first page.
                    URL = "" + URL + "" + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "&Msg=" + AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "|CID=" + customerId + "|TRANID=0"
                            + "|GUID=" + ConstantDeclaration.GUID
                            + "|TDTSM=" + currentDateandTime,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                    if (Log.debugMode.equals("true"))
                    Log.e("TR URL", "" + URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Any error, including an AssertionError, is swallowed here and leaves jsonStr
                    // null, which is then handled as no response.
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true"))
                        Log.e("Response: ", "> " + jsonStr);
                } catch (AssertionError | Exception e) {
                }


                // An HTML page is neither parsed nor reported here. status stays null, so
                // onPostExecute shows the generic error.
                if (jsonStr != null && jsonStr.contains("<!DOCTYPE html>")) {
                } else {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();

                            if (status.equals("00")) {
                                // These flags are set on the background thread once a "00" status
                                // arrives. This re-arms scrolling pagination and marks the first
                                // load as done.
                                firstLoad = false;
                                loading = true;
                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true"))
                                    Log.e("originalMessage",originalMessage);
                                // The decrypted text has the JSON array before a "|TDTSM" suffix.
                                // For example, "[{...},{...}]|TDTSM=..." splits so that only
                                // "[{...},{...}]" reaches Gson.
                                model = new Gson().fromJson(originalMessage.split("\\|TDTSM")[0], ModelReward[].class);

                                // Cleared and refilled in the background before onPostExecute
                                // binds an adapter, so a reload replaces the list and never
                                // appends to it.
                                rewardList.clear();
                                for (int i = 0; i < model.length; i++) {
                                    rewardList.add(model[i]);
                                }

                            } else if (status.equals("01")) {
                                // The error text is itself encrypted JSON. It is decrypted with
                                // the same key, and its "error" field is kept for onPostExecute to
                                // show.
                                try {
                                    errormsg = jsonObj.get("errormsg").toString();
                                    errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                    JSONObject jsonObject = new JSONObject(errormsg);
                                    errormsg = jsonObject.get("error").toString();
                                    if (Log.debugMode.equals("true"))
                                        Log.e("MSG", "" + errormsg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                // Any status other than "00" or "01" decodes errormsg the same
                                // way.
                                try {
                                    errormsg = jsonObj.get("errormsg").toString();
                                    errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                    JSONObject jsonObject = new JSONObject(errormsg);
                                    errormsg = jsonObject.get("error").toString();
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
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Dialogs must be shown on the UI thread. In this case onPostExecute also
                        // receives null and shows the timeout dialog, so two dialogs appear.
                        getActivity().runOnUiThread(new Runnable() {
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
            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // Dismissed first, before any result handling that might throw.
            dialog.dismiss();

            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {

            }
            if (jsonStr != null) {
                try {
                    // A null status means the reply was HTML, was not JSON, or had no status
                    // field.
                    if (status == null) {
                        MESSAGE = "Something went wrong";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    } else if (status.equals("00")) {
                        // A fresh adapter is bound to the shared list on each successful full
                        // load.
                        adapter = new RewardsAdapter(getActivity(), rewardList);
                        lstRewards.setAdapter(adapter);
                    } else if (status.equalsIgnoreCase("101")) {
                    } else if (status.equalsIgnoreCase("102")) {
                    } else {

                        // Covers "01" and every other unlisted status: the decoded error text
                        // replaces the grid.
                        tvRecord.setVisibility(View.VISIBLE);
                        tvRecord.setText(errormsg);
                        lstRewards.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception n) {
                        n.printStackTrace();
                        tvRecord.setVisibility(View.VISIBLE);
                        lstRewards.setVisibility(View.GONE);
                    }
                }
            } else {
                try {

                    // Reached when the request threw, got no reply, or failed while building the
                    // URL.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                } catch (Exception n) {
                    n.printStackTrace();
                    tvRecord.setVisibility(View.VISIBLE);
                    lstRewards.setVisibility(View.GONE);
                }
            }

        }

    }


    private class GetMoreRewardHistory extends AsyncTask<String, Void, String> {
        /**
         * Same endpoint and request format as GetRewardHistory. Only TRANID differs.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=REWARDPOINTHISTORY";
        String jsonStr, originalMessage;
        String MESSAGE, status, message, errormsg;
        private ProgressDialog dialog;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    URL = "" + URL + "" + "&MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "&Msg=" + AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null)
                            + "|CID=" + customerId + "|TRANID=" + rewardList.get(rewardList.size()-1).getTranID()
                            + "|GUID=" + ConstantDeclaration.GUID
                            + "|TDTSM=" + currentDateandTime,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                    if (Log.debugMode.equals("true"))
                    Log.e("TR URL", "" + URL);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here skips the network call when the request could not be built.
                    return null;
                }
                try {
                    jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                    if (Log.debugMode.equals("true"))
                        Log.e("Response: ", "> " + jsonStr);
                } catch (AssertionError | Exception e) {
                }


                if (jsonStr != null && jsonStr.contains("<!DOCTYPE html>")) {
                } else {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();

                            if (status.equals("00")) {

                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true"))
                                    Log.e("originalMessage",originalMessage);
                                // The parsed page is only stored in model here. The list itself is
                                // changed on the UI thread in onPostExecute.
                                model = new Gson().fromJson(originalMessage.split("\\|TDTSM")[0], ModelReward[].class);


                            } else if (status.equals("01")) {
                                try {
                                    errormsg = jsonObj.get("errormsg").toString();
                                    errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                    JSONObject jsonObject = new JSONObject(errormsg);
                                    errormsg = jsonObject.get("error").toString();
                                    if (Log.debugMode.equals("true"))
                                        Log.e("MSG", "" + errormsg);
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
                                    JSONObject jsonObject = new JSONObject(errormsg);
                                    errormsg = jsonObject.get("error").toString();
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
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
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
            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);

            dialog.dismiss();

            try {
                if (listSwipeRefresh.isRefreshing()) {
                    listSwipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {

            }
            if (jsonStr != null) {
                try {

                    // If no status was parsed, this throws, and the catch below only prints the
                    // trace. The list and loading are then left unchanged.
                    if (status.equals("00")) {
                        // Re-armed so that the next scroll to the bottom can request another page.
                        loading = true;
                        // Appends to the list on the main thread, so earlier pages stay in it.
                        int start = rewardList.size();
                        for (int i = 0; i < model.length; i++) {
                            rewardList.add(model[i]);
                        }
                        // No adapter is set yet when the first load has not bound one, so one is
                        // created over the shared list.
                        if (lstRewards.getAdapter() == null) {
                            adapter = new RewardsAdapter(getActivity(), rewardList);

                            lstRewards.setAdapter(adapter);
                        } else {
                            // For example, with 10 entries already shown and a page of 6, items 10
                            // to 15 are reported as inserted.
                            adapter.notifyItemRangeInserted(start, model.length);
                        }
                    } else if (status.equalsIgnoreCase("101")) {
                    } else if (status.equalsIgnoreCase("102")) {
                    } else {
                    }

                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception n) {
                        n.printStackTrace();
                    }
                }
            } else {
                try {

                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                } catch (Exception n) {
                    n.printStackTrace();
                }
            }

        }

    }


}
