// Stand-in for TedPermission v2 (com.gun0912.tedpermission.TedPermission): checks permissions, shows no UI.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;

/** Rationale/denied texts are accepted and ignored; check() only reports the current grant state. */
public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String[] permissions = {};

    private TedPermission(Context context) { this.context = context; }

    public static TedPermission with(Context context) { return new TedPermission(context); }

    public TedPermission setPermissionListener(PermissionListener l) { listener = l; return this; }
    public TedPermission setRationaleTitle(int resId) { return this; }
    public TedPermission setRationaleMessage(int resId) { return this; }
    public TedPermission setDeniedTitle(String title) { return this; }
    public TedPermission setDeniedMessage(String message) { return this; }
    public TedPermission setGotoSettingButtonText(String text) { return this; }
    public TedPermission setPermissions(String... permissions) { this.permissions = permissions; return this; }

    public void check() {
        List<String> denied = new ArrayList<>();
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        // The listener is called at once on the caller's thread, and nothing is requested from the
        // user, unlike the library, which first asks for the denied permissions.
        if (listener == null) return;
        if (denied.isEmpty()) listener.onPermissionGranted(); else listener.onPermissionDenied(denied);
    }
}
