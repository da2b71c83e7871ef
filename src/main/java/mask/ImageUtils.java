/*
 * Fetches mask files to external storage and decodes photos into upright, size-capped bitmaps.
 * Downloads go through MaskHttpClient, so server URLs can be redirected, and they report back
 * through ImageLoadCallback. Decoding reads the file twice, once for the size and once for the
 * pixels, and then a single matrix both scales and rotates.
 */
package mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.elvalia.facearlib.R;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Image helpers shared by the makeup editor, the face camera and the mask download. */
public class ImageUtils {

    public interface ImageLoadCallback {
        void onLoaded(String imagePath);

        void onFailure();
    }

    /**
     * Downloads url into dir under the app's folder on external storage (the folder that the
     * string resource "directory" names), keeping the file name of the URL.
     */
    public static void downloadImage(Context context, String url, String dir, final ImageLoadCallback callback) {
        // The parts are joined as plain strings, so the resource and dir must carry their own
        // separators.
        File folder = new File(Environment.getExternalStorageDirectory().toString() +
                context.getString(R.string.directory) + dir);
        folder.mkdirs();
        // The file name is the URL's text after its last slash.
        File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
        MaskHttpClient.get(url, null, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Both callbacks pass straight through to the caller.
                callback.onLoaded(file.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                callback.onFailure();
            }
        });
    }

    /**
     * Decodes the image file at path, turned upright by its EXIF orientation and scaled down so
     * that its longer side is at most maxSize. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeOrientedBitmap(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass reads only the header. A missing or undecodable file leaves the sizes at zero
        // or below.
        decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // Power-of-two subsampling first, so a large photo is never decoded whole.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved result would still reach maxSize. Example: a
        // 4000x3000 photo with maxSize 1000 gets 2 (2000), then 4 (1000), and stops before 8
        // (500), so it decodes at 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Subsampling can leave the image above maxSize, and this scale trims the rest exactly. In
        // the example the scale is 1.0, so nothing is scaled.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1.0f) {
            matrix.postScale(scale, scale);
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            // No readable EXIF data: the image is taken as it is stored.
        }
        // Only the three plain rotations change the matrix. The scale goes in first, then the
        // turn.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        // An identity matrix means no copy is made.
        if (!matrix.isIdentity()) {
            Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the same bitmap, which must not be recycled.
            if (oriented != bitmap) {
                bitmap.recycle();
            }
            bitmap = oriented;
        }
        return bitmap;
    }

    /**
     * The stream is opened and closed here. A file that cannot be opened gives null, just like one
     * that cannot be decoded.
     */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
