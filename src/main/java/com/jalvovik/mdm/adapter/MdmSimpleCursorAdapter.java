package com.jalvovik.mdm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * Hides each mapped view whose cursor value is null or whitespace only, after the normal binding
 * has set its text.
 */
public class MdmSimpleCursorAdapter extends SimpleCursorAdapter {

    public MdmSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Binds the view as usual, then hides every bound view whose column value is blank.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // mFrom holds the column indexes in the same order as mTo, so entry i of both refers to
        // the same view. A non-blank value sets VISIBLE again, which undoes GONE left on a
        // recycled row.
        for(int i = 0; i<mTo.length; i++) {
            try {
                View v = view.findViewById(mTo[i]);
                String str = cursor.getString(mFrom[i]);
                if (v != null) {
                    if (str != null && !str.trim().isEmpty()) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // views or columns that cannot be read are left unchanged
            }
        }
    }

}
