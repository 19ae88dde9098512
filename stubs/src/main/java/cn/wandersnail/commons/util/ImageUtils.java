/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: bitmap
 * decoding and saving.
 */
package cn.wandersnail.commons.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Decodes the image file, downsampled by a power of two as long as both sides stay at least
     * reqWidth x reqHeight (no downsampling when either is not positive). Null if it cannot be
     * decoded.
     */
    public static Bitmap getBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Compresses the bitmap into the file (replacing it); false on failure. */
    public static boolean toFile(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
