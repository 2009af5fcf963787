/*
 * Collects or shows a vehicle's registration number and fuel grade, then routes to the next screen
 * of the vehicle flow. On creation it reads the arguments bundle and sets up widgets according to
 * the WHICHSCREEN mode (ASSIGNTAG, EDIT, ExistingCustomer, Merch_AddVeh, or anything else for a
 * fresh entry). It then starts GetVehicleDataService, which fetches encrypted fuel and make data
 * and builds the fuel grid. Tapping a fuel cell stores strFuelType and strFuelId through
 * onItemClick. The submit button validates input, writes the results back into the same bundle,
 * and either opens the next fragment with replaceScreen or first runs GetStickerTag to fetch a tag
 * number. The fuel lists, selection flags and mode strings are fields shared by the network task
 * and the click handlers, and the fuel grid gets its adapter only once the task's onPostExecute
 * runs.
 */
package com.selrelix.fastlane.wallet.views.vehicleFlow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Frag_TagNo_Screen;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.ClsSelectIDProofRecyclerAdapter;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.utils.UtilPatternMatch;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit button and as the item listener for the fuel grid
 * adapter; the tag-type grid uses a separate anonymous listener declared in setUpWidgets.
 */
public class FragmentAddVehicle extends Fragment implements View.OnClickListener, ClsSelectIDProofRecyclerAdapter.ItemClickListener {

    View rootView;
    /**
     * Holds the fragment's arguments bundle; the handlers here add keys to it and pass it on
     * through replaceScreen, so every later screen opened with it sees both the original and the
     * added values.
     */
    Bundle screenArgs;
    ImageView back, ivHome;
    TextView title;
    TextView btnSubmit;

    /**
     * Static, so one value is shared by every instance and outlives this fragment; it is set to
     * "true" when vehicle data loads in EDIT or ExistingCustomer mode and is not reset anywhere in
     * this class.
     */
    static String edit_vehicle = "false";

    EditText etdVehicleNumber, etdFuelCapacity,etdOdometerReading;

    /**
     * Mode and tag flags are read from the arguments in setUpWidgets; strFuelType and strFuelId
     * hold the current fuel choice, strTagNo is filled by GetStickerTag, and ip is the device
     * address sent with that request.
     */
    String userMobileNumber,ip, strFuelType, strFuelId, strWhichScreen, strIsTagged, strstickerTag,strKeyTag,strTagNo, strTypeID,strMobile;

   ImageView ivFourWheller;


    /**
     * Vehicle type code from the "type" argument; it picks the header image, and when it is "1013"
     * the fuel grid and lookups use the filtered two-wheeler lists instead of the full ones.
     */
    String strVehicleType;

    Dialog chooserDialog;

    RecyclerView rv_id_proof_list;
    ClsSelectIDProofRecyclerAdapter adapter;


    TextView tvVehMake;
    Spinner spinVehicleType, spinVehicleMake, spinVehicleModel, spinFuelType;
    TextView tvTagged, tvTagNO, tvStickerTagNO,tvStickerTagged;

    LinearLayout llTag, llVehType,llStickerTag,logoView;

    ImageView ivVehType;

    ScrollView scrollView;

    LinearLayout mainLayout;

    TextView tvHeader;

    RecyclerView rv_tag_type;
    Iterator<RadioButton> radioIterator;
    ClsSelectIDProofRecyclerAdapter adapterTag;


    //for arrayList
    ArrayList<String> alVehicleType = new ArrayList<>();
    ArrayList<String> alVehId = new ArrayList<>();

    ArrayList<String> alVehicleMake = new ArrayList<>();
    ArrayList<String> alVehMakId = new ArrayList<>();


    /**
     * Subset of the fuel names and ids whose FuelType is "P", kept index-aligned with each other
     * so a grid position maps to the matching name and id.
     */
    ArrayList<String> alTwoWheelerFuel = new ArrayList<>();
    ArrayList<String> alTwoWheelerFuelId = new ArrayList<>();


    /**
     * Three parallel lists built from the same JSON array, so index i in each refers to one fuel
     * entry; onItemClick and the saved-fuel lookup rely on that alignment.
     */
    ArrayList<String> alFuelType = new ArrayList<>();
    ArrayList<String> alfuelName = new ArrayList<>();
    ArrayList<String> alfuelId = new ArrayList<>();
    /**
     * Fixed labels for the tag-type grid, filled in setUpWidgets before its adapter is created.
     */
    ArrayList<String> alTagType = new ArrayList<>();


    ArrayList<RadioButton> radioButtons = new ArrayList<>();
    /**
     * Submit refuses to continue until isIDProofSelected is true; it is set by a successful fuel
     * tap or up front in the modes that take the fuel from arguments. isAllowAssignTag decides, in
     * the default submit branch, between Frag_Assign_Tag and Fragment_Confirm.
     */
    boolean isIDProofSelected = false, isAllowAssignTag = false;


