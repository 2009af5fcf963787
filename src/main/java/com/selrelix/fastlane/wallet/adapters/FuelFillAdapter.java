/*
 * Shows fuel-fill history rows in a RecyclerView from a single model object whose parallel lists
 * (date, amount, quantity, description, type, make, vehicle number, mileage) are read at the same
 * index for each row. The row count comes from that object's date list, and each bind takes one
 * entry from every list, so all of them must be at least that long. Errors in counting or binding
 * are caught and printed rather than thrown. When built with a FragmentManager, the adapter can
 * also swap a fragment into the host's container.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.model.modelFuelFill;

import java.util.ArrayList;

public class FuelFillAdapter extends RecyclerView.Adapter<FuelFillAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    ArrayList<modelFuelFill> arrayListTxnhist;
    FragmentManager manager;
    private int lastPosition = -1;

    public FuelFillAdapter(Context context, ArrayList<modelFuelFill> arrayListTxnhist) {
        mContext = context;
        this.arrayListTxnhist = arrayListTxnhist;
    }

    /**
     * Only this constructor sets manager; with the two-argument one it stays null, so
     * replaceScreen throws inside its try and does nothing.
     */
    public FuelFillAdapter(Context context, ArrayList<modelFuelFill> arrayListTxnhist, FragmentManager manager) {
        mContext = context;
        this.arrayListTxnhist = arrayListTxnhist;
        this.manager = manager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fuel_fill_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Only element 0 of the outer list is ever read, and the row position indexes its
            // inner lists, so row 2 shows the third date, the third amount and so on. If a list is
            // shorter, its get throws, the remaining setText calls are skipped and the recycled
            // row keeps text from its previous bind.
            holder.tvDate.setText(arrayListTxnhist.get(0).getAlDate().get(position));
            holder.tvAmtSpent.setText("Amount Spent: ₹ " + arrayListTxnhist.get(0).getAlAmtSpent().get(position));
            holder.tvFuelQty.setText(arrayListTxnhist.get(0).getAlFuelQty().get(position));
            holder.tvFuelDesc.setText(arrayListTxnhist.get(0).getAlFuelDesc().get(position));
            holder.tvFuelType.setText(arrayListTxnhist.get(0).getAlFuelType().get(position));
            holder.tvMake.setText(arrayListTxnhist.get(0).getAlMake().get(position));
            holder.tvVehicleNo.setText(arrayListTxnhist.get(0).getAlVehicleNo().get(position));
            holder.tvMilage.setText(arrayListTxnhist.get(0).getAlMilage().get(position));
            // Reuses the fuel-quantity entry, so this label and tvFuelQty show the same value with
            // different prefixes.
            holder.tvFuellFilled.setText("Fuel filled till date: " + arrayListTxnhist.get(0).getAlFuelQty().get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            // An empty outer list or a null date list throws here and is reported as zero rows.
            return arrayListTxnhist.get(0).getAlDate().size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llView;
        ImageView ivVehicle;
        TextView tvDate, tvAmtSpent, tvFuelQty, tvFuelDesc, tvFuelType, tvMake, tvVehicleNo, tvMilage, tvFuellFilled;

        public ViewHolder(View itemView) {
            super(itemView);
            tvVehicleNo = itemView.findViewById(R.id.tvVehicleNo);
            tvFuelType = itemView.findViewById(R.id.tvFuelType);
            tvMilage = itemView.findViewById(R.id.tvMilage);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvMake = itemView.findViewById(R.id.tvMake);
            tvFuelQty = itemView.findViewById(R.id.tvFuelQty);
            tvAmtSpent = itemView.findViewById(R.id.tvAmtSpent);
            tvFuellFilled = itemView.findViewById(R.id.tvFuellFilled);
            tvFuelDesc = itemView.findViewById(R.id.tvFuelDesc);
            ivVehicle = itemView.findViewById(R.id.ivVehicle);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Swaps the fragment into R.id.container under tag "receipt" and records the step on the back
     * stack, so Back returns to the previous screen. The bundle is attached before the transaction
     * so the fragment can read it once created.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        try {
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, "receipt");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.addToBackStack("receipt");
            fragmentTransaction.commit();
        } catch (Exception e) {

        }
    }
}
