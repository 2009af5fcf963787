// Stand-in for com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner: no camera, startScan does nothing.
package com.edwardvanraak.materialbarcodescanner;

import com.google.android.gms.vision.barcode.Barcode;

public class MaterialBarcodeScanner {
    public interface OnResultListener { void onResult(Barcode barcode); }

    public void startScan() {}
}