    /**
     * Index of the saved fuel id in the list the grid will show; it keeps its previous value when
     * no id matches, which is 0 on first load, and that value is what the adapter receives.
     */
    int selectedPosition;


    /**
     * Inflates the layout, reports the screen name to Firebase Analytics, wires the widgets, then
     * starts the vehicle-data request; setup must come first because the task's onPostExecute
     * reads the mode fields and writes into rv_id_proof_list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_vehicle, container, false);
        // Analytics errors are caught and printed so they cannot stop the screen from being built.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                mFirebaseAnalytics.setCurrentScreen(activity, "ADD VEHICLE INPUT", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setUpWidgets();

        //      get vehicle data service
        try {
            // The task runs asynchronously, so this method returns before any fuel or make list is
            // filled.
            GetVehicleDataService gvds = new GetVehicleDataService();
            gvds.execute();
        } catch (Exception e) {
        }

        return rootView;
    }

    /**
     * Binds views and applies per-mode rules keyed on WHICHSCREEN. The arguments must be non-null
     * and contain WHICHSCREEN and type, plus tag, stickerTag and KEYTAG for the modes that test
     * them, because switch and equalsIgnoreCase are called on those strings directly.
     */
    private void setUpWidgets() {

        // hide soft keyboard
        ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

        // setStatusBarColor exists only from API 21, and the color only shows when the window
        // draws system bar backgrounds, so the flag is added before the color is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }


        back = (ImageView) rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide soft keyboard
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // With more than one back-stack entry this fragment's transaction is popped;
                // otherwise the activity's own back handling runs.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }

            }
        });


        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide soft keyboard
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // FragmentLoginScreen.role selects the home screen: "A" in any case opens
                // Fragment_Merchant, any other value opens Fragment_Home; both replace the
                // container without adding a back-stack entry.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fm = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fm).commit();
                } else {
                    Fragment_Home fh = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fh).commit();
                }
            }
        });

        // Stored mobile number, or null when none is saved; both requests send it as the MOBILENO
        // query parameter.
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        // The new Bundle is replaced at once, so screenArgs ends up as this fragment's own
        // arguments bundle and later puts modify it.
        screenArgs = new Bundle();

        screenArgs = getArguments();


        // WHICHSCREEN selects the mode used throughout this class; every comparison on it ignores
        // case.
        strWhichScreen = screenArgs.getString("WHICHSCREEN");

        // tag, stickerTag and KEYTAG are compared as text against "true" or "false"; type feeds
        // the image switch and both fuel-list choices.
        strVehicleType = screenArgs.getString("type");
        strIsTagged = screenArgs.getString("tag");
        strstickerTag = screenArgs.getString("stickerTag");
        strKeyTag = screenArgs.getString("KEYTAG");

        // Bundle.getString returns null for a missing key, so these reads leave strTypeID or
        // strMobile null rather than failing.
        try {
            strTypeID = screenArgs.getString("typeID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            strMobile = screenArgs.getString("MOBILE_NUMBER");
        } catch (Exception e) {
        }

        logoView = (LinearLayout) rootView.findViewById(R.id.logoView);

        // EDIT hides the logo block with INVISIBLE, which keeps its space in the layout, while
        // every other mode shows it.
        if (strWhichScreen.equalsIgnoreCase("EDIT")) {
            logoView.setVisibility(View.INVISIBLE);
        } else {
            logoView.setVisibility(View.VISIBLE);
        }
        llTag = (LinearLayout) rootView.findViewById(R.id.llTag);
        llVehType = (LinearLayout) rootView.findViewById(R.id.llVehType);
        llStickerTag = (LinearLayout) rootView.findViewById(R.id.llStickerTag);
        ivVehType = (ImageView) rootView.findViewById(R.id.ivVehType);

        title = (TextView) rootView.findViewById(R.id.title);

        tvHeader = (TextView) rootView.findViewById(R.id.tvHeader);
        tvStickerTagNO = (TextView) rootView.findViewById(R.id.tvStickerTagNO);
        tvStickerTagged = (TextView) rootView.findViewById(R.id.tvStickerTagged);

        // Maps the vehicle type code to a header image; some codes share an image, for example
        // "1016" and "1445" both show sedan, and any unlisted code leaves the layout's default
        // image.
        switch (strVehicleType) {
            case "1013":
                ivVehType.setImageResource(R.drawable.two_wheeler);
                break;
            case "1015":
                ivVehType.setImageResource(R.drawable.smallcar);
                break;
            case "1016":
                ivVehType.setImageResource(R.drawable.sedan);
                break;
            case "1017":
                ivVehType.setImageResource(R.drawable.suv);
                break;
            case "1018":
                ivVehType.setImageResource(R.drawable.commercial);
                break;
            case "1445":
                ivVehType.setImageResource(R.drawable.sedan);
                break;
            case "1446":
                ivVehType.setImageResource(R.drawable.suv);
                break;
            case "1447":
                ivVehType.setImageResource(R.drawable.commercial);
                break;
            default:
                break;

        }
        etdVehicleNumber = (EditText) rootView.findViewById(R.id.etdVehicleNumber);

        // Input is capped at 15 characters and upper-cased as typed, so "mh12ab1234" appears as
        // "MH12AB1234"; submit separately rejects more than 12 characters after trimming.
        InputFilter filterLength = new InputFilter.LengthFilter(15);
        InputFilter filterAllCaps = new InputFilter.AllCaps();
        InputFilter[] filtersAll = new InputFilter[]{filterLength, filterAllCaps};
        etdVehicleNumber.setFilters(filtersAll);

        // Any focus change on the number field, gained or lost, scrolls the form down to y = 2000.
        etdVehicleNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                scrollView.scrollTo(0, 2000);
            }
        });

        // The device IP comes from Wi-Fi when the Wi-Fi network is connected or connecting and
        // from mobile data otherwise; GetStickerTag sends it as MACHINEIP.
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        //mobile
        if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        }
        //Wifi
        if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        etdVehicleNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Removes every space after each edit, so "MH 12" becomes "MH12". The setText call
                // fires this watcher again, but that pass finds no spaces and changes nothing, so
                // it stops; the cursor is then put at the end of the cleaned text.
                String original = edit.toString();

                String noSpaces = original.replaceAll(" ", "");

                if (!edit.toString().equals(noSpaces)) {
                    etdVehicleNumber.setText(noSpaces);
                    etdVehicleNumber.setSelection(noSpaces.length());
                }
            }
        });

        etdFuelCapacity = (EditText) rootView.findViewById(R.id.etdFuelCapacity);
        tvTagged = (TextView) rootView.findViewById(R.id.tvTagged);
        tvTagNO = (TextView) rootView.findViewById(R.id.tvTagNO);
        tvStickerTagNO = (TextView) rootView.findViewById(R.id.tvStickerTagNO);

        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        tvVehMake = (TextView) rootView.findViewById(R.id.tvVehMake);
        // Shows the make name passed in the "make" argument.
        tvVehMake.setText(screenArgs.getString("make"));


        // Cleared and refilled so the tag-type grid always has exactly these two cells, laid out
        // side by side by the two-column grid.
        alTagType.clear();
        alTagType.add("Ring");
        alTagType.add("Sticker");

        //sticker tag
        rv_tag_type = (RecyclerView) rootView.findViewById(R.id.rv_tag_type);

        rv_tag_type.setLayoutManager(new GridLayoutManager(getActivity(), 2));


        adapterTag = new ClsSelectIDProofRecyclerAdapter(getActivity(), alTagType, strWhichScreen, "tagtype");
        rv_tag_type.setAdapter(adapterTag);
        adapterTag.notifyDataSetChanged();

        // Single-choice highlight for the tag-type grid: it resets the adapter's remembered cell
        // and this fragment's tempViewTag, then marks the tapped cell. The choice only changes the
        // backgrounds, since no field here records which label was picked.
        adapterTag.setClickListener(new ClsSelectIDProofRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String type) {
                if (type.equalsIgnoreCase("tagtype")) {
                    if (adapterTag.tempViewTag != null) {
                        adapterTag.tempViewTag.setBackgroundResource(R.drawable.radiobtn_dselect);
                    }

                    // If a cell lacks tvIDProofSelector the resulting exception is caught and
                    // printed, and tempViewTag keeps the old cell.
                    try {

                        //deselect previously selected view
                        if (tempViewTag != null) {
                            TextView tvIDProofSelector = (TextView) tempViewTag.findViewById(R.id.tvIDProofSelector);
                            tvIDProofSelector.setBackgroundResource(R.drawable.radiobtn_dselect);
                        }

                        TextView tvIDProofSelector = (TextView) view.findViewById(R.id.tvIDProofSelector);

                        tvIDProofSelector.setBackgroundResource(R.drawable.radiobtn);

                        tempViewTag = view;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });



        rv_id_proof_list = (RecyclerView) rootView.findViewById(R.id.rv_id_proof_list);
        rv_id_proof_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Empty adapter that is not attached to the list here; GetVehicleDataService replaces it
        // and attaches the one with data. Until then onItemClick still reads this object's
        // tempView.
        adapter = new ClsSelectIDProofRecyclerAdapter(getActivity());

        // ASSIGNTAG locks the prefilled number, takes the fuel from arguments and sets
        // isIDProofSelected up front, so submit needs no grid tap. The flags are tested in the
        // order tag, stickerTag, KEYTAG and the first equal to "true" wins: tag "true" or no flag
        // set gives an ASSIGN TAG button, while sticker or keychain hides the submit button.
        if (strWhichScreen.equalsIgnoreCase("ASSIGNTAG")) {
            title.setText("TAG VEHICLE");
            etdVehicleNumber.setEnabled(false);
            etdVehicleNumber.setText(screenArgs.getString("vehicleNo"));
            if (strIsTagged.equalsIgnoreCase("true")) {

                try {
                    // An empty tagID keeps llTag hidden; a missing key gives null, and the
                    // exception from equalsIgnoreCase is swallowed, which also leaves it hidden.
                    if (!screenArgs.getString("tagID").equalsIgnoreCase("")) {
                        llTag.setVisibility(View.VISIBLE);
                        tvTagNO.setText(screenArgs.getString("tagID"));


                    }
                } catch (Exception e) {
                }

                tvHeader.setVisibility(View.INVISIBLE);

                etdVehicleNumber.setEnabled(false);
                btnSubmit.setText("ASSIGN TAG");

                isAllowAssignTag = true;

            }
            else if (strstickerTag.equalsIgnoreCase("true")) {
                try {
                    llStickerTag.setVisibility(View.VISIBLE);
                    tvStickerTagNO.setText(screenArgs.getString("StickertagID"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvHeader.setVisibility(View.INVISIBLE);

                etdVehicleNumber.setEnabled(false);
                btnSubmit.setVisibility(View.INVISIBLE);
            }

            else if (strKeyTag.equalsIgnoreCase("true")) {
                try {
                    llStickerTag.setVisibility(View.VISIBLE);
                    tvStickerTagged.setText("Keychain");
                    tvStickerTagNO.setText(screenArgs.getString("StickertagID"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvHeader.setVisibility(View.INVISIBLE);

                etdVehicleNumber.setEnabled(false);
                btnSubmit.setVisibility(View.INVISIBLE);
            }
            else {
                tvHeader.setVisibility(View.INVISIBLE);
                etdVehicleNumber.setEnabled(false);

                btnSubmit.setText("ASSIGN TAG");
                isAllowAssignTag = true;
            }

            // fuel is the saved fuel id and fuelName its display name; submit forwards them
            // unchanged unless another grid cell is tapped.
            strFuelId = screenArgs.getString("fuel");
            strFuelType = screenArgs.getString("fuelName");

            isIDProofSelected = true;

        } else if (strWhichScreen.equalsIgnoreCase("EDIT")) {
            title.setText("EDIT VEHICLE");
            etdVehicleNumber.setText(screenArgs.getString("vehicleNo"));



            if (strIsTagged.equalsIgnoreCase("true")) {
                try {
                    if (!screenArgs.getString("tagID").equalsIgnoreCase("")) {
                        llTag.setVisibility(View.VISIBLE);
                        tvTagNO.setText(screenArgs.getString("tagID"));
                    }
                } catch (Exception e) {
                }

                isAllowAssignTag = true;
            }
            else if (strstickerTag.equalsIgnoreCase("true")) {
                try {
                    llStickerTag.setVisibility(View.VISIBLE);
                    tvStickerTagNO.setText(screenArgs.getString("StickertagID"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if (strKeyTag.equalsIgnoreCase("true")) {
                try {
                    llStickerTag.setVisibility(View.VISIBLE);
                    tvStickerTagged.setText("Keychain");
                    tvStickerTagNO.setText(screenArgs.getString("StickertagID"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // The "Click to EDIT" hint appears only when no flag is "true"; in EDIT mode
                // onItemClick likewise accepts a new fuel only when all three flags are "false".
                tvHeader.setText("Click to EDIT");

                isAllowAssignTag = true;
            }

            // Opening the type picker forces WHICHSCREEN to EDIT in the shared bundle and passes
            // the whole bundle on, so the original arguments travel with it and Back returns here.
            llVehType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screenArgs.putString("WHICHSCREEN","EDIT");
                    Fragment_AddVehicle_Type fragmentAddVehicle_type = new Fragment_AddVehicle_Type();
                    replaceScreen(fragmentAddVehicle_type, screenArgs);
                }
            });

            // The make picker also receives type, rewritten from strVehicleType so it matches the
            // image shown on this screen.
            tvVehMake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screenArgs.putString("WHICHSCREEN","EDIT");
                    screenArgs.putString("type",strVehicleType);
                    Fragment_Addvehicle_Make fragment_addvehicle_make = new Fragment_Addvehicle_Make();
                    replaceScreen(fragment_addvehicle_make, screenArgs);
                }
            });

            btnSubmit.setVisibility(View.VISIBLE);
            btnSubmit.setText("EDIT");

            strFuelId = screenArgs.getString("fuel");
            strFuelType = screenArgs.getString("fuelName");
            isIDProofSelected = true;


        }

        else if (strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {
            // ExistingCustomer prefills the number. When tag is "true" the number is locked and
            // submit hidden, and the sticker panel is also shown if stickerTag is "true";
            // stickerTag is tested only inside that branch. With tag not "true" the form stays
            // editable and submittable.
            title.setText("ENROLLMENTS");
            etdVehicleNumber.setText(screenArgs.getString("vehicleNo"));

            if (strIsTagged.equalsIgnoreCase("true")) {
                try {
                    if (!screenArgs.getString("tagID").equalsIgnoreCase("")) {
                        llTag.setVisibility(View.VISIBLE);
                        tvTagNO.setText(screenArgs.getString("tagID"));
                    }
                } catch (Exception e) {
                }

                if (strstickerTag.equalsIgnoreCase("true")) {
                    try {
                        llStickerTag.setVisibility(View.VISIBLE);
                        tvStickerTagNO.setText(screenArgs.getString("StickertagID"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvHeader.setVisibility(View.INVISIBLE);

                    etdVehicleNumber.setEnabled(false);
                    btnSubmit.setVisibility(View.INVISIBLE);
                }
                etdVehicleNumber.setEnabled(false);
                btnSubmit.setVisibility(View.INVISIBLE);
            }
            strFuelId = screenArgs.getString("fuel");
            strFuelType = screenArgs.getString("fuelName");
            isIDProofSelected = true;


        }


        else if (strWhichScreen.equalsIgnoreCase("Merch_AddVeh")) {
            // Merch_AddVeh only sets the title; isIDProofSelected stays false, so a fuel cell must
            // be tapped before submit proceeds.
            title.setText("ENROLLMENTS");

        } else {
            // Any other mode is a fresh entry: the number field gets focus and the keyboard is
            // forced open. A fuel must be picked, and since isAllowAssignTag stays false, submit
            // opens Fragment_Confirm.
            etdVehicleNumber.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etdVehicleNumber, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Last highlighted cell in the fuel grid and in the tag-type grid; each is reset to the
     * unselected background before a new cell is marked.
     */
    View tempView,tempViewTag;

    /**
     * Handles taps whose type is "fuel" and ignores any other. The three branches do the same
     * highlight-and-store work; they differ only in that EDIT mode ignores taps unless tag,
     * stickerTag and KEYTAG are all "false". ExistingCustomer, ASSIGNTAG and fresh entry all take
     * the final branch.
     */
    @Override
    public void onItemClick(View view, int position, String type) {

        // hide soft keyboard
        ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

        if (type.equalsIgnoreCase("fuel")) {

            if (strWhichScreen.equalsIgnoreCase("EDIT")) {

                if (strIsTagged.equalsIgnoreCase("false")&&strstickerTag.equalsIgnoreCase("false")&&strKeyTag.equalsIgnoreCase("false")) {
                    // The adapter keeps its own highlighted cell in tempView; it is reset first so
                    // that only the tapped cell ends up marked.
                    if (adapter.tempView != null) {
                        adapter.tempView.setBackgroundResource(R.drawable.radiobtn_dselect);
                    }

                    try {

                        //deselect previously selected view
                        if (tempView != null) {
                            TextView tvIDProofSelector = (TextView) tempView.findViewById(R.id.tvIDProofSelector);
                            tvIDProofSelector.setBackgroundResource(R.drawable.radiobtn_dselect);

                        }

                        TextView tvIDProofSelector = (TextView) view.findViewById(R.id.tvIDProofSelector);

                        tvIDProofSelector.setBackgroundResource(R.drawable.radiobtn);

                        // The position indexes the list the grid was built from: for type "1013"
                        // the filtered lists, otherwise the full ones. For example, position 1
                        // with type "1013" picks the second fuel whose FuelType is "P".
                        if (strVehicleType.equalsIgnoreCase("1013")) {

                            strFuelType = alTwoWheelerFuel.get(position);
                            strFuelId = alTwoWheelerFuelId.get(position);

                        } else {
                            strFuelType = alfuelName.get(position);
                            strFuelId = alfuelId.get(position);

                        }

                        tempView = view;

                        // Set only after the lookups succeed; an out-of-range position throws
                        // first and is caught, which leaves the previous fuel name and id in
                        // place.
                        isIDProofSelected = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

           else if (strWhichScreen.equalsIgnoreCase("Merch_AddVeh")) {


                if (adapter.tempView != null) {
                    adapter.tempView.setBackgroundResource(R.drawable.radiobtn_dselect);
                }

                try {

                    //deselect previously selected view
                    if (tempView != null) {
                        TextView tvIDProofSelector = (TextView) tempView.findViewById(R.id.tvIDProofSelector);
                        tvIDProofSelector.setBackgroundResource(R.drawable.radiobtn_dselect);

                    }

                    TextView tvIDProofSelector = (TextView) view.findViewById(R.id.tvIDProofSelector);

                    tvIDProofSelector.setBackgroundResource(R.drawable.radiobtn);

                    if (strVehicleType.equalsIgnoreCase("1013")) {

                        strFuelType = alTwoWheelerFuel.get(position);
                        strFuelId = alTwoWheelerFuelId.get(position);

                    } else {
                        strFuelType = alfuelName.get(position);
                        strFuelId = alfuelId.get(position);

                    }

                    tempView = view;

                    isIDProofSelected = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                if (adapter.tempView != null) {
                    adapter.tempView.setBackgroundResource(R.drawable.radiobtn_dselect);
                }

                try {
                    //deselect previously selected view
                    if (tempView != null) {
                        TextView tvIDProofSelector = (TextView) tempView.findViewById(R.id.tvIDProofSelector);
                        tvIDProofSelector.setBackgroundResource(R.drawable.radiobtn_dselect);

                    }

                    TextView tvIDProofSelector = (TextView) view.findViewById(R.id.tvIDProofSelector);

                    tvIDProofSelector.setBackgroundResource(R.drawable.radiobtn);

                    if (strVehicleType.equalsIgnoreCase("1013")) {

                        strFuelType = alTwoWheelerFuel.get(position);
                        strFuelId = alTwoWheelerFuelId.get(position);

                    } else {
                        strFuelType = alfuelName.get(position);
                        strFuelId = alfuelId.get(position);

                    }

                    tempView = view;

                    isIDProofSelected = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }



    /**
     * Validation runs in order and stops at the first failure: empty number, more than 12 trimmed
     * characters, a failed UtilPatternMatch.validateVehicleNumber check, fuel capacity exactly
     * "0", then no fuel chosen. Only a literal "0" is rejected, so an empty capacity or "00"
     * passes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnSubmit:

                if (etdVehicleNumber.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter vehicle registration number.");
                } else if (etdVehicleNumber.getText().toString().trim().length() > 12) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid vehicle registration number.");
                } else if (!UtilPatternMatch.validateVehicleNumber(etdVehicleNumber.getText().toString())) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid vehicle registration number.");
                }
                else if(etdFuelCapacity.getText().toString().trim().equalsIgnoreCase("0")){
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid fuel capacity of your vehicle.");
                }
                else if (!isIDProofSelected) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please select fuel grade.");
                } else {

                    // Results go into the shared bundle under new keys: vehNo holds the trimmed
                    // number, fuelGrade and fuelName both carry the fuel name, fuelID the id and
                    // CustMob the customer mobile.
                    screenArgs.putString("WHICHSCREEN", strWhichScreen);
                    screenArgs.putString("vehNo", etdVehicleNumber.getText().toString().trim());
                    screenArgs.putString("fuelGrade", strFuelType);
                    screenArgs.putString("fuelID", strFuelId);
                    screenArgs.putString("fuelName", strFuelType);
                    screenArgs.putString("CustMob",strMobile);

                    // Merch_AddVeh and ExistingCustomer first fetch a tag number, and
                    // GetStickerTag opens Frag_TagNo_Screen on success. EDIT always opens
                    // Fragment_Confirm. Other modes open Frag_Assign_Tag with type added when
                    // isAllowAssignTag is set, and Fragment_Confirm otherwise.
                    if (strWhichScreen.equalsIgnoreCase("Merch_AddVeh")|| strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {
                        new GetStickerTag().execute();

                    }
                    else if (strWhichScreen.equalsIgnoreCase("EDIT")) {
                        replaceScreen(new Fragment_Confirm(), screenArgs);
                    } else {
                        if (isAllowAssignTag) {
                            //goto assign tag screen
                            screenArgs.putString("type", strVehicleType);
                            replaceScreen(new Frag_Assign_Tag(), screenArgs);
                        } else {
                            replaceScreen(new Fragment_Confirm(), screenArgs);
                        }
                    }
                }

                break;


        }
    }

    /**
     * Fetches the reference data. doInBackground only fills fields (status, errormsg and the
     * decrypted Make, Model, VehicleType and Fuel texts); onPostExecute, on the UI thread, parses
     * Fuel and Make into the lists and builds the fuel adapter. Model and VehicleType are
     * decrypted and logged but not used further here.
     */
    private class GetVehicleDataService extends AsyncTask<String, Void, String> {
        private String URL = ConstantDeclaration.url + "?TxnType=VEHICLEPREDATA";
        String jsonStr, status, errormsg, message,strMake,strModel,strFuel,VehicleType,originalMessage;
        private ProgressDialog dialog;
        String MESSAGE;
        /**
         * The timestamp is taken when the task object is created, not when it runs, and is sent
         * inside the encrypted message as TDTSM.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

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
        protected String doInBackground(String... strings) {
            try {

                // The query carries the plain mobile number and Msg, an AES-encrypted
                // "GUID=...|TDTSM=..." string keyed with the stored transactionKey; the same key
                // decrypts each field of the response.
                ServiceHandler servicehandler = new ServiceHandler();

                //      Encryption

                URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("GUID=" + ConstantDeclaration.GUID + "|TDTSM=" + currentDateandTime
                        , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));


                Log.e("AddVehicle URL", "" + URL);

                // The network call runs on the background thread; the raw response is kept and
                // returned so onPostExecute can tell a missing response (null) from a received
                // one.
                jsonStr = servicehandler.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {

                    // An HTML page instead of JSON is reported as an error; the dialog must be
                    // shown with runOnUiThread because this code is still on the background
                    // thread.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {

                            JSONObject jsonObj = new JSONObject(jsonStr);

                            status = jsonObj.get("status").toString();

                            // Status "00" means success and its fields are decrypted; any other
                            // status only reads the plain errormsg. Make and Fuel decrypt to JSON
                            // array text that onPostExecute parses.
                            if (status.equals("00")) {

                                strMake = jsonObj.get("Make").toString();
                                strMake = AES.decrypt(strMake, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                Log.e("strMake", strMake);


                                strModel = jsonObj.get("Model").toString();
                                strModel = AES.decrypt(strModel, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                Log.e("strModel", strModel);


                                VehicleType = jsonObj.get("VehicleType").toString();
                                VehicleType = AES.decrypt(VehicleType, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                Log.e("VehicleType", VehicleType);

                                strFuel = jsonObj.get("Fuel").toString();
                                strFuel = AES.decrypt(strFuel, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                Log.e("strFuel", strFuel);




                            } else {

                                errormsg = jsonObj.get("errormsg").toString();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            } catch (Exception e) {
                // Any exception that escapes the inner handling returns null, which onPostExecute
                // shows as the timeout message.
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            try {
                // The dialog is dismissed before the status is handled, so every outcome below
                // runs with the screen unblocked.
                dialog.dismiss();
                if (jsonStr != null) {
                    try {
                        if (status.equals("00")) {

                            // The fuel lists are cleared before refilling so a rerun does not
                            // duplicate fuel entries; the make lists are only appended to.
                            alfuelId.clear();
                            alfuelName.clear();
                            alFuelType.clear();
                            alTwoWheelerFuel.clear();
                            alTwoWheelerFuelId.clear();

                            // Each JSON object adds one element to every fuel list, keeping them
                            // aligned;
                            // [{FuelName:"A",FuelID:"7",FuelType:"P"},{FuelName:"B",FuelID:"8",FuelType:"X"}]
                            // gives names [A, B], ids [7, 8] and types [P, X].
                            JSONArray jsonArray = new JSONArray(strFuel);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                alfuelName.add(jsonObject.get("FuelName").toString());
                                alfuelId.add(jsonObject.get("FuelID").toString());
                                alFuelType.add(jsonObject.get("FuelType").toString());
                                Log.e("FuelName", "" + jsonObject.get("FuelName").toString());
                            }


                            //get 2 wheeler fuel names and ids
                            for (int i = 0; i < alFuelType.size(); i++) {
                                // Copies name and id together for each FuelType equal to "P"
                                // ignoring case; with the example above only A and 7 reach the
                                // two-wheeler lists.
                                if (alFuelType.get(i).toString().equalsIgnoreCase("P")) {
                                    alTwoWheelerFuel.add(alfuelName.get(i));
                                    alTwoWheelerFuelId.add(alfuelId.get(i));
                                }
                            }

                            //get selected fuels position
                            if (strWhichScreen.equalsIgnoreCase("EDIT")||strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {


                                // In EDIT and ExistingCustomer the saved fuel id is searched for
                                // in the list the grid will show. The loop keeps the last match,
                                // and with no match selectedPosition keeps its earlier value.
                                // strFuelId must be non-null here.
                                if (strVehicleType.equalsIgnoreCase("1013")) {
                                    for (int i = 0; i < alTwoWheelerFuelId.size(); i++) {
                                        if (strFuelId.equalsIgnoreCase(alTwoWheelerFuelId.get(i))) {
                                            selectedPosition = i;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < alfuelId.size(); i++) {
                                        if (strFuelId.equalsIgnoreCase(alfuelId.get(i))) {
                                            selectedPosition = i;
                                        }
                                    }
                                }

                            }

                            //    Make
                            JSONArray jsonArrayMake = new JSONArray(strMake);
                            // Parses the make array into parallel name and id lists using the
                            // "name" and "id" keys.
                            for (int i = 0; i < jsonArrayMake.length(); i++) {
                                JSONObject jsonObject = jsonArrayMake.getJSONObject(i);
                                alVehicleMake.add(jsonObject.get("name").toString());
                                alVehMakId.add(jsonObject.get("id").toString());
                                Log.e("name", "" + jsonObject.get("name").toString());
                            }

                            try {
                                // EDIT and ExistingCustomer build the adapter with
                                // selectedPosition so the saved fuel is passed in; other modes use
                                // the constructor tagged "fuel". Type "1013" always shows the
                                // filtered list, matching the lookup in onItemClick.
                                if (strWhichScreen.equalsIgnoreCase("EDIT")||strWhichScreen.equalsIgnoreCase("ExistingCustomer")) {

                                    edit_vehicle= "true";
                                    if (strVehicleType.equalsIgnoreCase("1013")) {
                                        adapter = new ClsSelectIDProofRecyclerAdapter(getActivity(), alTwoWheelerFuel, strWhichScreen, selectedPosition);
                                    } else {
                                        adapter = new ClsSelectIDProofRecyclerAdapter(getActivity(), alfuelName, strWhichScreen, selectedPosition);
                                    }
                                }
                                else {

                                    if (strVehicleType.equalsIgnoreCase("1013")) {
                                        adapter = new ClsSelectIDProofRecyclerAdapter(getActivity(), alTwoWheelerFuel, strWhichScreen, "fuel");
                                    } else {
                                        adapter = new ClsSelectIDProofRecyclerAdapter(getActivity(), alfuelName, strWhichScreen, "fuel");
                                    }
                                }

                                rv_id_proof_list.setAdapter(adapter);

                                adapter.notifyDataSetChanged();
                                // The listener is attached after setAdapter, and taps from this
                                // grid reach onItemClick above.
                                adapter.setClickListener(FragmentAddVehicle.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else if (status.equals("01")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("03")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("04")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("98")) {

                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // A null result means either no response or an exception in doInBackground,
                    // and both are shown as a timeout.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                }

            } catch (Exception e) {
            }
        }
    }


    /**
     * Requests a tag number for the customer mobile strMobile, sending a fixed TAGTYPEID and the
     * device ip. On status "00" it stores TAGNO in the shared bundle and opens Frag_TagNo_Screen;
     * otherwise it shows the decrypted error text.
     */
    private class GetStickerTag extends AsyncTask<String, Void, String> {
        private String URL = ConstantDeclaration.url + "?TxnType=GETTAGNO";
        String jsonStr, status, errormsg, MSG;
        private ProgressDialog dialog;
        String MESSAGE;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * As in the vehicle-data task, this timestamp is fixed when the task object is created.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Non-cancelable progress dialog shown while the tag number is requested.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                ServiceHandler servicehandler = new ServiceHandler();

                //      Encryption

                try {
                    // If encryption throws, the exception is printed and URL keeps only its base
                    // TxnType, so the request goes out without MOBILENO or Msg.
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg=" + AES.encrypt("MOBILENO=" + strMobile+"|" + "TAGTYPEID=1368" + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip + "|GUID=" + ConstantDeclaration.GUID
                            , SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Request and response logging happens only when Log.debugMode is the string
                // "true".
                if(Log.debugMode.equals("true")){
                    Log.e("DisputeList", "" + URL);
                }

                jsonStr = servicehandler.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if(Log.debugMode.equals("true")){
                    Log.e("Response: ", "> " + jsonStr);
                }
                if (jsonStr != null) {

                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong !";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {

                            JSONObject jsonObj = new JSONObject(jsonStr);

                            status = jsonObj.get("status").toString();

                            // On success Msg is decrypted to a JSON object and its TAGNO is read.
                            // On failure errormsg is decrypted, parsed as JSON, and its "error"
                            // field becomes the message shown later.
                            if (status.equals("00")) {

                                MSG = jsonObj.get("Msg").toString();
                                MSG = AES.decrypt(MSG, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                if(Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + MSG);
                                }
                                jsonObj = new JSONObject(MSG);
                                strTagNo = jsonObj.get("TAGNO").toString();

                                if(Log.debugMode.equals("true")){
                                    Log.e("AMOUNT`", "" + strTagNo);
                                }


                            } else {

                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                errormsg = new JSONObject(errormsg).get("error").toString();

                                if(Log.debugMode.equals("true")){
                                    Log.e("MSG", "" + errormsg);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (Exception e) {
                // Returning null here makes onPostExecute show the timeout message instead of
                // reading status.
                return null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            try {
                // Dismissed first so the next screen or the error dialog is not left behind a
                // blocking progress dialog.
                dialog.dismiss();
                if (jsonStr != null) {
                    try {
                        if (status.equals("00")) {

                            // TAGNO joins the keys that submit already wrote (vehNo, fuelID,
                            // CustMob and the rest), so Frag_TagNo_Screen receives them all in one
                            // bundle.
                            screenArgs.putString("TAGNO",strTagNo);

                            replaceScreen(new Frag_TagNo_Screen(), screenArgs);

                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                }
            } catch (Exception e) {
            }
        }
    }

    //for adding a screen
    public void replaceScreen(Fragment fragment, Bundle screenArgs) {
        // Sets the given bundle as the new fragment's arguments, then replaces the container with
        // a fade. The fragment is tagged "confirm" and the transaction goes on the back stack as
        // "forgot", so Back returns to this screen.
        fragment.setArguments(screenArgs);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "confirm");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("forgot");
        fragmentTransaction.commit();
    }

    //for adding a screen
    public void replaceScreen(Fragment fragment) {
        // Same transaction without setting arguments, so the fragment keeps whatever arguments it
        // already has; it is tagged "successful" and also added to the back stack as "forgot".
        FragmentTransaction fragmentTransaction1 = getFragmentManager().beginTransaction();
        fragmentTransaction1.replace(R.id.container, fragment, "successful");
        fragmentTransaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction1.addToBackStack("forgot");
        fragmentTransaction1.commit();
    }
}
