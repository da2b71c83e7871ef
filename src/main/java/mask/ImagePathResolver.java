/*
 * Tries the cheapest source first: the file scheme, then the media store's DATA column, then a
 * byte copy into the cache. Callers get a plain file path or null.
 */
package mask;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of a picked image into a file path: a file Uri gives its own path, a media Uri
 * the file the media store names, and any other content is copied to a file in the cache.
 */
public class ImagePathResolver {

    /**
     * Used only for the cache folder. Queries go through the context passed to getPath.
     */
    private final Context context;

    public ImagePathResolver(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the Uri is null or its content cannot be read.
     */
    public String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // A path the app cannot read is passed over, and the content is copied instead.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // No media store entry: the content is copied below.
        }
        // Every copy gets a new time-stamped name, so each call that gets this far adds a file to
        // the cache.
        File copy = new File(this.context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            return null;
        }
        return copy.getAbsolutePath();
    }
}
