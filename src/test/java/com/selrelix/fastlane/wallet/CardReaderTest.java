/*
 * Drives the Bluetooth card reader activity (LoyaltyMainActivity) under Robolectric against the
 * simulated RC663 reader, whose current card is the static RC663.card. @Before enables the default
 * adapter, puts this test's ISO14443 card on the reader and saves ADDR as the chosen device, so
 * each test begins with a reachable reader and a card. Tests start the reader either directly
 * through run() with a callFrom mode, or from a merchant screen, and then use reader() to pass the
 * reader's result back to the host so the host's next screen can be checked. The last tests cover
 * the BER-TLV parser, the padding of tag numbers to one block, and the paths that cancel.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.datecs.pinpad.rfid.ISO14443Card;
import com.datecs.pinpad.rfid.ISO15693Card;
import com.datecs.pinpad.rfid.RC663;
import com.selrelix.fastlane.wallet.Device_Bundle.DeviceActivity;
import com.selrelix.fastlane.wallet.Device_Bundle.LoyaltyMainActivity;
import com.selrelix.fastlane.wallet.Device_Bundle.tlv.BerTlv;
import com.selrelix.fastlane.wallet.Device_Bundle.tlv.Tag;
import com.selrelix.fastlane.wallet.Device_Bundle.util.HexUtil;
import com.selrelix.fastlane.wallet.Merchant.Frag_TagNo_Screen;
import com.selrelix.fastlane.wallet.Merchant.FragmentRead;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.List;

/** The Bluetooth tag writer from the merchant screens: connect, read a tag, write a tag; then their rules. */
public class CardReaderTest extends AppTest {
    static final String ADDR = "00:11:22:33:44:55";
    /**
     * JUnit builds a new test object for each test, so each test gets its own card. A tag number
     * written in one test is never seen by another, while a write and a later read within one test
     * share the same card.
     */
    ISO14443Card card = new ISO14443Card(new byte[] {1, 2, 3, 4});
    ActivityHomeScreen home;

    @Before
    public void device() {
        // Enabled first so the reader takes the connect path and does not ask the system to turn
        // Bluetooth on; noCardOrNoDeviceCancels switches it off to reach that branch.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The reader uses whatever card sits in this static field, so the cancel tests simulate an
        // empty or foreign card by replacing it.
        RC663.card = card;
        SaveUtils.saveBluetoothAddress("PREF", app, "BT_ADDRESS", ADDR);
    }

