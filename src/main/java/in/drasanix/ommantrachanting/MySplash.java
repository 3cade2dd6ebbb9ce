package in.drasanix.ommantrachanting;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Splash screen shown for half a second before MainActivity.
 */
public class MySplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_splash);
        // Show the splash briefly, then open the main screen
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Sleeping on a worker thread leaves the UI thread free to draw the splash.
                    sleep(500);

                    // Skipped once the splash is finishing: left by Back, or recreated after the
                    // first one already opened the main screen.
                    if (!isFinishing())
                        startActivity(new Intent(getBaseContext(), MainActivity.class));

                } catch (Exception e) {

                    e.printStackTrace();
                } finally {

                    // Finishing in finally removes the splash even if the start fails, so Back
                    // never returns to it.
                    MySplash.this.finish();
                }
            }
        };
        thread.start();

    }

}
