/*
 * Shows the confirmation after either a tag request or a merchant enrollment, chosen by the
 * WHICHSCREEN argument, which setUpWidgets reads to set the title and texts. The main button
 * clears the back stack down to its bottom entry and then opens the next step. After a tag request
 * that step is Fragment_Place for another request; otherwise it is the add-vehicle flow, carrying
 * the enrolled customer's arguments. The back control replaces the container with
 * Fragment_Merchant without adding a back-stack entry.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_AddVehicle_Type;

public class Fragment_Merchant_Successful extends Fragment implements View.OnClickListener {
    View rootView;
    TextView screenTitle,tv1,tv2,btnADD;
    ImageView back;
    String strWhichScreen;
    Bundle bundle;
    public Fragment_Merchant_Successful() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__merchant__successful, container, false);
        setUpWidgets();
        return rootView;
    }

    private void setUpWidgets() {
        // The new Bundle is replaced at once by the arguments. These must be set and must hold
        // WHICHSCREEN, or the getString call or the equalsIgnoreCase calls throw.
        bundle=new Bundle();
        bundle=getArguments();
        strWhichScreen = bundle.getString("WHICHSCREEN");
        screenTitle=(TextView)rootView.findViewById(R.id.screenTitle);
        tv1=(TextView)rootView.findViewById(R.id.tv1);
        tv2=(TextView)rootView.findViewById(R.id.tv2);
        btnADD=(TextView)rootView.findViewById(R.id.btnADD);
        btnADD.setOnClickListener(this);
        back=(ImageView)rootView.findViewById(R.id.back);
        back.setOnClickListener(this);

        if(strWhichScreen.equalsIgnoreCase("TagRequest")){
            screenTitle.setText("REQUEST TAG");
            tv1.setText("Your request has been \n sent Sucessfully");
            tv2.setVisibility(View.GONE);
            btnADD.setText("REQUEST ANOTHER TAG");
        }
        else if(strWhichScreen.equalsIgnoreCase("Merc_Reg")){
            screenTitle.setText("ENROLLMENTS");
            tv1.setText("You have Successfully Enrolled");
            // A missing name becomes the text "null" through string concatenation, so a FIRSTNAME
            // of X with no LASTNAME shows "X null".
            tv2.setText(bundle.getString("FIRSTNAME")+" "+bundle.getString("LASTNAME"));

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnADD:
                if(strWhichScreen.equalsIgnoreCase("TagRequest")) {
                    FragmentManager fm=getActivity().getSupportFragmentManager();
                    // popBackStack only queues the pop, so the count stays fixed while the loop
                    // runs. With 4 entries, i runs from 0 to 2 and 3 pops are queued, leaving the
                    // bottom entry beneath the fragment added next.
                    for(int i=0;i<fm.getBackStackEntryCount()-1;++i) {
                        fm.popBackStack();
                    }
                    replaceScreen(new Fragment_Place());
                }else{
                    // Reached for Merc_Reg and for any other WHICHSCREEN value.
                    FragmentManager fm=getActivity().getSupportFragmentManager();
                    for(int i=0;i<fm.getBackStackEntryCount()-1;++i) {
                        fm.popBackStack();
                    }
                    // the enrolled customer's details (MOBILE_NUMBER, FIRSTNAME) go on with the vehicle
                    bundle=new Bundle(bundle);
                    // Because this is a copy, this fragment's own arguments keep their earlier
                    // WHICHSCREEN value, while the add-vehicle screen receives Merch_AddVeh.
                    bundle.putString("WHICHSCREEN","Merch_AddVeh");
                    replaceVehicle(new Fragment_AddVehicle_Type(),bundle);

                }
                break;
            case R.id.back:
                // There is no addToBackStack here, so pressing back on Fragment_Merchant does not
                // return to this screen.
                Fragment_Merchant fragmentMerchant = new Fragment_Merchant();
                getFragmentManager().beginTransaction().replace(R.id.container, fragmentMerchant)
                        .commit();
                break;
        }
    }

    public void replaceScreen(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(com.selrelix.fastlane.wallet.R.id.container, fragment,"first");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("first");
        transaction.commit();
    }

    /**
     * Works like replaceScreen but also sets arguments and tags the fragment ADDVEHICLE, while the
     * back-stack entry is still named "first".
     */
    public void replaceVehicle(Fragment fragment,Bundle bundle){
        fragment.setArguments(bundle);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(com.selrelix.fastlane.wallet.R.id.container, fragment,"ADDVEHICLE");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("first");
        transaction.commit();
    }



}
