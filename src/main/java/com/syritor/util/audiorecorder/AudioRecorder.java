package com.syritor.util.audiorecorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into one file (AAC in an MPEG-4 container) with MediaRecorder and, while
 * it records, reports the elapsed time and the input level to a PeriodicNotificationListener.
 */
public class AudioRecorder {

    /** How often the listener hears of the recording, in milliseconds. */
    private static final long NOTIFICATION_PERIOD_MS = 100;
    /** Largest value MediaRecorder.getMaxAmplitude returns. */
    private static final float MAX_AMPLITUDE = 32767f;

    /**
     * Told every NOTIFICATION_PERIOD_MS while recording, on the main thread.
     */
    public interface PeriodicNotificationListener {
        /**
         * @param time      milliseconds since the recording started
         * @param amplitude peak input level since the last notification, from 0 to 1
         */
        void onPeriodicNotification(long time, float amplitude);
    }

    private final String filePath;
    private final PeriodicNotificationListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private boolean recording;
    private long startTime;

    private final Runnable notifier = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            if (listener != null) {
                float amplitude;
                try {
                    amplitude = mediaRecorder.getMaxAmplitude() / MAX_AMPLITUDE;
                } catch (RuntimeException e) {
                    amplitude = 0f;
                }
                listener.onPeriodicNotification(SystemClock.elapsedRealtime() - startTime, amplitude);
            }
            handler.postDelayed(this, NOTIFICATION_PERIOD_MS);
        }
    };

    /**
     * @param filePath file the recording is written to
     * @param listener told of the progress; may be null
     */
    public AudioRecorder(String filePath, PeriodicNotificationListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts recording into the file. Throws when the microphone or the file cannot be opened.
     */
    public void start() throws IOException {
        if (recording) {
            return;
        }
        File parent = new File(filePath).getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(64000);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(notifier, NOTIFICATION_PERIOD_MS);
    }

    /**
     * Stops recording. Returns false when nothing usable was recorded (MediaRecorder refuses to
     * stop a recording that received no data, e.g. when stopped right after starting).
     */
    public boolean stop() {
        if (!recording) {
            return false;
        }
        recording = false;
        handler.removeCallbacks(notifier);
        try {
            mediaRecorder.stop();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Stops any running recording and frees the MediaRecorder; the file stays.
     */
    public void release() {
        recording = false;
        handler.removeCallbacks(notifier);
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
            } catch (RuntimeException ignored) {
                // Already released or in an error state.
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
