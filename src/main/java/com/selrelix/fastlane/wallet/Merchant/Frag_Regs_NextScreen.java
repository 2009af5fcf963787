/*
 * Collects a customer's name, gender, date of birth (or an over-18 confirmation) and PIN, sends
 * them encrypted to a pre-registration service, and on success opens the OTP entry screen.
 * onCreateView reads the mobile number and email from the arguments, picks the device IP from
 * Wi-Fi or mobile data, binds the views, and reads the device ID and push registration ID.
 * onResume binds the views again and samples GPS coordinates. The submit click checks the fields
 * in a fixed order and starts PreRegistrationRequest, which builds the request from shared fields
 * in the background; its result handler calls migrate. Response text, status and error message are
 * fields written by the background step and read afterwards on the UI thread.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.map.GPSTracker;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Regs_NextScreen extends Fragment implements View.OnClickListener {
    TextView tvTitle, btnSubmit, txtDateOfBirth;
    /**
     * Request id that onCreateDialog maps to a date picker seeded from the year, month and day
     * fields.
     */
    static final int DATE_PICKER_ID = 1111;
    View rootView;
    ImageView back;
    EditText etdFirstName, etdLastName, etdEnterPassword, etdLocation, etdConfirmPassword, etdMobileNumber,etdRefCode;
    /**
     * Set by the over-18 checkbox. When true, submit skips both date checks and the background
     * task builds the DOB from the cutoff date instead.
     */
    boolean bolAbove18 = false;
    Bundle args;
    RadioButton rbMale, rbFemale;
    CheckBox chkAboveEighteen;
    CheckedTextView checkTextView;
    /**
     * Day, zero-based month and year exactly 18 years before now in GMT. setUpViews fills them,
     * and they are used to build the DOB when the over-18 box is ticked.
     */
    int dayAbove18, monthAbove18, yearAbove18;
    LinearLayout datePickerLayout;
    String firstname, strSelectedDate,expdate,bal,cardno,customerid;
    Intent intent;
    /**
     * Static, so the values from the most recently created instance are visible to other classes.
     * mobileNumber and emailId come from the arguments; f_name is copied from the first name field
     * on submit.
     */
    public static String mobileNumber, f_name, l_name, emailId;
    /**
     * Written in the background tasks' doInBackground and read in their onPostExecute. AsyncTask
     * makes those writes visible on the UI thread when the result handler runs.
     */
    String jsonStr, errormsg,status, strGender = "",deviceID,GcmID;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Mobile number stored in preferences. It is sent in plain text in the request URL, next to
     * the encrypted payload.
     */
    String strMerchMob,MESSAGE,orgnMsg;
    /**
     * year, month and day start as today via getCalender and change only through pickerListener.
     * year is also the base for the synthesized over-18 birth year.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Used only by onCreateDialog. Stores the picked date and shows it as day-month-year with a
     * one-based month and a trailing space.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            txtDateOfBirth.setText(new StringBuilder().append(day)
                    .append("-").append(month + 1).append("-").append(year)
                    .append(" "));

        }
    };
    /**
     * Created in onCreateView; checks PIN text against the pattern held by PasswordValidator.
     */
    Frag_Regs_NextScreen.PasswordValidator passwordValidator;
    CheckBox chkTermsAndConditions;
    LinearLayout mainLayout, newPinView;
    TextView txtTermsAndConditions;
    Typeface face;
    TelephonyManager telephonyManager;
    LinearLayout llMobileNo;
    /**
     * Cutoff date and entered birth date, parsed again on every submit for the age check.
     */
    Date date1, date2;
    /**
     * Cutoff date formatted by getDate as day-month-year.
     */
    String accepted_date, msg;
    GPSTracker gps;
    /**
     * Stay 0.0 until a location fix is read in onResume, and are sent unchanged in the request.
     */
    double currentLatitude, currentLongitude;
    Calendar cal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.activity_registration_next_screen, null, false);
        face = Typeface.createFromAsset(getActivity().getAssets(), "opensans_regular.ttf");
        // Colouring the status bar needs the API 21 window calls, so older versions keep the
        // default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // With more than one back stack entry, only the top transaction is popped.
                // Otherwise the activity handles back itself.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        intent = getActivity().getIntent();
        args = new Bundle();
        // The fragment must be created with arguments carrying MOBILE_NUMBER and EMAIL_ID. Without
        // a bundle, the next line throws.
        args = getArguments();
        mobileNumber = args.getString("MOBILE_NUMBER");
        emailId = args.getString("EMAIL_ID");
        passwordValidator = new Frag_Regs_NextScreen.PasswordValidator();
        final ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobileNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) {
        }
        // The Wi-Fi state decides which helper reports the IP address later sent as MACHINEIP.
        final NetworkInfo wifiNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        // Views are bound here and again in onResume, so on first display each listener is set
        // twice, the second replacing the first.
        setUpViews();

        try {
            // getDeviceId throws when READ_PHONE_STATE is not granted. The outer catch then blanks
            // deviceID and requests the permission, and onRequestPermissionsResult reads the ID
            // again.
            telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (Log.debugMode.equals("true")) {
                Log.e("Emi::", "" + telephonyManager.getDeviceId());
            }
            deviceID = telephonyManager.getDeviceId();
            try {
                // Push registration ID, read from the ah_firebase preferences under regId; null
                // when nothing was stored.
                SharedPreferences shrdpref = getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                GcmID = shrdpref.getString("regId", null);
            } catch (Exception ed) {
                GcmID = "";
            }

        } catch (Exception e) {
            deviceID = "";
            doAllowPermission();
        }
        // Seeds year, month and day with today. They feed the dialog built by onCreateDialog and
        // the over-18 birth year.
        getCalender();

        return rootView;
    }

    /**
     * Requests READ_PHONE_STATE with request code 100 only if it is not yet granted. Any exception
     * is swallowed, so the screen carries on with an empty device ID.
     */
    private void doAllowPermission() {
        try {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 is handled. On grant, the device ID is read again; on refusal, a dialog
        // explains and its OK button goes to the login screen. An empty result array throws on
        // index 0, and the catch ignores it.
        if (requestCode == 100) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Log.debugMode.equals("true")) {
                        Log.e("Emi::", "" + telephonyManager.getDeviceId());
                    }
                    deviceID = telephonyManager.getDeviceId();
                } else {
                    MESSAGE = "Unbale to proceed further..\n need to allow permission.";
                    showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads latitude and longitude once if GPSTracker says it can. Otherwise it asks the tracker
     * for its settings prompt tagged REGISTRATION and keeps the previous coordinates.
     */
    private void getCurrentLocationDetails() {
        gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()) {
            currentLatitude = gps.getLatitude();
            currentLongitude = gps.getLongitude();
            if (Log.debugMode.equals("true")) {
                Log.e(" ANS " + currentLatitude, " " + currentLongitude);
            }
        }

        else
        {
            gps.showSettingsAlert("REGISTRATION");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. It recomputes the 18-year cutoff so it follows the current day,
        // and refreshes the merchant number and connectivity flag.
        setUpViews();
        getCurrentLocationDetails();
    }

    private void setUpViews() {
        // Cutoff is today minus 18 years in GMT. For example, day 5 of month index 2 in year Y
        // gives fields 5, 2 and Y-18, and accepted_date 5-3-(Y-18). Subtracting years from 29
        // February lands on the 28th in a non-leap year.
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.add(Calendar.YEAR, -18);
        accepted_date = getDate(cal);
        yearAbove18 = cal.get(Calendar.YEAR);
        monthAbove18 = cal.get(Calendar.MONTH);
        dayAbove18 = cal.get(Calendar.DAY_OF_MONTH);
        // Merchant mobile number from SaveUtils preferences; null when none is stored.
        strMerchMob =SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.mobile_no,null);

        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        llMobileNo = (LinearLayout) rootView.findViewById(R.id.llMobileNo);
        newPinView = (LinearLayout) rootView.findViewById(R.id.newPinView);
        // Role A, read from the login screen's static field, hides the PIN row and changes the
        // title. That role string must be non-null here.
        if(FragmentLoginScreen.role.equalsIgnoreCase("A")){
            newPinView.setVisibility(View.GONE);
            tvTitle.setText("ENROLLMENTS");
        }
        etdFirstName = (EditText) rootView.findViewById(R.id.etdFirstName);
        etdFirstName.setTypeface(face);
        etdLastName = (EditText) rootView.findViewById(R.id.etdLastName);
        etdLastName.setTypeface(face);
        etdEnterPassword = (EditText) rootView.findViewById(R.id.etdEnterPassword);

        txtDateOfBirth = (TextView) rootView.findViewById(R.id.txtDateOfBirth);
        txtDateOfBirth.setTypeface(face);
        datePickerLayout = (LinearLayout) rootView.findViewById(R.id.datePickerLayout);

        etdMobileNumber = (EditText) rootView.findViewById(R.id.etdMobileNumber);
        etdMobileNumber.setTypeface(face);

        rbMale = (RadioButton) rootView.findViewById(R.id.rbMale);
        rbMale.setOnClickListener(this);
        rbFemale = (RadioButton) rootView.findViewById(R.id.rbFemale);
        rbFemale.setOnClickListener(this);
        chkAboveEighteen = (CheckBox) rootView.findViewById(R.id.chkAboveEighteen);
        // Ticking hides the date row and makes submit skip both date checks; unticking shows the
        // row again.
        chkAboveEighteen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bolAbove18 = true;
                    datePickerLayout.setVisibility(View.GONE);

                } else {
                    bolAbove18 = false;
                    datePickerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        checkTextView = (CheckedTextView) rootView.findViewById(R.id.checkTextView);

        // Switches the PIN field between masked and plain text. The cursor is put back at the end
        // after each change of transformation.
        checkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTextView.isChecked()) {
                    checkTextView.setChecked(false);
                    etdEnterPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etdEnterPassword.setSelection(etdEnterPassword.length());
                } else {
                    checkTextView.setChecked(true);
                    etdEnterPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etdEnterPassword.setSelection(etdEnterPassword.length());
                }
            }
        });
        txtTermsAndConditions = (TextView) rootView.findViewById(R.id.txtTermsConditions);
        txtTermsAndConditions.setTypeface(face);
        txtTermsAndConditions.setOnClickListener(this);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);

        datePickerLayout.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setTypeface(face);

    }

    /**
     * Uses the default time zone, unlike the GMT cutoff in setUpViews.
     */
    private void getCalender() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Opens a non-cancelable picker starting at today. For example, picking day 7 of month index 0
     * in year Y shows 7-1-Y and stores Y-1-7 in strSelectedDate as the DOB. Neither form is
     * zero-padded.
     */
    private void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {

                String year = String.valueOf(arg1);
                String month;
                String day = String.valueOf(arg3);
                // DatePicker months are zero-based, so one is added before the month is shown or
                // sent.
                month = String.valueOf(arg2 + 1);
                txtDateOfBirth.setText(day + "-" + month + "-" + year);
                strSelectedDate = year + "-" + month + "-" + day;
                if (Log.debugMode.equals("true")) {
                    Log.e("SELCTEDDATE", "" + strSelectedDate);
                }

            }
        };

        try {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.Theme_AppCompat_DayNight, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setCancelable(false);
            datePickerDialog.setTitle("Select the date");
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner dialog, so it needs an outer instance. It opens at today and writes the
     * picked date into the outer date field as day/month/year.
     */
    public class SelectDateFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            populateSetDate(year, month + 1, day);
        }

        public void populateSetDate(int year, int month, int day) {
            txtDateOfBirth.setText(day + "/" + month + "/" + year);
        }

    }

    /**
     * Formats as day-month-year with a one-based month and no padding. This is the order the
     * submit check parses with dd-MM-yyyy.
     */
    public static String getDate(Calendar cal) {
        String date = cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1)
                + "-" + cal.get(Calendar.YEAR);
        return date;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbMale:
                // The radio buttons are styled by swapping their button drawables by hand.
                // strGender stays empty, and is sent empty, if neither is tapped.
                strGender = "MALE";
                rbMale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_select));
                rbFemale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_unselect));
                break;
            case R.id.rbFemale:
                strGender = "FEMALE";
                rbFemale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_select));
                rbMale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_unselect));
                break;
            case R.id.btnSubmit:
                // Both dates are parsed with the same format. With the over-18 box ticked, the
                // date field may be empty and that parse failure is ignored. The bolAbove18
                // short-circuit below then keeps date2 from being read.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    date1 = formatter.parse(accepted_date);
                    date2 = formatter.parse(txtDateOfBirth.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                f_name = etdFirstName.getText().toString();
                // Checks run in this order: first name, last name, date present, age. The first
                // failure shows its dialog and breaks out of the switch, so nothing is sent.
                if(etdFirstName.getText().toString() == null || etdFirstName.getText().toString().length() <= 0){
                    MESSAGE = "Enter first name !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    break;
                }
                else if(etdLastName.getText().toString() == null || etdLastName.getText().toString().length() <= 0){
                    MESSAGE = "Enter last name !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    break;
                }
                else if (!bolAbove18 && txtDateOfBirth.getText().toString().isEmpty()) {
                    MESSAGE = "Select date of birth ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    break;
                } else if (!bolAbove18 && date1.compareTo(date2) < 0) {
                    MESSAGE = "date of birth should be older than 18 years ";
                    ConstantDeclaration.showMessageDialog(getActivity(), getResources().getString(R.string.age_validate));
                    break;
                }

                // Connectivity is checked again at submit time rather than reusing the flag from
                // setUpViews.
                cd = new ConnectionDetector(getActivity());
                isInternetPresent = cd.isConnectingToInternet();
                try {
                    if (isInternetPresent) {
                        new PreRegistrationRequest().execute();
                    } else {
                        MESSAGE = "No internet connection !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.txtTermsConditions:
                // Opens the terms page in whichever app handles a view intent for that web
                // address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.wallet-terms.example/link/TnC.html"));
                startActivity(browserIntent);
                break;
            case R.id.datePickerLayout:
                try {
                    ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                    // The keyboard is hidden first so the picker is not covered by it.
                    showDatePickerDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The pattern requires at least one digit, one lowercase letter, one uppercase letter and one
     * of the listed symbols, with length 6 to 20. For example, Ab1!xy matches, while abc123 fails
     * for lacking an uppercase letter and a symbol.
     */
    public class PasswordValidator {

        //Set the pattern string for small letter, capital letter, number and special character
        private static final String PASSWORD_PATTERN =
                "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[.!@#$%&*()_+=|<>?{}\\[\\]~-]).{6,20})";
        private Pattern pattern;
        /**
         * Kept in a field between calls, so one instance should not validate from two threads at
         * once.
         */
        private Matcher matcher;

        public PasswordValidator(){
            //initialize the Pattern object
            pattern = Pattern.compile(PASSWORD_PATTERN);
        }

        /**
         * Validate password with regular expression
         * @param password password for validation
         * @return true valid password, false invalid password
         */
        public boolean validate(final String password){
            //Match the given string with the pattern
            matcher = pattern.matcher(password);
            //check whether match is found
            return matcher.matches();
        }
    }


    /**
     * Not a Fragment callback. Returns a date picker wired to pickerListener for DATE_PICKER_ID,
     * and null for any other id.
     */
    @SuppressWarnings("ResourceType")
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                return new DatePickerDialog(getActivity(), pickerListener, year,
                        month, day);
        }
        return null;
    }

    /**
     * Passes the entered details to the OTP screen under fixed keys. Names and PIN are trimmed,
     * DOB is strSelectedDate as set by the picker or the over-18 branch, and WHICH_SCREEN marks
     * the flow as REGISTER.
     */
    private void migrate() {
        Bundle args = new Bundle();
        args.putString("MOBILE_NUMBER", mobileNumber);
        args.putString("WHICH_SCREEN", "REGISTER");
        args.putString("FIRSTNAME", etdFirstName.getText().toString().trim());
        args.putString("LASTNAME", etdLastName.getText().toString().trim());
        args.putString("DOB", strSelectedDate);
        args.putString("EMAIL", emailId);
        args.putString("PIN", etdEnterPassword.getText().toString().trim());
        // Added to the back stack, so back from the OTP screen returns here with the fields kept.
        replaceScreen(new Frag_Merc_EnterOtpScreen(), args);

    }

    /**
     * Asks the service to resend an OTP for mobileNumber. On status 00 it continues to the OTP
     * screen through migrate, as a successful pre-registration does.
     */
    private class ResendOTP extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=ResendOTP";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            try {
                // MOBILENO and GUID are AES-encrypted and appended as Msg. If encryption throws,
                // the request goes out without Msg.
                URL = URL + "&Msg=" + AES.encrypt("MOBILENO=" + mobileNumber + "|GUID=" + ConstantDeclaration.GUID, "YOUR_AES_KEY_16B");
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    status = jsonObj.get("status").toString();
                    if (status.equals("00")) {
                    } else {
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            } else {
                MESSAGE = "Sometning went wrong !";
                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 00 continues to the OTP screen; 01 and every other status show the same generic
                // message.
                if (status.equals("00")) {
                    migrate();
                } else if (status.equals("01")) {
                    MESSAGE = "Something went wrong !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else {
                    MESSAGE = "Something went wrong !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    String ip;

    /**
     * Runs the pre-registration call. It shows a blocking progress dialog, builds and sends the
     * request in the background, and routes the status to migrate or to an error dialog.
     */
    private class PreRegistrationRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * The timestamp is taken when the task object is created on the UI thread, not when the
         * request runs, and is sent as TDTSM.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = dateFormat.format(new Date());
        private String URL = ConstantDeclaration.url + "?TxnType=ENGG_PREREGISTRATION";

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
            ServiceHandler sh = new ServiceHandler();
            try {
                // With the over-18 box ticked, the DOB is year minus 18 with the cutoff's month
                // and day. For example, year Y, month index 5 and day 9 give (Y-18)-6-9, the same
                // unpadded year-month-day form the picker produces.
                if (bolAbove18) {
                    try {
                        strSelectedDate = String.valueOf(year - 18 + "-" + (monthAbove18 + 1) + "-" + dayAbove18);
                        Log.e("STRSELECTED", "" + strSelectedDate);
                    } catch (Exception ae) {
                        strSelectedDate = "";
                    }
                }
                // Debug-only trace of the plaintext payload, with the PIN replaced by stars.
                if (Log.debugMode.equals("true")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    // the PIN is masked in the log
                    sb.append(URL).append("&MOBILENO=").append(strMerchMob).append("&Msg=")
                            .append("FIRSTNAME=").append(etdFirstName.getText().toString().trim()).append("|LASTNAME=")
                            .append(etdLastName.getText().toString().trim()).append("|DOB=").append(strSelectedDate)
                            .append("|MOBILENO=").append(mobileNumber)
                            .append("|EMAIL=").append(emailId).append("|PIN=").append("****")
                            .append("|GENDER=").append(strGender).append("|ROLE=").append("C").append("|GUID=").append(ConstantDeclaration.GUID)
                            .append("|REFID=").append("").append("|DEVICEID=").append(deviceID).append("|REGIDGCM=").append(GcmID)
                            .append("|LATITUDE=").append(currentLatitude)
                            .append("|LONGITUDE=").append(currentLongitude)
                            .append("|LOCATION=").append("").append("|TDTSM=").append(currentDateandTime).append("|MACHINEIP=").append(ip);
                    Log.e("URL", sb.toString());
                }
                // MOBILENO is sent in plain text. All other fields are joined as key=value pairs
                // separated by pipes, with REFID and LOCATION empty and ROLE fixed at C, then
                // AES-encrypted into Msg. If encryption throws, URL keeps only the transaction
                // type and the call still goes out.
                URL = URL+"&MOBILENO=" + strMerchMob + "&Msg=" + AES.encrypt("FIRSTNAME=" + etdFirstName.getText().toString().trim() + "|LASTNAME=" + etdLastName.getText().toString().trim() + "|DOB=" + strSelectedDate + "|MOBILENO=" + mobileNumber + "|EMAIL=" + emailId + "|PIN=" + etdEnterPassword.getText().toString().trim()
                        + "|GENDER=" + strGender + "|ROLE=C" + "|GUID=" + ConstantDeclaration.GUID+"|REFID=" + "" + "|DEVICEID=" + deviceID + "|REGIDGCM=" + GcmID+"" + "|LATITUDE=" + currentLatitude + "|LONGITUDE=" + currentLongitude
                        + "|LOCATION=" + "" + "|TDTSM=" + currentDateandTime + "|MACHINEIP=" + ip, "YOUR_AES_KEY_16B");
                if (Log.debugMode.equals("true")) {
                    Log.e("URL::", "" + URL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Sent as a GET. A null body is treated below as no response.
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                // An HTML page instead of JSON counts as a server failure. The dialog is posted to
                // the UI thread because this code runs in the background.
                if (jsonStr != null && jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });

                } else if (jsonStr != null) {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    status = jsonObj.get("status").toString();
                    // Any status other than 00 comes with errormsg, an AES-encrypted JSON object
                    // whose error field is the text later shown to the user.
                    if (status.equals("00")) {
                    } else {
                        errormsg = jsonObj.get("errormsg").toString();
                        errormsg = AES.decrypt(errormsg, "YOUR_AES_KEY_16B");
                        jsonObj = new JSONObject(errormsg);
                        errormsg = jsonObj.get("error").toString();
                        if (Log.debugMode.equals("true")) {
                            Log.e("MSG", "" + errormsg);
                        }
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });

                }
                return jsonStr;
            } catch (final JSONException e) {
                e.printStackTrace();
                status = "";
                return jsonStr;
            } catch (Exception e) {
                e.printStackTrace();
                status = "";
                return jsonStr;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // A null result means no response and is reported as a timeout. Statuses 01 and 02
                // show the server's decrypted error text rather than MESSAGE.
                if (result != null) {
                    if (status.equals("00")) {
                        migrate();
                    } else if (status.equals("01")) {
                        MESSAGE = "User already registered !";
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("02")) {
                        MESSAGE = "User already registered !";
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else {
                        MESSAGE = "Something went wrong !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Replaces the container's fragment with the given one and its arguments under the tag
     * VehicleType, and records the transaction on the back stack.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "VehicleType");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("VehicleType");
        transaction.commit();
    }

    /**
     * Not a Fragment callback; the hosting activity has to forward back presses for the cancel
     * prompt to appear.
     */
    public void onBackPressed() {
        showCancelRegistrationDialog();

    }

    /**
     * Non-cancelable, so only its buttons close it; No closes the prompt and leaves the form as it
     * was.
     */
    private void showCancelRegistrationDialog() {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getActivity());
        alertdialogbuilder.setCancelable(false);
        final TextView textView28 = new TextView(getActivity());
        textView28.setText("Do you want to cancel registration?");
        textView28.setPadding(10, 35, 10, 10);
        textView28.setGravity(17);
        textView28.setTextSize(15);

        alertdialogbuilder.setView(textView28);
        alertdialogbuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertdialogbuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertdialogbuilder.create();
        alertDialog.show();

    }

    /**
     * Shows s in a non-cancelable dialog whose OK button dismisses it and replaces this screen
     * with the login screen. Used here when the phone state permission is refused.
     */
    public void showMessageDialog(Context actvity, String s) {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(actvity);
        alertdialogbuilder.setCancelable(false);
        final Typeface face = Typeface.createFromAsset(actvity.getAssets(), "fonts/Hero.otf");

        final TextView textView28 = new TextView(actvity);
        textView28.setText(s);
        textView28.setPadding(10, 28, 10, 10);
        textView28.setGravity(17);
        textView28.setTextSize(15);
        alertdialogbuilder.setView(textView28);
        alertdialogbuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                replaceScreen(new FragmentLoginScreen());
            }
        });
        AlertDialog alertDialog = alertdialogbuilder.create();
        alertDialog.show();
    }

    /**
     * Same transaction as the two-argument overload, but without arguments and under the tag
     * Login.
     */
    public void replaceScreen(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "Login");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("Login");
        transaction.commit();
    }
}
