/*
 * Runs the M-PIN, password and T-PIN flows of the login and home activities against the test
 * server. Each test creates its customer through customer() with password Old@1234 and M-PIN 1234.
 * It then walks the screens either in the login activity's frameLayout or from the home drawer's
 * PROFILE group via profile(). screen() waits for the expected fragment before handing back its
 * view, and results are checked on the server's user object, in dialog text and in the activity
 * started next.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.views.FragmentCreatePinScreen;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.Fragment_TPIN;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentConfirmMpinScreen;
import com.selrelix.fastlane.wallet.views.login.FragmentForgotPinScreen;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.login.FragmentSetMpinScreen;
import com.selrelix.fastlane.wallet.views.login.FragmentUserPinSixScreen;
import com.selrelix.fastlane.wallet.views.login.FragmentValidateMPIN;
import com.selrelix.fastlane.wallet.views.login.Fragment_Set_Password;
import com.selrelix.fastlane.wallet.views.profile.Fragment_ChangePwd;
import com.selrelix.fastlane.wallet.views.registerFlow.FragmentEnterOtpScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_CreatemPinScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.State;

/** Forgot, reset and change the M-PIN and the password; set the T-PIN. Each test has its own new customer. */
public class PinTest extends AppTest {
    /**
     * FRAME is the container of the login activity's screens, and HOME that of the home activity.
     */
    private static final int FRAME = R.id.frameLayout, HOME = R.id.container;

    private View screen(FragmentActivity activity, int container, Class<?> screen) {
        waitForScreen(activity, container, screen);
        return shown(activity, container).getView();
    }

