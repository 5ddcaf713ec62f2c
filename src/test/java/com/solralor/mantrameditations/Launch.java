package com.solralor.mantrameditations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app under Robolectric as a device would: mvn -q test -Dtest=Launch -Dmantra=3. It
 * gives the tracks' lengths, starts the launcher activity, taps row "mantra" and prints what the
 * player shows. Surefire's name patterns leave it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        int mantra = Integer.parseInt(System.getProperty("mantra", "1"));
        ListView list = main.lvMantras;
        shadowOf(list).performItemClick(mantra - 1);
        Player_mantra player = Robolectric.buildActivity(Player_mantra.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        System.out.println("title: " + player.getSupportActionBar().getTitle());
        System.out.println("playing: " + player.mp.isPlaying());
    }
}
