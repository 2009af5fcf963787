/*
 * Shows a list of wallet transactions as rows and opens a detail screen when a row is tapped.
 * onBindViewHolder fills each row from the ModelTransaction at that position. Transaction type
 * "23" gets a layout with make, vehicle number, fuel type and quantity; other types get a
 * name-and-mobile layout, and strWhichScreen adjusts the row for the on-hold list. A row tap
 * builds a Bundle from the same model and passes it to replaceScreen, which swaps a dispute form
 * or a receipt into the container through the stored FragmentManager. The adapter keeps the
 * caller's list by reference, so the caller must notify the adapter after changing it.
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
import com.selrelix.fastlane.wallet.model.ModelTransaction;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.views.dispute.Fragment_Raise_dispute;
import com.selrelix.fastlane.wallet.views.transactionHistory.Fragment_Receipt;

import java.util.ArrayList;

public class TransactionHistoryAdapterNew extends RecyclerView.Adapter<TransactionHistoryAdapterNew.ViewHolder> implements View.OnClickListener {
    ArrayList<ModelTransaction> arrayListTxnhist;
    FragmentManager manager;
    private Context mContext;
    /**
     * Highest position bound so far; it is -1 before the first bind, and onBindViewHolder only
     * ever raises it.
     */
    private int lastPosition = -1;
    /**
     * Selects the mode, compared case-insensitively: "OnHOLD" changes how type "23" rows display,
     * "query" makes a tap open the dispute form, and any other value gives the default receipt
     * behaviour.
     */
    String  strWhichScreen="";

    /**
     * Use this constructor when rows must open another screen, because replaceScreen needs
     * manager.
     */
    public TransactionHistoryAdapterNew(Context mContext, ArrayList<ModelTransaction> arrayListTxnhist, FragmentManager manager, String strWhichScreen) {
        this.mContext = mContext;
        this.arrayListTxnhist = arrayListTxnhist;
        this.manager = manager;
        this.strWhichScreen=strWhichScreen;
    }

    /**
     * Leaves manager null, so a row tap reaches replaceScreen, throws at beginTransaction and ends
     * in its empty catch; rows still display normally.
     */
    public TransactionHistoryAdapterNew(Context mContext, ArrayList<ModelTransaction> arrayListTxnhist, String strWhichScreen) {
        this.mContext = mContext;
        this.arrayListTxnhist = arrayListTxnhist;
        this.strWhichScreen=strWhichScreen;
    }

    /**
     * Caches each inflated row's views once, so binding does not repeat the findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvDateTime, tvAmount, tvSuccess ,tvType,tvMob,tvFuel, tvFuelAmnt, tvView;
        LinearLayout llView;
        public ViewHolder(View itemView) {
            super(itemView);

            llView=(LinearLayout)itemView.findViewById(R.id.llView);
            tvView=(TextView)itemView.findViewById(R.id.tvView);

            tvDateTime=(TextView)itemView.findViewById(R.id.tvDateTime);
            tvType=(TextView)itemView.findViewById(R.id.tvType);
            tvMob=(TextView)itemView.findViewById(R.id.tvMob);
            tvFuel=(TextView)itemView.findViewById(R.id.tvFuel);
            tvFuelAmnt=(TextView)itemView.findViewById(R.id.tvFuelAmnt);
            tvAmount=(TextView)itemView.findViewById(R.id.tvAmount);
            tvSuccess=(TextView)itemView.findViewById(R.id.tvSuccess);


        }

        /**
         * Left empty; taps are handled by the listener set on llView during binding.
         */
        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.all_txn_item_new, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Any exception here, such as a null field in the model, stops filling the row at that
        // point and is only logged, so the row shows partial data but the tap listener below is
        // still set.
        try {
            holder.tvDateTime.setText(arrayListTxnhist.get(position).getDate() +"|"+arrayListTxnhist.get(position).getTime());
            // Prefixes the amount with a currency sign and appends the amount exactly as the model
            // returns it, with no formatting.
            holder.tvAmount.setText("\u20B9 " + arrayListTxnhist.get(position).getTranAmount());

            // Colours the status by its text: FAILED is red, PENDING is yellow and anything else
            // is green, so for example SUCCESS shows green.
            if (arrayListTxnhist.get(position).getResponseName().equalsIgnoreCase("FAILED")) {
                holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.red));
            } else if (arrayListTxnhist.get(position).getResponseName().equalsIgnoreCase("PENDING")) {
                holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.yellow));
            } else {
                holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.green));
            }

            holder.tvSuccess.setText(arrayListTxnhist.get(position).getResponseName());

            // Type "23" rows show make, vehicle number, fuel type and quantity in place of name
            // and mobile.
            if (arrayListTxnhist.get(position).getTranType().equalsIgnoreCase("23")) {



                // On the on-hold screen the status is forced to a yellow PENDING whatever the
                // response name, tvView reads ON HOLD, and the quantity is shown without a unit.
                if (strWhichScreen.equalsIgnoreCase("OnHOLD")) {

                    holder.tvFuel.setVisibility(View.VISIBLE);
                    holder.tvFuelAmnt.setVisibility(View.VISIBLE);
                    holder.tvView.setVisibility(View.VISIBLE);
                    holder.tvView.setText("ON HOLD");
                    holder.tvType.setText(arrayListTxnhist.get(position).getMakeName());
                    holder.tvMob.setText(arrayListTxnhist.get(position).getVcrVehicleno());
                    holder.tvFuel.setText(arrayListTxnhist.get(position).getVcrFuelType());
                    holder.tvFuelAmnt.setText(arrayListTxnhist.get(position).getFuelQty().toString());
                    holder.tvSuccess.setText("PENDING");
                    holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.yellow));

                } else {

                    // These views are made visible again in every type "23" bind because a
                    // recycled row may have been hidden by the other branch.
                    holder.tvFuel.setVisibility(View.VISIBLE);
                    holder.tvFuelAmnt.setVisibility(View.VISIBLE);
                    holder.tvView.setVisibility(View.VISIBLE);
                    holder.tvType.setText(arrayListTxnhist.get(position).getMakeName());
                    holder.tvMob.setText(arrayListTxnhist.get(position).getVcrVehicleno());
                    holder.tvFuel.setText(arrayListTxnhist.get(position).getVcrFuelType());
                    // A quantity that already reads ON HOLD is shown as is; any other value gets
                    // an " L" suffix, so 12.5 becomes "12.5 L".
                    if(arrayListTxnhist.get(position).getFuelQty().toString().equalsIgnoreCase("ON HOLD")){
                        holder.tvFuelAmnt.setText(arrayListTxnhist.get(position).getFuelQty().toString());
                    }else {
                        holder.tvFuelAmnt.setText(arrayListTxnhist.get(position).getFuelQty().toString() + " L");
                    }
                }


            } else {

                // INVISIBLE keeps the space of the hidden views, so rows of both kinds keep the
                // same size.
                holder.tvFuel.setVisibility(View.INVISIBLE);
                holder.tvFuelAmnt.setVisibility(View.INVISIBLE);
                holder.tvView.setVisibility(View.INVISIBLE);
                holder.tvType.setText(arrayListTxnhist.get(position).getName());
                holder.tvMob.setText(arrayListTxnhist.get(position).getMobile());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (position > lastPosition) {
            lastPosition = position;
        }

        // A new listener is set on every bind and replaces the one left from the row's previous
        // item; it captures the position passed to this bind.
        holder.llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // In query mode the tap opens the dispute form only when the model's dispute
                    // flag reads "false" as a string; any other value shows a message instead.
                    if (strWhichScreen.equalsIgnoreCase("query")) {
                        if (arrayListTxnhist.get(position).getIsRaiseDispute().toString().equalsIgnoreCase("false")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("amount", arrayListTxnhist.get(position).getTranAmount().toString());
                            bundle.putString("make", arrayListTxnhist.get(position).getMakeName());
                            bundle.putString("vehicleNo", arrayListTxnhist.get(position).getVcrVehicleno());
                            // Both TxnId and code carry the transaction code here, whereas the
                            // receipt bundle below puts the receipt ID under code.
                            bundle.putString("TxnId", arrayListTxnhist.get(position).getCode().toString());
                            bundle.putString("TxnType", arrayListTxnhist.get(position).getTranType());
                            bundle.putString("code", arrayListTxnhist.get(position).getCode().toString());
                            bundle.putString("Nozzle", arrayListTxnhist.get(position).getNozzleNo());
                            bundle.putString("PumpNo", arrayListTxnhist.get(position).getPumpNo());
                            bundle.putString("Product", arrayListTxnhist.get(position).getVcrFuelType());
                            bundle.putString("PumpName", arrayListTxnhist.get(position).getMerchentName().toString());
                            bundle.putString("Address", arrayListTxnhist.get(position).getMerchantAddress().toString());
                            bundle.putString("Price", arrayListTxnhist.get(position).getFuelPrice().toString());
                            bundle.putString("Quantity", arrayListTxnhist.get(position).getFuelQty().toString());
                            bundle.putString("VAT", arrayListTxnhist.get(position).getVAT());

                            replaceScreen(new Fragment_Raise_dispute(), bundle);
                        } else {

                            ConstantDeclaration.showMessageDialog(mContext, "You have already raised dispute !");
                        }
                    } else {

                        // Outside query mode only type "23" rows open a receipt; taps on other
                        // rows do nothing.
                        if (arrayListTxnhist.get(position).getTranType().equalsIgnoreCase("23")){
                        Bundle bundle = new Bundle();

                        bundle.putString("date", arrayListTxnhist.get(position).getDate());
                        bundle.putString("time", arrayListTxnhist.get(position).getTime());

                        bundle.putString("amount", arrayListTxnhist.get(position).getTranAmount().toString());
                        bundle.putString("make", arrayListTxnhist.get(position).getMakeName());
                        bundle.putString("vehicleNo", arrayListTxnhist.get(position).getVcrVehicleno());
                        bundle.putString("TxnId", arrayListTxnhist.get(position).getCode().toString());
                        // TxnType here holds the description text, not the raw type code used in
                        // the dispute bundle.
                        bundle.putString("TxnType", arrayListTxnhist.get(position).getDesc());

                            bundle.putString("code", arrayListTxnhist.get(position).getRecieptID());
                        bundle.putString("Nozzle", arrayListTxnhist.get(position).getNozzleNo());
                        bundle.putString("PumpNo", arrayListTxnhist.get(position).getPumpNo());
                        // Each of these fields is read in its own try, so one failing getter, such
                        // as toString on a null value, puts "NA" under that key alone and the
                        // receipt still opens.
                        try {
                            bundle.putString("Product", arrayListTxnhist.get(position).getVcrFuelType());
                        } catch (Exception e) {
                            bundle.putString("Product", "NA");

                        }
                        try {
                            bundle.putString("PumpName", arrayListTxnhist.get(position).getMerchentName().toString());
                        } catch (Exception e) {
                            bundle.putString("PumpName", "NA");

                        }
                        try {
                            bundle.putString("Address", arrayListTxnhist.get(position).getMerchantAddress().toString());
                        } catch (Exception e) {
                            bundle.putString("Address", "NA");
                        }
                        try {
                            bundle.putString("Price", arrayListTxnhist.get(position).getFuelPrice().toString());
                        } catch (Exception e) {
                            bundle.putString("Price", "NA");

                        }
                        try {
                            bundle.putString("Quantity", arrayListTxnhist.get(position).getFuelQty().toString());
                        } catch (Exception e) {
                            bundle.putString("Quantity", "NA");

                        }
                        try {
                            bundle.putString("VAT", arrayListTxnhist.get(position).getVAT());
                        } catch (Exception e) {
                            bundle.putString("VAT", "NA");

                        }
                        try {
                            bundle.putString("FCCID", arrayListTxnhist.get(position).getFCCID());
                        } catch (Exception e) {
                            bundle.putString("FCCID", "NA");

                        }
                        try {
                            bundle.putString("APPRCODE", arrayListTxnhist.get(position).getAprrovalNo());
                        } catch (Exception e) {
                            bundle.putString("APPRCODE", "NA");

                        }
                        try {
                            bundle.putString("VISID", arrayListTxnhist.get(position).getVISID());
                        } catch (Exception e) {
                            bundle.putString("VISID", "NA");

                        }

                            replaceScreen(new Fragment_Receipt(), bundle);
                    }


                    }
                } catch (Exception e) {
                    // A failure in the dispute path, or in a receipt field outside the per-field
                    // trys, is only logged and the tap then does nothing.
                    e.printStackTrace();
                }
            }
        });




    }

    @Override
    public int getItemCount() {

        // Reports 0 when the list is null, because size then throws and the catch falls through to
        // the final return.
        try {
            return arrayListTxnhist.size();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }


    /**
     * Sets the bundle as the new fragment's arguments and swaps the fragment into R.id.container.
     * Dispute and receipt screens alike get the tag and back-stack name "receipt", so Back returns
     * to the list. Any failure, including a null manager, is dropped silently.
     */
    public void replaceScreen(Fragment fragment,Bundle bundle) {
        try {
            fragment.setArguments(bundle);
            FragmentTransaction mFragmentTransaction = manager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, fragment,"receipt");
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            mFragmentTransaction.addToBackStack("receipt");
            mFragmentTransaction.commit();
        } catch (Exception e) {

        }
    }
    /**
     * Left empty; the adapter itself does not act on clicks here.
     */
    @Override
    public void onClick(View view) {



    }
}
