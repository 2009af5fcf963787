/*
 * Robolectric tests that log in through the real login screen against the in-process WalletServer,
 * then drive the add-money, saved-card, pending-list and buy-tag screens. They assert on the
 * server's state tables and user fields rather than only on the UI. AddMoneyTxns.gatewayCard
 * decides the gateway outcome: while it is null, a payment ends declined, and a card number makes
 * it succeed and saves that card in masked form. Each test uses its own mobile number, or a seeded
 * user, so filtering tables by mobile isolates its rows.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.ActivitySuccessfullScreen;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.addMoney.FragPendingAddMoney;
import com.selrelix.fastlane.wallet.views.addMoney.FragmentAddMoneyFirstScreen;
import com.selrelix.fastlane.wallet.views.addMoney.Fragment_AddMoneyNxtScn;
import com.selrelix.fastlane.wallet.views.addMoney.Fragment_PayOption_List;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_BuyTag;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_MyVehicle;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AddMoneyTxns;
import stubserver.State;
import stubserver.WalletServer;

/** Add money through the payment gateway, saved cards, pending add-money requests, buying tags; the amount rules. */
public class AddMoneyTest extends AppTest {
    /**
     * Set by open and used to find which fragment the container shows.
     */
    ActivityHomeScreen home;

    @After
    public void gatewayDeclines() {
        // The field is static, so a card set in one test would carry into the next, and the
        // declining tests depend on it being null.
        AddMoneyTxns.gatewayCard = null;
    }

    /** Logs in as the app does, then hosts the screen in the home screen's container as the drawer does. */
    View open(String mobile, String password, Fragment screen) {
        // Goes through the real login, so the session and preferences are those a login writes.
        home = homeAs(mobile, password);
        return host(home, screen);
    }

    /** The add-money screen once it has read the three stored gateways. */
    View addMoney(State.User u) {
        View v = open(u.mobile, u.password, new FragmentAddMoneyFirstScreen());
        // pay expects the same three gateways and taps the third, at index 2.
        waitUntil(() -> list(v, R.id.radio_options).getAdapter().getItemCount() == 3);
        return v;
    }

    RecyclerView list(View v, int id) {
        return v.findViewById(id);
    }

    State.User newUser(String mobile) {
        // Every new user gets password Pay@1234, PIN 1234 and role C, under a mobile number used
        // by no other test.
        return server.state.addUser(mobile, "Pay@1234", "1234", "New", "Payer", "C");
    }

    @Test
    public void paidMoneyReachesTheWallet() {
        State.User u = newUser("9000000061");
        // Expected back at 357 masked as 411111XXXXXX1111: the first six and last four digits
        // kept, the middle six replaced by X.
        AddMoneyTxns.gatewayCard = "4111111111111111";
        View v = addMoney(u);
        // Set after the screen opens, so the 2605 checked later can only come from this payment.
        u.stage = "2604";
        pay(v, "250");
        waitForScreen(home, R.id.container, FragmentSuccessfullScreen.class);
        assertEquals("2605", u.stage);
        // tv4 on the success screen shows the amount with two decimals.
        assertTrue(((TextView) shown(home, R.id.container).getView().findViewById(R.id.tv4)).getText().toString().contains("250.00"));
        assertEquals(250, u.balance, 0);
        // The wallet credit is recorded with tran_type "02" and the amount as the text "250.00".
        assertTrue(server.state.table("txns").stream().anyMatch(t -> t.get("Mobile").getAsString().equals(u.mobile)
                && t.get("tran_type").getAsString().equals("02") && t.get("tran_amount").getAsString().equals("250.00")));
        assertEquals("411111XXXXXX1111", server.state.table("cards").stream().filter(c -> c.get("Mobile").getAsString().equals(u.mobile))
                .findFirst().get().get("customer_card_no").getAsString());
    }

    @Test
    public void unpaidAddMoneyShowsTheDeclineAndThePendingList() {
        State.User u = server.state.user("9000000001");
        // Captured so the decline can be shown to leave the balance unchanged.
        double before = u.balance;
        View v = addMoney(u);
        pay(v, "150");
        assertTrue(dialogText().contains("declined"));
        // After a decline, the payment step screen stays shown.
        assertTrue(shown(home, R.id.container) instanceof Fragment_AddMoneyNxtScn);
        assertEquals(before, u.balance, 0);

        // Pops back to the add-money screen, whose pending list shows the declined request as its
        // first row.
        home.getSupportFragmentManager().popBackStack();
        waitForScreen(home, R.id.container, FragmentAddMoneyFirstScreen.class);
        click(shown(home, R.id.container).getView(), R.id.llPendingAddMoney);
        waitForScreen(home, R.id.container, FragPendingAddMoney.class);
        View row = list(shown(home, R.id.container).getView(), R.id.lstPending).getChildAt(0);
        assertEquals("Declined", ((TextView) row.findViewById(R.id.tvOrderStatus)).getText());
        assertEquals("₹150.00", ((TextView) row.findViewById(R.id.tvAmount)).getText());
    }

