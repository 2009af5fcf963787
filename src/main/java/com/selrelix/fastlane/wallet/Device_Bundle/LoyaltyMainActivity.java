/*
 * Connects an Android device to a Bluetooth pinpad and reads or writes a 16-byte value on a
 * contactless card. onCreate connects through ConnectToDevice, using the saved address, or
 * DeviceActivity first picks one. Login and ConnectBluetooth modes end there. Read and Write modes
 * go on to initPinpad, then readCard. readCard waits up to ten seconds for a card, and
 * processContactlessCard handles it. Each pinpad step runs through invokeHelper on a worker thread
 * behind a modal dialog. The step then calls setResult and finish to return the outcome to the
 * caller.
 */
package com.selrelix.fastlane.wallet.Device_Bundle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.datecs.pinpad.Barcode;
import com.datecs.pinpad.DeviceInfo;
import com.datecs.pinpad.Pinpad;
import com.datecs.pinpad.PinpadException;
import com.datecs.pinpad.rfid.ContactlessCard;
import com.datecs.pinpad.rfid.FeliCaCard;
import com.datecs.pinpad.rfid.ISO14443Card;
import com.datecs.pinpad.rfid.ISO15693Card;
import com.datecs.pinpad.rfid.RC663;
import com.datecs.pinpad.rfid.STSRICard;
import com.selrelix.fastlane.wallet.Device_Bundle.tlv.BerTlv;
import com.selrelix.fastlane.wallet.Device_Bundle.tlv.Tag;
import com.selrelix.fastlane.wallet.Device_Bundle.util.CryptoUtil;
import com.selrelix.fastlane.wallet.Device_Bundle.util.HexUtil;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.SaveUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class LoyaltyMainActivity  extends AppCompatActivity {

    public static final String LOG_TAG = "ContactlessDemo";

    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_DEVICE = 2;
    /**
     * Comes from the PinpadManager singleton, so the connection it holds is shared with any other
     * user of getInstance; onDestroy disconnects it.
     */
    private PinpadManager mLoyaltyPinpadManager;
    private ScrollView mLogScrollView;
    private TextView mLogView;
    /**
     * Static, so the last initialised ISO14443 card stays reachable from outside this activity
     * after processContactlessCard stores it.
     */
    public static ISO14443Card card;
    /**
     * Set from the saved preference, or from the "address" extra that DeviceActivity returns.
     * ConnectToDevice connects to this value and saves it once the connection succeeds.
     */
    String bt_address;
    /**
     * Shared between ConnectToDevice, which creates and shows it, and onDestroy, which dismisses
     * it if the activity ends while a connect is still running.
     */
    ProgressDialog connectDialog;

    // Caller mode (Read, Write, Login or ConnectBluetooth) and the tag number to write
    String CallFrom;
    String tagNo;

    /**
     * Reads the mode extras and the saved address, then picks one of three starts. If Bluetooth is
     * missing, it shows a toast and finishes. If Bluetooth is off, it asks to enable it and
     * continues in onActivityResult. If Bluetooth is on, it connects directly or lets the user
     * pick a device first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers must pass extra "callFrom" (Read, Write, Login or ConnectBluetooth); Write also
        // passes "TagNo". Both strings are used later without null checks.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        CallFrom=bundle.getString("callFrom");
        tagNo=bundle.getString("TagNo");
        bt_address=SaveUtils.getBluetoothAddress("PREF",LoyaltyMainActivity.this, "BT_ADDRESS", "");
        // Get pinpad manager singleton instance
        mLoyaltyPinpadManager = PinpadManager.getInstance(this);
        // Set listeners
        mLoyaltyPinpadManager.setOnConnectionClosedListener(new PinpadManager.OnConnectionClosedListener() {

            @Override
            public void OnConnectionClosed() {
                // Check if activity is finished.
                if (!isFinishing()) {
                    // Notify user about connection is closed unexpectedly.
                    showToast(getString(R.string.msg_pinpad_connection_is_closed));
                }
            }
        });

        // getDefaultAdapter returns null on hardware without Bluetooth, which is the only case
        // that ends the activity here without a result.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {

            if (adapter.isEnabled()) {
                bt_address=SaveUtils.getBluetoothAddress("PREF",LoyaltyMainActivity.this, "BT_ADDRESS", "");
                // A non-empty saved address skips DeviceActivity and connects at once; an empty
                // one (the default "") sends the user to pick a device.
                if(bt_address!=null && !bt_address.isEmpty()){
                    ConnectToDevice connect = new ConnectToDevice();
                    connect.execute();
                }else {
                    waitForDevice();
                }


            } else {
                enableBluetooth();
            }

        } else {
            Toast.makeText(this, R.string.msg_bluetooth_is_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Runs on every exit, including the many finish calls made after a card operation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity window goes away would leak that window, so it
        // is dismissed first.
        if(connectDialog!=null && connectDialog.isShowing()){
            connectDialog.dismiss();
        }
        /*
        Remove all listeners, disconnect and
        release the instance of PinpadManager object
         */
        mLoyaltyPinpadManager.setOnConnectionClosedListener(null);
        mLoyaltyPinpadManager.disconnect();
    }

    /**
     * Handles the results of the two activities this class starts, told apart by REQUEST_ENABLE_BT
     * and REQUEST_DEVICE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // After the user turns Bluetooth on, the flow is the same as an onCreate with
            // Bluetooth already enabled. An empty saved address means a device must be picked
            // first. Refusing to enable Bluetooth finishes without setting a result.
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    if(bt_address.equalsIgnoreCase("")){
                        waitForDevice();
                    } else {
                        ConnectToDevice connect = new ConnectToDevice();
                        connect.execute();
                    }
                } else {
                    finish();
                }
                break;

            case REQUEST_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    clearLog();

                      // Login mode needs only a chosen device. It returns OK without initialising
                      // the pinpad. The other modes connect to the picked address (the pinpad is
                      // not connected yet), which ConnectToDevice saves once the link holds.
                      if(CallFrom.equalsIgnoreCase("Login")){
                          setResult(Activity.RESULT_OK);
                          finish();
                      }else {
                          bt_address=data.getStringExtra("address");
                          new ConnectToDevice().execute();
                      }

                } else {
                    // Leaving the device picker cancels the whole flow, and the caller receives
                    // RESULT_CANCELED with an empty intent.
                    Log.d(LOG_TAG, "Pairing canceled");
                    Intent it = new Intent();
                    setResult(Activity.RESULT_CANCELED, it);
                    finish();
                }
                break;
        }
    }

    /**
     * The system asks the user to turn Bluetooth on; the answer comes back to onActivityResult
     * under REQUEST_ENABLE_BT.
     */
    private void enableBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, REQUEST_ENABLE_BT);
    }

    /**
     * startActivityForResult is posted to the UI thread, so this can be called from any thread.
     * The chosen address comes back as the "address" extra under REQUEST_DEVICE.
     */
    private void waitForDevice() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getApplicationContext(), DeviceActivity.class);
                startActivityForResult(i, REQUEST_DEVICE);
            }
        });
    }

    private void appendError(String text) {
    }

    /**
     * Posts the toast to the UI thread, because callers such as the connection-closed listener and
     * the worker threads may not be on it.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void appendWarning(String text) {
    }

    /**
     * Adds text to a log view in a given colour and optional bold, and writes it to logcat first.
     * The span covers only the newly appended range.
     */
    private void appendColoredText(final TextView textView, final ScrollView scrollView, final String text, final int color, final boolean bold) {
        Log.v(LOG_TAG, text);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Text lengths before and after the append give the span range. For example,
                // appending "abc" to a 10-character log spans 10 to 13. TextView.append switches
                // the view to an editable buffer, which is why the cast to Spannable holds.
                int start = textView.getText().length();
                textView.append(text);
                int end = textView.getText().length();
                Spannable spannableText = (Spannable) textView.getText();
                spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);

                if (bold) {
                    spannableText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, 0);
                }

                // The scroll is posted so that it runs after the view has laid out the new text;
                // scrolling at once would stop short of the last line.
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
    }

    private void appendLog(String text, boolean bold) {
    }

    private void appendLog(String text) {
        appendLog(text, false);
    }

    private void clearLog() {
    }

    /**
     * Prints a BER-TLV list recursively, indenting each nesting level by two more spaces.
     * Primitive tags print as "tag, value-hex". Constructed tags print as "tag(C): " and then
     * their parsed children.
     */
    private void appendTag(String prefix, List<BerTlv> list) {
        for (BerTlv tlv : list) {
            Tag t = tlv.getTag();
            // A constructed tag's value is itself a TLV list. For example, a constructed tag 6f
            // prints "6f(C): " and then its children, indented under it.
            if (t.isConstructed()) {
                String tag = Integer.toHexString(t.toIntValue()) + "(C): ";
                try {
                    List<BerTlv> list2 = BerTlv.createList(tlv.getValue());
                    appendLog(prefix + tag + "\n");
                    appendTag("  " + prefix, list2);
                } catch (Exception e) {
                    // If the constructed value does not parse as TLV, its raw bytes are printed as
                    // hex on the same line instead of children.
                    appendLog(prefix + tag + HexUtil.byteArrayToHexString(tlv.getValue()) + "\n");
                }
                continue;
            }

            String tag = Integer.toHexString(t.toIntValue()) + ", " + tlv.getValueAsHexString();
            appendLog(prefix + tag + "\n");
        }
    }

    /**
     * Turns a pinpad status code into a display string. For example, 0x15 gives "PRESENT CARD",
     * and an unlisted 0x42 falls to the default as "N/A 66".
     */
    private String getMessageAsString(int code) {
        switch (code) {
            default:
                return "N/A " + code;

            case 0x00:
                return "NOT WORKING";

            case 0x03:
                return "APPROVED";

            case 0x07:
                return "DECLINED";

            case 0x0F:
                return "ERROR PROCESSING";

            case 0x10:
                return "REMOVE CARD";

            case 0x09:
                return "PLEASE ENTER PIN";

            case 0x14:
                return "IDLE";

            case 0x15:
                return "PRESENT CARD";

            case 0x16:
                return "PROCESSING";

            case 0x17:
                return "CARD READ OK REMOVE";

            case 0x18:
                return "TRY OTHER INTERFACE";

            case 0x19:
                return "CARD COLLISION";

            case 0x1A:
                return "SIGN APPROVED";

            case 0x1B:
                return "ONLINE AUTHORISATION";

            case 0x1C:
                return "TRY OTHER CARD";

            case 0x1D:
                return "INSERT CARD";

            case 0x1E:
                return "CLEAR DISPLAY";

            case 0x20:
                return "SEE PHONE";

            case 0x21:
                return "PRESENT CARD AGAIN";

            // Unlike the default branch, 0xFF returns "N/A" with no code appended.
            case 0xFF:
                return "N/A";

        }
    }

    /**
     * One pinpad step for invokeHelper. It runs on a worker thread and receives the connected
     * Pinpad and the dialog shown for it.
     */
    private interface MethodInvoker {
        void invoke(Pinpad pinpad, ProgressDialog dialog) throws PinpadException, IOException, TransactionException;
    }

    /**
     * Shows a non-cancelable wait dialog, which needs the UI thread. It then runs the invoker on a
     * new thread so that blocking pinpad I/O stays off the UI thread. Each exception type ends
     * differently, and the dialog is dismissed in every case.
     */
    private void invokeHelper(final MethodInvoker invoker) {
        Log.e("Invoke","InvokeHelper");
        // Non-cancelable so the user cannot dismiss it while the worker still talks to the pinpad.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.msg_please_wait));
        dialog.show();

        //getting the reference of the pinpad object
        final Pinpad pinpad = mLoyaltyPinpadManager.getPinpad();

        // The Pinpad reference is taken before the thread starts, so the worker uses whatever
        // pinpad the manager held at call time.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    invoker.invoke(pinpad, dialog);
                } catch (PinpadException e) {
                    e.printStackTrace();

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);

                    String error = sw.toString();
                    appendError("\nPINPAD ERROR: " + error + "\n\n");
                    // A pinpad-level failure ends the whole flow with RESULT_CANCELED after the
                    // stack trace is captured as text.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O failure drops the connection, and the connection-closed listener then
                    // tells the user, but this branch sets no result.
                    mLoyaltyPinpadManager.disconnect();
                } catch (TransactionException e) {
                    e.printStackTrace();
                    // A transaction failure leaves the activity open, with neither a result nor a
                    // disconnect.
                    appendWarning("\nTRANSACTION ERROR: " + e.getMessage() + "\n\n");
                } finally {
                    // Runs after success and after each caught failure, so the wait dialog never
                    // stays on screen.
                    dialog.dismiss();
                }
            }
        });

        t.start();
    }

    /*
    * When pinpad is connected and its object is created then the first step is init pinpad
    *
    * This method make the intial setup of pinpad
    * */
    private void initPinpad() {
        // Runs once right after a successful connect. It reads the device identity, resets the
        // display, syncs the clock to the phone, enables events and registers the barcode
        // listener. Only after all that does it start the card read.
        appendLog("*** Init Pinpad ***\n", true);
        invokeHelper(new MethodInvoker() {

            @Override
            public void invoke(Pinpad pinpad, ProgressDialog dialog) throws PinpadException, IOException, TransactionException {
                // Get device information
                appendLog("\ufffd Connection established\n");
                appendLog("  Bluetooth name: " + mLoyaltyPinpadManager.getBluetoothName() + "\n");
                appendLog("  Bluetooth addr: " + mLoyaltyPinpadManager.getBluetoothAddress() + "\n");

                appendLog("\ufffd Get device information\n");
                DeviceInfo deviceInfo = pinpad.getIdentification();
                appendLog("  Serial number: " + deviceInfo.getDeviceSerialNumber() + "\n");
                appendLog("  Firmware name: " + deviceInfo.getFirmwareName() + "\n");
                appendLog("  Application name: " + deviceInfo.getApplicationName() + "\n");
                appendLog("  Application version: " + deviceInfo.getApplicationVersion() + "\n");

                appendLog("\ufffd Init display\n");
                PinpadHelper.initScreen(pinpad);

                appendLog("\ufffd Set time\n");
                // Uses the phone's current local time.
                pinpad.sysSetDate(Calendar.getInstance());

                // Enable barcode
                appendLog("\ufffd Enable events\n");
                pinpad.sysEnableEvents(32);
                // The listener is called when the pinpad reports a barcode, and it then fetches
                // the data with a separate request.
                pinpad.setBarcodeListener(new Pinpad.BarcodeListener() {

                    @Override
                    public void onBarcodeRead() {
                        Barcode barcode;
                        try {
                            // If fetching the barcode fails, the event is dropped after printing
                            // the trace.
                            barcode = pinpad.barGetBarcodeData();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        appendLog("\ufffd Barcode: (" + barcode.getTypeString() + ") " + barcode.getDataString() + "\n");
                    }

                });


                appendLog("\ufffd Pinpad is ready.\n\n");
                // readCard creates a ProgressDialog in invokeHelper, so it is posted to the UI
                // thread rather than called from this worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readCard();
                    }
                });
            }
        });
    }

    /**
     * <p>This method is to read the card when it's presented</p>
     */
    private void readCard() {
        // Turns on the RC663 contactless reader and blocks the worker for up to ten seconds
        // waiting for a card. A detected card is handled in the listener. A timeout shows the
        // pinpad's timeout screen and cancels. The try-with-resources closes the reader either
        // way.
        appendLog("*** Read card ***\n", true);

        invokeHelper(new MethodInvoker() {

            @Override
            public void invoke(final Pinpad pinpad, final ProgressDialog dialog) throws PinpadException, IOException, TransactionException {
                // Show present card image on pinpad
                try (final RC663 rc663 = new RC663(pinpad)) {
                    // A one-element array lets the anonymous listener change a flag that this
                    // method reads, because captured locals must be effectively final. The array
                    // is also the monitor for wait and notify.
                    final boolean[] cardWasDetected = {false};
                    try {
                        // Failing to show the present-card screen is only printed; the reader is
                        // still enabled below.
                        PinpadHelper.presentCard(pinpad);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (TransactionException e) {
                        e.printStackTrace();
                    }

                    /*
                    * The card listener is called by the Pinpad SDK when a card is
                    * detected, and processes the card
                    * */

                    rc663.setCardListener(new RC663.CardListener() {
                        @Override
                        public void onCardDetect(ContactlessCard card) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                            try {
                                PinpadHelper.processingCard(pinpad);
                                processContactlessCard(card, pinpad);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (TransactionException e) {
                                e.printStackTrace();
                            }

                            // The card counts as detected even when processing fails, so the
                            // timeout branch does not run after a card was seen.
                            cardWasDetected[0] = true;
                            synchronized (cardWasDetected) {
                                cardWasDetected.notify();
                            }
                        }
                    });

                    // The listener is set before enabling the reader, so a card that is already on
                    // the reader cannot arrive with no listener.
                    rc663.enable();

                    synchronized (cardWasDetected) {
                        try {
                            // Waits at most 10000 ms. A notify from the listener wakes the wait
                            // early, and an interrupt only prints the trace and goes on to the
                            // flag check.
                            cardWasDetected.wait(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Still false after the wait means no listener call came in time, so the
                    // pinpad shows its timeout screen and the caller gets RESULT_CANCELED.
                    if (!cardWasDetected[0]) {
                        appendWarning("No card detected");

                        PinpadHelper.cardReadTimeout(pinpad);
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                    // Runs after success and after timeout, so the reader is turned off before the
                    // resource is closed.
                    rc663.disable();
                }
            }
        });
    }

    /*
    * Process the detected card: write or read the tag on it
    * */
    private void processContactlessCard(ContactlessCard card, Pinpad pinpad) throws IOException {
        // Runs on the reader's listener thread. For an ISO14443 card it authenticates block 20
        // with the default key, then writes or reads it depending on the mode. Other card types
        // cancel in Read and Write modes. In any other mode they get a sample read or write.
        appendLog("  Card detected\n");

        if (card instanceof ISO14443Card) {

            // Assigns the static field, so the card stays reachable after this call returns.
            this.card = (ISO14443Card) card;
            // Ends the activity cancelled. The listener still marks the card
            // as detected, so the timeout path does not run.
            if (!this.card.initialize()) {
                // Initializing failed.
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }

            HexUtil.byteArrayToHexString(this.card.uid);

            //Default Key for Read and Write of the card
            byte[] initialBlock2 = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                    (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

                try {

                    // Write stores the tag number in block 20. For example, "KA01" is padded to
                    // twelve spaces followed by "KA01", then sent as 16 bytes. This assumes a
                    // single-byte-per-character default charset and at most 16 characters.
                    if (CallFrom.equalsIgnoreCase("Write")) {
                        String paddedTagNo=padTo16(tagNo);
                        byte[] data = paddedTagNo.getBytes();
                        // Each access is preceded by authenticate on block 20 with the six-byte
                        // key above, passing 'H' as the first argument.
                        this.card.authenticate('H', 20, initialBlock2);
                        this.card.write16(20, data);

                        Intent i=new Intent();
                        setResult(Activity.RESULT_OK);
                        finish();

                    } else if (CallFrom.equalsIgnoreCase("Read")) {
                        // Read gets the 16 bytes of block 20 and turns their hex text back into
                        // characters, so the spaces that padTo16 added in Write mode are still in
                        // the string.
                        this.card.authenticate('H', 20, initialBlock2);
                        byte[] data = this.card.read16(20);
                        appendLog("Data on card: " + hexToASCII(HexUtil.byteArrayToHexString(data)) + "\n");
                        Intent i=new Intent();
                        // The caller receives the card text in the "vehicleTag" extra together
                        // with RESULT_OK.
                        i.putExtra("vehicleTag",hexToASCII(HexUtil.byteArrayToHexString(data)));
                        setResult(Activity.RESULT_OK,i);
                        finish();
                    }
                } catch (IOException e) {
                    Log.e("ERROR", "" + e);
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Transaction Aborted in processing card",Toast.LENGTH_LONG).show();
                        }
                    });
                    // Any card I/O failure in the read or write shows a toast and the pinpad's
                    // aborted screen, then returns RESULT_CANCELED.
                    PinpadHelper.showAborted(pinpad);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }


        } else if (CallFrom.equalsIgnoreCase("Read") || CallFrom.equalsIgnoreCase("Write")) {
            // Read and Write only handle ISO14443 cards; any other card type ends the flow
            // cancelled.
            appendWarning("  Unsupported card\n");
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (card instanceof ISO15693Card) {
            // This and the branches below run only when CallFrom is neither Read nor Write, and
            // each one writes and reads back fixed sample bytes.
            ISO15693Card card2 = (ISO15693Card) card;

            appendLog("  ISO15 card: " + HexUtil.byteArrayToHexString(card2.uid) + "\n");
            appendLog("  Block size: " + card2.blockSize + "\n");
            appendLog("  Max blocks: " + card2.maxBlocks + "\n");

            // A block size of 0 skips the block calls entirely.
            if (card2.blockSize > 0) {
                try {
                    card2.getBlocksSecurityStatus(0, 16);
                    card2.write(0, new byte[] {0,1,2,3});
                    card2.read(0, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (card instanceof FeliCaCard) {
            FeliCaCard card2 = (FeliCaCard) card;

            appendLog("  FeliCa card: " + HexUtil.byteArrayToHexString(card2.uid) + "\n");

            try {
                // Writes the 16 bytes 0 to 15 at the given address and block 0, then reads one
                // block back. The read result is not used.
                card2.write(0x0900, 0, new byte[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});
                card2.read(0x0900, 0, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (card instanceof STSRICard) {
            STSRICard card2 = (STSRICard) card;

            appendLog("  STSRI card: " + HexUtil.byteArrayToHexString(card2.uid) + "\n");
            appendLog("  Block size: " + card2.blockSize + "\n");

            try {
                // Writes four bytes to block 8 and reads it back; errors are only printed.
                card2.writeBlock(8, new byte[] {0,1,2,3});
                card2.readBlock(8);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The fallback for any other contactless card type only shows its UID.
            appendLog("  Contactless card: " + HexUtil.byteArrayToHexString(card.uid));
        }
    }

    /*
    * Keys and key slots loaded into the pinpad
    * */
    private byte[] HMK = decode("1A C4 F2 34 79 CD 8F 23 0B C4 9D 2C 98 C8 91 EA");
    private int HMK_INDEX = 0;

    /**
     * Each key is a 16-byte value written as spaced hex, with an integer slot index beside it. The
     * key-encryption keys are wrapped under HMK, and each working key is wrapped under its own
     * key-encryption key in loadKeys.
     */
    private byte[] KEK_DUKPT = decode("10 11 12 13 14 15 16 17 18 19 1A 1B 1C 1D 1E 1F");
    private int KEK_DUKPT_INDEX = 1;

    private byte[] KEK_DATA = decode("20 21 22 23 24 25 26 27 28 29 2A 2B 2C 2D 2E 2F");
    private int KEK_DATA_INDEX = 2;

    private byte[] KEK_PIN = decode("30 31 32 33 34 35 36 37 38 39 3A 3B 3C 3D 3E 3F");
    private int KEK_PIN_INDEX = 3;

    private byte[] KEY_IPEK = decode("A0 A1 A2 A3 A4 A5 A6 A7 A8 A9 AA AB AC AD AE AF");
    private int KEY_IPEK_INDEX = 0;

    private byte[] KEY_DATA = decode("B0 B1 B2 B3 B4 B5 B6 B7 B8 B9 BA BB BC BD BE BF");
    private int KEY_DATA_INDEX = 11;

    private byte[] KEY_PIN = decode("C0 C1 C2 C3 C4 C5 C6 C7 C8 C9 CA CB CC CD CE CF");
    private int KEY_PIN_INDEX = 12;

    static final String HEXES = "0123456789ABCDEF";

    /**
     * Takes two hex digits from every third character, so it expects byte pairs separated by one
     * character. For example, "41 42" gives "AB". A string without separators is misread, and a
     * trailing single digit makes substring throw.
     */
    public static String hexToASCII(String hex) {
        StringBuilder output = new StringBuilder("");

        // The loop steps by 3 to skip the separator after each pair; the last pair needs no
        // separator behind it.
        for (int i = 0; i < hex.length(); i += 3) {
            String str = hex.substring(i, i+2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * Left-pads with spaces to exactly 16 characters, matching the 16-byte block that write16
     * stores. For example, "AB12" gives twelve spaces followed by "AB12".
     */
    public String padTo16(String data) {
        StringBuilder hex = new StringBuilder();
        // The literal holds 16 spaces, so substring(length) leaves 16 minus length spaces. Input
        // longer than 16 makes substring throw StringIndexOutOfBoundsException.
        hex.append("                ".substring(data.length()));
        hex.append(data);
        return hex.toString();
    }




    /**
     * Deletes slots 1 through 48, then loads three key-encryption keys wrapped under HMK and three
     * working keys wrapped under those, and saves them to flash. The order matters, because the
     * pinpad must already hold a key-encryption key before a key wrapped under it arrives.
     */
    private void loadKeys() {
        appendLog("*** Load keys ***\n", true);

        invokeHelper(new MethodInvoker() {

            @Override
            public void invoke(Pinpad pinpad, ProgressDialog dialog) throws PinpadException, IOException, TransactionException {
                PinpadHelper.showBusy(pinpad);

                appendLog("\ufffd Remove all keys\n");
                // The loop covers indexes 1 to 48, so slot 0, where HMK_INDEX points, is left in
                // place to unwrap the next three keys.
                for (int i = 1; i < 49; i++) {
                    pinpad.cryptoDeleteKey(i);
                }

                appendLog("\ufffd Load DUKPT KEK key\n");
                // Arguments are the wrapping slot, the target slot, a per-key numeric argument, 1,
                // and the key encrypted with 3DES ECB under the wrapping key.
                pinpad.cryptoExchangeECBKey(HMK_INDEX, KEK_DUKPT_INDEX, 8, 1, CryptoUtil.encrypt3DESECB(HMK, KEK_DUKPT));

                appendLog("\ufffd Load data KEK key\n");
                pinpad.cryptoExchangeECBKey(HMK_INDEX, KEK_DATA_INDEX, 2, 1, CryptoUtil.encrypt3DESECB(HMK, KEK_DATA));

                appendLog("\ufffd Load PIN KEK key\n");
                pinpad.cryptoExchangeECBKey(HMK_INDEX, KEK_PIN_INDEX, 4, 1, CryptoUtil.encrypt3DESECB(HMK, KEK_PIN));

                appendLog("\ufffd Load DUKPT key\n");
                pinpad.cryptoExchangeECBKey(KEK_DUKPT_INDEX, KEY_IPEK_INDEX, 24, 1, CryptoUtil.encrypt3DESECB(KEK_DUKPT, KEY_IPEK));

                appendLog("\ufffd Load data key\n");
                pinpad.cryptoExchangeECBKey(KEK_DATA_INDEX, KEY_DATA_INDEX, 18, 1, CryptoUtil.encrypt3DESECB(KEK_DATA, KEY_DATA));

                appendLog("\ufffd Load PIN key\n");
                pinpad.cryptoExchangeECBKey(KEK_PIN_INDEX, KEY_PIN_INDEX, 20, 1, CryptoUtil.encrypt3DESECB(KEK_PIN, KEY_PIN));

                appendLog("\ufffd Save keys to NVRAM\n");
                // The keys loaded above are written to flash only by this call.
                pinpad.cryptoSaveKeysToFlash();

                appendLog("  OK\n");

                PinpadHelper.initScreen(pinpad);
            }
        });
    }

    /**
     * Parses a big-endian record: a 4-byte identifier that must be 1, then 3DES CBC ciphertext
     * under KEY_DATA. After decryption, the fields are read in order and a SHA-256 check runs. The
     * EMV-style TLV tags inside are printed only if that check passes. Any parsing or decryption
     * exception gives one generic warning.
     */
    private void decryptData(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.BIG_ENDIAN);

        try {
            // The ciphertext is everything after this identifier, so data2 has data.length minus 4
            // bytes.
            int id = buffer.getInt(); // 4 bytes, must be 1
            if (id == 1) {
                byte[] data2 = new byte[data.length - 4];
                buffer.get(data2);

                byte[] result = CryptoUtil.decrypt3DESCBC(KEY_DATA, data2);
                ByteBuffer buffer2 = ByteBuffer.wrap(result);
                buffer2.order(ByteOrder.BIG_ENDIAN);
                System.out.println("DATA: " + HexUtil.byteArrayToHexString(result));

                buffer2.getInt(); // 4 bytes

                // Masking with 0xff keeps only the low byte of the 2-byte field, so content_length
                // ranges from 0 to 255.
                int content_length = (0xff & buffer2.getShort()); // 2 bytes, low byte is the content length
                buffer2.getInt(); // 4 bytes
                byte[] guid2 = new byte[4];
                buffer2.get(guid2); // filler
                byte[] serial = new byte[16];
                buffer2.get(serial); // serial number always 16

                // The 4-byte field, the 4-byte filler and the 16-byte serial take up 24 bytes of
                // the content_length. For example, a length of 64 leaves 40 bytes of TLV data,
                // which ends the counted region at offset 6 plus 64. A length below 24 gives a
                // negative array size and falls to the catch.
                byte[] content_data = new byte[content_length - 24];
                buffer2.get(content_data);

                // The 32 bytes after the counted region are the SHA-256 value. The check covers
                // result from offset 6, just past the identifier and length fields, for
                // content_length bytes.
                byte[] ss = new byte[32];
                buffer2.get(ss);

                // Verify SHA-256
                boolean ok = CryptoUtil.verifySHA256(ss, result, 6, content_length);

                if (ok) {
                    // Only the five tags below are printed, and a missing tag just skips its line.
                    Map<Tag, byte[]> m = BerTlv.createMap(content_data);

                    byte[] track1 = m.get(new Tag(0x56));
                    if (track1 != null)
                        appendLog("  Track 1: " + HexUtil.byteArrayToHexString(track1) + "\n");

                    byte[] track2 = m.get(new Tag(0x57));
                    if (track2 != null)
                        appendLog("  Track 2: " + HexUtil.byteArrayToHexString(track2) + "\n");

                    byte[] pan = m.get(new Tag(0x5a));
                    if (pan != null)
                        appendLog("  PAN: " + HexUtil.byteArrayToHexString(pan) + "\n");

                    byte[] exp = m.get(new Tag(0x5f24));
                    if (exp != null && exp != null)
                        appendLog("  Expiry: " + HexUtil.byteArrayToHexString(exp) + "\n");

                    byte[] name = m.get(new Tag(0x5f20));
                    if (name != null)
                        appendLog("  Name: " + new String(name) + "\n");
                } else {
                    appendWarning("  Invalid data content\n");
                }
            } else {
                appendWarning("  Invalid transaction identifier\n");
            }
        } catch (Exception e) {
            appendWarning("  Failed to decrypt data");
        }
    }

    /**
     * Parses space-separated hex pairs such as "10 11 12" into bytes.
     */
    private byte[] decode(String hex) {
        return HexUtil.hexStringToByteArray(hex, ' ');
    }

    /**
     * Runs the blocking Bluetooth connect off the UI thread with a progress dialog. It then
     * finishes with the mode's result or goes on to initPinpad on the UI thread.
     */
    private class ConnectToDevice extends AsyncTask<Void,Void,Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the activity field rather than a local, so onDestroy can dismiss it if the
            // activity ends mid-connect.
            connectDialog=new ProgressDialog(LoyaltyMainActivity.this);
            connectDialog.setMessage("Connecting to device");
            connectDialog.show();
            connectDialog.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Uses bt_address as it is when the task runs, whether it came from preferences or
                // from DeviceActivity.
                mLoyaltyPinpadManager.connect(bt_address);
                return Activity.RESULT_OK;
            }
            catch (IOException e) {
                e.printStackTrace();
                return Activity.RESULT_CANCELED;
            }

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "Result:" + result);
            connectDialog.dismiss();

            // The address is saved only after a successful connect, so a failed address never
            // replaces the stored one.
            if (result == Activity.RESULT_OK) {
                // The address that connected is kept for the next start. ConnectBluetooth ends
                // here with RESULT_OK; Read and Write go on to the card.
                SaveUtils.saveBluetoothAddress("PREF", LoyaltyMainActivity.this, "BT_ADDRESS", bt_address);
                if (CallFrom.equalsIgnoreCase("ConnectBluetooth")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    return;
                }
                // Init runs through invokeHelper on a worker thread; the card read starts once
                // init has finished.
                clearLog();
                initPinpad();
            } else if(result==Activity.RESULT_CANCELED){
                // A failed connect shows a toast and returns RESULT_CANCELED; the address is not
                // saved.
                showToast("Bluetooth Connection Failed");
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

}
