package mask;

import android.content.Context;
import android.os.Environment;

import com.elvalia.facearlib.ResourceIds;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/** Image helpers shared by the makeup editor, the face camera and the mask download. */
public class ImageUtils {

    public interface ImageLoadCallback {
        void onLoaded(String imagePath);

        void onFailure2();
    }

    /**
     * Downloads url into dir under the app's folder on external storage (the folder that the
     * string resource "directory" names), keeping the file name of the URL.
     */
    public static void downloadImage(Context context, String url, String dir, final ImageLoadCallback callback) {
        File folder = new File(Environment.getExternalStorageDirectory().toString() +
                context.getString(ResourceIds.Strings.directory) + dir);
        folder.mkdirs();
        File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
        MaskHttpClient.get(url, null, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                callback.onLoaded(file.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                callback.onFailure2();
            }
        });
    }
}
