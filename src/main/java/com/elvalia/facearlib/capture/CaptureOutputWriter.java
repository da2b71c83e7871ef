/*
 * Records mono 16-bit microphone audio at 44.1 kHz and encodes it to AAC-LC at 64 kbit/s for the
 * session's muxer. startRecording launches two threads: the base encoder thread, which drains
 * codec output, and a reader thread, which pushes raw chunks into the codec input and calls
 * frameAvailable to wake the drain. Both loops end once endRequested is set. The encoder thread
 * then queues an empty end-of-stream buffer through signalEndOfInput and drains what remains.
 */
package com.elvalia.facearlib.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC audio encoder that records the microphone on its own thread while the session records.
 */
public class CaptureOutputWriter extends CaptureSession.Encoder {

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /**
     * CHUNK counts 16-bit samples, so a read and the codec's largest input are both CHUNK * 2 =
     * 2048 bytes, about 23 ms of audio at 44100 Hz.
     */
    private static final int CHUNK = 1024;

    private AudioRecord audioRecord;

    public CaptureOutputWriter(CaptureSession session, CaptureSession.Listener listener) {
        // The listener argument is not kept; the super call registers this object with the
        // session, which files it as the audio encoder because it is not a CaptureSurfaceWriter.
        super(session);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, CHUNK * 2);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    @Override
    void startRecording() {
        super.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordAudio();
            }
        }, "CaptureAudio").start();
    }

    /** Reads the microphone in chunks and queues each chunk into the codec. */
    private void recordAudio() {
        try {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, CHUNK * 4));
            audioRecord.startRecording();
            byte[] chunk = new byte[CHUNK * 2];
            while (recording && !endRequested) {
                int read = audioRecord.read(chunk, 0, chunk.length);
                // Chunks read while paused are thrown away, and timestamps come from the wall
                // clock, so the first chunk after a pause is stamped past the gap.
                if (read > 0 && !paused) {
                    queue(chunk, read, presentationTimeUs(), 0);
                    frameAvailable();
                }
            }
        } catch (Exception e) {
            Log.e("CaptureOutputWriter", "recording audio", e);
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (Exception e) {
                    // never started
                }
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    /**
     * Synchronized so that the reader thread's chunks and the encoder thread's end-of-stream
     * buffer do not interleave; when no input buffer frees up within TIMEOUT_US (10 ms), the data
     * is not queued and no retry follows.
     */
    private synchronized void queue(byte[] data, int length, long presentationUs, int flags) {
        MediaCodec current = codec;
        if (current == null) {
            return;
        }
        int index = current.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer buffer = current.getInputBuffer(index);
            buffer.clear();
            if (length > 0) {
                buffer.put(data, 0, length);
            }
            current.queueInputBuffer(index, 0, length, presentationUs, flags);
        }
    }

    @Override
    void signalEndOfInput() {
        queue(null, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
