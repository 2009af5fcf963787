/*
 * Exercises the customer and merchant history screens against the stub wallet server, seeding its
 * tables (txns, disputes) and then checking what lands in them or in the mails and estatements
 * tables. Transactions are recorded for the demo customer through txn(). Screens are pushed into
 * the home container with open(), and rows are read from the RecyclerView once rows() sees them
 * bound and laid out. Assertions read the last entry of a table, the newest row, or a vehicle
 * number made unique per run, so they do not depend on records other tests left in the server.
 * Dispute flows start on the receipt screen or on the quick link, and both end on
 * Fragment_Raise_dispute.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.Fragment_Estatement;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.dispute.Fragment_Dispute_Transaction;
import com.selrelix.fastlane.wallet.views.dispute.Fragment_Raise_Query;
import com.selrelix.fastlane.wallet.views.dispute.Fragment_Raise_dispute;
import com.selrelix.fastlane.wallet.views.transactionHistory.*;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HistoryTxns;
import stubserver.VehicleTxns;
import stubserver.WalletServer;

/** Transaction history, receipt, invoice mail, e-statement; disputes and queries. */
public class HistoryTest extends AppTest {
    /**
     * The demo customer whose password is Demo@1234; txn() records all its transactions for this
     * user.
     */
    static final String DEMO = "9000000001";

    ActivityHomeScreen login(String mobile, String password) {
        return homeAs(mobile, password, Fragment.class);
    }

    /** Opens the screen in the home container as the drawer does; its view once shown. */
    View open(ActivityHomeScreen home, Fragment f) {
        // Uses the tag and back stack entry "first" in the same way as the drawer, so popBackStack
        // in the tests returns to the previous screen.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, f, "first").addToBackStack("first").commit();
        // The view exists only after the transaction has run, so the wait comes before getView.
        waitForScreen(home, R.id.container, f.getClass());
        return f.getView();
    }

    JsonObject txn(String type, String amount, String veh) {
        // RecieptID is "R" plus the amount, so each receipt can be told apart by the amount it was
        // recorded with; e.g. 212 gives R212.
        return HistoryTxns.record(server.state, server.state.user(DEMO), type, Double.parseDouble(amount), "Txn " + type,
                "vcrVehicleno", veh, "Make_Name", "Hyundai", "vcrFuelType", "Petrol", "MerchentName", "Fastlane Fuels Andheri",
                "MerchantAddress", "SV Road", "FuelQty", "4.88", "FuelPrice", "102.50", "RecieptID", "R" + amount);
    }

