/*
 * Shows an invite screen that sends a fixed promotional message with a link by SMS, by the
 * com.whatsapp package, by a Google+ share or by email. onCreateView inflates the layout, tints
 * the status bar and calls setUpWidgets. setUpWidgets finds the views, reads the link into myUri
 * once and makes the fragment the click listener for each row, icon and label. onClick picks the
 * channel from the clicked view's id, builds the matching Intent and starts it. The home and back
 * buttons replace this fragment in R.id.container with a screen chosen from the static login role.
 */
package com.selrelix.fastlane.wallet.views.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.plus.PlusShare;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

/**
 * Is its own OnClickListener, so each share view passes through one switch on the view id rather
 * than through separate listeners.
 */
public class Fragment_ShareApp extends Fragment implements View.OnClickListener {

    /**
     * Each channel has a row, an icon and a label, and all three are wired to the same action so a
     * tap anywhere on the row works.
     */
    ImageView back, ivMessages, ivWhatsapp, ivGoogle, ivEmail, ivHome;
    TextView tvMessages, tvWhatsapp, tvGoogle, tvEmail;
    LinearLayout llText, llWhatsapp, llGoogle, llEmail;
    View rootView;
    /**
     * Set in setUpWidgets each time the view is created, before any click can arrive; every share
     * text appends its string form.
     */
    Uri myUri;

    public Fragment_ShareApp() {
        // Required empty public constructor
    }


