/*
 * Configures an H.264 encoder whose input is a Surface created by the codec, so frames arrive by
 * GL rendering rather than as byte buffers, and the base Encoder thread drains the output into the
 * session. Its end of input is signalled on that surface instead of with a flagged buffer. Being a
 * CaptureSurfaceWriter is what makes the session store it as its video encoder.
 */
package com.elvalia.facearlib.capture;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 video encoder fed through an input Surface that the render thread draws each frame on.
 * The render thread's EglSurface on it releases that Surface when the recording stops.
 */
public class CaptureSurfaceWriter extends CaptureSession.Encoder {

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;

    private final int width;
    private final int height;
    private Surface inputSurface;

    public CaptureSurfaceWriter(CaptureSession session, CaptureSession.Listener listener, int width, int height) {
        super(session);
        this.width = width;
        this.height = height;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // about 0.25 bits per pixel at 30 frames a second: 6.9 Mbit/s for 720x1280
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (0.25f * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // One key frame per second, which at 30 frames a second is every 30th frame.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start,
        // which is why this call sits between them.
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    void signalEndOfInput() {
        if (codec != null) {
            codec.signalEndOfInputStream();
        }
    }
}
