/*
 * Loads a list of tag types from the server and shows their names in a list. Tapping a name opens
 * Fragment_ReguestTag_Screen with the chosen id added to the arguments this fragment received.
 * onCreateView calls setUpWidgets, which reads the stored mobile number and the device IP and then
 * starts getVehicleService. The task decrypts the response on a background thread and fills the
 * alName and alNameId lists and the status and errormsg fields. onPostExecute reads those fields
 * on the UI thread to show either the list or an error dialog.
 */
package com.selrelix.fastlane.wallet.Merchant;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Type extends Fragment {

    View rootView;
    ViewHolder holder;
    ImageView back;
    String strMobileNo, ip, strPlaceID;
    Bundle arguments;
    ListView lstPlace;
    /**
     * alName and alNameId are parallel lists: index i of both comes from the same JSON element, so
     * a list position picks the matching id. Both are cleared and refilled on each successful
     * response.
     */
    ArrayList<String> alName = new ArrayList<String>();
    ArrayList<String> alNameId = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_type, container, false);

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        setUpWidgets();

        lstPlace.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // This lookup works because the adapter is built from alName in the same
                        // order as alNameId. The Bundle is the one this fragment received, so the
                        // caller's values are passed on together with TypeId.
                        arguments.putString("TypeId", alNameId.get(position));
                        replaceScreen(new Fragment_ReguestTag_Screen(), arguments);
                    }
                });


        return rootView;

    }

    private void setUpWidgets() {


        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

                // A screen is popped only when more than one back stack entry exists. Otherwise
                // the activity handles back, so the last entry is never popped here.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }


            }
        });

        // The empty Bundle is replaced at once by getArguments(), so arguments holds whatever the
        // caller set.
        arguments = new Bundle();
        arguments = getArguments();
        // The default is null when no mobile number is stored, and that null then goes into the
        // request text.
        strMobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);


        lstPlace = (ListView) rootView.findViewById(R.id.lstPlace);

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileConn = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = wifiInfo.isConnectedOrConnecting();
        // A Wi-Fi connection that is up or coming up selects the Wi-Fi address helper; in every
        // other case the mobile-data helper is used.
        if (isWifiConn) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }


        // The task starts last because it reads ip, strMobileNo and lstPlace, which are all
        // assigned above. Exceptions from execute are ignored.
        try {
            new getVehicleService().execute();
        } catch (Exception e) {

        }
    }

    /**
     * Puts the fragment into R.id.container and adds a back stack entry tagged "MyStock2", so
     * pressing back returns to this screen. Any failure is ignored.
     */
    public void replaceScreen(Fragment fragment, Bundle arguments) {
        try {
            fragment.setArguments(arguments);
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();

            ft.replace(R.id.container, fragment, "MyStock2");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack("MyStock2");
            ft.commit();

        } catch (Exception e) {
        }

    }

    /**
     * Holds the row's TextView so that a reused row view does not need findViewById again.
     */
    private class ViewHolder {
        public TextView tvInput;

    }

    /**
     * One row per string in alPlace, with the text shown in tvInput of view_tag_item.
     */
    class PlaceList extends BaseAdapter {
        private static final int OTHER_INDEX = 1;
        Context mContext;

        ArrayList<String> alPlace = new ArrayList<String>();

        public PlaceList(Context mContext, ArrayList<String> alPlace) {
            this.mContext = mContext;
            this.alPlace = alPlace;
        }

        @Override
        public int getCount() {
            return alPlace.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public int getItemViewType(int position) {

            return position;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated and tagged with its holder; a reused row gets its holder back
            // from the tag. holder is a fragment field that is set again on each call before it is
            // used.
            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.view_tag_item, null);

                holder = new ViewHolder();

                holder.tvInput = (TextView) convertView.findViewById(R.id.tvInput);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            // The text is set on every call because a reused row still shows its previous text.
            holder.tvInput.setText(alPlace.get(position));
            return convertView;
        }

    }


    private class getVehicleService extends AsyncTask<String, Void, String> {

        /**
         * Holds only the base URL and transaction type; the mobile number and the encrypted
         * message are added in doInBackground.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=TAGTYPE";
        String jsonStr, message, status, originalMessage, errormsg, MESSAGE;
        private ProgressDialog dialog;
        /**
         * The timestamp is taken when the task object is built and is sent as TDTSM.
         */
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            try {
                // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();
                if (Log.debugMode.equals("true")) {
                    Log.e("URL", "" + URL + "&MOBILENO=" + strMobileNo + "&Msg=" + "MOBILENO=" + strMobileNo + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                }
                // Sends the mobile number in plain text. It also builds Msg from the
                // pipe-separated fields MOBILENO, MACHINEIP, TDTSM and GUID and encrypts it with
                // AES, using the transaction key from preferences. URL is reassigned, so the
                // parameters are appended once per task object.
                URL = URL + "&MOBILENO=" + strMobileNo + "&Msg=" + AES.encrypt("MOBILENO=" + strMobileNo + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                if (Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }

                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr != null) {
                    // An HTML page in place of JSON counts as a failure. The dialog goes through
                    // runOnUiThread because this method does not run on the UI thread.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong !";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);

                            status = jsonObj.get("status").toString();
                            // Status "00" means success. Msg is then decrypted with the same
                            // transaction key into a JSON array of objects that carry "id" and
                            // "name".
                            if (status.equals("00")) {

                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }

                                // Both lists are cleared first so that a repeated load does not
                                // append duplicates.
                                alName.clear();
                                alNameId.clear();
                                try {
                                    // If parsing stops partway, the entries already added stay in
                                    // the lists, and status is still "00".
                                    JSONArray jsonArray = new JSONArray(originalMessage);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String nameId = jsonObject.getString("id");
                                        alName.add(jsonObject.getString("name"));
                                        alNameId.add(nameId);

                                        if (Log.debugMode.equals("true")) {
                                            Log.e("alName", "" + alName.get(i));
                                        }
                                    }

                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                            } else {

                                // For any other status, errormsg is decrypted with the same key
                                // into a JSON object whose "error" text is shown later by
                                // onPostExecute.
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonObj1 = new JSONObject(errormsg);
                                errormsg = jsonObj1.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or decrypt failure replaces the message with a generic
                            // one.
                            errormsg = "Something went wrong !";
                            // status is still null here when the failure came before it was read.
                            // Setting it to "" sends onPostExecute to its last branch, which shows
                            // errormsg.
                            if (status == null) {
                                status = "";
                            }
                        }
                    }
                } else {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                // Returns the raw response; null means nothing was received. The outer catch also
                // returns null, and onPostExecute treats null as a timeout.
                return jsonStr;
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // The dialog is dismissed before any branch runs, so it closes on every outcome
                // that reaches here.
                dialog.dismiss();
                if (result != null) {

                    // "00" binds alName to the list. "01", "03", "04" and any unlisted status show
                    // errormsg, while "98" shows nothing.
                    if (status.equals("00")) {

                        PlaceList customlistAdapter = new PlaceList(getActivity(), alName);
                        lstPlace.setAdapter(customlistAdapter);

                    } else if (status.equals("01")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    } else if (status.equals("03")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    } else if (status.equals("04")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    } else if (status.equals("98")) {

                    } else {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    }
                } else {
                    // A null result covers both an empty response and an exception in
                    // doInBackground.
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception ex) {
            }
        }
    }
}
