/*
 * Lists preset choices, each a String, as text rows and passes row taps to an ItemClickListener
 * registered through setClickListener. The screen name given at construction picks the format:
 * "Amount" shows values as currency, and any other name shows them as litres. The entry "Full
 * Tank" is shown unchanged on both.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;

import java.util.ArrayList;

public class PresetAmount_Adapter extends RecyclerView.Adapter<PresetAmount_Adapter.ViewHolder> {

    ArrayList<String> radioText;
    private int selectedPosition;
    private String strWhichScreen;
    Context context;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    public View tempView;

    /**
     * Starts with an empty list and sets no screen name, which onBindViewHolder reads.
     */
    public PresetAmount_Adapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.radioText = new ArrayList<>();
    }

    /**
     * The caller's list is kept without copying, so later changes to it show up once the adapter
     * is notified.
     */
    public PresetAmount_Adapter(Context context, ArrayList<String> radioText, String strWhichScreen) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.radioText = radioText;
        this.strWhichScreen = strWhichScreen;
    }

    public PresetAmount_Adapter(Context context, ArrayList<String> radioText, String strWhichScreen, int selectedPosition) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.radioText = radioText;
        this.strWhichScreen = strWhichScreen;
        this.selectedPosition = selectedPosition;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_select_id_proof, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // For example, "500" on the "Amount" screen shows the rup_sym string, a space and then
        // 500, while on any other screen it shows "500L". Both the screen name and "Full Tank" are
        // compared ignoring case.
        if (strWhichScreen.equalsIgnoreCase("Amount")) {
            if (radioText.get(position).equalsIgnoreCase("Full Tank")) {
                holder.rbIDProofName.setText(radioText.get(position).toString());
            } else {
                holder.rbIDProofName.setText(context.getResources().getString(R.string.rup_sym) + " " + radioText.get(position).toString());
            }
        } else {
            if (radioText.get(position).equalsIgnoreCase("Full Tank")) {
                holder.rbIDProofName.setText(radioText.get(position).toString());
            } else {
                holder.rbIDProofName.setText(radioText.get(position).toString() + "L");
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return radioText.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView rbIDProofName, tvIDProofSelector;

        public ViewHolder(View itemView) {
            super(itemView);
            try {

                rbIDProofName = (TextView) itemView.findViewById(R.id.rbIDProofName);
                tvIDProofSelector = (TextView) itemView.findViewById(R.id.tvIDProofSelector);

                itemView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // Position is read at tap time. Taps are dropped until a listener is set.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
