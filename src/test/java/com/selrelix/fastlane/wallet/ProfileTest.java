/*
 * Tests the profile-related screens of the home activity: account details with the picture,
 * web-PIN, about us, the help pages, and sharing or referring. Each test either adds its own
 * customer through user() or signs in as the seeded one. It then hosts the fragment under test
 * directly or opens it from the dashboard, and checks the server's user object, the intents the
 * activity started and the dialogs shown. Gallery and camera results are simulated by serving
 * image bytes through the shadow content resolver and delivering an activity result.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.Fragment_AboutUsScreen;
import com.selrelix.fastlane.wallet.views.Fragment_help;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.profile.Fragment_AccountDetailsScreen;
import com.selrelix.fastlane.wallet.views.profile.Fragment_ChangePwd;
import com.selrelix.fastlane.wallet.views.profile.Fragment_ShareApp;
import com.selrelix.fastlane.wallet.views.profile.Fragment_Webpin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.Base64;

import stubserver.State;

/** Edit profile and picture, web-PIN, about us, help / terms / privacy and refer a friend, share the app. */
public class ProfileTest extends AppTest {

    /**
     * Base64 image bytes used as the picked or photographed picture.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR42mN4FiWCFTFQTwIAaBwqge6VKNwAAAAASUVORK5CYII=";

    State.User user(String mobile) {
        // Mobile, password Prof@1234, M-PIN 1234 and names. The date of birth is stored year
        // first, as the server keeps it.
        State.User u = server.state.addUser(mobile, "Prof@1234", "1234", "Old", "Name", "C");
        u.email = "old" + mobile + "@mail.example";
        u.dob = "1990-05-04";
        return u;
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void editProfileAndPicture() {
        State.User u = user("9000001101");
        ActivityHomeScreen home = homeAs(u.mobile, "Prof@1234");
        View screen = host(home, new Fragment_AccountDetailsScreen());
        // The server's 1990-05-04 is shown day first, as 04-05-1990.
        assertEquals("04-05-1990", text(screen, R.id.txtDateOfBirth));
        click(screen, R.id.userProfile);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.chooseGallery);
        // The gallery intent the screen started; its result is delivered to the activity below.
        Intent pick = shadowOf(home).getNextStartedActivity();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes under this URI, so the screen can open the picture through the
        // content resolver.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(Base64.getDecoder().decode(PNG)));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // u.pic is filled only once the upload has reached the server.
        waitUntil(() -> !u.pic.isEmpty());

        // The screen is hosted afresh so it loads the saved picture, whose drawable arrives later.
        screen = host(home, new Fragment_AccountDetailsScreen());
        ImageView pic = screen.findViewById(R.id.userProfile);
        waitUntil(() -> pic.getDrawable() != null);
        type(screen, R.id.etdFirstName, "Neha");
        type(screen, R.id.etdLastName, "Shah");
        click(screen, R.id.rbFemale);
        click(screen, R.id.btnSubmit);
        waitForScreen(home, R.id.container, FragmentSuccessfullScreen.class);
        // Names and gender changed, while the date of birth kept its server form.
        assertEquals("Neha Shah FEMALE 1990-05-04", u.first + " " + u.last + " " + u.gender + " " + u.dob);
        click(shown(home, R.id.container).getView(), R.id.ivHome);
        waitForScreen(home, R.id.container, Fragment_Home.class);
        // The dashboard greeting uses the new first name.
        assertEquals("Hello Neha", text(shown(home, R.id.container).getView(), R.id.txtUserName));
        assertEquals("04-05-1990", text(host(home, new Fragment_AccountDetailsScreen()), R.id.txtDateOfBirth));
    }

    @Test
    public void pictureFromTheCamera() throws Exception {
        State.User u = user("9000001103");
        ActivityHomeScreen home = homeAs(u.mobile, "Prof@1234");
        click(host(home, new Fragment_AccountDetailsScreen()), R.id.userProfile);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.chooseCamera);
        Intent camera = shadowOf(home).getNextStartedActivity();
        // The camera intent carries the URI the app wants the photo written to. The test writes
        // the bytes there in place of a camera app.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme()); // Android refuses a file URI in an intent
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        // RESULT_OK with no data, so the screen must read the photo from its own output URI.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> !u.pic.isEmpty());
    }

    @Test
    public void profileNeedsAFirstNameAndAValidEmail() {
        State.User u = user("9000001102");
        View screen = host(homeAs(u.mobile, "Prof@1234"), new Fragment_AccountDetailsScreen());
        // A lone space counts as no first name.
        type(screen, R.id.etdFirstName, " ");
        click(screen, R.id.btnSubmit);
        assertTrue(dialogText().contains("Enter First Name."));
        type(screen, R.id.etdFirstName, "Neha");
        type(screen, R.id.etdEmail, "neha@mail");
        click(screen, R.id.btnSubmit);
        assertTrue(dialogText().contains("valid email"));
        // Neither refused submit changed the first name on the server.
        assertEquals("Old", u.first);
    }

    @Test
    public void cancellingTheDatePickerWithNoSavedDateClearsTheDate() {
        State.User u = user("9000001104");
        ActivityHomeScreen home = homeAs(u.mobile, "Prof@1234");
        // Clears the locally saved date of birth, so the picker opens with no saved date.
        SaveUtils.saveStringValue(SaveUtils.preferenceName, home, SaveUtils.dob, null);
        View screen = host(home, new Fragment_AccountDetailsScreen());
        click(screen, R.id.datePickerLayout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the cancel handling runs before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(screen, R.id.txtDateOfBirth));
    }

    @Test
    public void generateAWebPin() {
        State.User u = user("9000001103");
        View screen = host(homeAs(u.mobile, "Prof@1234"), new Fragment_Webpin());
        click(screen, R.id.btnSubmit);
        click(screen, R.id.btnSubmit);
        assertTrue(dialogText().contains("Please select W-Pin validity."));
        RecyclerView rv = screen.findViewById(R.id.rvWPinValidList);
        // The rows load later. Position 1 is the option that shows as 7 Days.
        waitUntil(() -> rv.findViewHolderForAdapterPosition(1) != null);
        click(rv.findViewHolderForAdapterPosition(1).itemView, R.id.chkBox);
        assertEquals("7 Days", text(screen, R.id.tvWebPinValidTime));
        click(screen, R.id.btnSubmit);
        // Both the shown pin and its expiry must equal the values the server stored for this user.
        waitUntil(() -> text(screen, R.id.tvWebPin).equals("Web-Pin: " + u.webpin));
        assertEquals("Valid upto: " + u.webpinValid, text(screen, R.id.tvWPinValidity));
        // The pin is also kept in the app's preferences.
        assertEquals(u.webpin, SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.webPin, null));
    }

    @Test
    public void aboutUsOpensWebsiteMailAndDialer() {
        ActivityHomeScreen home = homeAs("9000000001", "Demo@1234");
        View screen = host(home, new Fragment_AboutUsScreen());
        click(screen, R.id.tvWeb);
        assertEquals("https://www.wallet-service.example", shadowOf(home).getNextStartedActivity().getDataString());
        click(screen, R.id.care_mail);
        // The mail intent is wrapped in a chooser, whose EXTRA_INTENT holds the real intent with
        // the address list.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@wallet-service.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(screen, R.id.care_mob);
        assertEquals("tel:1800-000-0000", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void supportPagesAndReferAFriend() {
        ActivityHomeScreen home = homeAs("9000000001", "Demo@1234");
        // Expected page for each of the three support items, in the order they appear in the
        // drawer.
        String[] pages = {"https://help.wallet-app.example/link/Faq.html", "https://www.wallet-service.example/terms", "https://www.wallet-service.example/privacy"};
        for (int i = 0; i < 3; i++) {
            ExpandableListView drawer = shown(home, R.id.container).getView().findViewById(R.id.left_drawer);
            drawer.expandGroup(5);
            // After group 5 is expanded, flat positions 8 + i for i from 0 to 2 pick the help,
            // terms and privacy items.
            drawer.performItemClick(null, 8 + i, 0);
            waitForScreen(home, R.id.container, Fragment_help.class);
            WebView page = shown(home, R.id.container).getView().findViewById(R.id.webView);
            assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
            // Going back to the dashboard before the next item lets the drawer be read from
            // Fragment_Home again.
            home.getSupportFragmentManager().popBackStack();
            waitForScreen(home, R.id.container, Fragment_Home.class);
        }
        // what the phone's link service gave ActivityHomeScreen for this user's referral code
        SaveUtils.saveStringValue(SaveUtils.preferenceName, app, SaveUtils.referralURL, "https://links.example/DEMO0001");
        click(shown(home, R.id.container).getView(), R.id.llReferral);
        waitForScreen(home, R.id.container, Fragment_ShareApp.class);
        click(shown(home, R.id.container).getView(), R.id.tvMessages);
        // The SMS body must end with the saved referral link.
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("sms_body").endsWith("https://links.example/DEMO0001"));
    }

    @Test
    public void shareTheAppBySmsWhatsAppGoogleAndMail() {
        ActivityHomeScreen home = homeAs("9000000001", "Demo@1234");
        click(shown(home, R.id.container).getView(), R.id.tvRefer);
        waitForScreen(home, R.id.container, Fragment_ShareApp.class);
        View screen = shown(home, R.id.container).getView();
        // The store link that every share text must carry.
        String store = "https://play.google.com/apps/testing/com.selrelix.fastlane.wallet";
        click(screen, R.id.ivWhatsapp);
        Intent sent = shadowOf(home).getNextStartedActivity();
        // The messaging share targets one app directly by package, so no chooser is involved.
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        click(screen, R.id.tvGoogle);
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(store));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = mailApp.activityInfo.name = "mail.app";
        // A mail app is registered for mailto SENDTO, so the email option finds a handler and
        // starts an intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        click(screen, R.id.tvEmail);
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(store));
    }

    @Test
    public void passwordChangesInLetterCaseOnly() {
        State.User u = user("9000001127");
        View screen = host(homeAs(u.mobile, "Prof@1234"), new Fragment_ChangePwd());
        type(screen, R.id.etdOldEnterPin, "Prof@1234");
        type(screen, R.id.etdNewEnterPin, "pROF@1234");
        type(screen, R.id.etdConfirmPin, "pROF@1234");
        click(screen, R.id.btnSubmit);
        // The change must be accepted even though the new password differs from the old one only
        // in letter case.
        waitUntil(() -> u.password.equals("pROF@1234"));
    }
}
