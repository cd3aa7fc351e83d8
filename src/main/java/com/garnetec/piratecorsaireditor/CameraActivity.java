package com.garnetec.piratecorsaireditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen. It takes a photo with the device's camera app, puts one of the 64 elements over it
 * and saves the result to Pictures. A locked element is unlocked by a Unity ad, through the listener
 * that MainActivity registered.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    final int REQUEST_IMAGE_CAPTURE = 1;

    private ImageView photoView;
    private ImageView elementView;
    private LinearLayout elementsLayout;
    private Bitmap photo;
    /**
     * Index of the element over the photo, or -1 while none is chosen.
     */
    private int chosenElement = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        photoView = findViewById(R.id.imageViewPhoto);
        elementView = findViewById(R.id.imageViewElement);
        elementsLayout = findViewById(R.id.layoutElements);

        // One view per element; its tag is the index into MainActivity.UnlockedElements.
        for (int i = 0; i < MainActivity.UnlockedElements.length; i++) {
            ImageView element = new ImageView(this);
            element.setImageResource(elementDrawable(i));
            element.setTag(i);
            element.setOnClickListener(this);
            elementsLayout.addView(element);
        }

        // The camera app returns a small Bitmap in the extra "data".
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    /**
     * Locked elements are half transparent. Refreshed here, as an ad that unlocks one covers this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < elementsLayout.getChildCount(); i++) {
            elementsLayout.getChildAt(i).setAlpha(MainActivity.UnlockedElements[i] ? 1f : 0.5f);
        }
    }

    /**
     * Without a photo there is nothing to edit, so a cancelled capture closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            photo = (Bitmap) data.getExtras().get("data");
            photoView.setImageBitmap(photo);
        } else {
            finish();
        }
    }

    /**
     * An unlocked element goes over the photo. A locked one becomes UnlockingElement and a Unity ad
     * is shown; MainActivity's listener unlocks and stores it when the ad finishes.
     */
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (MainActivity.UnlockedElements[index]) {
            chosenElement = index;
            elementView.setImageResource(elementDrawable(index));
        } else {
            MainActivity.UnlockingElement = index;
            MainActivity.mUnityAds.show(this);
        }
    }

    /**
     * Draws the chosen element over the middle of the photo and writes it as a JPEG to Pictures.
     */
    public void onSave(View view) {
        Bitmap picture = photo.copy(Bitmap.Config.ARGB_8888, true);
        if (chosenElement >= 0) {
            Bitmap element = BitmapFactory.decodeResource(getResources(), elementDrawable(chosenElement));
            int w = picture.getWidth(), h = picture.getHeight();
            new Canvas(picture).drawBitmap(element, null, new Rect(w / 4, h / 4, w * 3 / 4, h * 3 / 4), null);
        }

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            Toast.makeText(this, getString(R.string.saved, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private int elementDrawable(int index) {
        return getResources().getIdentifier("element_" + index, "drawable", getPackageName());
    }
}
