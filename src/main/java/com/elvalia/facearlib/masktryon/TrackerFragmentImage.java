/*
 * Runs still-image face tracking for one photo on a render thread whose lifetime follows the
 * fragment's view. Creating the view builds a fresh UlsMultiTracker, starts the thread, publishes
 * its worker in FaceEngine, and queues init and a resize to the photo's size. Destroying the view
 * withdraws the worker, queues a release and joins the thread.
 */
package com.elvalia.facearlib.masktryon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.facearlib.gl.FaceTracker;
import com.elvalia.facearlib.tracker.FaceEngine;
import com.elvalia.facearlib.tracker.TrackerRenderThread;
import com.uls.multifacetrackerlib.UlsMultiTracker;

/**
 * Tracks the faces of one photo. Its view is the surface that the render thread draws on; as soon
 * as the view exists, a TrackerRenderThread is started on the photo, sized to the photo's pixels,
 * and its results go to the handler as messages (see TrackerRenderThread). FaceEngine and
 * FaceTracker.getRenderer() reach the running thread.
 */
public class TrackerFragmentImage extends Fragment
{
    /**
     * Number of faces sought in the photo; read each time a view is created.
     */
    public static int maxFaces = 4;

    private String activationKey;
    private Bitmap bitmap;
    private Handler handler;
    private TrackerRenderThread renderThread;

    /**
     * The values are kept in plain fields; the bitmap must not be null, because its size is read
     * when the view is created.
     */
    public static TrackerFragmentImage newInstance(String activationKey, Bitmap bitmap, Handler handler)
    {
        TrackerFragmentImage fragment = new TrackerFragmentImage();
        fragment.activationKey = activationKey;
        fragment.bitmap = bitmap;
        fragment.handler = handler;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return new SurfaceView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A new tracker replaces FaceTracker.multiTracker each time a view is created.
        FaceTracker.multiTracker = new UlsMultiTracker(getContext(), maxFaces);
        this.renderThread = new TrackerRenderThread(((SurfaceView) view).getHolder(), getContext(),
                this.activationKey, maxFaces, this.bitmap, this.handler);
        this.renderThread.start();
        // Waits for the thread before its worker is read.
        this.renderThread.waitUntilReady();
        FaceEngine.worker = this.renderThread.getWorker();
        FaceEngine.worker.requestInit();
        // An unmasked resize to the photo's pixels, answered by -999 per TrackerWorkerHandler.
        FaceEngine.worker.requestResize(this.bitmap.getWidth(), this.bitmap.getHeight(), false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (this.renderThread != null) {
            // Cleared only if it is still this thread's worker, so a newer fragment's worker stays
            // published.
            if (FaceEngine.worker == this.renderThread.getWorker()) {
                FaceEngine.worker = null;
            }
            // The release is queued behind any pending requests; join then waits with no time
            // limit for the thread to end.
            this.renderThread.getWorker().requestRelease();
            try {
                this.renderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.renderThread = null;
        }
    }
}
