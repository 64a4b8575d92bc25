package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for VideoCompressor's {@code com.vincent.videocompressor.VideoCompress} (not served).
 * The library re-encodes with Android's MediaCodec, which does not run on this host; this stand-in
 * writes the source video unchanged to the target path, on a background thread, and reports start,
 * progress (percent of bytes written), and success or failure to the {@link CompressListener} on
 * the main thread, as the library does.
 */
public class VideoCompress {

    private static final String TAG = "VideoCompress";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** Told how one compression goes; every call arrives on the main thread. */
    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /**
     * Writes the video at {@code srcPath} to {@code destPath} (see the class note) and reports to
     * {@code listener}.
     */
    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        EXECUTOR.execute(() -> {
            boolean ok = copy(srcPath, destPath, percent -> main.post(() -> listener.onProgress(percent)));
            main.post(ok ? listener::onSuccess : listener::onFail);
        });
    }

    private interface Progress {
        void report(float percent);
    }

    private static boolean copy(String srcPath, String destPath, Progress progress) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.isFile()) {
            Log.e(TAG, "No video at " + srcPath);
            return false;
        }
        if (src.getAbsoluteFile().equals(dest.getAbsoluteFile())) {
            progress.report(100f);
            return true;
        }
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            Log.e(TAG, "Cannot create " + parent);
            return false;
        }
        long total = src.length();
        long written = 0;
        int lastPercent = -1;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                int percent = total == 0 ? 100 : (int) (written * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress.report(percent);
                }
            }
            if (total == 0) {
                progress.report(100f);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + destPath, e);
            dest.delete();
            return false;
        }
    }
}
