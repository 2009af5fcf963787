/*
 * Builds an about-us screen from support details kept in shared preferences. onCreateView inflates
 * the layout, logs the screen to Firebase Analytics and calls setUpViews, which reads the website,
 * portal, email and phone values once. setUpViews hides each row whose value is empty and
 * registers the fragment as click listener only on rows that have a value. onClick then turns
 * those same stored strings into a browser, email-chooser or dialer intent, so it relies on
 * setUpViews having filled the fields first.
 */
package com.selrelix.fastlane.wallet.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.SessionManager;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

/**
 * About us screen showing the website, portal and support contact details.
 */
public class Fragment_AboutUsScreen extends Fragment implements View.OnClickListener {
    View view;
    ImageView back, backArraow;

    TextView version_text, aboutus_text, care_mob, care_mail, portal, website,tvWeb,tvKnowMore, txtreachtous;
    /**
     * Filled in setUpViews from preferences; an empty string means no value, and the matching row
     * is hidden.
     */
    String SupportConatctNO, SupportEmailID, AppAccountUrl, WebsiteUrl;
    SessionManager session;
    ImageView ivHome;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached here; the fragment manager adds
        // the returned view to the container.
        view = View.inflate(getActivity(), R.layout.activity_about_us_screen, null);
        // A failure in analytics is caught and printed so it cannot stop the screen from being
        // built.
        try {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                firebaseAnalytics.setCurrentScreen(activity, "ABOUT US", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setUpViews looks up every widget through view, so it must run after inflation.
        setUpViews();
        // Records the current screen in a static field on the host activity.
        ActivityHomeScreen.whichFragment = "FRAGMENT_ABOUT_US";
        session = new SessionManager(getActivity());
        return view;
    }


    /**
     * Setting Xml, TextView, Buttons and onclicklistener for the activity.
     */
    private void setUpViews() {
        // setStatusBarColor exists only from API 21, and the flag is needed for the window to draw
        // the status bar colour at all.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With two or more back stack entries the top one is popped; with one or none the
                // activity's own back handling runs instead.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        ivHome=(ImageView)view.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Role "A" is matched case-insensitively, so "a" also opens the merchant screen;
                // any other role gets the home screen.
                if(FragmentLoginScreen.role.equalsIgnoreCase("A")){
                    Fragment_Merchant fragment_merchant=new Fragment_Merchant();
                    // The replace is not added to the back stack, so pressing back afterwards does
                    // not return to this screen.
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragment_merchant);
                    fragmentTransaction.commit();
                }else{
                    Fragment_Home fragment_home=new Fragment_Home();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragment_home);
                    fragmentTransaction.commit();
                }
            }
        });


        // Each lookup defaults to an empty string, so a missing key is handled the same way as an
        // empty stored value.
        SupportConatctNO = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.SupportConatctNO, "");
        SupportEmailID = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.SupportEmailID, "");
        AppAccountUrl = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.AppAccountUrl, "");
        WebsiteUrl = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.WebsiteUrl, "");
        aboutus_text = (TextView) view.findViewById(R.id.aboutus_text);

        tvWeb = (TextView)view.findViewById(R.id.tvWeb);
        // The underline spans the whole label, from index 0 to its length.
        SpannableString web01 = new SpannableString(getResources().getString(R.string.website));
        web01.setSpan(new UnderlineSpan(), 0, web01.length(), 0);
        tvWeb.setText(web01);

        website = (TextView)view.findViewById(R.id.website);
        // When the URL is empty, both the URL text and its link label are hidden and no listener
        // is set, so onClick never opens an empty URL for this row.
        if(WebsiteUrl.equalsIgnoreCase("")){
            website.setVisibility(View.GONE);
            tvWeb.setVisibility(View.GONE);
        }else{
            website.setText(WebsiteUrl);
            tvWeb.setOnClickListener(this);
        }

        portal = (TextView) view.findViewById(R.id.portal);
        tvKnowMore = (TextView)view.findViewById(R.id.tvKnowMore);
        SpannableString aa1 = new SpannableString(getResources().getString(R.string.portal));
        aa1.setSpan(new UnderlineSpan(), 0, aa1.length(), 0);
        tvKnowMore.setText(aa1);
        // Same rule as the website row: the portal label only becomes clickable when a portal URL
        // is stored.
        if(AppAccountUrl.equalsIgnoreCase("")){
            portal.setVisibility(View.GONE);
            tvKnowMore.setVisibility(View.GONE);
        }else{
            portal.setText(AppAccountUrl);
            tvKnowMore.setOnClickListener(this);
        }

        version_text = (TextView) view.findViewById(R.id.version_text);
        txtreachtous = (TextView) view.findViewById(R.id.txtreachtous);
        care_mail = (TextView) view.findViewById(R.id.care_mail);
        // The mail row is clickable only when an address is stored; otherwise it is hidden.
        if(SupportEmailID.equalsIgnoreCase("")){
            care_mail.setVisibility(View.GONE);
        }else{
            care_mail.setText(SupportEmailID);
            care_mail.setOnClickListener(this);
        }

        care_mob = (TextView) view.findViewById(R.id.care_mob);
        if(SupportConatctNO.equalsIgnoreCase("")){
            care_mob.setVisibility(View.GONE);
        }else{
            care_mob.setText(SupportConatctNO);
            care_mob.setOnClickListener(this);
        }

        // The heading is hidden only when both contacts are empty. For example, with a phone
        // number stored but no email, the heading and phone row stay visible and only the mail row
        // is gone.
        if(SupportConatctNO.equalsIgnoreCase("") && SupportEmailID.equalsIgnoreCase("")){
            txtreachtous.setVisibility(View.GONE);
        }

        backArraow = (ImageView) view.findViewById(R.id.backArraow);
    }


    @Override
    public void onClick(View view) {
        // Only the four views registered in setUpViews reach this switch; any other id falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.tvWeb:
                // Uri.parse does not validate its input, so the stored text is passed to the
                // browser intent exactly as saved.
                Uri uri = Uri.parse(WebsiteUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.tvKnowMore:
                Uri uri01 = Uri.parse(AppAccountUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri01));
                break;
            case R.id.care_mail:
                // EXTRA_EMAIL must be a String array; the message/rfc822 type limits the chooser
                // to apps that handle email messages.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{SupportEmailID});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Question/Query about Fastlane");
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                break;
            case R.id.care_mob:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so it needs no CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + SupportConatctNO));
                startActivity(intent);
                break;
        }
    }

    /**
     * Checking condition to call a number from phone app/touch to call functionality
     */
    private void doAllowPermission() {
        // Runtime permission checks exist only from API 23. On earlier versions permissions are
        // granted at install, so nothing is requested.
        int hasWriteFilePermission;
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                hasWriteFilePermission = getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE);
                if (hasWriteFilePermission != PackageManager.PERMISSION_GRANTED) {
                    // Request code 100 is the value that onRequestPermissionsResult matches.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            100);
                    return;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Case 100 handles the CALL_PHONE request. Index 0 holds the result for that single
        // permission.
        switch (requestCode) {
            case 100: {
                int txtLat = grantResults[0];
                break;
            }
        }
    }
}
