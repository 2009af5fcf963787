// Stand-in for com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner: there is no camera; startScan waits for
// the code that the device reports through scanned() and hands it to the result listener.
package com.edwardvanraak.materialbarcodescanner;

import com.google.android.gms.vision.barcode.Barcode;

public class MaterialBarcodeScanner {
    public interface OnResultListener { void onResult(Barcode barcode); }

    private static OnResultListener waiting;
    private final OnResultListener listener;

    MaterialBarcodeScanner(OnResultListener listener) { this.listener = listener; }

    public void startScan() { waiting = listener; }

    /** What the camera reports: the code read, handed once to the scan started last. */
    public static void scanned(Barcode barcode) {
        OnResultListener l = waiting;
        waiting = null;
        if (l != null) l.onResult(barcode);
    }
}
