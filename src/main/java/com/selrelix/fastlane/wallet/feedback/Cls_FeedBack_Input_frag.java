/*
 * Loads a list of feedback questions from the server, shows them in a RecyclerView through
 * FeedbackAdapter, and sends the user's answers back. onCreateView calls setUpWidgets first, which
 * reads the stored mobile number and device IP and wires the back, home and submit buttons. It
 * then starts FEEDBACKQTNLIST, which makes an AES-encrypted GET request and keeps the decrypted
 * question array in jsonarray. On submit, each question object is copied into feedbackValues
 * without its display keys, and UPDATEFEEDBACK sends them. The success screen opens only when the
 * reply echoes the timestamp that was sent. Both tasks read the shared fields userMobileNumber and
 * ip, and submit builds from jsonarray, which is set only after the list reply parses
 * successfully.
 */
package com.selrelix.fastlane.wallet.feedback;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.FeedbackAdapter;
import com.selrelix.fastlane.wallet.model.modelFeedback;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the feedback form and is its own click listener, used only for the submit button; back and
 * home use anonymous listeners instead.
 */
public class Cls_FeedBack_Input_frag extends Fragment implements View.OnClickListener {

    View rootView;
    TextView btnSubmit;

    RecyclerView lstFeedback;
    LinearLayoutManager layoutManager;

    String ip;

    /**
     * Question array decoded from the list reply. It is handed to FeedbackAdapter as-is, and the
     * submit handler later builds the answers from these same objects.
     */
    JSONArray jsonarray=null;
    /**
     * Answers sent by UPDATEFEEDBACK. A new array is built on every submit, so answers from an
     * earlier attempt are not carried over.
     */
    JSONArray feedbackValues=null;
    String userMobileNumber,strName,strAddress,strOpen,strDistance,strFuelPrice,strFuelType;

    modelFeedback modelFeedback;
    ArrayList<modelFeedback> arrayListModelTran;
    ImageView back,ivHome;
    private TextView tvName,tvAddress,Distance,tvUntil,tvFuelPrices;
    FeedbackAdapter adapter;
    Bundle arguments;

    public Cls_FeedBack_Input_frag() {
        // Required empty public constructor
    }

    /**
     * Widgets and shared fields must be set up before the list task starts, because its background
     * and post-execute steps read userMobileNumber, ip and lstFeedback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment__feed_back__input, container, false);
        // setStatusBarColor exists only from Lollipop on, and the color only takes effect once the
        // window draws its own system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        setUpWidgets();

        // Returns at once; the questions reach the list later, in the task's onPostExecute on the
        // UI thread.
        new FEEDBACKQTNLIST().execute();

        return rootView;
    }

    /**
     * Reads the stored user data, picks the device IP, finds the views and attaches the listeners.
     * It also clears the adapter's static selection flag.
     */
    private void setUpWidgets() {
        // MOBILE NUMBER OF THE LOGGED-IN USER, SENT WITH EVERY REQUEST
        userMobileNumber =  SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.mobile_no,null);

