package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.scottyab.rootbeer.RootBeer;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.WalletServer;

/** What every test shares: the stand-in server, waiting for the app's background work, screen look-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.Device.class, AppTest.PlayServices.class})
public abstract class AppTest {

    /** The phone: Robolectric runs on this machine's file system, whose su binaries would tell RootBeer it is rooted. */
    @Implements(RootBeer.class)
    public static class Device {
        public static boolean rooted;

        @Implementation
        public boolean isRootedWithoutBusyBoxCheck() {
            return rooted;
        }
    }

    /** The phone's Play services: the location settings are satisfied while the GPS provider is on. */
    @Implements(className = "com.google.android.gms.internal.location.zzbk")
    public static class PlayServices {
        @Implementation
        protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient c, LocationSettingsRequest r) {
            LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            return PendingResults.immediatePendingResult(new LocationSettingsResult(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? Status.RESULT_SUCCESS : new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
        }
    }

    protected WalletServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        Device.rooted = false;
        server = WalletServer.start(Integer.getInteger("fastlane.port", 18099));
        app = RuntimeEnvironment.getApplication();
        installProviders(app);
    }

    /** Runs the main looper (and posted delays) until the condition holds, for at most 10 s. */
    protected void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The fragment shown in the activity's container. */
    protected Fragment shown(FragmentActivity activity, int container) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    protected void waitForScreen(FragmentActivity activity, int container, Class<?> screen) {
        waitUntil(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(container)));
    }

    protected ActivityHomeScreen homeAs(String mobile, String password) {
        return homeAs(mobile, password, Fragment_Home.class);
    }

    /** Logs in on the login screen as the user would; the home screen that login opens, once it shows its dashboard. */
    protected ActivityHomeScreen homeAs(String mobile, String password, Class<?> dashboard) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        FragmentActivity login = start(LoginActivity.class);
        waitForScreen(login, R.id.frameLayout, FragmentLoginScreen.class);
        View screen = shown(login, R.id.frameLayout).getView();
        type(screen, R.id.etdMobileNumber, mobile);
        type(screen, R.id.etdPassword, password);
        click(screen, R.id.btnLogin);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityHomeScreen home = start(ActivityHomeScreen.class, shadowOf(login).getNextStartedActivity());
        waitForScreen(home, R.id.container, dashboard);
        return home;
    }

    /** Shows the screen in the home screen's container as the drawer does; its view once it is there. */
    protected View host(FragmentActivity home, Fragment screen) {
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).addToBackStack(null).commit();
        waitForScreen(home, R.id.container, screen.getClass());
        return screen.getView();
    }

    protected void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row; a dialog's list is laid out first, as a phone's window would. */
    protected void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the add-money screen: amount, then gateway 1607 (Cashfree) with the first option of its list, then Pay Now (the payment step starts). */
    protected void pay(View v, String amount) {
        RecyclerView gateways = v.findViewById(R.id.radio_options);
        waitUntil(() -> gateways.getAdapter().getItemCount() == 3);
        type(v, R.id.etdAmount, amount);
        tap(gateways, 2);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ld_choices), 0);
        click(v, R.id.btnPayNow);
    }

    /** The texts of the newest dialog that is not a progress dialog, once one shows; it is then closed. */
    protected String dialogText() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = texts(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return text;
    }

    private String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** What the phone's system does at the start of the process: it creates the manifest's content providers. */
    protected static void installProviders(Application app) throws Exception {
        // FileProvider keeps its folders for the whole process, and each test has new ones.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
    }
}
