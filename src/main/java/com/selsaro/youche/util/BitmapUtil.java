package com.selsaro.youche.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers.
 */
public class BitmapUtil {

    private static final int JPEG_QUALITY = 80;

    /**
     * Shrinks the image file in place so that it fits maxWidth x maxHeight, turned to the image's
     * orientation (the longer bound applies to the longer side), and rewrites it as JPEG. Smaller
     * images are only re-encoded. A file that cannot be decoded is left untouched.
     */
    public static void compressImageFile(String filePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return;
        }
        int longBound = Math.max(maxWidth, maxHeight);
        int shortBound = Math.min(maxWidth, maxHeight);
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);

        // Power-of-two subsampling while the decoded image stays at least as large as the bounds.
        int sampleSize = 1;
        while (longSide / (sampleSize * 2) >= longBound && shortSide / (sampleSize * 2) >= shortBound) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return;
        }

        // Exact scale to fit both bounds.
        float scale = Math.min(1f, Math.min((float) longBound / Math.max(bitmap.getWidth(), bitmap.getHeight()),
                (float) shortBound / Math.min(bitmap.getWidth(), bitmap.getHeight())));
        if (scale < 1f) {
            int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
            bitmap.recycle();
        }
    }
}
