package com.selrelix.fastlane.wallet.views.addMoney;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;

/**
 * Add money, step two: shows the amount (argument AMOUNT) and the chosen payment gateway
 * (SELECTEDPGNAME, and OPTIONNAME when the gateway has options). Paying is the gateway's own
 * service, which the server protocol does not reach: Pay reports that and adds nothing.
 */
public class Fragment_AddMoneyNxtScn extends Fragment {

    View rootView;

    public Fragment_AddMoneyNxtScn() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_money_next, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String option = args.getString("OPTIONNAME");
        final String gateway = args.getString("SELECTEDPGNAME", "") + (option == null || option.isEmpty() ? "" : " - " + option);
        ((TextView) rootView.findViewById(R.id.tvAmount)).setText(getResources().getString(R.string.rup_sym) + " " + args.getString("AMOUNT", ""));
        ((TextView) rootView.findViewById(R.id.tvGateway)).setText(gateway);
        rootView.findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.showMessageDialog(getActivity(), "Payment gateway " + gateway + " is not available. No money was added to your wallet.");
            }
        });
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return rootView;
    }
}
