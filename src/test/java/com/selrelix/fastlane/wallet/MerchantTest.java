/*
 * Drives the merchant side of the app end to end under Robolectric against the in-process stub
 * server, checking on-screen text against the rows the server keeps in server.state tables.
 * merchant() logs in and stores the home activity in the home field, which now, drawer, open and
 * cardReader all read, so every test calls it before any of them. Each step reaches a screen by a
 * drawer row, a button, or by pushing a fragment with open(), then waits with now() for that
 * fragment in the container before touching its views. Tests that enrol customers or tag vehicles
 * use the mob field as the customer's mobile, which keeps them apart from seeded users.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selrelix.fastlane.wallet.Merchant.*;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;
import com.selrelix.fastlane.wallet.views.Fragment_help;
import com.selrelix.fastlane.wallet.views.profile.Fragment_ChangePwd;
import com.selrelix.fastlane.wallet.views.vehicleFlow.FragmentAddVehicle;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_AddVehicle_Type;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_Addvehicle_Make;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_TagVehicle;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.Random;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.HomeTxns;
import stubserver.State;
import stubserver.VehicleTxns;
import stubserver.WalletServer;

/** The merchant's dashboard, enrolment, customer vehicles and tags, tag stock, pump pre-authorisation, settings; then their rules. */
public class MerchantTest extends AppTest {
    ActivityHomeScreen home;
    JsonObject car;
    /**
     * A ten-digit mobile, new for each test instance: nextInt gives 0 to 89999999, plus 10000000
     * gives eight digits from 10000000 to 99999999, so "98" plus for example 12345678 is
     * 9812345678.
     */
    String mob = "98" + (10000000 + new Random().nextInt(90000000));

    /** The merchant logs in on the login screen; the home screen opens on the merchant dashboard. */
    View merchant() {
        // The seeded merchant account; tags() and taggedCar() also hard-code this mobile, so stock
        // counts refer to it.
        return merchant("9000000002", "Merchant@1234");
    }

    View merchant(String mobile, String password) {
        // Sets home, the activity every later helper works on; a second call replaces it.
        home = homeAs(mobile, password, Fragment_Merchant.class);
        return now(Fragment_Merchant.class);
    }

    View now(Class<?> screen) {
        // Blocks until the container shows a fragment of the given class, so callers never read
        // views of the screen being left.
        waitForScreen(home, R.id.container, screen);
        return shown(home, R.id.container).getView();
    }

    /** A drawer row of the dashboard (groups and the children of an open group, in list order). */
    void drawer(int row) {
        ((ExpandableListView) now(Fragment_Merchant.class).findViewById(R.id.left_drawer)).performItemClick(null, row, row);
    }

