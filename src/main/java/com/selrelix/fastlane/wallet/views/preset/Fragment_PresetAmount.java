/*
 * Lists the user's vehicles with their fuel preset, opens the preset editor for one vehicle or for
 * all of them, and stops fueling for a vehicle. onCreateView records the screen in Firebase
 * Analytics, tints the status bar and calls setUpWidgets. setUpWidgets loads the saved preset list
 * into the static alPresetList and binds it to a PresetAdapter, which reports row taps back
 * through the DataAdapterListner callbacks. Editing hands a Bundle of strings to Fragment_Preset
 * through replaceScreen; stopping asks YES/NO and then calls setPreset, which sends an encrypted
 * request through ClsApplication.apiManager and opens FragmentSuccessfullScreen on success. The
 * AsyncTask classes and the BaseAdapter VehicleList build the same kind of request and rows from
 * the fragment's shared fields.
 */
package com.selrelix.fastlane.wallet.views.preset;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.PresetAdapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.ModelPreset;
import com.selrelix.fastlane.wallet.network.model.ModelData1;
import com.selrelix.fastlane.wallet.network.model.ModelPresetD2;
import com.selrelix.fastlane.wallet.network.model.ModelRequest;
import com.selrelix.fastlane.wallet.network.model.ModelResponse;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ClsApplication;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that handles its own widget clicks (tvAllVehicle, tvStopFueling) and receives the
 * PresetAdapter row callbacks, because setUpWidgets registers it as the adapter's click listener.
 */
public class Fragment_PresetAmount extends Fragment implements  View.OnClickListener,PresetAdapter.DataAdapterListner {

    View rootView;
    String strMobileNo;

    /**
     * Static, so every instance of this fragment sees the same list. setUpWidgets reassigns it
     * from the copy saved through SaveUtils, which can be null; getVehicleService clears and
     * refills it in place. Row positions from the adapter are used as direct indexes into it.
     */
    public static ArrayList<ModelPreset> alPresetList=new ArrayList<>();


    /**
     * Built in setUpWidgets and rebuilt by getVehicleService; the search listener calls filter on
     * whichever instance is current.
     */
    PresetAdapter adapter;
    // Widgets
    ImageView back, ivHome;
    TextView btnSubmit;
    EditText etdAmount;
    SearchView searchView;
    TextView tvNoRecords,tvAllVehicle;
    /**
     * Progress dialog used by setPreset; both the Retrofit success and failure callbacks dismiss
     * this same field. The AsyncTasks keep their own dialog.
     */
    ProgressDialog dialog;

    TextView tvStopFueling;

    LinearLayout llALL;

    /**
     * Parallel lists read by VehicleList by row position; entry i of each list describes the same
     * vehicle. Each must hold at least as many entries as the adapter's count, or get(position)
     * throws IndexOutOfBoundsException.
     */
    ArrayList<String> alVehicleList=new ArrayList<>();
    ArrayList<String> vehicleType=new ArrayList<>();
    ArrayList<String> makeid=new ArrayList<>();
    ArrayList<String> fuelId=new ArrayList<>();
    ArrayList<String> fixed_preset_Amount=new ArrayList<>();
    ArrayList<String> alfixed_preset=new ArrayList<>();
    ArrayList<String> alSetFevSymbol=new ArrayList<>();
    ArrayList<String> alSHOW_FAVOURITE_PRESET=new ArrayList<>();
    ArrayList<String> alFuelSignal=new ArrayList<>();
    ArrayList<String> alIsTagged=new ArrayList<>();
    ArrayList<String> alStickerTagged=new ArrayList<>();
    ArrayList<String> alisFull=new ArrayList<>();
    ArrayList<String> fuelName=new ArrayList<>();
    ArrayList<String> alPresetAmount=new ArrayList<>();
    ArrayList<Double> alPresetMin=new ArrayList<>();
    ArrayList<String> alIsKeyTagged=new ArrayList<>();
    RecyclerView lstVehicle;

    ModelPreset model;

    Spinner spinVehicle;
    String strSelectedVehicle,strFuel;


