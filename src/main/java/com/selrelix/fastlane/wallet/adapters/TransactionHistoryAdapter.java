/*
 * Shows a wallet's transaction history as a RecyclerView list and opens a receipt or a dispute
 * form when a row is tapped. All row data is read from the first ModelTran in the list, which
 * holds parallel lists (date, amount, status, vehicle, fuel and more) indexed by row position, so
 * every list must be at least as long as the code list that sets the row count. The screen string
 * given at construction decides both how fuel rows look and what a tap does. A tap builds a Bundle
 * from the row's entries and hands it to replaceScreen, which swaps the fragment in the activity's
 * container through the stored FragmentManager.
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
import com.selrelix.fastlane.wallet.model.ModelTran;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.views.dispute.Fragment_Raise_dispute;
import com.selrelix.fastlane.wallet.views.transactionHistory.Fragment_Receipt;

import java.util.ArrayList;

/**
 * Row clicks are handled by a listener set on each row's llView; the adapter-level onClick below
 * has an empty body.
 */
public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder>
        implements View.OnClickListener {
    /**
     * Set only by the four-argument constructor; with the three-argument constructor it stays null
     * and replaceScreen cannot open a screen.
     */
    FragmentManager manager;
    ArrayList<ModelTran> arrayListTxnhist;
    private Context mContext;
    /**
     * Records the highest position bound so far; it only ever grows.
     */
    private int lastPosition = -1;
    /**
     * Compared case-insensitively with "OnHOLD" (how fuel rows are shown) and "query" (a tap
     * raises a dispute instead of opening a receipt).
     */
    String strWhichScreen;


    public TransactionHistoryAdapter(Context context, ArrayList<ModelTran> arrayListTxnhist, FragmentManager manager, String strWhichScreen) {
        this.mContext = context;
        this.arrayListTxnhist = arrayListTxnhist;
        this.manager = manager;
        this.strWhichScreen = strWhichScreen;
    }

    /**
     * Leaves manager null, so rows still bind but taps that call replaceScreen open nothing.
     */
    public TransactionHistoryAdapter(Context context, ArrayList<ModelTran> arrayListTxnhist, String strWhichScreen) {
        this.mContext = context;
        this.arrayListTxnhist = arrayListTxnhist;
        this.strWhichScreen = strWhichScreen;
    }

    /**
     * Inflate the layout when ViewHolder created
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
        // the row's layout params are resolved.
        View view = LayoutInflater.from(mContext).inflate(R.layout.all_txn_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Bind data
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // An exception part-way leaves the fields set so far and skips the rest, while the click
        // listener below is still attached.
        try {
            // Joins date and time with a bare pipe; date "d1" and time "t1" show as "d1|t1".
            holder.tvDateTime.setText(arrayListTxnhist.get(0).getAlDate().get(position) + "|" + arrayListTxnhist.get(0).getAlTime().get(position));
            // Prefixes the amount with a currency symbol and a space.
            holder.tvAmount.setText("\u20b9 " + arrayListTxnhist.get(0).getAlAmount().get(position));

            // Matching ignores case, so "failed" is red, "pending" is yellow, and every other
            // status, including an empty one, is green.
            if (arrayListTxnhist.get(0).getAlSucces().get(position).equalsIgnoreCase("FAILED")) {
                holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.red));
            } else if (arrayListTxnhist.get(0).getAlSucces().get(position).equalsIgnoreCase("PENDING")) {
                holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.yellow));
            } else {
                holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.green));
            }
            holder.tvSuccess.setText(arrayListTxnhist.get(0).getAlSucces().get(position));

            // Transaction type "23" carries vehicle and fuel details
            if (arrayListTxnhist.get(0).getTran_type().get(position).equalsIgnoreCase("23")) {
                // On the on-hold screen every type "23" row is shown as pending whatever its
                // stored status says.
                if (strWhichScreen.equalsIgnoreCase("OnHOLD")) {
                    holder.tvFuel.setVisibility(View.VISIBLE);
                    holder.tvFuelAmnt.setVisibility(View.VISIBLE);
                    holder.tvView.setVisibility(View.VISIBLE);
                    holder.tvView.setText("ON HOLD");
                    holder.tvType.setText(arrayListTxnhist.get(0).getAlMake().get(position));
                    holder.tvMob.setText(arrayListTxnhist.get(0).getAlVehNo().get(position));
                    holder.tvFuel.setText(arrayListTxnhist.get(0).getAlFuel().get(position));

                    holder.tvFuelAmnt.setText(arrayListTxnhist.get(0).getAlFuelAmnt().get(position));
                    // Overwrites the status text and colour set above.
                    holder.tvSuccess.setText("PENDING");
                    holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.yellow));
                } else {
                    holder.tvFuel.setVisibility(View.VISIBLE);
                    holder.tvFuelAmnt.setVisibility(View.VISIBLE);
                    holder.tvView.setVisibility(View.VISIBLE);
                    holder.tvType.setText(arrayListTxnhist.get(0).getAlMake().get(position));
                    holder.tvMob.setText(arrayListTxnhist.get(0).getAlVehNo().get(position));
                    holder.tvFuel.setText(arrayListTxnhist.get(0).getAlFuel().get(position));
                    // An amount of "ON HOLD" is shown as is; any other value gets a litre suffix,
                    // so "12.5" becomes "12.5 L".
                    if(arrayListTxnhist.get(0).getAlFuelAmnt().get(position).equalsIgnoreCase("ON HOLD")){
                        holder.tvFuelAmnt.setText(arrayListTxnhist.get(0).getAlFuelAmnt().get(position));
                    } else {
                        holder.tvFuelAmnt.setText(arrayListTxnhist.get(0).getAlFuelAmnt().get(position) + " L");
                    }

                }
            } else {
                // Visibility is reset in each branch because holders are recycled; a holder last
                // used for a fuel row would otherwise keep its fuel fields visible. INVISIBLE
                // keeps the space they take in the layout.
                holder.tvFuel.setVisibility(View.INVISIBLE);
                holder.tvFuelAmnt.setVisibility(View.INVISIBLE);
                holder.tvView.setVisibility(View.INVISIBLE);
                holder.tvType.setText(arrayListTxnhist.get(0).getAlName().get(position));
                holder.tvMob.setText(arrayListTxnhist.get(0).getAlMobile().get(position));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (position > lastPosition) {
            lastPosition = position;
        }

        // A new listener replaces the old one on each bind, so the captured position always
        // matches the row now shown in this holder.
        holder.llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // On the query screen every row, whatever its type, leads to the dispute form.
                    if (strWhichScreen.equalsIgnoreCase("query")) {

                          // Only the exact string "false" (any case) allows a dispute; any other
                          // value, including "true" or an empty string, shows the already-raised
                          // message.
                          if (arrayListTxnhist.get(0).getAlIsRaiseDispute().get(position).equalsIgnoreCase("false")) {

                            Bundle bundle = new Bundle();
                            bundle.putString("amount", arrayListTxnhist.get(0).getAlAmount().get(position));
                            bundle.putString("make", arrayListTxnhist.get(0).getAlMake().get(position));
                            bundle.putString("vehicleNo", arrayListTxnhist.get(0).getAlVehNo().get(position));

                            // TxnId and code both take the code entry here, while the receipt path
                            // below takes code from the receipt ID list.
                            bundle.putString("TxnId", arrayListTxnhist.get(0).getAlCode().get(position));
                            bundle.putString("TxnType", arrayListTxnhist.get(0).getTran_type().get(position));
                            bundle.putString("code", arrayListTxnhist.get(0).getAlCode().get(position));
                            bundle.putString("Nozzle", arrayListTxnhist.get(0).getAlNozzleNo().get(position));
                            bundle.putString("PumpNo", arrayListTxnhist.get(0).getAlPumpNO().get(position));
                            bundle.putString("Product", arrayListTxnhist.get(0).getAlProduct().get(position));
                            bundle.putString("PumpName", arrayListTxnhist.get(0).getAlPumpName().get(position));
                            bundle.putString("Address", arrayListTxnhist.get(0).getAlAddress().get(position));
                            bundle.putString("Price", arrayListTxnhist.get(0).getAlPricce().get(position));
                            bundle.putString("Quantity", arrayListTxnhist.get(0).getAlQuantity().get(position));
                            bundle.putString("VAT", arrayListTxnhist.get(0).getAlVat().get(position));

                            replaceScreen(new Fragment_Raise_dispute(), bundle);
                        } else {
                            ConstantDeclaration.showMessageDialog(mContext, "You have already raised dispute !");
                        }
                    } else if (arrayListTxnhist.get(0).getTran_type().get(position).equalsIgnoreCase("23")) {
                        Bundle bundle = new Bundle();
                        // Date through PumpNo are required: if any of these lists is too short the
                        // outer catch ends the tap and no receipt opens.
                        bundle.putString("date", arrayListTxnhist.get(0).getAlDate().get(position));
                        bundle.putString("time", arrayListTxnhist.get(0).getAlTime().get(position));
                        bundle.putString("amount", arrayListTxnhist.get(0).getAlAmount().get(position));
                        bundle.putString("make", arrayListTxnhist.get(0).getAlMake().get(position));
                        bundle.putString("vehicleNo", arrayListTxnhist.get(0).getAlVehNo().get(position));
                        bundle.putString("TxnId", arrayListTxnhist.get(0).getAlCode().get(position));
                        // TxnType here takes the description entry, not the type code the dispute
                        // path sends.
                        bundle.putString("TxnType", arrayListTxnhist.get(0).getAlDesc().get(position));
                        bundle.putString("code", arrayListTxnhist.get(0).getAlRecieptID().get(position));
                        bundle.putString("Nozzle", arrayListTxnhist.get(0).getAlNozzleNo().get(position));
                        bundle.putString("PumpNo", arrayListTxnhist.get(0).getAlPumpNO().get(position));
                        // Each optional field has its own try so that one short list falls back to
                        // "NA" without stopping the receipt.
                        try {
                            bundle.putString("Product", arrayListTxnhist.get(0).getAlProduct().get(position));
                        } catch (Exception e) {
                            bundle.putString("Product", "NA");

                        }
                        try {
                            bundle.putString("PumpName", arrayListTxnhist.get(0).getAlPumpName().get(position));
                        } catch (Exception e) {
                            bundle.putString("PumpName", "NA");

                        }
                        try {
                            bundle.putString("Address", arrayListTxnhist.get(0).getAlAddress().get(position));
                        } catch (Exception e) {
                            bundle.putString("Address", "NA");

                        }
                        try {
                            bundle.putString("Price", arrayListTxnhist.get(0).getAlPricce().get(position));
                        } catch (Exception e) {
                            bundle.putString("Price", "NA");

                        }
                        try {
                            bundle.putString("Quantity", arrayListTxnhist.get(0).getAlQuantity().get(position));
                        } catch (Exception e) {
                            bundle.putString("Quantity", "NA");

                        }
                        try {
                            bundle.putString("VAT", arrayListTxnhist.get(0).getAlVat().get(position));
                        } catch (Exception e) {
                            bundle.putString("VAT", "NA");

                        }
                        try {
                            bundle.putString("FCCID", arrayListTxnhist.get(0).getAlFccId().get(position));
                        } catch (Exception e) {
                            bundle.putString("FCCID", "NA");

                        }
                        try {
                            bundle.putString("APPRCODE", arrayListTxnhist.get(0).getAlApprovCode().get(position));
                        } catch (Exception e) {
                            bundle.putString("APPRCODE", "NA");

                        }
                        try {
                            bundle.putString("VISID", arrayListTxnhist.get(0).getAlVisId().get(position));
                        } catch (Exception e) {
                            bundle.putString("VISID", "NA");

                        }

                        replaceScreen(new Fragment_Receipt(), bundle);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the size of your dataset
     */
    @Override
    public int getItemCount() {

        try {
            // The row count is the length of the code list; a missing first model, such as an
            // empty outer list, throws and the count falls back to 0.
            return arrayListTxnhist.get(0).getAlCode().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onClick(final View view) {

    }


    /**
     * ViewHolder class
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvDateTime, tvAmount, tvMob, tvType, tvSuccess, tvFuel, tvFuelAmnt, tvView;
        LinearLayout llView;

        /**
         * Looks up each row view once per holder so binding does not search the layout again.
         */
        public ViewHolder(View view) {
            super(view);
            llView = view.findViewById(R.id.llView);
            tvView = view.findViewById(R.id.tvView);
            tvDateTime = view.findViewById(R.id.tvDateTime);
            tvType = view.findViewById(R.id.tvType);
            tvMob = view.findViewById(R.id.tvMob);
            tvFuel = view.findViewById(R.id.tvFuel);
            tvFuelAmnt = view.findViewById(R.id.tvFuelAmnt);
            tvAmount = view.findViewById(R.id.tvAmount);
            tvSuccess = view.findViewById(R.id.tvSuccess);

        }

        @Override
        public void onClick(final View v) {

        }


    }

    /**
     * Arguments must be set before the transaction commits, since the new fragment reads them
     * after it is attached.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {

        try {
            fragment.setArguments(bundle);
            // With a null manager this throws, and the empty catch below drops the exception, so
            // the tap has no visible effect.
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            // The receipt and the dispute form are both tagged "receipt", so finding the current
            // screen by that tag cannot tell them apart.
            fragmentTransaction.replace(R.id.container, fragment, "receipt");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Adding to the back stack lets Back return to the history list instead of leaving the
            // host.
            fragmentTransaction.addToBackStack("receipt");
            // commit() after the host has saved its state throws IllegalStateException, which the
            // empty catch also drops.
            fragmentTransaction.commit();
        } catch (Exception e) {

        }


    }
}
