/*
 * Shows a full-screen splash layout without a title bar and closes itself after a delay, ignoring
 * the back key while it is shown.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.elvalia.adlib.R;

public class AdSplashActivity extends Activity {
    public static int splashDelay = 800;
    public static int shortDelay = 300;

    /**
     * Copied from the static splashDelay when the instance is created, so a change to splashDelay
     * affects only activities created afterwards.
     */
    int delay = splashDelay;

    @Override
    public void onCreate(Bundle savedInstanceState)    {
        // Window features must be requested before content is set, so this and the fullscreen flag
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.interstitial_splash_screen);

        // The activity closes only through this timer, because back presses are swallowed below.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }

    /**
     * Left empty so the back key cannot close the splash before the delay ends.
     */
    @Override
    public void onBackPressed() {

    }
}
