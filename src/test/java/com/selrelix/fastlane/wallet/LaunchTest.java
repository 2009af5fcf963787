/*
 * Robolectric tests of the app's start: the launch screen going on to LoginActivity, starting
 * nothing once destroyed, stopping on a rooted device, and falling back to FragmentPermissions
 * when the phone-state permission is denied. A last test checks the master data that a
 * LoginActivity start stores in Room and in preferences. Each test first grants or withholds
 * READ_PHONE_STATE. It then drives activities through helpers inherited from AppTest, such as
 * start, waitUntil, shown and click, and reads started activities from the Robolectric shadow.
 */
package com.selrelix.fastlane.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.selrelix.fastlane.wallet.database.AppDatabase;
import com.selrelix.fastlane.wallet.database.data.AddMoneyOptions;
import com.selrelix.fastlane.wallet.main.ActivityLaunchScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.FragmentPermissions;
import com.selrelix.fastlane.wallet.utils.SaveUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import androidx.room.Room;

import java.time.Duration;
import java.util.List;

/** Start, master data, the permission screen. */
public class LaunchTest extends AppTest {

    @Test
    public void launchGoesOnToLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityLaunchScreen launch = start(ActivityLaunchScreen.class);
        // The launch screen moves on asynchronously, so the test polls with peek, which leaves the
        // intent in place for the get on the next line.
        waitUntil(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void launchScreenLeftAtOnceStartsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<ActivityLaunchScreen> launch = Robolectric.buildActivity(ActivityLaunchScreen.class).setup();
        // The activity is torn down right after setup, before its main-looper work has run.
        launch.pause().stop().destroy();
        // Advancing the main looper three seconds runs any delayed task posted up to then; a task
        // still live after destroy would start an activity and break the null check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(launch.get()).getNextStartedActivity());
    }

    @Test
    public void rootedDeviceIsStoppedAtTheStart() {
        // Setting the static Device.rooted before the start puts the launch screen on its rooted
        // path, which the dialog text then confirms.
        Device.rooted = true;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityLaunchScreen launch = start(ActivityLaunchScreen.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("rooted"));
        // button1 is the dialog's positive button; pressing it must finish the activity without
        // starting another one.
        click(dialog.getWindow().getDecorView(), android.R.id.button1);
        assertTrue(launch.isFinishing());
        assertEquals(null, shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void deniedPhoneStateShowsPermissionScreenUntilGranted() {
        ActivityLaunchScreen launch = start(ActivityLaunchScreen.class);
        Fragment splash = shown(launch, R.id.frameLayout);
        // No permission was granted, so the test hands the splash fragment a denial directly
        // through the permission callback, with request code 200.
        splash.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitForScreen(launch, R.id.frameLayout, FragmentPermissions.class);
        Fragment permissions = shown(launch, R.id.frameLayout);
        // After Got it, the same callback with a grant must lead to LoginActivity; the intent is
        // read without any wait.
        click(permissions.getView(), R.id.btnGotIt);
        permissions.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void masterDataIsStoredOnceForItsVersion() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start(LoginActivity.class);
        // Room refuses queries on the main thread unless allowMainThreadQueries is set, and the
        // test runs on the main thread; the name must match the app's database so both see the
        // same rows.
        AppDatabase db = Room.databaseBuilder(app, AppDatabase.class, "fastlane_db").allowMainThreadQueries().build();
        // Both stores are filled after the download, so the wait covers the options table and the
        // preset preference together.
        waitUntil(() -> !db.getOptionsDao().getAll().isEmpty()
                && SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.Preset_Choice_List, null) != null);
        List<AddMoneyOptions> rows = db.getOptionsDao().getAll();
        assertEquals("1", rows.get(0).getVersion());
        assertTrue(rows.get(0).getData().contains("\"PG\""));
        // The preset preference is a comma separated list whose last entry is Full Tank.
        assertTrue(SaveUtils.getStringValue(SaveUtils.preferenceName, app, SaveUtils.Preset_Choice_List, "").endsWith(",Full Tank"));

        // A second start sends the stored version: the data is not downloaded and stored again.
        rows.get(0).setData("kept");
        // Replacing the row keeps version 1 but holds the marker data, so any fresh download and
        // store would overwrite "kept".
        db.getOptionsDao().deleteAll();
        db.getOptionsDao().insertAll(rows.get(0));
        start(LoginActivity.class);
        // A dialog that has appeared and been dismissed again is the point the test waits for
        // before reading the table once more.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("kept", db.getOptionsDao().getAll().get(0).getData());
    }
}
