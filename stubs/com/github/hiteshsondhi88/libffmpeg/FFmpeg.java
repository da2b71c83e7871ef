// Small working replacement for the libffmpeg Android library, whose AAR only runs an Android
// ffmpeg binary: runs the host's ffmpeg (Debian's /usr/bin/ffmpeg, or the path in the system
// property "ffmpeg.binary") on a worker thread, one command at a time, and reports start,
// each output line, success or failure with the output, and finish on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Thread running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    static String binary() {
        return System.getProperty("ffmpeg.binary", "/usr/bin/ffmpeg");
    }

    /** Checks that the binary can run; the app passes no handler. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!new File(binary()).canExecute()) {
            throw new FFmpegNotSupportedException("no ffmpeg binary at " + binary());
        }
    }

    public synchronized void execute(String[] cmd, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        final List<String> command = new ArrayList<>();
        command.add(binary());
        // The library does not add -y. Here it makes ffmpeg overwrite output files without asking,
        // so a command never waits at an overwrite prompt.
        command.add("-y");
        command.addAll(Arrays.asList(cmd));
        running = new Thread("ffmpeg") {
            @Override
            public void run() {
                post(handler, 0, null);
                StringBuilder output = new StringBuilder();
                boolean ok;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        post(handler, 1, line);
                    }
                    ok = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                    ok = false;
                }
                post(handler, ok ? 2 : 3, output.toString());
                running = null;
                post(handler, 4, null);
            }
        };
        running.start();
    }

    private void post(final FFmpegExecuteResponseHandler handler, final int what, final String message) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case 0:
                        handler.onStart();
                        break;
                    case 1:
                        handler.onProgress(message);
                        break;
                    case 2:
                        handler.onSuccess(message);
                        break;
                    case 3:
                        handler.onFailure(message);
                        break;
                    default:
                        handler.onFinish();
                }
            }
        });
    }
}
