/*
 * Shows nearby fuel pumps as cards with name, address, distance, closing time and up to four fuel
 * prices. Each card has Share and Directions buttons that hand off to other apps through intents.
 * Rows come from the list passed to the constructor. filter rebuilds the static
 * Fragment_NearMe_List.pumpList from a snapshot and redraws, so search results appear only when
 * that static list is the one being shown.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.model.ModNearbyPump;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.views.Fragment_NearMe_List;

import java.util.ArrayList;
import java.util.Locale;

public class PumpsAdapter extends RecyclerView.Adapter<PumpsAdapter.MyViewHolder> {

    Context mContext;
    private LayoutInflater inflater;
    private ArrayList<ModNearbyPump> nearbyPumps;
    /**
     * Snapshot of pumpList taken at construction. filter always searches this copy.
     */
    private ArrayList<ModNearbyPump> arraylist;
    int position;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFuel1, tvFuel2, tvFuel3, tvFuel4, Distance, tvName, tvAddress, tvUntil, tvShare, tvDirections, tvDisclamer;

        MyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            Distance = (TextView) itemView.findViewById(R.id.Distance);
            tvUntil = (TextView) itemView.findViewById(R.id.tvUntil);
            tvShare = (TextView) itemView.findViewById(R.id.tvShare);
            tvDirections = (TextView) itemView.findViewById(R.id.tvDirections);
            tvFuel1 = (TextView) itemView.findViewById(R.id.tvFuel1);
            tvFuel2 = (TextView) itemView.findViewById(R.id.tvFuel2);
            tvFuel3 = (TextView) itemView.findViewById(R.id.tvFuel3);
            tvFuel4 = (TextView) itemView.findViewById(R.id.tvFuel4);
            tvDisclamer = (TextView) itemView.findViewById(R.id.tvDisclamer);
            // Selecting the view is what starts marquee scrolling on a TextView whose layout sets
            // ellipsize to marquee.
            tvDisclamer.setSelected(true);
        }
    }

    public PumpsAdapter(Context mContext, ArrayList<ModNearbyPump> nearbyPumps) {
        this.inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.nearbyPumps = nearbyPumps;

        this.arraylist = new ArrayList<>();
        // pumpList must already be filled when the adapter is built, or filter has nothing to
        // search.
        arraylist.addAll(Fragment_NearMe_List.pumpList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pump_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Justification needs API 26, and the value 1 is inter-word justification. Older devices
        // keep the layout's default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.tvAddress.setJustificationMode(1);
        }
        holder.tvName.setText(nearbyPumps.get(position).getName());
        holder.tvAddress.setText(nearbyPumps.get(position).getAddress());
        holder.Distance.setText(nearbyPumps.get(position).getDistanceKm());
        holder.tvShare.setText("SHARE");
        this.position = position;

        holder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the name and address as plain text through the system chooser, using the
                // position captured when the row was bound.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = nearbyPumps.get(position).getName() + "\n" + nearbyPumps.get(position).getAddress();
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Fastlane Pump");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                nearbyPumps.get(position).getLat();
                nearbyPumps.get(position).getLong();
                nearbyPumps.get(position).getLat();
                nearbyPumps.get(position).getLong();
                mContext.startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            }
        });
        holder.tvUntil.setText("Until " + nearbyPumps.get(position).getOutletClosetime());

        // Type and price are parallel pipe-separated lists, paired by index. The pipe is escaped
        // because split takes a regex. With "Petrol|Diesel", index 2 throws and only the rows
        // after the two already filled are hidden.
        int filled = 0;
        // All four rows are shown first, because a recycled card may have hidden some of them.
        holder.tvFuel1.setVisibility(View.VISIBLE);
        holder.tvFuel2.setVisibility(View.VISIBLE);
        holder.tvFuel3.setVisibility(View.VISIBLE);
        holder.tvFuel4.setVisibility(View.VISIBLE);
        try {
            holder.tvFuel1.setText(nearbyPumps.get(position).getFuelType().split("\\|")[0] + " : " + nearbyPumps.get(position).getFuelPrice().split("\\|")[0]);
            filled = 1;
            holder.tvFuel2.setText(nearbyPumps.get(position).getFuelType().split("\\|")[1] + " : " + nearbyPumps.get(position).getFuelPrice().split("\\|")[1]);
            filled = 2;
            holder.tvFuel3.setText(nearbyPumps.get(position).getFuelType().split("\\|")[2] + " : " + nearbyPumps.get(position).getFuelPrice().split("\\|")[2]);
            filled = 3;
            holder.tvFuel4.setText(nearbyPumps.get(position).getFuelType().split("\\|")[3] + " : " + nearbyPumps.get(position).getFuelPrice().split("\\|")[3]);
        } catch (Exception e) {
            // A null type or price list throws before any row is filled, so filled stays 0 and all
            // four rows are hidden.
            holder.tvFuel1.setVisibility(filled > 0 ? View.VISIBLE : View.GONE);
            holder.tvFuel2.setVisibility(filled > 1 ? View.VISIBLE : View.GONE);
            holder.tvFuel3.setVisibility(filled > 2 ? View.VISIBLE : View.GONE);
            holder.tvFuel4.setVisibility(View.GONE);
        }

        holder.tvDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a maps link with the pump's latitude and longitude as the destination
                // (daddr), letting the system choose an app that handles it.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&daddr=" + nearbyPumps.get(position).getLat() + "," + nearbyPumps.get(position).getLong()));
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nearbyPumps.size();
    }

    /**
     * Keeps pumps whose name, address or city contains the lowercased query, and an empty query
     * restores the full snapshot. There is no null check or catch here, so a null name, address or
     * city throws out of the method after the static list has already been cleared.
     */
    public void filter(String result) {
        String charText = result.toLowerCase(Locale.getDefault());
        Fragment_NearMe_List.pumpList.clear();

        if (charText.length() == 0) {
            Fragment_NearMe_List.pumpList.addAll(arraylist);
        } else {
            for (ModNearbyPump record : arraylist) {
                if (record.getName().toLowerCase(Locale.getDefault()).contains(charText) || record.getAddress().toLowerCase(Locale.getDefault()).contains(charText) || record.getCity().toLowerCase(Locale.getDefault()).contains(charText)) {
                    Fragment_NearMe_List.pumpList.add(record);
                }
            }
        }
        Log.e("sizeaftersearch", Fragment_NearMe_List.pumpList.size() + "");
        // Redraws every row, because the match count can differ by any amount from the previous
        // list.
        notifyDataSetChanged();
    }
}
