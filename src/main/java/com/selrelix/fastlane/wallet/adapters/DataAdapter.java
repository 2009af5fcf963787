/*
 * Shows the user's vehicles as RecyclerView rows, each with its number, date added, make, fuel
 * type, a picture chosen by vehicle type and badges for issued tags. A checkbox appears on the
 * REQUESTTAG screen. Checkbox and row clicks go to a DataAdapterListner, and the edit icon opens
 * FragmentAddVehicle through the FragmentManager. filter() rebuilds the static
 * Fragment_MyVehicle.vehicleList from a copy taken in the constructor and then refreshes the rows,
 * so the rows follow it only when that static list is the one passed in as vehicleList.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.model.ModalVehicle;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.views.Fragment_NearMe_List;
import com.selrelix.fastlane.wallet.views.vehicleFlow.FragmentAddVehicle;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_MyVehicle;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for the list of vehicles
 */
public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
    ModalVehicle[] vehicles;
    /**
     * Rows come from this list in bind and getItemCount, so any change to it needs a notify call
     * before it shows.
     */
    private ArrayList<ModalVehicle> vehicleList;
    /**
     * Full copy of the vehicles, made once in the constructor; filter() reads from it and never
     * changes it, so an empty query can restore every vehicle.
     */
    private ArrayList<ModalVehicle> arraylist;
    /**
     * Used only by replaceScreen to swap fragments when a row's edit icon is tapped.
     */
    FragmentManager manager;
    public DataAdapterListner onClickListener;
    View view;
    int pos = 0;
    String strFuel;
    /**
     * Compared in bind without a null check, so it must be non-null; only "REQUESTTAG" (any case)
     * changes anything.
     */
    String strWhichScreen;
    String strTxnType;

    public DataAdapter(FragmentManager manager, ArrayList<ModalVehicle> vehicleList, String strWhichScreen, String strTxnType) {
        this.strWhichScreen = strWhichScreen;
        this.manager=manager;
        this.vehicleList=vehicleList;
        this.strTxnType = strTxnType;

        arraylist = new ArrayList<ModalVehicle>();
        // The copy is taken from the static Fragment_MyVehicle.vehicleList, not from the
        // vehicleList argument, and it keeps the contents as they are at this moment.
        arraylist.addAll(Fragment_MyVehicle.vehicleList);
    }


    // Function for initializing the view
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder myViewHolder;
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_row_item, parent, false);
        myViewHolder = new ViewHolder(view);
        return myViewHolder;
    }

    // Filling up the view with data
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        pos = position;

        // Only ever made visible here; on other screens the checkbox keeps whatever visibility the
        // layout gives it.
        if (strWhichScreen.equalsIgnoreCase("REQUESTTAG")) {
            holder.chkBox.setVisibility(View.VISIBLE);
        }

        holder.tvVehicleNo.setText(vehicleList.get(position).getVcrVehicleno());
        holder.tvDate.setText("Added Since " + vehicleList.get(position).getRegDate());
        // The flags are strings compared case-insensitively with "true", so "TRUE" counts, and a
        // null flag throws because it is the receiver.
        if (vehicleList.get(position).getIsTagIssued().equalsIgnoreCase("true")) {
            holder.tvTagged.setVisibility(View.VISIBLE);
            holder.tvTagged.setText("TAG");
        } else {
            holder.tvTagged.setVisibility(View.GONE);
        }

        // The sticker flag wins over the keychain flag, so a vehicle with both set shows "Sticker"
        // only.
        if (vehicleList.get(position).getIsStickerTagIssued().equalsIgnoreCase("true")) {
            holder.tvStickerTagged.setVisibility(View.VISIBLE);
            holder.tvStickerTagged.setText("Sticker");
        } else if (vehicleList.get(position).getIsKeyTagTagIssued().equalsIgnoreCase("true")) {
            holder.tvStickerTagged.setVisibility(View.VISIBLE);
            holder.tvStickerTagged.setText("Keychain");
        } else {
            holder.tvStickerTagged.setVisibility(View.GONE);
        }

        // Set on every bind so a reused row doesn't keep the previous vehicle's tick.
        if (vehicleList.get(position).getChecked()) {
            holder.chkBox.setChecked(true);
        } else {
            holder.chkBox.setChecked(false);
        }
        holder.tvMake.setText(vehicleList.get(position).getMakeName());

        strFuel = vehicleList.get(position).getVcrFuelType();
        holder.tvFuelType.setText(strFuel);

        // Each type ID maps to one drawable, and several pairs of IDs share a picture; an ID not
        // listed leaves the image as it was.
        switch (vehicleList.get(position).getVehicleTypeID()) {
            case 1013:
                holder.ivVehicle.setImageResource(R.drawable.two_wheeler);
                break;
            case 1015:
                holder.ivVehicle.setImageResource(R.drawable.smallcar);
                break;
            case 1016:
            case 1445:
                holder.ivVehicle.setImageResource(R.drawable.sedan);
                break;
            case 1017:
            case 1446:
                holder.ivVehicle.setImageResource(R.drawable.suv);
                break;
            case 1018:
            case 1447:
                holder.ivVehicle.setImageResource(R.drawable.commercial);
                break;
            default:
                break;
        }
        // The listener captures this bind's position and reads isChecked() after the click has
        // already toggled the box, so the callback gets the new state.
        holder.chkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the row click, there is no null check here, so setClickListener must be
                // called before a checkbox can be tapped.
                onClickListener.chkBoxOnClick(v, position, holder.chkBox.isChecked());
            }
        });
        // The edit icon opens the vehicle in FragmentAddVehicle's EDIT mode, with the keys it and
        // Fragment_Confirm (VEHICLEUPDATE) read.
        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModalVehicle vehicle = vehicleList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("WHICHSCREEN", "EDIT");
                // Numeric IDs go in as strings, so the receiver must parse them back.
                bundle.putString("VehicleID", String.valueOf(vehicle.getVehicleID()));
                bundle.putString("vehicleNo", vehicle.getVcrVehicleno());
                bundle.putString("type", String.valueOf(vehicle.getVehicleTypeID()));
                bundle.putString("make", vehicle.getMakeName());
                bundle.putString("makeID", String.valueOf(vehicle.getMake()));
                bundle.putString("fuel", String.valueOf(vehicle.getFuelTypeID()));
                bundle.putString("fuelName", vehicle.getVcrFuelType());
                bundle.putString("tag", vehicle.getIsTagIssued());
                bundle.putString("tagID", vehicle.getTagID());
                bundle.putString("stickerTag", vehicle.getIsStickerTagIssued());
                bundle.putString("KEYTAG", vehicle.getIsKeyTagTagIssued());
                bundle.putString("StickertagID", vehicle.getStickerTagID());
                replaceScreen(new FragmentAddVehicle(), bundle);
            }
        });
    }

    // Number of vehicles in the list
    @Override
    public int getItemCount() {
        return vehicleList.size();
    }

    // View holder class
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llItem;
        TextView tvDate, tvTagged, tvStickerTagged, tvMake, tvFuelType, tvVehicleNo;
        ImageView ivVehicle, ivEdit;
        CheckBox chkBox;

        // Function for initializing the variables in a constructor
        public ViewHolder(View view) {
            super(view);
            llItem = view.findViewById(R.id.llItem);
            tvVehicleNo = view.findViewById(R.id.tvVehicleNo);
            tvDate = view.findViewById(R.id.tvDate);
            tvMake = view.findViewById(R.id.tvMake);
            tvFuelType = view.findViewById(R.id.tvFuelType);
            tvTagged = view.findViewById(R.id.tvTagged);
            ivVehicle = view.findViewById(R.id.ivVehicle);
            ivEdit = view.findViewById(R.id.ivEdit);
            tvStickerTagged = view.findViewById(R.id.tvStickerTagged);
            chkBox = view.findViewById(R.id.chkBox);
            // The whole row is the click target; the checkbox and edit icon have their own
            // listeners set in bind.
            view.setOnClickListener(this);
        }

        // Reports item clicks to the listener
        @Override
        public void onClick(View v) {
            // getAdapterPosition() reflects the row's current place in the list and is
            // RecyclerView.NO_POSITION (-1) while the adapter's data is being changed.
            if (onClickListener != null)
                onClickListener.itemViewOnClick(v, getAdapterPosition());

            pos = getAdapterPosition();
        }
    }

    // Filters vehicles by number, fuel type or make
    public void filter(String charText) {
        try {
            // Only the query is lowercased here; each field is lowercased in the loop, so matching
            // ignores case under the default locale.
            charText = charText.toLowerCase(Locale.getDefault());
            Fragment_MyVehicle.vehicleList.clear();
            if (charText.length() == 0) {
                Fragment_MyVehicle.vehicleList.addAll(arraylist);
            } else {
                for (ModalVehicle wp : arraylist) {
                    // A vehicle is kept if any of the three fields contains the query; e.g. "pet"
                    // keeps a vehicle whose fuel type is "Petrol" whatever its number or make.
                    if (wp.getVcrVehicleno().toLowerCase(Locale.getDefault()).contains(charText) || wp.getVcrFuelType().toLowerCase(Locale.getDefault()).contains(charText) || wp.getMakeName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        Fragment_MyVehicle.vehicleList.add(wp);
                    }
                }
            }

            Log.e("sizeaftersearch", "" + Fragment_NearMe_List.pumpList.size());
            // Without this the RecyclerView keeps showing the old rows even though the list has
            // changed.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sets the click listener
    public void setClickListener(DataAdapterListner listner) {
        onClickListener = listner;
    }

    // Function for loading the fragments in a transaction
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        // Arguments must be set before the commit so the new fragment can read them when it is
        // created.
        fragment.setArguments(bundle);
        androidx.fragment.app.FragmentTransaction fragTran = manager.beginTransaction();
        fragTran.replace(R.id.container, fragment, "VehicleMake");
        fragTran.setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Adding to the back stack lets Back pop the edit screen and return to this list.
        fragTran.addToBackStack("first");
        fragTran.commit();
    }

    // Interface listeners
    public interface DataAdapterListner {
        void itemViewOnClick(View view, int position);
        void chkBoxOnClick(View view, int position, boolean isChecked);
    }
}
