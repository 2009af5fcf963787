/*
 * Reads the pending add-money list stored as JSON under PendingList and shows it in a
 * RecyclerView, with a no-records label when it is empty. The adapter receives the fragment
 * manager as well as the list; back pops this screen.
 */
package com.selrelix.fastlane.wallet.views.addMoney;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.PendingAddMoneyAdapter;
import com.selrelix.fastlane.wallet.model.ModelPendingAddMny;
import com.selrelix.fastlane.wallet.utils.SaveUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pending add-money orders, as FragmentAddMoneyFirstScreen saved them under SaveUtils.PendingList
 * from the SADDMONEYPENDINGLIST reply.
 */
public class FragPendingAddMoney extends Fragment {

    View rootView;

    public FragPendingAddMoney() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pending_add_money, container, false);
        // A missing key falls back to "[]"; a stored "null" parses to a null array, handled on the
        // next line; text that is not valid JSON makes Gson throw here.
        ModelPendingAddMny[] pending = new Gson().fromJson(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.PendingList, "[]"), ModelPendingAddMny[].class);
        // Arrays.asList is fixed-size, so the copy gives the adapter a list it can grow or shrink.
        ArrayList<ModelPendingAddMny> pendingList = new ArrayList<>(Arrays.asList(pending == null ? new ModelPendingAddMny[0] : pending));
        rootView.findViewById(R.id.tvNoRecords).setVisibility(pendingList.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView lstPending = rootView.findViewById(R.id.lstPending);
        lstPending.setLayoutManager(new LinearLayoutManager(getActivity()));
        lstPending.setAdapter(new PendingAddMoneyAdapter(getActivity(), pendingList, getFragmentManager()));
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return rootView;
    }
}
