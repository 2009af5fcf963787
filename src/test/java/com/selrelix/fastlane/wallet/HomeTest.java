/*
 * Exercises the customer dashboard of ActivityHomeScreen against the stub wallet server: the
 * figures and location shown, the promotion popup, the drawer, quick links and buttons, onboarding
 * stages, notifications, and the ways a session ends. user() creates a fresh customer with a
 * unique mobile number. login() goes through LoginActivity and returns the intent it would start
 * the home screen with, so a test can set the server user's stage first. Server fields such as
 * balance, rewards, stage or the popup flag are changed directly, and the screens are expected to
 * follow. The Places shadow replaces the Geocoder so that the dashboard's location line has a
 * known answer.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.FragmentRewards;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.Fragment_AboutUsScreen;
import com.selrelix.fastlane.wallet.views.Fragment_help;
import com.selrelix.fastlane.wallet.views.addMoney.FragmentAddMoneyFirstScreen;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Notification_List;
import com.selrelix.fastlane.wallet.views.dispute.Fragment_Raise_Query;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.preset.Fragment_PresetAmount;
import com.selrelix.fastlane.wallet.views.profile.Fragment_AccountDetailsScreen;
import com.selrelix.fastlane.wallet.views.profile.Fragment_ChangePwd;
import com.selrelix.fastlane.wallet.views.profile.Fragment_ShareApp;
import com.selrelix.fastlane.wallet.views.profile.Fragment_Webpin;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_CreatemPinScreen;
import com.selrelix.fastlane.wallet.views.transactionHistory.Fragment_Trans_history;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Frag_Assign_Tag;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_AddVehicle_Type;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_MyVehicle;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_TagVehicle;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import stubserver.AddMoneyTxns;
import stubserver.HomeTxns;
import stubserver.State;
import stubserver.VehicleTxns;

/** Dashboard and balance, onboarding stages, notifications, logout, exit, session expiry. */
@Config(shadows = HomeTest.Places.class)
public class HomeTest extends AppTest {

    /** The phone's geocoding service: it knows the place of the test's location. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Returns one address only for the exact coordinates that the dashboard test sets, and an
         * empty list for any other place. The doubles pass through Location unchanged, so ==
         * matches.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.ENGLISH);
            a.setLocality("Mumbai");
            a.setSubLocality("Andheri");
            return lat == 19.1197 && lon == 72.8468 ? List.of(a) : List.of();
        }
    }

    /** A new customer of the server (stage 2606) with this balance and as many notifications. */
    State.User user(double balance, int notes) {
        // The mobile number is 9500000000 plus the current user count, which makes it unique as
        // users are added; with 12 users it is 9500000012.
        State.User u = server.state.addUser(String.valueOf(9500000000L + server.state.users.size()), "Pass@1234", "1234", "Asha", "Rao", "C");
        u.balance = balance;
        for (int i = 1; i <= notes; i++) {
            // Each note goes into the server's notifications table for this mobile, numbered from
            // 1, so the list test can expect Note 2.
            HomeTxns.notify(server.state, u.mobile, "Note " + i);
        }
        return u;
    }

    /** Logs in as the user would (password, or M-PIN when one was saved); the intent it starts the home screen with. */
    Intent login(String mobile) {
        // Granted before LoginActivity starts, as the login screens ask for this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = start(LoginActivity.class);
        waitUntil(() -> shown(login, R.id.frameLayout) != null);
        View screen = shown(login, R.id.frameLayout).getView();
        // The login activity shows either the password screen or the M-PIN screen, depending on
        // saved data, so both are handled.
        if (shown(login, R.id.frameLayout) instanceof FragmentLoginScreen) {
            type(screen, R.id.etdMobileNumber, mobile);
            type(screen, R.id.etdPassword, "Pass@1234");
            click(screen, R.id.btnLogin);
        } else {
            type(screen, R.id.mPinHiddenEditText, "1234");
            click(screen, R.id.btnSubmit);
        }
        // Login ends by starting the home screen. The intent is returned without being started, so
        // the caller can change server state first or, as the session test does, use it only to
        // open a second session.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    ActivityHomeScreen home(State.User u) {
        // Uses the password that user() gives every new customer.
        return homeAs(u.mobile, "Pass@1234");
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the newest dialog; its texts. */
    String confirm() {
        // Read before the click, because pressing the button dismisses the dialog.
        String text = dialogText();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.button1);
        return text;
    }

