/*
 * Lets the user choose a preset fuel amount or quantity for one vehicle, or for all vehicles when
 * the vehicle number is "ALL", and sends it to the backend. setUpWidgets reads the navigation
 * arguments and saved preferences, fills a two-column grid of preset choices, and wires up the
 * switch, checkbox, text field and submit button. onClick checks a numeric entry against the
 * stored minimum, maximum and wallet balance, then calls setPreset, which sends an encrypted
 * Retrofit request. "Full Tank" and "Stop Fueling" go instead through the setPresetAmountService
 * AsyncTask as an encrypted GET query. On status "00", either path opens FragmentSuccessfullScreen
 * through replaceScreen. For "ALL", a Handler cycles the vehicle image every two seconds until the
 * view is destroyed.
 */
package com.selrelix.fastlane.wallet.views.preset;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.PresetAmount_Adapter;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.model.ModelLoginResponse;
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
import com.suke.widget.SwitchButton;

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

import static com.selrelix.fastlane.wallet.utils.ConstantDeclaration.showMessageDialog;
import static com.selrelix.fastlane.wallet.utils.SaveUtils.preferenceName;

/**
 * Acts as the click listener for the amount field, the submit button and the favourite checkbox,
 * and as the item listener for taps on the preset grid.
 */
public class Fragment_Preset extends Fragment implements View.OnClickListener, PresetAmount_Adapter.ItemClickListener {
    View rootView;
    /**
     * startIndex and endIndex bound the image rotation driven by nextImage and previousImage; they
     * are set to 0 and 3 only when the vehicle is "ALL".
     */
    private int startIndex;
    private int endIndex, currentIndex;
    /**
     * Drawable ids shown in turn during the rotation, indexed by currentIndex.
     */
    private int[] imageArray;
    /**
     * Carries the delayed rotation callbacks; onDestroyView clears every pending message on it.
     */
    private final Handler imageHandler = new Handler();
    Bundle bundle;
    /**
     * Device address sent as MACHINEIP in the AsyncTask query; it is chosen in onCreateView from
     * the active network.
     */
    String ip;
    ProgressDialog dialog;
    String strMobileNo, strVehicleType;
    /**
     * The min/max limits and their messages are read again on each submit, from the amount or the
     * quantity preference keys depending on strPresetType; userBalance and strZeroAllow are loaded
     * once in setUpWidgets.
     */
    String strMaxPreset, strMinPreset, strMinErrorMessage, strMaxErrorMessage, userBalance, strZeroAllow;
    /**
     * Both are "0"/"1" flags sent as FULLTANK and FIXEDPRESET; strFixed is first overwritten from
     * the FavValue argument, then by the ShowFav handling and the checkbox.
     */
    String strFullTank = "0", strFixed = "0";

