/*
 * Exercises the vehicle screens of the wallet app under Robolectric against an in-process stub
 * server. Each test seeds a customer, vehicles and tags into server.state, drives the fragments
 * through the home screen's container, and then checks both the screen text and the server's
 * tables. Most tests call login first, because it sets mob and home, and no(), car(), tag(),
 * open() and now() all read these. Registration and tag numbers are built from the random mobile
 * number, which keeps one test's records apart from another's.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonObject;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;
import com.selrelix.fastlane.wallet.views.Fragment_Vehicle;
import com.selrelix.fastlane.wallet.views.Fragment_tag_delivery;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.login.Fragment_Otp_Validation;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Frag_Assign_Tag;
import com.selrelix.fastlane.wallet.views.vehicleFlow.FragmentAddVehicle;
import com.selrelix.fastlane.wallet.views.vehicleFlow.FragmentVehicleView;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_AddVehicle_Type;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_Addvehicle_Make;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_MyVehicle;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_Order_Status;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_TagVehicle;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Random;

import stubserver.State;
import stubserver.VehicleTxns;
import stubserver.WalletServer;

/** My vehicles, add, tag, tag delivery, order status, edit, delete and the vehicle view; then their rules. */
public class VehicleTest extends AppTest {
    /**
     * The customer's 10-digit mobile number: "98" followed by 8 digits. It is set by login, or
     * directly in merchantDeletesACustomersSwipedVehicle.
     */
    String mob;
    /**
     * The activity whose R.id.container every screen opens in. It is set by login for a customer
     * or by homeAs for the merchant.
     */
    ActivityHomeScreen home;

