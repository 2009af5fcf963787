/*
 * Lists the numbers of vehicles whose tag-request flag is "0" as a multiple-choice list and
 * forwards the IDs of the ticked ones to the tag-delivery screen. alVehicle and the adapter's
 * number list are filled in the same loop, so a list position is also an index into alVehicle.
 * Back pops this screen; Proceed replaces it and keeps it on the back stack.
 */
package com.selrelix.fastlane.wallet.views;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.model.ModalVehicle;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_MyVehicle;

import java.util.ArrayList;

/**
 * Tag request, step one: the user ticks the vehicles of Fragment_MyVehicle.vehicleList that can
 * still request a tag (IsDSTagRequest "0"); Proceed opens Fragment_tag_delivery with their IDs
 * under SELECTEDVEHICLEID, next to this screen's own arguments.
 */
public class Fragment_Vehicle extends Fragment {

    View rootView;
    ListView lstVehicle;
    /**
     * Kept across view rebuilds, so onCreateView clears it before refilling; without that,
     * returning from the next screen would add every vehicle twice.
     */
    ArrayList<ModalVehicle> alVehicle = new ArrayList<>();

    public Fragment_Vehicle() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vehicle_select, container, false);
        ArrayList<String> alVehicleNo = new ArrayList<>();
        alVehicle.clear();
        for (ModalVehicle vehicle : Fragment_MyVehicle.vehicleList) {
            // A null flag fails this check, so such vehicles are left out.
            if ("0".equalsIgnoreCase(vehicle.getIsDSTagRequest())) {
                alVehicle.add(vehicle);
                alVehicleNo.add(vehicle.getVcrVehicleno());
            }
        }
        lstVehicle = rootView.findViewById(R.id.lstVehicle);
        lstVehicle.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lstVehicle.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, alVehicleNo));
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        rootView.findViewById(R.id.btnProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> vehicleID = new ArrayList<>();
                SparseBooleanArray checked = lstVehicle.getCheckedItemPositions();
                for (int i = 0; i < alVehicle.size(); i++) {
                    // Positions never ticked read as false. Example: ticking rows 0 and 2 of three
                    // adds the IDs of alVehicle.get(0) and alVehicle.get(2).
                    if (checked.get(i)) {
                        vehicleID.add(alVehicle.get(i).getVehicleID());
                    }
                }
                // With nothing ticked the user gets a message and stays on this screen.
                if (vehicleID.isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please select at least one vehicle.");
                    return;
                }
                Bundle args = new Bundle();
                if (getArguments() != null) {
                    args.putAll(getArguments());
                }
                // Put after putAll, so it replaces any SELECTEDVEHICLEID that came with this
                // screen's own arguments.
                args.putIntegerArrayList("SELECTEDVEHICLEID", vehicleID);
                Fragment fragment = new Fragment_tag_delivery();
                fragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment, "ADDVEHICLE");
                // On back the manager returns to this screen and onCreateView runs again,
                // rebuilding the list from vehicleList.
                transaction.addToBackStack("first");
                transaction.commit();
            }
        });
        return rootView;
    }
}
