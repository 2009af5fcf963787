/*
 * Base fragment that requests Android runtime permissions as a group and calls the subclass's
 * onPermissionsGranted only when every permission in the group is held. requestAppPermissions
 * checks current grants first; it then reports success at once or, when no rationale is due, asks
 * the system. The system's answer arrives in onRequestPermissionsResult and is checked the same
 * way.
 */
package com.selrelix.fastlane.wallet.utils;

import android.content.pm.PackageManager;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public abstract class RuntimePermissionsActivity extends Fragment {

    private SparseIntArray mErrorString;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all are
        // granted; [0, -1] sums to -1 and no callback fires. An empty result array, as when the
        // request is interrupted, is excluded by the length check.
        int permissionCheck = 0;

        for (int grantResult : grantResults)
            permissionCheck = permissionCheck + grantResult;

        if (grantResults.length > 0 && (permissionCheck == PackageManager.PERMISSION_GRANTED))
            onPermissionsGranted(requestCode);
    }

    public void requestAppPermissions(final String[] requestedPermissions,
                                      final int stringId, int requestCode) {
        boolean showRequestPermissions = false;
        int permissionCheck = 0;
        for (String permission : requestedPermissions) {
            // getActivity() must be non-null here, so this may only be called while the fragment
            // is attached.
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(getActivity(), permission);
            showRequestPermissions = showRequestPermissions ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        }
        if ((permissionCheck != PackageManager.PERMISSION_GRANTED)) {
            if (showRequestPermissions) {

            } else {
                requestPermissions(requestedPermissions, requestCode);


            }
        } else {
            onPermissionsGranted(requestCode);
        }
    }

    public abstract void onPermissionsGranted(int requestCode);


}
