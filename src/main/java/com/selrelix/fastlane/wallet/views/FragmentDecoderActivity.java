/*
 * Shows a camera QR scanner inside the host activity's container and moves to the next fragment
 * depending on what is scanned. onCreateView reads CALL and WHICHSCREEN from the arguments, wires
 * the back and home buttons, and reads the GPS position. It also parses the outlet, pump and
 * nozzle JSON lists from the same arguments into parallel lists and starts the back camera.
 * onResume and onPause restart and stop the camera. A scan in PUMPPRESET mode that contains a pipe
 * is split into fields and passed to FragmentPayByQR, any other scan returns to Fragment_Home, and
 * getDataFromString separately splits a length-prefixed string held in strMain into arrayListMPQR.
 */
package com.selrelix.fastlane.wallet.views;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.map.GPSTracker;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDecoderActivity extends Fragment implements View.OnClickListener, QRCodeReaderView.OnQRCodeReadListener {

    LinearLayout MobileView, PumpView, NoozleView;
    ImageView back, ivHome;
    Spinner spinNozzleNo, spinPumpNo;
    /**
     * alPumpName, alPumpAddress and alPumpMobNo are filled together from one outlet entry each, so
     * the same index refers to the same outlet.
     */
    ArrayList<String> alPumpName = new ArrayList<>();
    ArrayList<String> alPumpAddress = new ArrayList<>();
    ArrayList<String> alPumpMobNo = new ArrayList<>();
    /**
     * alPump_id and alPumpNo are parallel, one pair per PumpList entry; alPumpNo is what the pump
     * spinner shows.
     */
    ArrayList<String> alPump_id = new ArrayList<>();
    ArrayList<String> alPumpNo = new ArrayList<>();
    /**
     * alNozzle_Id, alNozzleNo and alDisplayFuelName are parallel, one triple per NozzleList entry;
     * only the fuel names reach the nozzle spinner.
     */
    ArrayList<String> alNozzle_Id = new ArrayList<>();
    ArrayList<String> alNozzleNo = new ArrayList<>();
    ArrayList<String> alDisplayFuelName = new ArrayList<>();


    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter1;

    String OutletList;
    String PumpList;
    String NozzleList;
    /**
     * Static, so this value and the other static fields here are shared by every instance of the
     * fragment rather than held per screen.
     */
    public static String masterPassPanNumber;
    public static String masterPassAmount;
    public String strTID;
    public String strMId;
    public String strMccCode;
    public String strName;
    public String strMName;
    public String strCountry;
    public String strCity;
    public String strCode;
    public String strCurrencyCode;
    public String strAmount;
    String strCountryId;
    public static int i;
    Intent intent;
    String strCall, strWhichScreen, strQRMobile;
    Bundle bundle;

    EditText etPumpNo, etNozzle;
    TextView btnPayNow;
    TextView tvPumpName, tvAddress;
    public static String mob;
    GPSTracker gps;
    double currentLatitude, currentLongitude;
    String userMobileNumber;
    Bundle argumentBundle;
    QRCodeReaderView barcodeView;
    Intent returnIntent;
    TextView tvTitle;
    private ImageView line_image;
    private TextView myTextView;
    TextView txtMPQR;
    /**
     * Filled by getDataFromString; it is not cleared there, so entries from an earlier call stay
     * in front of new ones.
     */
    ArrayList<String> arrayListMPQR=new ArrayList<String>();
    String strFirstFour,strLastTwo,strLast21,strMain1;
    String Str="0002010102120415555544443333111520412345303356540583.805802IN5915GO GO TRANSPORT6009NEW DELHI62210708457843120305A60086304";
    String strMain,MESSAGE,strTerminalID;
    boolean gps_enabled = false;
    boolean boolStatDyna;


    public FragmentDecoderActivity() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The arguments must carry WHICHSCREEN, because strWhichScreen is dereferenced below
        // without a null check and parseJson reads the same bundle.
        final View rootView = inflater.inflate(R.layout.activity_decoder, null, false);
        bundle = getArguments();
        if (bundle != null) {
            strCall = bundle.getString("CALL");
            strWhichScreen = bundle.getString("WHICHSCREEN");
        }

        // Status bar colouring needs API 21 or later, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With more than one back-stack entry the top one is popped; with one or none the
                // activity handles back itself, which may close it.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                else
                {
                    getActivity().onBackPressed();
                }
            }
        });



        ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Users whose static login role is "A" go to the merchant home and all others go
                // to the normal home. Neither replace is added to the back stack, so back does not
                // return here.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant fragment_home = new Fragment_Merchant();
                    FragmentManager manager = FragmentDecoderActivity.this.getFragmentManager();
                    manager.beginTransaction().replace(R.id.container, fragment_home).commit();
                } else {
                    Fragment_Home fragment_home = new Fragment_Home();
                    FragmentManager manager = FragmentDecoderActivity.this.getFragmentManager();
                    manager.beginTransaction().replace(R.id.container, fragment_home).commit();
                }
            }
        });


        userMobileNumber = SaveUtils.getStringValue("PREFERENCE", getActivity(), SaveUtils.mobile_no, null);

        // Any failure creating the tracker is swallowed, which leaves both coordinates at their
        // default 0.0.
        try {
            gps = new GPSTracker(getActivity());
            currentLatitude = gps.getLatitude();
            currentLongitude = gps.getLongitude();
        } catch (Exception e) {

        }

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);


        if (strWhichScreen.equalsIgnoreCase("PUMPPRESET")) {
            tvTitle.setText("AUTHORIZE PUMP");
        }


        // Must run before the camera starts, since it fills the pump and nozzle lists and spinners
        // from the arguments.
        parseJson();// extract json

        // Records in a static field of the home activity which fragment is currently shown.
        ActivityHomeScreen.whichFragment = "FragQRDecoder";

        barcodeView = (QRCodeReaderView) rootView.findViewById(R.id.qrdecoderview);
        // Autofocus is retriggered every 2000 ms while the preview runs.
        barcodeView.setAutofocusInterval(2000L);
        barcodeView.setOnQRCodeReadListener(this);
        barcodeView.setBackCamera();
        barcodeView.startCamera();

        myTextView = (TextView) rootView.findViewById(R.id.exampleTextView);


        return rootView;
    }



    /**
     * Builds an OK dialog from a centred message and a 1-pixel divider. Pressing OK closes the
     * dialog and navigates back in the same way as the back button.
     */
    public void showMessageDialog(Context context, String message)
    {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);


        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        final TextView textView = new TextView(context);
        textView.setTextSize(15);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 20, 0, 0);
        textView.setPadding(0,55,0,35);
        textView.setLayoutParams(params);
        // A later setView call with the whole layout replaces this one, so the dialog shows the
        // layout and not the bare text view.
        builder.setView(textView);
        layout.addView(textView);


        // Creates a view for space created between textview and button bar in custom dialog box
        View view1 = new View(context);
        LinearLayout.LayoutParams params1 =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1
        );
        view1.setBackgroundColor(context.getResources().getColor(R.color.grey_bg1));
        view1.setLayoutParams(params1);
        view1.setPadding(0,0,0,0);
        layout.addView(view1);
        builder.setView(layout);


        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                else
                {
                    getActivity().onBackPressed();
                }
            }
        });

        AlertDialog dialog=builder.create();
        dialog.show();

        final Button btnPositive;



        // The positive button exists only after show(), so it is restyled here to full width with
        // no background.
        btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        btnPositive.setBackground(null);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        btnPositive.setLayoutParams(layoutParams);
    }



    /**
     * Reads the string as base 16, most significant digit first. For example "1f" becomes "1F",
     * then 0*16+1=1 and 1*16+15=31. A character outside 0-9/A-F adds -1 at its place, and results
     * above 0x7FFFFFFF wrap under int arithmetic.
     */
    public static int hex2Decimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = digits.indexOf(c);
            val = 16 * val + d;
        }
        return val;
    }


    /**
     * Resets all eight lists and then refills them, so repeated calls do not duplicate entries.
     */
    private void parseJson() {

        argumentBundle = new Bundle();
        // The new Bundle is replaced at once by the arguments; if there are none, the getString
        // calls below throw.
        argumentBundle = getArguments();

        OutletList = argumentBundle.getString("OutletList");
        PumpList = argumentBundle.getString("PumpList");
        NozzleList = argumentBundle.getString("NozzleList");

        alPumpName.clear();
        alPumpAddress.clear();
        alPumpMobNo.clear();
        alPump_id.clear();
        alPumpNo.clear();
        alNozzle_Id.clear();
        alNozzleNo.clear();
        alDisplayFuelName.clear();


        // Each list is parsed in its own try, so a malformed or missing list leaves only its own
        // lists empty or partly filled. Entries read before the failing one are kept.
        try {
            JSONArray jsonArray = new JSONArray(OutletList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // get(...).toString() turns non-string JSON values such as numbers into text
                // instead of rejecting them.
                alPumpName.add(jsonObject.get("Name").toString());
                alPumpAddress.add(jsonObject.get("Address").toString());
                alPumpMobNo.add(jsonObject.get("Mobile").toString());
            }

        } catch (Exception e) {

        }


        try {
            JSONArray jsonArray = new JSONArray(PumpList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                alPump_id.add(jsonObject.getString("Pump_ID"));
                alPumpNo.add(jsonObject.getString("Pump_name"));
            }
        } catch (Exception e) {

        }


        try {
            JSONArray jsonArray = new JSONArray(NozzleList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                alNozzle_Id.add(jsonObject.getString("Nozzle_ID"));
                alNozzleNo.add(jsonObject.getString("Nozzle_no"));
                alDisplayFuelName.add(jsonObject.getString("DisplayFuelName"));
            }
        } catch (Exception e) {

        }


        // Any exception while showing the first outlet or binding the spinners is swallowed, and
        // the screen is still returned.
        try {

            tvPumpName.setText(alPumpName.get(0));
            tvAddress.setText(alPumpAddress.get(0));


            adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview_center, android.R.id.text1, alPumpNo);
            adapter.setDropDownViewResource(R.layout.custom_spinner);
            spinPumpNo.setAdapter(adapter);


            // The adapter field is reused, so after this line it holds the nozzle adapter and no
            // longer the pump adapter.
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview_center, android.R.id.text1, alDisplayFuelName);
            adapter.setDropDownViewResource(R.layout.custom_spinner);
            spinNozzleNo.setAdapter(adapter);


        } catch (Exception e) {

        }


    }




    @Override
    public void onResume() {
        super.onResume();

        // If restarting the preview throws, the camera permission is requested. Request code 100
        // is the one handled in onRequestPermissionsResult.
        try {
            if (barcodeView != null) {
                barcodeView.startCamera();
            }
        } catch (Exception e) {
            doAllowPermission();
        }
    }

    private void doAllowPermission() {
        try {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant result for code 100 goes only into a local flag, so the camera is not
        // restarted here; onResume starts it again when the fragment resumes.
        switch (requestCode) {
            case 100:
                boolean CallPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startCamera in onResume, so the camera is released whenever the fragment is
        // not in the foreground.
        if (barcodeView != null) {
            barcodeView.stopCamera();
        }
    }


    /**
     * Splits strMain into fields, each made of a 4-character header whose last two characters give
     * the value length. For example "0105HELLO0202OK" yields "HELLO" and then "OK".
     */
    public void getDataFromString(){
        try
        {


            // Stops once 4 or fewer characters remain, so a trailing header with no value is not
            // consumed. A bad length ends the loop in the catch, keeping the fields read so far.
            for(int m=0;strMain.length()>4;)
            {
                strFirstFour=strMain.substring(0,4);
                strLastTwo=getLastTwoDigit(strFirstFour);
                // m counts the parsed fields, so add(m, ...) keeps them in read order at the front
                // of the list.
                arrayListMPQR.add(m,strMain.substring(4,Integer.parseInt(strLastTwo)+4));
                if(Log.debugMode.equals("true"))
                    Log.e("Element in ArrayList",m+strMain.substring(4,Integer.parseInt(strLastTwo)+4));
                strMain=strMain.substring(Integer.parseInt(strLastTwo)+4);
                if(Log.debugMode.equals("true"))
                    Log.e("Remaining String",""+strMain);
                m=m+1;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        for (String member : arrayListMPQR){
            if(Log.debugMode.equals("true"))
                Log.e("Member name before: ",member);
        }

        // Needs at least two parsed fields, or get throws IndexOutOfBoundsException; this part
        // sits outside the try and reaches the caller.
        strLast21=arrayListMPQR.get(arrayListMPQR.size()-2);

        // Only a 12-character second-to-last field is split again by the same header rule. For
        // example "0102AB0202CD" appends "AB" and then "CD" to the end of the list.
        if(strLast21.length()==12)
        {

            // Here the loop also runs at exactly 4 characters, and there is no catch, so a header
            // whose length runs past the end throws to the caller.
            for(int l=0; strLast21.length()>=4;)
            {
                strFirstFour=strLast21.substring(0,4);
                strLastTwo=getLastTwoDigit(strFirstFour);
                arrayListMPQR.add(strLast21.substring(4,Integer.parseInt(strLastTwo)+4));
                strLast21=strLast21.substring(Integer.parseInt(strLastTwo)+4);
            }
        }


        for (String member1 : arrayListMPQR){
            if(Log.debugMode.equals("true"))
                Log.e("Member name After: ",member1);
        }
    }


    /**
     * Returns the last two characters of a longer string, such as "0105" giving "05", and returns
     * shorter strings whole.
     */
    public String getLastTwoDigit(String subString){
        if(subString.length()>2)
        {
            return subString.substring(subString.length()-2);
        }else
            return subString;
    }



    /**
     * Replaces the container content under the tag "first" and adds it to the back stack, so back
     * returns here. Failures such as committing after state is saved are swallowed.
     */
    public void replaceScreen(Fragment fragment)
    {
        try
        {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, "first");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.addToBackStack("first");
            fragmentTransaction.commit();
        }
        catch (Exception e){}
    }

    /**
     * Same as the one-argument version, but sets the bundle as the new fragment's arguments and
     * uses the tag "third".
     */
    public void replaceScreen(Fragment fragment, Bundle bundle) {
        try {
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, "third");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack("third");
            transaction.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onQRCodeRead(String strmobile, PointF[] pointFS) {

        Log.d("MainActivity","Scanned");


        // The scanned text is stored in a field before anything else reads it.
        strQRMobile = strmobile;

        try
        {
        if (strWhichScreen.equalsIgnoreCase("PUMPPRESET")) {

            // Expected layout is mobile|pump|nozzle|CountryID|PumpName|GradeType. Each field is
            // read separately, so missing ones show a toast and the rest still go through. For
            // example "A|B|C" stores three fields, shows three toasts, and still opens the payment
            // screen.
            if (strQRMobile.contains("|")) {

                argumentBundle = new Bundle();

                try
                {
                    // The fields are written into this fragment's own arguments, so the outlet,
                    // pump and nozzle JSON and the CALL values also reach FragmentPayByQR. With no
                    // arguments every put fails, and the last put falls to the outer catch without
                    // navigating.
                    argumentBundle = getArguments();
                    argumentBundle.putString("mobile", strQRMobile.split("\\|")[0]);
                }catch (Exception e)
                {
                    Toast.makeText(getActivity(),"Invalid QR code",Toast.LENGTH_SHORT).show();
                }

                try
                {
                    argumentBundle.putString("pump", strQRMobile.split("\\|")[1]);
                }catch (Exception e)
                {
                    Toast.makeText(getActivity(),"Invalid QR code",Toast.LENGTH_SHORT).show();
                }

                try
                {
                    argumentBundle.putString("nozzle", strQRMobile.split("\\|")[2]);
                }catch (Exception e)
                {
                    Toast.makeText(getActivity(),"Invalid QR code",Toast.LENGTH_SHORT).show();
                }


                try
                {
                    argumentBundle.putString("CountryID", strQRMobile.split("\\|")[3]);
                }catch (Exception e)
                {
                    Toast.makeText(getActivity(),"Invalid QR code",Toast.LENGTH_SHORT).show();
                }


                try
                {
                    argumentBundle.putString("PumpName", strQRMobile.split("\\|")[4]);
                }catch (Exception e)
                {
                    Toast.makeText(getActivity(),"Invalid QR code",Toast.LENGTH_SHORT).show();
                }


                try
                {
                    argumentBundle.putString("GradeType", strQRMobile.split("\\|")[5]);
                }catch (Exception e)
                {
                    Toast.makeText(getActivity(),"Invalid QR code",Toast.LENGTH_SHORT).show();
                }



                // Fixed fueling-mode code passed to the payment screen with every pump-preset
                // scan.
                argumentBundle.putString("FUELINGMODE", "2371");
                replaceScreen(new FragmentPayByQR(), argumentBundle);


            }

            else
            {
                FragmentManager fm = getActivity().getSupportFragmentManager();

                // popBackStack is asynchronous, so the count stays fixed during this loop and
                // count-1 pops are queued; with 3 entries, 2 are popped and one remains.
                for(int i = 0; i < fm.getBackStackEntryCount()-1;i++)
                {
                    fm.popBackStack();
                }
                replaceScreen(new Fragment_Home());
                Toast.makeText(getActivity(),"Unable to scan QR",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Any scan outside PUMPPRESET mode is treated as unusable and returns home in the same
            // way.
            FragmentManager fm = getActivity().getSupportFragmentManager();

            for(int i = 0; i < fm.getBackStackEntryCount()-1;i++)
            {
                fm.popBackStack();
            }
            replaceScreen(new Fragment_Home());
            Toast.makeText(getActivity(),"Unable to scan QR",Toast.LENGTH_LONG).show();
        }
       }catch (Exception e){}

    }


}
