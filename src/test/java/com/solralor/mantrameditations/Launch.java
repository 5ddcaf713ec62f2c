package com.solralor.mantrameditations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a device would: mvn -q test -Dtest=Launch -Dmantra=3. Host
 * gives the tracks' lengths, starts the launcher activity and taps row "mantra"; this prints what
 * the player shows. Surefire's name patterns leave it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Player_mantra player = Host.open(Integer.parseInt(System.getProperty("mantra", "1")));
        System.out.println("title: " + player.getSupportActionBar().getTitle());
        System.out.println("playing: " + player.mp.isPlaying());
    }
}
