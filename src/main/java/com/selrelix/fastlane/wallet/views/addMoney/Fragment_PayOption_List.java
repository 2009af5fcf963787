/*
 * Shows the user's saved payment cards, loaded from preferences, in a list and deletes a card when
 * one of its items is clicked. An adapter click reaches onItemClick, which starts a PaymentDelete
 * task for that card. The task sends an AES-encrypted GET request, decrypts the reply into the
 * remaining cards and writes them back to preferences. onPostExecute then either rebinds the list
 * with a new adapter or switches to the empty-state text. The fragment's alPaymentList is shared
 * by the adapter, the click handler and the task, so a clicked position always indexes the list
 * that was last bound.
 */
package com.selrelix.fastlane.wallet.views.addMoney;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.CardListAdapter;
import com.selrelix.fastlane.wallet.model.PaymentDetail;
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

import org.json.JSONObject;

public class Fragment_PayOption_List extends Fragment implements CardListAdapter.ItemClickListener{

    View rootView;
    ImageView back, ivHome;
    RecyclerView listPayment;
    CardListAdapter adapter;
    String userMobileNumber;
    /**
     * Holds the list currently bound to the adapter; after a successful delete it is replaced by
     * the server's list, not edited in place.
     */
    ArrayList<PaymentDetail> alPaymentList;
    TextView tvNoRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching to the container, and setUpWidgets must run after
        // this because it looks up every widget inside rootView.
        rootView = inflater.inflate(R.layout.fragment__pay_option__list,
                container, false);
        setUpWidgets();
        return rootView;
    }

    private void setUpWidgets() {

        // setStatusBarColor exists only from Lollipop onward, and the color takes effect only when
        // the window draws the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one back stack entry the top fragment is popped; otherwise the
                // activity's own back handling decides what happens.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }else {
                    getActivity().onBackPressed();
                }
            }
        });

        ivHome = rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static role from the login screen selects the target: "A" goes to the
                // merchant screen, any other value to the home screen, replacing the container
                // without adding a back stack entry.
                if(FragmentLoginScreen.role.equalsIgnoreCase("A")){
                    Fragment_Merchant fragment_dashboard_redirection = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_dashboard_redirection).commit();
                }else {
                    Fragment_Home fragment_dashboard_redirection = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_dashboard_redirection).commit();
                }
            }
        });

        // The mobile number defaults to null when nothing is stored; it is sent both as a plain
        // query parameter and inside the encrypted message.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        tvNoRecords = rootView.findViewById(R.id.tvNoRecords);
        listPayment = rootView.findViewById(R.id.listPayment);
        listPayment.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        listPayment.setLayoutManager(llm);

        // This empty list is replaced at once by the list saved in preferences, which is what the
        // adapter shows on first display.
        alPaymentList = new ArrayList<PaymentDetail>();
        alPaymentList = SaveUtils.getPumpArrayList(SaveUtils.preferenceName,getActivity(),SaveUtils.PaymentList);

        adapter = new CardListAdapter(alPaymentList);
        adapter.setClickListener(this);
        listPayment.setAdapter(adapter);

    }

    @Override
    public void onItemClick(View view, int position) {

        Log.e("POSITION","" +position);
        // The position comes from the adapter and indexes alPaymentList; the card id is sent to
        // the server, and the position is kept for notifyItemRemoved.
        new PaymentDelete(alPaymentList.get(position).getCustomerCardId(),position).execute();

    }

    private class PaymentDelete extends AsyncTask<String, Void, String> {
        /**
         * URL is a per-instance field that doInBackground extends with query parameters, which is
         * fine because an AsyncTask instance can execute only once.
         */
        private String URL = com.selrelix.fastlane.wallet.utils.ConstantDeclaration.reqURL+"?TxnType=SDELETEPAYMENTDETAILS";
        String jsonStr, MESSAGE, VehicleType, strMake, strModel, strFuel, status, errormsg, message, originalMessage;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is taken when the task is constructed on the UI thread in onItemClick, not
         * when the request is sent, using the year-month-day hour:minute:second.millisecond
         * pattern.
         */
        String currentDateandTime = sdf.format(new Date());
        boolean isDataPresent = false;
        private ProgressDialog dialog;
        String strCardID;
        int position;
        ArrayList<PaymentDetail> refreshedList;

        public PaymentDelete(String strCardID, int position) {
            this.strCardID = strCardID;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();

            }catch (Exception e){}
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {

                ServiceHandler httpClientEntity = new ServiceHandler();

                Log.e("URL", URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + "MOBILENO=" + userMobileNumber+"|CUSTOMER_CARD_ID="+strCardID + "|GUID="+ ConstantDeclaration.GUID+"|TDTSM=" +currentDateandTime);

                // The Msg plaintext is pipe-separated key=value pairs (MOBILENO, CUSTOMER_CARD_ID,
                // GUID, TDTSM), encrypted with the transaction key stored in preferences.
                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + com.selrelix.fastlane.wallet.utils.AES.encrypt("MOBILENO=" + userMobileNumber+"|CUSTOMER_CARD_ID="+strCardID+
                        "|GUID="+ ConstantDeclaration.GUID+"|TDTSM=" +currentDateandTime, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                Log.e("AddVehicle URL", "" + URL);

                jsonStr = httpClientEntity.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                Log.e("Response: ", "> " + jsonStr);

                // There are three outcomes. A null reply sets a generic errormsg, an HTML page
                // shows a dialog directly, and anything else is parsed as JSON.
                if (jsonStr == null) {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                    errormsg = "Something went wrong.";
                } else if (jsonStr.contains("<!DOCTYPE html>")) {
                    Log.e("here", "here");
                    // The dialog must be shown on the UI thread because doInBackground runs on a
                    // worker thread. status and errormsg stay null here, so onPostExecute shows
                    // nothing further.
                    getActivity().runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             MESSAGE = "Something went wrong.";
                             com.selrelix.fastlane.wallet.utils.ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                         } });
                } else {
                    try {
                        JSONObject jsonResult = new JSONObject(jsonStr);
                        status = jsonResult.get("status").toString();

                        // Status "00" means success, and the encrypted Msg field then holds a JSON
                        // array of the cards that remain after the delete.
                        if (status.equals("00")) {

                            message = jsonResult.get("Msg").toString();
                            message = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                            if (Log.debugMode.equals("true")) {
                                Log.e("ORIGNALMESSAGE", message);
                            }

                            try {

                                Gson gson = new Gson();
                                // For example, a reply holding two cards gives model.length 2, a
                                // two-item updatedList and isDataPresent true.
                                PaymentDetail[] model = gson.fromJson(message, PaymentDetail[].class);

                                // When the last card is deleted the array is empty, so
                                // isDataPresent stays false; onPostExecute uses this to show the
                                // empty state.
                                Log.e("MODEL", "" + (model.length > 0 ? model[0].getCustomerEmail() : ""));
                                ArrayList<PaymentDetail> updatedList = new ArrayList<PaymentDetail>();
                                for (int i = 0; i < model.length; i++)
                                    updatedList.add(model[i]);

                                // Saving the list here means the next time this fragment opens,
                                // setUpWidgets reads the list without the deleted card.
                                SaveUtils.savePumpArrayList(SaveUtils.preferenceName, getActivity(), SaveUtils.PaymentList, updatedList);

                                Log.e("LENGTH", "" + (updatedList).size());
                                refreshedList = updatedList;
                                isDataPresent = model.length > 0;

                            } catch (Exception e) {
                                e.printStackTrace();
                                // If parsing fails, refreshedList stays null and status is still
                                // "00", so onPostExecute takes the empty-state branch and reports
                                // the card as deleted.
                                isDataPresent = false;
                            }
                        } else {
                            // On failure the encrypted errormsg decrypts to a JSON object whose
                            // "error" field holds the text shown to the user.
                            errormsg = jsonResult.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                            JSONObject jsonError = new JSONObject(errormsg);
                            errormsg = jsonError.get("error").toString();

                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG", "" + errormsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A decryption or JSON failure after status was already read as "00" still
                        // leads onPostExecute into the success branch, with isDataPresent false.
                        errormsg = "Something went wrong.";
                    }
                }
            } catch (Exception e) {
                errormsg = "Something went wrong.";
                // Returning null has no effect on the UI, because onPostExecute decides from the
                // task's fields and ignores its result argument.
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();

                try {

                    // Every decision here uses the fields set in doInBackground (status,
                    // refreshedList, isDataPresent, errormsg), never the result parameter.
                    if ("00".equals(status)) {

                        if (refreshedList != null) {
                            alPaymentList = refreshedList;
                        }
                        if (isDataPresent) {
                            // Detaching first and then binding a new adapter to the replacement
                            // list redraws all rows. The click listener must be set on the new
                            // adapter, or further taps would never reach onItemClick.
                            listPayment.setAdapter(null);
                            adapter = new CardListAdapter(alPaymentList);
                            listPayment.setAdapter(adapter);

                            adapter.notifyItemRemoved(position);
                            adapter.notifyDataSetChanged();
                            adapter.setClickListener(Fragment_PayOption_List.this);

                        }
                        else {
                            // This branch is reached when the server returns an empty array after
                            // the last card is deleted, and also when the success reply could not
                            // be parsed.
                            listPayment.setVisibility(View.GONE);
                            tvNoRecords.setVisibility(View.VISIBLE);
                            com.selrelix.fastlane.wallet.utils.ConstantDeclaration.showMessageDialog(getActivity(), "Card " +
                                    "deleted " +
                                    "successfully.");
                        }
                    } else if (errormsg != null) {
                        // errormsg holds either the server's decrypted error text or the generic
                        // message set when the request or parsing failed.
                        com.selrelix.fastlane.wallet.utils.ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
