/*
 * Drives the wallet's payment screens under Robolectric against the test server and checks both
 * what the screens show and what the server's state became. Each test first seeds server.state
 * with vehicles, transactions, pump keys or station data, then calls home() to sign in customer
 * 9000000001. It reaches screens either by tapping through go(), which waits until the container
 * shows the expected fragment, or by placing a fragment directly with host() and a Bundle of
 * string arguments. Assertions read the shown fragment's views and the user, vehicle and table
 * objects held in server.state.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrelix.fastlane.wallet.Merchant.FragmentTopUpScreen;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.ActivitySuccessfullScreen;
import com.selrelix.fastlane.wallet.views.FragmentDecoderActivity;
import com.selrelix.fastlane.wallet.views.FragmentPayByQR;
import com.selrelix.fastlane.wallet.views.FragmentScan;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;
import com.selrelix.fastlane.wallet.views.Fragment_Fuel_Fill;
import com.selrelix.fastlane.wallet.views.Fragment_PayByLocation;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.suke.widget.SwitchButton;
import com.selrelix.fastlane.wallet.views.preset.Fragment_Preset;
import com.selrelix.fastlane.wallet.views.preset.Fragment_PresetAmount;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HistoryTxns;
import stubserver.State;
import stubserver.VehicleTxns;
import stubserver.WalletServer;

/** Presets, paying at a pump, fuel fill, send money / top-up, the tag purchase invoice. */
public class PayTest extends AppTest {
    /**
     * The seeded customer, set by home(). Tests read its balance and stage after a payment and
     * expect the server's changes to appear on this same object.
     */
    State.User me;
    /**
     * Dashboard activity from the last home() call. view(), go(), host(), row() and tap() all act
     * on it, so home() must run before any of them.
     */
    ActivityHomeScreen home;

    /** The seeded customer, with this balance, logged in on the login screen; the dashboard. */
    void home(double balance) {
        me = server.state.user("9000000001");
        // The balance is written straight into the server's user object before the login below.
        me.balance = balance;
        home = homeAs(me.mobile, "Demo@1234");
    }

    /** A new petrol sedan of the customer's with these preset fields. */
    JsonObject vehicle(Object... preset) {
        // The plate gets a suffix of 1000 plus System.nanoTime() % 9000, so each call in a test
        // usually gets its own number; a remainder of 345, for example, gives MH12PY1345.
        JsonObject v = VehicleTxns.vehicle(server.state, "9000000001", "MH12PY" + (1000 + System.nanoTime() % 9000), "1445", "4", "1");
        // WalletServer.obj reads the varargs as alternating keys and values. Each entry is copied
        // onto the vehicle and replaces a field of the same name, so vehicle("PresetAmount", 200,
        // "PresetType", "R.s.") starts the car with a 200 rupee preset.
        WalletServer.obj(preset).entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
        return v;
    }

    View view() {
        // Re-read on every call, because each navigation replaces the fragment in the container.
        return shown(home, R.id.container).getView();
    }

    String text(View v, int id) {
        // The cast throws ClassCastException if id names a view that is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void go(int id, Class<?> screen) {
        // The click lands on the screen shown now, so id must belong to the current screen and not
        // to the one being waited for.
        click(view(), id);
        waitForScreen(home, R.id.container, screen);
    }