    ImageView back, ivHome;
    TextView textView1, textView2;
    TextView btnSubmit;
    ImageView ivVehType;
    TextView tvVehMake, tvVehicleNo;
    EditText etdAmount;
    TextView tvFav;
    LinearLayout llFav;
    SwitchButton presetTypeSwitch;
    LinearLayout PresetType;
    PresetAmount_Adapter adapter;
    RecyclerView rv_preset_value;
    TextView tvQuantityLabel, tvAmtLLabel;
    /**
     * Either "Amount" or "Quantity". It picks the list shown in the grid, the limits used on
     * submit, and which ModelPresetD2 argument carries the entered value.
     */
    private String strPresetType;
    String strAmount, strSelectedVehicle, strShowPreset;
    CheckBox chkPermanant;
    /**
     * Item view highlighted by the last grid tap, so that the next tap can reset its background.
     */
    public View tempView;
    ArrayList<String> alAmountList = new ArrayList<>();
    ArrayList<String> alQuantityList = new ArrayList<String>();
    /**
     * The single list handed to every adapter this fragment creates; the switch clears it and
     * refills it from alAmountList or alQuantityList, and onItemClick reads positions from it.
     */
    ArrayList<String> alCurrentPresetlist = new ArrayList<String>();
    String strPresetAmountList, strEnteredAmount;
    ArrayList<ModelLoginResponse> alLogin = new ArrayList<>();

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment__amount, container, false);
        // setUpWidgets calls findViewById on rootView, so it must run after the inflate above.
        setUpWidgets();

        // Status bar colouring needs API 21 or higher, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        back = (ImageView) rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this screen when the back stack has more than one entry; otherwise the
                // activity handles back itself.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        ivHome = rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Role "A" goes to the merchant screen and every other role goes to the home
                // screen; neither transaction is added to the back stack.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment_merchant = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_merchant).commit();
                } else {
                    Fragment_Home fragment_home = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment_home).commit();
                }

            }
        });

        // getNetworkInfo(0) and getNetworkInfo(1) are the mobile and Wi-Fi network types; when
        // Wi-Fi is connected or connecting, the Wi-Fi address is used, otherwise the mobile-data
        // address.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getNetworkInfo(0) != null && cm.getNetworkInfo(0).isConnectedOrConnecting()) { //MOBILE DATA
        }
        if (cm.getNetworkInfo(1).isConnectedOrConnecting()) { //WIFI
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        // debugMode is a string flag, so debug logging happens only when it equals "true" exactly.
        if (Log.debugMode.equals("true")) {
            Log.e("IP", "" + ip);
        }
        return rootView;
    }

    /**
     * Reads the arguments and preferences, then binds every widget and listener. etdAmount is
     * assigned near the end, but the switch listener that uses it only runs on later user taps,
     * after this method has returned.
     */
    private void setUpWidgets() {

        // The analytics call is wrapped so that a missing activity or an analytics failure cannot
        // stop the screen from being set up.
        try {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, "PRESET SCREEN 2", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The login record is read below with alLogin.get(0), so it must hold at least one entry.
        alLogin = SaveUtils.getLogin(SaveUtils.preferenceName, getActivity(), SaveUtils.LoginResponse);

        // The order here gives rotation indices 0 to 3, matching startIndex 0 and endIndex 3.
        imageArray = new int[4];
        imageArray[0] = R.drawable.sedan;
        imageArray[1] = R.drawable.suv;
        imageArray[2] = R.drawable.two_wheeler;
        imageArray[3] = R.drawable.commercial;


        tvAmtLLabel = rootView.findViewById(R.id.tvAmtLLabel);
        tvQuantityLabel = rootView.findViewById(R.id.tvQuantityLabel);

        presetTypeSwitch = rootView.findViewById(R.id.presetTypeSwitch);
        PresetType = rootView.findViewById(R.id.PresetType);

        // The empty Bundle is replaced at once by the arguments. These must be present and must
        // carry non-null VehNo and ShowFav, because equalsIgnoreCase is called on both.
        bundle = new Bundle();
        bundle = getArguments();
        strSelectedVehicle = bundle.getString("VehNo");
        strFixed = bundle.getString("FavValue");
        strAmount = bundle.getString("FixedPreset");
        strShowPreset = bundle.getString("ShowFav");


        // For "ALL", the preset-type switch is shown when EnableAllVehiclePreset is saved as
        // "false" or the login record enables quantity presets. For a single vehicle, it is shown
        // when EnableQuantityPreset is "true" or the login flag is set. Otherwise the layout's own
        // visibility stays.
        if (strSelectedVehicle.equalsIgnoreCase("ALL")) {
            if (SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.EnableAllVehiclePreset, "").equalsIgnoreCase("false") ||
                    alLogin.get(0).getEnableQuantityPreset().equalsIgnoreCase("true")) {
                presetTypeSwitch.setVisibility(View.VISIBLE);
                PresetType.setVisibility(View.VISIBLE);
            }
        } else {
            if (SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.EnableQuantityPreset, "").equalsIgnoreCase("true")
                    || alLogin.get(0).getEnableQuantityPreset().equalsIgnoreCase("true")) {
                presetTypeSwitch.setVisibility(View.VISIBLE);
                PresetType.setVisibility(View.VISIBLE);
            }
        }
        strZeroAllow = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.preset_zero_allow, "");
        // The balance may come back null; the parseDouble in onClick then throws inside its try,
        // and the user sees "Something went wrong."
        userBalance = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.balance, null);

        textView1 = (TextView) rootView.findViewById(R.id.textView1);
        textView2 = (TextView) rootView.findViewById(R.id.textView2);

        chkPermanant = (CheckBox) rootView.findViewById(R.id.chkPermanant);

        ivVehType = rootView.findViewById(R.id.ivVehType);
        tvVehMake = rootView.findViewById(R.id.tvVehMake);
        tvVehicleNo = rootView.findViewById(R.id.tvVehicleNo);

        strVehicleType = bundle.getString("VehicleType");
        tvVehicleNo.setText(strSelectedVehicle);

        try {

            // checkVal starts at 19, which matches no case below, so an unknown type leaves the
            // layout's default image. For example, "1016" gives 1 and shows the sedan drawable,
            // while "1013" gives 4 and shows two_wheeler. A null type throws in the string switch
            // and is caught here.
            int checkVal = 19;

            switch (strVehicleType) {

                case "1013":
                    checkVal = 4;
                    break;
                case "1015":
                    checkVal = 0;
                    break;
                case "1016":
                    checkVal = 1;
                    break;
                case "1017":
                    checkVal = 2;
                    break;
                case "1018":
                    checkVal = 3;
                    break;
            }

            switch (checkVal) {
                case 0:
                    ivVehType.setImageResource(R.drawable.sedan);
                    break;
                case 1:

                    ivVehType.setImageResource(R.drawable.sedan);
                    break;
                case 2:
                    ivVehType.setImageResource(R.drawable.suv);
                    break;
                case 3:
                    ivVehType.setImageResource(R.drawable.commercial);
                    break;
                case 4:
                    ivVehType.setImageResource(R.drawable.two_wheeler);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For "ALL", the image is anchored to the left and the rotation starts over indices 0 to
        // 3; single vehicles keep the static image chosen above.
        if (strSelectedVehicle.equalsIgnoreCase("ALL")) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivVehType.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ivVehType.setLayoutParams(layoutParams);
            startIndex = 0;
            endIndex = 3;
            nextImage();
        }

        try {
            tvVehMake.setText(bundle.getString("VehicleMake"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        llFav = (LinearLayout) rootView.findViewById(R.id.llFav);
        tvFav = rootView.findViewById(R.id.tvFav);

        // "false" or "0" hides the favourite row. "true" or "1" shows it and resets strFixed to
        // "0", so a FavValue argument counts only until the checkbox is used. Any other value
        // leaves both the row and strFixed as they were.
        if (strShowPreset.equalsIgnoreCase("false") || strShowPreset.equalsIgnoreCase("0"))
            llFav.setVisibility(View.GONE);

        else if (strShowPreset.equalsIgnoreCase("true") || strShowPreset.equalsIgnoreCase("1")) {
            llFav.setVisibility(View.VISIBLE);
            strFixed = "0";

            // The tap-target showcase runs once: dismissing it saves presetShowcase as "true", and
            // that value skips the showcase on later visits.
            if (SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.presetShowcase, "false").equalsIgnoreCase("false")) {
                TapTargetView.showFor(getActivity(),
                        TapTarget.forView(rootView.findViewById(R.id.chkPermanant), "Introducing Favouriite preset", "You can choose favourite preset amount, which will be set as default preset amount for all your future transaction.")
                                .outerCircleColor(R.color.colorPrimary)
                                .outerCircleAlpha(0.96f)
                                .targetCircleColor(R.color.white)
                                .titleTextSize(20)
                                .titleTextColor(R.color.white)
                                .descriptionTextSize(15)
                                .descriptionTextColor(R.color.black)
                                .textColor(R.color.black)
                                .textTypeface(Typeface.SANS_SERIF)
                                .dimColor(R.color.colorPrimary)
                                .drawShadow(true)
                                .cancelable(true)
                                .tintTarget(true)
                                .transparentTarget(false)
                                .targetRadius(40),
                        new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                            }

                            @Override
                            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                super.onTargetDismissed(view, userInitiated);
                                SaveUtils.saveStringValue(preferenceName, getActivity(), SaveUtils.presetShowcase, "true");
                            }
                        });
            }
        }
        // Each comma-separated preference becomes one grid entry; for example "100,500,Full Tank"
        // gives three entries. An empty preference still yields one empty entry, because splitting
        // "" returns a single empty string.
        strPresetAmountList = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.Preset_Choice_List, "");
        alAmountList.clear();
        for (int i = 0; i < strPresetAmountList.split(",").length; i++) {
            alAmountList.add(strPresetAmountList.split(",")[i]);
        }

        String strPresetQuantityList = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.Preset_Quantity_List, "");
        alQuantityList.clear();
        for (int i = 0; i < strPresetQuantityList.split(",").length; i++) {
            alQuantityList.add(strPresetQuantityList.split(",")[i]);
        }

        rv_preset_value = (RecyclerView) rootView.findViewById(R.id.rv_preset_value);
        rv_preset_value.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // The screen always opens in Amount mode with the amount list, whatever the switch's
        // initial position.
        strPresetType = "Amount";
        alCurrentPresetlist.clear();
        alCurrentPresetlist.addAll(alAmountList);
        adapter = new PresetAmount_Adapter(getActivity(), alCurrentPresetlist, strPresetType);
        rv_preset_value.setAdapter(adapter);
        adapter.setClickListener(Fragment_Preset.this);

        // Toggling clears the entry, swaps the hint and the highlighted label, refills the shared
        // list, and binds a fresh adapter so the grid rebuilds from the new contents.
        presetTypeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                if (isChecked) { // TRUE -- QUANTITY PRESET
                    strPresetType = "Quantity";
                    alCurrentPresetlist.clear();
                    alCurrentPresetlist.addAll(alQuantityList);

                    textView2.setVisibility(View.VISIBLE);
                    textView1.setVisibility(View.INVISIBLE);

                    etdAmount.setHint("Quantity in litres");
                    etdAmount.setText("");
                    tvAmtLLabel.setTextColor(getResources().getColor(R.color.textColor));
                    tvQuantityLabel.setTextColor(getResources().getColor(R.color.new_splash_bg));
                    adapter = new PresetAmount_Adapter(getActivity(), alCurrentPresetlist, strPresetType);
                    rv_preset_value.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    adapter.setClickListener(Fragment_Preset.this);

                } else { // FALSE -- AMOUNT PRESET
                    strPresetType = "Amount";
                    alCurrentPresetlist.clear();
                    alCurrentPresetlist.addAll(alAmountList);

                    textView2.setVisibility(View.GONE);
                    textView1.setVisibility(View.VISIBLE);

                    etdAmount.setHint("Amount in rupees");
                    etdAmount.setText("");

                    tvAmtLLabel.setTextColor(getResources().getColor(R.color.light_blue));
                    tvQuantityLabel.setTextColor(getResources().getColor(R.color.textColor));

                    adapter = new PresetAmount_Adapter(getActivity(), alCurrentPresetlist, strPresetType);
                    rv_preset_value.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    adapter.setClickListener(Fragment_Preset.this);
                }
            }
        });
        // The click listener reaches onClick, which acts only on the amount field and submit ids,
        // so the checkbox takes no action there; the change listener below does the work.
        chkPermanant.setOnClickListener(this);
        chkPermanant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking marks the preset as favourite (strFixed "1") and tints the row blue;
                // unchecking sets "0" and restores the white style.
                if (chkPermanant.isChecked()) {
                    strFixed = "1";
                    tvFav.setTextColor(getResources().getColor(R.color.light_blue));
                    llFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button_with_blue_background));
                } else {
                    strFixed = "0";
                    tvFav.setTextColor(getResources().getColor(R.color.textColor));
                    llFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button_with_white_background));
                }
            }
        });

        if (Log.debugMode.equals("true")) {
            Log.e("SelectedVehicle", "" + strSelectedVehicle);
        }

        // This mobile number is what the AsyncTask puts into its query; setPreset reads the same
        // preference again with "NA" as the fallback.
        strMobileNo = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.mobile_no, null);

        etdAmount = (EditText) rootView.findViewById(R.id.etdAmount);

        // Gaining focus rebinds the grid from the current list with a new adapter; losing focus
        // does nothing.
        etdAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    adapter = new PresetAmount_Adapter(getActivity(), alCurrentPresetlist, strPresetType);
                    rv_preset_value.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    adapter.setClickListener(Fragment_Preset.this);
                }
            }
        });

        etdAmount.setOnClickListener(this);

        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // Only the Done action hides the keyboard and consumes the event; any other action returns
        // false, so the default handling still applies.
        etdAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etdAmount.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The id decides the branch: the amount field resets state, the submit button validates
        // and sends, and any other view, such as the checkbox, is ignored.
        int id = v.getId();
        if (id == R.id.etdAmount) {
            // Tapping the field clears the full-tank flag that a previous "Full tank" submit may
            // have set, and rebinds the grid.
            strFullTank = "0";
            adapter = new PresetAmount_Adapter(getActivity(), alCurrentPresetlist, strPresetType);
            rv_preset_value.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setClickListener(Fragment_Preset.this);

        } else if (id == R.id.btnSubmit) {

            // The entry is trimmed before comparisons and parsing, so surrounding spaces do not
            // stop the special words from matching.
            strEnteredAmount = etdAmount.getText().toString().trim();

            // Normalises the casing of the two special words. "Full tank" sets FULLTANK to "1" and
            // "Stop Fueling" sets it to "0"; a numeric entry keeps whatever value strFullTank
            // already holds.
            if (strEnteredAmount.equalsIgnoreCase("Full tank")) {
                strEnteredAmount = "Full Tank";
                strFullTank = "1";
            } else if (strEnteredAmount.equalsIgnoreCase("Stop Fueling")) {
                strEnteredAmount = "Stop Fueling";
                strFullTank = "0";
            }


            // The limits come from the amount or quantity preference keys and are formatted into
            // the messages with ConstantDeclaration.DecimalFormat; both error texts are built
            // before any check runs.
            if (strPresetType.equalsIgnoreCase("Amount")) {
                strMinPreset = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.MinPresestAmount, "");
                strMinErrorMessage = "Preset amount should be more than or equal \n \u20B9 " + ConstantDeclaration.DecimalFormat.format(Double.parseDouble(strMinPreset));
                strMaxPreset = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.MaxPresetAmount, "");
                strMaxErrorMessage = "Preset amount should be less than or equal \n \u20B9 " + ConstantDeclaration.DecimalFormat.format(Double.parseDouble(strMaxPreset));
            } else {
                strMinPreset = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.MinPresestQuantity, "");
                strMinErrorMessage = "Preset quantity should be more than or equal \n" + ConstantDeclaration.DecimalFormat.format(Double.parseDouble(strMinPreset)) + "L";
                strMaxPreset = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.MaxPresetQuantity, "");
                strMaxErrorMessage = "Preset quantity should be less than or equal \n" + ConstantDeclaration.DecimalFormat.format(Double.parseDouble(strMaxPreset)) + "L";
            }

            // The two special words skip the min, max and balance checks and go straight to the
            // AsyncTask. A numeric entry is checked in order: minimum, then maximum, then balance.
            // For example, with min 100, max 5000 and balance 1200: 50 shows the min message, 6000
            // shows the max message, 2000 shows "Insufficient Balance" and 500 calls setPreset.
            if (!strEnteredAmount.isEmpty() && (strEnteredAmount.equalsIgnoreCase("Full tank") || strEnteredAmount.equalsIgnoreCase("Stop Fueling"))) {
                new setPresetAmountService().execute();
            } else if (!strEnteredAmount.isEmpty() && !strEnteredAmount.equalsIgnoreCase("0")) {
                if (Double.parseDouble(strEnteredAmount) < Double.valueOf(strMinPreset)) {
                    showMessageDialog(getActivity(), strMinErrorMessage);
                } else if (Double.parseDouble(strEnteredAmount) > Double.valueOf(strMaxPreset)) {
                    showMessageDialog(getActivity(), strMaxErrorMessage);
                } else {
                    try {
                        ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                        double walletBalance = Double.parseDouble(userBalance);
                        if (Double.parseDouble(strEnteredAmount) <= walletBalance) {
                            setPreset();
                        } else {
                            showMessageDialog(getActivity(), "Insufficient Balance");
                        }
                    } catch (Exception e) {
                        showMessageDialog(getActivity(), "Something went wrong.");
                    }

                }
            } else {
                // An empty entry or exactly "0" is rejected here.
                showMessageDialog(getActivity(), "Please input valid amount.");
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped preset text is copied into the field, so it is what submit validates.
        etdAmount.setText(alCurrentPresetlist.get(position));

        // "Full Tank" and "Stop Fueling" lock the field so the special word cannot be edited into
        // a partial value; any other choice unlocks it again.
        if (alCurrentPresetlist.get(position).toString().equalsIgnoreCase("Full Tank")) {
            etdAmount.setEnabled(false);
        } else if (alCurrentPresetlist.get(position).toString().equalsIgnoreCase("Stop Fueling")) {
            etdAmount.setEnabled(false);
            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            // The cancel button is labelled "YES" and only closes the dialog, keeping "Stop
            // Fueling" in the field. The confirm button is labelled "NO"; it rebuilds the grid and
            // clears the field, while the field stays disabled until another item is tapped.
            pDialog.setTitleText("Define Preset")
                    .setContentText("You will not be able to fuel this vehicle until you change the preset value to a non-zero amount. Continue ?")
                    .setCancelText("YES")
                    .setConfirmText("NO")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            adapter = new PresetAmount_Adapter(getActivity(), alCurrentPresetlist, strPresetType);
                            rv_preset_value.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            adapter.setClickListener(Fragment_Preset.this);
                            etdAmount.setText("");
                        }
                    })
                    .show();
        } else {
            etdAmount.setEnabled(true);
        }

        // The adapter's own remembered item and this fragment's tempView are both reset to the
        // unselected background before the tapped view is highlighted and stored.
        if (adapter.tempView != null) {
            adapter.tempView.setBackgroundResource(R.drawable.radiobtn_dselect);
        }
        try {
            if (tempView != null) {
                TextView tv_id_proof = (TextView) tempView.findViewById(R.id.tvIDProofSelector);
                tv_id_proof.setBackgroundResource(R.drawable.radiobtn_dselect);
            }

            TextView tv_id_proof = (TextView) view.findViewById(R.id.tvIDProofSelector);
            tv_id_proof.setBackgroundResource(R.drawable.radiobtn);
            tempView = view;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows imageArray[currentIndex], then advances the index and schedules the next step after
     * 2000 ms. Once the index passes endIndex, it steps back and hands over to previousImage.
     * Trace from 0: shows 0, 1, 2 and 3; currentIndex becomes 4, is reduced to 3, and
     * previousImage takes over.
     */
    public void nextImage() {
        try {
            ivVehType.setImageResource(imageArray[currentIndex]);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right);
            ivVehType.startAnimation(animation);
            currentIndex++;
            imageHandler.postDelayed(new Runnable() {// show each image for 2 sec
                @Override
                public void run() {
                    if (currentIndex > endIndex) {
                        currentIndex--;
                        previousImage();
                    } else
                        nextImage();
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always resets the index to 0 and shows that image. With startIndex 0, the check after 2000
     * ms is always true, so the index becomes 1 and nextImage continues the loop: 0, 1, 2, 3, 0, 1
     * and so on.
     */
    public void previousImage() {
        try {
            currentIndex = 0;
            ivVehType.setImageResource(imageArray[currentIndex]);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right);
            ivVehType.startAnimation(animation);
            imageHandler.postDelayed(new Runnable() {// show each image for 2 sec
                @Override
                public void run() {
                    if (currentIndex <= startIndex) {
                        currentIndex++;
                        nextImage();
                    } else
                        previousImage();
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a numeric preset through the Retrofit apiManager. Two JSON payloads are built:
     * ModelData1 with the country, customer id, mobile number and timestamp, and ModelPresetD2
     * with the preset itself. The first is encrypted with the key literal passed below, the second
     * with the saved transactionKey, and both travel in one ModelRequest.
     */
    private void setPreset() {
        try {
            // If the progress dialog cannot be shown, the error is ignored; the callbacks below
            // still call dismiss on the dialog field.
            dialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
        }
        String strTDSM, strMobile, strGuid, jsonString1, jsonString2;
        ModelData1 modelData1 = new ModelData1();
        ModelPresetD2 modelPresetD2;
        // The timestamp includes milliseconds and is used both as TDSM and as the last
        // ModelPresetD2 argument.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateAndTime = sdf.format(new Date());

        strTDSM = currentDateAndTime;
        strMobile = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.mobile_no, "NA");
        strGuid = SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.customer_id, "");

        modelData1.setCOUNTRYID("10003");
        modelData1.setCUSTID(strGuid);
        modelData1.setMOBILENO(strMobile);
        modelData1.setTDSM(strTDSM);

        // In Amount mode the entry is the fifth argument and "-1" the sixth; in Quantity mode the
        // fifth is empty and the entry moves to the sixth.
        if (strPresetType.equalsIgnoreCase("Amount")) {
            modelPresetD2 = new ModelPresetD2(strMobile, strGuid, "10003", strSelectedVehicle, strEnteredAmount, "-1", strFixed, currentDateAndTime);
        } else {
            modelPresetD2 = new ModelPresetD2(strMobile, strGuid, "10003", strSelectedVehicle, "", strEnteredAmount, strFixed, currentDateAndTime);
        }

        Gson gson = new Gson();
        jsonString1 = gson.toJson(modelData1);

        jsonString2 = gson.toJson(modelPresetD2);
        try {
            String encryptData1 = AES.encrypt(jsonString1, "YOUR-16-BYTE-KEY");
            String encryptData2 = AES.encrypt(jsonString2, SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.transactionKey, ""));
            ModelRequest modelPresetRequest = new ModelRequest(encryptData1, encryptData2, "");

            // On status "00", the encrypted Msg is decrypted with transactionKey, parsed as JSON,
            // and its "Msg" field is passed to the success screen. Any other status shows the
            // decrypted Msg text as it is. A null body, a decrypt error or a JSON error falls into
            // the catch and shows the generic message.
            ClsApplication.apiManager.setPreset(modelPresetRequest, new Callback<ModelResponse>() {
                @Override
                public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {
                    try {
                        Log.e("Status", "" + response.body().getStatus());
                        Log.e("MSG", "" + response.body().getMsg());
                        dialog.dismiss();
                        if (response.body().getStatus().equalsIgnoreCase("00")) {
                            String originalMessage = AES.decrypt(response.body().getMsg(), SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.transactionKey, ""));
                            Log.e("Clear Msg", "" + originalMessage);
                            String strMsg = new JSONObject(originalMessage).getString("Msg");
                            bundle = new Bundle();
                            bundle.putString("MSG", strMsg);
                            bundle.putString("WHICH_SCREEN", "Preset");
                            replaceScreen(new FragmentSuccessfullScreen(), bundle);
                        } else {
                            String strMsg = AES.decrypt(response.body().getMsg(), SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.transactionKey, ""));
                            showMessageDialog(getActivity(), strMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        showMessageDialog(getActivity(), "Something went wrong.");
                    }
                }

                @Override
                public void onFailure(Call<ModelResponse> call, Throwable t) {
                    // Network failures or timeouts reach onFailure, which dismisses the progress
                    // dialog and asks the user to retry.
                    Log.e("ERROMESSage", "" + t.getMessage());
                    dialog.dismiss();
                    showMessageDialog(getActivity(), "Request timed out \n please try again.");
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
     * Sends "Full Tank" or "Stop Fueling" as a GET with an AES-encrypted, pipe-separated message.
     * doInBackground does the network call and the parsing, and stores status, strMsg and errormsg
     * in fields that onPostExecute reads back on the UI thread.
     */
    private class setPresetAmountService extends AsyncTask<String, Void, String> {
        /**
         * Shadows the fragment's dialog field, so this task's progress dialog is independent of
         * setPreset's.
         */
        private ProgressDialog dialog;
        /**
         * The base URL with TxnType; doInBackground appends MOBILENO and the encrypted Msg to it.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=PRESETAMOUNT";
        String jsonStr, MESSAGE, status, message, originalMessage, errormsg, strMsg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String currentDateandTime = sdf.format(new Date());

                if (Log.debugMode.equals("true")) {
                    Log.e("URL", URL + "&MOBILENO=" + strMobileNo + "&Msg=" + "MOBILENO=" + strMobileNo + "|VEHICLENO=" + strSelectedVehicle + "|PRESETAMOUNT=" + strEnteredAmount + "|TDTSM=" +
                            currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "|FULLTANK=" + strFullTank + "|FIXEDPRESET=" + strFixed);
                }

                // For "ALL", VEHICLENO is sent empty; otherwise it carries the selected vehicle.
                // The rest of the message is the same: mobile, preset text, timestamp, GUID,
                // machine IP, FULLTANK and FIXEDPRESET, encrypted with transactionKey.
                if (strSelectedVehicle.equalsIgnoreCase("ALL")) {
                    try {
                        URL = URL + "&MOBILENO=" +
                                strMobileNo + "&Msg=" +
                                AES.encrypt(
                                        "MOBILENO=" + strMobileNo + "|VEHICLENO=" + "" + "|PRESETAMOUNT=" + strEnteredAmount + "|TDTSM=" + currentDateandTime +
                                                "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip + "|FULLTANK=" + strFullTank + "|FIXEDPRESET=" + strFixed, SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.transactionKey, null)
                                );
                    } catch (Exception e) {
                        // An encryption failure returns null, which onPostExecute reports as a
                        // timeout.
                        return null;
                    }
                } else {
                    URL = URL + "&MOBILENO=" +
                            strMobileNo + "&Msg=" +
                            AES.encrypt(
                                    "MOBILENO=" + strMobileNo + "|VEHICLENO=" + strSelectedVehicle + "|PRESETAMOUNT=" + strEnteredAmount + "|TDTSM=" + currentDateandTime +
                                            "|GUID=" + ConstantDeclaration.GUID + "|MACHINEIP=" + ip + "|FULLTANK=" + strFullTank + "|FIXEDPRESET=" + strFixed, SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.transactionKey, null)
                            );
                }
                if (Log.debugMode.equals("true")) {
                    Log.e("SEND URL", "" + URL);
                }

                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }

                if (jsonStr != null) {
                    // An HTML page instead of JSON shows "Something went wrong." directly on the
                    // UI thread; status is not set on this path.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true")) {
                            Log.e("here", "here");
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                showMessageDialog(getActivity(), MESSAGE);

                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            // On "00", Msg is decrypted and its inner JSON "Msg" becomes the
                            // success text. Any other status decrypts errormsg and takes the inner
                            // JSON "error" field as the text to show.
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.transactionKey, null));

                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }
                                JSONObject jsonObject = new JSONObject(originalMessage);
                                strMsg = jsonObject.getString("Msg");
                            } else {
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject jsonObject = new JSONObject(errormsg);
                                errormsg = jsonObject.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", "" + errormsg);
                                }

                            }
                        } catch (Exception e) {
                            // A parse or decrypt failure sets status to "" and a generic message,
                            // which onPostExecute shows through its final else branch.
                            e.printStackTrace();
                            status = "";
                            errormsg = "Something went wrong.";
                        }

                    }
                } else {
                    if (Log.debugMode.equals("true")) {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
            } catch (Exception e) {
                return null;
            }
            // The raw response is returned only to signal success or failure; onPostExecute reads
            // the parsed fields, not this string.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (result != null) {
                    // "00" opens the success screen with a back stack entry, "101" and "102" force
                    // a fresh login, and every other status, including "01", "03" and "04", shows
                    // errormsg.
                    if (status.equals("00")) {
                        bundle = new Bundle();
                        bundle.putString("MSG", strMsg);
                        bundle.putString("WHICH_SCREEN", "Preset");
                        replaceScreen(new FragmentSuccessfullScreen(), bundle);
                    } else if (status.equals("01")) {
                        showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("03")) {
                        showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("04")) {
                        showMessageDialog(getActivity(), errormsg);
                    } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                        userSessionExipred();
                    } else {
                        showMessageDialog(getActivity(), errormsg);
                    }
                } else {
                    // A null result covers both an encryption failure and a request with no
                    // response.
                    MESSAGE = "Request timed out \n please try again.";
                    showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes every pending rotation callback so none fires against the destroyed view, and resets
     * the index so a recreated view starts the rotation at image 0.
     */
    @Override
    public void onDestroyView() {
        imageHandler.removeCallbacksAndMessages(null);
        currentIndex = 0;
        super.onDestroyView();
    }

    /**
     * Shows a dialog that cannot be cancelled, so the only way out is Ok, which clears the saved
     * user data, opens LoginActivity and finishes the current activity.
     */
    public void userSessionExipred() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        final TextView textView = new TextView(getActivity());
        textView.setText("Session expired\nYou will need to login again.");
        textView.setPadding(10, 35, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15);
        builder.setView(textView);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent login = new Intent(getActivity(), LoginActivity.class);
                startActivity(login);
                getActivity().finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sets the arguments before the transaction, replaces the container with tag "first" and a
     * fade, and adds the transaction to the back stack so back returns to this screen.
     */
    public void replaceScreen(Fragment fragment, Bundle firstScreenData) {
        fragment.setArguments(firstScreenData);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment, "first");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("first");
        transaction.commit();
    }
}
