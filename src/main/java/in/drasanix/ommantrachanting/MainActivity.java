/*
 * Plays a chant clip a chosen number of times, showing the current play number, with an optional
 * looping background track and two sound buttons. onCreate wires it all: the repeat spinner sets
 * the target and resets the count, the play button pauses or resumes the chant and background
 * together, and the chant's completion listener either replays the clip and counts up or, once the
 * target is reached, stops and resets. A banner and an interstitial ad load at startup, and
 * closing the interstitial reloads it and opens DetailActivity. The menu offers sharing, help and
 * disclaimer dialogs and store links, and onDestroy releases every player.
 */
package in.drasanix.ommantrachanting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    private ImageButton playImageButton;
    private ImageButton bellImageButton;
    private ImageButton conchImageButton;
    private MediaPlayer mediaPlayerOm;
    private MediaPlayer mediaPlayerBG;
    private TextView textViewShow;
    /**
     * Number of the chant play now running, starting at 1; it is what textViewShow displays.
     */
    private int repeatCount;
    /**
     * Target number of plays for one run: 100000 for the spinner's last entry, otherwise the
     * number parsed from the chosen entry's text.
     */
    private int repeatTimes;
    private Spinner spinnerRepeat;
    private Spinner spinnerBG;
    /**
     * Application context, used for drawables, strings, toasts and the package name.
     */
    private Context context;
    /**
     * Loaded at startup and reloaded after each close; it is shown from the language menu item.
     */
    private InterstitialAd mInterstitialAd;
    private MediaPlayer mediaPlayerBell;
    private MediaPlayer mediaPlayerConch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Same array the repeat spinner's adapter is built from, so a spinner position indexes the
        // matching text here.
        final String[] replayArray = getResources().getStringArray(R.array.Replay_arrays);

        context = getApplicationContext();

        getSupportActionBar().setIcon(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));

        spinnerRepeat = findViewById(R.id.spinnerRepeat);
        spinnerBG = findViewById(R.id.spinnerBG);

        ArrayAdapter<CharSequence> repeatAdapter = ArrayAdapter.createFromResource(this, R.array.Replay_arrays,
                R.layout.spinner_item);

        spinnerRepeat.setAdapter(repeatAdapter);

        ArrayAdapter<CharSequence> bgAdapter = ArrayAdapter.createFromResource(this, R.array.bg_music,
                R.layout.spinner_item);

        spinnerBG.setAdapter(bgAdapter);

        spinnerRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Any new selection starts the count over at 1. For an entry such as "11 Times",
                // removing "Times" leaves "11 ", and trim gives 11. An entry that is not a number
                // followed by "Times" makes parseInt throw NumberFormatException.
                repeatCount = 1;
                // The last entry means "repeat indefinitely"
                if (position == replayArray.length - 1)
                    repeatTimes = 100000;
                else
                    repeatTimes = Integer.parseInt(replayArray[position].replace("Times", "").trim());

                // Brings the display back in line with the reset count.
                textViewShow.setText("1");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerBG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The old player is released first, so at most one background player exists.
                // Position 0, or any position above 4, leaves none, which means no background
                // sound.
                if (mediaPlayerBG != null) {
                    mediaPlayerBG.release();
                    mediaPlayerBG = null;
                }
                // A chosen track starts at once and loops, even while the chant is paused.
                switch (position) {
                    case 1:
                        mediaPlayerBG = MediaPlayer.create(getApplicationContext(), R.raw.raining);
                        mediaPlayerBG.setLooping(true);
                        mediaPlayerBG.start();
                        break;

                    case 2:
                        mediaPlayerBG = MediaPlayer.create(getApplicationContext(), R.raw.sruthiii);
                        mediaPlayerBG.setLooping(true);
                        mediaPlayerBG.start();
                        break;
                    case 3:
                        mediaPlayerBG = MediaPlayer.create(getApplicationContext(), R.raw.conch);
                        mediaPlayerBG.setLooping(true);
                        mediaPlayerBG.start();
                        break;
                    case 4:
                        mediaPlayerBG = MediaPlayer.create(getApplicationContext(), R.raw.bell);
                        mediaPlayerBG.setLooping(true);
                        mediaPlayerBG.start();
                        break;

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // These three players are created once and reused. Looping is off so the chant's
        // completion listener runs after every single play.
        mediaPlayerOm = MediaPlayer.create(this, R.raw.voicemale1);
        mediaPlayerBell = MediaPlayer.create(this, R.raw.bell);
        mediaPlayerConch = MediaPlayer.create(this, R.raw.conch);
        mediaPlayerOm.setLooping(false);
        mediaPlayerBell.setLooping(false);
        mediaPlayerConch.setLooping(false);
        textViewShow = findViewById(R.id.textViewShow);
        playImageButton = findViewById(R.id.play);

        playImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the chant plays, a press pauses it and any playing background. Otherwise
                // it resumes the chant and keeps the current count.
                if (mediaPlayerOm != null && mediaPlayerOm.isPlaying()) {

                    mediaPlayerOm.pause();
                    playImageButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.ic_media_play));

                    if (mediaPlayerBG != null && mediaPlayerBG.isPlaying())
                        mediaPlayerBG.pause();
                } else {

                    textViewShow.setText(String.valueOf(repeatCount));
                    mediaPlayerOm.start();
                    playImageButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.ic_media_pause));

                    // A chosen background track starts or resumes together with the chant.
                    if (mediaPlayerBG != null)
                        mediaPlayerBG.start();
                }

            }
        });

        // Defaults used until the repeat spinner reports a selection.
        repeatCount = 1;
        repeatTimes = 1008;

        mediaPlayerOm.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {


                // With repeatTimes 3, the first two completions restart the clip and raise the
                // count to 2 and then 3. The third completion finds 3 >= 3 and ends the run.
                if (repeatCount >= repeatTimes) {

                    // The clip does not loop, so it has already stopped here. The background, if
                    // playing, is paused so the run ends in silence.
                    if (mediaPlayerOm != null && mediaPlayerOm.isPlaying())
                        mediaPlayerOm.pause();

                    if (mediaPlayerBG != null && mediaPlayerBG.isPlaying())
                        mediaPlayerBG.pause();


                    textViewShow.setText(String.valueOf(repeatCount));
                    repeatCount = 1;

                    playImageButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.ic_media_play));

                } else {

                    // Calling start on a player that has completed replays the clip from the
                    // beginning.
                    if (mediaPlayerOm != null && !mediaPlayerOm.isPlaying())
                        mediaPlayerOm.start();

                    // The count rises after the restart, so the display shows the number of the
                    // play now under way.
                    ++repeatCount;
                    textViewShow.setText(String.valueOf(repeatCount));

                }
            }
        });

        bellImageButton = findViewById(R.id.bell);
        bellImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press toggles the sound: a press mid-sound pauses it, and the next press
                // resumes it. After the sound has finished, a press replays it from the start.
                if (mediaPlayerBell != null && mediaPlayerBell.isPlaying()) {

                    mediaPlayerBell.pause();
                } else {
                    mediaPlayerBell.start();
                }
            }
        });

        // Behaves like the bell button, using its own player.
        conchImageButton = findViewById(R.id.conch);
        conchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayerConch != null && mediaPlayerConch.isPlaying()) {

                    mediaPlayerConch.pause();
                } else {
                    mediaPlayerConch.start();
                }
            }
        });


        MobileAds.initialize(getApplicationContext(),
                context.getString(R.string.app_id));
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // When the ad is shown from the menu, DetailActivity opens only once the user closes the
        // ad, through onAdClosed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(context.getString(R.string.minterstitialad_ad_unit_id_main));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                startActivity(new Intent(MainActivity.this, DetailActivity.class));
            }
        });
        requestNewInterstitial();
    }

    /**
     * Builds a new default request on each call. The result matters only through isLoaded when the
     * language item is picked.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Opens a store link, or tells the user when no app can open it.
     */
    private void openStoreLink(Uri uri) {
        // A market: link throws ActivityNotFoundException when no installed app handles it.
        // Catching it turns that into a toast instead of a crash.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app store found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The background player is stopped first if it is playing. The other players are released
        // as they are.
        if (mediaPlayerOm != null)
            mediaPlayerOm.release();

        if (mediaPlayerBG != null) {

            if (mediaPlayerBG.isPlaying())
                mediaPlayerBG.stop();

            mediaPlayerBG.release();
        }

        if (mediaPlayerBell != null)
            mediaPlayerBell.release();

        if (mediaPlayerConch != null)
            mediaPlayerConch.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_language:

                // With an ad ready, DetailActivity opens after the ad is dismissed. Otherwise a
                // new load is requested and the screen opens right away.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    requestNewInterstitial();
                    startActivity(new Intent(this, DetailActivity.class));
                }
                // The language and share items return true here. Help, rate, disclaimer and
                // our-apps break instead and reach the super call.
                return true;


            case R.id.action_share_app:

                // The store link is built from the running package name, so it names whichever
                // package this build uses.
                String shareString = "Android App \n\n\"Om Mantra Chanting\" \n"
                        + "App has extremely simple and user friendly interface.\n\n"
                        + "Salient Features:\n1. Repeat Mantra n times\n2. Background Music - rain...\n"
                        + "3. Free Full Version App.\n4. Soothing Melodious Audio\n"
                        + "Click on the following link to download this app\n"
                        + "https://play.google.com/store/apps/details?id=" + context.getPackageName();

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_TEXT, shareString);
                // The chooser lets the user pick any app that accepts plain-text sends.
                startActivity(Intent.createChooser(share, "Share via"));
                return true;


            case R.id.action_help:

                final AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                helpBuilder.setTitle(getResources().getString(R.string.app_name) + " Help");
                helpBuilder.setMessage("To play " + getResources().getString(R.string.app_name)
                        + " in background just press home button of you mobile. " +
                        "Do not use back button it will close the app and stop the " + getResources().getString(R.string.app_name));
                // A null listener means the Ok button only dismisses the dialog.
                helpBuilder.setPositiveButton("Ok", null);
                helpBuilder.setIcon(R.mipmap.ic_launcher);
                helpBuilder.show();
                break;

            case R.id.action_rate_it:

                //####### Link of your app in play store
                Uri rateUri = Uri.parse("market://details?id=" + context.getPackageName());
                // A failed launch is handled inside openStoreLink.
                openStoreLink(rateUri);
                break;


            case R.id.action_disclaimer:
                final AlertDialog.Builder disclaimerBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                disclaimerBuilder.setTitle("Disclaimer");
                disclaimerBuilder.setMessage(getResources().getString(R.string.discl));
                disclaimerBuilder.setPositiveButton("Ok", null);
                disclaimerBuilder.setIcon(R.mipmap.ic_launcher);
                disclaimerBuilder.show();
                break;

            case R.id.action_our_apps:

                //####### Your developer account name in play store
                Uri ourAppsUri = Uri.parse("market://search?q=pub:Example Developer");


                // Goes through the same handler, so a device with no store app gets a toast
                // instead of a crash.
                openStoreLink(ourAppsUri);
                break;


        }

        // Reached by the items that break and by any id not matched above.
        return super.onOptionsItemSelected(item);
    }

}
