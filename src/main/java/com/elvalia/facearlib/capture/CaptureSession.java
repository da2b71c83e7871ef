/*
 * Coordinates one mp4 recording. Each Encoder registers itself with the session on construction;
 * the session then prepares and starts the encoders, and each encoder thread drains its MediaCodec
 * and hands samples to the shared MediaMuxer. The muxer starts when the number of added tracks
 * reaches the number of registered encoders, and writeSampleData drops samples that come before
 * that. The methods that touch the muxer are synchronized on the session because the video and
 * audio threads call them concurrently. Stopping sets endRequested on each encoder; each thread
 * then ends its input, drains, releases its codec and calls encoderStopped, and the last of them
 * stops the muxer.
 */
package com.elvalia.facearlib.capture;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One recording into an mp4 file: a video encoder and an audio encoder feed one MediaMuxer, which
 * starts once both have their track and stops once both have ended.
 */
public class CaptureSession {

    private static final String TAG = "CaptureSession";

    private final MediaMuxer muxer;
    private Encoder videoEncoder;
    private Encoder audioEncoder;
    private int encoderCount;
    private int startedCount;
    private boolean muxerStarted;
    private volatile boolean stopping;

    public CaptureSession(String outputPath) throws IOException {
        // Missing parent directories are created first because MediaMuxer opens the output file in
        // its constructor.
        java.io.File parent = new java.io.File(outputPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public Encoder getVideoEncoder() {
        return videoEncoder;
    }

    void addEncoder(Encoder encoder) {
        if (encoder instanceof CaptureSurfaceWriter) {
            videoEncoder = encoder;
        } else {
            audioEncoder = encoder;
        }
        // The count is recomputed from the two slots, so registering a second encoder of the same
        // kind replaces the first and does not raise the number of tracks the muxer waits for.
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    public void prepare() throws IOException {
        if (videoEncoder != null) {
            videoEncoder.prepare();
        }
        if (audioEncoder != null) {
            audioEncoder.prepare();
        }
    }

    public void startRecording() {
        if (videoEncoder != null) {
            videoEncoder.startRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.startRecording();
        }
    }

    public void stopRecording() {
        // Set before the encoders are told to stop, so an encoder blocked in awaitStart leaves its
        // wait at its next 100 ms wake-up even if the other track never arrives.
        stopping = true;
        if (videoEncoder != null) {
            videoEncoder.stopRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.stopRecording();
        }
    }

    public void setPaused(boolean paused) {
        if (videoEncoder != null) {
            videoEncoder.paused = paused;
        }
        if (audioEncoder != null) {
            audioEncoder.paused = paused;
        }
    }

    synchronized boolean isStarted() {
        return muxerStarted;
    }

    /** Adds the encoder's track; the muxer starts when every encoder has added one. */
    synchronized int addTrack(MediaFormat format) {
        // MediaMuxer does not accept a track after start, so a second format change from a codec
        // throws here instead.
        if (muxerStarted) {
            throw new IllegalStateException("muxer already started");
        }
        int track = muxer.addTrack(format);
        // Example: with video and audio registered, encoderCount is 2; the first format change
        // makes startedCount 1 and that encoder waits, and the second makes it 2, starts the muxer
        // and wakes the waiter.
        startedCount++;
        if (startedCount == encoderCount) {
            muxer.start();
            muxerStarted = true;
            notifyAll();
        }
        return track;
    }

    /** Waits until the other encoders have their tracks too, or recording stops. */
    synchronized void awaitStart() {
        // Timed 100 ms waits let the loop recheck stopping, which is set without notifyAll; an
        // interrupt returns with the muxer possibly not started, and that encoder's samples are
        // then skipped by the isStarted check in drain.
        while (!muxerStarted && startedCount < encoderCount && !stopping) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples that arrive before the muxer starts, or after the last encoder has stopped it,
        // are discarded without notice.
        if (muxerStarted) {
            muxer.writeSampleData(track, data, info);
        }
    }

    /** Called once by each encoder as it ends; the last one stops the muxer. */
    synchronized void encoderStopped() {
        // encoderCount is reused here as the number of encoders still running, so it no longer
        // equals the track total; addTrack must not run once any encoder has stopped.
        encoderCount--;
        if (encoderCount <= 0) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
            } catch (Exception e) {
                Log.e(TAG, "stopping muxer", e);
            }
            muxerStarted = false;
        }
    }

    /** The type of the encoders' listener argument; the recorder passes none. */
    public interface Listener {
    }

    /**
     * An encoder on its own thread: it drains MediaCodec output into the session's muxer whenever
     * frameAvailable is called, and once more with end of stream when recording stops.
     */
    public abstract static class Encoder implements Runnable {
        protected static final int TIMEOUT_US = 10000;

        protected final CaptureSession session;
        protected MediaCodec codec;
        protected volatile boolean recording;
        protected volatile boolean paused;
        protected volatile boolean endRequested;
        private final Object sync = new Object();
        /**
         * Counts frameAvailable calls since the encoder thread last woke; several calls collapse
         * into one drain pass, because drain empties everything the codec has ready.
         */
        private int pendingDrains;
        private int track = -1;
        private boolean outputEnded;
        private long lastPresentationUs;

        Encoder(CaptureSession session) {
            this.session = session;
            session.addEncoder(this);
        }

        abstract void prepare() throws IOException;

        /** Tells that the input has ended; video signals its surface, audio queues an empty buffer. */
        abstract void signalEndOfInput();

        void startRecording() {
            synchronized (sync) {
                recording = true;
                endRequested = false;
            }
            new Thread(this, getClass().getSimpleName()).start();
        }

        void stopRecording() {
            synchronized (sync) {
                if (!recording || endRequested) {
                    return;
                }
                endRequested = true;
                sync.notifyAll();
            }
        }

        /** Asks the encoder thread to drain what the codec has produced. */
        public boolean frameAvailable() {
            synchronized (sync) {
                if (!recording || endRequested) {
                    return false;
                }
                pendingDrains++;
                sync.notifyAll();
            }
            return true;
        }

        @Override
        public void run() {
            while (true) {
                boolean end;
                synchronized (sync) {
                    // Waits in 100 ms slices so a missed notify is recovered; an interrupt leaves
                    // the wait and, with no end requested, falls through to one drain before
                    // waiting again.
                    while (pendingDrains == 0 && !endRequested) {
                        try {
                            sync.wait(100);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    end = endRequested;
                    pendingDrains = 0;
                }
                // The end check comes before draining, so drain requests that arrive together with
                // the end are served by the final drain below.
                if (end) {
                    break;
                }
                drain();
            }
            try {
                // Input end is signalled first, then drain polls for the end-of-stream buffer;
                // release runs even when either of these throws, so the session's count of running
                // encoders still drops.
                signalEndOfInput();
                drain();
            } catch (Exception e) {
                Log.e(TAG, "ending encoder", e);
            }
            release();
        }

        protected void drain() {
            if (codec == null) {
                return;
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int tries = 0;
            while (!outputEnded) {
                int index;
                try {
                    index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                } catch (Exception e) {
                    Log.e(TAG, "dequeueOutputBuffer", e);
                    return;
                }
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // while ending keep waiting a little for the last buffers
                    if (!endRequested || ++tries > 5) {
                        return;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // An encoder reports its output format before its first data buffer; that
                    // format becomes the muxer track, and this thread blocks in awaitStart until
                    // the other encoder has added its track too.
                    track = session.addTrack(codec.getOutputFormat());
                    session.awaitStart();
                } else if (index >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Codec config data is carried by the output format already given to
                        // addTrack, so it is not written as a sample, but its buffer is still
                        // released below.
                        info.size = 0;
                    }
                    if (info.size > 0 && data != null && track >= 0 && session.isStarted()) {
                        // the muxer needs rising timestamps
                        if (info.presentationTimeUs < lastPresentationUs) {
                            info.presentationTimeUs = lastPresentationUs;
                        }
                        lastPresentationUs = info.presentationTimeUs;
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        session.writeSampleData(track, data, info);
                    }
                    // Every dequeued buffer is handed back, written or not, or the codec would run
                    // out of output buffers.
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputEnded = true;
                    }
                }
            }
        }

        protected void release() {
            recording = false;
            try {
                if (codec != null) {
                    codec.stop();
                    codec.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "releasing codec", e);
            }
            codec = null;
            session.encoderStopped();
        }

        protected long presentationTimeUs() {
            // Microseconds from System.nanoTime, which is monotonic but has an arbitrary origin,
            // so only differences matter; both tracks use the same clock.
            return System.nanoTime() / 1000;
        }
    }
}
