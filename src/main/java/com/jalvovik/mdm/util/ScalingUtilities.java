package com.jalvovik.mdm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales bitmaps to a wanted size, keeping their aspect ratio.
 */
public class ScalingUtilities {

    /**
     * How a bitmap is brought to the wanted size.
     */
    public enum ScalingLogic {
        /** The whole bitmap fits inside the wanted width and height. */
        FIT
    }

    /**
     * Decodes an image file, sampled down as far as it can be while still covering the size that
     * fits the wanted width and height.
     *
     * @param path      the image file
     * @param dstWidth  the wanted width
     * @param dstHeight the wanted height
     * @param logic     the scaling logic
     * @return the decoded bitmap, or null when the file cannot be decoded
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic logic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Math.max(options.outWidth / dstWidth, options.outHeight / dstHeight));
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales a bitmap so that it fits the wanted size.
     *
     * @param bitmap    the bitmap
     * @param dstWidth  the wanted width
     * @param dstHeight the wanted height
     * @param logic     the scaling logic
     * @return a new bitmap of the fitted size
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, ScalingLogic logic) {
        float scale = Math.min((float) dstWidth / bitmap.getWidth(), (float) dstHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
