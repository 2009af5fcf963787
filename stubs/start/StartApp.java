// The start of the program under Robolectric, its host here: starts the stand-in server (AppTest does), then the
// launcher activity as a phone would, grants what a user would grant, lets the app go on to LoginActivity and
// writes a PNG of the screen it reached (target/screen.png). Run it with the README's start command.

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selrelix.fastlane.wallet.AppTest;
import com.selrelix.fastlane.wallet.main.ActivityLaunchScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity[] activity = {start(ActivityLaunchScreen.class)};
        for (int i = 0; i < 3; i++) {
            try {
                waitUntil(() -> shadowOf(activity[0]).peekNextStartedActivity() != null);
            } catch (AssertionError settled) {
                break;
            }
            Intent next = shadowOf(activity[0]).getNextStartedActivity();
            activity[0] = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        View root = activity[0].getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + activity[0].getClass().getSimpleName() + "; its screen is in target/screen.png");
    }
}