    /** Runs the reader on the intent the host started for a result, and hands its result back to the host. */
    LoyaltyMainActivity reader(Activity host) {
        // Uses the very intent the host started, so the result is delivered against the request
        // the host is waiting on.
        Intent i = shadowOf(host).getNextStartedActivityForResult().intent;
        LoyaltyMainActivity r = start(LoyaltyMainActivity.class, i);
        // The result code and intent are final only once the reader is finishing, so they are read
        // after this wait and not before.
        waitUntil(r::isFinishing);
        shadowOf(host).receiveResult(i, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        return r;
    }

    /**
     * Starts the reader with no host. callFrom picks the mode (Write, Read or ConnectBluetooth in
     * these tests), and TagNo is the number to write, null when only reading.
     */
    LoyaltyMainActivity run(String mode, String tagNo) {
        LoyaltyMainActivity r = start(LoyaltyMainActivity.class, new Intent().putExtra("callFrom", mode).putExtra("TagNo", tagNo));
        waitUntil(r::isFinishing);
        return r;
    }

    View merchant() {
        // Also stores the home activity in the field that later reader(home) calls take their
        // started intent from, so this must run before any reader() call.
        home = homeAs("9000000002", "Merchant@1234", Fragment_Merchant.class);
        return shown(home, R.id.container).getView();
    }

    @Test
    public void connectsTagWriterFromDrawer() {
        BluetoothDevice dpp = ShadowBluetoothDevice.newInstance(ADDR);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(dpp));
        ((ExpandableListView) merchant().findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        // Row 6 of the merchant drawer asks the reader to connect, and the intent carries callFrom
        // ConnectBluetooth.
        Intent i = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("ConnectBluetooth", i.getStringExtra("callFrom"));
        LoyaltyMainActivity r = start(LoyaltyMainActivity.class, i);
        // Before connecting, the reader starts the device picker for a result. The picker lists
        // the bonded devices, which here is only dpp, so row 0 is ADDR.
        Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
        DeviceActivity d = start(DeviceActivity.class, pick);
        ((ListView) d.findViewById(R.id.lvDevices)).performItemClick(null, 0, 0);
        // The picker's result must be fed to the reader by hand. Only then does the reader finish,
        // which is why the wait comes after this line.
        shadowOf(r).receiveResult(pick, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitUntil(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        // The saved preference holds the picked address. It equals what @Before saved, so the
        // check holds as long as the pick leaves ADDR in place.
        assertEquals(ADDR, SaveUtils.getBluetoothAddress("PREF", app, "BT_ADDRESS", ""));
    }

    @Test
    public void topUpReadsTag() throws Exception {
        // Writes the number onto this test's card first, so the read started by top-up finds a
        // tag.
        run("Write", "FT13680007");
        click(merchant(), R.id.tvTopUp);
        reader(home);
        // The host reacts to the read result by opening FragmentRead, which shows the number it
        // was given.
        waitForScreen(home, R.id.container, FragmentRead.class);
        assertEquals("FT13680007", ((TextView) shown(home, R.id.container).getView().findViewById(R.id.tvTagNo)).getText().toString());
    }

    @Test
    public void tagNoScreenWritesTag() throws Exception {
        merchant();
        Bundle b = new Bundle();
        // Arguments of the add-vehicle flow: the tag number screen reads WHICHSCREEN and the
        // vehicle details from them.
        for (String[] kv : new String[][] {{"WHICHSCREEN", "Merch_AddVeh"}, {"type", "1015"}, {"make", "Maruti"}, {"vehNo", "KA01AB1234"}, {"CustMob", "9000000001"}}) {
            b.putString(kv[0], kv[1]);
        }
        Frag_TagNo_Screen s = new Frag_TagNo_Screen();
        s.setArguments(b);
        View v = host(home, s);
        type(v, R.id.etdTagNo, "FT13680009");
        click(v, R.id.btnSubmit);
        // reader() returns the reader activity; RESULT_OK means the write went through.
        assertEquals(Activity.RESULT_OK, shadowOf(reader(home)).getResultCode());
        waitForScreen(home, R.id.container, Fragment_Confirm.class);
        assertEquals("FT13680009", ((TextView) shown(home, R.id.container).getView().findViewById(R.id.tvEmail)).getText().toString());
        // Reads the card straight back, bypassing the app, after authenticating block 20 with key
        // type A.
        card.authenticate('A', 20, new byte[6]);
        // Ten characters, left-padded with six spaces, fill exactly one sixteen-byte block.
        assertEquals("      FT13680009", new String(card.read16(20)));
    }

    @Test
    public void berTlvParsing() {
        // 6F has the constructed bit set and length 06, so its value is 5F 24 03 25 12 31. 5A uses
        // a long-form length: 81 means one length byte follows, and that byte is 02, so the value
        // is 12 34. Inside, 5F has its low five bits all set, so the tag runs on to 5F24, with
        // length 03 and value 25 12 31.
        List<BerTlv> l = BerTlv.createList(HexUtil.hexStringToByteArray("6F 06 5F 24 03 25 12 31 5A 81 02 12 34", ' '));
        assertEquals(2, l.size());
        assertTrue(l.get(0).getTag().isConstructed());
        assertEquals("5F 24 03 25 12 31", l.get(0).getValueAsHexString());
        assertEquals("25 12 31", HexUtil.byteArrayToHexString(BerTlv.createMap(l.get(0).getValue()).get(new Tag(0x5f24))));
        assertFalse(l.get(1).getTag().isConstructed());
        assertEquals("12 34", l.get(1).getValueAsHexString());
        // Each input must throw IllegalArgumentException. 5A 03 12 declares three value bytes but
        // has one. 5F needs a second tag byte that is not there. 5A 85 uses five length bytes,
        // which the parser refuses even though they encode 1 and one value byte follows.
        for (String bad : new String[] {"5A 03 12", "5F", "5A 85 00 00 00 00 01 00"}) {
            try {
                BerTlv.createList(HexUtil.hexStringToByteArray(bad, ' '));
                // Reached only when parsing succeeded, which fails the test and names the input.
                throw new AssertionError(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void tagNumberIsPaddedToOneBlockAndBackFromHex() {
        // padTo16 left-pads with spaces to one sixteen-character block, matching what the card
        // test reads back.
        String padded = new LoyaltyMainActivity().padTo16("AB12");
        assertEquals(16, padded.length());
        assertEquals("41 42 31 32", HexUtil.byteArrayToHexString("AB12".getBytes()));
        // Turns the padded text into spaced hex and back to check that hexToASCII reverses the hex
        // form. The line before shows that form: AB12 becomes 41 42 31 32.
        assertEquals(padded, LoyaltyMainActivity.hexToASCII(HexUtil.byteArrayToHexString(padded.getBytes())));
        // Leading spaces survive: 20 decodes to a space, so " AB" and not "AB".
        assertEquals(" AB", LoyaltyMainActivity.hexToASCII("20 41 42"));
    }

    @Test
    public void noCardOrNoDeviceCancels() throws Exception {
        RC663.card = null;
        LoyaltyMainActivity r = start(LoyaltyMainActivity.class, new Intent().putExtra("callFrom", "Read"));
        // With no card, the reader has to give up by itself. The test sleeps nine seconds before
        // polling for the reader to finish.
        Thread.sleep(9000);
        waitUntil(r::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());
        // An address no bonded device has; the reader cancels and does not wait for a card.
        SaveUtils.saveBluetoothAddress("PREF", app, "BT_ADDRESS", "no device");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(run("Read", null)).getResultCode());
        // With Bluetooth off, the reader's first step is to ask the system to enable it, so the
        // check is on the started intent, not on a result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        r = start(LoyaltyMainActivity.class, new Intent().putExtra("callFrom", "Read"));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(r).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void otherCardIsLeftUntouchedAndCancels() throws Exception {
        ISO15693Card other = new ISO15693Card(new byte[] {5, 6, 7, 8});
        RC663.card = other;
        // A card of the other standard (ISO 15693) is not used by the reader, which cancels.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(run("Read", null)).getResultCode());
        // The first block still reads as four zero bytes, so the reader wrote nothing to this
        // card.
        assertArrayEquals(new byte[4], other.read(0, 1));
    }
}
