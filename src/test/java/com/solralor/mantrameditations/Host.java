package com.solralor.mantrameditations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The host's part in the tests: the device knows each track is 5 s long, starts the launcher,
 * delivers taps and lets time pass.
 */
class Host {
    static final int TRACK_MS = 5000;

    /**
     * Starts the activity that the launcher intent of the app names, as Android does.
     */
    static MainActivity launcher() throws ClassNotFoundException {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /**
     * Taps row n of the launcher's list and starts the player it asks for.
     */
    static Player_mantra open(int n) throws ClassNotFoundException {
        return screen(n).get();
    }

    static ActivityController<Player_mantra> screen(int n) throws ClassNotFoundException {
        MainActivity main = launcher();
        shadowOf(main.lvMantras).performItemClick(n - 1);
        return Robolectric.buildActivity(Player_mantra.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The raw resource that the player plays, whether it was made from a resource id or a uri.
     */
    static int track(Player_mantra player) {
        ShadowMediaPlayer media = shadowOf(player.mp);
        return media.getSourceUri() == null ? media.getSourceResId() : Integer.parseInt(media.getSourceUri().getLastPathSegment());
    }
}
