/*
 * Shows a place's name, address, distance, hours and fuel prices passed in through the fragment
 * arguments, and loads a list of feedback questions from the server. onCreateView inflates the
 * layout and calls setUpWidgets, which reads the saved mobile number, picks the device IP by
 * connection type, wires the navigation buttons and fills the header views; only then does it
 * start FEEDBACKQTNLIST. The task sends an AES-encrypted request keyed with the stored transaction
 * key, decrypts the reply into parallel question lists and one modelFeedback, then hands the
 * decrypted JSON array to a FeedbackAdapter. The fields status, errormsg and originalMessage are
 * written by the background step and read afterwards in onPostExecute.
 */
package com.selrelix.fastlane.wallet.views.feedback;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for btnSubmit, so taps on that view arrive in onClick
 * below.
 */
public class Fragment_FeedBack_Input extends Fragment implements View.OnClickListener{
 
    View rootView;
    TextView btnSubmit;
    ImageView back,ivHome;
    private TextView tvName, tvAddress, Distance, tvUntil, tvFuel1, tvFuel2, tvFuel3, tvFuel4;

    RecyclerView lstFeedback;
    LinearLayoutManager layoutManager;
    FeedbackAdapter adapter;
    /**
     * Cleared on each load and then given one modelFeedback, so after a successful parse it holds
     * exactly one entry that covers every question.
     */
    ArrayList<modelFeedback> arrayListModelTran = new ArrayList<>();
    modelFeedback modelFeedback;
    String userMobileNumber, ip;

    Bundle arguments;