    @Test
    public void savedCardsAreListedAndDeleted() {
        State.User u = newUser("9000000062");
        for (String id : new String[]{"C1", "C2"}) {
            // Two cards for this user, written straight into the table with masked numbers ending
            // in C1 and C2.
            server.state.table("cards").add(WalletServer.obj("Mobile", u.mobile, "customer_card_id", id, "customer_card_no", "411111XXXXXX" + id));
        }
        click(addMoney(u), R.id.btnViewPaymentDetails);
        waitForScreen(home, R.id.container, Fragment_PayOption_List.class);
        RecyclerView cards = list(shown(home, R.id.container).getView(), R.id.listPayment);
        assertEquals(2, cards.getAdapter().getItemCount());
        // Each tap on row 0 removes one card; the wait lets the first removal reach the list
        // before the second tap, and only the second tap's message is checked.
        tap(cards, 0);
        waitUntil(() -> cards.getAdapter().getItemCount() == 1);
        tap(cards, 0);
        assertTrue(dialogText().contains("Card deleted successfully."));
        assertEquals(0, server.state.table("cards").stream().filter(c -> c.get("Mobile").getAsString().equals(u.mobile)).count());
    }

    /** Opens the buy-tag screen from My vehicles for a customer with one untagged car. */
    View buyTag(State.User u, String vehicleNo) {
        // A vehicle with no tag, sticker or key tag issued, so My vehicles offers Buy Tag.
        server.state.table("vehicles").add(WalletServer.obj("vcrMobileNo", u.mobile, "vcrVehicleno", vehicleNo, "VehicleType_ID", 1445,
                "IsTagIssued", "false", "IsStickerTagIssued", "false", "IsKeyTagTagIssued", "false"));
        Fragment_MyVehicle vehicles = new Fragment_MyVehicle();
        Bundle args = new Bundle();
        args.putString("WHICHSCREEN", "MyVehicle");
        vehicles.setArguments(args);
        View v = open(u.mobile, u.password, vehicles);
        // The option appears only after the vehicle list has loaded.
        waitUntil(() -> v.findViewById(R.id.llBuyTag).getVisibility() == View.VISIBLE);
        click(v, R.id.llBuyTag);
        waitForScreen(home, R.id.container, Fragment_BuyTag.class);
        return shown(home, R.id.container).getView();
    }

    @Test
    public void boughtTagsArePaidThroughTheGateway() {
        State.User u = newUser("9000000063");
        View buy = buyTag(u, "MH01AB1234");
        // Two tags of the default choice; the payment at 424 is 236.00, and the balance stays 0,
        // so the wallet was not charged.
        type(buy, R.id.etTagQty, "2");
        AddMoneyTxns.gatewayCard = "5500000000000004";
        click(buy, R.id.btnSubmit);
        waitForScreen(home, R.id.container, Fragment_AddMoneyNxtScn.class);
        // The gateway flow ends by starting the success activity, whose TagRequestID is the
        // OrderId of the payment row.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent done = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivitySuccessfullScreen.class.getName(), done.getComponent().getClassName());
        assertEquals("BUYTAG", done.getStringExtra("WHICH_SCREEN"));
        assertEquals("236.00", server.state.table("payments").stream().filter(p -> p.get("OrderId").getAsString()
                .equals(done.getStringExtra("TagRequestID"))).findFirst().get().get("Amount").getAsString());
        assertEquals(0, u.balance, 0);
    }

    @Test
    public void amountRules() {
        View v = addMoney(server.state.user("9000000001"));
        // Boundaries: an empty amount, 99.99 just below the minimum, 100000.01 just above the
        // maximum; 100 passes the amount checks and fails only because no gateway is chosen.
        String[][] cases = {{"", "Enter amount."}, {"99.99", "Minimum amount should be ₹ 100."},
                {"100000.01", "Amount should be less than ₹ 100000."}, {"100", "Please select payment type."}};
        for (String[] c : cases) {
            type(v, R.id.etdAmount, c[0]);
            click(v, R.id.btnPayNow);
            assertTrue(dialogText().contains(c[1]));
        }
        // No case leaves the add-money screen.
        assertTrue(shown(home, R.id.container) instanceof FragmentAddMoneyFirstScreen);
    }

    @Test
    public void aLonePointIsNoAmount() {
        View v = addMoney(server.state.user("9000000001"));
        // A lone decimal point is rejected the same way as an empty amount.
        type(v, R.id.etdAmount, ".");
        click(v, R.id.btnPayNow);
        assertTrue(dialogText().contains("Enter amount."));
    }

    @Test
    public void aRecreatedPaymentScreenDoesNotPayAgain() {
        State.User u = newUser("9000000064");
        SaveUtils.saveStringValue(SaveUtils.preferenceName, app, SaveUtils.showCase, "true");
        pay(addMoney(u), "150");
        assertTrue(dialogText().contains("declined"));
        // Recreating rebuilds the activity and restores its fragments, including the payment step.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until no progress dialog is showing, so any second request would have finished
        // before the count.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        // Exactly one payment row shows that the restored screen did not send the request again.
        assertEquals(1, server.state.table("payments").stream().filter(p -> p.get("Mobile").getAsString().equals(u.mobile)).count());
    }

    @Test
    public void buyTagTotalFollowsTheChosenTag() {
        View buy = buyTag(newUser("9000000065"), "MH01AB1235");
        type(buy, R.id.etTagQty, "2");
        ((Spinner) buy.findViewById(R.id.spinTagList)).setSelection(1);
        // Idling runs the selection listener, which recomputes the total for two tags of the
        // second choice.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) buy.findViewById(R.id.tvTotal)).getText().toString().endsWith(" 354.00"));
    }
}
