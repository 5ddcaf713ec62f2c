package com.solralor.mantrameditations;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The app's Application: holds the ad unit ids and the interstitial that the screens show, loaded
 * when the app starts and again after each one is dismissed, and the ad timer kept in the app's
 * preferences.
 */
public class MantraMeditatePref extends Application {
    private static MantraMeditatePref instance;
    public static String small_ads = "mantra-banner";
    static String full_ads = "mantra-interstitial";
    /**
     * How long after an interstitial is dismissed the timer is set back to "true".
     */
    final static int AD_DELAY = 60000;
    public InterstitialAd mInterstitialAd1;
    private Handler timerHandler;

    public static MantraMeditatePref getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        timerHandler = new Handler(Looper.getMainLooper());
        loadFullpageAd();
    }

    public void loadFullpageAd() {
        InterstitialAd.load(this, full_ads, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd1 = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd1 = null;
            }
        });
    }

    public void setTimer(String timer) {
        SharedPreferences preferences = getSharedPreferences("MantraMeditatePref", MODE_PRIVATE);
        preferences.edit().putString("timer", timer).apply();
    }

    public void startTimer() {
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTimer("true");
            }
        }, AD_DELAY);
    }
}
