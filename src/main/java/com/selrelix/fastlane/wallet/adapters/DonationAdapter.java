package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;

import java.util.ArrayList;

/**
 * One text row per string. A tap reports the row's position to the listener.
 */
public class DonationAdapter extends RecyclerView.Adapter<DonationAdapter.ViewHolder> {

    ArrayList<String> alPaymentOptions = new ArrayList<>();
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public DonationAdapter(Context context, ArrayList<String> data) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied. Later changes to it appear only after a notify
        // call on this adapter.
        this.alPaymentOptions = data;
    }

    // Attach View and returns the View
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_donate_option, parent, false);
        return new ViewHolder(view);
    }

    // binds the data with views
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.description.setText(alPaymentOptions.get(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return alPaymentOptions.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvIDProofSelector, description;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                description = itemView.findViewById(R.id.description);
                itemView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            // The position can be NO_POSITION (-1) if the data changed and layout has not run yet.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the caller to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
