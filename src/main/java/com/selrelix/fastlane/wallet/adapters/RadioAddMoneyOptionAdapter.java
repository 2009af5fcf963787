/*
 * Shows one row per string code, inflating the radio_addmoney_option layout and setting the row's
 * icon from that code. A tap on a row goes through ViewHolder.onClick to the ItemClickListener, if
 * one was set with setClickListener, along with the row's adapter position. The RecyclerView reads
 * getItemCount and onBindViewHolder from radioText, so the adapter must be built with one of the
 * list-taking constructors before it is attached.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;

import java.util.ArrayList;

public class RadioAddMoneyOptionAdapter extends RecyclerView.Adapter<RadioAddMoneyOptionAdapter.ViewHolder>
{

    /**
     * Codes shown one per row; it is only set by the two constructors that take a list and stays
     * null with the Context-only one.
     */
    ArrayList<String> radioText;
    /**
     * tempViewTag is overwritten on every bind, so it holds the selector view of the row bound
     * most recently, which is not necessarily a visible or selected row.
     */
    public View tempView,tempViewTag;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private String strWhichList, strWhichScreen;
    private int selectedPosition;
    // data is passed into the constructor
    public RadioAddMoneyOptionAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }
    public RadioAddMoneyOptionAdapter(Context context, ArrayList<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.radioText = data;
    }

    // data is passed into the constructor
    public RadioAddMoneyOptionAdapter(Context context, ArrayList<String> data, String strWhichScreen, int position) {
        this.mInflater = LayoutInflater.from(context);
        this.radioText = data;
        this.strWhichScreen = strWhichScreen;
        selectedPosition = position;
        strWhichList = "fuel";
    }
    // inflates the row layout from xml when needed
    @Override
    public RadioAddMoneyOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.radio_addmoney_option, parent, false);
        return new RadioAddMoneyOptionAdapter.ViewHolder(view);
    }

    // binds the payment option icon in each row
    @Override
    public void onBindViewHolder(RadioAddMoneyOptionAdapter.ViewHolder holder, int position)
    {
        // Only the three codes below set an image. Any other code leaves the image from the layout
        // or from the row this recycled view showed before.
        tempViewTag = holder.tvIDProofSelector;
        switch (radioText.get(position).toString())
        {
            case "1601":
                holder.rbIDProofName.setImageResource(R.drawable.ongo_pg);
                break;
            case "1602":
                holder.rbIDProofName.setImageResource(R.drawable.cc_avenue);
                break;
            case "1607":
                holder.rbIDProofName.setImageResource(R.drawable.cashfree);
                break;
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return radioText.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ImageView rbIDProofName;
        public TextView tvIDProofSelector;

        public ViewHolder(View itemView) {
            super(itemView);
            try
            {
                // If a lookup throws, the stack trace is printed and the click listener below is
                // not attached, so that row does not report taps.
                rbIDProofName = itemView.findViewById(R.id.rbIDProofName);
                tvIDProofSelector = itemView.findViewById(R.id.tvIDProofSelector);

                itemView.setOnClickListener(this);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed, so listeners should check the position before indexing the list.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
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