    /**
     * Returns rootView after the widgets are wired; rootView must be assigned first because
     * setUpWidgets looks everything up through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment__share_app, container, false);
        // setStatusBarColor needs API 21, and the window only paints the status bar colour when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        setUpWidgets();
        return rootView;
    }

    /**
     * Fails with a NullPointerException if the layout lacks any of the looked-up ids, since each
     * result is used at once.
     */
    private void setUpWidgets() {
        ivHome = rootView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The match ignores case, so "a" or "A" leads to Fragment_Merchant and any other
                // role to Fragment_Home; replace is committed without addToBackStack, so this
                // screen is not kept for the system back key.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant home = new Fragment_Merchant();
                    FragmentManager manager = getFragmentManager();
                    manager.beginTransaction().replace(R.id.container, home)
                            .commit();
                } else {
                    Fragment_Home home = new Fragment_Home();
                    FragmentManager manager = getFragmentManager();
                    manager.beginTransaction().replace(R.id.container, home)
                            .commit();
                }
            }
        });
        // The referral link ActivityHomeScreen saved, or else the store link.
        myUri = Uri.parse(SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.referralURL, "https://play.google.com/apps/testing/com.selrelix.fastlane.wallet"));
        llWhatsapp = rootView.findViewById(R.id.llWhatsapp);
        llWhatsapp.setOnClickListener(this);
        ivWhatsapp = rootView.findViewById(R.id.ivWhatsapp);
        ivWhatsapp.setOnClickListener(this);
        tvWhatsapp = rootView.findViewById(R.id.tvWhatsapp);
        tvWhatsapp.setOnClickListener(this);

        llText = rootView.findViewById(R.id.llText);
        llText.setOnClickListener(this);
        ivMessages = rootView.findViewById(R.id.ivMessages);
        ivMessages.setOnClickListener(this);
        tvMessages = rootView.findViewById(R.id.tvMessages);
        tvMessages.setOnClickListener(this);

        llGoogle = rootView.findViewById(R.id.llGoogle);
        llGoogle.setOnClickListener(this);
        ivGoogle = rootView.findViewById(R.id.ivGoogle);
        ivGoogle.setOnClickListener(this);
        tvGoogle = rootView.findViewById(R.id.tvGoogle);
        tvGoogle.setOnClickListener(this);

        llEmail = rootView.findViewById(R.id.llEmail);
        llEmail.setOnClickListener(this);
        ivEmail = rootView.findViewById(R.id.ivEmail);
        ivEmail.setOnClickListener(this);
        tvEmail = rootView.findViewById(R.id.tvEmail);
        tvEmail.setOnClickListener(this);

        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the home button's role check, so back and home always lead to the same
                // screen.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    Fragment_Merchant home = new Fragment_Merchant();
                    FragmentManager manager = getFragmentManager();
                    manager.beginTransaction().replace(R.id.container, home)
                            .commit();
                } else {
                    Fragment_Home home = new Fragment_Home();
                    FragmentManager manager = getFragmentManager();
                    manager.beginTransaction().replace(R.id.container, home)
                            .commit();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The row sends the same SMS as its icon and label below; an "sms:" URI with no number
            // opens the messaging app with an empty recipient, and the sms_body extra fills in the
            // text, e.g. the message, two spaces, then the link.
            case R.id.llText:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("sms_body", "Download FASTLANE Application and enjoy a world of facilities at the tip of your hands.  " + myUri);
                    intent.setData(Uri.parse("sms:"));
                    // Any failure, including no app handling the sms scheme, is caught and
                    // ignored, so the tap then simply does nothing.
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;


            case R.id.tvMessages:
            case R.id.ivMessages:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("sms_body", "Download FASTLANE Application and enjoy a world of facilities at the tip of your hands.  " + myUri);
                    intent.setData(Uri.parse("sms:"));
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;

            // ACTION_SEND with text/plain, limited by setPackage to com.whatsapp, so no chooser
            // appears; if that package is absent the ActivityNotFoundException is swallowed and
            // nothing happens.
            case R.id.llWhatsapp:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download FASTLANE Application and enjoy a world of facilities at the tip of your hands. " + myUri);

                try {
                    getActivity().startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {

                }
                break;

            // Same intent as the row case, built separately under its own variable name.
            case R.id.ivWhatsapp:
                Intent sendIntent1 = new Intent();
                sendIntent1.setAction(Intent.ACTION_SEND);
                sendIntent1.setType("text/plain");
                sendIntent1.setPackage("com.whatsapp");
                sendIntent1.putExtra(Intent.EXTRA_TEXT, "Download FASTLANE Application and enjoy a world of facilities at the tip of your hands. " + myUri);

                try {
                    getActivity().startActivity(sendIntent1);
                } catch (ActivityNotFoundException ex) {

                }
                break;


            // Builds the same intent again; this text has two spaces before the link where the row
            // and icon texts have one.
            case R.id.tvWhatsapp:
                Intent sendIntent2 = new Intent();
                sendIntent2.setAction(Intent.ACTION_SEND);
                sendIntent2.setType("text/plain");
                sendIntent2.setPackage("com.whatsapp");
                sendIntent2.putExtra(Intent.EXTRA_TEXT, "Download FASTLANE Application and enjoy a world of facilities at the tip of your hands.  " + myUri);

                try {
                    getActivity().startActivity(sendIntent2);
                } catch (ActivityNotFoundException ex) {

                }
                break;

            // PlusShare.Builder from Google Play services builds the share intent; the text is the
            // message, one space, the link and then "/+", e.g. "...hands. <link>/+".
            case R.id.llGoogle:
                Intent shareIntent = new PlusShare.Builder(getActivity())
                        .setType("text/plain")
                        .setText("Download FASTLANE Application and enjoy a world of facilities at the tip of your hands."+" " + myUri+"/+")
                        .getIntent();

                // Unlike the other channels this start is not inside a try, so an
                // ActivityNotFoundException from it reaches the caller; request code 0 is passed
                // with the result.
                startActivityForResult(shareIntent, 0);
                break;

            // Same Google+ share intent as the row, started the same way.
            case R.id.ivGoogle:
                Intent shareIntent1 = new PlusShare.Builder(getActivity())
                        .setType("text/plain")
                        .setText("Download FASTLANE Application and enjoy a world of facilities at the tip of your hands."+" " + myUri+"/+")
                        .getIntent();

                startActivityForResult(shareIntent1, 0);
                break;

            // Label variant of the Google+ share, identical to the row and icon cases.
            case R.id.tvGoogle:
                Intent shareIntent2 = new PlusShare.Builder(getActivity())
                        .setType("text/plain")
                        .setText("Download FASTLANE Application and enjoy a world of facilities at the tip of your hands."+" " + myUri+"/+")
                        .getIntent();

                startActivityForResult(shareIntent2, 0);
                break;

            // ACTION_SENDTO with a bare mailto: leaves the recipient empty while the extras fill
            // the subject and body; the body is the message with no trailing period, then a
            // newline, a space line, a blank line, the link, and a final space line.
            case R.id.llEmail:
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Fastlane Fuel");
                    intent.putExtra(Intent.EXTRA_TEXT, "Download FASTLANE Application and enjoy a world of facilities at the tip of your hands" + "\n" + " \n\n" + myUri + "\n"+ " \n");
                    // resolveActivity returns null when no app accepts the intent, and then the
                    // start is skipped, so a device without a mail app gets no error and no
                    // feedback.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Exceptions are logged under the tag SendMail rather than shown to the user.
                    Log.e("SendMail", e.getMessage());
                }
                break;

            // Icon variant of the email share, building the same intent as the row.
            case R.id.ivEmail:
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Fastlane Fuel");
                    intent.putExtra(Intent.EXTRA_TEXT, "Download FASTLANE Application and enjoy a world of facilities at the tip of your hands" + "\n" + " \n\n" + myUri + "\n"+ " \n");
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e("SendMail", e.getMessage());
                }
                break;

            // Label variant of the email share, identical to the row and icon cases, including the
            // resolveActivity check.
            case R.id.tvEmail:
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Fastlane Fuel");
                    intent.putExtra(Intent.EXTRA_TEXT, "Download FASTLANE Application and enjoy a world of facilities at the tip of your hands" + "\n" + " \n\n" + myUri + "\n"+ " \n");
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e("SendMail", e.getMessage());
                }
                break;
        }
    }
}
