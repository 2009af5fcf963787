/*
 * Shows a barcode scanner and, on the first scan result, opens Fragment_Confirm with the scanned
 * text. The scanner is a BarcodeReader child fragment declared in the layout, and this fragment is
 * its listener. The scanned display value is stored under "TAGREF" in the arguments bundle this
 * fragment received, and that same bundle is handed to Fragment_Confirm. The confirm screen is
 * added to the back stack, so going back returns here.
 */
package com.selrelix.fastlane.wallet.views;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.vision.barcode.Barcode;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import info.androidhive.barcode.BarcodeReader;

import java.util.List;

public class FragmentScan extends Fragment implements BarcodeReader.BarcodeReaderListener {

    View rootView;
    ImageView back, ivHome;
    BarcodeReader barcodeReader;
    Bundle scanArgs;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan, container, false);

        scanArgs= new Bundle();
        // This replaces the new Bundle from the line above with the arguments this fragment was
        // created with, so TAGREF is written into the caller's bundle.
        scanArgs= getArguments();
        // The reader is a child fragment found by its layout id, so it exists once the layout has
        // been inflated above.
        barcodeReader = (BarcodeReader) getChildFragmentManager().findFragmentById(R.id.barcode_fragment);
        barcodeReader.setListener(this);

        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With more than one back stack entry, this pops to the previous screen. Otherwise
                // the activity's own back handling runs.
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

                // Same role check as the other screens: "A" opens Fragment_Merchant and any other
                // value opens Fragment_Home, replacing the container without adding to the back
                // stack.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")){
                    Fragment_Merchant fragment = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                } else{
                    Fragment_Home fragment = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }

            }
        });


        return rootView;
    }

    @Override
    public void onScanned(Barcode barcode) {
        // displayValue is the readable decoded text of the barcode and is passed on as TAGREF.
        scanArgs.putString("TAGREF", barcode.displayValue);
        replaceScreen(new Fragment_Confirm(), scanArgs);

    }

    @Override
    public void onScannedMultiple(List<Barcode> list) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

        Log.e("BARCODE",sparseArray.toString());
    }

    @Override
    public void onScanError(String s) {

        Log.e("BARCODE",s);
    }

    @Override
    public void onCameraPermissionDenied() {

    }
    /**
     * Adds to the back stack under "forgot", so the back button on the confirm screen can return
     * to this scanner. The fragment is replaced with the tag "confirm".
     */
    public void replaceScreen(Fragment frag, Bundle scanArgs) {
        frag.setArguments(scanArgs);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, frag, "confirm");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("forgot");
        ft.commit();
    }
}
