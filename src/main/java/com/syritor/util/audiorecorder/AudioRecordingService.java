package com.syritor.util.audiorecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Records voice messages for the chat screen. Started with ACTION_START it records the microphone
 * into a new file in the cache directory; ACTION_STOP ends the recording and hands the file to the
 * RecordingStopListener. The screen binds to it to set its listeners; a result that finishes while
 * no stop listener is set is kept and handed over as soon as one is set again. deleteFile() drops
 * the current recording. Once a recording is handed over or dropped the service stops itself; it
 * lives on while clients are bound.
 */
public class AudioRecordingService extends Service {

    public static final String ACTION_START = "com.fhx.action.start";
    public static final String ACTION_STOP = "com.fhx.action.stop";

    /**
     * Told once per finished recording, on the main thread.
     */
    public interface RecordingStopListener {
        /**
         * @param filePath the recorded file
         * @param success  false when nothing usable was recorded; the file is then already deleted
         */
        void onRecordingStop(String filePath, boolean success);
    }

    /**
     * Handed to bound clients.
     */
    public class RecordingBinder extends Binder {
        public AudioRecordingService getServiceInstance() {
            return AudioRecordingService.this;
        }
    }

    /** The running service, so that the static deleteFile() can reach its recording. */
    private static AudioRecordingService runningInstance;

    private final IBinder binder = new RecordingBinder();
    private AudioRecorder recorder;
    private RecordingStopListener mRecordingStopListener;
    private AudioRecorder.PeriodicNotificationListener periodicNotificationListener;

    private boolean resultPending;
    private String pendingFilePath;
    private boolean pendingSuccess;

    @Override
    public void onCreate() {
        super.onCreate();
        runningInstance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            startRecording();
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        discardRecording();
        if (runningInstance == this) {
            runningInstance = null;
        }
        super.onDestroy();
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public void setPeriodicNotificationListener(AudioRecorder.PeriodicNotificationListener listener) {
        this.periodicNotificationListener = listener;
    }

    /**
     * Sets the stop listener and hands it a result that finished while none was set.
     */
    public void setRecordingStopCallback(RecordingStopListener listener) {
        this.mRecordingStopListener = listener;
        if (listener != null && resultPending) {
            resultPending = false;
            deliver(pendingFilePath, pendingSuccess);
            if (!isRecording()) {
                stopSelf();
            }
        }
    }

    public void clearRecordingStopCallback() {
        this.mRecordingStopListener = null;
    }

    public RecordingStopListener getmRecordingStopListener() {
        return mRecordingStopListener;
    }

    /**
     * Stops the current recording without handing it on and deletes its file. Does nothing when
     * the service is not running.
     */
    public static void deleteFile() {
        AudioRecordingService service = runningInstance;
        if (service != null) {
            service.discardRecording();
            service.stopSelf();
        }
    }

    /**
     * Starts a new recording into cache/voice/; a recording already running goes on.
     */
    private void startRecording() {
        if (isRecording()) {
            return;
        }
        discardRecording();
        File file = new File(new File(getCacheDir(), "voice"), "voice_" + System.currentTimeMillis() + ".m4a");
        // The listener is read on each notification, so one set later still hears this recording.
        recorder = new AudioRecorder(file.getAbsolutePath(), (time, amplitude) -> {
            AudioRecorder.PeriodicNotificationListener listener = periodicNotificationListener;
            if (listener != null) {
                listener.onPeriodicNotification(time, amplitude);
            }
        });
        try {
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            recorder = null;
            file.delete();
            deliver(file.getAbsolutePath(), false);
            if (!resultPending) {
                stopSelf();
            }
        }
    }

    private void stopRecording() {
        if (recorder == null) {
            if (!resultPending) {
                stopSelf();
            }
            return;
        }
        AudioRecorder finished = recorder;
        recorder = null;
        boolean success = finished.stop();
        finished.release();
        String filePath = finished.getFilePath();
        File file = new File(filePath);
        if (success && (!file.isFile() || file.length() == 0)) {
            success = false;
        }
        if (!success) {
            file.delete();
        }
        deliver(filePath, success);
        // Kept running (and bound clients keep it alive) while a result waits for its listener.
        if (!resultPending) {
            stopSelf();
        }
    }

    private void discardRecording() {
        resultPending = false;
        if (recorder != null) {
            AudioRecorder dropped = recorder;
            recorder = null;
            dropped.release();
            new File(dropped.getFilePath()).delete();
        }
    }

    private void deliver(String filePath, boolean success) {
        RecordingStopListener listener = mRecordingStopListener;
        if (listener != null) {
            listener.onRecordingStop(filePath, success);
        } else {
            resultPending = true;
            pendingFilePath = filePath;
            pendingSuccess = success;
        }
    }
}