    public Fragment_PresetAmount() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment__preset_amount, container, false);
        // get firebase analytics
        try {
            // Analytics runs inside a try so that a failure there only prints a stack trace and
            // the view is still created and returned.
            FragmentActivity activity=getActivity();
            if(activity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                mFirebaseAnalytics.setCurrentScreen(activity, "PRESET FUEL", null /* class override */);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        // This step assumes the fragment is attached, since getActivity() is not checked here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor( getResources().getColor(R.color.light_blue));}

        // Must run after rootView is inflated, because every findViewById in setUpWidgets searches
        // rootView.
        setUpWidgets();

        return rootView;
    }

    /**
     * Binds all views, loads the mobile number and the saved vehicle list, and attaches the
     * adapter; it has to finish before any search text or click can reach adapter.
     */
    private void setUpWidgets() {
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The keyboard is hidden first so it does not stay open over the previous screen.
               // With two or more back-stack entries only the top one is popped; with one or none
               // (for example, count 1) the activity's own back handling runs instead.
               ConstantDeclaration.hideKeyboard(getActivity(),(AppCompatActivity)getActivity(),rootView);
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        ivHome = rootView.findViewById(R.id.ivHome);
        searchView = rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit action; the list is already filtered on every
                // change, so submit has nothing more to do.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on each keystroke. Returning false leaves the SearchView to run its
                // default handling as well.
                adapter.filter(newText);
                return false;
            }
        });
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role "A" goes to Fragment_Merchant and any other role to Fragment_Home. The
                // replace is not added to the back stack, so Back will not return here. role must
                // be non-null or equalsIgnoreCase throws.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragmentMerchant = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragmentMerchant).commit();
                } else {
                    Fragment_Home fragmentHome = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragmentHome).commit();
                }
            }
        });
        llALL = (LinearLayout) rootView.findViewById(R.id.llALL);
        tvNoRecords = (TextView) rootView.findViewById(R.id.tvNoRecords);

        tvStopFueling = (TextView) rootView.findViewById(R.id.tvStopFueling);
        tvStopFueling.setOnClickListener(this);

        // get mobile no from sharedpref
        strMobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no,null);

        lstVehicle=(RecyclerView)rootView.findViewById(R.id.lstVehicle);
        lstVehicle.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager= new LinearLayoutManager(getActivity().getApplicationContext());
        lstVehicle.setLayoutManager(mLayoutManager);

        // Example: a saved list of 2 vehicles shows the "All" row; 1, 0 or a null list leave llALL
        // with its layout visibility.
        alPresetList=SaveUtils.getPresetList(SaveUtils.preferenceName,getActivity(),SaveUtils.presetList);
        if(alPresetList!=null && alPresetList.size()>1)
        {
            llALL.setVisibility(View.VISIBLE);
        }

        adapter = new PresetAdapter(getActivity(), getFragmentManager(), alPresetList);
        // The layout animation is set and scheduled before setAdapter, so the first rows laid out
        // slide in from right to left.
        LayoutAnimationController animation5 = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);
        lstVehicle.setLayoutAnimation(animation5);
        adapter.notifyDataSetChanged();
        lstVehicle.scheduleLayoutAnimation();
        lstVehicle.setAdapter(adapter);
        // Registering this fragment routes setPresetOnClick, stopFuelOnClick and itemViewOnClick
        // from each row to the methods below.
        adapter.setClickListener(this);

        tvAllVehicle=(TextView)rootView.findViewById(R.id.tvAllVehicle);
        tvAllVehicle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAllVehicle:
                // The "All" editor opens only when at least one vehicle is loaded. Fragment_Preset
                // receives VehNo "ALL" and ShowFav "false" instead of one vehicle's values.
                if(alPresetList!=null && alPresetList.size()>0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("VehNo", "ALL");
                    bundle.putString("ShowFav", "false");

                    replaceScreen(new Fragment_Preset(), bundle);
                }
                break;
            case R.id.tvStopFueling:
                FragmentActivity activity=getActivity();
                SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(activity,SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("Preset Fuel");
                String text="You will not be able to fuel this vehicle until you change the preset value to a non-zero amount. Continue ?";
                sweetAlertDialog.setContentText(text);
                // The labels are swapped onto the library's buttons so the cancel button reads YES
                // and the confirm button reads NO; NO only closes the dialog.
                sweetAlertDialog.setCancelText("YES");
                sweetAlertDialog.setConfirmText("NO");
                sweetAlertDialog.showCancelButton(true);

                // "YES" sits on the cancel button
                sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // Calls setPreset with an empty vehicle number, unlike the per-row stop
                        // action, which passes that row's vehicle number.
                        setPreset("");
                    }
                });
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                });

                sweetAlertDialog.show();

                break;
        }
    }

    @Override
    public void itemViewOnClick(View view, int position) {
        // Only logs; a tap on the row body starts no navigation.
        Log.e("itemViewOnClick", "itemViewOnClick");
    }

    @Override
    public void setPresetOnClick(View view, int position) {
        Log.e("setPresetOnClick", "setPresetOnClick");

        Bundle bundle = new Bundle();
        bundle.putString("isFull", alPresetList.get(position).getFullTank().toString());
        bundle.putString("isFixed", alPresetList.get(position).getFixedPreset().toString());
        bundle.putString("FixedPreset", alPresetList.get(position).getFixedPresetAmount().toString());
        bundle.putString("VehNo", alPresetList.get(position).getVcrVehicleno().toString());
        bundle.putString("ShowFav", alPresetList.get(position).getSHOWFAVOURITEPRESET().toString());
        bundle.putString("FavValue", alPresetList.get(position).getSetFevSymbol().toString());
        bundle.putString("VehicleType", alPresetList.get(position).getVehicleTypeID().toString());
        bundle.putString("VehicleMake", alPresetList.get(position).getMakeName());

        replaceScreen(new Fragment_Preset(), bundle);
    }

    @Override
    public void stopFuelOnClick(View view, final int position) {

        Log.e("stopFuelOnClick", "stopFuelOnClick");

        // A vehicle counts as already stopped only when the amount prints as "-1.0" and the
        // (integer) quantity as "-1". Any other pair falls through to the confirmation dialog.
        if(alPresetList.get(position).getPresetAmount().toString().equalsIgnoreCase("-1.0") && alPresetList.get(position).getPresetQty().toString().equalsIgnoreCase("-1")){
            ConstantDeclaration.showMessageDialog(getActivity(),"Fueling is already stopped for this vehicle.");
        } else {
            // Same YES/NO dialog as the top-level stop button. position is final so the listeners
            // can read it; YES sends that row's vehicle number to setPreset.
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("Preset Fuel");
            String text = "You will not be able to fuel this vehicle until you change the preset value to a non-zero amount. Continue ?";
            sweetAlertDialog.setContentText(text);
            sweetAlertDialog.setCancelText("YES");
            sweetAlertDialog.setConfirmText("NO");
            sweetAlertDialog.showCancelButton(true);

            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    // The vehicle number is read from alPresetList when YES is tapped, not when
                    // the dialog opens.
                    setPreset(alPresetList.get(position).getVcrVehicleno());
                }
            });
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();

                }
            });

            sweetAlertDialog.show();
        }

    }


    /**
     * Holds the views of one row so getView can fill them after a single round of lookups.
     */
    private class ViewHolder {
        public TextView tvVehicleNo, tvMake, tvFuelType, tvPreset,tvTagged,tvStickerTagged;
        public ImageView ivVehicle, ivFav,ivDot;
        public TextView tvSetPreset;
        public LinearLayout llMain;
        public TextView tvStopFueling;
    }

    /**
     * One shared holder, overwritten by each getView call; it only has to live until that call
     * returns.
     */
    ViewHolder holder;


    /**
     * BaseAdapter that draws one row per vehicle number. Its constructor lists supply number,
     * type, make, fuel name, preset amount and tag flags; favourite, fuel signal, full-tank,
     * key-tag and the Bundle values come from the fragment's own parallel lists, which must line
     * up with the same positions.
     */
    class VehicleList extends BaseAdapter {

        private static final int OTHER_INDEX = 1;
        ArrayList<String> vehicleType = new ArrayList<>();
        ArrayList<String> vehicleNo = new ArrayList<>();
        ArrayList<String> VehicleMake = new ArrayList<>();
        ArrayList<String> alFuelType = new ArrayList<>();
        ArrayList<String> alPresetAmnt = new ArrayList<>();
        ArrayList<String> alFuelName=new ArrayList<>();
        ArrayList<String> alIsTagged=new ArrayList<>();
        ArrayList<String> alStickerTagged=new ArrayList<>();
        Context mContext;

        public VehicleList(Context r, ArrayList<String> vehicleno, ArrayList<String> vehicleType, ArrayList<String> vehicleMake, ArrayList<String> fuelType, ArrayList<String> presetAmt,
                           ArrayList<String> FuelName, ArrayList<String> isTagged, ArrayList<String> stickerTagged) {
            mContext = r;
            this.vehicleNo = vehicleno;
            this.vehicleType = vehicleType;
            this.VehicleMake = vehicleMake;
            this.alFuelType = fuelType;
            this.alPresetAmnt = presetAmt;
            this.alFuelName=FuelName;
            this.alIsTagged=isTagged;
            this.alStickerTagged=stickerTagged;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // The row count comes from vehicleNo alone, so the other lists must be at least this
            // long.
            return vehicleNo.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so callers must read row data from the lists by position rather than
            // through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // A new view is inflated on every call and convertView is ignored, so each row starts
            // from the layout defaults. This matters because the steps below only switch some
            // badges to VISIBLE and never back.
            convertView = getActivity().getLayoutInflater().inflate(R.layout.view_preset_item, null);
            holder = new ViewHolder();

            holder.ivVehicle = (ImageView) convertView.findViewById(R.id.ivVehicle);
            holder.tvVehicleNo = (TextView) convertView.findViewById(R.id.tvVehicleNo);
            holder.tvMake = (TextView) convertView.findViewById(R.id.tvMake);
            holder.tvFuelType = (TextView) convertView.findViewById(R.id.tvFuelType);
            holder.tvPreset = (TextView) convertView.findViewById(R.id.tvPreset);
            holder.tvSetPreset = (TextView) convertView.findViewById(R.id.tvSetPreset);
            holder.tvStopFueling = (TextView) convertView.findViewById(R.id.tvStopFueling);
            holder.ivFav = (ImageView) convertView.findViewById(R.id.ivFav);
            holder.llMain = (LinearLayout) convertView.findViewById(R.id.llMain);
            holder.ivDot = (ImageView) convertView.findViewById(R.id.ivDot);
            holder.tvTagged=(TextView) convertView.findViewById(R.id.tvTagged);
            holder.tvStickerTagged=(TextView)convertView.findViewById(R.id.tvStickerTagged);

            convertView.setTag(holder);
            // Maps each listed type code to a vehicle drawable; several codes share one image, and
            // any code not listed keeps the image set in the layout.
            switch (vehicleType.get(position).toString()) {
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
                case "1446":
                    holder.ivVehicle.setImageResource(R.drawable.suv);
                    break;
                case "1447":
                    holder.ivVehicle.setImageResource(R.drawable.commercial);
                    break;
                case "1445":
                    holder.ivVehicle.setImageResource(R.drawable.sedan);
                    break;
            }

            // Example: isTagged "false", sticker "false", key "true" gives a "Keychain" sticker
            // badge. Both badges are hidden only when all three flags are "false"; a value such as
            // "" leaves them as the layout sets them.
            if(alIsTagged.get(position).equalsIgnoreCase("true"))
            {
                holder.tvTagged.setVisibility(View.VISIBLE);
            }
            if(alStickerTagged.get(position).equalsIgnoreCase("true"))
            {
                holder.tvStickerTagged.setVisibility(View.VISIBLE);
            }
            else if(alIsKeyTagged.get(position).equalsIgnoreCase("true"))
            {
                holder.tvStickerTagged.setVisibility(View.VISIBLE);
                holder.tvStickerTagged.setText("Keychain");
            }

            if(alIsTagged.get(position).equalsIgnoreCase("false") && alStickerTagged.get(position).equalsIgnoreCase("false") && alIsKeyTagged.get(position).equalsIgnoreCase("false"))
            {
                holder.tvTagged.setVisibility(View.GONE);
                holder.tvStickerTagged.setVisibility(View.GONE);
            }


            holder.tvVehicleNo.setText(vehicleNo.get(position));
            holder.tvSetPreset.setVisibility(View.VISIBLE);
            holder.tvMake.setText(VehicleMake.get(position));
            holder.tvFuelType.setText(alFuelName.get(position));


            // The favourite icon is shown only for the value "1"; any other value leaves the
            // layout's visibility.
            if (alSetFevSymbol.get(position).toString().equalsIgnoreCase("1")) {
                holder.ivFav.setVisibility(View.VISIBLE);
            }


            // GREEN, RED and YELLOW each show a coloured dot; any other value, including lower
            // case, leaves the dot as the layout sets it.
            switch (alFuelSignal.get(position).toString()) {
                case "GREEN":
                    holder.ivDot.setVisibility(View.VISIBLE);
                    holder.ivDot.setBackgroundResource(R.drawable.greendot);
                    break;
                case "RED":
                    holder.ivDot.setVisibility(View.VISIBLE);
                    holder.ivDot.setBackgroundResource(R.drawable.reddot);
                    break;
                case "YELLOW":
                    holder.ivDot.setVisibility(View.VISIBLE);
                    holder.ivDot.setBackgroundResource(R.drawable.yellowdot);
                    break;
            }

            // The amount text "-1.0" marks a vehicle whose fueling is stopped, so its row and stop
            // button are greyed. Because this is a string comparison, "-1" or "-1.00" would not
            // match and the row would be drawn as active.
            if (alPresetAmnt.get(position).toString().equalsIgnoreCase("-1.0")) {
                holder.llMain.setBackgroundResource(R.drawable.rounded_edittext_with_grey_background);
                holder.tvStopFueling.setBackgroundResource(R.drawable.rounded_edittext_with_grey_background);
                holder.tvStopFueling.setTextColor(getResources().getColor(R.color.grey_bgtext));
            } else {
                holder.llMain.setBackgroundResource(R.drawable.rounded_button_with_white_background);
                holder.tvStopFueling.setBackgroundResource(R.drawable.rounded_button_with_red_border);
                holder.tvStopFueling.setTextColor(getResources().getColor(R.color.red));
            }

            // The check reads isFull and alPresetAmount, while the label reads alPresetAmnt from
            // the constructor. Example: isFull "1" with amount "0" shows Full Tank; an
            // alPresetAmnt of "-1.0" shows Stop Fueling; "500" shows "₹ 500". parseDouble throws
            // NumberFormatException for non-numeric text.
            if (alisFull.get(position).toString().equalsIgnoreCase("1") && Double.parseDouble(alPresetAmount.get(position).toString()) == 0.0) {
                holder.tvPreset.setText("Full Tank");

            }
            else if (alPresetAmnt.get(position).toString().equalsIgnoreCase("-1.0"))
            {
                holder.tvPreset.setText("Stop Fueling");
            }
            else {
                holder.tvPreset.setText("₹ " + alPresetAmnt.get(position));
            }

            // Builds the same argument keys as setPresetOnClick, here taken from the parallel
            // lists at this row's position.
            holder.tvSetPreset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("isFull", alisFull.get(position));
                    bundle.putString("isFixed", alfixed_preset.get(position));
                    bundle.putString("FixedPreset",fixed_preset_Amount.get(position));
                    bundle.putString("VehNo", alVehicleList.get(position));
                    bundle.putString("ShowFav", alSHOW_FAVOURITE_PRESET.get(position));
                    bundle.putString("FavValue", alSetFevSymbol.get(position));
                    bundle.putString("VehicleType", vehicleType.get(position));
                    bundle.putString("VehicleMake", VehicleMake.get(position));

                    replaceScreen(new Fragment_Preset(), bundle);
                }
            });
            holder.tvStopFueling.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unlike stopFuelOnClick, this only checks the amount text, not the quantity.
                    if (alPresetAmnt.get(position).equalsIgnoreCase("-1.0")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), "Fueling is already stopped for this vehicle.");
                    }
                    else
                    {
                        SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(getActivity(),SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog.setTitleText("Preset Fuel");
                        String text="You will not be able to fuel this vehicle until you change the preset value to a non-zero amount. Continue ?";
                        sweetAlertDialog.setContentText(text);
                        sweetAlertDialog.setCancelText("YES");
                        sweetAlertDialog.setConfirmText("NO");
                        sweetAlertDialog.showCancelButton(true);

                        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // The vehicle number sent to setPreset comes from the fragment's
                                // alVehicleList at this position.
                                setPreset(alVehicleList.get(position));
                            }
                        });
                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                            }
                        });

                        sweetAlertDialog.show();
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Sends a stop-fueling request as a GET whose Msg query value is AES-encrypted with the saved
     * transaction key. onPreExecute shows a blocking progress dialog, doInBackground builds the
     * URL, calls ServiceHandler and parses status and message fields, and onPostExecute dismisses
     * the dialog and chooses the next screen or message from status.
     */
    private class setPresetAmountService extends AsyncTask<String, Void, String> {
        /**
         * doInBackground appends the query parameters to this field, so one instance builds its
         * URL once; an AsyncTask instance can only be executed once anyway.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=PRESETAMOUNT";
        private ProgressDialog dialog;
        String jsonStr, originalMessage;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is taken when the task object is constructed, not when it executes.
         */
        String currentDateandTime = sdf.format(new Date());
        String message, status, MESSAGE, strMsg,errormsg;
        String strSelectedVehicle;

        public setPresetAmountService(String vehNo) {
            this.strSelectedVehicle = vehNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {

                ServiceHandler sh = new ServiceHandler();

                // Making a request to url and getting response
                if(Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO=" + strMobileNo + "&Msg=MOBILENO=" + strMobileNo + "|VEHICLENO=" + strSelectedVehicle + "|PRESETAMOUNT=Stop Fueling|TDTSM=" + currentDateandTime +   "|GUID=" + ConstantDeclaration.GUID + "|FULLTANK=0|FIXEDPRESET=0");
                }

                // Pipe-separated KEY=VALUE pairs with PRESETAMOUNT set to "Stop Fueling" and
                // FULLTANK and FIXEDPRESET set to 0. MOBILENO is also sent unencrypted as its own
                // query parameter.
                URL = URL + "&MOBILENO=" + strMobileNo + "&Msg=" +
                        AES.encrypt("MOBILENO=" + strMobileNo + "|VEHICLENO=" + strSelectedVehicle + "|PRESETAMOUNT=Stop Fueling|TDTSM=" + currentDateandTime +  "|GUID=" + ConstantDeclaration.GUID + "|FULLTANK=0|FIXEDPRESET=0", SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                if(Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }

                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if(Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr != null) {
                    // An HTML page instead of JSON gets a generic message. It is posted with
                    // runOnUiThread because doInBackground runs off the main thread and cannot
                    // show dialogs.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if(Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }
                        (getActivity()).runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();

                            // On "00" the encrypted Msg decrypts to JSON whose inner "Msg" is the
                            // success text. Any other status carries an encrypted errormsg that
                            // decrypts to JSON with an "error" field.
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();

                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if(Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }
                                JSONObject jsonMSG = new JSONObject(originalMessage);
                                strMsg = jsonMSG.getString("Msg");
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg =AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonObj1 = new JSONObject(errormsg);
                                errormsg = jsonObj1.get("error").toString();
                                if(Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            // Parse and decryption errors are only printed; jsonStr is still
                            // returned, so onPostExecute treats the reply as received.
                            e.printStackTrace();
                        }
                    }

                } else {
                    if(Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                // Returns the raw reply; onPostExecute reads null, either no reply or an exception
                // above, as a timeout.
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                dialog.dismiss();
                if (result != null) {
                    // "00" opens the success screen with the server text and WHICH_SCREEN
                    // "Preset". "101" or "102" ends the session. Every other status, including
                    // "01", "03" and "04", shows the decrypted error text.
                    if (status.equals("00")) {

                        Bundle bundle = new Bundle();
                        bundle.putString("MSG", strMsg);
                        bundle.putString("WHICH_SCREEN", "Preset");

                        replaceScreen(new FragmentSuccessfullScreen(), bundle);

                    } else if (status.equals("01")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("03")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("04")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                    else if(status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102"))
                    {
                        userSessionExipred();
                    }
                    else {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Fetches the user's vehicle presets with the same encrypted GET scheme and refills
     * alPresetList, then rebuilds the adapter on the main thread or shows the server's error text
     * in place of the list.
     */
    private class getVehicleService extends AsyncTask<String, Void, String> {
        private String URL = ConstantDeclaration.url + "?TxnType=PRESETVEHICLELIST";
        private ProgressDialog dialog;
        String jsonStr, originalMessage;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        String message, status, MESSAGE,errormsg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {

                ServiceHandler sh = new ServiceHandler();

                // Making a request to url and getting response
                if(Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO=" + strMobileNo + "&Msg=MOBILENO=" + strMobileNo + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                }

                URL = URL + "&MOBILENO=" + strMobileNo + "&Msg=" +
                        AES.encrypt("MOBILENO=" + strMobileNo + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                if(Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }

                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if(Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if(Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }
                        (getActivity()).runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();

                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();

                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if(Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }
                                // The list is cleared before parsing, so if Gson then throws, the
                                // list is left empty.
                                alPresetList.clear();
                                Gson gson = new Gson();
                                // Only the text before the first '|' is parsed as a ModelPreset
                                // array. Example: "[{...}]|x" parses "[{...}]"; text with no '|'
                                // is parsed whole.
                                ModelPreset[] emp = gson.fromJson(originalMessage.split("\\|")[0], ModelPreset[].class);
                                for (int i = 0; i < emp.length; i++) {

                                    alPresetList.add(emp[i]);
                                }
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                JSONObject jsonObj1=new JSONObject(errormsg);
                                errormsg= jsonObj1.get("error").toString();

                                if(Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    if(Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                dialog.dismiss();
                if (result != null) {
                    if (status.equals("00")) {

                        // A new adapter is built over the refilled list so the RecyclerView
                        // redraws with the slide-in animation.
                        adapter = new PresetAdapter(getActivity(), getFragmentManager(), alPresetList);
                        LayoutAnimationController animation5 = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);
                        lstVehicle.setLayoutAnimation(animation5);
                        adapter.notifyDataSetChanged();
                        lstVehicle.scheduleLayoutAnimation();
                        lstVehicle.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        if (alPresetList != null && alPresetList.size() > 1) {
                            llALL.setVisibility(View.VISIBLE);
                        }

                    } else if(status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102"))
                    {
                        userSessionExipred();
                    }
                    else {

                        // Non-success statuses show the server's error text in place of the list
                        // and hide both "All" controls.
                        tvNoRecords.setVisibility(View.VISIBLE);
                        tvNoRecords.setText(errormsg);
                        tvAllVehicle.setVisibility(View.GONE);
                        llALL.setVisibility(View.GONE);
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends a stop-fueling request for vehNo through the Retrofit API. A ModelData1 header and a
     * ModelPresetD2 body are serialized with Gson, encrypted separately and wrapped in a
     * ModelRequest. The callbacks dismiss the progress dialog and then open the success screen or
     * show a message.
     */
    private void setPreset(String vehNo) {

        try {
            // Shown before any work, because only the Retrofit callbacks dismiss it.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
        }

        String tdtsm;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        tdtsm = currentDateandTime;
        // Missing values fall back to "NA" for the mobile number and "" for the customer id rather
        // than null.
        String MOBILENO = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, "NA");
        String strCustID = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, "");

        ModelData1 objModelData = new ModelData1();

        // The same country id literal is written into both the header and the body.
        objModelData.setCOUNTRYID("10003");
        objModelData.setCUSTID(strCustID);
        objModelData.setMOBILENO(MOBILENO);
        objModelData.setTDSM(tdtsm);

        String strFIXEDPRESET = "0";

        // The body's arguments are mobile number, customer id, country id, vehicle number, the
        // text "Stop Fueling", "-1", the fixed-preset flag "0" and the timestamp.
        ModelPresetD2 objModelPresetD2 = new ModelPresetD2(MOBILENO, strCustID
                , "10003", vehNo
                , "Stop Fueling", "-1", strFIXEDPRESET
                , tdtsm);

        Gson gson = new Gson();
        String strModelData1 = gson.toJson(objModelData);
        String strModelData2 = gson.toJson(objModelPresetD2);

        try {
            // The header is encrypted with a constant key written into this call; the body uses
            // the transaction key saved through SaveUtils, with "" as its default.
            String data = AES.encrypt(strModelData1, "YOUR_16BYTE_KEY_");
            String data1 = AES.encrypt(strModelData2,
                    SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
            ModelRequest objRequest = new ModelRequest(data, data1, "");
            ClsApplication.apiManager.setPreset(objRequest,  new Callback<ModelResponse>() {
                @Override
                public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {
                    try {
                        // Retrofit's body() is null for an unsuccessful HTTP response, so these
                        // calls throw in that case and the catch below shows the generic error.
                        Log.e("Status", "" + response.body().getStatus());
                        Log.e("MSG", "" + response.body().getMsg());

                        dialog.dismiss();
                        // "00" means the decrypted Msg is JSON whose inner "Msg" becomes the
                        // success text. Any other status shows the decrypted Msg text unchanged.
                        if (response.body().getStatus().equalsIgnoreCase("00")) {
                            String response1 = AES.decrypt(response.body().getMsg(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
                            Log.e("Clear Msg", "" + response1);

                            JSONObject jsonMSG = new JSONObject(response1);
                            String strMsg = jsonMSG.getString("Msg");

                            Bundle bundle = new Bundle();
                            bundle.putString("MSG", strMsg);
                            bundle.putString("WHICH_SCREEN", "Preset");

                            replaceScreen(new FragmentSuccessfullScreen(), bundle);

                        } else {
                            String response1 = AES.decrypt(response.body().getMsg(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
                            ConstantDeclaration.showMessageDialog(getActivity(), response1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        // getActivity() is null once the fragment is detached, so the message is
                        // shown only while it is attached.
                        if (getActivity() != null) {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong.");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ModelResponse> call, Throwable t) {
                    // Reached for network failures and timeouts; it reports a timeout whatever the
                    // cause.
                    Log.e("ERROMESSage", "" + t.getMessage());
                    dialog.dismiss();
                    if (getActivity() != null) {
                        ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again.");
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call replaces the container's fragment under the tag "preset2" and records it on the
     * back stack, so Back returns here. The back handler in setUpWidgets pops this entry when the
     * stack holds more than one.
     */
    public void replaceScreen(Fragment newFragment, Bundle bundle) {
        newFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, newFragment, "preset2");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("preset2");
        fragmentTransaction.commit();
    }


    /**
     * Shows a dialog that cannot be cancelled, so Ok is the only way out; Ok clears the saved user
     * data, starts LoginActivity and finishes the current activity.
     */
    public void userSessionExipred() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        TextView tvMsg = new TextView(getActivity());
        tvMsg.setText("Session expired\nYou will need to login again ");
        tvMsg.setPadding(10, 35, 10, 10);
        tvMsg.setGravity(Gravity.CENTER);
        tvMsg.setTextSize(15);
        builder.setView(tvMsg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }


}
