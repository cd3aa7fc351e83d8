/*
 * Tests the menu screen: the arrows that cycle the label, the Start chain of interstitial,
 * permissions and camera, the store links, the banner, the analytics logs, the element unlocks
 * read from preferences, and the music toggle. MainActivity keeps state in static fields that
 * outlive an activity, so startMenu resets the ones these tests count on and then idles a fresh
 * menu. Analytics is checked through log lines, because FirebaseAnalytics writes each screen and
 * event under its own tag.
 */
package com.garnetec.piratecorsaireditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private TextView label;

    /**
     * Matches views by text or content description and returns the first; with no match, get(0)
     * throws IndexOutOfBoundsException.
     */
    static View viewWithText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Before
    public void startMenu() {
        // These statics carry over between tests, so each test counts interstitials from 0 and
        // starts without an old player.
        MainActivity.InterstitialCounter = 0;
        MainActivity.mediaPlayer = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs posted work, such as the banner text and the interstitial's load.
        shadowOf(Looper.getMainLooper()).idle();
        label = activity.findViewById(R.id.textViewChange);
    }

    @Test
    public void arrowsCycleTheMenuWithFlipsAndClicks() {
        ImageView top = activity.findViewById(R.id.imageViewTop);
        ImageView bottom = activity.findViewById(R.id.imageViewBottom);
        // Both arrows share one animation object, which repeats.
        assertSame(top.getAnimation(), bottom.getAnimation());
        assertTrue(top.getAnimation().getRepeatCount() != 0);
        assertEquals("Code-Pro-Bold.otf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());

        // Three taps on the top arrow go More games, Rating, then back to Start; the bottom arrow
        // cycles the other way.
        for (int text : new int[]{R.string.more_games, R.string.rating, R.string.start}) {
            flip(top, text, R.drawable.btn_startscreen_down_2, R.drawable.btn_startscreen_down_1);
        }
        for (int text : new int[]{R.string.rating, R.string.more_games, R.string.start}) {
            flip(bottom, text, R.drawable.btn_startscreen_up_2, R.drawable.btn_startscreen_up_1);
        }
        // Six taps in all, so click_2 should have played six times on the sp SoundPool.
        assertEquals(6, shadowOf(activity.sp).getResourcePlaybacks(R.raw.click_2).size());
    }

    /** A tap on the arrow, then the flip run from its start to its end. */
    private void flip(ImageView arrow, int text, int flipping, int resting) {
        arrow.performClick();
        // Time 0 starts the label's animation and 1000 runs it past its end; the test expects the
        // new text and the flipping image at the start and the resting image at the end.
        label.getAnimation().getTransformation(0, new Transformation());
        assertEquals(activity.getString(text), label.getText().toString());
        assertEquals(flipping, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        label.getAnimation().getTransformation(1000, new Transformation());
        assertEquals(resting, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startAsksForCameraThenStorageThenOpensCamera() {
        ShadowActivity shadow = shadowOf(activity);
        label.performClick();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("select_content") && log.msg.contains("item_id=start")));
        assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.click_1));
        // The first Start counts 1 and goes straight to the camera permission request, with no
        // interstitial.
        assertEquals(1, MainActivity.InterstitialCounter);

        grant(shadow, Manifest.permission.CAMERA, activity.MY_PERMISSIONS_REQUEST_CAMERA);
        assertFalse(cameraOpened());
        // The camera grant alone opens nothing: storage is asked for next, and only its grant
        // starts CameraActivity.
        grant(shadow, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.MY_PERMISSIONS_REQUEST_STORAGE);
        assertTrue(cameraOpened());

        // A later Start shows the loaded interstitial first; the chain goes on when it closes.
        label.performClick();
        assertFalse(cameraOpened());
        // This second Start shows the interstitial loaded in startMenu; idling runs its
        // onAdClosed, which resets the counter and opens the camera.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.InterstitialCounter);
        assertTrue(cameraOpened());
    }

    private boolean cameraOpened() {
        boolean opened = false;
        // Drains every queued started activity, so an earlier start can't make a later check pass.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            opened |= started.getComponent() != null
                    && started.getComponent().getClassName().equals(CameraActivity.class.getName());
        }
        return opened;
    }

    private void grant(ShadowActivity shadow, String permission, int requestCode) {
        // Checks which permission was just asked for before granting it, so the order of requests
        // is tested too.
        assertEquals(permission, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(permission);
        // The grant is applied and the callback is called directly with the matching request code.
        activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void deniedCameraEndsTheChain() {
        ShadowActivity shadow = shadowOf(activity);
        label.performClick();
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial, camera is still the last request: storage is never asked for.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(cameraOpened());
    }

    @Test
    public void moreGamesAndRateOpenStorePagesAndCount() {
        ImageView top = activity.findViewById(R.id.imageViewTop);
        top.performClick();
        label.performClick();
        // One top tap shows More games, and its Start opens the page in R.string.developin; a
        // second tap shows Rating.
        assertEquals(activity.getString(R.string.developin), shadowOf(activity).getNextStartedActivity().getDataString());
        top.performClick();
        label.performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.garnetec.piratecorsaireditor", rate.getDataString());
        // Each of the two Starts raised the counter by one.
        assertEquals(2, MainActivity.InterstitialCounter);
    }

    @Test
    public void bannerLoadsAndScreenIsNamed() {
        // AdView.loadAd posts setText("Ad"), which the idle in startMenu ran.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.AdCustomView)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("screen MainScreen")));
    }

    @Test
    public void onlyElements53To63AreReadFromPreferences() {
        // Stores 55 as true and 10 as false. A new menu is then expected to unlock 0 to 52
        // regardless, and of 53 to 63 only 55, so the false for 10 has no effect.
        activity.getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("Unlocked55", true).putBoolean("Unlocked10", false).commit();
        Arrays.fill(MainActivity.UnlockedElements, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < MainActivity.UnlockedElements.length; i++) {
            assertEquals("element " + i, i <= 52 || i == 55, MainActivity.UnlockedElements[i]);
        }
    }

    @Test
    public void soundTogglesTheMusicAndBackLeaves() {
        // Registers a 1000 ms duration for the music resource URI so that ShadowMediaPlayer can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName()
                + "/" + R.raw.music), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity.isSound = true;
        // With isSound set before setup, the new menu starts the music looping.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(MainActivity.mediaPlayer.isLooping());
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        // Each Sound tap flips isSound and pauses or resumes the shared player.
        viewWithText(activity, "Sound").performClick();
        assertFalse(MainActivity.isSound);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        viewWithText(activity, "Sound").performClick();
        assertTrue(MainActivity.isSound);
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        // Back finishes the menu.
        viewWithText(activity, "Back").performClick();
        assertTrue(activity.isFinishing());
    }
}
