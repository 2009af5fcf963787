/*
 * Covers what follows the password login: M-PIN login, linking a new device with an OTP, sign out,
 * registering a new customer and choosing the first M-PIN. It also covers the error paths for a
 * wrong M-PIN, an app below the server's minimum version, a taken mobile number and a wrong OTP.
 * The tests use the inherited server object: they edit its state to set up a case, read it back to
 * check results, and take the code to type from lastOtp. Helpers chain the screens: mpinScreen
 * logs the demo user in once and reopens LoginActivity, register fills both registration screens,
 * and screen waits for a fragment in frameLayout before returning its view.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.login.FragmentValidateMPIN;
import com.selrelix.fastlane.wallet.views.login.Fragment_Otp_Validation;
import com.selrelix.fastlane.wallet.views.registerFlow.FragmentEnterOtpScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.FragmentRegistrationFirstScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.FragmentRegistrationNextScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_CreatemPinScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_RegistrationSuccessfulScreen;

import org.junit.Before;
import org.junit.Test;

/** M-PIN login, device link, sign out, registration, first M-PIN; then their rules. */
public class LoginTest extends AppTest {
    /**
     * Mobile number of the demo user that the password Demo@1234 opens; for a non-negative
     * nanoTime it lies below every value newMobile returns.
     */
    static final String MOBILE = "9000000001";

