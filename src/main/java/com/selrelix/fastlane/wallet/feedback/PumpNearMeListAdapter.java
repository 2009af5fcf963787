package com.selrelix.fastlane.wallet.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;

import org.json.JSONArray;

/**
 * Shows one row per JSON object in pump_list. Row positions equal array indexes, so the click
 * position maps back to the caller's array.
 */
public class PumpNearMeListAdapter extends RecyclerView.Adapter<PumpNearMeListAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private PumpNearMeListAdapter.ItemClickListener mClickListener;
    JSONArray pump_list;

    // data is passed into the constructor
    public PumpNearMeListAdapter(Context context, JSONArray pmp_list) {
        this.mInflater = LayoutInflater.from(context);

        pump_list = pmp_list;
    }

    // inflates the row layout from xml when needed
    @Override
    public PumpNearMeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_pump_details, parent, false);
        return new PumpNearMeListAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(PumpNearMeListAdapter.ViewHolder holder, int position) {

        // If a key is missing, the fields bound before it show the new outlet. The fields after it
        // stay empty.
        holder.tvName.setText("");
        holder.tvAddress.setText("");
        holder.Distance.setText("");
        holder.tvUntil.setText("");
        holder.tvFuelRate.setText("");
        try {

            holder.tvName.setText(pump_list.getJSONObject(position).getString("Name"));
            holder.tvAddress.setText(pump_list.getJSONObject(position).getString("Address"));
            holder.Distance.setText(pump_list.getJSONObject(position).getString("DistanceKm"));
            // For example, a close time of "22:00" shows as "Until 22:00".
            holder.tvUntil.setText("Until " + pump_list.getJSONObject(position).getString("outletClosetime"));


            holder.tvFuelRate.setText(pump_list.getJSONObject(position).getString("FuelType_with_Price"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return pump_list.length();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvName, tvAddress, Distance, tvUntil, tvFuelRate;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            Distance = itemView.findViewById(R.id.Distance);
            tvUntil = itemView.findViewById(R.id.tvUntil);

            tvFuelRate = itemView.findViewById(R.id.tvFuelRate);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The listener gets getAdapterPosition(), which is RecyclerView.NO_POSITION (-1) when
            // the row has no current adapter position.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the listener to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
