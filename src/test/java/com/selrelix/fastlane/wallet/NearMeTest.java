/*
 * Tests the location-based screens: pumps near the user, fuel prices with the map, feedback on a
 * nearby pump from a merchant and from a customer, and reward history paging. at() grants location
 * permissions, turns GPS on and optionally sets the last known fix; it runs before login or before
 * the tap that reads location, since each screen reads location when opened. Each test logs in
 * with homeAs, opens a screen from a dashboard icon or a drawer group, waits for it with
 * waitForScreen, then waits with list() for a RecyclerView with an exact row count before reading
 * rows and started intents.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.feedback.Cls_FeedBack_Input_frag;
import com.selrelix.fastlane.wallet.feedback.Fragment_near_pump_list;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.map.MapsActivity;
import com.selrelix.fastlane.wallet.utils.FragmentPermissions;
import com.selrelix.fastlane.wallet.views.FragmentRewards;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.Fragment_FuelPrices;
import com.selrelix.fastlane.wallet.views.Fragment_NearMe_List;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.feedback.Fragment_Feedback;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HistoryTxns;
import stubserver.State;

/** Pumps near me, fuel prices and map, feedback on a pump, reward history. */
public class NearMeTest extends AppTest {

    /** Location on (and permitted), at lat/lon when a fix is given. */
    void at(Double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // lat is boxed so that null means location is on but there is no fix; lon is then ignored.
        if (lat != null) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(lat);
            here.setLongitude(lon);
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        }
    }

    RecyclerView list(View screen, int id, int rows) {
        RecyclerView rv = screen.findViewById(id);
        // Waits for the exact row count and for row 0 to be bound, so row() can read it at once.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    /** Taps a group of the dashboard's drawer; the screen it opens. */
    View drawer(ActivityHomeScreen home, int group, Class<?> screen) {
        ((ExpandableListView) shown(home, R.id.container).getView().findViewById(R.id.left_drawer)).performItemClick(null, group, group);
        // Waits so the returned view belongs to the screen the group opens, not the dashboard.
        waitForScreen(home, R.id.container, screen);
        return shown(home, R.id.container).getView();
    }

    View row(RecyclerView rv, int i) {
        // Throws if row i is not bound; callers wait or scroll first.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void pumpsNearMeNearestFirstWithDirectionsAndSearch() {
        // A fix set before login so the list is sorted by distance from it.
        at(19.10, 72.85);
        ActivityHomeScreen home = homeAs("9000000001", "Demo@1234");
        click(shown(home, R.id.container).getView(), R.id.ivPumpsNear);
        waitForScreen(home, R.id.container, Fragment_NearMe_List.class);
        View screen = shown(home, R.id.container).getView();
        RecyclerView rv = list(screen, R.id.lstMap, 2);
        assertEquals("Fastlane Fuels Andheri", text(row(rv, 0), R.id.tvName));
        // The second, farther pump is read from the static list, as its row may not be bound.
        assertEquals("Fastlane Fuels Kothrud", Fragment_NearMe_List.pumpList.get(1).getName());
        assertEquals("Petrol : 102.50", text(row(rv, 0), R.id.tvFuel1));
        click(row(rv, 0), R.id.tvDirections);
        // Directions open a maps URL aimed at the pump's coordinates.
        assertEquals("http://maps.google.com/maps?&daddr=19.1197,72.8468", shadowOf(home).getNextStartedActivity().getDataString());
        click(row(rv, 0), R.id.tvShare);
        // Share goes through a chooser; the shared text, inside its wrapped intent, includes the
        // pump's address.
        assertTrue(shadowOf(home).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("SV Road"));
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("pune", false);
        // The search narrows the list to the single matching pump.
        list(screen, R.id.lstMap, 1);
    }

    @Test
    public void noLocationPermissionNoFixOrNoPumpsNearTellTheUser() {
        ActivityHomeScreen home = homeAs("9000000001", "Demo@1234");
        click(shown(home, R.id.container).getView(), R.id.llPumpsNear);
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        // The request asks for fine location second in its permission array.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.requestedPermissions[1]);
        // Both permissions are denied, which opens the permissions screen.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForScreen(home, R.id.container, FragmentPermissions.class);
        home.getSupportFragmentManager().popBackStack();
        waitForScreen(home, R.id.container, Fragment_Home.class);
        // Permission granted but no fix, so the app says the location is unknown.
        at(null, 0);
        click(shown(home, R.id.container).getView(), R.id.llPumpsNear);
        assertTrue(dialogText().contains("location is not known"));
        // A fix with no pump in range gives the not-found message.
        at(28.61, 77.21);
        click(shown(home, R.id.container).getView(), R.id.tvPumpsNear);
        assertTrue(dialogText().contains("No fuel station found"));
    }

    @Test
    public void fuelPricesNearMeOpenThePumpOnTheMap() {
        at(18.52, 73.85);
        ActivityHomeScreen home = homeAs("9000000001", "Demo@1234");
        // Drawer group 6 opens fuel prices; the first row is the pump nearer the fix.
        RecyclerView rv = list(drawer(home, 6, Fragment_FuelPrices.class), R.id.listFuelPrices, 2);
        assertEquals("Fastlane Fuels Kothrud", text(row(rv, 0), R.id.tvPumpName));
        assertEquals("Speed : NA", text(row(rv, 0), R.id.tv3));
        click(row(rv, 0), R.id.llDirections);
        Intent map = shadowOf(home).getNextStartedActivity();
        // Starts the map with the intent the directions tap produced, so the marker shows that
        // pump's coordinates.
        MapsActivity maps = start(MapsActivity.class, map);
        assertEquals("18.5074, 73.8077", text(maps.getWindow().getDecorView(), R.id.tvMarkerLatLong));
        click(maps.getWindow().getDecorView(), R.id.btnOpenMap);
        // Opening the map hands the same coordinates on as a geo URI.
        assertTrue(shadowOf(maps).getNextStartedActivity().getDataString().startsWith("geo:18.5074,73.8077"));
    }

    /** Answers the three questions of the feedback screen (rating 4, "Yes", the text) and submits them. */
    void answer(ActivityHomeScreen home, String mobile, String text) {
        waitForScreen(home, R.id.container, Cls_FeedBack_Input_frag.class);
        View screen = shown(home, R.id.container).getView();
        RecyclerView rv = list(screen, R.id.lstFeedback, 3);
        // The fourth icon of the first question gives rating 4.
        click(row(rv, 0), R.id.iv_fourth);
        for (int i = 1; i <= 2; i++) {
            // Copied into an effectively final local for the lambda; scrolling binds rows 1 and 2
            // so row 2's text field can be typed into.
            int at = i;
            rv.scrollToPosition(at);
            waitUntil(() -> rv.findViewHolderForAdapterPosition(at) != null);
        }
        type(row(rv, 2), R.id.etDescriptive, text);
        click(screen, R.id.btnSubmit);
        waitForScreen(home, R.id.container, FragmentSuccessfullScreen.class);
        for (String[] a : new String[][]{{"DescriptiveAns", text}, {"RatingAns", "4"}, {"SelecvtiveAns", "1"}}) {
            // Each answer must appear in a feedback row stored under this mobile.
            assertTrue(server.state.table("feedback").stream().anyMatch(f -> mobile.equals(f.get("Mobile").getAsString()) && a[1].equals(f.get(a[0]).getAsString())));
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void merchantGivesFeedbackOnANearPump() {
        at(19.10, 72.85);
        ActivityHomeScreen home = homeAs("9000000002", "Merchant@1234", Fragment_Merchant.class);
        // Drawer group 5 of the merchant dashboard lists nearby pumps with their fuel rates.
        RecyclerView rv = list(drawer(home, 5, Fragment_near_pump_list.class), R.id.rv_pump_list, 2);
        assertTrue(text(row(rv, 0), R.id.tvFuelRate).startsWith("Petrol : 102.50|Diesel"));
        row(rv, 0).performClick();
        answer(home, "9000000002", "Quick service");
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void customerGivesFeedbackOnANearPump() {
        at(19.10, 72.85);
        ActivityHomeScreen home = homeAs("9000000001", "Demo@1234");
        ListView lv = drawer(home, 8, Fragment_Feedback.class).findViewById(R.id.lstFeedback);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // Taps the second of the two pumps listed.
        lv.performItemClick(null, 1, 1);
        answer(home, "9000000001", "Clean outlet");
        // back on the feedback screen, nothing is chosen yet
        home.getSupportFragmentManager().popBackStack();
        waitForScreen(home, R.id.container, Cls_FeedBack_Input_frag.class);
        click(shown(home, R.id.container).getView(), R.id.btnSubmit);
        assertTrue(dialogText().contains("Select at list one feedback option !"));
    }

    @Test
    public void rewardHistoryPagesThroughTheFuelPayments() {
        State.User u = server.state.addUser("9000001010", "Rew@1234", "1234", "Ravi", "Kumar", "C");
        // Twelve fuel payments of 150, 250 and so on up to 1250, then one add money entry that
        // does not appear in the rewards list.
        for (int i = 1; i <= 12; i++) {
            HistoryTxns.record(server.state, u, "23", 100 * i + 50, "Fuel payment");
        }
        HistoryTxns.record(server.state, u, "02", 900, "Add money");
        ActivityHomeScreen home = homeAs(u.mobile, "Rew@1234");
        // The first page holds ten rows; the newest payment is first.
        RecyclerView rv = list(host(home, new FragmentRewards()), R.id.lstRewards, 10);
        assertEquals(app.getString(R.string.rup_sym) + " 12.0", text(row(rv, 0), R.id.textView2));
        rv.scrollBy(0, 10000);
        // Scrolling to the end loads the remaining two rows.
        waitUntil(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals(1.0, FragmentRewards.rewardList.get(11).getTranAmount(), 0);
        // Counts the dialogs shown so far, plus the one expected for the next page request.
        long asked = ShadowDialog.getShownDialogs().stream().distinct().count() + 1;
        rv.scrollBy(0, 10000);
        // Waits until that request's dialog has closed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        rv.scrollBy(0, -10000);
        rv.scrollBy(0, 10000);
        // the page after the last one was asked for once; there is none, and paging stops
        assertEquals(asked, ShadowDialog.getShownDialogs().stream().distinct().count());
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void merchantFeedbackWithNoPumpNearSaysSo() {
        // A fix with no pump in range; opening the pump list only shows the not-found message.
        at(28.61, 77.21);
        ActivityHomeScreen home = homeAs("9000000002", "Merchant@1234", Fragment_Merchant.class);
        drawer(home, 5, Fragment_near_pump_list.class);
        assertTrue(dialogText().contains("No fuel station found"));
    }
}
