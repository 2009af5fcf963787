/*
 * Lists fuel pumps with their prices in a RecyclerView, drawing each row from four parallel lists
 * (pump name, pipe-delimited prices, latitude, longitude) that share one index. The row count
 * follows the price list, so the other three must be at least as long. Tapping a row's directions
 * area or its directions text opens the map screen with that pump's coordinates and name as
 * extras. removeItem drops the same index from all four lists to keep them aligned.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.map.MapsActivity;

import java.util.ArrayList;

public class FuelPriceAdapter extends RecyclerView.Adapter<FuelPriceAdapter.ViewHolder> {

    Context context;
    FragmentManager manager;
    /**
     * The constructor swaps these initial empty lists for the caller's list objects, so removeItem
     * also changes the caller's lists.
     */
    private ArrayList alPumpName = new ArrayList();
    private ArrayList alFuelPrice = new ArrayList();
    private ArrayList alLat = new ArrayList();
    private ArrayList alLan = new ArrayList();
    View view;
    /**
     * Overwritten on every bind, so it holds the most recently bound position, not the row that
     * gets clicked.
     */
    int pos;
    String strTxnType;
    private ArrayList listOfFirstName = new ArrayList();

    public FuelPriceAdapter(Context context, FragmentManager manager, ArrayList alPumpName, ArrayList alFuelPrice, ArrayList alLat, ArrayList alLan) {
        this.context = context;
        this.manager = manager;
        this.alPumpName = alPumpName;
        this.alFuelPrice = alFuelPrice;
        this.alLat = alLat;
        this.alLan = alLan;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fuel_price_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        pos = position;
        holder.tvPumpName.setText(alPumpName.get(position).toString());
        // split takes a regular expression, so the pipe is escaped to match literally: "1|2|3|4"
        // gives tv1 "1" through tv4 "4". Fewer than four fields, including trailing empty ones
        // that split drops (as in "1|2|3|"), throws ArrayIndexOutOfBoundsException, which nothing
        // here catches.
        holder.tv1.setText(alFuelPrice.get(position).toString().split("\\|")[0]);
        holder.tv2.setText(alFuelPrice.get(position).toString().split("\\|")[1]);
        holder.tv3.setText(alFuelPrice.get(position).toString().split("\\|")[2]);
        holder.tv4.setText(alFuelPrice.get(position).toString().split("\\|")[3]);

        // Each row opens the map for its own pump
        holder.llDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured position picks the pump's entries, and the coordinates go out as
                // strings taken with toString from the list entries.
                Intent intent = new Intent(context, MapsActivity.class);
                intent.putExtra("WHICHSCREEN", "FUELPRICES");
                intent.putExtra("MarkerLat", alLat.get(position).toString());
                intent.putExtra("MarkerLong", alLan.get(position).toString());
                intent.putExtra("MarkerName", alPumpName.get(position).toString());
                context.startActivity(intent);
            }
        });
        holder.tvDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MapsActivity.class);
                intent.putExtra("WHICHSCREEN", "FUELPRICES");
                intent.putExtra("MarkerLat", alLat.get(position).toString());
                intent.putExtra("MarkerLong", alLan.get(position).toString());
                intent.putExtra("MarkerName", alPumpName.get(position).toString());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return alFuelPrice.size();
    }

    public void addItem(String name) {
        // The new string is split on pipes when its row binds, so it needs at least four fields.
        alFuelPrice.add(name);
        notifyItemInserted(alFuelPrice.size() - 1);
    }

    /**
     * Removes the row from all four lists, so they stay in step with each other. The range
     * change rebinds later rows so their captured positions match their new indices.
     */
    public void removeItem(int position) {
        alFuelPrice.remove(position);
        alPumpName.remove(position);
        alLat.remove(position);
        alLan.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, alFuelPrice.size());
    }

    public void replaceScreen(Fragment fragment, Bundle bundle) {
        // Tags the fragment "VehicleMake" but names the back-stack entry "first", so finding it by
        // tag and popping by name use different strings. With no try here, a null manager throws
        // to the caller.
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "VehicleMake");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("first");
        fragmentTransaction.commit();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPumpName, tv1, tv2, tv3, tv4, tvDirections;
        ImageView ivDirections;
        LinearLayout llDirections;

        public ViewHolder(View view) {
            super(view);
            tvPumpName = view.findViewById(R.id.tvPumpName);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            llDirections = view.findViewById(R.id.llDirections);
            tvDirections = view.findViewById(R.id.tvDirections);
            ivDirections = view.findViewById(R.id.ivDirections);
        }
    }
}
