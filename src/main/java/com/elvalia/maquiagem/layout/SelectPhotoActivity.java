/*
 * Lets the user pick a photo from the gallery and opens MaqLayoutActivity with its file path. On
 * API 23 and later it first asks for storage write permission and opens the gallery once that is
 * granted. A denial shows a dialog whose button closes the activity. The picked image's URI is
 * resolved to a path by ImagePathResolver and passed on as the "selectedImagePath" extra.
 */
package com.elvalia.maquiagem.layout;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.elvalia.facearlib.R;
import mask.ImagePathResolver;

public class SelectPhotoActivity extends AppCompatActivity {

    String selectedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        // Below API 23 permissions are granted at install, so the gallery opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            requestPermissions(new String[]{perm}, 786);
        } else {
            openGallery();
        }
    }

    private void openGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, still opens the gallery.
        if (grantResults == null || grantResults.length == 0) {
            openGallery();
        } else {
            if (requestCode == 786 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                // The dialog cannot be cancelled, so its button, which finishes the activity, is
                // the only way out.
                new AlertDialog.Builder(this).setMessage(R.string.permission_warn_storage)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false)
                        .create().show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Without data nothing is started and this activity stays open.
                if (data != null) {
                    selectedImagePath = new ImagePathResolver(getApplicationContext()).getPath(getApplicationContext(), data.getData());
                    Intent intent = new Intent(this, MaqLayoutActivity.class);
                    intent.putExtra("selectedImagePath", selectedImagePath);
                    startActivity(intent);
                }
                break;
        }

    }
}
