/*
 * Exercises the player screen as a user would, opening it with a tap on the launcher through Host
 * and checking what it shows and plays. Host makes every track 5000 ms long, so idling the main
 * looper drives a track to its end and lets completion handling, shuffle and repeat be observed.
 * The bell and conch players are reached by reflection, and their prepared listener is fired by
 * hand. Other tests cover leaving the screen, audio focus changes, and the banner, interstitial
 * and ad timer kept in MantraMeditatePref.
 */
package com.solralor.mantrameditations;

import static com.solralor.mantrameditations.Host.idle;
import static com.solralor.mantrameditations.Host.image;
import static com.solralor.mantrameditations.Host.open;
import static com.solralor.mantrameditations.Host.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Reads a MediaPlayer field of the player by name through reflection; used for mediaBell and
     * mediaShankh, which the tests don't otherwise reach.
     */
    private static MediaPlayer sound(Player_mantra player, String name) {
        return ReflectionHelpers.getField(player, name);
    }

    /**
     * Checks that mantra n is the live one: the title, then a drawable and a raw resource both
     * looked up by the name mantrais_n (for n = 3, the ids of mantrais_3), a playing mantra and
     * the pause icon.
     */
    private static void assertShows(Player_mantra player, int n) {
        assertEquals("Mantra " + n, player.getSupportActionBar().getTitle());
        assertEquals(player.getResources().getIdentifier("mantrais_" + n, "drawable", player.getPackageName()), image(player.godimage));
        assertEquals(player.getResources().getIdentifier("mantrais_" + n, "raw", player.getPackageName()), track(player));
        assertTrue(player.mp.isPlaying());
        assertEquals(R.drawable.ic_pause, image(player.ivPlay));
    }

    @Test
    public void opensTheTappedMantraFromTheLauncher() throws Exception {
        ListView list = Host.launcher().lvMantras;
        // Twenty-one rows; the last, at index 20, is titled Mantra 21.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("Mantra 21", list.getAdapter().getItem(20));

        assertShows(open(3), 3);
    }

    @Test
    public void pauseStopsAllSoundsAndPlayResumesTheMantra() throws Exception {
        Player_mantra player = open(3);
        player.ivBell.performClick();
        player.ivShankh.performClick();
        // Fires onPrepared for both extra sounds so they are playing when pause is tested.
        shadowOf(sound(player, "mediaBell")).invokePreparedListener();
        shadowOf(sound(player, "mediaShankh")).invokePreparedListener();

        // One tap pauses the mantra, bell and conch and shows the play icon; the second tap
        // resumes the mantra, the only sound checked after it.
        player.ivPlay.performClick();
        assertEquals(R.drawable.ic_play, image(player.ivPlay));
        assertFalse(player.mp.isPlaying());
        assertFalse(sound(player, "mediaBell").isPlaying());
        assertFalse(sound(player, "mediaShankh").isPlaying());

        player.ivPlay.performClick();
        assertEquals(R.drawable.ic_pause, image(player.ivPlay));
        assertTrue(player.mp.isPlaying());
    }

    @Test
    public void nextAndPreviousStepThroughTheTracks() throws Exception {
        Player_mantra player = open(3);
        // From 3, next goes to 4, then two taps on previous go back through 3 to 2.
        player.iv_SkipNext.performClick();
        assertShows(player, 4);
        player.iv_SkipPrev.performClick();
        player.iv_SkipPrev.performClick();
        assertShows(player, 2);
    }

    @Test
    public void nothingHappensPastEitherEnd() throws Exception {
        Player_mantra last = open(21);
        MediaPlayer playing = last.mp;
        // At the last track, next keeps the very same MediaPlayer, so nothing was released or
        // rebuilt; the first track does the same for previous.
        last.iv_SkipNext.performClick();
        assertSame(playing, last.mp);
        assertShows(last, 21);

        Player_mantra first = open(1);
        playing = first.mp;
        first.iv_SkipPrev.performClick();
        assertSame(playing, first.mp);
        assertShows(first, 1);
    }

    @Test
    public void repeatTogglesLoopingAndItsIcon() throws Exception {
        Player_mantra player = open(3);
        player.iv_repeat.performClick();
        assertEquals(R.drawable.repeatwg, image(player.iv_repeat));
        assertTrue(player.mp.isLooping());
        // Looping carries over to the track that next builds.
        player.iv_SkipNext.performClick();
        assertTrue(player.mp.isLooping());
        player.iv_repeat.performClick();
        assertEquals(R.drawable.repeatw, image(player.iv_repeat));
        assertFalse(player.mp.isLooping());
    }

    @Test
    public void trackEndRewindsAndShowsPlay() throws Exception {
        Player_mantra player = open(3);
        // Running the clock for a full track's length ends mantra 3; without shuffle the player
        // rewinds to 0, stays on it and shows play.
        idle(Host.TRACK_MS);
        assertEquals(R.drawable.ic_play, image(player.ivPlay));
        assertFalse(player.mp.isPlaying());
        assertEquals(0, player.mp.getCurrentPosition());
        assertEquals("Mantra 3", player.getSupportActionBar().getTitle());
    }

    @Test
    public void trackEndWithShuffleGoesOnToTheNextTrack() throws Exception {
        Player_mantra player = open(3);
        player.iv_Shuffle.performClick();
        assertEquals(R.drawable.shufflewg, image(player.iv_Shuffle));
        // With shuffle on, the end of mantra 3 moves on to mantra 4, the next in order, and plays
        // it.
        idle(Host.TRACK_MS - 500);
        assertShows(player, 4);

        player.iv_Shuffle.performClick();
        assertEquals(R.drawable.shufflew, image(player.iv_Shuffle));
    }

    @Test
    public void trackEndWithRepeatKeepsPlaying() throws Exception {
        Player_mantra player = open(3);
        player.iv_Shuffle.performClick();
        player.iv_repeat.performClick();
        // With both on, repeat wins: past the end, the same track keeps playing and nothing
        // advances.
        idle(Host.TRACK_MS + 500);
        assertShows(player, 3);
    }

    /**
     * Shared by the bell and conch: the first tap starts a looping player from the given raw
     * resource and shows the on icon, and the second stops it and shows the off icon. The button's
     * context is the player because the button belongs to that activity's views.
     */
    private static void assertTogglesALoopingSound(ImageView button, String sound, int raw, int on, int off) {
        Player_mantra player = (Player_mantra) button.getContext();
        button.performClick();
        MediaPlayer media = sound(player, sound);
        shadowOf(media).invokePreparedListener();
        assertEquals(raw, shadowOf(media).getSourceResId());
        assertTrue(media.isPlaying());
        assertTrue(media.isLooping());
        assertEquals(on, image(button));

        button.performClick();
        assertFalse(media.isPlaying());
        assertEquals(off, image(button));
    }

    @Test
    public void bellTogglesALoopingBell() throws Exception {
        assertTogglesALoopingSound(open(3).ivBell, "mediaBell", R.raw.bell, R.drawable.bellon, R.drawable.bell);
    }

    @Test
    public void conchTogglesALoopingConch() throws Exception {
        assertTogglesALoopingSound(open(3).ivShankh, "mediaShankh", R.raw.sankh, R.drawable.shankhon, R.drawable.shankh);
    }

    @Test
    public void backStopsEverythingAndCloses() throws Exception {
        Player_mantra player = open(3);
        player.ivBell.performClick();
        player.ivShankh.performClick();
        MediaPlayer mantra = player.mp;
        // Back releases the mantra player to the END state and clears the field, stops both extra
        // sounds and finishes the activity.
        player.onBackPressed();
        assertNull(player.mp);
        assertFalse(sound(player, "mediaBell").isPlaying());
        assertFalse(sound(player, "mediaShankh").isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mantra).getState());
        assertTrue(player.isFinishing());
    }

    @Test
    public void upStopsEverythingAndCloses() throws Exception {
        Player_mantra player = open(3);
        MediaPlayer mantra = player.mp;
        // The up arrow arrives as android.R.id.home and leads to the same release and finish.
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mantra).getState());
        assertTrue(player.isFinishing());
    }

    @Test
    public void audioFocusChangesPauseDuckResumeAndStop() throws Exception {
        Player_mantra player = open(3);
        player.ivBell.performClick();
        shadowOf(sound(player, "mediaBell")).invokePreparedListener();
        // The listener the player passed with its audio focus request; the test feeds focus
        // changes to it directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // Ducking lowers both channels of the mantra to 0.1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(player.mp).getLeftVolume(), 0f);
        assertEquals(0.1f, shadowOf(player.mp).getRightVolume(), 0f);

        // A short loss pauses the mantra and the bell and shows play; regaining focus restarts
        // only the mantra, at full volume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.mp.isPlaying());
        assertFalse(sound(player, "mediaBell").isPlaying());
        assertEquals(R.drawable.ic_play, image(player.ivPlay));

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.mp.isPlaying());
        assertEquals(1f, shadowOf(player.mp).getLeftVolume(), 0f);
        assertEquals(R.drawable.ic_pause, image(player.ivPlay));

        MediaPlayer mantra = player.mp;
        // A lasting loss releases the mantra player and clears it, so the next gain has nothing to
        // resume and a tap on play builds mantra 3 again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(player.mp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mantra).getState());
        assertEquals(R.drawable.ic_play, image(player.ivPlay));

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(player.mp);
        player.ivPlay.performClick();
        assertShows(player, 3);
    }

    @Test
    public void destroyReleasesEverySoundAndGivesBackAudioFocus() throws Exception {
        // Keeps the controller so the lifecycle can be run through pause, stop and destroy.
        ActivityController<Player_mantra> screen = Host.screen(3);
        Player_mantra player = screen.get();
        player.ivBell.performClick();
        player.ivShankh.performClick();
        MediaPlayer mantra = player.mp;
        ShadowAudioManager audio = shadowOf((AudioManager) player.getSystemService(Context.AUDIO_SERVICE));
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mantra).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound(player, "mediaBell")).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound(player, "mediaShankh")).getState());
        // Destroy gives up audio focus with the same listener it was requested with.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void bannerShowsAndPauseShowsTheInterstitial() throws Exception {
        Player_mantra player = open(3);
        // Lets the banner's posted load answer; the banner is the container's first child and
        // stays visible once loaded.
        idle(0);
        FrameLayout container = player.findViewById(R.id.ad_view_container);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());

        MantraMeditatePref pref = MantraMeditatePref.getInstance();
        Object loaded = pref.mInterstitialAd1;
        assertNotNull(loaded);
        // Pausing shows the interstitial loaded at app start; after the queued show and dismiss
        // run, a new one has been loaded in its place.
        player.ivPlay.performClick();
        idle(0);
        assertNotNull(pref.mInterstitialAd1);
        assertNotSame(loaded, pref.mInterstitialAd1);
        SharedPreferences timer = pref.getSharedPreferences("MantraMeditatePref", Context.MODE_PRIVATE);
        // After dismissal the timer reads false until AD_DELAY (60000 ms) has passed, when
        // startTimer's delayed task sets it to true.
        assertEquals("false", timer.getString("timer", null));
        idle(MantraMeditatePref.AD_DELAY);
        assertEquals("true", timer.getString("timer", null));
    }

    @Test
    public void bannerIsGoneWhenItFailsToLoad() throws Exception {
        String unit = MantraMeditatePref.small_ads;
        // An empty unit id makes the banner's load fail; the id is static and shared, so it is put
        // back in finally even when an assertion fails.
        MantraMeditatePref.small_ads = "";
        try {
            Player_mantra player = open(3);
            idle(0);
            FrameLayout container = player.findViewById(R.id.ad_view_container);
            // A failed load leaves the banner GONE.
            assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        } finally {
            MantraMeditatePref.small_ads = unit;
        }
    }
}
