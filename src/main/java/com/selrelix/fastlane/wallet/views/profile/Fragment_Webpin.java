/*
 * Shows the user's web PIN, its status and its validity, lets the user pick a validity option, and
 * requests a new PIN from the server. setUpWidgets fills the labels from saved preferences, binds
 * the option list to a WebPinAdapter, and starts getMasterJsonService to load the options from the
 * local Room database. The submit button works in two stages: the first tap reveals the list, and
 * a tap on a row stores its id in strSelection through chkBoxOnClick. A later tap runs
 * GenerateWebPin, whose result updates the labels and preferences, or opens the session-expired
 * dialog.
 */
package com.selrelix.fastlane.wallet.views.profile;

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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.WebPinAdapter;
import com.selrelix.fastlane.wallet.database.AppDatabase;
import com.selrelix.fastlane.wallet.database.data.AddMoneyOptions;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.ModeWPIN;
import com.selrelix.fastlane.wallet.model.ModelData;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives the submit button's clicks and the adapter's row callbacks, so the selection state in
 * these fields is shared between the UI callbacks and both AsyncTasks.
 */
public class Fragment_Webpin extends Fragment implements View.OnClickListener, WebPinAdapter.DataAdapterListner {
    View rootView;
    ImageView ivHome, back;
    TextView btnSubmit, tvWebPin, tvWebPinStatus, tvWPinValidity, tvWebPinValidTime;
    RecyclerView rvWPinValidList;
    WebPinAdapter adapter;
    String userMobileNumber;
    /**
     * These two lists run in parallel: index i in each belongs to the same validity criterion,
     * with its display name here and its server id in the next list.
     */
    ArrayList<String> alWPinValidityList = new ArrayList<>();
    ArrayList<String> alWPinValidityIDList = new ArrayList<>();
    /**
     * An empty string means no option is chosen yet; onClick blocks the request until
     * chkBoxOnClick sets it, and a successful request clears it again.
     */
    String strSelection = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment__webpin, container, false);
        setUpWidgets();
        return rootView;
    }

    private void setUpWidgets() {
        // Window.setStatusBarColor exists only from API 21 (Lollipop), so the tint is skipped on
        // older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // With more than one back-stack entry, only this fragment's entry is popped;
                // otherwise back handling goes to the host activity.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        ivHome = rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                Fragment_Home fragment_home = new Fragment_Home();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The transaction has no addToBackStack, so pressing back from the home screen
                // does not return to this fragment.
                transaction.replace(R.id.container, fragment_home).commit();
            }
        });
        //Get User Mobile Number
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        tvWebPin = rootView.findViewById(R.id.tvWebPin);
        tvWPinValidity = rootView.findViewById(R.id.tvWPinValidity);
        tvWebPinStatus = rootView.findViewById(R.id.tvWebPinStatus);
        tvWebPinValidTime = rootView.findViewById(R.id.tvWebPinValidTime);
        rvWPinValidList = rootView.findViewById(R.id.rvWPinValidList);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // These are the values saved by the last successful GenerateWebPin; "NA" appears when none
        // has been saved yet.
        tvWebPin.setText("Web-Pin" + ": " + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.webPin, "NA"));
        tvWPinValidity.setText("Valid upto" + ": " + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.webpinValidity, "NA"));
        tvWebPinStatus.setText("W-PIN Status" + ": " + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.wevpinStatus, "NA"));
        rvWPinValidList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        rvWPinValidList.setLayoutManager(mLayoutManager);
        final LayoutAnimationController controller = AnimationUtils.
                loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);
        rvWPinValidList.setLayoutAnimation(controller);
        rvWPinValidList.scheduleLayoutAnimation();

        //Set initial position as -1
        WebPinAdapter.lastCheckedPos = -1;
        // lastCheckedPos is static on the adapter class, so it is reset to -1 just before the
        // adapter is built; otherwise a checked row from an earlier instance of this screen would
        // carry over.
        adapter = new WebPinAdapter(getActivity(), alWPinValidityList);
        rvWPinValidList.setAdapter(adapter);
        adapter.setClickListener(this);

        // The Room read runs off the main thread because Room rejects main-thread queries unless
        // that is explicitly allowed.
        new getMasterJsonService().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // The stage is read from the button label: "GENERATE WEB-PIN" means the list is
                // hidden, so the first tap only shows it and relabels the button "SUBMIT"; later
                // taps submit.
                if (btnSubmit.getText().toString().equalsIgnoreCase("GENERATE WEB-PIN")) {
                    rvWPinValidList.setVisibility(View.VISIBLE);
                    btnSubmit.setText("SUBMIT");
                } else {
                    // An empty strSelection means no row has been tapped since the list was shown
                    // or since the last success.
                    if (strSelection.equalsIgnoreCase("")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please select W-Pin validity.");
                    } else {
                        new GenerateWebPin().execute();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void itemViewOnClick(View v, int itemPosition) {
        // Tapping the row itself only logs; the selection is taken only through the check box
        // callback.
        Log.e("itemPosition", itemPosition + "");
    }

    @Override
    public void chkBoxOnClick(View v, int itemPosition, boolean isChecked) {
        Log.e("isChecked", isChecked + "");
        Log.e("ID", alWPinValidityIDList.get(itemPosition) + "");
        strSelection = alWPinValidityIDList.get(itemPosition);
        tvWebPinValidTime.setText(alWPinValidityList.get(itemPosition));
    }

    //User Session Expired Dialog
    public void userSessionExipred() {
        // The dialog cannot be cancelled, so the only way out is Ok, which clears saved user data,
        // opens LoginActivity and finishes the current activity so back cannot return here.
        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(getActivity());

        alert_dialog.setCancelable(false);
        TextView txt = new TextView(getActivity());
        txt.setText("Session expired" + "\n" + "You will need to login again ");
        txt.setPadding(10, 35, 10, 10);
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(15);
        alert_dialog.setView(txt);

        alert_dialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ConstantDeclaration.ClearUserSavedData(getActivity());
                        Intent iLogin = new Intent(getActivity(), LoginActivity.class);
                        startActivity(iLogin);
                        getActivity().finish();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alert_dialog.create();
        // show alert dialog
        alertDialog.show();
    }


    //AsyncTask: Generate Web Pin
    private class GenerateWebPin extends AsyncTask<String, Void, String> {
        /**
         * Results are passed from the background thread to onPostExecute through these fields; the
         * returned string serves only as a null check.
         */
        SimpleDateFormat sdf;
        String currentDateandTime, message, originalMessage, MESSAGE, status, jsonStr, errormsg;
        private String URL = ConstantDeclaration.reqURL + "?TxnType=SGENERATEWEBPIN";
        private ProgressDialog dialog;

        public GenerateWebPin() {
            // The request timestamp uses millisecond precision and is taken when the task is
            // constructed, just before execute in onClick.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            currentDateandTime = sdf.format(new Date());
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Any failure to show the progress dialog, such as the fragment having no
                // activity, is swallowed so the request still runs.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The URL carries the mobile number in plain form, while Msg carries an
                // AES-encrypted, pipe-separated key=value string with the mobile number, country
                // id, chosen criterion, GUID and timestamp, keyed with the saved transactionKey.
                ServiceHandler sh = new ServiceHandler();
                //JSON URl
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|COUNTRYID=10003|WEBPINCRITERIA=" + strSelection + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                Log.e("AddVehicle URL", URL + "");
                //Make Service call and get response
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                // Every response is logged here, before any parsing.
                Log.e("Response: ", "> " + jsonStr);

                if (jsonStr != null) {
                    // An HTML page in place of JSON is treated as a server error; the dialog has
                    // to go through runOnUiThread because doInBackground runs on a worker thread,
                    // and status stays null.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jObject = new JSONObject(jsonStr);
                            // Status "00" means success, and "Msg" decrypts to the result JSON.
                            // Any other status carries an encrypted "errormsg" that decrypts to a
                            // JSON object whose "error" field is the text shown to the user.
                            status = jObject.get("status").toString();

                            if (status.equals("00")) {
                                message = jObject.get("Msg").toString();
                                message = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true"))
                                    Log.e("ORIGNALMESSAGE", message);
                            } else {
                                errormsg = jObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                //JSON Convert to Object

                                JSONObject jObjectMSG = new JSONObject(errormsg);
                                errormsg = jObjectMSG.get("error").toString();
                                if (Log.debugMode.equals("true"))
                                    Log.e("MSG", errormsg + "");
                            }
                        } catch (Exception e) {
                            // After a parse or decrypt failure, a null or "00" status is blanked
                            // so onPostExecute does not treat it as success. Any other status is
                            // kept, so "101" still leads to the session-expired dialog.
                            if (status == null || status.equals("00"))
                                status = "";
                            errormsg = "Something went wrong.";
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            } catch (Exception e) {
                // Any failure while building or sending the request returns null, which
                // onPostExecute reports as a timeout.
                return null;
            }

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);

            try {
                // The progress dialog is dismissed first so it goes away whatever branch follows.
                dialog.dismiss();

                if (jsonStr != null) {
                    try {

                        // After the HTML branch, status is null, so this throws and the inner
                        // catch swallows it; only the dialog already shown from doInBackground
                        // appears.
                        if (status.equals("00")) {
                            Gson gson = new Gson();
                            // The decrypted message is a JSON array, and only its first element is
                            // used.
                            ModeWPIN[] post = gson.fromJson(message, ModeWPIN[].class);

                            tvWebPin.setText("Web-Pin" + ": " + post[0].getWebpin());
                            tvWebPinStatus.setText("W-PIN Status" + ": " + post[0].getWebpinstatus());
                            tvWPinValidity.setText("Valid upto" + ": " + post[0].getWebpinValidupto());
                            // These steps return the screen to its first stage: the list is
                            // hidden, the button is relabelled, the checked row is cleared and
                            // strSelection is emptied, so the next request needs a new choice.
                            tvWebPinValidTime.setText("");
                            rvWPinValidList.setVisibility(View.GONE);
                            btnSubmit.setText("GENERATE WEB-PIN");
                            WebPinAdapter.lastCheckedPos = -1;
                            adapter.notifyDataSetChanged();
                            strSelection = "";

                            try {
                                //Save Web Pin and Validity
                                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.webPin, post[0].getWebpin());
                                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.webpinValidity, post[0].getWebpinValidupto());
                                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.wevpinStatus, post[0].getWebpinstatus());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null result covers both an empty response and any exception thrown in
                    // doInBackground.
                    MESSAGE = "Request timed out " + "\n" + " please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Reads the cached master JSON, the data string of the first AddMoneyOptions row, and fills
     * the two validity lists from its WEBPINCRITERIA entries.
     */
    private class getMasterJsonService extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String str = null;
            AppDatabase db = null;
            try {
                // Each run opens its own database instance, and the finally block closes it even
                // when the query throws.
                db = Room.databaseBuilder(getActivity(),
                        AppDatabase.class, "fastlane_db").build();
                List<AddMoneyOptions> addMoneyOptions = db.getOptionsDao().getAll();
                // An empty table makes get(0) throw; the catch below then leaves str null.
                AddMoneyOptions options = addMoneyOptions.get(0);
                str = options.getData();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }


            return str;
        }


        @Override
        protected void onPostExecute(String result) {
            Log.e("Data", "" + result);

            // Gson returns null for null input, so when no cached data was found the method
            // returns early and the list stays empty.
            ModelData modelData = new Gson().fromJson(result, ModelData.class);
            if (modelData == null || modelData.getWEBPINCRITERIA() == null)
                return;

            // Ids and names are added in the same iteration so that their indices stay aligned for
            // chkBoxOnClick.
            for (int i = 0; i < modelData.getWEBPINCRITERIA().size(); i++) {
                alWPinValidityIDList.add(modelData.getWEBPINCRITERIA().get(i).getId());
                alWPinValidityList.add(modelData.getWEBPINCRITERIA().get(i).getName());
            }
            if (!alWPinValidityList.isEmpty())
                Log.e("ALVALIDTY", alWPinValidityList.get(0) + "");
            // Only the name list is given to the adapter, so it is told to redraw once both lists
            // are filled.
            adapter.notifyDataSetChanged();
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            rvWPinValidList.addItemDecoration(dividerItemDecoration);
        }
    }
}
