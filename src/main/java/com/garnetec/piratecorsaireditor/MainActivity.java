/*
 * Runs the start screen: a three-way selector whose label cycles between start, more games and
 * rating. Clicks go through translateIdToIndex and then onClick to the chosen action. The top and
 * bottom images step a shared counter, play a click sound and animate the label, whose text is set
 * from the counter when the animation begins. Choosing start may first show an interstitial ad,
 * then asks for camera and then storage permission before opening CameraActivity. Static fields
 * keep the sound flag, background music, ad counter and unlock table across instances, and unlocks
 * for the upper elements are persisted in SharedPreferences.
 */
package com.garnetec.piratecorsaireditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SoundPool.OnLoadCompleteListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Request codes handed to requestPermissions and matched in onRequestPermissionsResult. A
     * camera grant leads to the storage check, and a storage grant opens CameraActivity.
     */
    final int MY_PERMISSIONS_REQUEST_CAMERA = 0;
    final int MY_PERMISSIONS_REQUEST_STORAGE = 1;

    public static final String APP_PREFERENCES = "mysettings";
    /**
     * One unlock flag per element index, 0 to 63. onCreate sets 0 to 52 to true and reads 53 to 63
     * from the preference keys Unlocked53 to Unlocked63.
     */
    static boolean UnlockedElements[] = new boolean[64];
    /**
     * Whether music plays. It is static, so the choice holds for the rest of the process, and
     * onResume and onPause check it before touching the player.
     */
    static boolean isSound = true;
    static SoundPool SP;
    /**
     * Static, so it is created only by the first instance whose onCreate finds it null, and later
     * instances reuse it.
     */
    static MediaPlayer mediaPlayer;
    SharedPreferences mSettings;
    InterstitialAd mInterstitialAd;
    /**
     * Declared and initialized here; nothing reads or writes it.
     */
    static boolean AppacheAdsShown = false;
    static UnityAds mUnityAds;


    int soundIdClick;
    int soundIdStart;

    /**
     * Selected option: 1 start, 2 more games, 3 rating. The wraps in translateIdToIndex keep it in
     * 1 to 3, and the animation listeners read it to pick the label.
     */
    private int change = 1;
    /**
     * Most sounds the pool plays at the same time.
     */
    final int MAX_STREAMS = 5;
    SoundPool sp;
    private TextView buttonStart;
    private ImageView buttonTop;
    private ImageView buttonDown;
    private Animation animIN;
    private Animation animOUT;
    private Animation animScale;

    /**
     * Counts start, more-games and rating actions since the last closed interstitial. Start shows
     * the ad only once this exceeds 1.
     */
    static int InterstitialCounter = 0;
    /**
     * Index written to UnlockedElements and to the preferences when a Unity ad finishes.
     */
    static int UnlockingElement = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is set on the window before super.onCreate and setContentView, so the layout
        // is first shown without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        mUnityAds = new UnityAds();
        IUnityAdsListener UnityAdsListener = new IUnityAdsListener() {

            @Override
            public void onUnityAdsReady(String zoneId) {

            }

            @Override
            public void onUnityAdsStart(String zoneId) {
            }

            @Override
            public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
                // Runs for any finish state. The index is set in the static table and saved under
                // the same Unlocked<n> key format that onCreate reads back. mSettings is assigned
                // further down in onCreate, so this depends on the callback running after onCreate
                // has completed.
                UnlockedElements[UnlockingElement] = true;

                SharedPreferences.Editor e = mSettings.edit();
                e.putBoolean("Unlocked" + UnlockingElement, true);
                e.apply();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }
        };
        // Unity ads are set up only where the library reports support; elsewhere no listener is
        // registered.
        if(mUnityAds.isSupported())
            mUnityAds.initialize(this, getString(R.string.Unity_ID), UnityAdsListener);

        // The same test-device list is built again in onResume and in SplashActivity, so a change
        // here needs repeating there.
        AdView adView = this.findViewById(R.id.AdCustomView);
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

        // Start loading the ad in the background.
        adView.loadAd(adRequest);


        buttonStart = findViewById(R.id.textViewChange);
        buttonStart.setTypeface(Typeface.createFromAsset(getAssets(), "Code-Pro-Bold.otf"));
        buttonTop = findViewById(R.id.imageViewTop);
        buttonDown = findViewById(R.id.imageViewBottom);
        // Pool of up to five concurrent sounds on the music stream.
        sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        sp.setOnLoadCompleteListener(this);


        // load returns sample IDs at once while decoding carries on in the background, and a play
        // call made before loading ends plays nothing. onLoadComplete receives the finish callback
        // but does nothing with it.
        soundIdClick = sp.load(getApplicationContext(), R.raw.click_2, 1);
        soundIdStart = sp.load(getApplicationContext(), R.raw.click_1, 1);

        // The music is created once per process; create returns null where the tune can't be played.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.music);
            if (mediaPlayer != null)
                mediaPlayer.setLooping(true);
        }

        animIN = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.flipin);
        // The label text changes when the flip starts, after translateIdToIndex has already moved
        // change, so the new option shows. The bottom image shows its alternate drawable until the
        // animation ends.
        animIN.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                buttonDown.setImageResource(R.drawable.btn_startscreen_up_2);
                if (change == 1) {
                    buttonStart.setText(R.string.start);
                }
                if (change == 2) {
                    buttonStart.setText(R.string.more_games);
                }
                if (change == 3) {
                    buttonStart.setText(R.string.rating);
                }

            }

            public void onAnimationEnd(Animation animation) {
                buttonDown.setImageResource(R.drawable.btn_startscreen_up_1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        animOUT = AnimationUtils.loadAnimation(this,
                R.anim.flipout_reverse);
        // Mirror of animIN for the top image, used by SwipeUp.
        animOUT.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                buttonTop.setImageResource(R.drawable.btn_startscreen_down_2);
                if (change == 1) {
                    buttonStart.setText(R.string.start);
                }
                if (change == 2) {
                    buttonStart.setText(R.string.more_games);
                }
                if (change == 3) {
                    buttonStart.setText(R.string.rating);
                }
            }

            public void onAnimationEnd(Animation animation) {
                buttonTop.setImageResource(R.drawable.btn_startscreen_down_1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        animScale = AnimationUtils.loadAnimation(this, R.anim.fire);
        animScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The same fire animation runs on both images from startup.
        buttonTop.startAnimation(animScale);
        buttonDown.startAnimation(animScale);


        // All three views share onClick, which hands the work to translateIdToIndex.
        buttonStart.setOnClickListener(this);
        buttonTop.setOnClickListener(this);
        buttonDown.setOnClickListener(this);


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "MainScreen", null);

        // The key format read below must match the one the Unity finish callback writes.
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        // Only 53 to 63 are stored; a missing key reads as locked.
        UnlockedElements[53] = mSettings.getBoolean("Unlocked53", false);
        UnlockedElements[54] = mSettings.getBoolean("Unlocked54", false);
        UnlockedElements[55] = mSettings.getBoolean("Unlocked55", false);
        UnlockedElements[56] = mSettings.getBoolean("Unlocked56", false);
        UnlockedElements[57] = mSettings.getBoolean("Unlocked57", false);
        UnlockedElements[58] = mSettings.getBoolean("Unlocked58", false);
        UnlockedElements[59] = mSettings.getBoolean("Unlocked59", false);
        UnlockedElements[60] = mSettings.getBoolean("Unlocked60", false);
        UnlockedElements[61] = mSettings.getBoolean("Unlocked61", false);
        UnlockedElements[62] = mSettings.getBoolean("Unlocked62", false);
        UnlockedElements[63] = mSettings.getBoolean("Unlocked63", false);

        // 0 to 52 are unlocked on every launch, whatever is stored.
        UnlockedElements[0] = true;
        UnlockedElements[1] = true;
        UnlockedElements[2] = true;
        UnlockedElements[3] = true;
        UnlockedElements[4] = true;
        UnlockedElements[5] = true;
        UnlockedElements[6] = true;
        UnlockedElements[7] = true;
        UnlockedElements[8] = true;
        UnlockedElements[9] = true;
        UnlockedElements[10] = true;
        UnlockedElements[11] = true;
        UnlockedElements[12] = true;
        UnlockedElements[13] = true;
        UnlockedElements[14] = true;
        UnlockedElements[15] = true;
        UnlockedElements[16] = true;
        UnlockedElements[17] = true;
        UnlockedElements[18] = true;
        UnlockedElements[19] = true;
        UnlockedElements[20] = true;
        UnlockedElements[21] = true;
        UnlockedElements[22] = true;
        UnlockedElements[23] = true;
        UnlockedElements[24] = true;
        UnlockedElements[25] = true;
        UnlockedElements[26] = true;
        UnlockedElements[27] = true;
        UnlockedElements[28] = true;
        UnlockedElements[29] = true;
        UnlockedElements[30] = true;
        UnlockedElements[31] = true;
        UnlockedElements[32] = true;
        UnlockedElements[33] = true;
        UnlockedElements[34] = true;
        UnlockedElements[35] = true;
        UnlockedElements[36] = true;
        UnlockedElements[37] = true;
        UnlockedElements[38] = true;
        UnlockedElements[39] = true;
        UnlockedElements[40] = true;
        UnlockedElements[41] = true;
        UnlockedElements[42] = true;
        UnlockedElements[43] = true;
        UnlockedElements[44] = true;
        UnlockedElements[45] = true;
        UnlockedElements[46] = true;
        UnlockedElements[47] = true;
        UnlockedElements[48] = true;
        UnlockedElements[49] = true;
        UnlockedElements[50] = true;
        UnlockedElements[51] = true;
        UnlockedElements[52] = true;

    }

    @Override
    protected void onResume() {
        super.onResume();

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

        // A fresh interstitial is created and loaded on every resume, so coming back from
        // CameraActivity or the browser leaves a new ad loading for the next Start.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        mInterstitialAd.loadAd(adRequest);

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad resets the counter and continues with the same permission flow
                // Start would have run, so the ad only delays entering the camera.
                InterstitialCounter = 0;
                CheckPermissionsAndStart();
            }
        });

        // Music resumes only when sound is on; with sound off, onSound has already paused the
        // player.
        if (mediaPlayer != null && isSound)
            mediaPlayer.start();

    }

    @Override
    protected void onDestroy() {
        // Frees this instance's pool. The static music player is not touched and carries on into
        // the next instance.
        sp.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is skipped when sound is off, since onSound already paused the player.
        if (mediaPlayer != null && isSound)
            mediaPlayer.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // grantResults can be empty when the request is interrupted. A denial or an empty
                // result ends the flow with no message, and the user must press start again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    CheckWriteExternalStorage();

                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    MainActivity.this.startActivity(new Intent(MainActivity.this, CameraActivity.class));

                }
                return;
            }
        }

    }

    /**
     * First step of the chain. If camera is not granted it is requested and the result arrives in
     * onRequestPermissionsResult; otherwise it goes straight to the storage check.
     */
    public void CheckPermissionsAndStart() {
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{android.Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);

        } else {
            CheckWriteExternalStorage();
        }


    }

    /**
     * Second step. It opens CameraActivity directly when storage write is granted; otherwise it
     * requests that permission and lets the result callback open the activity.
     */
    public void CheckWriteExternalStorage() {
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE);

        } else {
            MainActivity.this.startActivity(new Intent(MainActivity.this, CameraActivity.class));
        }
    }

    public void Start() {
        // Example from a reset counter: the first tap makes it 1 and skips the ad; the second
        // makes it 2 and shows the ad if loaded, and closing it resets to 0. More games and rating
        // also raise the counter, so a Start after one of them can show the ad at once. An ad not
        // yet loaded falls through to the permission flow.
        InterstitialCounter++;

        if(mInterstitialAd.isLoaded() && InterstitialCounter > 1) {
            mInterstitialAd.show();
        }
        else
        {
            CheckPermissionsAndStart();
        }
    }

    public void MoreGames() {
        InterstitialCounter++;

        // Opens the address in string resource developin with whichever app handles viewing it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developin)));
        startActivity(browserIntent);
    }


    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId,
                               int status) {
    }


    public void Back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Toggles the static sound flag and pauses or resumes the music. Click sounds from the pool
     * are played whatever the flag says.
     */
    public void onSound(View view) {
        if (isSound) {
            isSound = false;
            if (mediaPlayer != null)
                mediaPlayer.pause();
        } else {
            isSound = true;
            if (mediaPlayer != null)
                mediaPlayer.start();
        }
    }

    public void onRating() {
        InterstitialCounter++;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Store listing built from this app's package name.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }

    public void onClick(View v) {
        // translateIdToIndex performs the swipe effects itself and returns -1 for the top and
        // bottom images, so only the label reaches an action here.
        int buttonIndex = translateIdToIndex(v.getId());

        switch (buttonIndex) {
            case 1:
                Start();
                break;
            case 2:
                MoreGames();
                break;
            case 3:
                onRating();
                break;
            default:
        }
    }

    /**
     * For the label it plays the start sound, logs a select-content analytics event and returns 1
     * to 3 to match change. The arrows move change and animate, then return -1, as does any other
     * view.
     */
    int translateIdToIndex(int id) {
        switch (id) {
            case R.id.imageViewTop: {
                // Wraps upward: after 3 comes 1.
                change++;
                if (change == 4) {
                    change = 1;
                }
                // Arguments: left and right volume 1, priority 0, no loop, normal rate.
                sp.play(soundIdClick, 1, 1, 0, 0, 1);
                SwipeUp();
            }
            break;
            case R.id.imageViewBottom: {
                // Wraps downward: before 1 comes 3.
                change--;
                if (change == 0) {
                    change = 3;
                }
                sp.play(soundIdClick, 1, 1, 0, 0, 1);
                SwipeDown();
            }
            break;
            case R.id.textViewChange:
                if (change == 1) {
                    sp.play(soundIdStart, 1, 1, 0, 0, 1);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "start");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_Start");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    return 1;
                }
                if (change == 2) {
                    sp.play(soundIdStart, 1, 1, 0, 0, 1);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "more_games");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_More_Games");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    return 2;
                }
                if (change == 3) {
                    sp.play(soundIdStart, 1, 1, 0, 0, 1);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_Access");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    return 3;
                }
        }
        return -1;
    }

    public void SwipeUp() {

        // animOUT's listener swaps the top image, while SwipeDown uses animIN for the bottom one.
        buttonStart.startAnimation(animOUT);
    }

    public void SwipeDown() {

        buttonStart.startAnimation(animIN);
    }
}
