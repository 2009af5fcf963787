/*
 * Lets the user pick a branch for a place. The place id arrives in the fragment arguments, and a
 * background request sends it together with the stored mobile number, the device IP and a
 * timestamp. The decrypted reply fills two lists: one of branch names and one of branch ids. The
 * names feed a list adapter, and tapping a row adds the matching id to the same argument bundle
 * and swaps in Fragment_Type. setUpWidgets must run before the click listener is attached, because
 * it assigns args and lstPlace and starts the task that writes the shared lists later read by
 * position.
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

public class Fragment_Request_to extends Fragment {
    ListView lstPlace;
    View rootView;
    Bundle args;
    /**
     * Shared by every getView call and reassigned on each one, so it only holds the holder of the
     * row bound most recently.
     */
    ViewHolder holder;
    String strPlaceID, strMobileNo, ip;
    /**
     * Names and ids are added in the same loop iteration, so index i of one list always matches
     * index i of the other; the row click handler depends on this to map a row to its id.
     */
    ArrayList<String> alBranch = new ArrayList<>();
    ArrayList<String> alBranchId = new ArrayList<>();
    ImageView back;

    public Fragment_Request_to() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__request_to, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        setUpWidgets();

        // Row positions equal list indexes because the adapter is built on alBranch, so position
        // picks the id at the same index in alBranchId.
        lstPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is written into the bundle returned by getArguments, so Fragment_Type
                // receives the incoming keys, such as id, together with BranchId.
                args.putString("BranchId", alBranchId.get(position));
                replaceScreen(new Fragment_Type(), args);
            }
        });
        return rootView;
    }

    private void setUpWidgets() {

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(),
                        (AppCompatActivity) getActivity(), rootView);
                // With more than one back-stack entry the top fragment is popped; with a count of
                // 1 or 0 the activity's own back handling runs instead.
                int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                if (count > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        args = new Bundle();
        // The arguments must be set before this runs, since the place id read next is sent as
        // PLACETOID in the request.
        args = getArguments();
        strPlaceID = args.getString("id");
        strMobileNo = SaveUtils.getStringValue(
                SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        lstPlace = (ListView) rootView.findViewById(R.id.lstPlace);

        // The device IP comes from the Wi-Fi helper when Wi-Fi is connected or connecting,
        // otherwise from the mobile-data helper; it is sent as MACHINEIP.
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null) {
            mobile.isConnectedOrConnecting();
        }
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }

        // The request starts only after strPlaceID, strMobileNo and ip are assigned, because
        // doInBackground reads all three.
        try {
            new getVehicleService().execute();
        } catch (Exception e) {
        }

    }

    /**
     * Puts frag into R.id.container with the bundle as its arguments and records the transaction
     * on the back stack under MyStock2, so popBackStack returns to this screen. Any exception is
     * swallowed, which leaves the current screen in place.
     */
    public void replaceScreen(Fragment frag, Bundle bundle) {
        try{
        frag.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, frag,
                "MyStock2");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("MyStock2");
        ft.commit();
    }catch (Exception e){

        }
    }

    /**
     * Shows each string of the given list in one row; it holds the list reference it is given, and
     * getCount reads its size on every call.
     */
    class PlaceList extends BaseAdapter {
        private static final int OTHER_INDEX = 1;
        Context mContext;
        ArrayList<String> alPlace = new ArrayList<>();
        public PlaceList(Context c, ArrayList<String>places) {
            this.mContext = c;
            this.alPlace = places;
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
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row report its own view type.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is passed in; the ViewHolder stored in
            // its tag lets later calls skip findViewById.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.view_tag_item, null);
                holder = new ViewHolder();
                holder.tvInput = (TextView) view.findViewById(R.id.tvInput);

                // associate the holder with view
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // update the text of the TextView
            holder.tvInput.setText(alPlace.get(i));
            return view;
        }
    }

    private class ViewHolder {
        public TextView tvInput;
    }

    /**
     * Runs one REQUESTTO call. The payload is encrypted with the stored transaction key, and the
     * reply's status decides between filling the branch lists and decoding an error. onPostExecute
     * then turns status into either the list or a dialog.
     */
    private class getVehicleService extends AsyncTask<String, Void, String> {
        private String URL = ConstantDeclaration.url + "?TxnType=REQUESTTO";
        private ProgressDialog dialog;
        String status, message, originalMessage, jsonStr, errormsg, MESSAGE;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * Fixed when the task object is constructed rather than when the request is sent, and sent
         * as TDTSM in the payload.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                // Non-cancelable, so the screen stays blocked until onPostExecute dismisses it.
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                ServiceHandler sh = new ServiceHandler();
                if (Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO=" + strMobileNo + "&Msg=" + "MOBILENO=" + strMobileNo + "|PLACETOID=" + strPlaceID + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                }
                // The mobile number is also sent unencrypted as a query parameter. The full
                // pipe-delimited payload MOBILENO|PLACETOID|MACHINEIP|TDTSM|GUID is encrypted with
                // the transaction key and sent as Msg.
                URL = URL + "&MOBILENO=" + strMobileNo + "&Msg=" + AES.encrypt("MOBILENO=" + strMobileNo + "|PLACETOID=" + strPlaceID + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                if (Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr != null) {
                    // A reply containing an HTML doctype is not parsed as JSON; a generic dialog
                    // is posted to the UI thread instead.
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
                            // For status 00 the encrypted Msg field holds a JSON array of objects
                            // with branch_id and branch_name. Any other status means errormsg
                            // holds an encrypted JSON object whose error field is the text to
                            // show.
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();

                                originalMessage = AES.decrypt(message, (SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }

                                // Cleared before refilling so a repeated request does not append
                                // to earlier results.
                                alBranch.clear();
                                alBranchId.clear();
                                JSONArray jsonArray;
                                // A bad entry stops the loop and keeps the pairs parsed so far.
                                // Both names are read before either add, so a missing field never
                                // leaves the two lists different in length.
                                try {
                                    jsonArray = new JSONArray(originalMessage);
                                    //iterating through all the nodes
                                    for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                        //getting branch object from json array
                                        JSONObject object = jsonArray.getJSONObject(i1);
                                        String branchId = object.getString("branch_id");
                                        alBranch.add(object.getString("branch_name"));
                                        alBranchId.add(branchId);
                                        if (Log.debugMode.equals("true")) {
                                            Log.e("alName", "" + alBranch.get(i1));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, (SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null)));

                                jsonObj = new JSONObject(errormsg);
                                errormsg = jsonObj.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception E) {
                            E.printStackTrace();
                            status = "";
                            errormsg = "Something went wrong !";
                        }
                    }
                } else {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                // Returns the raw reply. It is null when nothing came back or an exception
                // escaped, and onPostExecute reports that case as a timeout.
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismiss the progress dialog
                dialog.dismiss();

                if (result != null) {
                    // For 00 the list is bound to alBranch, and 98 shows nothing. Every other
                    // status, including the empty one set after a parse failure, shows errormsg.
                    if (status.equals("00")) {
                        PlaceList adapter = new PlaceList(getActivity(), alBranch);
                        lstPlace.setAdapter(adapter);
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
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }
}
