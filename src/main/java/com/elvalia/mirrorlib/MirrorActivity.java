/*
 * Decodes the photo once in onCreate, builds the mirrored copy with mirror and shows it. On save
 * it writes that same bitmap through PhotoUtility.saveImage and reports the returned path, or a
 * failure, in a toast. A photo that cannot be decoded ends the screen at once.
 */
package com.elvalia.mirrorlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalia.photolib.PhotoUtility;

import gov.galtaria.makefiltre.R;

import mask.ImageUtils;

/**
 * The mirror editor: shows the photo ("selectedImagePath", at most "MAX_SIZE" pixels) with its
 * left half mirrored onto the right, and saves that image.
 */
public class MirrorActivity extends AppCompatActivity {

    /**
     * Kept so the save writes exactly the bitmap on screen, at the decoded size.
     */
    Bitmap mirrored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);

        String path = getIntent().getStringExtra("selectedImagePath");
        Bitmap photo = ImageUtils.decodeOrientedBitmap(path, getIntent().getIntExtra("MAX_SIZE", 1024));
        if (photo == null) {
            Toast.makeText(this, "The photo could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mirrored = mirror(photo);
        ((ImageView) findViewById(R.id.mirror_view)).setImageBitmap(mirrored);

        findViewById(R.id.mirror_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String savedPath = PhotoUtility.saveImage(MirrorActivity.this, mirrored, "mirror_");
                Toast.makeText(MirrorActivity.this,
                        savedPath == null ? "The image could not be saved" : "Saved to " + savedPath, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The left half as it is, and beside it the same half flipped, so that column x shows
     * column width - 1 - x.
     */
    static Bitmap mirror(Bitmap photo) {
        int width = photo.getWidth();
        Bitmap result = Bitmap.createBitmap(width, photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // (width + 1) / 2 keeps the middle column of an odd width in the left half.
        Rect leftHalf = new Rect(0, 0, (width + 1) / 2, photo.getHeight());
        canvas.drawBitmap(photo, leftHalf, leftHalf, null);
        // Flipping about width / 2 sends x to width - x, so source column x lands in column width
        // - 1 - x. With width 5, columns 0, 1, 2 go to 4, 3, 2, and the middle column is drawn
        // twice with the same pixels.
        canvas.scale(-1f, 1f, width / 2f, 0f);
        canvas.drawBitmap(photo, leftHalf, leftHalf, null);
        return result;
    }
}
