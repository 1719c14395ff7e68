package com.jalvovik.mdm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalvovik.mdm.activity.MdmBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the photos taken or picked on the stop and package detail screens under the app's photo
 * folder (external storage JALVOVIK).
 */
public class MdmPhotoUtil {
    private static final String TAG = "MdmPhotoUtil";

    /**
     * Copies an image picked from the gallery into the photo folder.
     *
     * @param context    the context
     * @param uri        the content uri of the picked image
     * @param namePrefix the start of the file name, e.g. "stop-ABC"
     * @return the path of the copy, or null when the image cannot be read or written
     */
    private static String copyPickedImage(Context context, Uri uri, String namePrefix) {
        File file = new File(MdmBaseActivity.JALVOVIK_PATH, namePrefix + "-" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file.getPath();
        } catch (IOException e) {
            Log.e(TAG, "Cannot copy the picked image " + uri, e);
            return null;
        }
    }

    /**
     * Saves a smaller copy of a photo, turned upright by its EXIF orientation, as JPEG in the
     * "reduced" folder under the same file name.
     *
     * @param path the photo file
     * @param size the width and height the copy is sampled down to fit
     * @return the path of the copy, or null when the photo cannot be decoded or written
     */
    private static String saveReducedCopy(String path, int size) {
        Bitmap bitmap = ExifUtil.rotateBitmap(path,
                ScalingUtilities.decodeFile(path, size, size, ScalingUtilities.ScalingLogic.FIT));
        if (bitmap == null) {
            return null;
        }
        File file = new File(new File(MdmBaseActivity.JALVOVIK_PATH, "reduced"), new File(path).getName());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            return file.getPath();
        } catch (IOException e) {
            Log.e(TAG, "Cannot save the photo " + file, e);
            return null;
        }
    }

    /**
     * Files a new photo: the image picked from the gallery, or else the one the camera wrote.
     *
     * @param context    the context
     * @param picked     the content uri of the picked image, or null for a camera photo
     * @param cameraPath the file the camera wrote the photo to
     * @param namePrefix the start of the file name of a picked image, e.g. "stop-ABC"
     * @return the path of the reduced copy, or null when the photo cannot be filed
     */
    public static String savePhoto(Context context, Uri picked, String cameraPath, String namePrefix) {
        String original = picked != null ? copyPickedImage(context, picked, namePrefix) : cameraPath;
        return original == null ? null
                : saveReducedCopy(original, context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Shows the photo, sampled down to the screen width; nothing when there is none.
     *
     * @param imageView the view to show it in
     * @param path      the photo file, or null
     */
    public static void showPhoto(ImageView imageView, String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        int width = imageView.getResources().getDisplayMetrics().widthPixels;
        imageView.setImageBitmap(ScalingUtilities.decodeFile(path, width, width, ScalingUtilities.ScalingLogic.FIT));
        imageView.setVisibility(View.VISIBLE);
    }
}
