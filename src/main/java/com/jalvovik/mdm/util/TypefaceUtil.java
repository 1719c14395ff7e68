package com.jalvovik.mdm.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of the default typefaces of {@link Typeface} by a font from the app's assets.
 */
public class TypefaceUtil {
    private static final String TAG = "TypefaceUtil";

    /**
     * Sets the static {@link Typeface} field named defaultFontName to the font read from the
     * assets. A missing font or field is logged and leaves the default font in place.
     *
     * @param context         the context whose assets hold the font
     * @param defaultFontName the name of the static Typeface field to replace
     * @param assetPath       the path of the font in the assets, e.g. "fonts/x.ttf"
     */
    public static void overrideFont(Context context, String defaultFontName, String assetPath) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(defaultFontName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            Log.e(TAG, "Cannot override font " + defaultFontName + " with " + assetPath, e);
        }
    }
}
