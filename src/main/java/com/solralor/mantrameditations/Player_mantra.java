/*
 * Plays one numbered mantra track from the app's raw resources, with play/pause, previous, next,
 * repeat and shuffle controls, optional bell and conch sounds, a banner ad, and interstitial ads
 * shown on pause or after a tone is set. The launching intent supplies the opening track's title,
 * resource name and number. After that, cnt, filename, resID and mp together hold the current
 * track, and goForward and goBackward replace all of them as a set. A Runnable on durationHandler
 * polls mp every 100 ms to detect the end of a track and to keep the play icon in step with the
 * paused flag, which the click handlers and the audio-focus listener also change. The options menu
 * can copy the current track to app storage and register it in MediaStore as the default ringtone
 * or alarm, once the system write-settings and storage permissions are in place.
 */
package com.solralor.mantrameditations;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class Player_mantra extends AppCompatActivity {
    /**
     * Holds the banner AdView that showBannerad creates and adds to this container.
     */
    private FrameLayout adContainerView;
    AdView mAdView;
    MediaPlayer mp;
    /**
     * True while the UI shows the play icon. The play button uses it to choose between starting
     * and pausing, and the updater redraws the icon from it on every tick.
     */
    boolean paused = true;
    ImageView ivPlay, iv_SkipNext, iv_repeat, iv_Shuffle, iv_SkipPrev, ivShankh, ivBell;
    ImageView godimage;
    /**
     * When set, the end of a non-repeating track calls goForward, so playback moves on to the next
     * number rather than to a random one.
     */
    boolean Shuffle = false;
    /**
     * Mirrors the looping setting, which is applied to every new mantra player as it is created.
     */
    boolean Repeat = false;
    float count = 0.0f;
    /**
     * Number of the current track, kept between 1 and 21 by goForward and goBackward. It names the
     * drawable and raw resource "mantrais_" + cnt and indexes arr_mantras at cnt - 1.
     */
    int cnt = 1;
    /**
     * Milliseconds. The bell's completion listener calls onTick with DELAY * 2, that is 2000.
     */
    final static int DELAY = 1000;
    LinearLayout llText;
    /**
     * Raw resource id of the current track. The play button rebuilds mp from it after a release,
     * and the ringtone and alarm actions copy it.
     */
    int resID = 0;
    /**
     * Both values are in milliseconds, taken from MediaPlayer positions. finalTime is the current
     * track's length, and the updater subtracts timeElapsed from it to get the time left.
     */
    private double timeElapsed = 0, finalTime = 0;
    /**
     * Created with the activity on the main thread, so updateSeekBarTime runs there and may touch
     * views.
     */
    private Handler durationHandler = new Handler();
    MantraMeditatePref mantraMeditatePref;
    Typeface setyoDialog;
    /**
     * Toolbar title for the opening track, read from the "title" extra.
     */
    String Adhyay = "";
    /**
     * Raw resource name of the current track. onCreate takes it from the "filename" extra, and
     * next and previous rebuild it as "mantrais_" + cnt.
     */
    String filename = "";
    /**
     * Track titles from R.array.mantras. goForward and goBackward read index cnt - 1, so the array
     * needs at least 21 entries for cnt to reach 21.
     */
    String[] arr_mantras;
    /**
     * Track number parsed from the "rnumber" extra. It picks the first image and seeds cnt.
     */
    int bhajan_no = 1;
    int pit = 0;
    /**
     * i counts completions of the opening player against imax in the completion listener set in
     * onCreate.
     */
    int i = 0;
    int imax = 0;
    /**
     * Set to "Ringtone" or "Alarm" by the menu action that copies the track.
     */
    String callType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_mantra);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mantraMeditatePref = MantraMeditatePref.getInstance();
        adContainerView = findViewById(R.id.ad_view_container);
        showBannerad();

        // The extras must hold "title", "filename" and "rnumber", with "rnumber" given as a
        // decimal string. Missing extras or a non-numeric number throw here, and the activity does
        // not start.
        Intent i1 = getIntent();
        Adhyay = i1.getExtras().getString("title");
        filename = i1.getExtras().getString("filename");
        bhajan_no = Integer.parseInt(i1.getExtras().getString("rnumber"));

        ivPlay = findViewById(R.id.iv_Play);
        iv_SkipPrev = findViewById(R.id.iv_prev);
        iv_SkipNext = findViewById(R.id.iv_next);

        godimage = findViewById(R.id.god_image);
        ivBell = findViewById(R.id.iv_bell);
        ivShankh = findViewById(R.id.iv_shankh);
        iv_Shuffle = findViewById(R.id.iv_shuffle);
        iv_repeat = findViewById(R.id.iv_repeat);
        // The image name comes from the track number; for example, number 3 gives "mantrais_3".
        godimage.setImageDrawable(getImage("mantrais_" + bhajan_no));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        arr_mantras = getResources().getStringArray(R.array.mantras);

        // Next and previous step from the opening number, so opening on track 5 makes the next
        // button load number 6.
        cnt = bhajan_no;
        // getIdentifier returns 0 when no raw resource has this name.
        resID = getResources().getIdentifier(filename, "raw", getPackageName());
        mp = MediaPlayer.create(this, resID);
        getSupportActionBar().setTitle(Adhyay);

        // Read before autostart so that the first updater tick already knows the track length.
        finalTime = mp.getDuration();
        ivPlay.setOnClickListener(onclicklisteneribPlay);
        iv_SkipPrev.setOnClickListener(onclicklistenerivBackward);
        iv_SkipNext.setOnClickListener(onclicklistenerivForward);
        iv_Shuffle.setOnClickListener(onclicklistenerivShuffle);
        iv_repeat.setOnClickListener(onclicklistenerRepeat);
        ivBell.setOnClickListener(onclickBell);
        ivShankh.setOnClickListener(onclickShankh);
        // Needs mp and ivPlay set above, since it starts mp and swaps the play icon.
        autostart();
        // Kept in a field so that onDestroy can pass the same object to abandonAudioFocus.
        onAudioFocus = new OnAudioFocus(this);
        audioManager.requestAudioFocus(onAudioFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Attached to the opening player only. The players that goForward, goBackward and the play
        // button create later get no completion listener.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // With imax left at 0, the first completion makes i equal 1, which is not below 0,
                // so the player is stopped and i goes back to 0.
                i = i + 1;
                if (i < imax) {
                    mediaPlayer.start();

                } else {
                    mediaPlayer.stop();
                    i = 0;
                }
            }
        });

    }

    /**
     * Looks up a drawable in this package by resource name. A name with no matching drawable
     * yields id 0, for which getDrawable throws Resources.NotFoundException.
     */
    public Drawable getImage(String picName) {
        int drawableId = this.getResources().getIdentifier(picName, "drawable", this.getPackageName());
        return this.getResources().getDrawable(drawableId);
    }

    /**
     * Called once from onCreate on the player made there. Any exception from prepare is discarded
     * and start is still called. It then starts the 100 ms updater and marks the state as playing.
     */
    public void autostart() {
        try {
            mp.prepare();
        } catch (Exception e) {

        }

        mp.start();
        timeElapsed = mp.getCurrentPosition();
        durationHandler.postDelayed(updateSeekBarTime, 100);
        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        paused = false;
    }

    /**
     * Starts the bell only when millisUntilFinished / 2000 rounds to 5, which covers values from
     * 9000 up to just under 11000. The bell listener passes 2000, and 2000 / 2000 rounds to 1, so
     * that call starts nothing.
     */
    public void onTick(long millisUntilFinished) {
        if (Math.round((float) millisUntilFinished / 2000) == 5) {

            mediaBell.start();
        }

    }

    /**
     * Moves to the next numbered track while cnt is below 21, so at 21 the call does nothing. The
     * old player is stopped and released before cnt is raised. The image, title, resID and a new
     * player then all follow the new number, and the new player takes the current Repeat setting
     * and starts at once.
     */
    public void goForward() {
        if (cnt < 21) {
            if (mp != null) {
                mp.stop();
                mp.release();

            }
            cnt++;
            filename = "mantrais_" + cnt;
            // rname is kept equal to filename.
            rname = "mantrais_" + cnt;
            godimage.setImageDrawable(getImage("mantrais_" + cnt));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(arr_mantras[cnt - 1]);
            }

            resID = getResources().getIdentifier(filename, "raw", getPackageName());
            mp = MediaPlayer.create(this, new Uri.Builder().scheme("android.resource").authority(getApplicationContext().getPackageName()).appendPath(String.valueOf(resID)).build());
            // Repeat has to be copied onto each new player, because the repeat button only set
            // looping on the player that existed at the time.
            mp.setLooping(Repeat);

            try {
                mp.prepare();
            } catch (Exception e) {
            }

            mp.start();
            // Refreshed here; otherwise the updater would measure the time left against the
            // previous track's length.
            finalTime = mp.getDuration();
            timeElapsed = mp.getCurrentPosition();
            durationHandler.postDelayed(updateSeekBarTime, 100);
            ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            paused = false;

        }


    }

    /**
     * Mirror of goForward for the previous number. It does nothing when cnt is 1; otherwise it
     * releases the current player, lowers cnt, and loads, titles and starts that track with the
     * current Repeat setting. For example, cnt 2 becomes 1, loads "mantrais_1" and takes its title
     * from arr_mantras[0].
     */
    public void goBackward() {
        if (cnt > 1) {

            if (mp != null) {
                mp.stop();
                mp.release();

            }
            cnt--;
            filename = "mantrais_" + cnt;
            rname = "mantrais_" + cnt;
            godimage.setImageDrawable(getImage("mantrais_" + cnt));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(arr_mantras[cnt - 1]);
            }

            resID = getResources().getIdentifier(filename, "raw", getPackageName());
            mp = MediaPlayer.create(this, new Uri.Builder().scheme("android.resource").authority(getApplicationContext().getPackageName()).appendPath(String.valueOf(resID)).build());
            mp.setLooping(Repeat);

            try {
                mp.prepare();
            } catch (Exception e) {

            }
            mp.start();
            finalTime = mp.getDuration();
            timeElapsed = mp.getCurrentPosition();
            durationHandler.postDelayed(updateSeekBarTime, 100);
            ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            paused = false;
        }
    }

    /**
     * Seeks mp to the SeekBar's progress, read as milliseconds, and only while mp is playing. The
     * view passed in must be a SeekBar, or the cast throws ClassCastException.
     */
    private void seekChange(View v) {
        if (mp != null && mp.isPlaying()) {
            SeekBar sb = (SeekBar) v;

            mp.seekTo(sb.getProgress());
        }
    }

    /**
     * Time left in the current track as "minutes : seconds" without zero padding, rewritten by the
     * updater.
     */
    String dur = "0 : 0";
    /**
     * Polling loop on durationHandler. Each run reposts itself 100 ms later for as long as mp is
     * non-null, so nulling mp in stopSong or onBackClick is what ends it.
     */
    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            if (mp != null) {


                timeElapsed = mp.getCurrentPosition();
                double timeRemaining = finalTime - timeElapsed;
                // Minutes are the whole minutes of the time left, and seconds are the remainder.
                // For example, 125400 ms left gives 2 minutes and 125 - 120 = 5 seconds, so dur
                // becomes "2 : 5".
                dur = String.format("%d : %d",
                        TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                        TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining)));
                // Reposted before the checks below, so polling continues even after the
                // end-of-track branch has called goForward.
                durationHandler.postDelayed(this, 100);

                // "0 : 0" means less than one second is left, and that is taken as the end of the
                // track.
                if (dur.equals("0 : 0")) {
                    // Without repeat, a playing track is paused and rewound to 0 and shown as
                    // paused. If shuffle is set, the next number then starts.
                    if (!Repeat) {
                        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));

                        paused = true;
                        if (mp.isPlaying()) {
                            mp.pause();
                            mp.seekTo(0);
                        }
                        if (Shuffle) {
                            goForward();
                        }


                    } else {
                        // With looping on, MediaPlayer restarts the track by itself, so only the
                        // icon state is kept at pause.
                        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                        paused = false;
                    }
                }
                // Reapplied every tick so changes to paused made by audio focus or the end-of-track
                // branch reach the icon within 100 ms.
                if (paused) {
                    ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));

                } else {
                    ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                }
            }
        }
    };
    /**
     * Next button: goForward, which ignores taps while cnt is 21.
     */
    View.OnClickListener onclicklistenerivForward = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goForward();
        }
    };
    /**
     * Previous button: goBackward, which ignores taps while cnt is 1.
     */
    View.OnClickListener onclicklistenerivBackward = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goBackward();
        }
    };
    /**
     * Toggles playback based on the paused flag. From paused, it rebuilds mp from resID if it was
     * released, then starts it along with the updater. From playing, it pauses the mantra, bell
     * and conch players and shows the interstitial held by the shared preference object, if one is
     * loaded. Dismissing the ad loads the next one and restarts the shared timer after setting it
     * to "false"; showing the ad clears the held reference.
     */
    View.OnClickListener onclicklisteneribPlay = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (paused) {
                // mp is null here after AUDIOFOCUS_LOSS, because stopSong releases and nulls it.
                // The new player takes the current Repeat setting.
                if (mp == null) {
                    mp = MediaPlayer.create(Player_mantra.this, resID);
                    mp.setLooping(Repeat);
                }
                try {
                    mp.prepare();
                } catch (Exception e) {

                }
                mp.start();
                timeElapsed = mp.getCurrentPosition();
                durationHandler.postDelayed(updateSeekBarTime, 100);
                ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));

                paused = false;
            } else {
                mp.pause();

                ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                paused = true;
                if (mediaBell != null) {
                    mediaBell.pause();
                }
                if (mediaShankh != null) {
                    mediaShankh.pause();
                }
                if (mantraMeditatePref.mInterstitialAd1 != null) {
                    mantraMeditatePref.mInterstitialAd1.show(Player_mantra.this);
                    mantraMeditatePref.mInterstitialAd1.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            mantraMeditatePref.loadFullpageAd();
                            mantraMeditatePref.setTimer("false");
                            mantraMeditatePref.startTimer();

                        }


                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            // A new ad is requested only when none is held.
                            if (mantraMeditatePref.mInterstitialAd1 == null) {
                                mantraMeditatePref.loadFullpageAd();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the reference means this ad is not shown again from another
                            // pause.
                            mantraMeditatePref.mInterstitialAd1 = null;

                        }
                    });
                }


            }
        }
    };
    View.OnClickListener onclicklistenerRepeat = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // With looping on, MediaPlayer restarts the track itself, so the updater's
            // end-of-track branch leaves it alone. Players made later by next, previous or play
            // take the setting from Repeat.
            if (Repeat) {
                Repeat = false;
                iv_repeat.setImageDrawable(getResources().getDrawable(R.drawable.repeatw));
                mp.setLooping(Repeat);
            } else {
                Repeat = true;
                iv_repeat.setImageDrawable(getResources().getDrawable(R.drawable.repeatwg));
                mp.setLooping(Repeat);

            }

        }
    };
    /**
     * Changes only the flag and its icon. It takes effect when the updater detects the end of a
     * track.
     */
    View.OnClickListener onclicklistenerivShuffle = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!Shuffle) {
                Shuffle = true;
                iv_Shuffle.setImageDrawable(getResources().getDrawable(R.drawable.shufflewg));
            } else {
                Shuffle = false;
                iv_Shuffle.setImageDrawable(getResources().getDrawable(R.drawable.shufflew));
            }

        }
    };
    Handler handler = new Handler();
    /**
     * ibell and imaxb count bell completions. imaxb stays 0, so whenever the bell's completion
     * listener runs, it stops the player on that first call.
     */
    int ibell = 0;
    int ishankh = 0;
    int imaxb = 0;
    int imaxshankh = 0;
    private MediaPlayer mediaBell;
    private MediaPlayer mediaShankh;
    int resIdBell = 0;
    int resIdShankh = 0;
    /**
     * flgBell and flgShankh are 0 when that sound is off and 1 once its player has been created.
     * Each button toggles on its flag.
     */
    int flgBell = 0;
    int flgShankh = 0;
    /**
     * Toggles the bell sound. Turning it on creates a player for the raw resource named "bell",
     * sets it to loop, and registers prepared and completion listeners. Turning it off stops,
     * releases and nulls the player and restores the plain icon, so mediaBell is null exactly
     * while flgBell is 0.
     */
    View.OnClickListener onclickBell = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (flgBell == 0) {
                flgBell = 1;
                ivBell.setImageResource(R.drawable.bellon);

                resIdBell = getResources().getIdentifier("bell", "raw", getPackageName());
                mediaBell = MediaPlayer.create(Player_mantra.this, resIdBell);
                mediaBell.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaBell.start();
                    }
                });
                mediaBell.setLooping(true);
                mediaBell.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        ibell = ibell + 1;
                        if (ibell < imaxb) {
                            // onTick with 2000 does not start the bell, as traced at onTick.
                            onTick(DELAY * 2);
                        } else {
                            mediaPlayer.stop();
                            ibell = 0;
                        }
                    }
                });

            } else {
                mediaBell.stop();
                mediaBell.release();
                mediaBell = null;
                flgBell = 0;
                ivBell.setImageResource(R.drawable.bell);
            }
        }
    };
    /**
     * Same toggle as the bell, but for the conch, using the raw resource "sankh", flgShankh and
     * the ishankh/imaxshankh counters. Its completion listener restarts the player itself instead
     * of going through onTick, and with imaxshankh at 0 it stops instead.
     */
    View.OnClickListener onclickShankh = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (flgShankh == 0) {
                flgShankh = 1;
                ivShankh.setImageResource(R.drawable.shankhon);

                resIdShankh = getResources().getIdentifier("sankh", "raw", getPackageName());
                mediaShankh = MediaPlayer.create(Player_mantra.this, resIdShankh);
                mediaShankh.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaShankh.start();
                    }
                });
                mediaShankh.setLooping(true);
                mediaShankh.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        ishankh = ishankh + 1;
                        if (ishankh < imaxshankh) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.stop();
                            ishankh = 0;
                        }
                    }
                });

            } else {
                mediaShankh.stop();
                mediaShankh.release();
                mediaShankh = null;
                flgShankh = 0;
                ivShankh.setImageResource(R.drawable.shankh);
            }
        }
    };

    /**
     * Holds the current track's resource name and is set together with filename on next and
     * previous.
     */
    String rname = "";
    int chlper = 0;
    int fnm = 0;
    int chgImg = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items from R.menu.sample_share are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.sample_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true only when every needed storage permission is already granted. Write access is
     * checked only up to API 29; read access is checked on all versions. Any missing permissions
     * are requested together under code 2000 and false is returned, so the user has to repeat the
     * menu action after answering.
     */
    public boolean checkAndRequestPermissions() {
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (listPermissionsNeeded.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 2000);
        return false;
    }

    /*
    Response for runtime permissions
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Requests made by checkAndRequestPermissions arrive under code 2000; any other code is
        // ignored.
        switch (requestCode) {
            case 2000:
                // Each required permission starts out as granted, so a permission absent from this
                // result does not count as denied.
                Map<String, Integer> perms = new HashMap<>();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                if (grantResults.length > 0) {
                    // The real results then overwrite those defaults. An empty result, as when the
                    // request is cancelled, skips every check.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        // Check for permissions
                        if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // permissions granted.
                        } else {
                            // Permission Denied
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            ) {
                                // When a rationale may be shown, OK asks for the permissions again
                                // and Cancel does nothing.
                                showDialogOK("Permission required for this app",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        checkAndRequestPermissions();
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                // When no rationale may be shown, the user only gets a message
                                // pointing to settings.
                                Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_SHORT)
                                        .show();

                            }
                        }
                    } else {
                        // From API 30, only the read permission is checked.
                        if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            ) {
                                showDialogOK("Permission required for this app",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        checkAndRequestPermissions();
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.PermissionTheme)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Copies raw resource resID to <external files dir>/sounds/MantraMeditate_<current
     * millis>.mp3, creating the folder if needed, and asks the media scanner to index it. Each
     * call leaves a new file. IOExceptions are swallowed; a failed write deletes the file, so the
     * File returned is then missing and SetAsRingtoneOrNotification returns false.
     */
    public File share(int resID) {
        InputStream inputStream = getApplicationContext().getResources().openRawResource(resID);

        byte[] bytes = null;
        String filePath = getExternalFilesDir(null).getAbsolutePath() + "/sounds/";
        try {
            // available() is taken as the full length of the raw resource, which is read with one
            // call into a buffer of that size.
            bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();

        } catch (IOException e) {
        }
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        String fileNameAndSuffix = "MantraMeditate_" + timeInMillis + ".mp3";

        if (!new File(filePath).exists()) {
            new File(filePath).mkdirs();
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath + fileNameAndSuffix)) {
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (IOException e) {
            new File(filePath + fileNameAndSuffix).delete();
        }
        getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath + fileNameAndSuffix)));
        return new File(filePath, fileNameAndSuffix);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After any case runs, the item still goes to the superclass, and its result is returned.
        switch (item.getItemId()) {
            case R.id.action_rate:
                rateApp();
                break;
            case R.id.action_share:
                shareApp();
                break;
            case R.id.action_apps:
                // Opens the developer's store listing. The first attempt uses a plain VIEW intent;
                // if no activity handles it, the flagged intent with the same URI is started
                // instead.
                Intent OpenOther = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                OpenOther.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(OpenOther);
                }
                break;
            case R.id.action_ringrone:
                callType = "Ringtone";
                // Without permission to write system settings, the system screen for granting it
                // opens under request code 200 and nothing is set. With it, storage permissions
                // come next, then the copy and the MediaStore entry. On success, a held
                // interstitial is shown before the confirmation toast; if none is held, the toast
                // appears at once.
                if (Settings.System.canWrite(getApplicationContext())) {
                    if (checkAndRequestPermissions()) {
                        // share(resID) copies the track now playing, since resID follows next and
                        // previous.
                        @SuppressLint("ResourceType") boolean toneSet = SetAsRingtoneOrNotification(share(resID), RingtoneManager.TYPE_RINGTONE);
                        if (toneSet) {
                            if (mantraMeditatePref.mInterstitialAd1 != null) {
                                mantraMeditatePref.mInterstitialAd1.show(Player_mantra.this);
                                mantraMeditatePref.mInterstitialAd1.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                        mantraMeditatePref.loadFullpageAd();
                                        asDefaultRingtone();
                                    }


                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                        if (mantraMeditatePref.mInterstitialAd1 == null) {
                                            mantraMeditatePref.loadFullpageAd();
                                        }
                                        // The confirmation still appears when the ad fails to
                                        // show.
                                        asDefaultRingtone();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The held ad is cleared once shown, so it is not shown
                                        // twice.
                                        mantraMeditatePref.mInterstitialAd1 = null;

                                    }
                                });
                            } else {
                                asDefaultRingtone();
                            }


                        } else {
                            Toast.makeText(this, "Failed - Check your SDCard", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Allow Permission.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 200);
                }

                break;
            case R.id.action_alarm:
                // Same flow as the ringtone case, but with TYPE_ALARM and asAlarm for the
                // confirmation.
                callType = "Alarm";
                if (Settings.System.canWrite(getApplicationContext())) {
                    if (checkAndRequestPermissions()) {

                        @SuppressLint("ResourceType") boolean toneSet = SetAsRingtoneOrNotification(share(resID), RingtoneManager.TYPE_ALARM);
                        if (toneSet) {
                            if (mantraMeditatePref.mInterstitialAd1 != null) {
                                mantraMeditatePref.mInterstitialAd1.show(Player_mantra.this);
                                mantraMeditatePref.mInterstitialAd1.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                        mantraMeditatePref.loadFullpageAd();
                                        asAlarm();
                                    }


                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                        if (mantraMeditatePref.mInterstitialAd1 == null) {
                                            mantraMeditatePref.loadFullpageAd();
                                        }
                                        asAlarm();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        mantraMeditatePref.mInterstitialAd1 = null;

                                    }
                                });
                            } else {
                                asAlarm();
                            }


                        } else {
                            Toast.makeText(this, "Failed - Check your SDCard", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Allow Permission.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 200);
                }

                break;
            case android.R.id.home:
                // The toolbar up arrow uses the same teardown as the back key.
                onBackClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * tag must be RingtoneManager.TYPE_RINGTONE or TYPE_ALARM for the entry to be marked; any
     * other value inserts it only as music, yet it is still made the default for that type.
     * Returns false only when the copied file is missing or, on API 29+, its copy fails.
     */
    private boolean SetAsRingtoneOrNotification(
            File file, int tag) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // API 30 and above get "audio/mpeg"; older releases get "audio/mp3".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        }
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

        if (RingtoneManager.TYPE_RINGTONE == tag) {
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_ALARM == tag) {
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        }
        // Insert it into the database
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29, the MediaStore row is inserted first and the copy's bytes are then
            // streamed into the new item through the content resolver. Any failure while opening,
            // reading or writing returns false before a default is set.
            Uri uri1 = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream output = getContentResolver().openOutputStream(uri1)) {
                // The file length is cast to int, and the whole file is read with a single call.
                int length = (int) file.length();
                byte[] bytes = new byte[length];
                try {
                    // Read in the bytes
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                    in.read(bytes, 0, length);
                    in.close();
                    // Write the bytes to the output stream
                    output.write(bytes);
                    output.close();
                    output.flush();
                } catch (IOException e) {
                    return false;
                }
            } catch (Exception e) {

                return false;
            }
            // The new MediaStore item becomes the default for the tag passed in.
            RingtoneManager.setActualDefaultRingtoneUri(this, tag, uri1);
        } else {
            // Before API 29, the entry refers to the file by its path in the DATA column.
            if (!file.exists()) {
                return false;
            }

            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"", null);
            Uri newUri = getContentResolver().insert(uri, values);
            // The uri returned by this insert becomes the default for the tag.
            RingtoneManager.setActualDefaultRingtoneUri(this, tag, newUri);
            // requireNonNull throws NullPointerException if no content URI is found for the path.
            Uri filterUri = Objects.requireNonNull(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()));
            getContentResolver().insert(filterUri, values);
        }
        return true;
    }

    /**
     * Only shows a toast. The tone itself is set earlier by SetAsRingtoneOrNotification.
     */
    public void asDefaultRingtone() {
        Toast.makeText(this, "Default ringtone changed.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only shows a toast, using the application context. The alarm tone is set earlier by
     * SetAsRingtoneOrNotification.
     */
    public void asAlarm() {
        Toast.makeText(getApplicationContext(), "Alarm ringtone changed.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a store link built from this app's package name through any app that accepts
     * ACTION_SEND with text/plain.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Mantra Meditation for Peace :");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void rateApp() {
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Can't load play store", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adaptive anchored banner size for the current orientation, fitted to the screen width in dp.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(Player_mantra.this, getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Initializes the Mobile Ads SDK and ignores its completion callback. It then builds the
     * banner with the unit id from MantraMeditatePref.small_ads, adds it to the container, sizes
     * it and requests an ad. The listener makes the banner visible once an ad loads and sets it to
     * GONE when loading fails.
     */
    public void showBannerad() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });


        mAdView = new AdView(this);

        mAdView.setAdUnitId(MantraMeditatePref.small_ads);
        adContainerView.addView(mAdView);
        mAdView.setAdSize(getAdSize());
        mAdView.loadAd(new AdRequest.Builder().build());
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Stops and releases the mantra player and nulls mp, which ends the updater loop and makes the
     * play button rebuild the player. Does nothing when mp is already null.
     */
    public void stopSong() {
        if (mp != null) {
            mp.stop();
            mp.release();
            playing = false;
            mp = null;
        }
    }

    /**
     * Pauses each of the three players that exists, without releasing any of them; used on
     * transient focus loss and resumed on focus gain.
     */
    public void pauseSong() {
        if (mp != null) {
            mp.pause();
        }
        if (mediaBell != null) {
            mediaBell.pause();
        }
        if (mediaShankh != null) {
            mediaShankh.pause();
        }


    }

    /**
     * playing is written only by stopSong, which sets it to false.
     */
    public boolean playing;
    public AudioManager audioManager = null;
    OnAudioFocus onAudioFocus;

    /**
     * Audio focus listener. As an inner class, its unqualified mp, paused and ivPlay are the
     * activity's own fields.
     */
    class OnAudioFocus implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Set in onCreate with this activity, so player.mp is the same field as mp.
         */
        Player_mantra player;

        public OnAudioFocus(Player_mantra player) {

            this.player = player;
        }

        /**
         * On gain, restores full volume and restarts mp. On permanent loss, releases it. On
         * transient loss, pauses all three players. On a loss that allows ducking, lowers mp to a
         * tenth of full volume while it plays. Each branch sets the paused flag and icon when it
         * changes playback.
         */
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mp != null) {
                        // Volume 1.0 here also undoes an earlier duck to 0.1.
                        player.mp.setVolume(1.0f, 1.0f);
                        player.mp.start();
                        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                        paused = false;
                    }
                    break;
                // Permanent loss releases the player and leaves mp null. A later play, next or
                // previous tap builds a new one.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (mp != null) {
                        stopSong();
                        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                        paused = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (player.mp.isPlaying()) {
                        pauseSong();
                        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                        paused = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                    if (player.mp.isPlaying()) {
                        // Both channels drop to 0.1, and AUDIOFOCUS_GAIN sets them back to 1.0.
                        player.mp.setVolume(0.1f, 0.1f);
                    }
                    break;
            }

        }

    }

    @Override
    public void onDestroy() {
        // Reached after onBackClick and also without it, as on rotation.
        stopSong();
        // The bell and conch players are released here, whether or not onBackClick has already
        // stopped and reset them.
        if (mediaBell != null) {
            mediaBell.release();
        }
        if (mediaShankh != null) {
            mediaShankh.release();
        }
        // Hands back the same listener that onCreate registered, so this activity stops receiving
        // focus changes.
        audioManager.abandonAudioFocus(onAudioFocus);
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // onBackClick calls finish before the superclass handles the key.
        onBackClick();
        super.onBackPressed();
    }

    /**
     * Shared by the back key and the toolbar up arrow. Bell and conch players are stopped and
     * reset here and released in onDestroy. The mantra player is released and nulled, which ends
     * the updater loop. The banner is destroyed, then the activity finishes.
     */
    public void onBackClick() {
        // Resets the completion counters so that a later bell or conch player starts counting from
        // 0.
        ibell = 0;
        ishankh = 0;
        if (mediaBell != null) {
            mediaBell.stop();
            mediaBell.reset();
        }
        if (mediaShankh != null) {
            mediaShankh.stop();
            mediaShankh.reset();
        }
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;

        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        finish();
    }

}
