package com.jalvovik.mdm.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects in a named SharedPreferences file, each one stored as its JSON text (Gson).
 * Changes are staged and written by {@link #commit()}.
 */
public class ComplexPreferences {
    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    /**
     * @param context the context
     * @param name    the preferences file name
     * @param mode    the file mode, e.g. Context.MODE_PRIVATE
     * @return the object preferences kept in that file
     */
    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    /**
     * Stages an object under a key.
     *
     * @param key    the key
     * @param object the object, stored as JSON
     */
    public void putObject(String key, Object object) {
        editor.putString(key, GSON.toJson(object));
    }

    /**
     * Reads an object back.
     *
     * @param key  the key
     * @param type the class of the object
     * @param <T>  the object type
     * @return the object, or null when nothing is stored under the key
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    /**
     * Stages the removal of every object of the file.
     */
    public void clearObject() {
        editor.clear();
    }

    /**
     * Writes the staged changes.
     */
    public void commit() {
        editor.commit();
    }
}