    /**
     * Static fields outlive the activities of one test, so the role and the registration flag are
     * set back before each test, and the permission is granted up front.
     */
    @Before
    public void freshProcess() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        FragmentLoginScreen.role = "C";
        Fragment_RegistrationSuccessfulScreen.formRegistrationflow = false;
    }

    /** Logs in once with the password (which sets the M-PIN flag), then opens LoginActivity again. */
    LoginActivity mpinScreen() {
        LoginActivity first = start(LoginActivity.class);
        waitForScreen(first, R.id.frameLayout, FragmentLoginScreen.class);
        View screen = shown(first, R.id.frameLayout).getView();
        type(screen, R.id.etdMobileNumber, MOBILE);
        type(screen, R.id.etdPassword, "Demo@1234");
        click(screen, R.id.btnLogin);
        // The first activity must reach home, which sets the M-PIN flag; only after that does a
        // new LoginActivity open on FragmentValidateMPIN.
        goesHome(first);
        LoginActivity login = start(LoginActivity.class);
        waitForScreen(login, R.id.frameLayout, FragmentValidateMPIN.class);
        return login;
    }

    View screen(LoginActivity login, Class<?> screen) {
        waitForScreen(login, R.id.frameLayout, screen);
        return shown(login, R.id.frameLayout).getView();
    }

    void goesHome(LoginActivity login) {
        // peek waits without consuming; get then removes the intent, so a second check on the same
        // activity needs a new start.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActivityHomeScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    String pref(String key) {
        // A missing key gives null, which the sign-out test uses to check that the mobile number
        // was removed.
        return SaveUtils.getStringValue(SaveUtils.preferenceName, app, key, null);
    }

    /** The registration screens, from the first, up to the OTP screen for a new mobile number. */
    View register(LoginActivity login, String mobile) {
        View first = screen(login, FragmentRegistrationFirstScreen.class);
        type(first, R.id.etdEmail, "u" + mobile + "@mail.example");
        type(first, R.id.etdMobileNumber, mobile);
        click(first, R.id.btnNext);
        View next = screen(login, FragmentRegistrationNextScreen.class);
        type(next, R.id.etdFirstName, "Ravi");
        type(next, R.id.etdLastName, "Kumar");
        // abc123 has no uppercase letter, so the first submit is refused with a dialog.
        type(next, R.id.etdEnterPassword, "abc123");
        click(next, R.id.btnSubmit);
        assertTrue(dialogText().contains("Uppercase"));
        type(next, R.id.etdEnterPassword, "Abc123");
        click(next, R.id.btnSubmit);
        // Once the password is valid, the next refusal comes from the unchecked age box.
        assertTrue(dialogText().contains("verify your age"));
        click(next, R.id.chkAboveEighteen);
        click(next, R.id.rbMale);
        click(next, R.id.btnSubmit);
        return screen(login, FragmentEnterOtpScreen.class);
    }

    /**
     * For a non-negative nanoTime this gives a ten-digit number from 9100000000 to 9899999999; a
     * remainder of 123456789 yields 9223456789. Taking it from the clock gives each registering
     * test a number the server has not seen.
     */
    static String newMobile() {
        return String.valueOf(9100000000L + System.nanoTime() % 800000000L);
    }

    @Test
    public void mpinLoginSavesTheUserAndGoesHome() {
        LoginActivity login = mpinScreen();
        String before = pref(SaveUtils.transactionKey);
        type(login.findViewById(R.id.frameLayout), R.id.mPinHiddenEditText, "1234");
        goesHome(login);
        // The M-PIN login issues a new transaction key, so it must differ from the one the
        // password login stored and must equal the session key in the saved login response.
        assertFalse(before.equals(pref(SaveUtils.transactionKey)));
        assertEquals(pref(SaveUtils.transactionKey), SaveUtils.getLogin(SaveUtils.preferenceName, app, SaveUtils.LoginResponse).get(0).getSessionkey());
        assertEquals("Demo", pref(SaveUtils.first_name));
    }

    @Test
    public void newDeviceIsLinkedWithTheServersOtp() {
        LoginActivity login = mpinScreen();
        // The server's record now names another device, so the M-PIN login is sent on to OTP
        // validation.
        server.state.user(MOBILE).device = "another-phone";
        type(login.findViewById(R.id.frameLayout), R.id.mPinHiddenEditText, "1234");
        View otp = screen(login, Fragment_Otp_Validation.class);
        // Each of three resends is confirmed by a dialog; after the third the link is disabled and
        // the counter reads zero of three.
        for (int i = 0; i < 3; i++) {
            click(otp, R.id.txtResendOtp);
            assertTrue(dialogText().contains("OTP sent successfully."));
        }
        assertFalse(otp.findViewById(R.id.txtResendOtp).isEnabled());
        assertEquals("0 out of 3 attempts left", ((TextView) otp.findViewById(R.id.tvAttempt)).getText().toString());
        // The code the server sent last still completes the login after all the resends.
        type(otp, R.id.mPinHiddenEditText, server.lastOtp(MOBILE));
        goesHome(login);
        assertEquals(pref(SaveUtils.transactionKey), SaveUtils.getLogin(SaveUtils.preferenceName, app, SaveUtils.LoginResponse).get(0).getSessionkey());
    }

    @Test
    public void signOutLeadsBackToTheLoginScreen() {
        LoginActivity login = mpinScreen();
        // Sign out restarts LoginActivity, removes the mobile number and sets the M-PIN flag to
        // NotSet, so a fresh start shows the password form again.
        click(login.findViewById(R.id.frameLayout), R.id.btnLogout);
        assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, pref(SaveUtils.mobile_no));
        assertEquals("NotSet", pref(SaveUtils.isMpinSet));
        screen(start(LoginActivity.class), FragmentLoginScreen.class);
    }

    @Test
    public void newCustomerRegisters() {
        LoginActivity login = start(LoginActivity.class);
        click(screen(login, FragmentLoginScreen.class), R.id.tvRegister);
        String mobile = newMobile();
        // The OTP the server generated for this number finishes the registration.
        type(register(login, mobile), R.id.mPinHiddenEditText, server.lastOtp(mobile));
        View done = screen(login, Fragment_RegistrationSuccessfulScreen.class);
        assertTrue(((TextView) done.findViewById(R.id.tv1)).getText().toString().contains("earned \u20B9"));
        // The server keeps the new user at stage 2601, and Done then leads back to the login
        // screen.
        assertEquals("2601", server.state.user(mobile).stage);
        click(done, R.id.btnDone);
        screen(login, FragmentLoginScreen.class);
    }

    @Test
    public void firstMpinIsChosenAfterThePasswordLogin() {
        String mobile = newMobile();
        // The user is created directly on the server at stage 2601, so the password login offers
        // SET MPIN instead of going home.
        server.state.addUser(mobile, "Abc123", null, "Asha", "Rao", "C").stage = "2601";
        LoginActivity login = start(LoginActivity.class);
        View screen = screen(login, FragmentLoginScreen.class);
        type(screen, R.id.etdMobileNumber, mobile);
        type(screen, R.id.etdPassword, "Abc123");
        click(screen, R.id.btnLogin);
        View offer = screen(login, Fragment_RegistrationSuccessfulScreen.class);
        assertEquals("SET MPIN", ((TextView) offer.findViewById(R.id.btnDone)).getText().toString());
        click(offer, R.id.btnDone);
        View pin = screen(login, Fragment_CreatemPinScreen.class);
        // The same four digits are typed and submitted twice; only after the second submit does
        // the success screen come up.
        type(pin, R.id.mPinHiddenEditText, "2468");
        click(pin, R.id.btnSubmit);
        type(pin, R.id.mPinHiddenEditText, "2468");
        click(pin, R.id.btnSubmit);
        View done = screen(login, Fragment_RegistrationSuccessfulScreen.class);
        assertEquals("ADD VEHICLE", ((TextView) done.findViewById(R.id.btnDone)).getText().toString());
        // The chosen M-PIN reaches the server record, and the local flag reads set.
        assertEquals("2468", server.state.user(mobile).mpin);
        assertEquals("set", pref(SaveUtils.isMpinSet));
        click(done, R.id.btnDone);
        goesHome(login);
        // the next M-PIN login leads on to the onboarding step of stage 2602
        LoginActivity again = start(LoginActivity.class);
        type(screen(again, FragmentValidateMPIN.class), R.id.mPinHiddenEditText, "2468");
        screen(again, Fragment_RegistrationSuccessfulScreen.class);
    }

    @Test
    public void wrongMpinShowsTheServersErrorAndAnOldAppMustUpdate() {
        LoginActivity login = mpinScreen();
        View screen = login.findViewById(R.id.frameLayout);
        type(screen, R.id.mPinHiddenEditText, "9999");
        assertTrue(dialogText().contains("Invalid M-PIN."));
        // The old minimum version is saved first, so the finally block can put it back even when
        // the assertion fails.
        int min = server.state.ref.get("MinVersionCode").getAsInt();
        server.state.ref.addProperty("MinVersionCode", 1000000);
        try {
            // The right M-PIN, checked against a minimum version of 1000000, must be turned away
            // with the update dialog instead of a login.
            type(screen, R.id.mPinHiddenEditText, "1234");
            assertTrue(dialogText().contains("Please Update App"));
        } finally {
            server.state.ref.addProperty("MinVersionCode", min);
        }
        // Neither the wrong M-PIN nor the blocked one started an activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registrationRefusesATakenMobileAndAWrongOtp() {
        LoginActivity login = mpinScreen();
        click(login.findViewById(R.id.frameLayout), R.id.btnRegister);
        View first = screen(login, FragmentRegistrationFirstScreen.class);
        type(first, R.id.etdEmail, "new@mail.example");
        type(first, R.id.etdMobileNumber, MOBILE);
        click(first, R.id.btnNext);
        // MOBILE belongs to the demo user, so the first registration screen refuses it.
        assertTrue(dialogText().contains("already registered"));
        String mobile = newMobile();
        View otp = register(login, mobile);
        String right = server.lastOtp(mobile);
        // The typed code always differs from the right one: 0000, or 1111 when 0000 is the right
        // code.
        type(otp, R.id.mPinHiddenEditText, right.equals("0000") ? "1111" : "0000");
        assertTrue(dialogText().contains("Invalid OTP"));
        // After a wrong OTP the server holds no user for the number.
        assertEquals(null, server.state.user(mobile));
        // the right one registers; Done follows the new user's stage (not the demo user's) to the login screen
        type(otp, R.id.mPinHiddenEditText, right);
        click(screen(login, Fragment_RegistrationSuccessfulScreen.class), R.id.btnDone);
        screen(login, FragmentLoginScreen.class);
    }

    @Test
    public void newCustomerRegistersOnAWifiOnlyPhone() {
        // With no mobile network info, registration must still reach the success screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        LoginActivity login = start(LoginActivity.class);
        click(screen(login, FragmentLoginScreen.class), R.id.tvRegister);
        String mobile = newMobile();
        type(register(login, mobile), R.id.mPinHiddenEditText, server.lastOtp(mobile));
        screen(login, Fragment_RegistrationSuccessfulScreen.class);
    }
}
