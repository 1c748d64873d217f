/*
 * Turns bitmaps and image files into bytes or base64 text. One method gives PNG bytes. The others
 * give single-line base64, either of a file's raw bytes or of a bitmap re-encoded as JPEG.
 */
package com.quavitix.jubajia.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and picture encodings for sharing and uploads.
 */
public class BitmapUtils {

    /**
     * PNG is lossless and ignores the quality value. With needRecycle true, the bitmap is recycled
     * after compressing and the caller must not use it again.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * The file's bytes in base64, or "" when it cannot be read.
     */
    public static String postImageToBase64(String path) {
        try (InputStream in = new FileInputStream(new File(path))) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies the file in 8 KB chunks until read returns -1 at end of file.
            while ((read = in.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    public static String bitmapToStr64(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Re-encodes at JPEG quality 90, so the result is lossy and any alpha is dropped; NO_WRAP
        // keeps the base64 on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }
}