        // IT IS USED TO GET THE DEVICE CONNECTED THROUGH MOBILE OR WIFI IP ADDRESS
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null) {
            mMobile.isConnectedOrConnecting();
        }

        // The Wi-Fi state decides which IP helper is used, and the chosen IP is sent inside every
        // encrypted request message.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Uses the Wi-Fi address when Wi-Fi is connected or connecting; otherwise it falls back to
        // the mobile-data address.
        if (mWifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one back stack entry, only this screen is popped. Otherwise the
                // activity's own back handling runs.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        ivHome =  rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role "A" goes to the merchant home and any other role goes to the standard home.
                // The replace is not added to the back stack, so pressing back does not return to
                // this form.
                if(FragmentLoginScreen.role.equalsIgnoreCase("A")){
                    Fragment_Merchant fragment = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(
                            R.id.container, fragment).commit();
                }else{
                    Fragment_Home fragment = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(
                            R.id.container, fragment).commit();
                }
            }
        });

        tvName=rootView.findViewById(R.id.tvName);
        tvAddress=rootView.findViewById(R.id.tvAddress);
        Distance=rootView.findViewById(R.id.Distance);
        tvUntil=rootView.findViewById(R.id.tvUntil);
        tvFuelPrices=rootView.findViewById(R.id.tvFuelPrices);

        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // The flag is static and outlives this fragment. Resetting it here keeps a selection made
        // on an earlier showing from enabling submit.
        FeedbackAdapter.IS_FEEDBACK_OPTIONS_SELECTED = false;

        lstFeedback=rootView.findViewById(R.id.lstFeedback);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lstFeedback.setLayoutManager(layoutManager);

        arguments = new Bundle();
        // Holds whatever arguments were set on this fragment, or null when none were. The Bundle
        // created just before is replaced.
        arguments = this.getArguments();
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is routed here, because it is the only view registered with this
        // listener.
        switch (view.getId()) {
            case R.id.btnSubmit:
                // Hides the keyboard before any message dialog or screen change is shown.
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

                // THIS CONDITION IS USED FOR WHETHER SELECTION OF OPTIONS OR NOT
                if(FeedbackAdapter.IS_FEEDBACK_OPTIONS_SELECTED){

                    // Strip the display-only fields before sending the answers back
                    feedbackValues = new JSONArray();
                    // Each entry is copied by parsing its string form, so removing keys does not
                    // touch the objects the adapter holds. For example, an entry with Question,
                    // QuestionType, SelectiveOption and answer keys keeps only the answer keys. An
                    // entry that fails to parse is skipped, so the result can be shorter than
                    // jsonarray.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        try{
                            JSONObject answer = new JSONObject(jsonarray.getJSONObject(i).toString());
                            answer.remove("Question");
                            answer.remove("QuestionType");
                            answer.remove("SelectiveOption");
                            feedbackValues.put(answer);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Starts the upload only after feedbackValues is fully built, because the task
                    // reads it in the background.
                    updateCustomerFeedBack();

                }else{
                    // Shown when the adapter has not reported any selection, and nothing is sent.
                    ConstantDeclaration.showMessageDialog(getActivity(),"Select at list one feedback option !");
                }
                break;
        }
    }

    private void updateCustomerFeedBack() {
        new UPDATEFEEDBACK().execute();
    }

    /**
     * Puts the given fragment into the container with the arguments attached, under the tag
     * "receipt". It is added to the back stack so back returns here. commitAllowingStateLoss lets
     * the commit go through after state is saved, and any exception, such as a detached activity,
     * is dropped.
     */
    public void replaceScreen(Fragment fragment,Bundle b) {

        try {
            fragment.setArguments(b);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment, "receipt");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack("receipt");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the question list. Each instance runs once, so the appended URL and the
     * constructor-time timestamp belong to that single request.
     */
    private class FEEDBACKQTNLIST extends AsyncTask<String, Void, String> {
        private String URL= ConstantDeclaration.url+"?TxnType=FEEDBACKQTNLIST";
        private ProgressDialog dialog;
        String jsonStr,MESSAGE,message,status,errormsg,originalMessage;
        /**
         * The timestamp is formatted when the task object is created on the UI thread, with
         * millisecond precision, and is sent as TDTSM.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Modal, non-cancelable progress dialog. A failure here, such as a detached
                // fragment, is ignored.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... args0) {
            try {

                ServiceHandler sh = new ServiceHandler();
                modelFeedback= new modelFeedback();

                // This debug line logs the plaintext message before it is encrypted.
                if (Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO="+userMobileNumber+"&Msg=" + "MOBILENO="+userMobileNumber+"|MACHINEIP="+1533+"-"+ip+"|TDTSM="+currentDateandTime+"|GUID="+ConstantDeclaration.GUID);
                }

                // Builds the message as pipe-separated KEY=value pairs and encrypts it with the
                // stored transactionKey. MOBILENO is also sent in clear as a query parameter.
                URL = URL + "&MOBILENO="+userMobileNumber+"&Msg=" + AES.encrypt("MOBILENO="+userMobileNumber+"|ROLE="+ SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.user_role,"")+"|MACHINEIP="+1533+"-"+ip+"|TDTSM="+currentDateandTime+"|GUID="+ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));

                if (Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }

                // A null reply means no data came back. It skips parsing, and the null result
                // leads to the timeout message.
                jsonStr = sh.makeServiceCall(getActivity(),URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {

                    // An HTML page in place of JSON is treated as a server failure. The dialog is
                    // posted to the UI thread because this code runs in the background.
                    if(jsonStr.contains("<!DOCTYPE html>")){
                        if (Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong !" ;
                                ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                            }
                        });

                    }else{

                        try {
                            JSONObject js_root = new JSONObject(jsonStr);
                            // Status "00" means success with an encrypted Msg. Any other status
                            // carries an encrypted errormsg whose decrypted JSON holds an "error"
                            // field.
                            status = js_root.get("status").toString();
                            if(status.equals("00")) {

                                message = js_root.get("Msg").toString();
                                // The reply is decrypted with the same stored key that encrypted
                                // the request.
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }

                                // If parsing fails, jsonarray keeps its previous value, which is
                                // null on the first load, so no adapter is attached.
                                try {
                                    // THE DECRYPTED MESSAGE IS THE JSON ARRAY OF FEEDBACK QUESTIONS
                                    jsonarray = new JSONArray(originalMessage);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }else{

                                // The decrypted error text is kept in errormsg so onPostExecute
                                // can show it.
                                errormsg = js_root.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));

                                JSONObject js_root1 = new JSONObject(errormsg);
                                errormsg = js_root1.get("error").toString();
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
            } catch (Exception e1) {
                // Any exception outside the inner handlers returns null, which onPostExecute
                // reports as a timeout.
                return null;
            }
            // Returns the raw response, not the decrypted one. onPostExecute relies on the status,
            // jsonarray and errormsg fields set above.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the progress dialog before either branch shows a message.
            dialog.dismiss();
            try {
                if (result != null) {

                    // On success the list is filled only when the array parsed. Any other status
                    // shows the server's decrypted error.
                    if(status.equals("00")){
                        if (jsonarray != null) {
                            // A new adapter is built over the shared jsonarray, replacing any
                            // adapter already on the list.
                            adapter = new FeedbackAdapter(getActivity(), jsonarray);
                            lstFeedback.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
                    }
                }else {
                    // A null result covers both an empty reply and an exception in the background
                    // step.
                    MESSAGE = "Request timed out \n please try again !" ;
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the answers in feedbackValues. It follows the same request and response flow as the
     * list task, but checks the echoed timestamp before reporting success.
     */
    private class UPDATEFEEDBACK extends AsyncTask<String, Void, String> {
        private String URL= ConstantDeclaration.url+"?TxnType=UPDATEFEEDBACK";
        private ProgressDialog dialog;
        String jsonStr,MESSAGE,message,status,errormsg,originalMessage;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... args0) {
            try {

                ServiceHandler sh = new ServiceHandler();
                modelFeedback= new modelFeedback();

                if (Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO="+userMobileNumber+"&Msg=" + "MOBILENO="+userMobileNumber+"|MACHINEIP="+ip+"|TDTSM="+currentDateandTime+"|GUID="+ConstantDeclaration.GUID);
                }

                // FEEDBACKVALUE carries the JSON text of the answers inside the pipe-separated
                // message. MACHINEIP here is the bare IP, without the numeric prefix the list
                // request adds.
                URL = URL + "&MOBILENO="+userMobileNumber+"&Msg=" + AES.encrypt("MOBILENO="+userMobileNumber+"|ROLE="+ SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.user_role,"")+"|FEEDBACKVALUE="+feedbackValues.toString()+"|MACHINEIP="+ip+"|TDTSM="+currentDateandTime+"|GUID="+ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));

                if (Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }

                jsonStr = sh.makeServiceCall(getActivity(),URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {

                    if(jsonStr.contains("<!DOCTYPE html>")){
                        if (Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong !" ;
                                ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                            }
                        });

                    }else{

                        try {
                            JSONObject js_root = new JSONObject(jsonStr);
                            status = js_root.get("status").toString();
                            if(status.equals("00")) {

                                message = js_root.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }
                                // On success the decrypted reply is returned, unlike the list
                                // task, so onPostExecute can parse it directly.
                                return originalMessage;
                            }else{

                                errormsg = js_root.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.transactionKey,null));

                                JSONObject js_root1 = new JSONObject(errormsg);
                                errormsg = js_root1.get("error").toString();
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
            } catch (Exception e1) {
                return null;
            }
            // Reached on non-success and on HTML replies; status then decides which message
            // onPostExecute shows.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                if (result != null) {
                    // The decrypted reply is a JSON object with TDTSM and Msg keys.
                    if(status.equals("00")){
                        JSONObject jsonObject = new JSONObject(result);
                        String timeStamp = jsonObject.getString("TDTSM");

                        // The reply must echo the exact timestamp this task sent. A mismatch means
                        // it cannot be tied to this request, so a generic error is shown.
                        if(timeStamp.equals(currentDateandTime)){
                            String Msg = jsonObject.getString("Msg");

                            Bundle bnd = new Bundle();
                            // The success screen reads WHICH_SCREEN to know the caller and
                            // Success_MSG for the text it shows.
                            bnd.putString("WHICH_SCREEN","FEEDBACK");
                            bnd.putString("Success_MSG",Msg);
                            Fragment some_fragment = new FragmentSuccessfullScreen();
                            replaceScreen(some_fragment, bnd);
                        }
                        else{
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                        }
                    }else{
                        ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
                    }
                }else {
                    // Shown when the background step returned null, either because there was no
                    // reply or because an exception was thrown.
                    MESSAGE = "Server not responding !" ;
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);

                }
            } catch (Exception e) {
            }
        }
    }

}
