/*
 * Checks MainActivity under Robolectric: chant counting and pausing, the repeat and background
 * spinners, the bell and conch buttons, ads, menu items and cleanup on destroy. Each test gets a
 * fresh activity from startMainScreen in which every clip lasts CLIP_MS. Time moves only through
 * run, so a clip completes exactly when the looper clock passes its length. Private player and ad
 * fields are read by reflection, which ties the tests to those field names.
 */
package in.drasanix.ommantrachanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Length of every clip, told to Robolectric's media player as the host's decoder would. */
    private static final int CLIP_MS = 1000;

    /**
     * Kept so the destroy test can drive the lifecycle past setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startMainScreen() {
        // Set before the activity is built, so each player it creates lasts 1000 ms and
        // run(CLIP_MS) ends exactly one pass.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(CLIP_MS, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Drains work posted during setup, so each test starts from settled views.
        run(0);
    }

    /** Runs the main looper forward, letting clips end and posted spinner choices arrive. */
    private void run(int millis) {
        // idleFor moves the looper clock forward by millis and runs everything due by then; run(0)
        // runs only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void choose(int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position, false);
        run(0);
    }

    private void click(int button) {
        main.findViewById(button).performClick();
    }

    private String counter() {
        return ((TextView) main.findViewById(R.id.textViewShow)).getText().toString();
    }

    private int playIcon() {
        // Compares by the resource id the drawable was created from, since the drawables
        // themselves are not compared by equality.
        return shadowOf(((ImageButton) main.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    private Object field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        // The fields are private to MainActivity, so access is opened first; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        field.setAccessible(true);
        return field.get(main);
    }

    private MediaPlayer player(String name) throws Exception {
        return (MediaPlayer) field(name);
    }

    private Intent menu(int item) {
        // The click reaches the activity's menu handling; any activity it starts is recorded, and
        // getNextStartedActivity returns null when none was started.
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertOpensLink(int item, String link) {
        Intent view = menu(item);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    /** Chooses a menu item and returns the message of the dialog it shows in MyAlertDialogStyle. */
    private String dialogMessage(int item) {
        shadowOf(main).clickMenuItem(item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TypedValue accent = new TypedValue();
        // Resolving colorAccent through the dialog's own theme, and finding it equal to
        // colorPrimary, is how the custom style is told apart from a default one.
        dialog.getContext().getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        assertEquals(main.getColor(R.color.colorPrimary), accent.data);
        // android.R.id.message is the standard alert dialog's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void playCountsEachPassAndStopsAfterChosenNumber() throws Exception {
        click(R.id.play); // the first entry, "3 Times", is chosen at start
        assertEquals(android.R.drawable.ic_media_pause, playIcon());
        // Each pass shows its number while playing. Advancing one clip length ends that pass and
        // starts the next, so after the third advance the chant stops with the counter left at 3.
        for (String pass : new String[]{"1", "2", "3"}) {
            assertEquals(pass, counter());
            assertTrue(player("mediaPlayerOm").isPlaying());
            run(CLIP_MS);
        }
        assertFalse(player("mediaPlayerOm").isPlaying());
        assertEquals("3", counter());
        assertEquals(android.R.drawable.ic_media_play, playIcon());

        // Playing again after a finished run restarts the count from 1.
        click(R.id.play);
        assertEquals("1", counter());
        assertTrue(player("mediaPlayerOm").isPlaying());
    }

    @Test
    public void playWhilePlayingPausesAndResumesChantWithBackground() throws Exception {
        // Entry 1 starts a background track, so the pause that follows must stop both players.
        choose(R.id.spinnerBG, 1);
        click(R.id.play);
        // A second click while playing pauses; the third click resumes both players.
        click(R.id.play);
        assertFalse(player("mediaPlayerOm").isPlaying());
        assertFalse(player("mediaPlayerBG").isPlaying());
        assertEquals(android.R.drawable.ic_media_play, playIcon());

        click(R.id.play);
        assertTrue(player("mediaPlayerOm").isPlaying());
        assertTrue(player("mediaPlayerBG").isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, playIcon());
    }

    @Test
    public void repeatChoiceSetsPassesAndResetsCounter() throws Exception {
        click(R.id.play);
        // One clip length ends pass 1, so the counter shows 2.
        run(CLIP_MS);
        assertEquals("2", counter());

        choose(R.id.spinnerRepeat, 1); // "11 Times", counted again from 1
        assertEquals("1", counter());
        // Ten more clip lengths reach pass 11 with the chant still playing; one more ends that
        // pass and playback stops, because 11 is the chosen count.
        run(10 * CLIP_MS);
        assertEquals("11", counter());
        assertTrue(player("mediaPlayerOm").isPlaying());
        run(CLIP_MS);
        assertEquals(android.R.drawable.ic_media_play, playIcon());
    }

    @Test
    public void lastRepeatEntryPlaysPastLargestCount() throws Exception {
        // The entry count is read from the resource array, so the test follows the array's length.
        String[] entries = main.getResources().getStringArray(R.array.Replay_arrays);
        choose(R.id.spinnerRepeat, entries.length - 1);
        click(R.id.play);
        run(1008 * CLIP_MS); // "1008 Times", the largest counted entry
        // After 1008 completions the counter reads 1009 and the chant keeps playing, so this entry
        // does not stop at its count.
        assertEquals("1009", counter());
        assertTrue(player("mediaPlayerOm").isPlaying());
    }

    @Test
    public void backgroundChoiceLoopsItsTrackAndReleasesThePrevious() throws Exception {
        assertNull(player("mediaPlayerBG"));
        // Background entries 1 to 4 map to these raw tracks in order; entry 0 means no background.
        int[] tracks = {R.raw.raining, R.raw.sruthiii, R.raw.conch, R.raw.bell};
        MediaPlayer previous = null;
        for (int i = 1; i <= tracks.length; i++) {
            choose(R.id.spinnerBG, i);
            MediaPlayer background = player("mediaPlayerBG");
            assertEquals(tracks[i - 1], shadowOf(background).getSourceResId());
            assertTrue(background.isPlaying());
            assertTrue(background.isLooping());
            if (previous != null) {
                // State END shows that the earlier player was released when the choice changed.
                assertEquals(State.END, shadowOf(previous).getState());
            }
            previous = background;
        }
        // Choosing entry 0 releases the last player and leaves the field null.
        choose(R.id.spinnerBG, 0);
        assertEquals(State.END, shadowOf(previous).getState());
        assertNull(player("mediaPlayerBG"));
    }

    @Test
    public void bellAndConchEachPlayAndPauseTheirSound() throws Exception {
        int[] buttons = {R.id.bell, R.id.conch};
        String[] players = {"mediaPlayerBell", "mediaPlayerConch"};
        int[] sounds = {R.raw.bell, R.raw.conch};
        // The bell and conch players exist from the start, unlike the background player. Each
        // click toggles between playing and paused, and a paused sound resumes on the next click.
        for (int i = 0; i < buttons.length; i++) {
            MediaPlayer sound = player(players[i]);
            assertEquals(sounds[i], shadowOf(sound).getSourceResId());
            click(buttons[i]);
            assertTrue(sound.isPlaying());
            click(buttons[i]);
            assertEquals(State.PAUSED, shadowOf(sound).getState());
            click(buttons[i]);
            assertTrue(sound.isPlaying());
        }
    }

    @Test
    public void adsLoadBannerAndInterstitial() throws Exception {
        // Setup must already have initialised the ads SDK and started loading both the banner and
        // the full-screen ad.
        assertNotNull(MobileAds.getInitializationStatus());
        AdView banner = main.findViewById(R.id.adView);
        assertTrue(banner.isLoading());
        InterstitialAd interstitial = (InterstitialAd) field("mInterstitialAd");
        // The ad unit id must come from the main screen's string resource.
        assertEquals(main.getString(R.string.minterstitialad_ad_unit_id_main), interstitial.getAdUnitId());
        assertTrue(interstitial.isLoading());
    }

    @Test
    public void languageItemOpensDetailScreenWithItsText() {
        Intent detail = menu(R.id.action_language);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());

        // The detail layout must hold a scrolling container whose first child is the text view;
        // the casts fail if that nesting changes.
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        View scroll = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) ((ViewGroup) scroll).getChildAt(0);
        assertEquals(screen.getString(R.string.detail), text.getText().toString());
    }

    @Test
    public void closedInterstitialOpensDetailScreen() throws Exception {
        ((InterstitialAd) field("mInterstitialAd")).getAdListener().onAdClosed();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void shareItemSendsTextWithStoreLink() {
        Intent chooser = menu(R.id.action_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // This typed getParcelableExtra overload exists from API 33.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the text is checked: the share message must finish with this package's
        // store page address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=in.drasanix.ommantrachanting"));
    }

    @Test
    public void helpItemShowsDialogNamingTheApp() {
        // The help text is checked by its opening words only.
        assertTrue(dialogMessage(R.id.action_help).startsWith("To play Om Mantra Chanting in background"));
    }

    @Test
    public void rateItItemOpensStorePage() {
        assertOpensLink(R.id.action_rate_it, "market://details?id=in.drasanix.ommantrachanting");
    }

    @Test
    public void disclaimerItemShowsDisclaimer() {
        assertEquals(main.getString(R.string.discl), dialogMessage(R.id.action_disclaimer));
    }

    @Test
    public void ourAppsItemOpensDeveloperSearch() {
        assertOpensLink(R.id.action_our_apps, "market://search?q=pub:Example Developer");
    }

    @Test
    public void screenKeptOnAndPlayersReleasedOnDestroy() throws Exception {
        int flags = main.getWindow().getAttributes().flags;
        // The keep-screen-on window flag must already be set after setup.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Choosing a background track makes all four players exist before teardown.
        choose(R.id.spinnerBG, 1);
        MediaPlayer chant = player("mediaPlayerOm");
        MediaPlayer background = player("mediaPlayerBG");
        MediaPlayer bell = player("mediaPlayerBell");
        MediaPlayer conch = player("mediaPlayerConch");
        // Walks the normal teardown order; every player must be released by the end, which shows
        // as State.END.
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(chant).getState());
        assertEquals(State.END, shadowOf(background).getState());
        assertEquals(State.END, shadowOf(bell).getState());
        assertEquals(State.END, shadowOf(conch).getState());
    }
}
