/*
 * Runs the app's start as the launcher would, and lets the network state pick the branch.
 * InterstitialAd loads only with a connected network, posting onAdLoaded and, on show, onAdClosed
 * to the main looper. The tests expect the splash to open MainActivity and finish, either after
 * that close or, with no network, after a five-second timer. Once backed out and destroyed, the
 * splash should open nothing. The first test also renders the menu to a PNG.
 */
package com.garnetec.piratecorsaireditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The app's start, as the launcher does it. Run by name, it also saves the menu screen to target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherShowsInterstitialThenOpensMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the test follows whatever activity
        // is declared as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling runs the callbacks posted for now, such as the ad's load and close, without
        // moving the clock up to the 5 s timer.
        shadowOf(Looper.getMainLooper()).idle();

        // The ad loaded, showed and closed before the 5 s fallback could fire.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The menu is built from the splash's own intent and idled, so posted work such as the
        // banner text is done before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; draw then renders the whole view tree
        // into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist when the
        // test runs.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void withoutAnAdTheMenuOpensAfterFiveSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes InterstitialAd.loadAd post nothing, leaving only the timer
        // to open the menu.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Four seconds is just short of the delay, so nothing has started yet; the fifth second
        // below reaches it.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        splash.get().onBackPressed();
        // Back followed by the full teardown must drop the pending timer, so idling past 5 s then
        // finds no started activity.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
