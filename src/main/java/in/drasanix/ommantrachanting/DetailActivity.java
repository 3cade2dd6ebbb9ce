/*
 * Shows the detail screen by inflating the activity_detail layout when the activity is created; it
 * keeps no state of its own.
 */
package in.drasanix.ommantrachanting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Detail screen: what the Om mantra is and how it is chanted, opened from the main screen's menu.
 */
public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
    }

}