    /** A new customer at the given stage logs in through the login screen; the home screen opens on what was saved. */
    void login(String stage) {
        // nextInt(90000000) gives 0..89999999, so the added part runs from 10000000 to 99999999
        // and always has 8 digits.
        mob = "98" + (10000000 + new Random().nextInt(90000000));
        State.User u = server.state.addUser(mob, "Pass@1234", "1234", "Ravi", "Kumar", "C");
        // The stage decides where the app starts. Tests that pass "2602" land on the vehicle-type
        // screen, and the app saves "2603" once a vehicle is added.
        u.stage = stage;
        u.email = "ravi@wallet-service.example";
        // Both permissions are granted before LoginActivity starts, so the app finds them already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        LoginActivity login = start(LoginActivity.class);
        waitForScreen(login, R.id.frameLayout, FragmentLoginScreen.class);
        View screen = shown(login, R.id.frameLayout).getView();
        // the master data (cities) is stored before the user goes on
        waitUntil(() -> SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.Preset_Choice_List, null) != null);
        type(screen, R.id.etdMobileNumber, mob);
        type(screen, R.id.etdPassword, "Pass@1234");
        click(screen, R.id.btnLogin);
        // Login counts as finished only once the app has stored isMpinSet as "set". The home
        // screen is started only after this point.
        waitUntil(() -> "set".equals(SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.isMpinSet, null)));
        home = start(ActivityHomeScreen.class);
    }

    /** This user's registration number with the given letters, e.g. MH12AB3456. */
    String no(String letters) {
        // This takes digits 3–4 and 7–10 of mob. For example, mob 9812345678 with "AB" gives "MH"
        // + "12" + "AB" + "5678" = "MH12AB5678".
        return "MH" + mob.substring(2, 4) + letters + mob.substring(6);
    }

    /**
     * Adds a vehicle record owned by mob through VehicleTxns. The type, make and fuel ids are
     * passed through as strings, exactly as given.
     */
    JsonObject car(String letters, String type, String make, String fuel) {
        return VehicleTxns.vehicle(server.state, mob, no(letters), type, make, fuel);
    }

    /** A tag in a merchant's stock, 10 characters as Frag_Assign_Tag takes. */
    String tag(String suffix, String type, String status) {
        // "T" plus the last 8 digits of mob plus the suffix. With mob 9812345678 and "S" this
        // gives "T12345678S", which is 10 characters only when the suffix is one character.
        String t = "T" + mob.substring(2) + suffix;
        // The stock belongs to merchant 9000000002, the same number the merchant test logs in
        // with.
        server.state.table("tags").add(WalletServer.obj("tag_no", t, "TagStatus", status, "merchant", "9000000002", "TAGTYPEID", type));
        return t;
    }

    JsonObject vehicle(String no) {
        // Returns the first record whose vcrVehicleno matches, or null once it has been deleted.
        // onboardingAddsAVehicleThenTagsIt reads the returned object again after later steps, so
        // it relies on the server updating this object in place.
        return server.state.table("vehicles").stream().filter(x -> no.equals(x.get("vcrVehicleno").getAsString())).findFirst().orElse(null);
    }

    /** Opens a screen in the home screen's container, as the dashboard does. */
    View open(Fragment f, String... args) {
        Bundle b = new Bundle();
        // The arguments are read as key/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException when args[i + 1] is read.
        for (int i = 0; i < args.length; i += 2) {
            b.putString(args[i], args[i + 1]);
        }
        f.setArguments(b);
        // This replaces whatever the container shows and adds the change to the back stack, just
        // as the dashboard's navigation does.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, f, "first").addToBackStack("first").commit();
        // commit() is asynchronous, so this waits until a fragment of this class is the one shown
        // before returning its view.
        return now(f.getClass());
    }

    View now(Class<?> screen) {
        waitForScreen(home, R.id.container, screen);
        return shown(home, R.id.container).getView();
    }

    /**
     * Returns the item view at adapter position i. It waits for the adapter to hold more than i
     * items and for the holder to be laid out, so it can be called right after a screen opens.
     */
    View row(View root, int list, int i) {
        RecyclerView rv = root.findViewById(list);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into view first.
        rv.scrollToPosition(i);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Fills the delivery address, picks Pune and sends the request. */
    void deliver(View form) {
        type(form, R.id.etAddressOne, "12 Hill Road");
        type(form, R.id.etLandmark, "Near the park");
        type(form, R.id.etPincode, "411038");
        Spinner city = form.findViewById(R.id.spinCity);
        // The spinner is filled from the stored city list. Selecting before it holds its 4 entries
        // would pick the wrong item or none.
        waitUntil(() -> city.getCount() == 4);
        // Index 1 is the city that the order status later shows as Pune.
        city.setSelection(1);
        click(form, R.id.btnPayNow);
        assertEquals("Tag requested successfully.", text(now(FragmentSuccessfullScreen.class), R.id.tv1));
    }

    /** The OTP screen: the OTP the server sent (or a wrong one) goes on to the confirm screen. */
    View otp(boolean right) {
        View v = now(Fragment_Otp_Validation.class);
        String sent = server.lastOtp(mob);
        // A wrong OTP is "0000", or "1111" when the server sent "0000", so it never equals the
        // sent one.
        type(v, R.id.mPinHiddenEditText, right ? sent : sent.equals("0000") ? "1111" : "0000");
        // The confirm screen opens whatever was typed. A wrong OTP is refused only when its submit
        // button is pressed.
        return now(Fragment_Confirm.class);
    }

    @Test
    public void myVehiclesAreListedAndSearched() {
        login("2606");
        car("AB", "1445", "3", "1");
        car("CD", "1446", "5", "2");
        View v = open(new Fragment_MyVehicle(), "WHICHSCREEN", "VIEWVEHICLE");
        RecyclerView list = v.findViewById(R.id.listVehicle);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ((SearchView) v.findViewById(R.id.searchView)).setQuery("diesel", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mahindra", Fragment_MyVehicle.vehicleList.get(0).getMakeName());
    }

    @Test
    public void onboardingAddsAVehicleThenTagsIt() {
        login("2602");
        // Stage "2602" makes the home screen open the vehicle-type screen by itself, so no open
        // call is needed.
        View v = now(Fragment_AddVehicle_Type.class);
        click(v, R.id.ivSedan);
        GridView makes = now(Fragment_Addvehicle_Make.class).findViewById(R.id.gridMake);
        waitUntil(() -> makes.getAdapter() != null && makes.getCount() == 2);
        // Position 1 is the second of the two makes; the stored record shows it as Hyundai.
        makes.performItemClick(null, 1, 1);
        View form = now(FragmentAddVehicle.class);
        type(form, R.id.etdVehicleNumber, no("AB"));
        row(form, R.id.rv_id_proof_list, 1).performClick();
        click(form, R.id.btnSubmit);
        // The vehicle reaches the server only when the confirm screen is submitted.
        click(now(Fragment_Confirm.class), R.id.btnSubmit);
        View done = now(FragmentSuccessfullScreen.class);
        JsonObject car = vehicle(no("AB"));
        assertEquals(mob + " Hyundai Diesel", car.get("vcrMobileNo").getAsString() + " " + car.get("Make_Name").getAsString() + " "
                + car.get("vcrFuelType").getAsString());
        assertEquals("2603", SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.Stage, null));

        // "TAG VEHICLE": the only vehicle goes straight to the tag screen; the tag reference is typed.
        String t = tag("S", "1368", "Available");
        click(done, R.id.btnADD);
        v = now(Frag_Assign_Tag.class);
        assertEquals("STICKER", text(v, R.id.tvTagType));
        type(v, R.id.etTagQty, t);
        click(v, R.id.btnSubmit);
        click(otp(true), R.id.btnSubmit);
        done = now(FragmentSuccessfullScreen.class);
        assertEquals("Tag assigned successfully.", text(done, R.id.tv1));
        assertEquals("ADD MONEY", text(done, R.id.btnADD));
        assertEquals("2604", SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.Stage, null));
        assertEquals(t, car.get("StickerTagID").getAsString());
    }

    @Test
    public void keychainTagIsScannedForATwoWheeler() {
        // The second vehicle has type "1013", and the tag screen shows KEYCHAIN for it rather than
        // STICKER.
        login("2606");
        car("AB", "1445", "3", "1");
        car("CD", "1013", "1", "1");
        String t = tag("K", "1369", "Available");
        View v = open(new Fragment_MyVehicle(), "WHICHSCREEN", "VIEWVEHICLE");
        waitUntil(() -> Fragment_MyVehicle.vehicleList.size() == 2);
        click(v, R.id.llTagVehicle);
        // Row 1 is vehicle CD, the one of type "1013".
        row(now(Fragment_TagVehicle.class), R.id.listVehicle, 1).performClick();
        v = now(Frag_Assign_Tag.class);
        assertEquals("KEYCHAIN", text(v, R.id.tvTagType));
        click(v, R.id.ivBarcode);
        Barcode code = new Barcode();
        code.rawValue = t;
        // Hands the tag number to the scanner as the scan result. The flow then goes on to the OTP
        // screen without anything being typed.
        MaterialBarcodeScanner.scanned(code);
        View confirm = otp(true);
        assertEquals("Keychain", text(confirm, R.id.tvTankCapacity));
        click(confirm, R.id.btnSubmit);
        assertEquals("Tag assigned successfully.", text(now(FragmentSuccessfullScreen.class), R.id.tv1));
        assertEquals("true", vehicle(no("CD")).get("IsKeyTagTagIssued").getAsString());
        // A successful assignment also moves the merchant's stock row from Available to Assigned.
        assertEquals("Assigned", server.state.table("tags").stream().filter(x -> t.equals(x.get("tag_no").getAsString()))
                .findFirst().get().get("TagStatus").getAsString());
    }

    @Test
    public void tagDeliveryIsRequestedForSeveralVehicles() {
        login("2606");
        car("AB", "1445", "3", "1");
        car("CD", "1446", "5", "2");
        View v = open(new Fragment_MyVehicle(), "WHICHSCREEN", "VIEWVEHICLE");
        waitUntil(() -> Fragment_MyVehicle.vehicleList.size() == 2);
        click(v, R.id.llTagVehicle);
        click(now(Fragment_TagVehicle.class), R.id.llRequestTag);
        v = now(Fragment_Vehicle.class);
        ListView list = v.findViewById(R.id.lstVehicle);
        // Each checked row adds one to the tag quantity, which is why the delivery form then shows
        // 2.
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        click(v, R.id.btnProceed);
        View form = now(Fragment_tag_delivery.class);
        assertEquals("Tag Quantity: 2", text(form, R.id.etTagQuantity));
        deliver(form);
        // The request is recorded on each selected vehicle. CD is the second one checked.
        assertEquals("1", vehicle(no("CD")).get("IsDSTagRequest").getAsString());
    }

    @Test
    public void requestedTagShowsInOrderStatus() {
        login("2606");
        car("AB", "1445", "3", "1");
        // The success screen opened with WHICH_SCREEN "AddVehicle" offers the request button that
        // leads to the delivery form.
        click(open(new FragmentSuccessfullScreen(), "WHICH_SCREEN", "AddVehicle"), R.id.btnRequest);
        deliver(now(Fragment_tag_delivery.class));
        View v = open(new Fragment_Order_Status());
        View order = row(v, R.id.rvOrderStatus, 0);
        assertEquals("CIty: Pune", text(order, R.id.tvCity));
        assertEquals("Pending", text(order, R.id.tvCurrentStatus));
        assertEquals("Tag Quantity: 1", text(order, R.id.tvTagQuantity));
    }

    @Test
    public void vehicleIsEdited() {
        login("2606");
        // The VehicleID is kept so the test can show that the edit updated this record instead of
        // adding a new one.
        int id = car("AB", "1445", "3", "1").get("VehicleID").getAsInt();
        View v = open(new Fragment_MyVehicle(), "WHICHSCREEN", "VIEWVEHICLE");
        click(row(v, R.id.listVehicle, 0), R.id.ivEdit);
        View form = now(FragmentAddVehicle.class);
        assertEquals(no("AB"), text(form, R.id.etdVehicleNumber));
        // The type changes to SUV on the row the form shows; the vehicle keeps its own make.
        assertTrue(form.findViewById(R.id.llVehType).isShown());
        click(form, R.id.llVehType);
        click(now(Fragment_AddVehicle_Type.class), R.id.ivSuv);
        form = now(FragmentAddVehicle.class);
        // The number changes from AB to XY. The record is then looked up by XY and must still
        // carry the old VehicleID.
        type(form, R.id.etdVehicleNumber, no("XY"));
        row(form, R.id.rv_id_proof_list, 1).performClick();
        click(form, R.id.btnSubmit);
        click(now(Fragment_Confirm.class), R.id.btnSubmit);
        now(FragmentSuccessfullScreen.class);
        JsonObject car = vehicle(no("XY"));
        assertEquals(id + " Diesel SUV Maruti Suzuki", car.get("VehicleID").getAsInt() + " " + car.get("vcrFuelType").getAsString()
                + " " + car.get("VehicleType").getAsString() + " " + car.get("Make_Name").getAsString());
    }

    @Test
    public void swipedVehicleIsDeletedAndTheViewListsTheRest() throws Exception {
        login("2606");
        car("AB", "1445", "3", "1");
        car("CD", "1446", "5", "2");
        View v = open(new Fragment_MyVehicle(), "WHICHSCREEN", "VIEWVEHICLE");
        waitUntil(() -> Fragment_MyVehicle.vehicleList.size() == 2);
        click(v, R.id.llTagVehicle);
        RecyclerView list = now(Fragment_TagVehicle.class).findViewById(R.id.listVehicle);
        // The RecyclerView itself is passed as the root. View.findViewById matches a view's own id
        // first, so row finds the list itself.
        row(list, R.id.listVehicle, 0);
        // The swipe gesture ends in the helper's callback.
        ItemTouchHelper swipe = (ItemTouchHelper) list.getItemDecorationAt(0);
        // mCallback is private in ItemTouchHelper, so it is read by reflection. Its onSwiped is
        // where a completed swipe ends up.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(swipe)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // The test waits both for the server to drop AB and for the adapter to shrink to the one
        // remaining vehicle.
        waitUntil(() -> vehicle(no("AB")) == null && list.getAdapter().getItemCount() == 1);

        // The vehicle view, from the add-vehicle screen's "View vehicle".
        click(open(new Fragment_AddVehicle_Type(), "WHICHSCREEN", "AddVehicle"), R.id.btnViewVehicle);
        ListView view = now(FragmentVehicleView.class).findViewById(R.id.lvVehicleList);
        waitUntil(() -> view.getAdapter() != null && view.getCount() == 1);
        // getView builds a new row view from the adapter rather than using one on screen. Clicking
        // its details button opens a dialog naming the vehicle.
        click(view.getAdapter().getView(0, null, view), R.id.btnViewDetailk);
        assertTrue(dialogText().contains(no("CD")));
    }

    @Test
    public void badAndDuplicateRegistrationNumbersAreRefused() {
        login("2606");
        String taken = no("AB");
        // The number belongs to another mobile, so this customer's attempt must be refused.
        VehicleTxns.vehicle(server.state, "9000000001", taken, "1445", "3", "1");
        View form = open(new FragmentAddVehicle(), "WHICHSCREEN", "AddVehicle", "type", "1445", "make", "Maruti Suzuki", "makeID", "3");
        // "MH12-A1" fails the format check on the form, before the confirm screen ever opens.
        type(form, R.id.etdVehicleNumber, "MH12-A1");
        click(form, R.id.btnSubmit);
        assertTrue(dialogText().contains("Please enter valid vehicle registration number."));
        type(form, R.id.etdVehicleNumber, taken);
        row(form, R.id.rv_id_proof_list, 0).performClick();
        click(form, R.id.btnSubmit);
        click(now(Fragment_Confirm.class), R.id.btnSubmit);
        assertTrue(dialogText().contains("Vehicle " + taken + " is already registered."));
        // The refused request leaves the owner unchanged.
        assertEquals("9000000001", vehicle(taken).get("vcrMobileNo").getAsString());
    }

    @Test
    public void assignedTagAndWrongOtpAreRefused() {
        login("2606");
        car("AB", "1445", "3", "1");
        // Both tags come from the same stock. Only the one still marked Available can go on to the
        // OTP step.
        String used = tag("U", "1368", "Assigned"), t = tag("S", "1368", "Available");
        View v = open(new Frag_Assign_Tag(), "WHICHSCREEN", "ASSIGNTAG", "vehNo", no("AB"), "type", "1445", "make", "Maruti Suzuki");
        type(v, R.id.etTagQty, used);
        click(v, R.id.btnSubmit);
        assertTrue(dialogText().contains("This tag is already assigned."));
        type(v, R.id.etTagQty, t);
        click(v, R.id.btnSubmit);
        click(otp(false), R.id.btnSubmit);
        assertTrue(dialogText().contains("OTP validation failed."));
        // After the wrong OTP, the sticker flag stays "false", the value the vehicle had before.
        assertEquals("false", vehicle(no("AB")).get("IsStickerTagIssued").getAsString());
    }

    @Test
    public void vehicleScreensOpenOnAWifiOnlyTablet() {
        login("2606");
        car("AB", "1445", "3", "1");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With the mobile network removed and Wi-Fi active, the screens below must load over Wi-Fi
        // alone.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setActiveNetworkInfo(wifi);
        View v = open(new Fragment_MyVehicle(), "WHICHSCREEN", "VIEWVEHICLE");
        waitUntil(() -> Fragment_MyVehicle.vehicleList.size() == 1);
        click(v, R.id.llTagVehicle);
        row(now(Fragment_TagVehicle.class), R.id.listVehicle, 0).performClick();
        assertEquals("STICKER", text(now(Frag_Assign_Tag.class), R.id.tvTagType));
        View status = open(new Fragment_Order_Status());
        // With no tag requested, the order status shows this message instead of rows.
        waitUntil(() -> text(status, R.id.tvRecord).equals("No tag request found."));
        click(open(new Fragment_AddVehicle_Type(), "WHICHSCREEN", "AddVehicle"), R.id.ivSedan);
        GridView makes = now(Fragment_Addvehicle_Make.class).findViewById(R.id.gridMake);
        waitUntil(() -> makes.getAdapter() != null && makes.getCount() == 2);
        makes.performItemClick(null, 1, 1);
        assertEquals("Hyundai", text(now(FragmentAddVehicle.class), R.id.tvVehMake));
    }

    @Test
    public void merchantDeletesACustomersSwipedVehicle() throws Exception {
        // No customer logs in here. mob is still set because car() and no() build the vehicle from
        // it.
        mob = "98" + (10000000 + new Random().nextInt(90000000));
        server.state.addUser(mob, "Pass@1234", "1234", "Ravi", "Kumar", "C");
        car("AB", "1445", "3", "1");
        // 9000000002 is the merchant who owns the tags created by tag().
        home = homeAs("9000000002", "Merchant@1234", Fragment_Merchant.class);
        // With WHICHSCREEN "ExistingCustomer", the screen lists the vehicles of the mobile passed
        // as MOBILE_NUMBER rather than the logged-in user's.
        RecyclerView list = open(new Fragment_TagVehicle(), "WHICHSCREEN", "ExistingCustomer", "MOBILE_NUMBER", mob).findViewById(R.id.listVehicle);
        row(list, R.id.listVehicle, 0);
        ItemTouchHelper swipe = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(swipe)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // The vehicle must be deleted even though the merchant, not its owner, swiped it.
        waitUntil(() -> vehicle(no("AB")) == null);
    }
}
