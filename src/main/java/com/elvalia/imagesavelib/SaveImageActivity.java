/*
 * Reads the extras once in onCreate, shows the decoded image and the folder text, and wires two
 * buttons. Share sends the file at imagePath with the message through a chooser; follow opens
 * FacebookLike. imagePath and shareMessage are kept in fields because shareImage runs later, from
 * the click.
 */
package com.elvalia.imagesavelib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.facebook.FacebookLike;

import gov.galtaria.makefiltre.R;
import mask.ImageUtils;

import java.io.File;

/**
 * The screen after a save: shows the saved image and the folder it went to, shares it, and opens
 * the follow page. Extras: imagePath (the saved file), folder, twitter_message (the text shared
 * with the image), urlFacebookLike (the follow button shows only when it is set).
 */
public class SaveImageActivity extends AppCompatActivity {

    String imagePath;
    String shareMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_image);
        Bundle extras = getIntent().getExtras();
        imagePath = extras.getString("imagePath");
        shareMessage = extras.getString("twitter_message");

        // A decode failure leaves the preview empty; sharing still works from the file at
        // imagePath.
        Bitmap bitmap = ImageUtils.decodeOrientedBitmap(imagePath, 1200);
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.save_image_view)).setImageBitmap(bitmap);
        }
        ((TextView) findViewById(R.id.save_image_folder)).setText(extras.getString("folder"));

        findViewById(R.id.save_image_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        View followButton = findViewById(R.id.save_image_follow);
        String followUrl = extras.getString("urlFacebookLike");
        // The URL decides only whether the button shows; the FacebookLike screen is started
        // without extras.
        followButton.setVisibility(followUrl == null || followUrl.length() == 0 ? View.GONE : View.VISIBLE);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SaveImageActivity.this, FacebookLike.class));
            }
        });
    }

    void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        // getUriForFile throws IllegalArgumentException unless the authority, package name plus
        // ".provider", names a FileProvider whose configured paths cover imagePath.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                getPackageName() + ".provider", new File(imagePath)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        // Lets the chosen app read the content URI it receives.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.maq_share)));
    }
}