    /**
     * These eight lists run in parallel: index i in each one describes the same question, in the
     * order the server returned them. All are cleared before each parse.
     */
    ArrayList<String> QuestionID = new ArrayList<>();
    ArrayList<String> Question = new ArrayList<>();
    ArrayList<String> QuestionType_ID = new ArrayList<>();
    ArrayList<String> QuestionType = new ArrayList<>();
    ArrayList<String> SelectiveOption = new ArrayList<>();
    ArrayList<String> RatingAns = new ArrayList<>();
    ArrayList<String> SelecvtiveAns = new ArrayList<>();
    ArrayList<String> DescriptiveAns = new ArrayList<>();


     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__feed_back__input, container, false);

         // setStatusBarColor exists only from API 21, so older devices keep their default status
         // bar.
         if
            (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
               getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.light_blue));
            }
         // Must run before the task starts, because the request reads userMobileNumber and ip, and
         // onPostExecute attaches its adapter to lstFeedback.
         setUpWidgets();

         // Runs asynchronously, so the view is returned and shown before any questions arrive.
         new FEEDBACKQTNLIST().execute();
         return rootView;
     }

    String strName,strAddress,strDistance,strOpen,strFuelType,strFuelPrice;

    private void setUpWidgets() {

        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null) {
            mMobile.isConnectedOrConnecting();
        }
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A Wi-Fi connection that is up or coming up takes the Wi-Fi address helper, which needs
        // the activity; every other case falls back to the mobile-data helper.
        if (mWifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v12) {
                // With more than one back stack entry the top one is popped; otherwise the
                // activity's own back handling decides whether to pop or close.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().onBackPressed();
            }
        });

        //back to home
        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role "A", matched case-insensitively, leads to Fragment_Merchant and any other
                // role to Fragment_Home. Both replace the container without adding to the back
                // stack, so Back does not return here.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                        Fragment_Merchant newdrawerFragment = new Fragment_Merchant();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, newdrawerFragment).commit();
                    }
                    else {
                    Fragment_Home newdrawerFragment = new Fragment_Home();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, newdrawerFragment).commit();
                }
            }
        });

        tvName =(TextView)rootView.findViewById(R.id.tvName);
        tvAddress =(TextView)rootView.findViewById(R.id.tvAddress);
        Distance =(TextView)rootView.findViewById(R.id.Distance);
        tvUntil =(TextView)rootView.findViewById(R.id.tvUntil);
        tvFuel1 =(TextView)rootView.findViewById(R.id.tvFuel1);
        tvFuel2 =(TextView)rootView.findViewById(R.id.tvFuel2);
        tvFuel3 =(TextView)rootView.findViewById(R.id.tvFuel3);
        tvFuel4 =(TextView)rootView.findViewById(R.id.tvFuel4);
        btnSubmit =(TextView)rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        lstFeedback =(RecyclerView)rootView.findViewById(R.id.lstFeedback);
        layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        lstFeedback.setLayoutManager(layoutManager);

        // The new Bundle is replaced at once by getArguments, so the fragment must be created with
        // arguments, or the getString calls below fail.
        arguments = new Bundle();
        arguments = this.getArguments();

        strName = arguments.getString("Name");
        strAddress = arguments.getString("Address");
        strDistance = arguments.getString("Distance");
        strOpen = arguments.getString("Hours");
        strFuelType = arguments.getString("FuelType");
        strFuelPrice = arguments.getString("FuelPrice");


        tvName.setText(strName);
        tvAddress.setText(strAddress);
        Distance.setText(strDistance);
        tvUntil.setText(strOpen);



        try
        {
            // FuelType and FuelPrice are pipe-separated and paired by index; the pipe is escaped
            // because split takes a regex. For example "Petrol|Diesel|CNG|LPG" with
            // "1.00|2.00|3.00|4.00" gives tvFuel1 the text "Petrol: 1.00".
            tvFuel1.setText(strFuelType.split("\\|")[0] + ": " + strFuelPrice.split("\\|")[0]);
            tvFuel2.setText(strFuelType.split("\\|")[1] + ": " + strFuelPrice.split("\\|")[1]);
            tvFuel3.setText(strFuelType.split("\\|")[2] + ": " + strFuelPrice.split("\\|")[2]);
            tvFuel4.setText(strFuelType.split("\\|")[3] + ": " + strFuelPrice.split("\\|")[3]);
        }
        catch (Exception ex)
        {
            // Reached when either string is null or has fewer than four parts. With three parts,
            // tvFuel1 to tvFuel3 get their text, index 3 throws, and all four views are hidden
            // anyway.
            tvFuel1.setVisibility(View.GONE);
            tvFuel2.setVisibility(View.GONE);
            tvFuel3.setVisibility(View.GONE);
            tvFuel4.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btnSubmit:


                break;
        }

    }


    /**
     * Returns the raw response string, or null when the call or request building fails.
     * onPostExecute reads the status and message fields set here to choose between an error dialog
     * and the question list.
     */
    private class FEEDBACKQTNLIST extends AsyncTask<String, Void, String> {
        /**
         * doInBackground appends the query parameters to this field, so each task instance builds
         * its URL once.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=FEEDBACKQTNLIST";
        String jsonStr, status, message, originalMessage, errormsg, MESSAGE;
        private ProgressDialog dialog;

        /**
         * The timestamp is taken when the task object is constructed on the UI thread, not when
         * the background work starts, and is sent as TDTSM.
         */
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
        protected String doInBackground(String... args) {
            try {
                ServiceHandler sh = new ServiceHandler();
                // A fresh model for each run, replacing the fragment's field. It is filled only
                // when the question array parses.
                modelFeedback = new modelFeedback();

                if (Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=MOBILENO=" + userMobileNumber + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                }

                // MOBILENO is sent in plain text, and again inside Msg, which is the
                // pipe-separated key=value string encrypted with the transaction key saved in
                // preferences.
                URL = (URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)));

                if
                (Log.debugMode.equals("true")) {
                        Log.e("SEND URL", "" + URL);
                    }

                // A GET request; a null result means no data came back and skips all parsing
                // below.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if
                (Log.debugMode.equals("true")) {
                        Log.e("Response: ", "> " + jsonStr);
                    }

                if (jsonStr != null) {
                    // An HTML page in place of JSON is treated as a server error. The dialog is
                    // posted with runOnUiThread because this code runs on a worker thread, and
                    // status is left unset.
                    if(jsonStr.contains("<!DOCTYPE html>")){

                        if (Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                MESSAGE = "Something went wrong ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                            }
                        });
                    }else{
                        try {

                            JSONObject jsonObject = new JSONObject(jsonStr);
                            status = jsonObject.get("status").toString();

                            // "00" is the only success code; any other status goes to the error
                            // branch, which reads errormsg.
                            if (status.equals("00")) {
                                message = jsonObject.get("Msg").toString();

                                // Msg is decrypted with the same key used for the request and is
                                // expected to hold a JSON array of question objects.
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }

                                try {
                                    // Each question object must carry all eight keys, since
                                    // getString throws when one is missing. The exception is
                                    // caught below, leaving the lists partly filled while status
                                    // stays "00", so onPostExecute still builds the adapter from
                                    // originalMessage.
                                    JSONArray mainNode = new JSONArray(originalMessage);
                                    QuestionID.clear();
                                    Question.clear();
                                    QuestionType_ID.clear();
                                    QuestionType.clear();
                                    SelectiveOption.clear();
                                    RatingAns.clear();
                                    SelecvtiveAns.clear();
                                    DescriptiveAns.clear();
                                    arrayListModelTran.clear();
                                    // For a two-element array, each list ends with two entries,
                                    // index 0 for the first question and index 1 for the second.
                                    for (int i = 0; i < mainNode.length(); i++) {
                                        JSONObject rrr = mainNode.getJSONObject(i);

                                        QuestionID.add(rrr.getString("QuestionID"));
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("QuestionID`", "" + QuestionID.get(i));
                                        }
                                        Question.add(rrr.getString("Question"));
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("Question", "" + Question.get(i));
                                        }
                                        QuestionType_ID.add(rrr.getString("QuestionType_ID"));
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("QuestionType_ID`", "" + QuestionType_ID.get(i));
                                        }
                                        QuestionType.add(rrr.getString("QuestionType"));
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("QuestionType", "" + QuestionType.get(i));
                                        }
                                        SelectiveOption.add(rrr.getString("SelectiveOption"));
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("SelectiveOption`", "" + SelectiveOption.get(i));
                                        }
                                        RatingAns.add(rrr.getString("RatingAns"));
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("RatingAns", "" + RatingAns.get(i));
                                        }
                                        SelecvtiveAns.add(rrr.getString("SelecvtiveAns"));

                                        if (Log.debugMode.equals("true")) {
                                            Log.e("SelecvtiveAns`", "" + SelecvtiveAns.get(i));
                                        }
                                        DescriptiveAns.add(rrr.getString("DescriptiveAns"));
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("DescriptiveAns", "" + DescriptiveAns.get(i));
                                        }
                                    }

                                    // The single model gets all eight lists, so it describes the
                                    // whole question set rather than one question.
                                    modelFeedback.setQuestionID(QuestionID);
                                    modelFeedback.setQuestion(Question);
                                    modelFeedback.setQuestionType_ID(QuestionType_ID);
                                    modelFeedback.setQuestionType(QuestionType);
                                    modelFeedback.setSelectiveOption(SelectiveOption);
                                    modelFeedback.setRatingAns(RatingAns);
                                    modelFeedback.setSelecvtiveAns(SelecvtiveAns);
                                    modelFeedback.setDescriptiveAns(DescriptiveAns);

                                    arrayListModelTran.add(modelFeedback);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {

                                // On failure the server's errormsg is itself encrypted; once
                                // decrypted it is a JSON object whose "error" value becomes the
                                // text shown to the user.
                                errormsg = jsonObject.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                jsonObject = new JSONObject(errormsg);
                                errormsg = jsonObject.get("error").toString();

                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure in decrypting or parsing clears status, so onPostExecute
                            // takes the error branch and shows this generic message.
                            status = "";
                            errormsg = "Something went wrong ";
                        }
                    }
                } else {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                // The encrypted response comes back even when status is an error, so onPostExecute
                // decides from the status field, not from this value.
                return jsonStr;
            } catch (Exception m) {
                // A failure outside the inner handlers, for example while encrypting the request
                // or during the service call, returns null, which onPostExecute reports as a
                // timed-out request.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed first, whichever outcome follows.
            dialog.dismiss();

            try {
                if (result != null) {
                    // For an HTML page, status stays null. The resulting exception is swallowed
                    // here, since a dialog was already shown.
                    if (!status.equals("00")) {
                        // Shows either the decrypted server error or the generic text set when
                        // parsing failed.
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else {
                        // The questions are shown through an adapter over their JSON array.
                        adapter = new FeedbackAdapter(getActivity(), new JSONArray(originalMessage));
                        lstFeedback.setAdapter(adapter);
                    }
                } else {
                    // A null result means there was no response or building the request failed;
                    // both cases get the same retry message.
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }
}
