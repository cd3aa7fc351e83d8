/*
 * Shows a splash that races an interstitial ad load against a five-second timer to decide how
 * MainActivity is reached. Whichever fires first sets Started: a loaded ad is shown and
 * MainActivity opens when it closes, or the timer opens MainActivity directly. Both paths finish
 * the splash so it does not stay on the back stack.
 */
package com.garnetec.piratecorsaireditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set by whichever path fires first, the ad load or the timer, or when the splash is destroyed.
     * An ad that loads after that is never shown.
     */
    boolean Started;

    InterstitialAd mInterstitialAd;
    Handler DelayedStart;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.ID_DEVICE))
                .addTestDevice(getString(R.string.ID_DEVICE_1))
                .addTestDevice(getString(R.string.ID_DEVICE_2))
                .addTestDevice(getString(R.string.ID_DEVICE_3))
                .addTestDevice(getString(R.string.ID_DEVICE_4))
                .addTestDevice(getString(R.string.ID_DEVICE_6))
                .addTestDevice("EB10E3E62C20A031547CECF2001B24FE")
                .addTestDevice("13D696AF95751CD45403E28FD312AF36")
                .addTestDevice("ABE51A241F9ACF9EE5F8D6F7DE695725")
                .addTestDevice("6F4E4C8FC793B953671D6B0D72282DAA")
                .addTestDevice("F81659DD4A467576905D8D6F68098A40")
                .addTestDevice("1E907EB3FC2C68B139833A17FC1130EF")
                .addTestDevice(getString(R.string.ID_DEVICE_5))
                .build();

        // Loaded at once with the same test-device list as MainActivity; the listener is attached
        // right after the load starts.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        mInterstitialAd.loadAd(adRequest);

// Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!Started) {
                    Started = true;

                    mInterstitialAd.show();

                }
            }

            @Override
            public void onAdClosed() {
                // Reached only after the ad was shown, which needs onAdLoaded to have won the
                // race.
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                SplashActivity.this.finish();
            }


        });

        // Created on the UI thread in onCreate, so the timer runs on that thread's looper.
        DelayedStart = new Handler();

        Runnable r = new Runnable() {
            public void run() {
                if (!Started) {
                    Started = true;

                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    SplashActivity.this.finish();
                }
            }
        };

        // 5000 ms is the longest the splash waits for the ad before opening MainActivity without
        // it.
        DelayedStart.postDelayed(r, 5000);

    }

    // A splash left before either path fired opens nothing later.
    @Override
    protected void onDestroy() {
        Started = true;
        // A null token removes every pending runnable from this handler, including the timer.
        DelayedStart.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