    private String next(Activity activity) {
        // Waits for a started activity, then takes it with getNextStartedActivity, so a later call
        // sees only the start that follows.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The text of the newest dialog, after pressing its OK button. */
    private String ok() {
        String text = dialogText();
        // android.R.id.button1 is the positive button of a platform AlertDialog. The text is read
        // before the click that closes the dialog.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.button1);
        return text;
    }

    private State.User customer(String mobile) {
        // The third argument is the M-PIN that later assertions expect to stay 1234 when a change
        // is refused.
        State.User u = server.state.addUser(mobile, "Old@1234", "1234", "Pin", "Test", "C");
        u.email = "pin@example.com";
        return u;
    }

    /**
     * Set by signedIn and replaced in profile() when the dashboard is no longer shown.
     */
    private ActivityHomeScreen home;

    /** A new customer, signed in on the login screen. */
    private State.User signedIn(String mobile) {
        State.User u = customer(mobile);
        home = homeAs(mobile, "Old@1234");
        return u;
    }

    /** PROFILE > the child item in the dashboard's drawer; the screen it opens. */
    private View profile(int child, Class<?> screen) {
        // After a success screen the container no longer holds Fragment_Home, so a new home
        // activity is started to reach the drawer again.
        if (!(shown(home, HOME) instanceof Fragment_Home)) {
            home = start(ActivityHomeScreen.class);
        }
        ExpandableListView drawer = screen(home, HOME, Fragment_Home.class).findViewById(R.id.left_drawer);
        // Group 2 is expanded first, because a child's flat list position exists only while its
        // group is open.
        drawer.expandGroup(2);
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, child)), 0);
        return screen(home, HOME, screen);
    }

    private void pin(View v, String pin) {
        // Each call is one PIN entry step. The change M-PIN screen therefore takes the old PIN,
        // the new one and its confirmation over three calls on the same view.
        type(v, R.id.mPinHiddenEditText, pin);
        click(v, R.id.btnSubmit);
    }

    private void passwords(View v, String old, String pass, String confirm) {
        type(v, R.id.etdOldEnterPin, old);
        type(v, R.id.etdNewEnterPin, pass);
        type(v, R.id.etdConfirmPin, confirm);
        click(v, R.id.btnSubmit);
    }

    /** The forgot-password screen, opened from the login screen, with the mobile number typed. */
    private View forgot(LoginActivity login, String mobile) {
        // Begins on the login screen and follows the forgot-password link.
        click(screen(login, FRAME, FragmentLoginScreen.class), R.id.tvForgotPassword);
        View v = screen(login, FRAME, FragmentForgotPinScreen.class);
        type(v, R.id.etdMobileNumber, mobile);
        return v;
    }

    @Test
    public void forgotMpinFromTheMpinScreen() {
        signedIn("9400000002");
        // Starting LoginActivity again for a signed-in user opens the M-PIN check, not the
        // password login.
        LoginActivity login = start(LoginActivity.class);
        click(screen(login, FRAME, FragmentValidateMPIN.class), R.id.btnForgotMpin);
        View otp = screen(login, FRAME, FragmentUserPinSixScreen.class);
        // Advances the main looper's clock by 16 seconds before resend is tapped, so any resend
        // countdown shorter than that has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        click(otp, R.id.txtResendOtp);
        assertTrue(dialogText().contains("OTP sent"));
        // The resent code has six digits, one for each box of the entry screen.
        assertEquals(6, server.lastOtp("9400000002").length());
        // Typing all six digits moves on to setting the M-PIN without pressing a button.
        type(otp, R.id.mPinHiddenEditText, server.lastOtp("9400000002"));
        pin(screen(login, FRAME, FragmentSetMpinScreen.class), "5678");
        pin(screen(login, FRAME, FragmentConfirmMpinScreen.class), "5678");
        click(screen(login, FRAME, FragmentSuccessfullScreen.class), R.id.back);
        assertEquals(LoginActivity.class.getName(), next(login));

        LoginActivity again = start(LoginActivity.class);
        // Entering the new M-PIN on a fresh login opens the home activity, which proves it was
        // saved.
        type(screen(again, FRAME, FragmentValidateMPIN.class), R.id.mPinHiddenEditText, "5678");
        assertEquals(ActivityHomeScreen.class.getName(), next(again));
    }

    @Test
    public void changeMpinFromTheDrawer() {
        State.User u = signedIn("9400000003");
        // Child 1 of PROFILE opens the change M-PIN screen.
        View v = profile(1, Fragment_CreatemPinScreen.class);
        pin(v, "1234");
        pin(v, "8642");
        pin(v, "8642");
        click(screen(home, HOME, FragmentSuccessfullScreen.class), R.id.back);
        assertEquals(LoginActivity.class.getName(), next(home));
        assertEquals("8642", u.mpin);
    }

    @Test
    public void changePasswordThenLoginAgain() {
        signedIn("9400000004");
        // Child 0 of PROFILE opens the change-password screen.
        passwords(profile(0, Fragment_ChangePwd.class), "Old@1234", "New1234x", "New1234x");
        click(screen(home, HOME, FragmentSuccessfullScreen.class), R.id.back);
        assertEquals(LoginActivity.class.getName(), next(home));
        // Signing in with the new password is itself the check that it was saved.
        homeAs("9400000004", "New1234x");
    }

    @Test
    public void forgotPasswordFromTheLoginScreen() {
        customer("9400000005");
        LoginActivity login = start(LoginActivity.class);
        click(forgot(login, "9400000005"), R.id.btnSubmit);
        type(screen(login, FRAME, FragmentUserPinSixScreen.class), R.id.mPinHiddenEditText, server.lastOtp("9400000005"));
        // The set-password screen asks for no old password, so the first field is typed empty.
        passwords(screen(login, FRAME, Fragment_Set_Password.class), "", "Forgot123", "Forgot123");
        click(screen(login, FRAME, FragmentSuccessfullScreen.class), R.id.back);
        assertEquals(LoginActivity.class.getName(), next(login));
        homeAs("9400000005", "Forgot123");
    }

    @Test
    public void resetPasswordByOtpOrByMail() {
        State.User u = customer("9400000006");
        LoginActivity login = start(LoginActivity.class);
        click(forgot(login, "9400000006"), R.id.tvResetByOtp);
        View otp = screen(login, FRAME, FragmentEnterOtpScreen.class); // the OTP was sent on the way in
        // Types a code sure to be wrong: 1111 if the real code is 0000, and 0000 otherwise.
        type(otp, R.id.mPinHiddenEditText, server.lastOtp("9400000006").equals("0000") ? "1111" : "0000");
        // ok() both reads the error and closes it, so the second attempt is typed with no dialog
        // open.
        assertTrue(ok().startsWith("\nInvalid OTP.\n"));
        type(otp, R.id.mPinHiddenEditText, server.lastOtp("9400000006"));
        View v = screen(login, FRAME, FragmentCreatePinScreen.class);
        type(v, R.id.etdNewPin, "Reset@123");
        type(v, R.id.etdReNewPin, "Reset@123");
        click(v, R.id.btnSubmit);
        assertTrue(ok().contains("Password changed successfully."));
        assertEquals("Reset@123", u.password);

        // back on the login screen: MAILFORGETPIN mails a new password, in force for the next login
        click(forgot(login, "9400000006"), R.id.tvMailPassword);
        click(screen(login, FRAME, FragmentSuccessfullScreen.class), R.id.back);
        assertEquals(LoginActivity.class.getName(), next(login));
        // u.password now holds the mailed password, and signing in with it shows it is in force.
        homeAs("9400000006", u.password);
    }

    @Test
    public void setTpinFromTheDrawer() {
        State.User u = signedIn("9400000007");
        // Child 4 of PROFILE opens the T-PIN screen, where the PIN is entered and then confirmed.
        View v = profile(4, Fragment_TPIN.class);
        pin(v, "2468");
        pin(v, "2468");
        screen(home, HOME, FragmentSuccessfullScreen.class);
        assertEquals("2468", u.tpin);
    }

    @Test
    public void wrongOldPinOrPasswordIsRefused() {
        State.User u = signedIn("9400000008");
        View v = profile(1, Fragment_CreatemPinScreen.class);
        // A wrong old M-PIN of 9999, followed by the new one twice; the refusal comes after the
        // confirmation.
        pin(v, "9999");
        pin(v, "8642");
        pin(v, "8642");
        assertTrue(ok().contains("Old M-PIN is incorrect."));
        // After OK, the change screen stays shown rather than moving on.
        screen(home, HOME, Fragment_CreatemPinScreen.class);

        passwords(profile(0, Fragment_ChangePwd.class), "Wrong@123", "New1234x", "New1234x");
        assertTrue(dialogText().contains("Old password is incorrect."));
        // Neither refusal changed the server: the M-PIN is still 1234 and the password still
        // Old@1234.
        assertEquals("1234 Old@1234", u.mpin + " " + u.password);
    }

    @Test
    public void mismatchedConfirmationIsRefused() {
        State.User u = signedIn("9400000009");
        passwords(profile(0, Fragment_ChangePwd.class), "Old@1234", "New1234x", "New1234y");
        assertTrue(dialogText().contains("should match"));
        View v = profile(4, Fragment_TPIN.class);
        pin(v, "2468");
        pin(v, "2469");
        assertTrue(dialogText().contains("Mismatched"));
        v = profile(1, Fragment_CreatemPinScreen.class);
        pin(v, "1234");
        pin(v, "8642");
        pin(v, "8643");
        assertTrue(dialogText().contains("mismatched"));
        // tpin stays null because no T-PIN was ever accepted.
        assertEquals("1234 Old@1234 null", u.mpin + " " + u.password + " " + u.tpin);
        // the screen asks for the new M-PIN again
        pin(v, "8642");
        pin(v, "8642");
        screen(home, HOME, FragmentSuccessfullScreen.class);
        assertEquals("8642", u.mpin);
    }

    @Test
    public void expiredSessionLeadsBackToLogin() {
        State.User u = signedIn("9400000010");
        // The session is marked ended on the server and taken from the user, so the next request
        // that needs it is refused.
        server.state.ended.add(u.session);
        u.session = null;
        passwords(profile(0, Fragment_ChangePwd.class), "Old@1234", "New1234x", "New1234x");
        assertTrue(ok().contains("Session expired"));
        assertEquals(LoginActivity.class.getName(), next(home));
        // The refused change left the password as it was.
        assertEquals("Old@1234", u.password);
    }

    @Test
    public void forgotMpinOnAWifiOnlyPhoneWithADigitRetyped() {
        signedIn("9400000011");
        // Clears the mobile network info, leaving a phone that is online only through Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        LoginActivity login = start(LoginActivity.class);
        click(screen(login, FRAME, FragmentValidateMPIN.class), R.id.btnForgotMpin);
        View v = screen(login, FRAME, FragmentUserPinSixScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        click(v, R.id.txtResendOtp);
        // Waits on the OTP-sent dialog before the code is read from the server.
        dialogText();
        String otp = server.lastOtp("9400000011");
        EditText e = v.findViewById(R.id.mPinHiddenEditText);
        // Types the first four digits plus a wrong 0, deletes it with a DEL key event, then
        // inserts the last two digits at the cursor. For a code of 123456 the field goes 12340,
        // 1234, 123456.
        e.setText(otp.substring(0, 4) + "0");
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        e.getText().insert(e.getSelectionStart(), otp.substring(4));
        pin(screen(login, FRAME, FragmentSetMpinScreen.class), "5678");
        // Reaching the confirm screen shows that the retyped code was accepted.
        screen(login, FRAME, FragmentConfirmMpinScreen.class);
    }
}
