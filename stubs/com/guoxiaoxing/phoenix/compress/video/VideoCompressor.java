/*
 * Stand-in for the Phoenix video compressor (not served): it cannot transcode here, and reports
 * that on the main thread, so the app's own fallback runs.
 */
package com.guoxiaoxing.phoenix.compress.video;

import android.os.Handler;
import android.os.Looper;

import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoCompressor {
    private static final VideoCompressor INSTANCE = new VideoCompressor();

    public static VideoCompressor with() {
        return INSTANCE;
    }

    public void asyncTranscodeVideo(String inPath, String outPath, MediaFormatStrategy strategy, Listener listener) throws IOException {
        if (!new File(inPath).exists()) {
            throw new FileNotFoundException(inPath);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onTranscodeFailed(
                new UnsupportedOperationException("no video transcoder on this device")));
    }

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }
}
