/*
 * Shows a single-choice list of labels in a RecyclerView, each row a text and a selector view, and
 * forwards taps to a registered listener with the row position and this adapter's type string. In
 * edit or existing-customer screens the row at selectedPosition gets the selected background and
 * all others the unselected one, and the selected row's selector is exposed through tempView or
 * tempViewTag depending on type. Other screens leave the selector background untouched when
 * binding.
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

public class Fuel_Type_Adapter extends RecyclerView.Adapter<Fuel_Type_Adapter.ViewHolder> {

    /**
     * Set during bind to the selected row's selector when type is not "tagtype"; stays null until
     * such a row binds in an edit or existing-customer screen.
     */
    public View tempView;
    /** The selector marked here when this adapter lists tag types (type "tagtype"). */
    public View tempViewTag;
    ArrayList<String> radioText;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private String strWhichScreen;
    /**
     * Stays 0 unless the four-argument int constructor sets it, so in the matching screens row 0
     * is drawn selected by default.
     */
    private int selectedPosition;
    /** Passed back with each click: "fuel" (the default) or "tagtype". */
    private String type = "fuel";

    public Fuel_Type_Adapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public Fuel_Type_Adapter(Context context, ArrayList<String> radioText, String strWhichScreen) {
        this.mInflater = LayoutInflater.from(context);
        this.radioText = radioText;
        this.strWhichScreen = strWhichScreen;
    }

    public Fuel_Type_Adapter(Context context, ArrayList<String> radioText, String strWhichScreen, int selectedPosition) {
        this.mInflater = LayoutInflater.from(context);
        this.radioText = radioText;
        this.strWhichScreen = strWhichScreen;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Chains to the three-argument constructor, so selectedPosition stays 0.
     */
    public Fuel_Type_Adapter(Context context, ArrayList<String> radioText, String strWhichScreen, String type) {
        this(context, radioText, strWhichScreen);
        this.type = type;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_select_id_proof, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and text view in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.rbIDProofName.setText(radioText.get(position).toString());
        // Case-insensitive, so "edit" and "EDIT" both match; a null strWhichScreen throws here.
        if (strWhichScreen.equalsIgnoreCase("EDIT") || strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {
            if (position == selectedPosition) {
                if (type.equalsIgnoreCase("tagtype")) {
                    tempViewTag = holder.tvIDProofSelector;
                } else {
                    tempView = holder.tvIDProofSelector;
                }
                holder.tvIDProofSelector.setBackgroundResource(R.drawable.radiobtn);
            } else {
                // Needed because holders are recycled: a selector drawn as selected for an earlier
                // position is reset when the holder is rebound to another row.
                holder.tvIDProofSelector.setBackgroundResource(R.drawable.radiobtn_dselect);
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
        public TextView rbIDProofName;
        public TextView tvIDProofSelector;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                rbIDProofName = itemView.findViewById(R.id.rbIDProofName);
                tvIDProofSelector = itemView.findViewById(R.id.tvIDProofSelector);
                itemView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while adapter updates are pending, and
            // that value is passed on unchanged; with no listener set, taps do nothing.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), type);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, String type);
    }
}
