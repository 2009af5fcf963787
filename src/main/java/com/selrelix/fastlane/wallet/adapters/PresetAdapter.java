/*
 * Shows one card per vehicle preset in a RecyclerView and reports taps to a DataAdapterListner set
 * through setClickListener. onBindViewHolder builds each card from a ModelPreset: the vehicle
 * image by type ID, the tag badges, the favourite star, the fuel-signal dot, grey or white styling
 * and a preset label. filter rebuilds the static Fragment_PresetAmount.alPresetList from a
 * snapshot copied in the constructor and then redraws. The rows change only when the list passed
 * in as vehicleList is that same static list. replaceScreen swaps the container fragment through
 * the FragmentManager given at construction.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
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
import com.selrelix.fastlane.wallet.model.ModalVehicle;
import com.selrelix.fastlane.wallet.model.ModelPreset;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.views.preset.Fragment_PresetAmount;

import java.util.ArrayList;
import java.util.Locale;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ViewHolder> {

    /**
     * Holds only the most recently inflated row, because each onCreateViewHolder call overwrites
     * it.
     */
    View view;
    String strTxnType, strFuel, strWhichScreen;
    Context ctx;
    /**
     * Both binding and row taps write this, so it holds whichever position was bound or tapped
     * last.
     */
    int pos = 0;
    FragmentManager manager;
    private ArrayList<ModelPreset> vehicleList;
    public DataAdapterListner onClickListener;
    ModalVehicle[] vehicles;
    /**
     * Snapshot of alPresetList taken when the adapter was built. filter always searches this copy,
     * so presets added to the static list later are dropped by the next filter call.
     */
    private ArrayList<ModelPreset> arraylist;

    /**
     * Each of the three tap targets reports through its own method: the whole row, Set Preset and
     * Stop Fueling.
     */
    public interface DataAdapterListner {
        void setPresetOnClick(View view, int position);

        void itemViewOnClick(View view, int position);

        void stopFuelOnClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView ivVehicle, ivFav, ivDot;
        public TextView tvVehicleNo, tvMake, tvFuelType, tvPreset, tvSetPreset, tvStopFueling, tvTagged, tvStickerTagged;
        public LinearLayout llMain;
        /**
         * Keeps the layout's original sticker label, so a reused row that last showed "Keychain"
         * can be set back to it.
         */
        public CharSequence stickerTagText;

        public ViewHolder(View view) {
            super(view);
            ivVehicle = (ImageView) view.findViewById(R.id.ivVehicle);
            tvVehicleNo = (TextView) view.findViewById(R.id.tvVehicleNo);
            tvMake = (TextView) view.findViewById(R.id.tvMake);
            tvFuelType = (TextView) view.findViewById(R.id.tvFuelType);
            tvPreset = (TextView) view.findViewById(R.id.tvPreset);
            tvSetPreset = (TextView) view.findViewById(R.id.tvSetPreset);
            tvStopFueling = (TextView) view.findViewById(R.id.tvStopFueling);
            ivFav = (ImageView) view.findViewById(R.id.ivFav);
            llMain = (LinearLayout) view.findViewById(R.id.llMain);
            ivDot = (ImageView) view.findViewById(R.id.ivDot);
            tvTagged = view.findViewById(R.id.tvTagged);
            tvStickerTagged = view.findViewById(R.id.tvStickerTagged);
            stickerTagText = tvStickerTagged.getText();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onClickListener != null) {
                // getAdapterPosition is read at tap time, so it reflects any moves since binding.
                // The tap is skipped when no listener has been set.
                onClickListener.itemViewOnClick(view, getAdapterPosition());
            }
            pos = getAdapterPosition();
        }
    }

    /**
     * The search snapshot is copied here, so alPresetList must already hold the full list before
     * the adapter is created.
     */
    public PresetAdapter(Context ctx, FragmentManager manager, ArrayList<ModelPreset> vehicleList) {
        this.ctx = ctx;
        this.strWhichScreen = strWhichScreen;
        this.manager = manager;
        this.vehicleList = vehicleList;
        this.strTxnType = strTxnType;

        arraylist = new ArrayList<>();
        arraylist.addAll(Fragment_PresetAmount.alPresetList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_preset_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        pos = position;

        // Type IDs not listed below leave the image unchanged. A null ID throws, because toString
        // is called on it.
        switch (vehicleList.get(position).getVehicleTypeID().toString()) {

            case "1013":
                holder.ivVehicle.setImageResource(R.drawable.two_wheeler);
                break;

            case "1015":
                holder.ivVehicle.setImageResource(R.drawable.smallcar);
                break;

            case "1016":
                holder.ivVehicle.setImageResource(R.drawable.sedan);
                break;

            case "1017":
                holder.ivVehicle.setImageResource(R.drawable.suv);
                break;

            case "1018":
                holder.ivVehicle.setImageResource(R.drawable.commercial);
                break;

            case "1445":
                holder.ivVehicle.setImageResource(R.drawable.sedan);
                break;

            case "1446":
                holder.ivVehicle.setImageResource(R.drawable.suv);
                break;

            case "1447":
                holder.ivVehicle.setImageResource(R.drawable.commercial);
                break;
        }

        // When the sticker and key-tag flags are both "true", the sticker badge wins with the
        // layout text. "Keychain" shows only when the sticker flag is not "true".
        if (vehicleList.get(position).getIsTagIssued().equalsIgnoreCase("true")) {
            holder.tvTagged.setVisibility(View.VISIBLE);
        }
        if (vehicleList.get(position).getIsStickerTagIssued().equalsIgnoreCase("true")) {
            holder.tvStickerTagged.setVisibility(View.VISIBLE);
            holder.tvStickerTagged.setText(holder.stickerTagText);
        } else if (vehicleList.get(position).getIsKeyTagTagIssued().equalsIgnoreCase("true")) {
            holder.tvStickerTagged.setVisibility(View.VISIBLE);
            holder.tvStickerTagged.setText("Keychain");
        }
        // Both badges are hidden only when all three flags read exactly "false", ignoring case.
        if (vehicleList.get(position).getIsTagIssued().equalsIgnoreCase("false") && vehicleList.get(position).getIsStickerTagIssued().equalsIgnoreCase("false") && vehicleList.get(position).getIsKeyTagTagIssued().equalsIgnoreCase("false")) {
            holder.tvTagged.setVisibility(View.GONE);
            holder.tvStickerTagged.setVisibility(View.GONE);
        }

        holder.tvVehicleNo.setText(vehicleList.get(position).getVcrVehicleno());
        holder.tvSetPreset.setVisibility(View.VISIBLE);
        holder.tvMake.setText(vehicleList.get(position).getMakeName());
        holder.tvFuelType.setText(vehicleList.get(position).getVcrFuelType());
        // Shown only for favourite presets.
        if (vehicleList.get(position).getSHOWFAVOURITEPRESET().toString().equalsIgnoreCase("1"))
            holder.ivFav.setVisibility(View.VISIBLE);
        else
            holder.ivFav.setVisibility(View.GONE);
        // Any signal other than RED, YELLOW or GREEN leaves the dot as it was. A null signal
        // throws, because a switch on a String calls hashCode.
        switch (vehicleList.get(position).getFuelSignal()) {
            case "RED":
                holder.ivDot.setVisibility(View.VISIBLE);
                holder.ivDot.setBackgroundResource(R.drawable.reddot);
                break;

            case "YELLOW":
                holder.ivDot.setVisibility(View.VISIBLE);
                holder.ivDot.setBackgroundResource(R.drawable.yellowdot);
                break;

            case "GREEN":
                holder.ivDot.setVisibility(View.VISIBLE);
                holder.ivDot.setBackgroundResource(R.drawable.greendot);
                break;
        }

        // Amount "-1.0" together with quantity "-1" greys the card, and the same pair selects the
        // "Stop Fueling" label below. The check compares text, so an amount rendered as "-1" would
        // not match.
        if (vehicleList.get(position).getPresetAmount().toString().equalsIgnoreCase("-1.0") && vehicleList.get(position).getPresetQty().toString().equalsIgnoreCase("-1")) {
            holder.llMain.setBackgroundResource(R.drawable.rounded_edittext_with_grey_background);
            holder.tvStopFueling.setBackgroundResource(R.drawable.rounded_edittext_with_grey_background);
            holder.tvStopFueling.setTextColor(ctx.getResources().getColor(R.color.grey_bgtext));
        } else {
            holder.llMain.setBackgroundResource(R.drawable.rounded_button_with_white_background);
            holder.tvStopFueling.setBackgroundResource(R.drawable.rounded_button_with_red_border);
            holder.tvStopFueling.setTextColor(ctx.getResources().getColor(R.color.red));
        }
        // Full Tank wins over every other label. parseDouble runs only when FullTank is "1" and
        // throws on a non-numeric amount. Any other type means no preset, which a recycled row must
        // show too.
        if (vehicleList.get(position).getFullTank().toString().equalsIgnoreCase("1") && Double.parseDouble(vehicleList.get(position).getPresetAmount().toString()) == 0) {
            holder.tvPreset.setText("Full Tank");
        } else if (vehicleList.get(position).getPresetAmount().toString().equalsIgnoreCase("-1.0") && vehicleList.get(position).getPresetQty().toString().equalsIgnoreCase("-1")) {
            holder.tvPreset.setText("Stop Fueling");
        } else if (vehicleList.get(position).getPresetType().equalsIgnoreCase("R.s.")) {
            // Rupee presets put the sign before the amount, and litre presets put "L" after the
            // quantity; for example, type "Ltr." with quantity 20 shows "20L".
            holder.tvPreset.setText("\u20B9 " + vehicleList.get(position).getPresetAmount());
        } else if (vehicleList.get(position).getPresetType().equalsIgnoreCase("Ltr.")) {
            holder.tvPreset.setText(vehicleList.get(position).getPresetQty() + "L");
        } else {
            holder.tvPreset.setText("No preset");
        }

        // Passes the position captured when the row was bound, not the adapter position at tap
        // time.
        holder.tvSetPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.setPresetOnClick(v, position);
            }
        });

        // passes the item view of the clicked row
        holder.tvStopFueling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.stopFuelOnClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return vehicleList.size();
    }

    /**
     * Keeps records whose vehicle number, fuel type or make contains the query, comparing
     * case-insensitively in the default locale; a null field is simply not matched. An empty query
     * restores the whole snapshot. Exceptions are printed and swallowed, so a failure inside the
     * loop leaves the list holding only the matches found so far.
     */
    public void filter(String result) {
        try {
            String charText = result.toLowerCase(Locale.getDefault());
            // Clearing first means the static list holds only matches until the next call.
            Fragment_PresetAmount.alPresetList.clear();

            if (charText.length() == 0) {
                Fragment_PresetAmount.alPresetList.addAll(arraylist);
            } else {
                try {
                    for (ModelPreset record : arraylist) {
                        if ((record.getVcrVehicleno() != null && record.getVcrVehicleno().toLowerCase(Locale.getDefault()).contains(charText)) || (record.getVcrFuelType() != null && record.getVcrFuelType().toLowerCase(Locale.getDefault()).contains(charText)) || (record.getMakeName() != null && record.getMakeName().toLowerCase(Locale.getDefault()).contains(charText))) {
                            Fragment_PresetAmount.alPresetList.add(record);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.e("sizeaftersearch", Fragment_PresetAmount.alPresetList.size() + "");

            // Redraws every row, because the list may have shrunk or grown by any amount.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setClickListener(DataAdapterListner itemClickListener) {
        this.onClickListener = itemClickListener;
    }

    /**
     * Arguments are attached before the transaction commits. The fragment replaces whatever is in
     * R.id.container under the tag "VehicleMake", and the step goes onto the back stack named
     * "first", so Back returns to the current screen. commit runs asynchronously and throws if it
     * is called after the activity has saved its state.
     */
    public void replaceScreen(Fragment mFragment, Bundle mBundle) {
        mFragment.setArguments(mBundle);
        FragmentTransaction mFragmentTransaction = manager.beginTransaction();
        mFragmentTransaction.replace(R.id.container, mFragment, "VehicleMake");
        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        mFragmentTransaction.addToBackStack("first");
        mFragmentTransaction.commit();
    }
}
