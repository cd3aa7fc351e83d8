/*
 * Drives CameraActivity under Robolectric with native graphics, so pixels can be read back. Each
 * test begins with a menu screen and a camera screen whose capture request is already taken from
 * the started-activity queue. The photo test feeds a camera result, picks an element, saves, and
 * decodes the written JPEG. The cancel test checks that the screen finishes. The locked-element
 * test runs the posted ad callbacks and checks the unlock in memory, in preferences and after a
 * new menu starts.
 */
package com.garnetec.piratecorsaireditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    private CameraActivity camera;
    private Intent capture;

    /** As the app opens it: the menu first, then the camera screen, which asks the camera app for a photo. */
    @Before
    public void openCamera() {
        // The menu is set up first so that UnityAds has the listener MainActivity registers;
        // before that, UnityAds.show posts nothing and no element would unlock.
        Robolectric.buildActivity(MainActivity.class).setup();
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // onCreate starts the capture itself, so the request is already queued; receiveResult
        // needs this intent to route a result back.
        capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    }

    private LinearLayout elements() {
        return camera.findViewById(R.id.layoutElements);
    }

    @Test
    public void photoGetsAnElementAndIsSavedToPictures() {
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The photo goes in the "data" extra because onActivityResult reads it from there.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The test expects element 5 to start unlocked, so this click overlays it rather than
        // showing an ad.
        elements().getChildAt(5).performClick();
        MainActivityTest.viewWithText(camera, "Save").performClick();

        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(camera.getString(R.string.saved, saved[0].getPath()), ShadowToast.getTextOfLatestToast());
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(80, jpeg.getWidth());
        // For an 80×60 photo the overlay rect spans x 20–60 and y 15–45, so (3,3) is outside it
        // and keeps the blue.
        assertClose(Color.BLUE, jpeg.getPixel(3, 3));
        int element = BitmapFactory.decodeResource(camera.getResources(), R.drawable.element_5).getPixel(32, 32);
        // (40,30) is the photo's centre and lies inside the rect, so the scaled element covers it.
        assertClose(element, jpeg.getPixel(40, 30));
    }

    private static void assertClose(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each may
        // differ by up to 39 to absorb JPEG loss. For example, 0xFF0000FF against 0xFF0A05E0
        // differs by 31, 5 and 10, so it passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 40);
        }
    }

    @Test
    public void cancelledCaptureClosesTheScreen() {
        // A null Intent is enough, since the else branch finishes without reading extras.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void lockedElementIsUnlockedByUnityAdAndKept() {
        ImageView locked = (ImageView) elements().getChildAt(60);
        // Element 60 starts locked, so onResume drew it at half alpha.
        assertEquals(0.5f, locked.getAlpha(), 0f);
        locked.performClick();
        // UnityAds.show only posts its start and finish callbacks; idling runs them, and the
        // listener unlocks the element.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MainActivity.UnlockedElements[60]);
        assertTrue(camera.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getBoolean("Unlocked60", false));
        // Now unlocked, a second click sets the element image instead of showing another ad.
        locked.performClick();
        assertNotNull(((ImageView) camera.findViewById(R.id.imageViewElement)).getDrawable());

        Arrays.fill(MainActivity.UnlockedElements, false);
        // Clearing the static array and building a new menu shows that the unlock comes back from
        // preferences, while 61 stays locked.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.UnlockedElements[60]);
        assertFalse(MainActivity.UnlockedElements[61]);
    }
}
