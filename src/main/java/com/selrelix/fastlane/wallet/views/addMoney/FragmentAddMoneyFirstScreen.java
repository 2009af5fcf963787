/*
 * Shows the add-money screen: the user types an amount, picks a payment gateway from a grid when
 * more than one is stored, and moves to the next add-money screen with the choices in a Bundle. On
 * creation, getAddMoneyOptionsService reads gateway and option data from the local Room database
 * and fills parallel ID and name lists; onItemClick and the option dialog read those lists by
 * position. Two AsyncTasks fetch saved payment details and pending add-money orders from the
 * server with an AES-encrypted query, save the decoded list to preferences and open the matching
 * list screen. Server status 101 or 102 in either fetch ends the session and sends the user to
 * login.
 */
package com.selrelix.fastlane.wallet.views.addMoney;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.DonationAdapter;
import com.selrelix.fastlane.wallet.adapters.RadioAddMoneyOptionAdapter;
import com.selrelix.fastlane.wallet.database.AppDatabase;
import com.selrelix.fastlane.wallet.database.data.AddMoneyOptions;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.ModelData;
import com.selrelix.fastlane.wallet.model.ModelPendingAddMny;
import com.selrelix.fastlane.wallet.model.PaymentDetail;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.DecimalDigitsInputFilter;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the screen's buttons and rows and as the gateway grid's item
 * listener, so onClick and onItemClick share the selection fields below.
 */
public class FragmentAddMoneyFirstScreen extends Fragment implements View.OnClickListener, RadioAddMoneyOptionAdapter.ItemClickListener {

    EditText etdAmount;
    LinearLayout llPendingAddMoney, llPaymentDetails;

    TextView btnViewPaymentDetails;
    TextView btnProceed, tvPaymentOption, tvSel, tv2;

    View view;
    Bundle screenArguments;
    String strOptionName, strOptionID;

    /**
     * Gateway IDs and names are filled together from the stored data, so one index refers to one
     * gateway; the grid adapter is built over alPGID.
     */
    ArrayList<String> alPGName = new ArrayList<>();
    ArrayList<String> alPGID = new ArrayList<>();

    /**
     * Payment options are filled together, so a position picked in the option dialog reads its
     * display name, ID and short name from the same index.
     */
    ArrayList<String> alOptionList = new ArrayList<>();
    ArrayList<String> alOptionID = new ArrayList<>();
    ArrayList<String> alShortName = new ArrayList<>();


    /**
     * strSelectedPG holds the current gateway choice; null or empty means none, which blocks Pay
     * Now only while alPGID has entries.
     */
    String strSelectedPG, strSelectedPgName, MESSAGE, userMobileNumber;
    Boolean isInternetPresent = false;

    ConnectionDetector cd;
    Dialog dialog;
    RecyclerView radio_options;
    /**
     * Static, so the trimmed amount from the last Pay Now press stays readable outside this
     * instance.
     */
    public static String am;

    RadioAddMoneyOptionAdapter adapterOptions;
    /**
     * Arrays decoded by the two fetch tasks, later copied into paymentList and pendingList.
     */
    PaymentDetail[] model;
    ModelPendingAddMny[] modelPendingAddMny;

    private ArrayList<PaymentDetail> paymentList;
    private ArrayList<ModelPendingAddMny> pendingList;

