/*
 * Reads the vehicle, customer and tag details passed in as arguments, then shows the vehicle
 * picture and make next to a two-item tag type spinner. The spinner listener keeps strTagType in
 * step with the selection and decides whether the tag number is typed in or taken from the TAGNO
 * argument. Submit sends the entered number and customer details to the writing activity under
 * request code 1. The same arguments Bundle is extended in onActivityResult and passed on, so
 * every earlier key reaches the next screen.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.Device_Bundle.LoyaltyMainActivity;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;

import java.util.ArrayList;

/**
 * Lets the user pick a tag type and tag number, starts LoyaltyMainActivity to write the tag, and on
 * RESULT_OK forwards all arguments to Fragment_Confirm.
 */
public class Frag_TagNo_Screen extends Fragment implements View.OnClickListener {

    View rootView;
    Bundle arguments;
    Spinner spinTagList;
    TextView btnSubmit, tvVehMake;
    ImageView ivVehType;
    /**
     * All of these are read from the arguments in setUpWidgets except strTagType, which only the
     * spinner listener sets.
     */
    String strCustMob, strMake, strVehicleType, strVehicleNo, strWhichScreen, strTagType, strFuelType, strStickerTagNo;
    ArrayAdapter adapter;
    /**
     * This list backs the spinner, and its order fixes the positions the listener relies on: 0 is
     * RFID RING and 1 is RFID STICKER.
     */
    ArrayList alName = new ArrayList();
    EditText etdTagNo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag__tag_no__screen, container, false);

        setUpWidgets();

        // The listener is attached after setUpWidgets because spinTagList and etdTagNo are looked
        // up there. A Spinner also reports its initial selection, so strTagType starts as 1361
        // without any user action.
        spinTagList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 (ring) sets 1361, clears the field and lets the user type. Position 1
                // (sticker) sets 1368 and fills the field with the TAGNO argument, locked against
                // editing.
                if(i == 0) {
                    strTagType = "1361";
                    etdTagNo.setText("");
                    etdTagNo.setEnabled(true);
                }else {
                    strTagType = "1368";
                    etdTagNo.setText(strStickerTagNo);
                    etdTagNo.setEnabled(false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                strTagType = "1361";
                etdTagNo.setText("");
                etdTagNo.setEnabled(true);
            }
        });
        return rootView;
    }

    private void setUpWidgets() {
        // The empty Bundle is replaced at once by getArguments. The later puts in onActivityResult
        // therefore modify the very Bundle this fragment received.
        arguments = new Bundle();
        arguments = getArguments();
        strWhichScreen = arguments.getString("WHICHSCREEN");
        strVehicleType = arguments.getString("type");
        strMake = arguments.getString("make");
        strStickerTagNo = arguments.getString("TAGNO");

        // Bundle.getString returns null for a missing key rather than throwing, so these three
        // values are simply null when the caller omitted them.
        try {
            strVehicleNo = arguments.getString("vehNo");
        } catch (Exception e) {
        }
        try {
            strCustMob = arguments.getString("CustMob");
        } catch (Exception e) {
        }
        try {
            strFuelType =  arguments.getString("fuelName");
        } catch (Exception e) {
        }
        alName.clear();
        alName.add("RFID RING");
        alName.add("RFID STICKER");

        etdTagNo = (EditText) rootView.findViewById(R.id.etdTagNo);
        tvVehMake = (TextView) rootView.findViewById(R.id.tvVehMake);
        ivVehType = (ImageView) rootView.findViewById(R.id.ivVehType);
        spinTagList = (Spinner) rootView.findViewById(R.id.spinTagList);
        adapter = new ArrayAdapter(getActivity(), R.layout.spinner_textview_center, android.R.id.text1, alName);
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        spinTagList.setAdapter(adapter);

            // Maps vehicle type codes to pictures. Any other code leaves the layout's default
            // image in place.
            switch (strVehicleType) {
                case "1013":
                    ivVehType.setImageResource(R.drawable.two_wheeler);
                    break;
                case "1015":
                    ivVehType.setImageResource(R.drawable.smallcar);
                    break;
                case "1016":
                    ivVehType.setImageResource(R.drawable.sedan);
                    break;
                case "1017":
                    ivVehType.setImageResource(R.drawable.suv);
                    break;
                case "1018":
                    ivVehType.setImageResource(R.drawable.commercial);
                    break;
            }
            tvVehMake.setText(arguments.getString("make"));

        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:

                // Only an empty or whitespace-only tag number is rejected here; no length or
                // format check is made.
                if(etdTagNo.getText().toString().trim().isEmpty()){
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter Tag No !");
                }else {
                    // Request code 1 passed to startActivityForResult must match the check in
                    // onActivityResult.
                    Intent writeTag = new Intent(getActivity(), LoyaltyMainActivity.class);
                    writeTag.putExtra("callFrom", "Write");
                    writeTag.putExtra("name", arguments.getString("FIRSTNAME"));
                    writeTag.putExtra("mobile", strCustMob);
                    writeTag.putExtra("vehicleNo", strVehicleNo);
                    writeTag.putExtra("TagNo", etdTagNo.getText().toString().trim());
                    writeTag.putExtra("Grade", strFuelType);
                    startActivityForResult(writeTag, 1);
                }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A flow marked ExistingCustomer (in any letter case) is relabelled
                // ExistingCustomer2 before moving on. Otherwise both branches add the same TagNo
                // and TagType keys.
                if(strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {
                    arguments.putString("WHICHSCREEN", "ExistingCustomer2");
                    arguments.putString("TagNo", etdTagNo.getText().toString().trim());
                    arguments.putString("TagType", strTagType);
                    replaceScreen(new Fragment_Confirm(), arguments);
                }else {
                    arguments.putString("TagNo", etdTagNo.getText().toString().trim());
                    arguments.putString("TagType", strTagType);
                    replaceScreen(new Fragment_Confirm(), arguments);
                }
            } else {
                // Any result other than RESULT_OK, including the user backing out of the activity,
                // is reported as a failure and this screen stays open.
                ConstantDeclaration.showMessageDialog(getActivity(), "Registration Failed");
            }
        }

    }
    /**
     * Tags the new fragment confirm and adds the transaction to the back stack under forgot, so
     * Back returns to this screen.
     */
    public void replaceScreen(Fragment mFragment, Bundle args) {
        mFragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, mFragment, "confirm");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        fragmentTransaction.addToBackStack("forgot");
        fragmentTransaction.commit();
    }


}
