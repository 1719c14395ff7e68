package com.jalvovik.mdm.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Turns photos upright by the orientation their camera wrote into the EXIF data.
 */
public class ExifUtil {
    private static final String TAG = "ExifUtil";

    /**
     * Rotates a bitmap decoded from an image file by the file's EXIF orientation.
     *
     * @param path   the image file the bitmap was decoded from
     * @param bitmap the decoded bitmap
     * @return the rotated bitmap, or the given one when no rotation is needed or the file has no
     * readable EXIF data
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read EXIF data of " + path, e);
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
