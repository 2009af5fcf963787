// Stand-in for info.androidhive.barcode.BarcodeReader: a camera-less fragment showing an empty FrameLayout.
package info.androidhive.barcode;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import com.google.android.gms.vision.barcode.Barcode;
import java.util.List;

public class BarcodeReader extends Fragment {
    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);
        void onScannedMultiple(List<Barcode> barcodes);
        void onBitmapScanned(SparseArray<Barcode> sparseArray);
        void onScanError(String errorMessage);
        void onCameraPermissionDenied();
    }

    private BarcodeReaderListener listener;

    public BarcodeReader() {}

    public void setListener(BarcodeReaderListener listener) { this.listener = listener; }

    /**
     * There is no camera preview or scanning, so the listener is never called, unlike the
     * library's fragment.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