    RecyclerView rows(View screen, int count) {
        RecyclerView rv = screen.findViewById(R.id.lstTxn);
        // An adapter with enough items is not enough: row 0 must also have a view holder, or
        // cell() and tapRow() would get null.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= count && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    String cell(RecyclerView rv, int row, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    void tapRow(ActivityHomeScreen home, View screen, int count, Class<?> next) {
        // Always taps the newest row, so callers record the transaction they want just before
        // calling.
        rows(screen, count).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llView).performClick();
        waitForScreen(home, R.id.container, next);
    }

    @Test
    public void fuelTransactionsOfAVehiclePageByCode() {
        // The table size makes the vehicle number new on each run, so only this test's eleven fuel
        // payments belong to it.
        String veh = "MH01T" + server.state.table("txns").size();
        VehicleTxns.vehicle(server.state, DEMO, veh, "1445", "4", "1");
        for (int i = 0; i < 11; i++) {
            txn("23", String.valueOf(100 + i), veh);
        }
        // One payment on another vehicle; it must not show in veh's list, and as the last one
        // recorded it is the newest overall at the end of the test.
        txn("23", "999", "MH01OTHER");
        ActivityHomeScreen home = login(DEMO, "Demo@1234");
        View history = open(home, new Fragment_Trans_history());
        ListView list = history.findViewById(R.id.lstVehicle);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int pos = 0;
        // Scans the vehicle list position by position until it finds the row showing veh, since
        // other vehicles of the demo user may come first.
        while (!veh.equals(((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.tvVehicleNo)).getText().toString())) {
            pos++;
        }
        list.performItemClick(null, pos, pos);
        waitForScreen(home, R.id.container, Fragment_Fuel_Txn.class);
        // The first page has ten rows, newest first: the amounts run 100 to 110, so row 0 is
        // 110.00.
        RecyclerView rv = rows(shown(home, R.id.container).getView(), 10);
        assertEquals(veh, cell(rv, 0, R.id.tvMob));
        assertEquals("\u20b9 110.00", cell(rv, 0, R.id.tvAmount));
        // Scrolling to the end loads the next page, which holds only the one remaining payment,
        // 100.00, bringing the total to 11.
        rv.scrollBy(0, 100000);
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        rv.scrollBy(0, 100000); // no more records: the list stays as it is
        // The second scroll asks for a page that has no records; waiting for the refresh indicator
        // to stop makes sure that request has finished before the count is checked.
        waitUntil(() -> !((SwipeRefreshLayout) shown(home, R.id.container).getView().findViewById(R.id.listSwipeRefresh)).isRefreshing());
        assertEquals(11, rv.getAdapter().getItemCount());

        home.getSupportFragmentManager().popBackStack();
        waitForScreen(home, R.id.container, Fragment_Trans_history.class);
        // The fuel transaction entry of the history screen lists every vehicle, so its newest row
        // is the MH01OTHER payment.
        click(shown(home, R.id.container).getView(), R.id.tvFuelTransaction);
        waitForScreen(home, R.id.container, Fragment_Fuel_Txn.class);
        assertEquals("MH01OTHER", cell(rows(shown(home, R.id.container).getView(), 10), 0, R.id.tvMob));
    }

    /** The receipt of a new fuel payment, opened from the fuel transactions as the history screen opens them. */
    View receipt(ActivityHomeScreen home, JsonObject t) {
        Fragment_Fuel_Txn fuel = new Fragment_Fuel_Txn();
        // Option All lists payments of all vehicles. A precondition is that t is the user's newest
        // transaction, because tapRow opens row 0.
        fuel.setArguments(new Bundle());
        fuel.getArguments().putString("Option", "All");
        tapRow(home, open(home, fuel), 1, Fragment_Receipt.class);
        View v = shown(home, R.id.container).getView();
        assertEquals(t.get("RecieptID").getAsString(), ((TextView) v.findViewById(R.id.tvReceiptId)).getText().toString());
        assertEquals("Fastlane Fuels Andheri", ((TextView) v.findViewById(R.id.tvPumpName)).getText().toString());
        return v;
    }

    @Test
    public void receiptMailsTheInvoice() {
        ActivityHomeScreen home = login(DEMO, "Demo@1234");
        click(receipt(home, txn("23", "212", "MH01T2")), R.id.tvEmailInvoice);
        // The dialog shows the customer's address masked, while the mails table holds the full
        // address as the recipient.
        assertTrue(dialogText().contains("Invoice sent to d***@wallet-service.example"));
        List<JsonObject> mails = server.state.table("mails");
        assertEquals("demo@wallet-service.example", mails.get(mails.size() - 1).get("To").getAsString());
    }

    @Test
    public void raiseADisputeFromTheReceiptOnce() {
        JsonObject t = txn("23", "313", "MH01Q1");
        ActivityHomeScreen home = login(DEMO, "Demo@1234");
        // The same transaction twice: the first submit creates the dispute, and the second gets
        // the server's refusal. Both rounds first submit empty to hit the description check.
        for (String reply : new String[]{"Dispute rasied successfully.", "You have already raised dispute !"}) {
            click(receipt(home, t), R.id.tvRaiseQuery);
            waitForScreen(home, R.id.container, Fragment_Raise_dispute.class);
            View v = shown(home, R.id.container).getView();
            assertEquals("MH01Q1", ((TextView) v.findViewById(R.id.tvVehNo)).getText().toString());
            click(v, R.id.btnSubmit);
            assertTrue(dialogText().contains("Please enter Description."));
            type(v, R.id.etDescription, "Short fill");
            click(v, R.id.btnSubmit);
            assertTrue(dialogText().contains(reply));
        }
        List<JsonObject> d = server.state.table("disputes");
        // Only one dispute was stored for the transaction, and it is still Pending and linked by
        // the transaction code.
        assertEquals("Pending", d.get(d.size() - 1).get("DisputeStatus").getAsString());
        assertEquals(t.get("code").getAsString(), d.get(d.size() - 1).get("code").getAsString());
    }

    void pick(View v, int id, LocalDate d) {
        click(v, id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(dialog.getWindow().getDecorView(), android.R.id.button1);
    }

    View estatement(ActivityHomeScreen home) {
        // The e-statement screen is reached from the history screen, as a user would reach it.
        click(open(home, new Fragment_Trans_history()), R.id.tvEstatement);
        waitForScreen(home, R.id.container, Fragment_Estatement.class);
        return shown(home, R.id.container).getView();
    }

    @Test
    public void estatementForADateRange() {
        ActivityHomeScreen home = login(DEMO, "Demo@1234");
        View v = estatement(home);
        click(v, R.id.radioPDF);
        pick(v, R.id.tvFirstSelection, LocalDate.now().minusDays(30));
        pick(v, R.id.tvSecondSelection, LocalDate.now());
        click(v, R.id.btnSubmit);
        waitForScreen(home, R.id.container, FragmentSuccessfullScreen.class);
        assertEquals("Email sent to your registered mail id", ((TextView) shown(home, R.id.container).getView().findViewById(R.id.tv1)).getText());
        List<JsonObject> e = server.state.table("estatements");
        // The request stored on the server must equal exactly these four fields, dates included,
        // for a thirty-day range in PDF.
        assertEquals(WalletServer.obj("Mobile", DEMO, "FROMDATE", LocalDate.now().minusDays(30), "TODATE", LocalDate.now(), "FORMATTYPE", "PDF"),
                e.get(e.size() - 1));
    }

    @Test
    public void estatementDatesAndFormatAreChecked() {
        ActivityHomeScreen home = login(DEMO, "Demo@1234");
        View v = estatement(home);
        click(v, R.id.radioExcel);
        // From today to yesterday fails the order check; the To date is then moved to tomorrow,
        // which fails the future-date check.
        pick(v, R.id.tvFirstSelection, LocalDate.now());
        pick(v, R.id.tvSecondSelection, LocalDate.now().minusDays(1));
        click(v, R.id.btnSubmit);
        assertTrue(dialogText().contains("From date cannot be after To date."));
        pick(v, R.id.tvSecondSelection, LocalDate.now().plusDays(1));
        click(v, R.id.btnSubmit);
        assertTrue(dialogText().contains("Date cannot be after current date"));
        // Opens a fresh screen so the Excel choice made above is gone and the missing-format check
        // can be reached.
        v = estatement(home);
        // A month choice fills the range, so only the format is left to check before the submit
        // succeeds.
        click(v, R.id.tvMonth);
        click(v, R.id.btnSubmit);
        assertTrue(dialogText().contains("Please select format type."));
        click(v, R.id.radioExcel);
        click(v, R.id.btnSubmit);
        waitForScreen(home, R.id.container, FragmentSuccessfullScreen.class);
    }

    @Test
    public void everyHistoryListOpens() {
        txn("23", "401", "MH01T4");
        txn("02", "402", "");
        txn("32", "403", "");
        ActivityHomeScreen home = login(DEMO, "Demo@1234");
        View history = open(home, new Fragment_Trans_history());
        click(history, R.id.tvWalletTransaction);
        int[] tabs = {R.id.tvAllTxn, R.id.tvAddMoneyTxn, R.id.tvSendMoneyTxn, R.id.tvOnHoldTxn};
        Class<?>[] lists = {Fragment_All_Txn.class, Fragment_Add_Money_Txn.class, Fragment_Send_Money_Txn.class, Fragment_OnHolld_Txn.class};
        // The newest amount each wallet tab must show out of the three recorded transactions (401,
        // 402 and 403).
        String[] newest = {"403.00", "402.00", "403.00", "401.00"};
        for (int i = 0; i < tabs.length; i++) {
            waitForScreen(home, R.id.container, Fragment_Wallet_txn.class);
            click(shown(home, R.id.container).getView(), tabs[i]);
            waitForScreen(home, R.id.container, lists[i]);
            assertEquals("\u20b9 " + newest[i], cell(rows(shown(home, R.id.container).getView(), 1), 0, R.id.tvAmount));
            // Returns to the wallet screen, which the next round waits for; after the loop one
            // more pop leaves the wallet screen for the history screen.
            home.getSupportFragmentManager().popBackStack();
        }
        home.getSupportFragmentManager().popBackStack();
        waitForScreen(home, R.id.container, Fragment_Trans_history.class);
        click(shown(home, R.id.container).getView(), R.id.tvAllTransaction);
        // All transactions opens as an activity, not a fragment, so it is built from the intent
        // the home screen started.
        Fragment_new_Tran all = Robolectric.buildActivity(Fragment_new_Tran.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rv = all.findViewById(R.id.lstTxn);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
    }

    @Test
    public void raiseAQueryFromTheQuickLink() {
        JsonObject t = txn("23", "501", "MH01Q2");
        ActivityHomeScreen home = login(DEMO, "Demo@1234");
        waitForScreen(home, R.id.container, Fragment_Home.class);
        ((Fragment_Home) shown(home, R.id.container)).onItemClick(null, 6);
        waitForScreen(home, R.id.container, Fragment_Raise_Query.class);
        View v = shown(home, R.id.container).getView();
        // Waits until the newest transaction, MH01Q2, is loaded before asking to load all of them.
        waitUntil(() -> ((TextView) v.findViewById(R.id.tvMob)).getText().toString().equals("MH01Q2"));
        click(v, R.id.btnLoadAll);
        tapRow(home, v, 1, Fragment_Raise_dispute.class);
        View d = shown(home, R.id.container).getView();
        type(d, R.id.etDescription, "Wrong amount");
        click(d, R.id.btnSubmit);
        assertTrue(dialogText().contains("Dispute rasied successfully."));
        List<JsonObject> all = server.state.table("disputes");
        assertEquals(t.get("code").getAsString(), all.get(all.size() - 1).get("code").getAsString());
    }

    @Test
    public void merchantSeesDisputesAtHisStationWithStatus() {
        JsonObject t = txn("23", "601", "MH01Q3");
        // A resolved dispute is placed straight into the server table, bypassing the app, and
        // linked to the new transaction by its code.
        server.state.table("disputes").add(WalletServer.obj("dispute_no", "9601", "code", t.get("code"), "Mobile", DEMO,
                "DESCRIPTION", "Short fill", "DisputeStatus", "Resolved"));
        ActivityHomeScreen home = login("9000000002", "Merchant@1234");
        ListView list = open(home, new Fragment_Dispute_Transaction()).findViewById(R.id.lvDisputeTxn);
        waitUntil(() -> list.getAdapter() != null);
        // The dispute just added is the last row of the list.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("ID: 9601", ((TextView) row.findViewById(R.id.tvID)).getText().toString());
        assertEquals("MH01Q3", ((TextView) row.findViewById(R.id.tvMob)).getText().toString());
        // The status is shown in upper case: Resolved in the table becomes RESOLVED.
        assertEquals("RESOLVED", ((TextView) row.findViewById(R.id.tvSuccess)).getText().toString());
    }

    @Test
    public void aCustomerWithoutTransactionsGetsNoRows() {
        // Added only when absent, so the test also runs when the user already exists.
        if (server.state.user("9400000701") == null) {
            server.state.addUser("9400000701", "Old@1234", "1234", "No", "Rows", "C");
        }
        ActivityHomeScreen home = login("9400000701", "Old@1234");
        View fuel = open(home, new Fragment_Fuel_Txn());
        waitUntil(() -> ((TextView) fuel.findViewById(R.id.tvRecord)).getText().toString().equals("No transactions found."));
        View disputes = open(home, new Fragment_Dispute_Transaction());
        waitUntil(() -> ((TextView) disputes.findViewById(R.id.tvRecord)).getText().toString().equals("No disputes found."));
    }

    @Test
    public void fuelListShowsWhenARefreshFindsTheFirstTransaction() {
        if (server.state.user("9400000727") == null) {
            server.state.addUser("9400000727", "Old@1234", "1234", "First", "Fuel", "C");
        }
        ActivityHomeScreen home = login("9400000727", "Old@1234");
        Fragment_Fuel_Txn fuel = new Fragment_Fuel_Txn();
        View v = open(home, fuel);
        // The empty state must show first, so the refresh has to replace it.
        waitUntil(() -> ((TextView) v.findViewById(R.id.tvRecord)).getText().toString().equals("No transactions found."));
        HistoryTxns.record(server.state, server.state.user("9400000727"), "23", 300, "Fuel", "vcrVehicleno", "MH01F2");
        // Calls the refresh handler directly instead of swiping; the list must then become visible
        // as well as get rows.
        fuel.onRefresh();
        rows(v, 1);
        assertEquals(View.VISIBLE, v.findViewById(R.id.lstTxn).getVisibility());
    }
}
