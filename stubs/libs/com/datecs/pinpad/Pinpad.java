// Stand-in for the Datecs pinpad SDK's com.datecs.pinpad.Pinpad: an in-memory device with no Bluetooth link.
package com.datecs.pinpad;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Create with new Pinpad(). Keys live in memory; no barcode is ever scanned, so the listener is never called. */
public class Pinpad {
    public interface BarcodeListener { void onBarcodeRead(); }

    private final Map<Integer, byte[]> keys = new HashMap<>();
    private final Map<Integer, byte[]> savedKeys = new HashMap<>();
    private BarcodeListener barcodeListener;

    public DeviceInfo getIdentification() throws IOException { return new DeviceInfo("00000000", "SIMULATED", "STAND-IN", "1.0"); }

    public void sysSetDate(Calendar date) throws IOException {}

    public void sysEnableEvents(int eventMask) throws IOException {}

    public void setBarcodeListener(BarcodeListener l) { barcodeListener = l; }

    public Barcode barGetBarcodeData() throws IOException { throw new PinpadException("No barcode data"); }

    public synchronized void cryptoDeleteKey(int keyIndex) throws IOException { keys.remove(keyIndex); }

    /** Stores data (the key wrapped under slot kekIndex) in slot keyIndex; nothing is decrypted. */
    public synchronized void cryptoExchangeECBKey(int kekIndex, int keyIndex, int keyType, int keyVersion, byte[] data) throws IOException {
        if (kekIndex != 0 && !keys.containsKey(kekIndex)) throw new PinpadException("No key in slot " + kekIndex);
        keys.put(keyIndex, data.clone());
    }

    public synchronized void cryptoSaveKeysToFlash() throws IOException { savedKeys.clear(); savedKeys.putAll(keys); }
}