    /**
     * args are key/value pairs (even indexes keys, odd indexes values), each stored as a string
     * argument; an odd count makes args[i + 1] run past the end.
     */
    View open(Fragment f, String... args) {
        Bundle b = new Bundle();
        for (int i = 0; i < args.length; i += 2) {
            b.putString(args[i], args[i + 1]);
        }
        f.setArguments(b);
        // Added to the back stack, so popBackStack or onBackPressed returns to the screen that was
        // shown before.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, f, "first").addToBackStack("first").commit();
        return now(f.getClass());
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardCountsNotesRefreshesBalanceOpensHelpAndLogsOut() {
        // The notification is stored before login so the dashboard's first load counts it as 1.
        HomeTxns.notify(server.state, "9000000002", "Note");
        View v = merchant();
        assertEquals("Hello Demo", text(v, R.id.txtUserName));
        waitUntil(() -> "1".equals(text(v, R.id.txtNotCount)));
        State.User m = server.state.user("9000000002");
        // The balance changes only on the server after the dashboard has loaded, so only the
        // refresh tap can bring the new figure; endsWith allows for text before the amount.
        m.balance += 25;
        click(v, R.id.ivRefresh);
        String bal = WalletServer.money(m.balance);
        waitUntil(() -> text(v, R.id.tvBalance).endsWith(bal));
        ((ExpandableListView) v.findViewById(R.id.left_drawer)).expandGroup(8);
        // With group 8 expanded its three children follow it in the flat list, at positions 9, 10
        // and 11, so row 11 is that group's third child and the next group moves to row 12.
        drawer(11);
        assertEquals("https://help.wallet-app.example/link/Faq.html", shadowOf((WebView) now(Fragment_help.class).findViewById(R.id.webView)).getLastLoadedUrl());
        // Returns to the dashboard so its drawer is on screen again for the logout row.
        home.getSupportFragmentManager().popBackStack();
        drawer(12); // logout, below the help group's three rows that stay open
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logout both starts the login screen and finishes the home activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void newCustomerIsEnrolled() {
        merchant();
        drawer(0);
        click(now(Fragment_Enrollment.class), R.id.llNewCustomer);
        View v = now(Frag_Merc_Regs_FirstScreen.class);
        type(v, R.id.etdMobileNumber, mob);
        type(v, R.id.etdEmail, "asha" + mob + "@wallet-service.example");
        click(v, R.id.btnNext);
        v = now(Frag_Regs_NextScreen.class);
        type(v, R.id.etdFirstName, "Asha");
        type(v, R.id.etdLastName, "Rao");
        type(v, R.id.etdEnterPassword, "Asha@1234");
        ((CheckBox) v.findViewById(R.id.chkAboveEighteen)).setChecked(true);
        click(v, R.id.rbFemale);
        click(v, R.id.btnSubmit);
        // The OTP is read from what the stub server sent to the new mobile and typed into the
        // hidden PIN field, which submits it.
        type(now(Frag_Merc_EnterOtpScreen.class), R.id.mPinHiddenEditText, server.lastOtp(mob));
        v = now(Fragment_Confirm.class);
        // The confirm screen reuses its views, so the mobile number is shown in the view with the
        // fuel grade id.
        assertEquals(mob, text(v, R.id.tvFuelGrade));
        click(v, R.id.btnSubmit);
        v = now(Fragment_Merchant_Successful.class);
        assertEquals("Asha Rao", text(v, R.id.tv2));
        State.User c = server.state.user(mob);
        // Joined into one string so a single assertion checks password, gender and role together.
        assertEquals("Asha@1234 FEMALE C", c.password + " " + c.gender + " " + c.role);
        // back, with no success screen of the customer's kind opened in this run, returns to the dashboard
        FragmentSuccessfullScreen.whichScreen = null;
        home.onBackPressed();
        now(Fragment_Merchant.class);
    }

    /** The card reader that started for result answers with result and extras. */
    void cardReader(String callFrom, Intent result) {
        // Takes the activity the screen started for result, checks which mode it was asked for
        // ("Write" or "Read"), and returns RESULT_OK with the given intent to home as if the
        // reader had finished; call it only after the screen has started the reader.
        Intent reader = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(callFrom, reader.getStringExtra("callFrom"));
        shadowOf(home).receiveResult(reader, Activity.RESULT_OK, result);
    }

    JsonObject tag(String no) {
        // First tag row with that number; get() throws if the table has none, which fails the
        // test.
        return server.state.table("tags").stream().filter(x -> no.equals(x.get("tag_no").getAsString())).findFirst().get();
    }

    /** From the tag number screen: the sticker the server offers is written and its assignment confirmed with the OTP. */
    String writeTag() {
        // Expects the customer to be the one in mob, since the OTP is read for that mobile.
        View v = now(Frag_TagNo_Screen.class);
        ((Spinner) v.findViewById(R.id.spinTagList)).setSelection(1);
        // Runs pending main-thread work so the spinner's selection listener fills the tag number
        // field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String t = text(v, R.id.etdTagNo);
        // The offered tag must still be Available before it is written; the test later checks it
        // becomes Assigned.
        assertEquals("Available", tag(t).get("TagStatus").getAsString());
        click(v, R.id.btnSubmit);
        // The empty result intent stands for a successful write.
        cardReader("Write", new Intent());
        v = now(Fragment_Confirm.class);
        assertEquals(t + " Petrol", text(v, R.id.tvEmail) + " " + text(v, R.id.tvFuelGrade));
        click(v, R.id.btnSubmit);
        type(now(Frag_Merc_EnterOtpScreen.class), R.id.mPinHiddenEditText, server.lastOtp(mob));
        return t;
    }

    @Test
    public void enrolledCustomersVehicleGetsATagWritten() {
        merchant();
        // The customer is created directly in server state, then the success screen is opened with
        // the arguments enrolment would pass, so the ADD button starts the vehicle flow for this
        // customer.
        server.state.addUser(mob, "Asha@1234", null, "Asha", "Rao", "C").stage = "2601";
        click(open(new Fragment_Merchant_Successful(), "WHICHSCREEN", "Merc_Reg", "MOBILE_NUMBER", mob, "FIRSTNAME", "Asha"), R.id.btnADD);
        click(now(Fragment_AddVehicle_Type.class), R.id.ivSedan);
        GridView makes = now(Fragment_Addvehicle_Make.class).findViewById(R.id.gridMake);
        // Waits until the stub server's two makes are loaded before tapping the first.
        waitUntil(() -> makes.getAdapter() != null && makes.getCount() == 2);
        makes.performItemClick(null, 0, 0);
        View v = now(FragmentAddVehicle.class);
        // mob.substring(6) is the last four digits, so mobile 9812345678 gives vehicle number
        // MH12AB5678, unique per run.
        String no = "MH12AB" + mob.substring(6);
        type(v, R.id.etdVehicleNumber, no);
        RecyclerView fuels = v.findViewById(R.id.rv_id_proof_list);
        waitUntil(() -> fuels.getAdapter() != null && fuels.getAdapter().getItemCount() > 0);
        // Taps the first fuel type once the list has bound its first row.
        fuels.findViewHolderForAdapterPosition(0).itemView.performClick();
        click(v, R.id.btnSubmit);
        String t = writeTag();
        now(FragmentSuccessfullScreen.class);
        JsonObject car = server.state.table("vehicles").stream().filter(x -> no.equals(x.get("vcrVehicleno").getAsString())).findFirst().get();
        // The new vehicle row must carry the customer's mobile and the tag just written.
        assertEquals(mob + " " + t, car.get("vcrMobileNo").getAsString() + " " + car.get("StickerTagID").getAsString());
        assertEquals("Assigned " + no, tag(t).get("TagStatus").getAsString() + " " + tag(t).get("vehicle").getAsString());
    }

    @Test
    public void existingCustomersVehicleGetsATagWritten() {
        merchant();
        server.state.addUser(mob, "Ravi@1234", "1234", "Ravi", "Kumar", "C");
        String no = "MH14CD" + mob.substring(6);
        // The customer already has one vehicle on the server, which the tag vehicle list must
        // show.
        VehicleTxns.vehicle(server.state, mob, no, "1445", "3", "1");
        drawer(0);
        click(now(Fragment_Enrollment.class), R.id.llExistingCustomer);
        View v = now(Frag_Existing_Customer.class);
        type(v, R.id.etdMobileNumber, mob);
        click(v, R.id.btnSearch);
        v = now(Fragment_Confirm.class);
        // The confirm screen reuses its views: first and last name appear in the registration and
        // tank capacity views.
        assertEquals("Ravi Kumar", text(v, R.id.tvRegNo) + " " + text(v, R.id.tvTankCapacity));
        click(v, R.id.btnSubmit);
        RecyclerView list = now(Fragment_TagVehicle.class).findViewById(R.id.listVehicle);
        // Waits for exactly the one seeded vehicle and for its row to be bound before tapping it.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        v = now(FragmentAddVehicle.class);
        // Choosing an existing vehicle fills its number into the form.
        assertEquals(no, text(v, R.id.etdVehicleNumber));
        click(v, R.id.btnSubmit);
        String t = writeTag();
        click(now(FragmentSuccessfullScreen.class), R.id.ivHome);
        now(Fragment_Merchant.class);
        assertEquals("Assigned " + no, tag(t).get("TagStatus").getAsString() + " " + tag(t).get("vehicle").getAsString());
    }

    /** Taps row i of a list once it has count rows. */
    void row(View root, int list, int count, int i) {
        // Waiting for the expected count keeps the tap from landing on a list that has not loaded
        // yet.
        ListView l = root.findViewById(list);
        waitUntil(() -> l.getCount() == count);
        l.performItemClick(null, i, i);
    }

    /** Row i of a stock list once the list shows it. */
    View stock(Class<?> screen, int i) {
        RecyclerView rv = now(screen).findViewById(R.id.lstStock);
        // A row is only tapped or read once its view holder is bound; rows the list has not laid
        // out return null.
        waitUntil(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    long tags(String status, String type) {
        // Counts tag rows of the seeded merchant with the given status and type id, so tests can
        // compare stock before and after an action.
        return server.state.table("tags").stream().filter(x -> status.equals(x.get("TagStatus").getAsString())
                && "9000000002".equals(x.get("merchant").getAsString()) && type.equals(x.get("TAGTYPEID").getAsString())).count();
    }

    /** Requests tags from the drawer: the first place, its first branch, the first tag type. */
    void requestTags(String count, String description) {
        // Tapping group row 1 expands it, so flat row 2 is its first child; each following list
        // must reach its count before a row is tapped.
        drawer(1);
        drawer(2);
        row(now(Fragment_Place.class), R.id.lstPlace, 2, 1);
        row(now(Fragment_Request_to.class), R.id.lstPlace, 1, 0);
        row(now(Fragment_Type.class), R.id.lstPlace, 2, 1);
        View v = now(Fragment_ReguestTag_Screen.class);
        type(v, R.id.etNoOfTags, count);
        type(v, R.id.etDescription, description);
        click(v, R.id.btnSubmit);
    }

    @Test
    public void tagStockIsRequested() {
        merchant();
        // Counted before the request, since the table may already hold tags in transit.
        long incoming = tags("In Transit", "1369");
        requestTags("3", "For the Pune outlet");
        assertEquals("REQUEST TAG", text(now(Fragment_Merchant_Successful.class), R.id.screenTitle));
        // The three requested tags are added to the merchant's stock as In Transit.
        assertEquals(incoming + 3, tags("In Transit", "1369"));
        // The newest request row is the last one in the table.
        JsonObject req = server.state.table("tagrequests").get(server.state.table("tagrequests").size() - 1);
        assertEquals("21 1369 3", req.get("REQUESTTO").getAsString() + " " + req.get("TAGTYPEID").getAsString() + " " + req.get("NOOFTAG").getAsString());
    }

    @Test
    public void incomingTagsAreListed() {
        merchant();
        drawer(1);
        drawer(3);
        View first = stock(Frag_Accept_Tag_Screen1.class, 0);
        // The first stock row's type decides which type id to count: STICKER is 1368, anything
        // else 1369.
        String id = "STICKER".equals(text(first, R.id.tvTypeStock)) ? "1368" : "1369";
        long n = tags("In Transit", id);
        assertEquals(String.valueOf(n), text(first, R.id.tvStockCount));
        first.findViewById(R.id.view).performClick();
        // The second screen lists one row per tag in transit, so position n - 1, the last row,
        // must bind.
        stock(Frag_Accept_Tag_Screem2.class, (int) n - 1);
    }

    @Test
    public void myStockIsListedByType() {
        click(merchant(), R.id.btnMyStock);
        View first = stock(Fragment_MyStock_FirstPage.class, 0);
        assertEquals("STICKER " + tags("Available", "1368"), text(first, R.id.tvTypeStock) + " " + text(first, R.id.tvStockCount));
        first.findViewById(R.id.view).performClick();
        // The first Available sticker in table order must be the first row of the tag list.
        String t = server.state.table("tags").stream().filter(x -> "Available".equals(x.get("TagStatus").getAsString())
                && "1368".equals(x.get("TAGTYPEID").getAsString())).findFirst().get().get("tag_no").getAsString();
        assertEquals(t, text(stock(Fragment_MyStock_SecPage.class, 0), R.id.tvTypeStock));
    }

    /** A customer's car with a written tag, a preset of Rs. 300 and Rs. 800 in the wallet; the tag's number. */
    String taggedCar() {
        // The customer starts with 800 in the wallet; the pump tests compare the balance against
        // this.
        server.state.addUser(mob, "Ravi@1234", "1234", "Ravi", "Kumar", "C").balance = 800;
        // mob.substring(2) drops "98", so mobile 9812345678 gives tag FT12345678.
        String no = "MH14EF" + mob.substring(6), t = "FT" + mob.substring(2);
        // Kept in the car field so a test can change the preset after the first attempt.
        car = VehicleTxns.vehicle(server.state, mob, no, "1445", "3", "1");
        car.addProperty("PresetAmount", 300);
        server.state.table("tags").add(WalletServer.obj("tag_no", t, "TagStatus", "Assigned", "merchant", "9000000002", "TAGTYPEID", "1368", "vehicle", no));
        return t;
    }

    /** Top Up: the card reader reads the tag, the merchant asks pump P1 nozzle 1 with the T-PIN. */
    void pump(String tag, String tpin) {
        click(merchant(), R.id.tvTopUp);
        // The reader returns the tag number as if it had read it from the vehicle.
        cardReader("Read", new Intent().putExtra("vehicleTag", tag));
        View v = now(FragmentRead.class);
        type(v, R.id.etPumpNo, "P1");
        type(v, R.id.etNozzleNo, "1");
        type(v, R.id.etTPIN, tpin);
        type(v, R.id.etAmount, "250");
        click(v, R.id.btnSubmit);
    }

    @Test
    public void pumpIsAuthorisedForATagAndForCash() {
        pump(taggedCar(), "4321");
        assertEquals("Transaction initiated, Please lift Nozzle. ", text(now(FragmentSuccessfullScreen.class), R.id.tv1));
        // The preset of 300 is taken rather than the 250 typed: 800 - 300 = 500.
        assertEquals(500, server.state.user(mob).balance, 0.001);
        click(now(FragmentSuccessfullScreen.class), R.id.back);
        // Cash needs no tag or T-PIN; only pump, nozzle and amount are typed.
        click(now(Fragment_Merchant.class), R.id.tvCash);
        View v = now(FragmentRead.class);
        type(v, R.id.etPumpNo, "P1");
        type(v, R.id.etNozzleNo, "2");
        type(v, R.id.etAmount, "250");
        click(v, R.id.btnSubmit);
        now(FragmentSuccessfullScreen.class);
        List<JsonObject> held = server.state.table("preauths");
        // The newest pre-authorisation row holds the cash amount and its payment mode.
        assertEquals("250.00 99", held.get(held.size() - 1).get("AMOUNT").getAsString() + " " + held.get(held.size() - 1).get("FCCMOP").getAsString());
    }

    @Test
    public void fccSettingsAreSaved() {
        merchant();
        drawer(7);
        View v = now(Fragment_Setting.class);
        // An address with an octet above 255 is refused, and nothing is saved yet.
        type(v, R.id.etIpAddress, "192.168.1.300");
        click(v, R.id.btnSubmit);
        assertTrue(dialogText().contains("Please enter valid IP address."));
        String[] in = {"192.168.1.30", "8080", "fcc", "Fcc@123"};
        int[] ids = {R.id.etIpAddress, R.id.etPortNumber, R.id.etUserName, R.id.etPassword};
        for (int i = 0; i < 4; i++) {
            type(v, ids[i], in[i]);
        }
        click(v, R.id.btnSubmit);
        SharedPreferences p = app.getSharedPreferences("PREFERENCE", 0);
        // The four values are joined with spaces so one assertion checks all saved preferences
        // against the typed input.
        assertEquals(String.join(" ", in), p.getString("SERVER_IP", "") + " " + p.getString("SERVER_PORT", "") + " "
                + p.getString("SERVER_USERNAME", "") + " " + p.getString("SERVER_PASSWORD", ""));
        // After saving, the app returns to the dashboard.
        now(Fragment_Merchant.class);
    }

    @Test
    public void registeredCustomerIsNotEnrolledAgain() {
        merchant();
        drawer(0);
        click(now(Fragment_Enrollment.class), R.id.tvNewCustomer);
        View v = now(Frag_Merc_Regs_FirstScreen.class);
        // The seeded customer's mobile, already registered on the server.
        type(v, R.id.etdMobileNumber, "9000000001");
        type(v, R.id.etdEmail, "someone@wallet-service.example");
        click(v, R.id.btnNext);
        assertTrue(dialogText().contains("This mobile number is already registered."));
        // The refusal leaves the form open for another number.
        now(Frag_Merc_Regs_FirstScreen.class);
    }

    @Test
    public void merchantWithEmptyStockIsTold() {
        // A new merchant account with no tags, so the stock request comes back empty.
        server.state.addUser(mob, "Shop@1234", "1111", "New", "Outlet", "A");
        click(merchant(mob, "Shop@1234"), R.id.btnMyStock);
        assertTrue(dialogText().contains("There are no tags in your stock. Please request tags."));
    }

    @Test
    public void merchantsChangedPasswordSendsBackToLogin() {
        server.state.addUser(mob, "Shop@1234", "1111", "New", "Outlet", "A");
        ExpandableListView list = merchant(mob, "Shop@1234").findViewById(R.id.left_drawer);
        list.expandGroup(3);
        // Group 3 is expanded first, then its first child's flat position is computed, because
        // flat indexes shift with whichever groups are open.
        drawer(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)));
        View v = now(Fragment_ChangePwd.class);
        type(v, R.id.etdOldEnterPin, "Shop@1234");
        type(v, R.id.etdNewEnterPin, "Shop1234x");
        type(v, R.id.etdConfirmPin, "Shop1234x");
        click(v, R.id.btnSubmit);
        // Closing the success screen after a password change must lead to the login screen.
        click(now(FragmentSuccessfullScreen.class), R.id.back);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongTpinIsRefusedAndNoPresetAsksForABypass() {
        pump(taggedCar(), "0000");
        assertTrue(dialogText().contains("Invalid T-PIN."));
        // A wrong T-PIN takes nothing from the wallet.
        assertEquals(800, server.state.user(mob).balance, 0.001);
        // With no preset on the car the server's answer changes, and the app asks whether to
        // bypass.
        car.addProperty("PresetAmount", 0);
        View v = now(FragmentRead.class);
        type(v, R.id.etTPIN, "4321");
        click(v, R.id.btnSubmit);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // The cancel button of that dialog leads to the amount dialog.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.cancel_button);
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        type(amount.getWindow().getDecorView(), R.id.etdAmount, "120");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        now(FragmentSuccessfullScreen.class);
        // The typed 120 is taken instead of a preset: 800 - 120 = 680.
        assertEquals(680, server.state.user(mob).balance, 0.001);
    }

    /** The merchant's enrolment form for a new customer, with the names typed in. */
    View enrolmentForm() {
        merchant();
        // Opens the second enrolment screen directly with the arguments the first screen would
        // pass.
        View v = open(new Frag_Regs_NextScreen(), "MOBILE_NUMBER", mob, "EMAIL_ID", "anu" + mob + "@wallet-service.example");
        type(v, R.id.etdFirstName, "Anu");
        type(v, R.id.etdLastName, "Rao");
        return v;
    }

    @Test
    public void customerEnrolledWithoutAGenderHasNone() {
        View v = enrolmentForm();
        type(v, R.id.etdEnterPassword, "Anu@1234");
        ((CheckBox) v.findViewById(R.id.chkAboveEighteen)).setChecked(true);
        click(v, R.id.btnSubmit);
        type(now(Frag_Merc_EnterOtpScreen.class), R.id.mPinHiddenEditText, server.lastOtp(mob));
        click(now(Fragment_Confirm.class), R.id.btnSubmit);
        now(Fragment_Merchant_Successful.class);
        // No gender radio was chosen, so the stored gender is empty.
        assertEquals("", server.state.user(mob).gender);
    }

    @Test
    public void customerJustUnderEighteenIsRefused() {
        View v = enrolmentForm();
        // Two days short of the 18th birthday, typed as day-month-year without zero padding.
        LocalDate dob = LocalDate.now().minusYears(18).plusDays(2);
        type(v, R.id.txtDateOfBirth, dob.getDayOfMonth() + "-" + dob.getMonthValue() + "-" + dob.getYear());
        click(v, R.id.btnSubmit);
        // The form stays open after the refusal.
        assertTrue(dialogText().contains("at least 18 years"));
        now(Frag_Regs_NextScreen.class);
    }

    @Test
    public void tagTypesAreListedOnceOnReturn() {
        merchant();
        open(new Frag_TagNo_Screen(), "WHICHSCREEN", "Merch_AddVeh", "type", "1015");
        // Covering the tag screen with another and popping it makes the tag screen build its view
        // again.
        open(new Fragment_Setting());
        home.getSupportFragmentManager().popBackStack();
        // The spinner still holds two entries, so rebuilding the view did not add the tag types a
        // second time.
        assertEquals(2, ((Spinner) now(Frag_TagNo_Screen.class).findViewById(R.id.spinTagList)).getCount());
    }

    @Test
    public void merchantWithoutMobileRadioRequestsTagsAndSeesStock() {
        merchant();
        // Removes mobile network info, so the requests below run without it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        requestTags("1", "Tablet");
        now(Fragment_Merchant_Successful.class);
        home.onBackPressed();
        click(now(Fragment_Merchant.class), R.id.btnMyStock);
        stock(Fragment_MyStock_FirstPage.class, 0).findViewById(R.id.view).performClick();
        stock(Fragment_MyStock_SecPage.class, 0);
    }

    @Test
    public void stockDateIsCurrentAfterBackFromTheTagList() {
        click(merchant(), R.id.btnMyStock);
        stock(Fragment_MyStock_FirstPage.class, 0).findViewById(R.id.view).performClick();
        stock(Fragment_MyStock_SecPage.class, 0);
        String today = LocalDate.now().toString();
        // Added after the first stock page was shown, with today's date, so only a fresh load on
        // return can show it.
        server.state.table("tags").add(WalletServer.obj("tag_no", "FT1368" + mob, "TagStatus", "Available", "merchant", "9000000002", "TAGTYPEID", "1368", "AsOnDate", today, "vehicle", ""));
        home.onBackPressed();
        View v = now(Fragment_MyStock_FirstPage.class);
        // Coming back from the tag list must show the stock date as today.
        waitUntil(() -> text(v, R.id.tvDate).equals("Stock as on " + today));
    }
}
