package com.selrelix.fastlane.wallet.Device_Bundle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.datecs.pinpad.Pinpad;

import java.io.IOException;

/**
 * Owns the one connection to the Datecs pinpad. The stand-in SDK has no Bluetooth transport, so a
 * valid address on an enabled adapter opens an in-memory Pinpad.
 */
public class PinpadManager {

    public interface OnConnectionClosedListener {
        void OnConnectionClosed();
    }

    private static PinpadManager sInstance;
    private Pinpad mPinpad;
    private String mAddress;
    private String mName;
    private OnConnectionClosedListener mListener;

    public static synchronized PinpadManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new PinpadManager();
        }
        return sInstance;
    }

    public synchronized void setOnConnectionClosedListener(OnConnectionClosedListener listener) {
        mListener = listener;
    }

    /**
     * Blocks until connected; run it off the UI thread.
     */
    public synchronized void connect(String btAddress) throws IOException {
        if (btAddress == null || !BluetoothAdapter.checkBluetoothAddress(btAddress)) {
            throw new IOException("Invalid Bluetooth address: " + btAddress);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new IOException("Bluetooth is not enabled");
        }
        String name;
        try {
            name = adapter.getRemoteDevice(btAddress).getName();
        } catch (SecurityException e) {
            name = null;
        }
        mPinpad = new Pinpad();
        mAddress = btAddress;
        mName = name;
    }

    /**
     * Closes the connection, if any, and tells the listener, if one is set.
     */
    public void disconnect() {
        OnConnectionClosedListener listener;
        synchronized (this) {
            if (mPinpad == null) {
                return;
            }
            mPinpad = null;
            listener = mListener;
        }
        if (listener != null) {
            listener.OnConnectionClosed();
        }
    }

    /**
     * Null while not connected.
     */
    public synchronized Pinpad getPinpad() {
        return mPinpad;
    }

    public synchronized String getBluetoothName() {
        return mName;
    }

    public synchronized String getBluetoothAddress() {
        return mAddress;
    }
}