    ImageView ivHome;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_money_screen, null, false);
        // Records in the host activity's static marker which screen is showing.
        ActivityHomeScreen.whichFragment = "ADDMONEY_SCREEN";
        // Views must be bound before the options task starts, because its onPostExecute writes to
        // radio_options and tvSel.
        setUpViews();

        new getAddMoneyOptionsService().execute();


        // Analytics failures are only printed, so they cannot stop the screen from opening.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                mFirebaseAnalytics.setCurrentScreen(activity, "ADD MONEY", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setStatusBarColor exists only from API 21, so the tint is skipped on older devices.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        ivHome = view.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), view);
                // The static role set at login picks the home screen: "A" opens the merchant home
                // and any other value opens the regular home. The replace is not added to the back
                // stack. role must be non-null before this click, since equalsIgnoreCase is called
                // on it.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment_Merchant fragmentHomeScreen = new Fragment_Merchant();
                    ft.replace(R.id.container, fragmentHomeScreen);
                    ft.commit();
                } else {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment_Home fragmentHomeScreen = new Fragment_Home();
                    ft.replace(R.id.container, fragmentHomeScreen);
                    ft.commit();

                }
            }
        });

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // With exactly one gateway it is selected automatically and the grid stays hidden.
        // Otherwise the adapter is rebuilt and the selection cleared, so after returning from a
        // later screen the user must pick again. If this runs before the options load, alPGID is
        // still empty and an empty adapter is installed until the load replaces it.
        if (alPGID.size() == 1) {
            strSelectedPG = alPGID.get(0);
            strSelectedPgName = alPGName.get(0);
            radio_options.setVisibility(View.GONE);
        } else {
            adapterOptions = new RadioAddMoneyOptionAdapter(getActivity(), alPGID);
            radio_options.setAdapter(adapterOptions);
            adapterOptions.notifyDataSetChanged();
            adapterOptions.setClickListener(this);
            tvSel.setText("");
            strSelectedPG = "";
        }
    }

    ImageView back;

    private void setUpViews() {
        // This one Bundle is shared by Pay Now and both list screens, so keys put by an earlier
        // Pay Now press are still present when a list screen opens.
        screenArguments = new Bundle();


        back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), view);
                // Pops this fragment when more than one back-stack entry exists; otherwise the
                // activity handles back itself.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        cd = new ConnectionDetector(getActivity());
        // Captured once here; onClick refreshes the value before each action.
        isInternetPresent = cd.isConnectingToInternet();

        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        etdAmount = (EditText) view.findViewById(R.id.etdAmount);

        llPaymentDetails = (LinearLayout) view.findViewById(R.id.llPaymentDetails);
        llPaymentDetails.setOnClickListener(this);

        llPendingAddMoney = (LinearLayout) view.findViewById(R.id.llPendingAddMoney);
        llPendingAddMoney.setOnClickListener(this);


        // Amount input passes through DecimalDigitsInputFilter built with 12 and 2.
        etdAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});

        radio_options = view.findViewById(R.id.radio_options);
        // Gateways are laid out in a two-column grid.
        radio_options.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        tvPaymentOption = view.findViewById(R.id.tvPaymentOption);
        tvSel = view.findViewById(R.id.tvSel);

        btnViewPaymentDetails = (TextView) view.findViewById(R.id.btnViewPaymentDetails);
        btnViewPaymentDetails.setOnClickListener(this);

        btnProceed = (TextView) view.findViewById(R.id.btnPayNow);
        tv2 = (TextView) view.findViewById(R.id.tv2);


        btnProceed.setOnClickListener(this);
        // Builds the range hint from the stored limits; for example, a minimum of "100" and a
        // monthly limit of "10000" give "between ₹100 - ₹10000".
        tv2.setText("between " + "\u20B9" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MinAmountLimit, "") + " - " + "\u20B9" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MonthlyAmountLimit, ""));

    }

    View tempViewTag;


    @Override
    public void onClick(View v) {
        // Connectivity is checked again on every click, so each branch below sees the current
        // state.
        isInternetPresent = cd.isConnectingToInternet();
        switch (v.getId()) {
            // The pending-orders text and the llPendingAddMoney row both start the same fetch.
            case R.id.tvPendingAddMoney:
                if (isInternetPresent) {
                    ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), view);
                    new AddMoneyPendingList().execute();
                } else {
                    MESSAGE = "No internet connection.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                break;

            case R.id.btnPayNow:
                // The trimmed amount is stored in the static field before validation, so it is set
                // even when the checks below reject it.
                am = etdAmount.getText().toString().trim();

                // Rejects an empty field and the exact texts "0.00" and "."; other zero forms such
                // as "0" fall through to the minimum check.
                if (etdAmount.getText().toString().trim().length() <= 0 || etdAmount.getText().toString().trim() == null || etdAmount.getText().toString().trim().equalsIgnoreCase("0.00") || etdAmount.getText().toString().trim().equals(".")) {
                    MESSAGE = "Enter amount.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else if (Double.parseDouble(etdAmount.getText().toString().trim()) < Integer.parseInt(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MinAmountLimit, ""))) {
                    MESSAGE = "Minimum amount should be " + getResources().getString(R.string.rup_sym) + " " + Integer.parseInt(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MinAmountLimit, "")) + ".";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else if (Double.parseDouble(etdAmount.getText().toString().trim()) > Integer.parseInt(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MonthlyAmountLimit, ""))) {
                    MESSAGE = "Amount should be less than " + getResources().getString(R.string.rup_sym) + " " + Integer.parseInt(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.MonthlyAmountLimit, "")) + ".";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else if (!alPGID.isEmpty() && (strSelectedPG == null || strSelectedPG.isEmpty())) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please select payment type.");
                } else {

                    // The detector is recreated and connectivity checked once more just before
                    // leaving the screen.
                    cd = new ConnectionDetector(getActivity());
                    isInternetPresent = cd.isConnectingToInternet();

                    try {
                        if (isInternetPresent) {
                            ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), view);
                            // replace fragment
                            screenArguments.putString("WHICH_SCREEN", "ADDMONEY");
                            screenArguments.putString("AMOUNT", etdAmount.getText().toString());
                            screenArguments.putString("SELECTEDPG", strSelectedPG);
                            screenArguments.putString("SELECTEDPGNAME", strSelectedPgName);
                            screenArguments.putString("OPTIONID", strOptionID);
                            screenArguments.putString("OPTIONNAME", strOptionName);
                            screenArguments.putString("MODE", "");

                            // replaceScreen adds this move to the back stack, so back returns to
                            // this screen.
                            replaceScreen(new Fragment_AddMoneyNxtScn(), screenArguments);
                        } else {
                            MESSAGE = "No internet connection.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btnViewPaymentDetails:
                // Both the button and the row start the same payment-details fetch.
                if (isInternetPresent) {
                    ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), view);
                    new PaymentDetailsList().execute();
                } else {
                    MESSAGE = "No internet connection.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                break;
            case R.id.llPendingAddMoney:
                if (isInternetPresent) {
                    ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), view);
                    new AddMoneyPendingList().execute();
                } else {
                    MESSAGE = "No internet connection.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                break;
            case R.id.llPaymentDetails:
                if (isInternetPresent) {
                    ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), view);
                    new PaymentDetailsList().execute();
                } else {
                    MESSAGE = "No internet connection.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                break;
            case R.id.cancelDialogView:
                dialog.dismiss();
                break;
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // Clears the adapter's own highlighted view and this fragment's last view before
        // highlighting the tapped row, so only one radio looks selected.
        if (adapterOptions.tempViewTag != null) {
            adapterOptions.tempViewTag.setBackgroundResource(R.drawable.radiobtn_dselect);
        }
        try {
            // tempViewTag holds the row tapped last in this fragment.
            if (tempViewTag != null) {
                ((TextView) tempViewTag.findViewById(R.id.tvIDProofSelector)).setBackgroundResource(R.drawable.radiobtn_dselect);
            }

            ((TextView) view.findViewById(R.id.tvIDProofSelector)).setBackgroundResource(R.drawable.radiobtn);

            tempViewTag = view;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Position indexes the parallel gateway lists, so ID and name come from the same gateway.
        strSelectedPG = alPGID.get(position);
        strSelectedPgName = alPGName.get(position);
        // Only gateway ID "1607" opens the option dialog; choosing any other gateway clears the
        // option ID, name and label.
        if (strSelectedPG.equalsIgnoreCase("1607")) {
            showPaymentDialog(alOptionList);
        } else {
            tvPaymentOption.setText("");
            strOptionID = "";
            strOptionName = "";
        }
    }

    /**
     * Lists alOptionList in a non-cancelable dialog. A pick stores the option ID and short name
     * from the same position; closing the dialog drops the gateway choice instead.
     */
    private void showPaymentDialog(final ArrayList<String> arrayList) {
        final DonationAdapter adapter = new DonationAdapter(getActivity(), arrayList);
        // This local dialog shadows the field of the same name, so the listeners below close only
        // this instance.
        final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_payment_options);
        dialog.setCancelable(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);

        ImageView ivCancel = (ImageView) dialog.findViewById(R.id.ivCancel);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling rebuilds the adapter to remove the highlight and empties
                // strSelectedPG, so the gateway must be picked again.
                dialog.dismiss();
                adapterOptions = new RadioAddMoneyOptionAdapter(getActivity(), alPGID);
                radio_options.setAdapter(adapterOptions);
                adapterOptions.notifyDataSetChanged();
                adapterOptions.setClickListener(FragmentAddMoneyFirstScreen.this);
                tvSel.setText("");
                strSelectedPG = "";
            }
        });


        RecyclerView rvChoice = (RecyclerView) dialog.findViewById(R.id.ld_choices);
        rvChoice.setHasFixedSize(true);
        rvChoice.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        rvChoice.setAdapter(adapter);

        adapter.setClickListener(new DonationAdapter.ItemClickListener() {


            @Override
            public void onItemClick(View view, int position) {
                // alOptionID and alShortName are indexed at the dialog's position, which stays
                // aligned because all three option lists are filled in one loop.
                strOptionID = alOptionID.get(position);
                strOptionName = alShortName.get(position);
                Log.e("strSelectedPG", "" + strSelectedPG);
                Log.e("strSelectedPgName", "" + strSelectedPgName);
                Log.e("strOptionID", "" + strOptionID);
                Log.e("strOptionName", "" + strOptionName);
                // The label shows the full option name, while the short name is what goes into the
                // Bundle.
                tvPaymentOption.setText("Payment Option :" + alOptionList.get(position));
                dialog.dismiss();


            }
        });

        dialog.show();
    }


    /***********************************************
     * User session expired dialog
     *******************************************/
    public void userSessionExipred() {
        // Non-cancelable, so OK is the only way out of this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Session expired\nYou will need to login again ");
        myMsg.setPadding(10, 35, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(15);
        builder.setView(myMsg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saved user data is cleared before login opens, and the host activity is finished
                // so back cannot return to it.
                ConstantDeclaration.ClearUserSavedData(getActivity());

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    /***********************************************
     * Replace screen
     *****************************************************/
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        // The bundle becomes the fragment's arguments, and the replace goes on the back stack
        // under the tag "ADDMONEYPG".
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "ADDMONEYPG");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("ADDMONEYPG");
        transaction.commit();
    }

    /**
     * Same as replaceScreen except for the tag and back-stack name; both list screens open through
     * this method.
     */
    public void replacePaymentScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "ADDVEHICLE");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("ADDVEHICLE");
        transaction.commit();
    }


    /**
     * Fetches the user's saved payment details. On status "00" it stores them in preferences and
     * opens Fragment_PayOption_List; otherwise it shows the server error or the session-expired
     * dialog.
     */
    private class PaymentDetailsList extends AsyncTask<String, Void, String> {
        String jsonStr, status, errormsg, message, originalMessage, VehicleType, strMake, strModel, strFuel;
        String MESSAGE;
        String currentDateandTime;
        SimpleDateFormat sdf;

        private ProgressDialog dialog;
        /**
         * The query is appended to this per-instance URL in doInBackground, so a new task instance
         * is needed for each request, as every click creates.
         */
        private String URL = ConstantDeclaration.reqURL + "?TxnType=SPAYMENTDETAILSLIST";

        public PaymentDetailsList() {
            // The timestamp is taken when the task is built, not when the request is sent, and
            // goes into the encrypted message as TDTSM.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            currentDateandTime = sdf.format(new Date());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Failures while showing the progress dialog are swallowed so the fetch still
                // runs.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {


                ServiceHandler sh = new ServiceHandler();

                // The mobile number is sent both in clear and inside the pipe-separated plaintext,
                // which is encrypted with the transaction key from preferences.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                Log.e("AddVehicle URL", "" + URL);

                // getActivity() is called here on the worker thread, so the fragment needs to stay
                // attached while the request runs.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                Log.e("Response: ", "> " + jsonStr);
                // A null response returns null, which onPostExecute reports as a timeout.
                if (jsonStr == null) {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                } else if (jsonStr.contains("<!DOCTYPE html>")) {
                    Log.e("here", "here");

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                    return jsonStr;
                }

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // status decides both branches here and the screen chosen in onPostExecute.
                    status = jsonObj.get("status").toString();

                    if (status.equals("00")) {
                        message = jsonObj.get("Msg").toString();

                        // On success, Msg holds the encrypted JSON array of payment details and is
                        // decrypted with the same transaction key.
                        message = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                        if (Log.debugMode.equals("true")) {
                            Log.e("ORIGNALMESSAGE", message);
                        }

                        model = new Gson().fromJson(message, PaymentDetail[].class);

                        Log.e("MODEL", "" + (model.length > 0 ? model[0].getCustomerEmail() : ""));


                        // The decoded array is copied into a list because the preference helper
                        // takes an ArrayList.
                        paymentList = new ArrayList<>();
                        for (int i = 0; i < model.length; i++) {
                            paymentList.add(model[i]);
                        }

                    } else {
                        // On failure, errormsg is encrypted JSON whose "error" field holds the
                        // text shown to the user.
                        errormsg = jsonObj.get("errormsg").toString();
                        errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                        errormsg = new JSONObject(errormsg).get("error").toString();
                        if (Log.debugMode.equals("true")) {
                            Log.e("MSG", "" + errormsg);
                        }

                    }
                } catch (Exception e) {
                    // A parse or decrypt failure sets status to "" and a generic message, which
                    // onPostExecute then shows through its error branch.
                    e.printStackTrace();
                    status = "";
                    errormsg = "Something went wrong.";
                }

            } catch (Exception e) {
                // Any other failure returns null and produces the timeout message.
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The progress dialog is dismissed first, whatever the outcome.
                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            // The list must be saved before the screen opens, since it is handed
                            // over through preferences and not through the Bundle.
                            SaveUtils.savePumpArrayList(SaveUtils.preferenceName, getActivity(), SaveUtils.PaymentList, paymentList);
                            replacePaymentScreen(new Fragment_PayOption_List(), screenArguments);
                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Reached for a null result: no response or an exception outside the parse
                    // block.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }

    }


    /**
     * Same request and reply flow as PaymentDetailsList, but for pending add-money orders. It
     * differs in TxnType, the extra COUNTRYID field, the decoded type, the preference key and the
     * screen opened.
     */
    private class AddMoneyPendingList extends AsyncTask<String, Void, String> {
        String jsonStr, status, errormsg, message, originalMessage, VehicleType, strMake, strModel, strFuel;
        String MESSAGE;
        String currentDateandTime;
        SimpleDateFormat sdf;

        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.reqURL + "?TxnType=SADDMONEYPENDINGLIST";

        public AddMoneyPendingList() {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            currentDateandTime = sdf.format(new Date());
        }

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
        protected String doInBackground(String... arg0) {

            try {


                ServiceHandler sh = new ServiceHandler();

                // COUNTRYID is a fixed value inside the encrypted plaintext.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber + "|COUNTRYID=10003|GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                Log.e("AddVehicle URL", "" + URL);

                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                Log.e("Response: ", "> " + jsonStr);
                if (jsonStr == null) {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                } else if (jsonStr.contains("<!DOCTYPE html>")) {
                    Log.e("here", "here");

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong.";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                    return jsonStr;
                }

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    status = jsonObj.get("status").toString();

                    if (status.equals("00")) {
                        message = jsonObj.get("Msg").toString();

                        message = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                        if (Log.debugMode.equals("true")) {
                            Log.e("ORIGNALMESSAGE", message);
                        }

                        // On success, the decrypted text is decoded as an array of pending orders.
                        modelPendingAddMny = new Gson().fromJson(message, ModelPendingAddMny[].class);

                        Log.e("MODEL", "" + (modelPendingAddMny.length > 0 ? modelPendingAddMny[0].getOrderStatus() : ""));


                        pendingList = new ArrayList<>();
                        for (int i = 0; i < modelPendingAddMny.length; i++) {
                            pendingList.add(modelPendingAddMny[i]);
                        }

                    } else {
                        errormsg = jsonObj.get("errormsg").toString();
                        errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                        errormsg = new JSONObject(errormsg).get("error").toString();
                        if (Log.debugMode.equals("true")) {
                            Log.e("MSG", "" + errormsg);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    status = "";
                    errormsg = "Something went wrong.";
                }

            } catch (Exception e) {
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            // The pending list goes to preferences under PendingList before
                            // FragPendingAddMoney opens.
                            SaveUtils.savePendingArrayList(SaveUtils.preferenceName, getActivity(), SaveUtils.PendingList, pendingList);
                            replacePaymentScreen(new FragPendingAddMoney(), screenArguments);
                        } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                            userSessionExipred();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Despite the name, it makes no network call: it reads the stored add-money data from Room off
     * the main thread and rebuilds the gateway and option lists from it.
     */
    private class getAddMoneyOptionsService extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... params) {
            try {

                // Builds a new database handle on each run and closes it once the rows are read.
                AppDatabase db = Room.databaseBuilder(getActivity(), AppDatabase.class, "fastlane_db").build();

                List<AddMoneyOptions> options = db.getOptionsDao().getAll();
                db.close();

                // Only the first row is used; an empty table throws here, the catch prints it and
                // null is returned.
                AddMoneyOptions options1 = options.get(0);

                if (options1.getData() != null) {
                    return options1.getData();
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String data) {

            Log.e("Data", "" + data);

            // The lists are cleared first, so a reload never adds duplicates, and a failed parse
            // leaves them empty.
            alPGID.clear();
            alPGName.clear();
            alOptionList.clear();
            alOptionID.clear();
            alShortName.clear();

            try {
                // Gson returns null for null input, so a missing row makes model null; the first
                // getPG call then throws into the catch and no gateways are shown.
                ModelData model = new Gson().fromJson(data, ModelData.class);

                for (int i = 0; i < model.getPG().size(); i++) {
                    alPGID.add(model.getPG().get(i).getPGID());
                    alPGName.add(model.getPG().get(i).getPGNAME());
                }

                for (int i = 0; i < model.getOption().size(); i++) {
                    alOptionList.add(model.getOption().get(i).getOptionName());
                    alOptionID.add(model.getOption().get(i).getOptionID());
                    alShortName.add(model.getOption().get(i).getShortName());
                }

                // A single gateway is selected automatically and the grid hidden, matching
                // onResume.
                if (alPGID.size() == 1) {
                    strSelectedPG = alPGID.get(0);
                    strSelectedPgName = alPGName.get(0);
                    radio_options.setVisibility(View.GONE);
                } else {
                    // For zero or several gateways the grid gets a new adapter, and tvSel is shown
                    // even when the list is empty.
                    adapterOptions = new RadioAddMoneyOptionAdapter(getActivity(), alPGID);
                    radio_options.setAdapter(adapterOptions);
                    adapterOptions.notifyDataSetChanged();
                    adapterOptions.setClickListener(FragmentAddMoneyFirstScreen.this);
                    tvSel.setVisibility(View.VISIBLE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
