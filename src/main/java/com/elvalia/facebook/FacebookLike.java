/*
 * Shows a full-screen WebView that opens a redirect URL from a string resource, or a fixed Twitter
 * profile when the launching intent sets "isTwitter". The redirect URL is held in a field so that
 * the inner WebView client can reuse it. When a page finishes whose URL starts with the Facebook
 * logged-in widget address, the client reloads that URL so the user lands on the target page
 * again.
 */
package com.elvalia.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gov.galtaria.makefiltre.R;

public class FacebookLike extends Activity {

    String redirectUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // The resource URL is the default, and it is replaced only when the extras carry isTwitter
        // set to true.
        redirectUrl = getString(R.string.facebook_redirect_url);

        // getExtras returns null when the intent was started without extras, so the lookup is
        // guarded.
        if (extras != null) {
            if (extras.getBoolean("isTwitter", false)) {
                redirectUrl = "https://twitter.com/examplestudio";
            }
        }

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setBackgroundColor(0xff2e2e2e);
        webView.loadUrl(redirectUrl);
        webView.setWebViewClient(new FacebookLoginClient());

    }

    private class FacebookLoginClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("TAG", "onPageFinished url: " + url);

            // After the Facebook login page finishes, go back to the target page
            if (url.startsWith("http://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php")) {
                // This reads the enclosing activity's field, so it follows the Twitter choice made
                // in onCreate.
                view.loadUrl(redirectUrl);
            } else {
                super.onPageFinished(view, url);
            }

        }

    }

}