    void host(Fragment f, String... kv) {
        Bundle args = new Bundle();
        // kv is read as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < kv.length; i += 2) {
            args.putString(kv[i], kv[i + 1]);
        }
        // The arguments are attached before the fragment is added, because a fragment's arguments
        // cannot be set once its state is saved.
        f.setArguments(args);
        host(home, f);
    }

    /** Taps the preset list's button in the row of vehicle v. */
    void row(JsonObject v, int button) {
        RecyclerView rv = view().findViewById(R.id.lstVehicle);
        int i = 0;
        // Finds the row's adapter position by matching plates in the static
        // Fragment_PresetAmount.alPresetList. If the plate is absent, get(i) throws
        // IndexOutOfBoundsException rather than looping forever.
        while (!Fragment_PresetAmount.alPresetList.get(i).getVcrVehicleno().equals(v.get("vcrVehicleno").getAsString())) {
            i++;
        }
        rv.scrollToPosition(i);
        // shown() is called again after scrolling, since findViewHolderForAdapterPosition returns
        // null for a row that has not been laid out yet.
        shown(home, R.id.container);
        click(rv.findViewHolderForAdapterPosition(i).itemView, button);
    }

    /** On the pump's pay screen: waits for the pump key, taps vehicle v and waits for the success screen. */
    void pay(JsonObject v) {
        tap(v);
        // The success screen's text is the only proof here that the payment started; the balance
        // checks are left to each test.
        waitForScreen(home, R.id.container, FragmentSuccessfullScreen.class);
        assertEquals("You Have Successfully Initiated Transaction.", text(view(), R.id.tv1));
    }

    /** Waits for the pump key and taps vehicle v's row. */
    void tap(JsonObject v) {
        // P11 in the Preference store holds the pump key, and the pay screen is not ready to pay
        // until it is set.
        waitUntil(() -> SaveUtils.getStringValue("Preference", app, "P11", null) != null);
        ListView lv = view().findViewById(R.id.lstVehicle);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built through the adapter's getView rather than read from on-screen
            // children, so rows outside the visible area are checked too. Every row whose plate
            // matches gets a click, not just the first one.
            View r = lv.getAdapter().getView(i, null, lv);
            if (text(r, R.id.tvVehicleNo).equals(v.get("vcrVehicleno").getAsString())) {
                r.findViewById(R.id.llMainLayout).performClick();
            }
        }
    }

    void sweetYes() {
        // Waits for a SweetAlertDialog and presses its cancel_button. In the stop-fueling test
        // this press confirms the action, since the success screen is expected right after.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
    }

    @Test
    public void presetAnAmountForAllVehiclesAndFullTankForOne() {
        JsonObject v = vehicle();
        home(1000);
        // The test expects the preset request to move the user's stage from 2605 to 2606 on the
        // server.
        me.stage = "2605";
        go(R.id.btnNearMe, Fragment_PresetAmount.class);
        go(R.id.tvAllVehicle, Fragment_Preset.class);
        // An amount typed on the all-vehicles screen; the success text then shows it with two
        // decimals, as Rs. 300.00.
        type(view(), R.id.etdAmount, "300");
        go(R.id.btnSubmit, FragmentSuccessfullScreen.class);
        assertTrue(text(view(), R.id.tv1).startsWith("Preset set to Rs. 300.00 for "));
        assertEquals(300, v.get("PresetAmount").getAsDouble(), 0);
        assertEquals("2606", me.stage);

        // Second round: a preset for just this vehicle, opened from its own row.
        go(R.id.ivHome, Fragment_Home.class);
        go(R.id.btnNearMe, Fragment_PresetAmount.class);
        row(v, R.id.tvSetPreset);
        waitForScreen(home, R.id.container, Fragment_Preset.class);
        // Typing the words Full Tank into the amount field is what leads the server to set
        // full_tank to 1 for this plate.
        type(view(), R.id.etdAmount, "Full Tank");
        go(R.id.btnSubmit, FragmentSuccessfullScreen.class);
        assertEquals("Preset set to Full Tank for " + v.get("vcrVehicleno").getAsString() + ".", text(view(), R.id.tv1));
        assertEquals(1, v.get("full_tank").getAsInt());
    }

    @Test
    public void stopFuelingForAllVehiclesThenOneIsAlreadyStopped() {
        // The car starts with a 200 rupee preset, so there is fueling to stop.
        JsonObject v = vehicle("PresetAmount", 200, "PresetType", "R.s.");
        home(1000);
        go(R.id.btnNearMe, Fragment_PresetAmount.class);
        // Stopping for all vehicles first asks for confirmation in a SweetAlertDialog.
        click(view(), R.id.tvStopFueling);
        sweetYes();
        waitForScreen(home, R.id.container, FragmentSuccessfullScreen.class);
        assertTrue(text(view(), R.id.tv1).startsWith("Fueling stopped for "));
        // The server marks a stopped preset by setting PresetAmount to -1.
        assertEquals(-1, v.get("PresetAmount").getAsDouble(), 0);

        go(R.id.ivHome, Fragment_Home.class);
        go(R.id.btnNearMe, Fragment_PresetAmount.class);
        // Stopping the same vehicle again from its row is refused with a dialog instead of a
        // success screen.
        row(v, R.id.tvStopFueling);
        assertTrue(dialogText().contains("Fueling is already stopped for this vehicle."));
    }

    @Test
    public void presetLimitsComeFromTheMasterDataAndTheBalanceAndAQuantityPreset() {
        JsonObject v = vehicle();
        home(1000);
        go(R.id.btnNearMe, Fragment_PresetAmount.class);
        go(R.id.tvAllVehicle, Fragment_Preset.class);
        // Each case pairs a typed amount with the expected dialog text. 10 is below the minimum of
        // 50, 20000 is above the maximum of 10000, and 1500 is within both limits but above the
        // balance of 1000.
        for (String[] c : new String[][]{{"10", "more than or equal \n ₹ 50.00"}, {"20000", "less than or equal \n ₹ 10000.00"}, {"1500", "Insufficient Balance"}}) {
            type(view(), R.id.etdAmount, c[0]);
            click(view(), R.id.btnSubmit);
            assertTrue(dialogText().contains(c[1]));
        }
        ((SwitchButton) view().findViewById(R.id.presetTypeSwitch)).setChecked(true);
        type(view(), R.id.etdAmount, "12");
        go(R.id.btnSubmit, FragmentSuccessfullScreen.class);
        assertEquals("12 Ltr.", v.get("PresetQty").getAsString() + " " + v.get("PresetType").getAsString());
    }

    @Test
    public void payAtAPumpChosenByLocation() {
        JsonObject v = vehicle("PresetAmount", 200, "PresetType", "R.s.");
        home(1000);
        go(R.id.btnPumpText, Fragment_PayByLocation.class);
        // The pump name comes from the station data that the location screen received from the
        // server.
        assertEquals("Fastlane Fuels Andheri", text(view(), R.id.tvPumpName));
        go(R.id.btnPayNow, FragmentPayByQR.class);
        pay(v);
        // 1000 minus the 200 preset leaves 800, so the payment charged exactly the preset amount.
        assertEquals(800, me.balance, 0.001);
        // The newest row of the txns table is this payment. Its pump, nozzle, amount and plate are
        // joined into one string, so a single failure shows all four values.
        JsonObject t = server.state.table("txns").get(server.state.table("txns").size() - 1);
        assertEquals("P1 1 200.00 " + v.get("vcrVehicleno").getAsString(), t.get("Pump_No").getAsString() + " "
                + t.get("Nozzle_No").getAsString() + " " + t.get("tran_amount").getAsString() + " " + t.get("vcrVehicleno").getAsString());
    }

    @Test
    public void payByScanningThePumpQrAndScanATagReference() {
        // The camera feature is declared so the app's camera check passes and the QR screen can
        // open.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        JsonObject v = vehicle("PresetAmount", 150, "PresetType", "R.s.");
        // A second car that differs from v in its last argument and carries the same 150 preset;
        // it is the one refused for the grade mismatch below.
        JsonObject d = VehicleTxns.vehicle(server.state, "9000000001", "MH12DS" + (1000 + System.nanoTime() % 9000), "1445", "4", "2");
        d.addProperty("PresetAmount", 150);
        home(1000);
        go(R.id.btnPumpText, Fragment_PayByLocation.class);
        go(R.id.btnScanQr, FragmentDecoderActivity.class);
        // a QR that names the wrong grade offers the diesel car at petrol nozzle 1: the server refuses it
        ((FragmentDecoderActivity) shown(home, R.id.container)).onQRCodeRead("9000000002|P1|1|10003|Fastlane Fuels Andheri|Diesel", null);
        waitForScreen(home, R.id.container, FragmentPayByQR.class);
        tap(d);
        assertTrue(dialogText().contains("Fuel Grade Mismatch."));
        // Popping the back stack returns to the decoder, so a second QR code can be read.
        home.getSupportFragmentManager().popBackStack();
        waitForScreen(home, R.id.container, FragmentDecoderActivity.class);
        ((FragmentDecoderActivity) shown(home, R.id.container)).onQRCodeRead("9000000002|P1|1|10003|Fastlane Fuels Andheri|Petrol", null);
        waitForScreen(home, R.id.container, FragmentPayByQR.class);
        pay(v);
        // 1000 minus 150 is 850, so only the accepted payment was charged; the refused one left
        // the balance alone.
        assertEquals(850, me.balance, 0.001);

        // The scan screen is hosted directly with tag-assignment arguments, and onScanned gets a
        // hand-built Barcode instead of a camera frame.
        host(new FragmentScan(), "WHICHSCREEN", "ASSIGNTAG", "type", "1445", "make", "Hyundai", "vehNo", "MH12AB1234", "StiickerTagType", "1368");
        Barcode b = new Barcode();
        b.displayValue = "REF0042";
        ((FragmentScan) shown(home, R.id.container)).onScanned(b);
        waitForScreen(home, R.id.container, Fragment_Confirm.class);
        // The scanned reference ends up in the confirm screen's tvFuelGrade view.
        assertEquals("REF0042", text(view(), R.id.tvFuelGrade));
    }

    @Test
    public void pumpKeyExpiredIsRenewedAndThePaymentGoesThrough() {
        JsonObject v = vehicle("PresetAmount", 100, "PresetType", "R.s.");
        // The key is registered both in keys and in the pumpkeys table with expires 0, so the
        // server knows it but treats it as out of date.
        server.state.keys.add("ExpiredPumpKey42");
        server.state.table("pumpkeys").add(WalletServer.obj("key", "ExpiredPumpKey42", "MERCHANTNO", "9000000002", "PUMPNO", "P1", "NOZZLENO", "1", "expires", 0));
        home(1000);
        // Storing the key under P11 after login lets tap() stop waiting at once, so the first
        // payment attempt uses the expired key.
        SaveUtils.saveStringValue("Preference", app, "P11", "ExpiredPumpKey42");
        go(R.id.btnPumpText, Fragment_PayByLocation.class);
        go(R.id.btnPayNow, FragmentPayByQR.class);
        pay(v);
        // A different stored key shows the renewal happened, and 1000 - 100 = 900 shows the
        // payment went through exactly once.
        assertNotEquals("ExpiredPumpKey42", SaveUtils.getStringValue("Preference", app, "P11", null));
        assertEquals(900, me.balance, 0.001);
    }

    @Test
    public void fuelFillSummary() {
        JsonObject v = vehicle();
        home(1000);
        // Two fuel payments for the same plate, of 2.00 and 3.50 litres. Their sum, 5.50 L, is
        // what the summary row must show.
        for (String q : new String[]{"2.00", "3.50"}) {
            HistoryTxns.record(server.state, me, "23", 300, "Fuel payment", "vcrVehicleno", v.get("vcrVehicleno").getAsString(), "FuelQty", q);
        }
        ((ExpandableListView) view().findViewById(R.id.left_drawer)).performItemClick(null, 7, 7);
        waitForScreen(home, R.id.container, Fragment_Fuel_Fill.class);
        // The total gets its L suffix only once the server's history has loaded, so the rows are
        // read after this wait.
        waitUntil(() -> text(view(), R.id.tvTotFUel).endsWith(" L"));
        RecyclerView rv = view().findViewById(R.id.lstFuelFill);
        RecyclerView.Adapter a = rv.getAdapter();
        String rows = "";
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each position is bound into a fresh holder instead of read from visible children, so
            // rows off screen count too. The joined text doubles as the failure message.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
            a.bindViewHolder(h, i);
            rows += text(h.itemView, R.id.tvVehicleNo) + " " + text(h.itemView, R.id.tvFuelQty) + "\n";
        }
        assertTrue(rows, rows.contains(v.get("vcrVehicleno").getAsString() + " 5.50 L\n"));
    }

    @Test
    public void sendMoneyTopsUpAnotherWallet() {
        home(1000);
        State.User to = server.state.user("9000000002");
        // Read before sending; since the user object is live, its later value shows the credit.
        double before = to.balance;
        go(R.id.llSendMoney, FragmentTopUpScreen.class);
        type(view(), R.id.etdMobileNumber, "9000000002");
        type(view(), R.id.etdAmount, "120");
        // The first submit validates the form and opens the confirm screen. The second submit, on
        // that screen, sends the money.
        go(R.id.btnSubmit, Fragment_Confirm.class);
        go(R.id.btnSubmit, FragmentSuccessfullScreen.class);
        assertEquals("Top-Up Successfull for 9000000002", text(view(), R.id.tv1));
        // The sender drops by 120, from 1000 to 880, and the receiver rises by exactly 120.
        assertEquals(880, me.balance, 0.001);
        assertEquals(before + 120, to.balance, 0.001);
    }

    @Test
    public void sendMoneyOverTheBalanceIsRefused() {
        home(50);
        // The confirm screen is hosted directly with SendMoney arguments, skipping the form. The
        // amount of 60 is above the balance of 50.
        host(new Fragment_Confirm(), "WHICHSCREEN", "SendMoney", "Mobile", "9000000002", "Amount", "60");
        click(view(), R.id.btnSubmit);
        assertTrue(dialogText().contains("Insufficient balance."));
        // A fresh confirm screen with 40, which leaves 50 - 40 = 10 both on the success screen and
        // on the server.
        host(new Fragment_Confirm(), "WHICHSCREEN", "SendMoney", "Mobile", "9000000002", "Amount", "40");
        go(R.id.btnSubmit, FragmentSuccessfullScreen.class);
        assertEquals("Total Balance: ₹ 10.00", text(view(), R.id.tv4));
        assertEquals(10, me.balance, 0.001);
    }

    @Test
    public void tagPurchaseInvoiceIsMailed() {
        home(1000);
        // A successful BUYTAG payment for this user, so the invoice request for order ORD7700
        // finds its order.
        server.state.table("payments").add(WalletServer.obj("OrderId", "ORD7700", "Mobile", me.mobile, "For", "BUYTAG", "OrderStatus", "Success"));
        ActivitySuccessfullScreen s = start(ActivitySuccessfullScreen.class, new Intent(app, ActivitySuccessfullScreen.class)
                .putExtra("WHICH_SCREEN", "BUYTAG").putExtra("TagRequestID", "ORD7700"));
        click(s.getWindow().getDecorView(), R.id.btnSendGstInvoice);
        String t = dialogText();
        // Only the masked start of the mail address is compared, not the full address.
        assertTrue(t, t.contains("The GST invoice sent to d***@"));
    }

    @Test
    public void switchingToAPumpWithoutNozzlesAsksForANozzle() {
        // A pump with an empty Nozzles array is appended to the first station's Pumps in the
        // server's reference data before login.
        JsonObject p = WalletServer.obj("Pump_ID", "9", "Pump_name", "P9");
        p.add("Nozzles", new JsonArray());
        JsonArray pumps = server.state.ref.getAsJsonArray("FuelStations").get(0).getAsJsonObject().getAsJsonArray("Pumps");
        pumps.add(p);
        home(1000);
        go(R.id.btnPumpText, Fragment_PayByLocation.class);
        // Removed from the reference data once the location screen has loaded with it.
        pumps.remove(p);
        ((Spinner) view().findViewById(R.id.spinPumpNo)).setSelection(2);
        shown(home, R.id.container);
        click(view(), R.id.btnPayNow);
        assertTrue(dialogText().contains("Please select a Nozzle."));
    }
}
