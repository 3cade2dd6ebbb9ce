/*
 * Drives the app's start-up under Robolectric and writes a PNG picture of each screen that
 * appears. start gives every media clip a fixed length and builds the splash activity from the
 * package's launch intent. It saves that screen, then waits on the real clock until the splash
 * finishes. It then builds MainActivity from the intent the splash started, drains the main looper
 * and saves again. save renders an activity's decor view into a bitmap and writes it under
 * target/screens.
 */
package in.drasanix.ommantrachanting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * Starts the app under Robolectric, its host here, as the README's start command: the launcher
 * activity that the manifest names, then MainActivity when the splash asks for it. Saves a picture
 * of each screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** Length of each placeholder clip in src/main/res/raw; Robolectric has no decoder to tell it. */
    private static final int CLIP_MS = 250;

    @Test
    public void start() throws Exception {
        // Registered before any activity is built, so every player created later reports a 250 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(CLIP_MS, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(MySplash.class, launch).setup().get();
        save(splash, "splash");

        // This loop has no deadline, so it returns only once the splash finishes by its own
        // timing; MySplashTest caps the same wait at five seconds.
        while (!splash.isFinishing()) {
            Thread.sleep(50);
        }
        // Robolectric records started activities rather than launching them, so the next screen is
        // built by hand from this intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the splash opened no screen", next);
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs work already posted to the main looper, so the picture shows the screen after it
        // has settled.
        shadowOf(Looper.getMainLooper()).idle();
        save(main, "main");
    }

    private static void save(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode on the class makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use, relative to the test process's working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " shown: " + file.getAbsolutePath());
    }
}
