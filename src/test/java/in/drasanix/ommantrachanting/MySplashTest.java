/*
 * Checks that the splash activity, started from the package's launch intent, opens MainActivity
 * and then finishes. Because the splash runs on its own timing, the test polls isFinishing on the
 * real clock every 20 ms for up to five seconds. It then asserts that the splash finished and
 * reads the intent Robolectric recorded.
 */
package in.drasanix.ommantrachanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySplashTest {

    @Test
    public void splashOpensMainScreenAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MySplash splash = Robolectric.buildActivity(MySplash.class, launch).setup().get();
        long deadline = System.currentTimeMillis() + 5000;
        while (!splash.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
