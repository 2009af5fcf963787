/*
 * Lists pending add-money orders from a list of ModelPendingAddMny, one row each with date, order
 * ID, payment mode, amount and status. onBindViewHolder copies each field into its TextView,
 * adding a label to some. The amount gets a rupee sign, or "NA" when it is missing. replaceScreen
 * swaps in a fragment, and does so only when a FragmentManager was supplied.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.model.ModelPendingAddMny;

import java.util.ArrayList;

public class PendingAddMoneyAdapter extends RecyclerView.Adapter<PendingAddMoneyAdapter.ViewHolder> implements View.OnClickListener {

    FragmentManager manager;
    ArrayList<ModelPendingAddMny> arrayListTxnhist;
    private Context mContext;
    private int lastPosition = -1;

    public PendingAddMoneyAdapter(Context mContext, ArrayList<ModelPendingAddMny> arrayListTxnhist) {
        this.mContext = mContext;
        this.arrayListTxnhist = arrayListTxnhist;
    }

    public PendingAddMoneyAdapter(Context mContext, ArrayList<ModelPendingAddMny> arrayListTxnhist, FragmentManager manager) {
        this.mContext = mContext;
        this.arrayListTxnhist = arrayListTxnhist;
        this.manager = manager;

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.pending_add_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the text views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Each field reads the entry again by position. A failure anywhere is printed, and the
            // fields after it keep the recycled row's old text.
            holder.tvDateTime.setText(arrayListTxnhist.get(position).getDate());

            holder.tvOrderID.setText("OrderID: " + arrayListTxnhist.get(position).getOrderId());

            // The payment mode is shown in tvMob.
            holder.tvMob.setText("Payment Mode: " + arrayListTxnhist.get(position).getPaymentMode());
            // A null amount shows "NA"; otherwise the value follows the rupee sign, so an amount
            // of 500 shows "₹500".
            if (arrayListTxnhist.get(position).getAmount() != null) {
                holder.tvAmount.setText("₹" + arrayListTxnhist.get(position).getAmount());
            } else {
                holder.tvAmount.setText("NA");
            }
            holder.tvOrderStatus.setText(arrayListTxnhist.get(position).getOrderStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Highest position bound so far; this only ever raises it.
        if (position > lastPosition) {
            lastPosition = position;
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        try {


            // A null list is caught and gives 0 rows.
            return arrayListTxnhist.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
    }

    public void replaceScreen(Fragment fragment, Bundle bundle) {
        // Puts the fragment into R.id.container, tagged and back-stacked as "receipt", with a
        // fade. Exceptions are swallowed, so with a null manager nothing happens.
        try {
            fragment.setArguments(bundle);
            FragmentTransaction ft = manager.beginTransaction();

            ft.replace(R.id.container, fragment, "receipt");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack("receipt");
            ft.commit();
        } catch (Exception e) {

        }
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llView;
        TextView tvDateTime, tvFuelAmnt, tvMob, tvOrderID, tvView, tvAmount, tvOrderStatus, tvSuccess;


        public ViewHolder(View itemView) {
            super(itemView);

            llView = itemView.findViewById(R.id.llView);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvOrderID = itemView.findViewById(R.id.tvOrderID);
            tvMob = itemView.findViewById(R.id.tvMob);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvOrderStatus = itemView.findViewById(R.id.tvOrderStatus);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
