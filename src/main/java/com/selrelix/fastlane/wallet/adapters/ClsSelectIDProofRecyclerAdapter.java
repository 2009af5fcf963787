package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * The name FragmentAddVehicle uses for Fuel_Type_Adapter (fuel grade and tag type grids); all the
 * work, ItemClickListener included, is Fuel_Type_Adapter's.
 */
public class ClsSelectIDProofRecyclerAdapter extends Fuel_Type_Adapter {

    public ClsSelectIDProofRecyclerAdapter(Context context) {
        super(context);
    }

    public ClsSelectIDProofRecyclerAdapter(Context context, ArrayList<String> radioText, String strWhichScreen, int selectedPosition) {
        super(context, radioText, strWhichScreen, selectedPosition);
    }

    public ClsSelectIDProofRecyclerAdapter(Context context, ArrayList<String> radioText, String strWhichScreen, String type) {
        super(context, radioText, strWhichScreen, type);
    }
}
