/*
 * Binds each PaymentDetail to Android's built-in two-line row. onCreateViewHolder inflates
 * simple_list_item_2, the ViewHolder finds text1 and text2 and listens for clicks, and
 * onBindViewHolder fills them for a position. Holders read the listener from the outer adapter's
 * field at click time, so setClickListener can be called or replaced after rows already exist.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.model.PaymentDetail;

import java.util.ArrayList;

/**
 * Saved payment details (cards), one row each: label or name above the card number. A tap on a
 * row goes to the ItemClickListener.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ViewHolder> {

    ArrayList<PaymentDetail> alPaymentList;
    private ItemClickListener mClickListener;

    public CardListAdapter(ArrayList<PaymentDetail> alPaymentList) {
        // A null list is replaced by an empty one, so getItemCount returns 0 and binding never
        // starts.
        this.alPaymentList = alPaymentList == null ? new ArrayList<PaymentDetail>() : alPaymentList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PaymentDetail card = alPaymentList.get(position);
        String label = card.getCustomerCardLabel();
        // A null or empty label falls back to the card name; for example, label "" with name
        // "Travel card" shows "Travel card".
        holder.tvCardName.setText(label == null || label.isEmpty() ? card.getCustomerCardName() : label);
        holder.tvCardNo.setText(card.getCustomerCardNo());
    }

    @Override
    public int getItemCount() {
        return alPaymentList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvCardName, tvCardNo;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCardName = itemView.findViewById(android.R.id.text1);
            tvCardNo = itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks made before a listener is set are dropped. getAdapterPosition gives the row's
            // current position, which can be RecyclerView.NO_POSITION while the data is changing.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
