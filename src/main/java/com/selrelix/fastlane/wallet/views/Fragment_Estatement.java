/*
 * Lets the user request an account e-statement, either for a date range or for a month and year,
 * in PDF or Excel format, and sends the request to the backend. onCreateView inflates the layout
 * and calls setUpWidgets, which wires the widgets, resolves the device IP and fills the month and
 * year spinners. onClick keeps the mode in bolDate and the format in strFormatType, checks the
 * input on submit and starts a getEstatement task. That task reads the fragment's string fields,
 * sends one encrypted GET request and, on status 00, opens the success screen through
 * replaceScreen. The date fields are filled by the dialog from createAlert, which writes into
 * whichever field strWhichDate names.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The tappable widgets of the form share this class's onClick, while the back and home icons get
 * their own anonymous listeners.
 */
public class Fragment_Estatement extends Fragment implements View.OnClickListener {

    View rootView;
    Spinner spinMonth, spinYear;
    TextView tvDate, tvMonth, tvFirstSelection, tvSecondSelection, btnSubmit, tv1, tv2;
    ImageView back, ivHome;
    String ip;
    /**
     * One adapter field is reused for both spinners; each spinner keeps the adapter it was given,
     * so reassigning the field later does not affect the month spinner.
     */
    ArrayAdapter adapter;
    RadioButton radioPDF, radioExcel;
    /**
     * True means date-range mode and false means month-and-year mode; it starts in date-range
     * mode, and tapping tvDate or tvMonth switches it.
     */
    boolean bolDate = true;
    /**
     * Request state shared with getEstatement: strFromDate and strToDate hold year-month-day text
     * from the picker, strSelectedMonth holds a 1-based month number, strType is DATERANGE or
     * MONTHYEAR, and strWhichDate tells the picker dialog which field to fill.
     */
    String strFormatType, strType, strWhichDate, strMobileNo, strFromDate, strToDate, strSelectedMonth, strSelectedYear, strSelectedFromDate, strSelectedToDate;
    /**
     * The year field doubles as the loop counter in setUpWidgets and ends one past currentYear.
     */
    int year = 2017, currentYear;
    LinearLayout llInput, llInput2;
    /**
     * Parsed from the visible From and To text at submit time, so they can be compared against the
     * current moment.
     */
    Date fromDate, toDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__estatement, container, false);
        setUpWidgets();
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one back-stack entry the last transaction is undone; otherwise
                // the activity's own back handling runs, which can leave the screen.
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
                // Role A goes to the merchant home and any other role to the regular home; the
                // replace is not added to the back stack, so pressing back does not return here.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment_merchant = new Fragment_Merchant();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_merchant).commit();
                } else {
                    Fragment_Home fragment_home = new Fragment_Home();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_home).commit();
                }
            }
        });
        return rootView;
    }

    public void setUpWidgets() {
        try {
            // Analytics screen tagging is wrapped in its own try block, so a failure there does
            // not stop the widget setup below.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                mFirebaseAnalytics.setCurrentScreen(activity, "ESTATEMENT", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        spinMonth = (Spinner) rootView.findViewById(R.id.spinMonth);
        spinYear = (Spinner) rootView.findViewById(R.id.spinYear);

        tvDate = (TextView) rootView.findViewById(R.id.tvDate);
        tvDate.setOnClickListener(this);
        tvMonth = (TextView) rootView.findViewById(R.id.tvMonth);
        tvMonth.setOnClickListener(this);
        tvFirstSelection = (TextView) rootView.findViewById(R.id.tvFirstSelection);
        tvFirstSelection.setOnClickListener(this);
        tvSecondSelection = (TextView) rootView.findViewById(R.id.tvSecondSelection);
        tvSecondSelection.setOnClickListener(this);

        radioPDF = (RadioButton) rootView.findViewById(R.id.radioPDF);
        radioPDF.setOnClickListener(this);
        radioExcel = (RadioButton) rootView.findViewById(R.id.radioExcel);
        radioExcel.setOnClickListener(this);

        tv1 = (TextView) rootView.findViewById(R.id.tv1);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);

        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // The stored mobile number goes both into the plain query parameter and into the encrypted
        // payload of the request.
        strMobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
            cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();

        // The IP is read from the Wi-Fi interface when Wi-Fi is connected or connecting, and from
        // mobile data otherwise; it is sent as MACHINEIP.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        if (Log.debugMode.equals("true"))
            Log.e("IP", ip + "");

        final String[] options = {"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        // Years run from 2017 up to and including the current year, so if the current year is 2017
        // plus 3, the spinner shows four entries.
        for (year = 2017; year <= currentYear; year++) {
            alYear.add(year);
        }
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview_center, android.R.id.text1, options);
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        spinMonth.setAdapter(adapter);

        adapter = new ArrayAdapter<Integer>(getActivity(), R.layout.spinner_textview_center, android.R.id.text1, alYear);
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        spinYear.setAdapter(adapter);

        spinMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("Month", "" + position);
                // Spinner positions start at zero, so position 0 (JANUARY) becomes month "1".
                strSelectedMonth = String.valueOf(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Log.e("Year", "" + spinMonth.getSelectedItem());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Date-range mode blanks the month and year, so they go out empty in the payload.
                if (bolDate) {

                    strType = "DATERANGE";
                    strSelectedMonth = "";
                    strSelectedYear = "";

                    // The picker writes unpadded text such as 7-1 followed by the year; this
                    // pattern still parses it because a dash separates each numeric field.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    simpleDateFormat.format(new Date());
                    try {
                        fromDate = simpleDateFormat.parse(tvFirstSelection.getText().toString().trim());
                        toDate = simpleDateFormat.parse(tvSecondSelection.getText().toString().trim());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The checks run in order and only the first failure is shown: missing From,
                    // From in the future, missing To, To in the future, then a missing format.
                    if (tvFirstSelection.getText().toString().trim().isEmpty())
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please Select From Date");
                    else if (fromDate.after(new Date()))
                        ConstantDeclaration.showMessageDialog(getActivity(), "Date cannot be after current date");
                    else if (tvSecondSelection.getText().toString().trim().isEmpty())
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please Select To Date");
                    else if (toDate.after(new Date()))
                        ConstantDeclaration.showMessageDialog(getActivity(), "Date cannot be after current date");
                    else if (strFormatType == null || strFormatType.isEmpty())
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please select format type.");
                    else {
                        // A new task is created on each submit, because an AsyncTask instance can
                        // execute only once and its URL field is appended to during the run.
                        new getEstatement().execute();
                    }
                } else {
                    // Month mode reads the year text from the spinner's Integer item and the
                    // 1-based month from its position, so a submit works even before any
                    // item-selected callback has fired.
                    strType = "MONTHYEAR";
                    strSelectedFromDate = "";
                    strSelectedToDate = "";
                    strSelectedYear = spinYear.getSelectedItem().toString();
                    strSelectedMonth = String.valueOf(spinMonth.getSelectedItemPosition() + 1);
                    if (strFormatType == null || strFormatType.isEmpty())
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please select format type.");
                    else
                        new getEstatement().execute();
                }

                break;
            // The radio buttons set the format directly; until one of them is tapped,
            // strFormatType stays null and submit is refused.
            case R.id.radioExcel:
                strFormatType = "EXCEL";
                break;
            case R.id.radioPDF:
                strFormatType = "PDF";
                break;
            // Switches to date-range mode: tvDate is highlighted, the two date fields are shown
            // and the spinners are hidden.
            case R.id.tvDate:
                bolDate = true;
                tvDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.half_circle_left_edge_green_green_bg));
                tvMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.half_circle_right_edge_green_white_bg));
                tvMonth.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvDate.setTextColor(getResources().getColor(R.color.white));

                tv1.setText("From");
                tv2.setText("To");
                tvFirstSelection.setVisibility(View.VISIBLE);
                tvSecondSelection.setVisibility(View.VISIBLE);
                spinMonth.setVisibility(View.GONE);
                spinYear.setVisibility(View.GONE);
                break;
            case R.id.tvFirstSelection:
                // createAlert only shows the dialog; strWhichDate is set right after it, which is
                // still before the user can press Done, so the Done handler sees "from".
                if (bolDate) {
                    createAlert();
                    strWhichDate = "from";
                }
                break;
            // Switches to month mode; any dates entered earlier stay in their hidden fields.
            case R.id.tvMonth:
                bolDate = false;
                tvDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.half_circle_left_edge_green_white_bg));
                tvDate.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvMonth.setTextColor(getResources().getColor(R.color.white));
                tvMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.half_circle_right_edge_green_bg));
                tv1.setText("Month");
                tv2.setText("Year");
                tvFirstSelection.setVisibility(View.GONE);
                tvSecondSelection.setVisibility(View.GONE);
                spinMonth.setVisibility(View.VISIBLE);
                spinYear.setVisibility(View.VISIBLE);
                break;
            case R.id.tvSecondSelection:
                if (bolDate) {
                    createAlert();
                    strWhichDate = "to";
                }
                break;
        }
    }

    /**
     * Opens a system date picker at today's date in the default time zone and stores the choice
     * the same way createAlert does: d-M-yyyy text in the field named by strWhichDate, and
     * year-month-day text in strFromDate or strToDate. Because it is not cancelable, it can be
     * closed only through its buttons.
     */
    private void showDatePickerDialog() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    String strYear = String.valueOf(year);
                    // DatePicker months start at zero, hence the +1; for example, day 7 in month
                    // index 0 gives 7-1-year for display and year-1-7 for the request.
                    String strMonth = String.valueOf(monthOfYear + 1);
                    String strDay = String.valueOf(dayOfMonth);
                    String strDate = strDay + "-" + strMonth + "-" + strYear;

                    if (strWhichDate.equalsIgnoreCase("from")) {
                        tvFirstSelection.setText(strDate);
                        strFromDate = strYear + "-" + strMonth + "-" + strDay;
                    } else {
                        tvSecondSelection.setText(strDate);
                        strToDate = strYear + "-" + strMonth + "-" + strDay;
                    }

                    if (Log.debugMode.equals("true"))
                        Log.e("SELCTEDDATE", "" + strDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.Theme_AppCompat_DayNight, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setCancelable(false);
            datePickerDialog.setTitle("Select the date");
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an alert dialog around the dialogdatetime layout and keeps its DatePicker in the date
     * field so the Done handler can read it. The picker starts at a fixed early date rather than
     * today.
     */
    private void createAlert() {
        android.util.Log.d("Sam Rivers", "Inside Create Alert");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View WDView = layoutInflater.inflate(R.layout.dialogdatetime, (ViewGroup) rootView.findViewById(R.id.container));
        date = (DatePicker) WDView.findViewById(R.id.datePicker1);
        date.updateDate(1990, Calendar.JANUARY, 1);
        alertDialogBuilder.setView(WDView);
        alertDialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    String strYear = String.valueOf(date.getYear());
                    String strMonth = String.valueOf(date.getMonth() + 1);
                    String strDay = String.valueOf(date.getDayOfMonth());
                    String strDate = strDay + "-" + strMonth + "-" + strYear;

                    // Any value other than "from" (case-insensitive) fills the To field, so the
                    // branch relies on strWhichDate having been set by the tap that opened the
                    // dialog.
                    if (strWhichDate.equalsIgnoreCase("from")) {
                        tvFirstSelection.setText(strDate);
                        strFromDate = strYear + "-" + strMonth + "-" + strDay;
                    } else {
                        tvSecondSelection.setText(strDate);
                        strToDate = strYear + "-" + strMonth + "-" + strDay;
                    }
                    if (Log.debugMode.equals("true"))
                        Log.e("SELCTEDDATE", "" + strDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves both the visible fields and the request strings unchanged.
                        dialog.cancel();
                    }
                });
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    private void MonthPicker() {
        final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
        dialog.setContentView(R.layout.custom_datepicker);
        dialog.setTitle("Select Month");
        dialog.show();
    }

    /**
     * Builds a date picker dialog meant for choosing a month only: it reaches the dialog's
     * internal DatePicker through reflection and hides the day and year spinners. If reflection
     * fails, the error is swallowed and the dialog is returned with all spinners still visible.
     */
    private DatePickerDialog createDialogWithoutDateField() {

        final Calendar cal = Calendar.getInstance(TimeZone.getDefault());

        final DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                tvFirstSelection.setText(cal.get(i1 + 1));
            }
        }, 2014, 1, 24);
        try {
            // Hide the day and year spinners of the picker through its private fields
            for (Field field : dpd.getClass().getDeclaredFields()) {
                // Fields are matched by name, so on platform versions whose classes use other
                // names nothing is hidden.
                if (field.getName().equals("mDatePicker")) {
                    field.setAccessible(true);
                    DatePicker datepicker = (DatePicker) field.get(dpd);
                    for (Field fields : field.getType().getDeclaredFields()) {
                        Log.i("test", fields.getName());
                        if ("mDaySpinner".equals(fields.getName())) {
                            fields.setAccessible(true);
                            ((View) fields.get(datepicker)).setVisibility(View.GONE);
                        }
                        if ("mYearSpinner".equals(fields.getName())) {
                            fields.setAccessible(true);
                            ((View) fields.get(datepicker)).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return dpd;
    }

    /**
     * Holds the picker from the latest createAlert dialog; the Done handler reads from this field,
     * so opening a new dialog changes what an older dialog would read.
     */
    private DatePicker date;
    /**
     * Years offered by the year spinner, appended in setUpWidgets.
     */
    ArrayList<Integer> alYear = new ArrayList<>();

    /**
     * Puts the given fragment, with its arguments, into the container under the tag successful
     * with a fade transition, and adds it to the back stack under forgot so that back returns to
     * this screen.
     */
    public void replaceScreen(Fragment fragment, Bundle screenName) {
        fragment.setArguments(screenName);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "successful");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack("forgot");
        transaction.commit();
    }

    /**
     * Runs the e-statement request off the main thread. onPreExecute shows a blocking progress
     * dialog, doInBackground builds and sends the request and parses the reply into status and
     * errormsg, and onPostExecute dismisses the dialog and then either navigates or shows an
     * error.
     */
    private class getEstatement extends AsyncTask<String, Void, String> {

        /**
         * Request base; doInBackground appends the mobile number and the encrypted Msg to it, so
         * each instance must run only once.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=ESTATEMENT";
        String jsonStr, MESSAGE, message, status, errormsg, originalMessage;
        private ProgressDialog dialog;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is taken when the task is created, not when it runs, and is sent as TDTSM.
         */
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
        protected String doInBackground(String... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                if (Log.debugMode.equals("true"))
                    Log.e("URL", URL + "&MOBILENO=" + strMobileNo + "&Msg=MOBILENO="
                            + strMobileNo + "|TYPE=" + strType + "|FROMDATE=" + strFromDate
                            + "|TODATE=" + strToDate + "|MONTH=" + strSelectedMonth + "|YEAR=" + strSelectedYear
                            + "|FORMATTYPE=" + strFormatType + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime
                            + "|GUID=" + ConstantDeclaration.GUID);
                // The payload is a set of pipe-separated KEY=VALUE pairs, encrypted with the
                // transaction key stored in preferences; only the mobile number also travels as a
                // plain query parameter.
                URL = URL + "&MOBILENO=" + strMobileNo + "&Msg=" +
                        AES.encrypt("MOBILENO=" + strMobileNo + "|TYPE=" + strType + "|FROMDATE=" + strFromDate
                                + "|TODATE=" + strToDate + "|MONTH=" + strSelectedMonth + "|YEAR=" + strSelectedYear
                                + "|FORMATTYPE=" + strFormatType + "|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime
                                + "|GUID=" + ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                if (Log.debugMode.equals("true"))
                    Log.e("SEND URL", URL + "");
                jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true"))
                    Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    // An HTML page in place of JSON is treated as a server failure; the generic
                    // message is posted to the UI thread because this code runs in the background.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        if (Log.debugMode.equals("true"))
                            Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong.";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            // Status 00 counts as success; the Msg is decrypted and only logged,
                            // and the success screen does not receive it.
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                if (Log.debugMode.equals("true")) {
                                    Log.e("originalMessage", originalMessage);
                                }
                            } else {
                                // On failure, the errormsg member is decrypted into a JSON string
                                // whose error member is the text shown to the user.
                                errormsg = jsonObj.get("errormsg").toString();
                                errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
                                JSONObject object = new JSONObject(errormsg);
                                errormsg = object.get("error").toString();
                                if (Log.debugMode.equals("true")) {
                                    Log.e("MSG", errormsg + "");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse or decrypt error after a success status keeps the success
                            // outcome; in any other case the status is blanked and a generic
                            // message replaces the error.
                            if (!"00".equals(status)) {
                                status = "";
                                errormsg = "Something went wrong.";
                            }
                        }
                    }
                } else {
                    if (Log.debugMode.equals("true"))
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            } catch (Exception e) {
                // Any other failure yields null, which onPostExecute reports as a timeout.
                jsonStr = null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The progress dialog is dismissed before any outcome dialog or screen change
                // appears.
                dialog.dismiss();
                if (result != null) {
                    // Success opens FragmentSuccessfullScreen with WHICH_SCREEN set to Estatement;
                    // any other status shows errormsg.
                    if (status.equals("00")) {
                        Bundle data = new Bundle();
                        data.putString("WHICH_SCREEN", "Estatement");
                        replaceScreen(new FragmentSuccessfullScreen(), data);
                    } else {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                } else {
                    // A null result means there was no response body, or an exception occurred
                    // while building or sending the request.
                    MESSAGE = "Request timed out \n please try again.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }
}
