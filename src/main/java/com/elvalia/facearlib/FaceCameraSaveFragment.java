/*
 * Shows a saved photo or video named by the "path", "isPhoto" and "adCount" arguments, and loads a
 * banner ad only when a connection exists. A photo is decoded into the image view. A video loops
 * in the video view; its position is saved on pause and restored on resume. Each resume also runs
 * two app-rating checks, and on detach an interstitial is shown for an even adCount before the
 * banner is destroyed.
 */
package com.elvalia.facearlib;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elvalia.ads.InterstitialAdManager;
import com.elvalia.util.ConnectionUtils;
import com.elvalia.ratelib.AppiraterBase;

import fr.nicolaspomepuy.discreetapprate.AppRateTheme;
import fr.nicolaspomepuy.discreetapprate.RetryPolicy;

public class FaceCameraSaveFragment extends Fragment {

    String path;
    boolean isPhoto;
    VideoView videoView;
    /**
     * Playback position in milliseconds, saved in onPause and sought to in onResume.
     */
    int position;
    /**
     * Taken from the arguments; only its parity decides the interstitial in onDetach.
     */
    int adCount;
    AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment must have been given arguments, or extras is null here.
        Bundle extras = getArguments();
        path = extras.getString("path");
        isPhoto = extras.getBoolean("isPhoto");
        adCount = extras.getInt("adCount");

        View v = inflater.inflate(R.layout.fragment_save, container, false);

        // Offline, adView is never assigned, and onDetach skips destroying it.
        boolean isConnected = ConnectionUtils.isConnected(getContext());
        if (isConnected) {
            adView = (AdView) v.findViewById(R.id.face_banner_ad_id);
            adView.bringToFront();
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        View v = getView();

        ImageView imageView = (ImageView) v.findViewById(R.id.image_view);
        videoView = (VideoView) v.findViewById(R.id.video_view);
        if (isPhoto) {
            // One view is shown and the other becomes INVISIBLE, so it keeps its place in the
            // layout.
            videoView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            videoView.setVideoPath(path);
            videoView.requestFocus();
            videoView.start();
            // Places the video surface above the window so it is not hidden behind the other
            // views.
            videoView.setZOrderOnTop(true);
            // Looping is set once the MediaPlayer is handed over in onPrepared.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);

                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        position = videoView.getCurrentPosition();
        if (videoView.isPlaying()) {
            videoView.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Seeks to the position saved in onPause, restarts playback and sets the looping listener
        // again.
        if (videoView != null) {
            videoView.seekTo(position);
            videoView.requestFocus();
            videoView.start();
            videoView.setZOrderOnTop(true);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
        }

        AppiraterBase.appLaunched(getActivity());
        // Checks on every resume whether a rating prompt is due, with an initial launch count of
        // seven and incremental retries.
        fr.nicolaspomepuy.discreetapprate.AppRate.with(getActivity()).initialLaunchCount(7).installedSince(5000L).retryPolicy(RetryPolicy.INCREMENTAL)
                .theme(AppRateTheme.YELLOW).minMonitoringTime(0L).checkAndShow();
    }

    @Override
    public void onDetach() {
        Log.e("FaceCameraSaveFragment", "adCount "+adCount);
        super.onDetach();
        // adCount 0, 2 or 4 shows the interstitial, while 1 or 3 does not. The host must be a
        // FaceCameraActivity for the cast to succeed.
        if (adCount % 2 == 0) {
            InterstitialAdManager.showAd(((FaceCameraActivity) getActivity()).interstitialAd, getActivity(), InterstitialAdManager.shortDelay, "Face_Camera_Lib_Save");
        }
        adCount++;

        // Null when offline; only a banner that was loaded is removed and destroyed.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
    }
}
