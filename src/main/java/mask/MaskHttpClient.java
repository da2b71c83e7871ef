/*
 * All mask requests share one static AsyncHttpClient and pass through serverUrl before they are
 * sent.
 */
package mask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One shared async HTTP client for the mask server. The server's address is a setting: the system
 * property "mask.server" replaces the address that the code names (SERVER_URL), so tests and runs
 * point it at a server on this machine.
 */
public class MaskHttpClient {

    public static final String SERVER_URL = "https://assets.example/face_mask/masks_v3/";

    /**
     * Static and created once, so every caller shares its settings.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(serverUrl(url), params, responseHandler);
    }

    // A URL under SERVER_URL moves to the address that the setting gives; any other stays.
    static String serverUrl(String url) {
        String server = System.getProperty("mask.server", SERVER_URL);
        // The property is read on every call, so it can change between requests. Example: with the
        // property set, SERVER_URL + "list.txt" becomes the property's value + "list.txt", so the
        // value needs its own trailing slash.
        return url.startsWith(SERVER_URL) ? server + url.substring(SERVER_URL.length()) : url;
    }
}
