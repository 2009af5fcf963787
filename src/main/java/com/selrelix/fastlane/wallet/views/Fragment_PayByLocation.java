/*
 * Runs a fuel-payment screen in which the user picks a pump, then one of that pump's nozzles,
 * before paying. parseJson reads outlet, pump, nozzle and preset JSON strings from the fragment
 * arguments into parallel lists and fills the pump spinner. Selecting a pump filters the nozzle
 * lists into a per-pump subset that backs the nozzle spinner. Pay Now checks both choices, then
 * opens FragmentPayByQR with the selection and the first outlet's details, while Scan QR forwards
 * the received arguments to FragmentDecoderActivity. setUpWidgets must run before parseJson,
 * because parseJson writes into views that setUpWidgets looks up.
 */
package com.selrelix.fastlane.wallet.views;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_PayByLocation extends Fragment implements View.OnClickListener {
    View rootView;
    ImageView back;
    LinearLayout PumpView, NoozleView, MobileView;
    SearchableSpinner spinPumpNo, spinNozzleNo;
    TextView tvPumpName, tvAddress;
    EditText etPumpNo, etNozzle;
    String OutletList, PumpList, NozzleList, strPresetList;

    /**
     * The four outlet lists are filled together, one entry per outlet, so the same index refers to
     * the same outlet in each; only index 0 is ever read.
     */
    ArrayList<String> alPumpName = new ArrayList<String>();
    ArrayList<String> alPumpAddress = new ArrayList<String>();
    ArrayList<String> alPumpMobNo = new ArrayList<String>();
    /**
     * Pump ids and pump names share indexes, and alPumpNo is the list shown by the pump spinner,
     * so a spinner position indexes it directly.
     */
    ArrayList<String> alPump_id = new ArrayList<String>();
    ArrayList<String> alPumpNo = new ArrayList<String>();
    /**
     * The five nozzle lists share indexes, one entry per nozzle across every pump;
     * alNozzlePumpName ties each nozzle to a pump by name.
     */
    ArrayList<String> alNozzle_Id = new ArrayList<String>();
    ArrayList<String> alNozzleNo = new ArrayList<String>();
    ArrayList<String> alDisplayFuelName = new ArrayList<String>();
    ArrayList<String> alCountry_ID = new ArrayList<String>();
    ArrayList<String> alNozzlePumpName = new ArrayList<String>();
    ArrayList<String> alGradeType = new ArrayList<String>();
    /**
     * These three lists hold only the nozzles of the selected pump, in the order they appear in
     * the full lists, so a nozzle spinner position indexes all three.
     */
    ArrayList<String> alPumpNozzleNo = new ArrayList<String>();
    ArrayList<String> alPumpGrade = new ArrayList<String>();
    ArrayList<String> alPumpDisplayFuelName = new ArrayList<String>();
    Bundle arguments;
    TextView tvTitle;
    /**
     * strPumpNO and strNozzleNo start as the placeholder texts, and onClick treats those exact
     * texts as "nothing chosen".
     */
    String strPumpNO, strNozzleNo, strCountryID,strGradeType;

    ImageView ivHome;
    TextView btnScanQr, btnPayNow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_location, container, false);

        setUpWidgets();
        parseJson();

        // Rebuilds the nozzle choices on each pump pick. For example, with nozzle pump names P1,
        // P2, P1 and pump P1 picked, entries 0 and 2 are copied, so nozzle spinner position 1 maps
        // to full-list entry 2.
        spinPumpNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                alPumpNozzleNo.clear();
                alPumpGrade.clear();
                alPumpDisplayFuelName.clear();

                for (int x = 0; x < alNozzlePumpName.size(); x++) {
                    if (alNozzlePumpName.get(x).equalsIgnoreCase(alPumpNo.get(i))) {
                        alPumpNozzleNo.add(alNozzleNo.get(x));
                        alPumpGrade.add(alGradeType.get(x));
                        alPumpDisplayFuelName.add(alDisplayFuelName.get(x));
                    }
                }

                // The nozzle and grade are reset, so a nozzle chosen for an earlier pump cannot be
                // paid against the new one.
                strPumpNO = alPumpNo.get(i);
                strNozzleNo = "Select a Nozzle";
                strGradeType = null;
                // The spinner displays fuel names, but its positions line up with alPumpNozzleNo
                // and alPumpGrade, which the nozzle listener reads.
                adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview_center, android.R.id.text1, alPumpDisplayFuelName);
                adapter.setDropDownViewResource(R.layout.custom_spinner);
                spinNozzleNo.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinNozzleNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the filtered per-pump lists, because they share their order
                // with the adapter's fuel-name list.
                strNozzleNo = alPumpNozzleNo.get(i);
                strGradeType=alPumpGrade.get(i);
                Log.e("NOZZLE", "" + strNozzleNo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return rootView;
    }


    /***
     * Setup Widgets
     ***/
    private void setUpWidgets() {

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one back-stack entry, the top one is popped; otherwise the
                // activity handles the back press.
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
            public void onClick(View view) {

                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Role "A" goes to the merchant screen and any other role goes to home; neither
                // replace adds to the back stack.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment_merchant = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_merchant).commit();
                } else {
                    Fragment_Home fragment_home = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_home).commit();
                }

            }
        });

        strPumpNO = "Select a Pump";
        strNozzleNo = "Select a Nozzle";

        tvPumpName = (TextView) rootView.findViewById(R.id.tvPumpName);
        tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);
        spinPumpNo = (SearchableSpinner) rootView.findViewById(R.id.spinPumpNo);
        spinPumpNo.setTitle("Select a Pump");
        spinNozzleNo = (SearchableSpinner) rootView.findViewById(R.id.spinNozzleNo);
        spinNozzleNo.setTitle("Select a Nozzle");
        MobileView = (LinearLayout) rootView.findViewById(R.id.MobileView);
        PumpView = (LinearLayout) rootView.findViewById(R.id.PumpView);
        NoozleView = (LinearLayout) rootView.findViewById(R.id.NoozleView);
        etPumpNo = (EditText) rootView.findViewById(R.id.etPumpNo);
        etNozzle = (EditText) rootView.findViewById(R.id.etNozzle);
        btnScanQr = (TextView) rootView.findViewById(R.id.btnScanQr);
        btnScanQr.setOnClickListener(this);
        btnPayNow = (TextView) rootView.findViewById(R.id.btnPayNow);
        btnPayNow.setOnClickListener(this);

    }

    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter1;

    /***
     * Parse Json
     */
    private void parseJson() {
        // The new Bundle is discarded at once; arguments ends up as the fragment's own argument
        // bundle, which Scan QR later adds keys to and passes on.
        arguments = new Bundle();
        arguments = getArguments();
        OutletList = arguments.getString("OutletList");
        PumpList = arguments.getString("PumpList");
        NozzleList = arguments.getString("NozzleList");
        strPresetList = arguments.getString("strPresetList");

        alPumpName.clear();
        alPumpAddress.clear();
        alPumpMobNo.clear();
        alCountry_ID.clear();

        // Each parse block swallows its own exception, so bad or missing JSON in one list leaves
        // any entries added before the failure and does not stop the other lists from loading.
        try {
            JSONArray jsonArray = new JSONArray(OutletList);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                alPumpName.add(jsonObject.get("Name").toString());
                alPumpAddress.add(jsonObject.get("Address").toString());
                alPumpMobNo.add(jsonObject.get("Mobile").toString());
                alCountry_ID.add(jsonObject.get("Country_ID").toString());
            }
        } catch (Exception e) {

        }

        alPump_id.clear();
        alPumpNo.clear();

        try {
            JSONArray jsonArray = new JSONArray(PumpList);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                alPump_id.add(jsonObject.getString("Pump_ID"));
                alPumpNo.add(jsonObject.getString("Pump_name"));
            }
        } catch (Exception e) {

        }

        alNozzle_Id.clear();
        alNozzleNo.clear();
        alDisplayFuelName.clear();
        alNozzlePumpName.clear();
        alGradeType.clear();

        try {
            JSONArray jsonArray = new JSONArray(NozzleList);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                alNozzle_Id.add(jsonObject.getString("Nozzle_ID"));
                alNozzleNo.add(jsonObject.getString("Nozzle_no"));
                alDisplayFuelName.add(jsonObject.getString("DisplayFuelName"));
                // This pump name is compared, ignoring case, with alPumpNo entries when a pump is
                // selected.
                alNozzlePumpName.add(jsonObject.getString("Pump_name"));
                alGradeType.add(jsonObject.getString("GradeType"));
            }
        } catch (Exception e) {

        }

        // With no outlets, get(0) throws before the adapter is set, so the pump spinner stays
        // empty and the outlet texts stay unset.
        try {
            tvPumpName.setText(alPumpName.get(0));
            tvAddress.setText(alPumpAddress.get(0));
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview_center, android.R.id.text1, alPumpNo);
            adapter.setDropDownViewResource(R.layout.custom_spinner);
            spinPumpNo.setAdapter(adapter);
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Pay Now runs the else branch; Scan QR is the only other id handled.
        if (id != R.id.btnPayNow) {
            if (id == R.id.btnScanQr) {
                // These keys are added to the received argument bundle, so the decoder screen gets
                // the original lists as well.
                arguments.putString("WHICHSCREEN", "PUMPPRESET");
                arguments.putString("PresetList", strPresetList);
                replaceScreen(new FragmentDecoderActivity(), arguments);
            }
        } else {
            try {
                // The placeholder checks run in order, so a missing pump is reported before a
                // missing nozzle.
                if (strPumpNO.equalsIgnoreCase("Select a Pump")) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please select a Pump.");
                } else if (strNozzleNo.equalsIgnoreCase("Select a Nozzle")) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please select a Nozzle.");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("pump", strPumpNO);
                    bundle.putString("nozzle", strNozzleNo);
                    // Mobile, country and name always come from the first outlet in the list,
                    // whichever pump is chosen.
                    bundle.putString("mobile", alPumpMobNo.get(0));
                    bundle.putString("CountryID", alCountry_ID.get(0));
                    bundle.putString("PumpName", alPumpName.get(0));
                    bundle.putString("PresetList", strPresetList);
                    bundle.putString("GradeType", strGradeType);
                    // The fueling mode is passed as a fixed string for every Pay Now.
                    bundle.putString("FUELINGMODE", "2372");
                    replaceScreen(new FragmentPayByQR(), bundle);
                }
            } catch (Exception ex) {

            }
        }
    }

    /***
     * Replace Fragment
     ***/
    public void replaceScreen(Fragment fragment) {
        // The transaction is added to the back stack under "first", so back returns to this
        // screen; errors during the transaction are swallowed.
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, "first");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack("first");
            transaction.commit();
        } catch (Exception e) {


        }
    }

    /***
     * Replace Fragment
     ***/
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        try {
            // Arguments are attached before the commit, so the new fragment can read them when it
            // creates its view.
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, "first");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack("first");
            transaction.commit();
        } catch (Exception e) {


        }
    }
}
