/*
 * Menu of wallet transaction types: each of four tabs opens its history list in R.id.container on
 * the back stack, under the tag "TxnHistory", and the back view pops the current entry.
 */
package com.selrelix.fastlane.wallet.views.transactionHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;

/**
 * Wallet transactions: its tabs open the wallet history lists (all wallet transactions, add money,
 * send money, fuel payments on hold). Back returns to the transaction history.
 */
public class Fragment_Wallet_txn extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment__wallet__txn, container, false);
        // All five views share this fragment's onClick.
        for (int id : new int[]{R.id.back, R.id.tvAllTxn, R.id.tvAddMoneyTxn, R.id.tvSendMoneyTxn, R.id.tvOnHoldTxn}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        Fragment next;
        switch (view.getId()) {
            case R.id.tvAllTxn:
                next = new Fragment_All_Txn();
                break;
            case R.id.tvAddMoneyTxn:
                next = new Fragment_Add_Money_Txn();
                break;
            case R.id.tvSendMoneyTxn:
                next = new Fragment_Send_Money_Txn();
                break;
            case R.id.tvOnHoldTxn:
                next = new Fragment_OnHolld_Txn();
                break;
            // Only R.id.back, the sole other view given this listener, reaches this branch.
            default:
                getFragmentManager().popBackStack();
                return;
        }
        // Added to the back stack, so Back from a list returns to this menu.
        getFragmentManager().beginTransaction().replace(R.id.container, next, "TxnHistory")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("TxnHistory").commit();
    }
}
