// Stand-in for com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder: camera options are accepted and ignored;
// the result listener goes to the scanner.
package com.edwardvanraak.materialbarcodescanner;

import android.app.Activity;

public class MaterialBarcodeScannerBuilder {
    private MaterialBarcodeScanner.OnResultListener listener;

    /**
     * The activity is dropped here, while the library's builder keeps it to open its camera
     * screen.
     */
    public MaterialBarcodeScannerBuilder withActivity(Activity activity) { return this; }
    public MaterialBarcodeScannerBuilder withEnableAutoFocus(boolean enable) { return this; }
    public MaterialBarcodeScannerBuilder withBleepEnabled(boolean enable) { return this; }
    public MaterialBarcodeScannerBuilder withBackfacingCamera() { return this; }
    public MaterialBarcodeScannerBuilder withCenterTracker() { return this; }
    public MaterialBarcodeScannerBuilder withText(String text) { return this; }
    public MaterialBarcodeScannerBuilder withResultListener(MaterialBarcodeScanner.OnResultListener l) { listener = l; return this; }
    public MaterialBarcodeScanner build() { return new MaterialBarcodeScanner(listener); }
}
