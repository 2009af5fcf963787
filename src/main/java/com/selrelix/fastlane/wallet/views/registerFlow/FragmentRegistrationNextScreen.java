/*
 * Collects a new user's name, password, gender and age confirmation, sends a pre-registration
 * request and, when it succeeds, opens the OTP entry screen. onCreateView reads the mobile number
 * and email from the fragment arguments, picks a device IP, starts an asynchronous FCM token fetch
 * and reads the device ID. setUpViews binds views and listeners, and it runs again on every
 * onResume, which also refreshes the GPS position. Submitting runs the validation chain in
 * onClick; only when every check passes does PreRegistrationRequest build a pipe-delimited,
 * AES-encrypted message from these shared fields on a background thread. The response status then
 * decides between migrate, a server error dialog and a generic one, and login role "A" hides the
 * PIN section and skips every password check.
 */
package com.selrelix.fastlane.wallet.views.registerFlow;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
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

/**
 * Handles clicks for submit, the date layout, both gender buttons and the terms link through one
 * onClick switch.
 */
public class FragmentRegistrationNextScreen extends Fragment implements View.OnClickListener {

    ImageView back;
    LinearLayout llMobileNo;
    LinearLayout mainLayout;
    View rootView;
    int monthAbove18, yearAbove18, dayAbove18;
    /**
     * The d-M-yyyy string of the date 18 years back, which onClick parses into date1 on submit.
     */
    String accepted_date;
    TextView btnSubmit;
    Calendar cal;
    EditText etdMobileNumber, etdReferral, etdFirstName, etdLastName;
    EditText etdEnterPassword, etdConfirmPassword, etdLocation, etdRefCode;
    Intent intent;
    /**
     * These are static, so their values outlive the fragment and are shared by every instance.
     * mobileNumber and emailId are overwritten from the arguments on each onCreateView, and f_name
     * on each submit.
     */
    public static String f_name;
    public static String l_name;
    public static String mobileNumber;
    public static String emailId;
    RadioButton rbMale, rbFemale;
    TelephonyManager telephonyManager;
    String deviceID;
    Boolean isInternetPresent = false;
    CheckedTextView checkTextView;
    EditText etGender;
    TextView txtDateOfBirth;
    String strGender = "", str_dob;
    Bundle arguments;
    CheckBox chkAboveEighteen;
    PasswordValidator passwordValidator;
    Date date1, date2;
    /**
     * Only checking the age box sets this to true, and unchecking never resets it, so submit also
     * tests the checkbox itself. While it is true, the request replaces any picked date with one
     * 18 years before the stored year.
     */
    boolean bolAbove18 = false;
    LinearLayout newPinView;
    TextView tvTitle, txtTermsAndConditions;
    /**
     * These stay 0.0 until a GPS fix is read in onResume, and they keep their last values whenever
     * no location can be read.
     */
    double currentLatitude, currentLongitude;
    LinearLayout datePickerLayout;
    /**
     * The date of birth sent in the request, as yyyy-M-d. The date picker sets it, or
     * doInBackground derives it when bolAbove18 is true, and migrate passes it on to the OTP
     * screen.
     */
    String strSelectedDate;
    static final int DATE_PICKER_ID = 1111;
    /**
     * getFCMToken fills this in asynchronously. It stays null until that task succeeds, and a null
     * concatenates into the request as "null".
     */
    String GcmID;
    /**
     * Both request tasks share these fields: doInBackground writes status and errormsg and
     * onPostExecute reads them, while onCreateView chooses ip once.
     */
    String status, bal, customerid, ip, cardno, expdate, firstname, jsonStr, errormsg, strMerchMob;
    /**
     * getCalender sets these to today's date in the default time zone, and pickerListener
     * overwrites them. doInBackground subtracts 18 from year to derive the age-based date of
     * birth.
     */
    private int year;
    private int month;
    private int day;
    String MESSAGE,orgnMsg,msg;
    CheckBox chkTermsAndConditions;
    ConnectionDetector connectionDetector;
    GPSTracker gps;
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_registration_next_screen, null, false);

        // Runs asynchronously, and the token reaches GcmID later.
        getFCMToken();

        // The status bar colour is set only on API 21 and later, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Pops this fragment when the back stack holds more than one entry; otherwise it
                // falls back to the activity's own back handling.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        intent = getActivity().getIntent();

        arguments = new Bundle();
        // The new Bundle is replaced at once by getArguments(). The fragment must be created with
        // arguments holding MOBILE_NUMBER and EMAIL_ID, or the next line throws on a null Bundle.
        arguments = getArguments();

        mobileNumber = arguments.getString("MOBILE_NUMBER");
        emailId = arguments.getString("EMAIL_ID");

        passwordValidator = new PasswordValidator();

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        // Wi-Fi takes precedence. The mobile-data address is used whenever no Wi-Fi connection is
        // up or connecting, even if mobile data is down too.
        if (isWifi) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }

        // This is the first of two runs when the screen is freshly shown, because onResume calls
        // setUpViews again and rebinds the same views.
        setUpViews();

        try {
            // getDeviceId can throw when the phone-state permission is missing. Any exception
            // leaves deviceID empty, and that empty value is what the request sends.
            telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
            if (Log.debugMode.equals("true")) {
                Log.e("Emi::", "" + telephonyManager.getDeviceId());
            }
            deviceID = telephonyManager.getDeviceId();
        } catch (Exception e) {
            deviceID = "";
        }

        // Seeds year, month and day with today's date, which is the base for the date of birth
        // derived 18 years back.
        getCalender();

        return rootView;
    }

    /**
     * Requests READ_PHONE_STATE with request code 100, which onRequestPermissionsResult matches.
     * Any exception here is swallowed.
     */
    private void doAllowPermission() {

        try {
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                // permission has not been granted.
                getActivity().requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 100);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Only request code 100 is handled. On a grant it re-reads the device ID through the
     * telephonyManager set in onCreateView. On a denial, the OK button of showMessageDialog sends
     * the user to the login screen. An empty grantResults array throws inside the try and is
     * ignored.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 100) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Log.debugMode.equals("true")) {
                        Log.e("Emi::", "" + telephonyManager.getDeviceId());
                    }
                    deviceID = telephonyManager.getDeviceId();

                } else {


                    MESSAGE = "Unbale to proceed further..\n need to allow permission.";
                    showMessageDialog(getActivity(),
                            MESSAGE);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Called on every onResume, so the request sends the coordinates read at the latest resume.
     * Without a location source it shows GPSTracker's settings alert and leaves the previous
     * coordinates in place.
     */
    private void getCurrentLocationDetails() {

        gps = new GPSTracker(getActivity());

        if (gps.canGetLocation()) {
            currentLatitude = gps.getLatitude();
            currentLongitude = gps.getLongitude();

            if (Log.debugMode.equals("true")) {
                Log.e(" ANS " + currentLatitude, " " + currentLongitude);
            }
        } else {
            gps.showSettingsAlert("REGISTRATION");
        }
    }


    /**
     * A failed token task only logs a warning and leaves GcmID unchanged.
     */
    private void getFCMToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("getInstanceId", " failed" + task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                Log.e("TOKEN", token);
                GcmID = token;
            }
        });

    }

    /**
     * Each resume rebinds all views and listeners and refreshes the location, for example after
     * returning from the location settings or the terms page.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUpViews();
        getCurrentLocationDetails();
    }

    /**
     * Runs on creation and on every resume, so repeated runs must give the same result. Each run
     * recomputes the date 18 years back, restores str_dob into the date text and re-reads the
     * saved referral code.
     */
    private void setUpViews() {
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Steps back 18 calendar years. Because of the GMT zone above, the fields read below are
        // GMT dates.
        cal.add(Calendar.YEAR, -18);
        // Example: with the GMT calendar on day 9 of month index 4, accepted_date becomes "9-5-"
        // followed by the year 18 back.
        accepted_date = getDate(cal);
        yearAbove18 = cal.get(Calendar.YEAR);
        monthAbove18 = cal.get(Calendar.MONTH);
        dayAbove18 = cal.get(Calendar.DAY_OF_MONTH);
        strMerchMob = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        connectionDetector = new ConnectionDetector(getActivity());
        isInternetPresent = connectionDetector.isConnectingToInternet();
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        llMobileNo = (LinearLayout) rootView.findViewById(R.id.llMobileNo);
        newPinView = (LinearLayout) rootView.findViewById(R.id.newPinView);
        // FragmentLoginScreen.role must be non-null at this point. Role "A" hides the PIN section
        // and retitles the screen, and onClick then skips the password rules.
        if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
            newPinView.setVisibility(View.GONE);
            tvTitle.setText("ENROLLMENT");
        }
        etdFirstName = (EditText) rootView.findViewById(R.id.etdFirstName);
        etdLastName = (EditText) rootView.findViewById(R.id.etdLastName);
        etdEnterPassword = (EditText) rootView.findViewById(R.id.etdEnterPassword);
        InputFilter specialCharactersFilter = new InputFilter() {

            @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {

                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-")) {

                        return "";
                    }
                }

                return null;
            }
        };

        // Caps the password at 15 characters. setFilters replaces any filters set in the layout
        // with just this one.
        final InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(15);
        etdEnterPassword.setFilters(filterArray);
        txtDateOfBirth = (TextView) rootView.findViewById(R.id.txtDateOfBirth);

        etGender = (EditText) rootView.findViewById(R.id.tvGender);

        datePickerLayout = (LinearLayout) rootView.findViewById(R.id.datePickerLayout);

        etdMobileNumber = (EditText) rootView.findViewById(R.id.etdMobileNumber);
        rbMale = (RadioButton) rootView.findViewById(R.id.rbMale);
        rbMale.setOnClickListener(this);
        rbFemale = (RadioButton) rootView.findViewById(R.id.rbFemale);
        rbFemale.setOnClickListener(this);

        etdReferral = (EditText) rootView.findViewById(R.id.etdReferral);

        // When the saved referral code is non-empty it overwrites the field on every run, so an
        // edited referral reverts after a resume.
        if (!SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Received_referral_code, "").isEmpty()) {
            etdReferral.setText(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Received_referral_code, ""));
        }


        chkAboveEighteen = (CheckBox) rootView.findViewById(R.id.chkAboveEighteen);
        // Checking the box hides the date picker and sets bolAbove18. There is no branch for
        // unchecking, so the flag and the hidden picker stay as they are.
        chkAboveEighteen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bolAbove18 = true;
                    datePickerLayout.setVisibility(View.GONE);
                }
            }
        });
        // str_dob lives as long as the fragment instance, so a date picked earlier reappears
        // whenever setUpViews reruns.
        if (str_dob != null) {
            txtDateOfBirth.setText(str_dob);

        }

        checkTextView = (CheckedTextView) rootView.findViewById(R.id.checkTextView);
        // Toggles the checked state and switches the password between masked and plain display.
        // Moving the selection to the end keeps the cursor after the last character when the
        // display switches.
        checkTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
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
        txtTermsAndConditions = rootView.findViewById(R.id.txtTermsConditions);
        txtTermsAndConditions.setOnClickListener(this);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);

        datePickerLayout.setOnClickListener(this);

        btnSubmit.setOnClickListener(this);
    }

    /**
     * Uses the default time zone, unlike the GMT calendar in setUpViews.
     */
    private void getCalender() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Opens a non-cancelable picker at today's date. A picked date updates both the displayed text
     * and the value sent in the request.
     */
    private void showDatePickerDialog() {
        Calendar today = Calendar.getInstance(TimeZone.getDefault());

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()

            {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try {
                        String dy, mt;
                        // DatePicker months are 0-based, hence the +1, and nothing is zero-padded.
                        // Month index 2 and day 5 therefore give str_dob "5-3-<year>" and
                        // strSelectedDate "<year>-3-5".
                        mt = String.valueOf(monthOfYear + 1);
                        dy = String.valueOf(dayOfMonth);
                        String gYear = String.valueOf(year);
                        str_dob = dy + "-" + mt + "-" + gYear;
                        txtDateOfBirth.setText(str_dob);
                        strSelectedDate = gYear+"-"+mt+"-"+dy;

                        if (Log.debugMode.equals("true")) {
                            Log.e("SELCTEDDATE",""+strSelectedDate);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        try {

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.AppTheme,
                listener, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)
            );
            dialog.setCancelable(false);
            dialog.setTitle("Select the date");
            dialog.show();
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Formats a calendar as d-M-yyyy without padding, so day 7 of month index 0 gives "7-1-" plus
     * the year. The SimpleDateFormat("dd-MM-yyyy") in onClick still parses these values because
     * the dashes separate each field.
     */
    public static String getDate(Calendar now) {
        int dd = now.get(Calendar.DAY_OF_MONTH);
        int mm = now.get(Calendar.MONTH);
        mm = mm + 1;// january is 0
        int yy = now.get(Calendar.YEAR);
        return dd + "-" + mm + "-" + yy;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Submit validates in a fixed order and stops at the first failure with a dialog. Only
            // full success starts PreRegistrationRequest.
            case R.id.btnSubmit:
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Parse errors, such as an empty date text, are only printed. date1 and date2 keep
                // their earlier values and validation carries on.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    date1 = sdf.parse(accepted_date);
                    date2 = sdf.parse(txtDateOfBirth.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                f_name = etdFirstName.getText().toString();
                // Role "A" checks only the names and the age confirmation, with no password
                // checks.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {

                    if (etdFirstName.getText().toString() != null && etdFirstName.getText().toString().length() > 0) {

                        if (etdLastName.getText().toString() != null && etdLastName.getText().toString().length() > 0) {

                            // Both the flag and the checkbox are tested because unchecking never
                            // clears bolAbove18.
                            if (!bolAbove18) {
                                MESSAGE = "Select date of birth ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

                            } else if (!chkAboveEighteen.isChecked()) {

                                ConstantDeclaration.showMessageDialog(getActivity(), "Please confirm your age.");
                            }
                            else
                            {

                                // Connectivity is checked again at submit time instead of reusing
                                // the value from setUpViews.
                                connectionDetector = new ConnectionDetector(getActivity());
                                isInternetPresent = connectionDetector.isConnectingToInternet();

                                try {
                                    if (isInternetPresent) {
                                        new PreRegistrationRequest().execute();
                                    } else {

                                        MESSAGE = "No internet connection ";
                                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            MESSAGE = "Enter last name ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    } else {
                        MESSAGE = "Enter first name ";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                } else {


                    if ( etdFirstName.getText().toString() != null && etdFirstName.getText().toString().length() > 0) {

                        if (etdLastName.getText().toString() != null && etdLastName.getText().toString().length() > 0) {

                            // The password rules run on the trimmed text, which is also the text
                            // sent. The order is: not empty, at least 6 characters, the mix
                            // PasswordValidator requires, then no "|". For example, "abc123"
                            // passes the length check but fails the validator because it has no
                            // uppercase letter.
                            if (etdEnterPassword.getText().toString().trim() != null && etdEnterPassword.getText().toString().trim().length() > 0) {
                                if (etdEnterPassword.getText().toString().trim().length() < 6) {
                                    MESSAGE = "Password length should be minimum of 6 characters";
                                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                } else if (!passwordValidator.validate(etdEnterPassword.getText().toString().trim())) {
                                    MESSAGE = "Password must contain Uppercase,Lowercase and Number character.";
                                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                } else if (etdEnterPassword.getText().toString().trim().contains("|")) {
                                    MESSAGE = "Password must not contain the | character.";
                                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                } else {

                                    if (!bolAbove18) {
                                        MESSAGE = "Please verify your age. ";
                                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                    } else if (!chkAboveEighteen.isChecked()) {
                                        ConstantDeclaration.showMessageDialog(getActivity(), "Please verify your age.");
                                    }
                                    else
                                    {

                                        connectionDetector = new ConnectionDetector(getActivity());
                                        isInternetPresent = connectionDetector.isConnectingToInternet();

                                        try {
                                            if (isInternetPresent) {
                                                new PreRegistrationRequest().execute();
                                            } else {

                                                MESSAGE = "No internet connection ";
                                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                MESSAGE = "Enter password ";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        } else {
                            MESSAGE = "Enter last name ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    } else {
                        MESSAGE = "Enter first name ";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                }
                break;

            case R.id.datePickerLayout:
                try {

                    ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

                    showDatePickerDialog();

                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
            // The two buttons are styled by swapping their drawables. strGender holds the value
            // that is sent, and it stays empty if neither button is tapped.
            case R.id.rbFemale:
                strGender = "FEMALE";
                rbFemale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_select));
                rbMale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_unselect));
                break;
            case R.id.rbMale:
                strGender = "MALE";
                rbMale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_select));
                rbFemale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_unselect));
                break;

            case R.id.txtTermsConditions:
                // Opens the terms page through ACTION_VIEW, in whatever app handles the link.
                Intent  intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://app.company.example/link/TnC.html"));
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a picker for DATE_PICKER_ID from the year, month and day fields and reports to
     * pickerListener. Any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), pickerListener, year, month, day);
                return datePickerDialog;
        }
        return null;
    }


    /**
     * Stores the picked date in year, month and day, so a later request with bolAbove18 derives
     * its date of birth from the picked year. The displayed text uses a 1-based month followed by
     * a trailing space.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            //Show selected date
            txtDateOfBirth.setText(new StringBuilder().append(day)
                .append("-").append(month + 1).append("-")
                .append(year).append(" "));
        }
    };

    /**
     * Sends the pre-registration GET and interprets its status. The fields are initialized when
     * the task is constructed, so TDTSM records the moment submit created the task, in yyyy-MM-dd
     * HH:mm:ss.SSS format.
     */
    private class PreRegistrationRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=PREREGISTRATION";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        String referralcode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A failure while showing the progress dialog is swallowed and leaves dialog null.
                // The dismiss in onPostExecute then throws inside its try, and no result dialog
                // appears.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override protected String doInBackground(String... params) {
            try {

                ServiceHandler servicehandler = new ServiceHandler();
                try {

                    // With the age box checked, the picked date is replaced by year - 18 combined
                    // with the month and day fields. For example, month index 4 and day 9 give
                    // "<year-18>-5-9".
                    if (bolAbove18) {
                        try {
                            strSelectedDate = (year - 18) + "-" + (month + 1) + "-" + day;
                            Log.e("STRSELECTED",""+strSelectedDate);
                        } catch (Exception e) {
                            strSelectedDate = "";
                        }
                    }
                    // Read again at send time, so it includes any edits made after setUpViews
                    // prefilled the field.
                    referralcode = etdReferral.getText().toString().trim();

                    if (Log.debugMode.equals("true")) {
                        // The debug log shows the PIN masked as ****.
                        Log.e("URL", "" + URL + "&MOBILENO=" + mobileNumber + "&Msg=" + "FIRSTNAME=" + etdFirstName.getText().toString().trim() + "|LASTNAME=" + etdLastName.getText().toString().trim() + "|DOB=" + strSelectedDate + "|MOBILENO=" + mobileNumber + "|EMAIL=" + emailId + "|GENDER=" + strGender + "|PIN=****" + "|ROLE=C|GUID=" + ConstantDeclaration.GUID + "|REFID=|DEVICEID=" + deviceID + "|DEVICEMAKE=" + Build.MANUFACTURER + "|DEVICEMODEL=" + Build.MODEL + "|DEVICETYPE=A|REGIDGCM=" + GcmID + "|LATITUDE=" + currentLatitude + "|LONGITUDE=" + currentLongitude + "|LOCATION=|TDTSM=" + currentDateandTime + "|REFERRALCODE=" + referralcode + "|MACHINEIP=" + ip);
                    }
                    // The payload is KEY=VALUE pairs joined by "|", AES-encrypted as a whole and
                    // passed as the Msg parameter, while MOBILENO is also sent in the clear as its
                    // own parameter. fieldValue strips "|" from user-entered values so they can't
                    // split a field, turning "a|b" into "ab". ROLE is always C here.
                    URL = URL + "&MOBILENO=" + mobileNumber + "&Msg=" + AES.encrypt("FIRSTNAME=" + fieldValue(etdFirstName.getText().toString().trim()) + "|LASTNAME=" + fieldValue(etdLastName.getText().toString().trim()) + "|DOB=" + strSelectedDate + "|MOBILENO=" + fieldValue(mobileNumber) + "|EMAIL=" + fieldValue(emailId) + "|PIN=" + fieldValue(etdEnterPassword.getText().toString().trim()) + "|ROLE=C|GENDER=" + strGender + "|GUID=" + ConstantDeclaration.GUID + "|REFID=|DEVICEID=" + deviceID + "|DEVICEMAKE=" + Build.MANUFACTURER + "|DEVICEMODEL=" + Build.MODEL + "|DEVICETYPE=A|REGIDGCM=" + GcmID + "|LATITUDE=" + currentLatitude + "|LONGITUDE=" + currentLongitude + "|LOCATION=|TDTSM=" + currentDateandTime + "|REFERRALCODE=" + fieldValue(referralcode) + "|MACHINEIP=" + ip, "REPLACE_WITH_KEY");
                    if (Log.debugMode.equals("true")) {
                        Log.e("URL::", "" + URL);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // the request is sent even if building the message failed
                jsonStr = servicehandler.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ", "> " + jsonStr);
                }
                // An HTML page in place of JSON sets status to null. onPostExecute then matches
                // none of its branches, so the dialog posted here is the only feedback.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    status = null;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else if (jsonStr != null) {

                    // A JSON reply carries a string status, and "00" needs nothing further. Any
                    // other status carries errormsg, which is itself an AES-encrypted JSON object,
                    // and its "error" value becomes the message shown.
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    status = jsonObject.get("status").toString();
                    if (status.equals("00")) {
                    } else {
                        errormsg = jsonObject.get("errormsg").toString();
                        errormsg = AES.decrypt(errormsg, "REPLACE_WITH_KEY");
                        JSONObject jsonObject1 = new JSONObject(errormsg);
                        errormsg = jsonObject1.get("error").toString();
                        if (Log.debugMode.equals("true")) {
                            Log.e("MSG", "" + errormsg);
                        }
                    }
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });

                }
                // Any exception, including a failed JSON parse, falls through to return null,
                // which onPostExecute reports as a timeout.
                return jsonStr;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // Statuses "01" and "02" both show the server's decrypted errormsg text instead of
                // MESSAGE.
                if (result != null && status != null) {
                    if (status.equals("00")) {
                        migrate();
                    } else if (status.equals("01")) {
                        MESSAGE = "User already registered ";
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("02")) {
                        MESSAGE = "User already registered ";
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else {
                        MESSAGE = "Something went wrong ";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                } else if (result == null) {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks the server to resend the OTP for mobileNumber and, on status "00", opens the OTP screen
     * through migrate.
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
        protected Void doInBackground(Void... params) {
            ServiceHandler servicehandler = new ServiceHandler();
            try {
                // Carries only the mobile number and GUID, pipe-joined and AES-encrypted with the
                // same key as the registration message.
                String message = AES.encrypt("MOBILENO=" + mobileNumber + "|GUID=" + ConstantDeclaration.GUID, "REPLACE_WITH_KEY");
                URL = URL + "&Msg=" + message;
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonStr = servicehandler.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    status = jsonObject.get("status").toString();


                    if (status.equals("00")) {

                    } else {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                MESSAGE = "Sometning went wrong ";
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
                // status is shared with PreRegistrationRequest and is never reset, so a failed
                // parse leaves the previous value in place. A null status throws here and is only
                // printed.
                if (status.equals("00")) {
                    migrate();
                } else if (status.equals("01")) {
                    MESSAGE = "Something went wrong ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else {
                    MESSAGE = "Something went wrong ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every "|" so a value can't start a new field in the request. A null passes through
     * unchanged and concatenates as "null".
     */
    private static String fieldValue(String value) {
        return value == null ? null : value.replace("|", "");
    }

    /**
     * Passes the registration data to the OTP screen, including the trimmed PIN and the
     * date-of-birth string sent to the server. WHICH_SCREEN is set to REGISTER.
     */
    private void migrate() {
        Bundle bundle = new Bundle();
        bundle.putString("MOBILE_NUMBER", mobileNumber);
        bundle.putString("WHICH_SCREEN", "REGISTER");
        bundle.putString("FIRSTNAME", etdFirstName.getText().toString().trim());
        bundle.putString("DOB", strSelectedDate);
        bundle.putString("EMAIL", emailId);
        bundle.putString("PIN", etdEnterPassword.getText().toString().trim());
        replaceScreen(new FragmentEnterOtpScreen(), bundle);
    }

    /**
     * Swaps the fragment into R.id.frameLayout with tag "Otp" and back-stack name "forgot", so
     * Back returns to this form.
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment, "Otp");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("forgot");
        fragmentTransaction.commit();
    }

    /**
     * The same transaction as replaceScreen, but into R.id.container.
     */
    public void replaceScreenMerch(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "Otp");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("forgot");
        fragmentTransaction.commit();
    }

    /**
     * Fragment has no onBackPressed to override, so this runs only when something calls it
     * explicitly.
     */
    public void onBackPressed() {
        showCancelRegistrationDialog();
    }

    /**
     * Asks whether the registration should be cancelled.
     */
    private void showCancelRegistrationDialog() {

        // Both buttons close the dialog. Yes has an empty handler and AlertDialog dismisses itself
        // after a button click, while No cancels it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setCancelable(false);

        TextView tvMessage = new TextView(getActivity());
        tvMessage.setText("Do you want to cancel registration?");
        tvMessage.setPadding(10, 35, 10, 10);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextSize(15);
        alertDialogBuilder.setView(tvMessage);
        // set positive button: Yes message
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // set negative button: No message
        alertDialogBuilder.setNegativeButton("No",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    public class PasswordValidator {
        private Pattern pattern;
        private Matcher matcher;

        /**
         * The lookaheads require at least one digit, one lowercase letter and one uppercase
         * letter, and the pattern needs at least 4 characters overall, so the 6-character check in
         * onClick is the stricter length rule. "Abc123" matches and "ABC123" does not.
         */
        private static final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{4,}$";

        public PasswordValidator() {
            pattern = Pattern.compile(PASSWORD_PATTERN);
        }

        /**
         * Validate password with regular expression
         *
         * @param password password for validation
         * @return true valid password, false invalid password
         */
        public boolean validate(String password) {
            matcher = pattern.matcher(password);
            return matcher.matches();

        }
    }

    /**
     * An inner, non-static DialogFragment. Its picker starts at today's date and writes the chosen
     * date into txtDateOfBirth as d/M/yyyy with slashes.
     */
    public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // month arrives 0-based and is shifted to 1-based here.
            populateSetDate(year, month + 1, day);
        }

        public void populateSetDate(int year, int month, int day) {
            txtDateOfBirth.setText(day + "/" + month + "/" + year);
        }
    }

    /**
     * Shows a non-cancelable message whose only button returns to the login screen. Within this
     * class it is shown when the phone-state permission is denied.
     */
    public void showMessageDialog(Context context, String msg) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setCancelable(false);
        TextView tvMessage = new TextView(context);
        tvMessage.setText(msg);
        tvMessage.setPadding(10, 28, 10, 10);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextSize(15);
        alertDialogBuilder.setView(tvMessage);

        alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

                replaceScreen(new FragmentLoginScreen());
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Replaces R.id.frameLayout with the given fragment, using "Login" as both the tag and the
     * back-stack name, and sets no arguments.
     */
    public void replaceScreen(Fragment fragment) {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment, "Login");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("Login");
        fragmentTransaction.commit();
    }
}
