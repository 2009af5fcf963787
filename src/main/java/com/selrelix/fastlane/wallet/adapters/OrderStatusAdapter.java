/*
 * Lists order requests from a list of ModelOrderstatus, one card per entry. Binding splits the
 * request date into date and time labels, adds labels to the address, landmark, pincode, city, ID
 * and quantity fields, and colors the status text by keyword. Each holder keeps the status text's
 * original colors, so a recycled row whose status matches no keyword goes back to the layout
 * color. replaceScreen swaps in a fragment, and does so only when a FragmentManager was supplied.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.selrelix.fastlane.wallet.model.ModelOrderstatus;

import java.util.ArrayList;

public class OrderStatusAdapter extends RecyclerView.Adapter<OrderStatusAdapter.ViewHolder> implements View.OnClickListener {

    FragmentManager manager;
    ArrayList<ModelOrderstatus> arrayListTxnhist;
    private Context mContext;
    /**
     * Highest position bound so far; onBindViewHolder only ever raises it.
     */
    private int lastPosition = -1;

    public OrderStatusAdapter(Context mContext, ArrayList<ModelOrderstatus> arrayListTxnhist) {
        this.mContext = mContext;
        this.arrayListTxnhist = arrayListTxnhist;
    }

    public OrderStatusAdapter(Context mContext, ArrayList<ModelOrderstatus> arrayListTxnhist, FragmentManager manager) {
        this.mContext = mContext;
        this.arrayListTxnhist = arrayListTxnhist;
        this.manager = manager;

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.order_status_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the text views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The whole bind sits in one try. If a getter returns null, for example getReqDate, the
        // failure is printed and every field after it keeps the text of the row this view showed
        // before.
        try {
            ModelOrderstatus orderstatus = arrayListTxnhist.get(position);

            // getReqDate is split on "T": part 0 is the date and part 1 the time, so "dayTtime"
            // gives "day" and "time". With no "T", the time is left blank.
            String[] reqDate = orderstatus.getReqDate().split("T");
            holder.tvDate.setText("Date: " + reqDate[0]);
            holder.tvTime.setText("Time: " + (reqDate.length > 1 ? reqDate[1] : ""));

            holder.tvAddressLine1.setText(orderstatus.getAddressLine1());
            holder.tvAddressLine2.setText(orderstatus.getAddressLine2());
            holder.tvLandMark.setText("Landmark: " + orderstatus.getLandmark());
            holder.tvPinCode.setText("Pincode: " + orderstatus.getPinocode());
            holder.tvCity.setText("CIty: " + orderstatus.getCity());

            holder.tvRequestID.setText("ID: " + orderstatus.getID());

            holder.tvTagQuantity.setText("Tag Quantity: " + orderstatus.getQuantity());
            // Checked in this order and by substring, so the first match wins: a status containing
            // both "Pending" and "Verified" turns grey. A status matching none gets the layout's
            // default color.
            if (orderstatus.getCurrentStatus().contains("Pending")) {
                holder.tvCurrentStatus.setTextColor(mContext.getResources().getColor(R.color.grey_bgtext));
            } else if (orderstatus.getCurrentStatus().contains("Accepted") || orderstatus.getCurrentStatus().contains("Verified")) {
                holder.tvCurrentStatus.setTextColor(mContext.getResources().getColor(R.color.yellow));
            } else if (orderstatus.getCurrentStatus().contains("Rejected")) {
                holder.tvCurrentStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            } else if (orderstatus.getCurrentStatus().contains("Dispatched") || orderstatus.getCurrentStatus().contains("Completed") || orderstatus.getCurrentStatus().contains("Distributed")) {
                holder.tvCurrentStatus.setTextColor(mContext.getResources().getColor(R.color.new_splash_bg));
            } else {
                // Without this reset, a recycled row would keep the color of the status it showed
                // earlier.
                holder.tvCurrentStatus.setTextColor(holder.defaultStatusColors);
            }

            holder.tvCurrentStatus.setText(orderstatus.getCurrentStatus());

        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // Same fragment swap as the other adapters: arguments set, placed in R.id.container with
        // the tag and back-stack name "receipt". Exceptions are swallowed, so with a null manager
        // nothing happens.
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
        TextView tvDate, tvAddressLine1, tvAddressLine2, tvLandMark, tvPinCode, tvCity, tvTime, tvRequestID, tvTagQuantity, tvCurrentStatus;
        ColorStateList defaultStatusColors;


        public ViewHolder(View itemView) {
            super(itemView);

            llView = itemView.findViewById(R.id.llView);

            tvDate = itemView.findViewById(R.id.tvDate);
            tvAddressLine1 = itemView.findViewById(R.id.tvAddressLine1);
            tvAddressLine2 = itemView.findViewById(R.id.tvAddressLine2);
            tvLandMark = itemView.findViewById(R.id.tvLandMark);
            tvPinCode = itemView.findViewById(R.id.tvPinCode);
            tvCity = itemView.findViewById(R.id.tvCity);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvRequestID = itemView.findViewById(R.id.tvRequestID);
            tvTagQuantity = itemView.findViewById(R.id.tvTagQuantity);
            tvCurrentStatus = itemView.findViewById(R.id.tvCurrentStatus);
            // Read once when the holder is built, before any bind recolors it, so it holds the
            // layout's own colors for the fallback branch.
            defaultStatusColors = tvCurrentStatus.getTextColors();
        }

        @Override
        public void onClick(View v) {

        }
    }
}
