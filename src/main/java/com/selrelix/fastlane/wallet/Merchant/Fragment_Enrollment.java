/*
 * Shows the enrollment choice screen, with a back control and two groups of three views each
 * (layout, icon and label): one group for a new customer and one for an existing customer.
 * onCreateView inflates the layout, tints the status bar on Lollipop and later, and wires the
 * listeners through setUpWidgets. onClick then maps any view in a group to that group's target
 * fragment and hands it to replaceScreen. replaceScreen swaps the fragment into the activity's
 * container and records the step on the back stack, so pressing back returns here.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;

public class Fragment_Enrollment extends Fragment implements View.OnClickListener {
    View rootView;
    ImageView back,ivNewCust,ivExistingCustomer;
    LinearLayout llNewCustomer,llExistingCustomer;
    TextView tvNewCustomer,tvExistingCustomer;
    /**
     * Nothing in this class assigns this field, so it is null whenever onClick passes it on, and
     * the next screen starts with no arguments.
     */
    Bundle bundle;
    public Fragment_Enrollment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__enrollment, container, false);
        // setStatusBarColor exists only from API 21, hence the version check; the window flag is
        // needed for the status bar colour to be drawn at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        setUpWidgets();
        return rootView;
    }

    private void setUpWidgets() {
        back=(ImageView)rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before leaving. With more than one back-stack entry only
                // the top fragment is popped; otherwise the activity's own back handling runs.
                ConstantDeclaration.hideKeyboard(getActivity(),(AppCompatActivity) getActivity(),rootView);
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>1)
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().onBackPressed();
            }
        });

        llNewCustomer= (LinearLayout) rootView.findViewById(R.id.llNewCustomer);
        llNewCustomer.setOnClickListener(this);
        ivNewCust= (ImageView) rootView.findViewById(R.id.ivNewCust);
        ivNewCust.setOnClickListener(this);
        tvNewCustomer= (TextView) rootView.findViewById(R.id.tvNewCustomer);
        tvNewCustomer.setOnClickListener(this);
        llExistingCustomer= (LinearLayout) rootView.findViewById(R.id.llExistingCustomer);
        llExistingCustomer.setOnClickListener(this);
        ivExistingCustomer= (ImageView) rootView.findViewById(R.id.ivExistingCustomer);
        ivExistingCustomer.setOnClickListener(this);
        tvExistingCustomer= (TextView) rootView.findViewById(R.id.tvExistingCustomer);
        tvExistingCustomer.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The layout, icon and label of a group all lead to the same fragment, so a tap anywhere
        // in the row has the same effect.
        switch (v.getId()){
            case R.id.ivNewCust:
                replaceScreen(new Frag_Merc_Regs_FirstScreen(),bundle);
                break;
            case R.id.llNewCustomer:
                replaceScreen(new Frag_Merc_Regs_FirstScreen(),bundle);
                break;
            case R.id.tvNewCustomer:
                replaceScreen(new Frag_Merc_Regs_FirstScreen(),bundle);
                break;
            case R.id.ivExistingCustomer:
                replaceScreen(new Frag_Existing_Customer(),bundle);
                break;
            case R.id.llExistingCustomer:
                replaceScreen(new Frag_Existing_Customer(),bundle);
                break;
            case R.id.tvExistingCustomer:
                replaceScreen(new Frag_Existing_Customer(),bundle);
                break;
        }
    }

    /**
     * Replaces whatever sits in the activity's container view and names both the tag and the
     * back-stack entry "VehicleType", so pressing back restores this screen. The arguments are set
     * before the transaction because a fragment's arguments have to be set before it is added.
     */
    public void replaceScreen(Fragment fragment,Bundle bundle){
        fragment.setArguments(bundle);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(com.selrelix.fastlane.wallet.R.id.container, fragment,"VehicleType");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("VehicleType");
        transaction.commit();
    }

}
