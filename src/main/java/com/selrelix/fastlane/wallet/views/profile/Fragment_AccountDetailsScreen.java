/*
 * Shows and edits the signed-in user's profile (name, date of birth, gender, email, mobile number
 * and picture), pre-filling the text fields from values saved through SaveUtils. onCreateView
 * builds the screen, starts a background download of the stored picture and routes clicks to
 * onClick, which dispatches submit, gender choice, date picking and picture choosing. Submitting
 * runs updateUserProfileService, which sends an encrypted GET request; on status "00" it saves the
 * new values locally and swaps this screen for the success screen. A new picture comes from the
 * camera or the gallery, can pass through a crop step, and reaches onActivityResult and then
 * proUpload. The background tasks share fields such as jsonStr, status and errormsg, which
 * doInBackground writes and onPostExecute reads.
 */
package com.selrelix.fastlane.wallet.views.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.GenericFileProvider;
import com.selrelix.fastlane.wallet.utils.GraphicsUtil;
import com.selrelix.fastlane.wallet.utils.HttpClient1;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.utils.SessionManager;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The fragment is the click listener for submit, both radio buttons, both date views, the picture
 * and the chooser dialog's camera and gallery icons, so one switch on the view id in onClick
 * handles all of them.
 */
public class Fragment_AccountDetailsScreen extends Fragment implements View.OnClickListener {
    ImageView back;
    TextView btnSubmit, btnChangeMpin;
    EditText etdFirstName, etdLastName, etdEmail, etdMobileNumber;
    EditText etdOldEnterPin, etdNewEnterPin, etdConfirmPin;
    ConnectionDetector cd;
    LinearLayout mainLayout, datePickerLayout;
    /**
     * These are instance fields rather than task locals. jsonStr, status and errormsg are written
     * by whichever background task ran last, and its onPostExecute reads them back.
     */
    String jsonStr, strDateofBirth, status, message, originalMessage,
    errormsg, MESSAGE;
    String[] bal;
    String MobileNo, mobileNo, userMobileNumber, userBalance;
    RadioButton rbMale, rbFemale;
    Calendar cal;
    TextView txtDateOfBirth;
    String accepted_date;
    Date date1;
    Date date2;
    /**
     * strSelectedDate is the year-first date sent as DOB. strGender starts empty and only becomes
     * MALE or FEMALE when a radio button is tapped, so an untouched form sends an empty gender.
     */
    String strSelectedDate, strGender = "";
    /**
     * Holds the Base64 text of the profile picture. The download task sets it, and so does each
     * new pick in onActivityResult. Because it is static, it stays set across instances of this
     * fragment within the process.
     */
    public static String propic = "";
    ImageView userProfile;
    Uri mCropImagedUri;
    /**
     * The content URI passed to the camera as its output target. It is set just before the capture
     * intent is sent.
     */
    private static Uri fileUri;
    TextView txtChangePin;
    ImageView ivHome, ivBalRefresh, backArraow;
    Dialog dialog, chooserDialog;
    TextView dialogTitle, dialogBtnSubmit, account_details_text, tvPresetProfile;
    ImageView dialogCancel;
    SessionManager session;
    Boolean isInternetPresent = false;
    int currentapiVersion;
    TextView txtBalanceRs, tvGender;
    /**
     * The only type value getOutputMediaFile accepts. Any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String IMAGE_DIRECTORY_NAME = "CameraDemo";
    /**
     * Set by getOutputMediaFile and read in onActivityResult for request code 0 to load the
     * captured photo. Being static, it is still available to a new fragment instance in the same
     * process.
     */
    static File outFile;
    static String fileName = "Image";