    @Test
    public void dashboardShowsWalletOffersPlaceAndNotifications() {
        State.User u = user(40, 1);
        u.myCash = 5;
        u.rewards = 7;
        // Location permissions and a last known network location let the dashboard find a place;
        // the Places shadow then answers Mumbai, Andheri for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(19.1197);
        here.setLongitude(72.8468);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        ActivityHomeScreen home = home(u);
        View v = shown(home, R.id.container).getView();
        // The notification count arrives from a server call, so the figures are checked only after
        // it shows 1.
        waitUntil(() -> "1".equals(text(v, R.id.txtNotCount)));
        // Balance, cash and rewards come from the user's fields 40, 5 and 7, formatted with the
        // rupee sign and two decimals.
        assertEquals("Hello Asha|₹ 40.00|₹ 5.00|₹ 7.00|You're in Mumbai,Andheri", text(v, R.id.txtUserName) + "|" + text(v, R.id.tvBalance)
                + "|" + text(v, R.id.tvCash) + "|" + text(v, R.id.tvReward) + "|" + text(v, R.id.location));
        // the fuel signal: less than the least preset amount
        assertEquals(R.drawable.reddot, shadowOf(v.findViewById(R.id.tvNearMe).getBackground()).getCreatedFromResId());
        // One banner is shown, from the offers the server returns.
        waitUntil(() -> ((ViewGroup) v.findViewById(R.id.recylerViewBanner)).getChildCount() == 1);
        // the referral link needs Google's service, which does not answer here: nothing is saved
        assertNull(SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.referralURL, null));
    }

    @Test
    public void balanceIsRefreshedOnTap() {
        State.User u = user(500, 0);
        View v = shown(home(u), R.id.container).getView();
        // Changed on the server after the dashboard loaded, so only the refresh can show them.
        u.balance = 1234.5;
        u.rewards = 3;
        click(v, R.id.ivRefresh);
        // The screen groups thousands (1,234.50), while the saved preference on the next lines
        // keeps the plain two-decimal form.
        waitUntil(() -> text(v, R.id.tvBalance).equals("₹ 1,234.50"));
        assertEquals("₹ 3.00", text(v, R.id.tvReward));
        assertEquals("1234.50", SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.balance, null));
    }

    @Test
    public void promotionIsAcknowledgedAndOpensItsScreen() {
        State.User u = user(500, 0);
        String no = "MH01HP" + u.mobile.substring(6);
        VehicleTxns.vehicle(server.state, u.mobile, no, "1445", "3", "1");
        JsonObject campaign = server.state.ref.getAsJsonObject("Popup");
        // Switched on only while the home screen starts, and switched off in finally even if the
        // start fails, so other tests never see the popup.
        campaign.addProperty("ShowPopUP", 1);
        ActivityHomeScreen home;
        try {
            home = home(u);
        } finally {
            campaign.addProperty("ShowPopUP", 0);
        }
        // The promotion is the shown dialog that has a tvContent view; other dialogs may be
        // showing too.
        Dialog promo = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tvContent) != null).findFirst().get();
        assertEquals(campaign.get("MsgPopUp").getAsString(), ((TextView) promo.findViewById(R.id.tvContent)).getText().toString());
        // The screen tells the server the popup was seen; the test waits for that before pressing
        // the button.
        waitUntil(() -> u.popupAck);
        click(promo.getWindow().getDecorView(), R.id.btnSubmit);
        // NextActionPopUp 2603: tag a vehicle, from the list the screen fetches
        waitForScreen(home, R.id.container, Fragment_TagVehicle.class);
        assertFalse(promo.isShowing());
        // The tag screen fills the static vehicle list from the server; it must hold only this
        // user's vehicle.
        waitUntil(() -> Fragment_MyVehicle.vehicleList.size() == 1 && no.equals(Fragment_MyVehicle.vehicleList.get(0).getVcrVehicleno()));
    }

    @Test
    public void drawerQuickLinksAndButtonsOpenTheirScreens() {
        State.User u = user(500, 0);
        VehicleTxns.vehicle(server.state, u.mobile, "MH01HD" + u.mobile.substring(6), "1445", "3", "1");
        ActivityHomeScreen home = home(u);
        // drawer {group, child}, quick link {-1, position}, button {-2, id}
        Object[][] steps = {{0, -1, FragmentAddMoneyFirstScreen.class}, {1, -1, Fragment_PresetAmount.class}, {3, -1, Fragment_Trans_history.class},
                {4, -1, FragmentRewards.class}, {2, 0, Fragment_ChangePwd.class}, {2, 1, Fragment_CreatemPinScreen.class},
                {2, 2, Fragment_AccountDetailsScreen.class}, {2, 3, Fragment_Webpin.class}, {5, 0, Fragment_Raise_Query.class},
                {5, 1, Fragment_AboutUsScreen.class}, {5, 2, Fragment_help.class}, {5, 3, Fragment_help.class}, {5, 4, Fragment_help.class},
                {-1, 0, Fragment_ShareApp.class}, {-1, 2, Fragment_Trans_history.class}, {-1, 3, Fragment_AddVehicle_Type.class},
                {-1, 4, Fragment_TagVehicle.class}, {-1, 5, FragmentRewards.class}, {-1, 6, Fragment_Raise_Query.class},
                {-2, R.id.ivAddVeh, Fragment_AddVehicle_Type.class}, {-2, R.id.ivAddMoney, FragmentAddMoneyFirstScreen.class},
                {-2, R.id.ivTagVehicle, Fragment_MyVehicle.class}, {-2, R.id.ivReferfriend, Fragment_ShareApp.class},
                {-2, R.id.ivNotify, Fragment_Notification_List.class}, {-2, R.id.btnNearMe, Fragment_PresetAmount.class}};
        // Each step starts from the dashboard and goes back to it, so the kind of step decides how
        // the target is reached.
        for (Object[] step : steps) {
            View v = shown(home, R.id.container).getView();
            int a = (Integer) step[0], b = (Integer) step[1];
            if (a == -2) {
                click(v, b);
            } else if (a == -1) {
                RecyclerView links = v.findViewById(R.id.recylerViewQuickLink);
                links.scrollToPosition(b);
                // Forcing a measure and layout at 480 by 200 binds the view holder at b; without
                // it findViewHolderForAdapterPosition could return null.
                links.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
                links.layout(0, 0, 480, 200);
                links.findViewHolderForAdapterPosition(b).itemView.performClick();
            } else {
                ExpandableListView drawer = v.findViewById(R.id.left_drawer);
                // Children are reachable only in an expanded group, so the group is expanded
                // first; for a group row b is -1 and no expand is needed.
                if (b >= 0) {
                    drawer.expandGroup(a);
                }
                // Converts the packed group or child position into the flat list position that
                // performItemClick expects.
                drawer.performItemClick(drawer, drawer.getFlatListPosition(b < 0 ? ExpandableListView.getPackedPositionForGroup(a)
                        : ExpandableListView.getPackedPositionForChild(a, b)), 0);
            }
            waitForScreen(home, R.id.container, (Class<?>) step[2]);
            // Popping back to Fragment_Home makes every step start from the same screen.
            home.getSupportFragmentManager().popBackStack();
            waitForScreen(home, R.id.container, Fragment_Home.class);
        }
    }

    @Test
    public void onboardingLeadsThroughTagAddMoneyAndPresetToTheDashboard() {
        State.User u = user(0, 0);
        VehicleTxns.vehicle(server.state, u.mobile, "MH01HT" + u.mobile.substring(6), "1445", "3", "1");
        // at 2603 the success screen's shown button opens the tag step
        u.stage = "2603";
        // The server's stage is read at login, so setting it first decides which screen the new
        // home screen opens.
        ActivityHomeScreen home = start(ActivityHomeScreen.class, login(u.mobile));
        View done = shown(home, R.id.container).getView();
        assertEquals("TAG VEHICLE", text(done, R.id.btnADD));
        click(done, R.id.btnADD);
        waitForScreen(home, R.id.container, Frag_Assign_Tag.class);
        // at 2604 it opens add money; the paid money moves the stage on, so NEXT opens the preset step in the same run
        u.stage = "2604";
        home = start(ActivityHomeScreen.class, login(u.mobile));
        done = shown(home, R.id.container).getView();
        assertEquals("ADD MONEY", text(done, R.id.btnADD));
        click(done, R.id.btnADD);
        waitForScreen(home, R.id.container, FragmentAddMoneyFirstScreen.class);
        // The stub gateway takes this card number only during this payment; finally clears it even
        // if the payment fails.
        AddMoneyTxns.gatewayCard = "4111111111111111";
        try {
            pay(shown(home, R.id.container).getView(), "640");
        } finally {
            AddMoneyTxns.gatewayCard = null;
        }
        waitForScreen(home, R.id.container, FragmentSuccessfullScreen.class);
        View next = shown(home, R.id.container).getView();
        // The 640 just paid is the whole balance, since the user started at 0.
        assertEquals("Your Balance: \u20B9 640.00", text(next, R.id.tv4));
        assertEquals("NEXT", text(next, R.id.btnADD));
        assertTrue(next.findViewById(R.id.btnADD).isShown());
        click(next, R.id.btnADD);
        waitForScreen(home, R.id.container, Fragment_PresetAmount.class);
        RecyclerView rows = shown(home, R.id.container).getView().findViewById(R.id.lstVehicle);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("No preset", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tvPreset));
        // Back from the preset step returns to the success screen; back again offers to exit.
        home.onBackPressed();
        waitForScreen(home, R.id.container, FragmentSuccessfullScreen.class);
        home.onBackPressed();
        assertTrue(dialogText().contains("Exit"));
        click(shown(home, R.id.container).getView(), R.id.ivHome);
        waitForScreen(home, R.id.container, Fragment_Home.class);
        // the first fuel pay at the preset step (PayTest) moves the server to 2606; a later login lands on the dashboard
        u.stage = "2606";
        assertTrue(shown(start(ActivityHomeScreen.class, login(u.mobile)), R.id.container) instanceof Fragment_Home);
        // Reaching the dashboard at stage 2606 also clears the saved first-login flag; the default
        // true makes the check fail when nothing was saved.
        assertFalse(SaveUtils.getBooleanValue(SaveUtils.preferenceName, app, SaveUtils.isFirstLogin, true));
    }

    @Test
    public void notificationsAreListedReadAndCleared() {
        State.User u = user(500, 2);
        ActivityHomeScreen home = home(u);
        View v = shown(home, R.id.container).getView();
        waitUntil(() -> "2".equals(text(v, R.id.txtNotCount)));
        click(v, R.id.ivNotify);
        waitForScreen(home, R.id.container, Fragment_Notification_List.class);
        View list = shown(home, R.id.container).getView();
        RecyclerView rows = list.findViewById(R.id.lstNotifications);
        List<JsonObject> mine = server.state.table("notifications").stream()
                .filter(o -> u.mobile.equals(o.get("Mobile").getAsString())).collect(Collectors.toList());
        // Opening the list marks both notes viewed on the server (MSGVIEW 1), and the rows show
        // Note 1 and then Note 2.
        waitUntil(() -> rows.getChildCount() == 2 && mine.stream().allMatch(o -> o.get("MSGVIEW").getAsString().equals("1")));
        assertEquals("Note 2", text(rows.getChildAt(1), R.id.tvDesc));
        for (int left = 1; left >= 0; left--) {
            // Deletes the top row twice: after the first, one row is left and one note is cleared
            // on the server; after the second, no rows are left and both are cleared.
            rows.getChildAt(0).findViewById(R.id.delete_layout).performClick();
            // A copy that stays the same, as the lambda below cannot capture the changing loop
            // variable.
            int n = left;
            waitUntil(() -> rows.getAdapter().getItemCount() == n && mine.stream().filter(o -> o.get("MSGCLEAR").getAsString().equals("1")).count() == 2 - n);
        }
        click(list, R.id.ivHome);
        waitForScreen(home, R.id.container, Fragment_Home.class);
        View back = shown(home, R.id.container).getView();
        // With no notes left, the badge is hidden and not shown as 0.
        waitUntil(() -> back.findViewById(R.id.txtNotCount).getVisibility() == View.GONE);
    }

    @Test
    public void logoutFromTheDrawerEndsTheSessionAndClearsSavedData() {
        State.User u = user(500, 0);
        ActivityHomeScreen home = home(u);
        ExpandableListView drawer = shown(home, R.id.container).getView().findViewById(R.id.left_drawer);
        // Flat position 9 of the drawer is sign out, which asks for confirmation first.
        drawer.performItemClick(drawer, 9, 0);
        assertTrue(confirm().contains("Sign out"));
        // The server session must end and LoginActivity must start before the saved mobile is
        // checked.
        waitUntil(() -> u.session == null && shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.mobile_no, null));
    }

    @Test
    public void backOnTheDashboardExitsAndAReopenedSessionHasExpired() {
        State.User u = user(500, 0);
        ActivityHomeScreen home = home(u);
        home.onBackPressed();
        // Confirming Exit finishes the activity and ends the server session as well.
        assertTrue(confirm().contains("Exit"));
        assertTrue(home.isFinishing());
        waitUntil(() -> u.session == null);

        // the system brings the home screen back with the saved data: every call answers 101
        ActivityHomeScreen again = start(ActivityHomeScreen.class);
        // The home screen restarts from saved data with no live session; the first call is
        // refused, and the screen sends the user to login and clears the saved transaction key.
        assertTrue(confirm().contains("Session expired"));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.transactionKey, null));
    }

    @Test
    public void sessionEndedElsewhereLeadsToLoginOnTheNextCall() {
        State.User u = user(500, 0);
        ActivityHomeScreen home = home(u);
        View v = shown(home, R.id.container).getView();
        // A second login for the same user starts a new server session, which ends the one this
        // home screen holds.
        login(u.mobile);
        // Any call now ends in the session-expired path; tapping the balance just triggers one.
        click(v, R.id.tvBalance);
        assertTrue(confirm().contains("Session expired"));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.mobile_no, null));
    }

    @Test
    public void badgeIsHiddenAtZeroAndLowBalanceSignalsYellow() {
        // A balance of 75 and no notifications gives a hidden badge and the yellow dot.
        View v = shown(home(user(75, 0)), R.id.container).getView();
        waitUntil(() -> v.findViewById(R.id.txtNotCount).getVisibility() == View.GONE);
        assertEquals(R.drawable.yellowdot, shadowOf(v.findViewById(R.id.tvNearMe).getBackground()).getCreatedFromResId());
    }

    @Test
    public void firstLoginStageSelectsTheScreen() {
        // One real login saves the session data that the home screens started below rely on.
        login(user(500, 0).mobile);
        SaveUtils.saveBooleanValue(SaveUtils.preferenceName, app, SaveUtils.isFirstLogin, true);
        // The stage saved locally picks the first screen: 2602 opens vehicle adding, 2603 to 2605
        // open the success screen with the mode given beside them, 2606 opens the dashboard, and
        // 2601 shows nothing in the container.
        String[][] stages = {{"2602", "AddVehicle"}, {"2603", "AddVehicle"}, {"2604", "ASSIGNTAG"}, {"2605", "ADDMONEY"}, {"2606", null}, {"2601", null}};
        Class<?>[] screens = {Fragment_AddVehicle_Type.class, FragmentSuccessfullScreen.class, FragmentSuccessfullScreen.class,
                FragmentSuccessfullScreen.class, Fragment_Home.class, null};
        for (int i = 0; i < stages.length; i++) {
            SaveUtils.saveStringValue(SaveUtils.preferenceName, app, SaveUtils.Stage, stages[i][0]);
            Fragment f = shown(start(ActivityHomeScreen.class), R.id.container);
            assertEquals(screens[i], f == null ? null : f.getClass());
            if (stages[i][1] != null) {
                // The success screen reads its mode under WHICH_SCREEN, while the vehicle screen
                // uses WHICHSCREEN, so the key depends on the class shown.
                String mode = f.getArguments().getString(f instanceof FragmentSuccessfullScreen ? "WHICH_SCREEN" : "WHICHSCREEN");
                assertEquals(stages[i][1], mode);
            }
        }
    }
}
