/*
 * Drives the password form of the first login screen. A wrong password must raise a dialog and
 * start nothing. The right one must open the home screen and store the mobile number, a
 * transaction key and the M-PIN flag, and it must set the static role. A second test removes the
 * mobile network and logs in through the inherited homeAs helper.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import org.junit.Test;

/** The first login screen, with mobile number and password. */
public class LoginScreenTest extends AppTest {

    @Test
    public void passwordLoginSavesTheUserAndGoesHome() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = start(LoginActivity.class);
        // The form lives in a fragment inside frameLayout, so its view is looked up only after
        // that fragment is shown.
        waitForScreen(login, R.id.frameLayout, FragmentLoginScreen.class);
        View screen = shown(login, R.id.frameLayout).getView();

        type(screen, R.id.etdMobileNumber, "9000000001");
        type(screen, R.id.etdPassword, "Wrong@1234");
        click(screen, R.id.btnLogin);
        assertTrue(dialogText().length() > 0);
        // A refused login starts no activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        // Only the password is retyped; the mobile number typed above stays in its field.
        type(screen, R.id.etdPassword, "Demo@1234");
        click(screen, R.id.btnLogin);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActivityHomeScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("9000000001", SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.mobile_no, null));
        assertNotNull(SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.transactionKey, null));
        assertEquals("set", SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.isMpinSet, null));
        assertEquals("C", FragmentLoginScreen.role);
    }

    @Test
    public void wifiOnlyDeviceLogsInAndGoesHome() {
        // Clearing the mobile network info leaves the device looking wifi-only, so the login must
        // get by without it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        homeAs("9000000001", "Demo@1234");
    }
}