    /**
     * Today's date, filled by getCalender. It is the starting selection of the dialog built in
     * onCreateDialog, and pickerListener overwrites it with the chosen date.
     */
    private int year;
    private int month;
    private int day;
    /**
     * The dialog id that onCreateDialog matches to build its date dialog.
     */
    static final int DATE_PICKER_ID = 1111;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container passed in does not supply layout params for
        // the root view.
        view = View.inflate(getActivity(), R.layout.activity_account_details_screen, null);
        // Analytics errors are caught and printed so that they cannot stop the screen from being
        // built.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                mFirebaseAnalytics.setCurrentScreen(activity, "MY PRODILE", null );
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Window.setStatusBarColor exists from API 21. The added flag lets the window draw the
        // system bar background, without which the color would not show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));

        }

        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one back stack entry, only the top entry is popped. Otherwise the
                // activity's own back handling runs, which may close it.
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        ivHome = (ImageView) view.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantDeclaration.hideKeyboard(getActivity(), ((AppCompatActivity) getActivity()), Fragment_AccountDetailsScreen.this.view);
                // Role "A" goes to the merchant home and any other role to the regular dashboard.
                // The replace is not added to the back stack, so back does not return to this
                // screen.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fr = new Fragment_Merchant();
                    getFragmentManager().beginTransaction().replace(R.id.container, fr).commit();
                } else {
                    Fragment_Home fr = new Fragment_Home();
                    getFragmentManager().beginTransaction().replace(R.id.container, fr).commit();
                }
            }
        });

        session = new SessionManager(getActivity());
        // mobileNo identifies the user in both picture tasks. It must be read before
        // getProPICUpload is started below.
        mobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        // Records in a static field of ActivityHomeScreen which screen is currently shown.
        ActivityHomeScreen.whichFragment = "EDIT_PROFILE";
        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (Log.debugMode.equals("true")) {
            Log.e("SDK",  "" + currentapiVersion);
        }
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        // The picture download starts only when a connection is reported. Although it starts
        // before setUpViews, its onPostExecute runs on the UI thread after this method returns, by
        // which time userProfile is bound.
        if (isInternetPresent) {
            new getProPICUpload().execute();
        } else {
            ConstantDeclaration.showMessageDialog(getActivity(), "Check internet connection");
        }
        setUpViews();
        getCalender();
        // userMobileNumber is the value the CheckBalance request sends. userBalance is the last
        // saved balance.
        userBalance = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.balance, null);
        userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

        return view;
    }

    private void getCalender() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Binds the form views, registers this fragment as their listener and fills them from saved
     * preferences. Email and mobile number are made non-focusable, so they show their values but
     * cannot be typed into.
     */
    private void setUpViews() {
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // accepted_date falls eighteen calendar years back. The calendar runs in GMT, so near
        // midnight its day can differ from the local day.
        cal.add(Calendar.YEAR, -18);
        // getDate formats the cutoff as day-month-year without padding. The submit branch of
        // onClick parses it into date1.
        accepted_date = getDate(cal);
        txtDateOfBirth = (TextView) view.findViewById(R.id.txtDateOfBirth);
        txtDateOfBirth.setOnClickListener(this);
        // The saved date is reversed into day-month-year order for display
        if (SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.dob, null)!= null &&
                !SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.dob, null).equalsIgnoreCase("")) {
            strDateofBirth = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.dob, null).
                    replace("/", "-");
            strSelectedDate = strDateofBirth;
            // Example: a saved 1990/05/21 becomes 1990-05-21, which is kept in strSelectedDate,
            // while the text shows 21-05-1990. A saved value with fewer than three parts throws
            // ArrayIndexOutOfBoundsException here. Nothing in setUpViews or onCreateView catches
            // it.
            strDateofBirth = strDateofBirth.split("\\-")[2] + "-" + strDateofBirth.split("\\-")[1] + "-" + strDateofBirth.split("\\-")[0];
            txtDateOfBirth.setText(strDateofBirth);
        }

        btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
        etdFirstName = (EditText) view.findViewById(R.id.etdFirstName);
        etdFirstName.setText(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.first_name, null));
        etdLastName = (EditText) view.findViewById(R.id.etdLastName);
        etdLastName.setText(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.last_name, null));
        datePickerLayout  = (LinearLayout) view.findViewById(R.id.datePickerLayout);
        datePickerLayout.setOnClickListener(this);
        rbMale = (RadioButton) view.findViewById(R.id.rbMale);
        rbMale.setOnClickListener(this);
        rbFemale = (RadioButton) view.findViewById(R.id.rbFemale);
        rbFemale.setOnClickListener(this);

        tvGender = (TextView) view.findViewById(R.id.tvGender);
        tvPresetProfile = (TextView) view.findViewById(R.id.tvPresetProfile);
        // Unlike the other fields, the preset profile defaults to an empty string when nothing is
        // saved.
        tvPresetProfile.setText(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.PresetProfile, ""));
        etdMobileNumber = (EditText) view.findViewById(R.id.etdMobileNumber);
        etdMobileNumber.setText(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null));
        etdEmail = (EditText) view.findViewById(R.id.etdEmail);
        etdEmail.setText(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.email_id, null));
        etdEmail.setFocusable(false);

        btnSubmit.setOnClickListener(this);
        userProfile = (ImageView) view.findViewById(R.id.userProfile);
        userProfile.setOnClickListener(this);
        etdMobileNumber.setFocusable(false);
        MobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, "");

    }

    /**
     * Adds 1 to Calendar's 0-based month and adds no zero padding. For 5 March 2006 it gives
     * "5-3-2006". The "dd-MM-yyyy" parser in onClick still reads this, because when parsing, the
     * count of pattern letters is ignored for numeric fields that are separated.
     */
    public static String getDate(Calendar cal) {
        return (cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "" + "-" + cal.get(Calendar.YEAR));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Parse failures, such as an empty date text, are printed and do not block
                // submission. The only check that can stop it is the first-name test below.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    date1 = formatter.parse(accepted_date);
                    date2 = formatter.parse(txtDateOfBirth.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Only the first name is required. Text that is empty or only whitespace after
                // trimming shows a dialog, and every other field is sent as it stands.
                if (etdFirstName.getText().toString().trim().length() <= 0) {
                    MESSAGE = "Enter First Name.";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else {
                    updateUserInfo();
                }
                break;
            case R.id.rbMale:
                // The radio look is drawn by swapping button drawables by hand. strGender holds
                // the choice that updateUserProfileService sends as GENDER.
                strGender = "MALE";
                rbMale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_select));
                rbFemale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_unselect));
                break;
            case R.id.rbFemale:
                strGender = "FEMALE";
                rbFemale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_select));
                rbMale.setButtonDrawable(getResources().getDrawable(R.drawable.radio_unselect));
                break;
            case R.id.datePickerLayout:
                try {
                    // Both the layout and the text view open the same dialog. Errors are printed
                    // rather than shown.
                    showDatePickerDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.txtDateOfBirth:
                try {
                    showDatePickerDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.userProfile:
                // The chooser dialog's camera and gallery icons send their clicks back to this
                // method.
                showChooserDialog();
                break;
            // The picture comes back in onActivityResult: request code 0 from the camera, 1 from the gallery.
            case R.id.chooseCamera:
                chooserDialog.dismiss();
                try {
                    // fileUri must be set before the intent is sent, because the camera writes to
                    // it. Any exception, such as no app to handle the intent, is reported as the
                    // camera not being available.
                    fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, fileUri), 0);
                } catch (Exception e) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Camera is not available");
                }
                break;
            case R.id.chooseGallery:
                chooserDialog.dismiss();
                // Picks from the shared external images collection. The chosen item's URI comes
                // back in the result intent's data.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                break;
        }
    }

    private void showDatePickerDialog() {
        // The dialog opens on today's local date, not on the saved birth date.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String strYear = String.valueOf(year);
                String strMonth = String.valueOf(month + 1);
                String strDay = String.valueOf(dayOfMonth);
                // Picking day 7, month index 0 and year Y shows "7-1-Y" in txtDateOfBirth and sets
                // strSelectedDate to "Y-1-7". No zero padding is added.
                txtDateOfBirth.setText(strDay + "-" + strMonth + "-" + strYear);
                strSelectedDate = strYear + "-" + strMonth + "-" + strDay;
                if (Log.debugMode.equals("true")) {
                    Log.e("SELCTEDDATE",  "" + strSelectedDate);
                }
            }
        };

        try {
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.Theme_AppCompat_DayNight,
                    listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Back presses and outside touches cannot close the dialog. The cancel listener below
            // runs when the dialog's cancel button is pressed.
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The saved date is shown with "/" turned into "-" but not reordered, and it
                    // also replaces strSelectedDate. With no saved date both become empty.
                    strSelectedDate = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.dob, "").
                            replace("/", "-");
                    txtDateOfBirth.setText(strSelectedDate);
                }
            });
            dialog.setTitle("Select the date");
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * returning image
     */
    public Uri getOutputMediaFileUri(int type) {
        // The camera app writes through the app's file provider, since Android refuses file URIs in
        // intents. getUriForFile throws NullPointerException when getOutputMediaFile returns null.
        return GenericFileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", getOutputMediaFile(type));
    }

    /**
     * returning image
     */
    private File getOutputMediaFile(int type) {

        // The returned file is always "Image.jpg" in "Sample Media" under the app's own external
        // files, which need no storage permission. Every call therefore reuses one path, and a new
        // capture overwrites the previous one. The Pictures subfolder decides only success: if it
        // cannot be created, if type is not MEDIA_TYPE_IMAGE, or if anything throws, the result
        // is null.
        try {
            // External sdcard location
            File mediaStorageDir = new File(
                    getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    IMAGE_DIRECTORY_NAME);

            // The folder is created with every missing parent, and the result of mkdirs is not
            // checked. outFile is assigned before the Pictures folder check, so the static field
            // changes even on a call that returns null.
            File mediaStorageDir1 = new File(
                    getActivity().getExternalFilesDir(null)
                            + "/Sample Media/");
            if (!mediaStorageDir1.exists()) {
                mediaStorageDir1.mkdirs();
            }
            outFile = new File(mediaStorageDir1.getAbsolutePath()
                    + "/"
                    + fileName
                    + ".jpg");
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
            File mediaFile;
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + "jdoe" + ".jpg");
            } else {
                return null;
            }

            return outFile;
        } catch (Exception e) {

        }
        return null;
    }

    /*******************************************************************
     *                 ---- SERVICE TO UPGRADE  PROFILE ----
     ******************************************************************/

    private void updateUserInfo() {
        // Any exception while starting the task is swallowed, so nothing on screen reports a
        // failed start.
        try {
            // strSelectedDate holds the saved date or a picked one, both year first. Only with
            // neither is the displayed text sent as DOB.
            if (strSelectedDate == null) {
                strSelectedDate = txtDateOfBirth.getText().toString().trim();
            }
            new updateUserProfileService().execute();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the date dialog for DATE_PICKER_ID, starting on the stored year, month and day. Any
     * other id gives null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                return new DatePickerDialog(getActivity(), pickerListener, year, month, day);
        }
        return null;
    }

    /**
     * Stores the chosen date and writes it day-first with a trailing space. Unlike the listener in
     * showDatePickerDialog, it leaves strSelectedDate unchanged.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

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

    /*********************************/

    private void gotoLogin(String msg) {
        // Shows msg in a dialog that cannot be cancelled. Pressing ok opens LoginActivity and
        // finishes the host activity. Unlike userSessionExipred, it does not clear saved user data
        // first.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);

        TextView myMsg = new TextView(getActivity());
        myMsg.setText(msg);
        myMsg.setPadding(10, 28, 10, 10);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        myMsg.setTextSize(15);

        alertDialogBuilder.setView(myMsg);

        alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }


    /**
     * Clears the saved user data through ConstantDeclaration.ClearUserSavedData before opening
     * LoginActivity. The clear happens only when the non-cancelable dialog's Ok is pressed.
     */
    public void userSessionExipred() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);

        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Session expired\nYou will need to login again ");
        myMsg.setPadding(10, 35, 10, 10);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        myMsg.setTextSize(15);

        alertDialogBuilder.setView(myMsg);

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ConstantDeclaration.ClearUserSavedData(getActivity());
                Intent in = new Intent(getActivity(), LoginActivity.class);
                startActivity(in);
                getActivity().finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * On ok it saves the form values and opens ActivityHomeScreen. The DOB it saves is the
     * displayed day-first text, while updateUserProfileService saves the year-first
     * strSelectedDate, so the saved format depends on which path ran.
     */
    public void showMessageDialog(Context context, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(false);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
        TextView myMsg = new TextView(context);
        myMsg.setText(msg);
        myMsg.setPadding(10, 28, 10, 10);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        myMsg.setTextSize(15);

        alertDialogBuilder.setView(myMsg);

        alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.first_name,
                        etdFirstName.getText().toString().trim());
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.last_name,
                        etdLastName.getText().toString().trim());
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.dob,
                        txtDateOfBirth.getText().toString().trim());
                SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.email_id,
                        etdEmail.getText().toString().trim());

                Intent intent = new Intent(getActivity(), ActivityHomeScreen.class);
                startActivity(intent);
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /******************************************************************************/

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Builds a dialog with no title that cannot be cancelled. onClick dismisses chooserDialog for
     * the camera and gallery icons, so it must be assigned here before either is tapped. Any
     * failure to build it is swallowed.
     */
    private void showChooserDialog() {
        try {
            chooserDialog = new Dialog(getActivity());
            chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chooserDialog.setContentView(R.layout.dialog_chooser_view);
            chooserDialog.setCancelable(false);
            ImageView cancelDialogView = (ImageView) chooserDialog.findViewById(R.id.cancelDialogView);
            cancelDialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooserDialog.dismiss();
                }
            });
            ImageView chooseCamera = (ImageView) chooserDialog.findViewById(R.id.chooseCamera);
            ImageView chooseGallery = (ImageView) chooserDialog.findViewById(R.id.chooseGallery);
            chooseCamera.setOnClickListener(this);
            chooseGallery.setOnClickListener(this);
            chooserDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Request code 0 reads the camera's file, 1 the gallery URI, and any other code (2 from
     * performCrop) the crop output file. On API 23 and above the image is used directly. At 22 and
     * below it goes through performCrop first, whose result returns here as code 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 0) {
                // Camera result
                Uri imageUri = Uri.parse("file://" + outFile.getPath());
                if (currentapiVersion > 22) {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                    GraphicsUtil circleBitmap = new GraphicsUtil();
                    // The circular version is shown, but the full bitmap is the one encoded: PNG,
                    // where the quality of 100 has no effect because the format is lossless, then
                    // Base64 with line breaks. proUpload then sends it.
                    userProfile.setImageBitmap(circleBitmap.getCircleBitmap(bitmap, 16));
                    userProfile.setScaleType(ImageView.ScaleType.FIT_XY);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    propic = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    new proUpload(propic).execute();
                } else {
                    performCrop(imageUri);
                }
            } else if (requestCode == 1) {
                // Gallery result
                Uri selectedImage = data.getData();
                if (currentapiVersion > 22) {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                    GraphicsUtil circleBitmap = new GraphicsUtil();
                    userProfile.setImageBitmap(circleBitmap.getCircleBitmap(bitmap, 16));
                    userProfile.setScaleType(ImageView.ScaleType.FIT_XY);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    propic = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    new proUpload(propic).execute();
                } else {
                    performCrop(selectedImage);
                }
            } else {
                // Crop result
                Bitmap bitmap = BitmapFactory.decodeFile(mCropImagedUri.getPath());
                GraphicsUtil circleBitmap = new GraphicsUtil();
                userProfile.setImageBitmap(circleBitmap.getCircleBitmap(bitmap, 16));
                userProfile.setScaleType(ImageView.ScaleType.FIT_XY);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                propic = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                new proUpload(propic).execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests a 200 by 200 crop written to a new file rather than returned in the intent, because
     * return-data is false. The result comes back under request code 2. If a step throws, the
     * catch repeats the last three steps. A null cropFile or cropIntent there throws out to
     * onActivityResult's catch.
     */
    private void performCrop(Uri picUri) {
        File cropFile = null;
        Intent cropIntent = null;
        try {
            cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 0);
            cropIntent.putExtra("aspectY", 0);
            cropIntent.putExtra("outputX", 200);
            cropIntent.putExtra("outputY", 200);
            cropIntent.putExtra("return-data", false);
            cropFile = createNewFile("CROP_");
            try {
                // A failure to create the empty file is ignored, and the crop still targets that
                // path.
                cropFile.createNewFile();
            } catch (Exception e) {
            }
            mCropImagedUri = Uri.fromFile(cropFile);
            cropIntent.putExtra("output", mCropImagedUri);
            startActivityForResult(cropIntent, 2);
        } catch (Exception e) {
            mCropImagedUri = Uri.fromFile(cropFile);
            cropIntent.putExtra("output", mCropImagedUri);
            startActivityForResult(cropIntent, 2);
        }
    }

    /**
     * Names the file as the prefix, the current millisecond count and ".jpg", in a mypics folder
     * at the root of shared external storage. A null or empty prefix becomes "IMG_", so "CROP_"
     * gives a name like CROP_ followed by the milliseconds.
     */
    private File createNewFile(String prefix) {
        if (prefix == null || "".equalsIgnoreCase(prefix)) {
            prefix = "IMG_";
        }
        File newDirectory = new File(Environment.getExternalStorageDirectory() + "/mypics/");
        if (!newDirectory.exists()) {
            // mkdir creates only the last folder level and its result is not checked.
            newDirectory.mkdir();
        }
        File file = new File(newDirectory, prefix + System.currentTimeMillis() + ".jpg");
        // A file already at that name is deleted and recreated empty, so the caller always gets a
        // path with no old content.
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /***********---- SERVICE TO CHECK BALANCE ----***********/

    private class CheckBalance extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        /**
         * This URL is extended in place in doInBackground. The field belongs to one task instance,
         * which runs only once.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=CHKBALM";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The progress dialog appears only for roles other than "A". onPostExecute
                // dismisses it under the same test, so both checks must stay in step.
                if (!FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    dialog = ProgressDialog.show(getActivity(), "", "Updating balance...",
                            true);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ServiceHandler localServiceHandler = new ServiceHandler();
                try {
                    // Msg carries MOBILENO and GUID encrypted with the saved transaction key. If
                    // encryption throws, the request goes to the base URL without these
                    // parameters.
                    URL = URL + "&MOBILENO=" + userMobileNumber + "&Msg="
                            + AES.encrypt("MOBILENO=" + userMobileNumber
                            + "|GUID=" + ConstantDeclaration.GUID,
                            SaveUtils.getStringValue(SaveUtils.preferenceName,
                                    getActivity(), SaveUtils.transactionKey, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonStr = localServiceHandler.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (jsonStr != null) {
                    try {
                        JSONObject localObject = new JSONObject(jsonStr);
                        status = localObject.get("status").toString();
                        if (status.equals("00")) {
                            message = localObject.get("Msg").toString();
                            originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName,
                                    getActivity(), SaveUtils.transactionKey, null));
                            // The decrypted reply is split on "|", and the first part is split on
                            // "="; its value is saved as the balance. Example: a reply beginning
                            // "X=150.00|" saves "150.00". A first part without "=" throws, which
                            // the catch prints.
                            String[] separated = originalMessage.split("\\|");
                            bal = separated[0].split("\\=");
                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.balance, bal[1]);
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                }
                            });
                        }
                    } catch (Exception localJSONException) {
                        localJSONException.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void localVoid) {
            super.onPostExecute(localVoid);
            try {
                if (!FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    dialog.dismiss();
                }

                if (!status.equals("00")) {
                    status.equals("01");
                }
            } catch (Exception e) {
            }
        }
    }


    /***********---- SERVICE TO UPLOAD PROFile PIC ----***********/

    private class proUpload extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        String profilePictureString;

        /**
         * Keeps the Base64 picture so that onPostExecute can redraw it after the upload.
         */
        public proUpload(String profilePictureString) {
            this.profilePictureString = profilePictureString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", "Please wait...",
                        true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient1 cc = new HttpClient1();
                // Sends the mobile number and the Base64 picture, joined by "|", through
                // HttpClient1 under the name "uploadPic". Any failure is swallowed.
                jsonStr = cc.getDataFromUrl(mobileNo + "|" + profilePictureString, "uploadPic");
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void localVoid) {
            super.onPostExecute(localVoid);
            try {
                dialog.dismiss();
                // The picture is shown again from the string that was sent, whatever the server
                // replied. The screen therefore shows the new picture even if the upload failed.
                byte[] imageAsBytes = Base64.decode(profilePictureString, Base64.DEFAULT);
                Bitmap images = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                GraphicsUtil circleBitmap = new GraphicsUtil();
                userProfile.setImageBitmap(circleBitmap.getCircleBitmap(images, 16));
            } catch (Exception e) {

            }
        }
    }


    /************---- SERVICE FOR USER PROFILE PUCTURE -----*************/

    private class getProPICUpload extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient1 cc = new HttpClient1();
                // Asks HttpClient1 for the picture by mobile number under "getPic" and stores the
                // reply text in the static propic.
                propic = cc.getDataFromUrl(mobileNo, "getPic");

                if (propic.equals("")) {

                } else {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void localVoid) {
            super.onPostExecute(localVoid);

            try {
                // An empty reply keeps the layout's default image. A null reply throws
                // NullPointerException here, the catch absorbs it, and the outcome is the same.
                if (!propic.equals("")) {
                    byte[] imageAsBytes = Base64.decode(propic, Base64.DEFAULT);

                    Bitmap images = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

                    GraphicsUtil circleBitmap = new GraphicsUtil();
                    userProfile.setImageBitmap(circleBitmap.getCircleBitmap(images, 16));
                }
            } catch (Exception e) {

            }
        }
    }


    /****************---- USER DEFINED CLASS FOR PASSWORD VALIDATOR ----******/

    public class PasswordValidator {

        private Pattern pattern;
        private Matcher matcher;

        /**
         * Requires at least one digit, one lowercase letter, one uppercase letter and one of the
         * listed symbols, with a total length of 6 to 20 characters.
         */
        private static final String PASSWORD_PATTERN =
                "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[.!@#$%&*()_+=|<>?{}\\[\\]~-]).{6,20})";

        public PasswordValidator() {
            pattern = Pattern.compile(PASSWORD_PATTERN);
        }

        /**
         * Validate password with regular expression
         *
         * @param hex password for validation
         * @return true valid password, false invalid password
         */
        public boolean validate(final String hex) {

            // matches() tests the whole string, so the length bound applies: "Abc1!x" passes,
            // while "abc1!x" fails for lack of an uppercase letter. A null argument throws, and
            // the shared matcher field makes one instance unsuited to use from two threads at
            // once.
            matcher = pattern.matcher(hex);
            return matcher.matches();

        }
    }

    /**************---- SERVICE TO UPDATE USER PROFILE ----************/

    private class updateUserProfileService extends AsyncTask<String, Void, String> {

        ProgressDialog mDialog;
        private String URL = ConstantDeclaration.url + "?TxnType=UPDATEPROFILE";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        /**
         * The timestamp is fixed when the task object is created, in the default time zone, and is
         * sent as TDTSM.
         */
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.pro_dialog_title), true);
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The key is read once for encryption. Decrypting the reply reads it again from
                // preferences.
                String transactionKey = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                        SaveUtils.transactionKey, null);
                ServiceHandler serviceHandler = new ServiceHandler();

                try {
                    if (Log.debugMode.equals("true")) {
                        Log.e("URL",  URL + "&MOBILENO=" +
                                SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                                        SaveUtils.mobile_no, null) + "&Msg="
                                + "FIRSTNAME=" + etdFirstName.getText().toString().trim() +
                                "|LASTNAME=" + etdLastName.getText().toString().trim() +
                                "|DOB=" + strSelectedDate +
                                "|EMAIL=" + etdEmail.getText().toString().trim() +
                                "|GENDER=" + strGender +
                                "|MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) +
                                "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID);
                    }
                    // MOBILENO goes in the query in clear and again inside Msg. Msg is a
                    // "|"-separated list of KEY=value pairs, encrypted with the saved transaction
                    // key. An unpicked gender goes as GENDER= with no value. URL
                    // is appended in place, and an AsyncTask instance runs only once, so the
                    // suffix is never added twice.
                    URL = URL + "&MOBILENO=" +
                            SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg="
                            + AES.encrypt("FIRSTNAME=" + etdFirstName.getText().toString().trim() +
                            "|LASTNAME=" + etdLastName.getText().toString().trim() +
                            "|DOB=" + strSelectedDate +
                            "|EMAIL=" + etdEmail.getText().toString().trim() +
                            "|GENDER=" + strGender +
                            "|MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) +
                            "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID, transactionKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clearing status first means a value left by an earlier task cannot be read as
                // this reply's result.
                status = null;
                jsonStr = serviceHandler.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (Log.debugMode.equals("true")) {
                    Log.e("Response: ",  "> " + jsonStr);
                }
                // A null response throws NullPointerException here. The outer catch then returns
                // null, and onPostExecute reports that as a timeout. An HTML body is not parsed as
                // JSON; the "Something went wrong" dialog is posted to the UI thread and status
                // stays null, so onPostExecute shows nothing more.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });

                } else if (jsonStr != null) {
                    try {
                        // Status "00" decrypts Msg only for logging. Any other status decrypts
                        // errormsg, which holds JSON whose "error" value becomes the message
                        // onPostExecute shows.
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        status = jsonObj.get("status").toString();
                        if (status.equals("00")) {
                            String decryptMsg = AES.decrypt(jsonObj.get("Msg").toString(),
                                    SaveUtils.getStringValue(SaveUtils.preferenceName,
                                            getActivity(), SaveUtils.transactionKey, null));

                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG",  "" + decryptMsg);
                            }
                        } else {
                            errormsg = jsonObj.get("errormsg").toString();
                            errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName,
                                    getActivity(), SaveUtils.transactionKey, null));
                            JSONObject jobjErrorMsg = new JSONObject(errormsg);
                            errormsg = jobjErrorMsg.get("error").toString();
                            if (Log.debugMode.equals("true")) {
                                Log.e("MSG",  "" + errormsg);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The raw reply is returned even if parsing failed. If status was never set,
                // onPostExecute hits a null status and its inner catch prints the exception
                // without showing a dialog.
                return jsonStr;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                mDialog.dismiss();
                // A null result means an exception escaped doInBackground's outer try, and it is
                // reported as a timeout.
                if (s == null) {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else {
                    try {
                        if (status.equals("00")) {
                            // Success saves the form and the year-first strSelectedDate. It then
                            // replaces this screen with FragmentSuccessfullScreen, passing
                            // WHICH_SCREEN set to Profile.
                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.first_name,
                                    etdFirstName.getText().toString().trim());
                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.last_name,
                                    etdLastName.getText().toString().trim());
                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.dob,
                                    strSelectedDate);
                            SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.email_id,
                                    etdEmail.getText().toString().trim());

                            MESSAGE = "Profile Updated ";
                            Bundle bundle = new Bundle();
                            bundle.putString("WHICH_SCREEN", "Profile");
                            replaceScreen(new FragmentSuccessfullScreen(), bundle);
                        } else {
                            // Statuses 101 and 102 end the session and send the user to login.
                            // Status 01, 02 and any other code show the decrypted errormsg.
                            if (status.equals("01")) {
                                ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            } else {
                                if (status.equals("02")) {
                                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                                } else {
                                    if (status.equals("101") || status.equalsIgnoreCase("102")) {
                                        userSessionExipred();
                                    } else
                                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Replaces the container's fragment under the tag "successful" with a fade and adds the step
     * to the back stack, so back returns to this screen. The arguments are attached before the
     * commit.
     */
    public void replaceScreen(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "successful");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("successful");
        fragmentTransaction.commit();
    }


    private class ChangePasswordService extends AsyncTask<String, Void, String> {

        ProgressDialog mDialog;
        /**
         * Its doInBackground reads etdOldEnterPin and etdConfirmPin, so both must be bound before
         * the task runs. The confirm field's text is what goes as NEWPASS.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=CHANGEPASSWORD";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.pro_dialog_title), true);
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String transactionKey = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                        SaveUtils.transactionKey, null);
                ServiceHandler serviceHandler = new ServiceHandler();

                try {
                    if (Log.debugMode.equals("true")) {

                        // Passwords are masked in the log
                        Log.e("URL",  URL + "&MOBILENO=" +
                                SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                                        SaveUtils.mobile_no, null) + "&Msg="
                                + "MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                                SaveUtils.mobile_no, null) +
                                "|OLDPASS=" + "****" +
                                "|NEWPASS=" + "****" +
                                "|GUID=" + ConstantDeclaration.GUID +
                                "|TDTSM=" + currentDateandTime);
                    }
                    // The mobile number, both passwords, the GUID and the timestamp are encrypted
                    // with the saved key into Msg. The mobile number is also sent in clear in the
                    // query.
                    URL = URL + "&MOBILENO=" +
                            SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null) + "&Msg="
                            + AES.encrypt("MOBILENO=" + SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(),
                            SaveUtils.mobile_no, null) +
                            "|OLDPASS=" + etdOldEnterPin.getText().toString().trim() +
                            "|NEWPASS=" + etdConfirmPin.getText().toString().trim() +
                            "|GUID=" + ConstantDeclaration.GUID +
                            "|TDTSM=" + currentDateandTime, transactionKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonStr = serviceHandler.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong ";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });

                } else if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        status = jsonObj.get("status").toString();
                        // Unlike the profile task, errormsg is kept as received, without
                        // decryption.
                        if (!status.equals("00")) {
                            errormsg = jsonObj.get("errormsg").toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jsonStr;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                mDialog.dismiss();
                if (s == null) {
                    MESSAGE = "Request timed out \n please try again ";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else {
                    try {
                        // Success goes through gotoLogin, which opens the login screen without
                        // clearing saved user data.
                        if (status.equals("00")) {
                            MESSAGE = "Password changed successfully \n Please login again ";
                            gotoLogin(MESSAGE);
                        } else {
                            // Status 01 and 02 show errormsg as received, 101 and 102 expire the
                            // session, and any other code shows a generic message.
                            if (status.equals("01")) {
                                MESSAGE = "Something went wrong\n please try again ";
                                ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            } else if (status.equals("02")) {
                                MESSAGE = "Something went wrong\n please try again ";
                                ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                            } else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
                                userSessionExipred();
                            } else {
                                MESSAGE = "Something went wrong";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
            }
        }
    }

}
