/*
 * Reads and writes rows of the sort_area table through the inherited database handle, mapping each
 * row to and from an MdmSortAreaVo. Insert and update report failure by adding a message to the vo
 * they return instead of throwing, so callers must check its messages, while the deletes return
 * row counts. Queries that build vos project allColumns, and cursorToSortArea reads that
 * projection by position; the list queries return only code strings. Delivery state is kept per
 * row and can be set in bulk for every row under one outer sort area code through
 * updateInnerSortAreas.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmSortAreaVo;

import java.util.ArrayList;
import java.util.List;

public class MdmSortAreaDao extends MdmDataAccessObject {

    /**
     * Column order is positional: cursorToSortArea reads index 0 as the code through index 9 as
     * the outer flag, so reordering or inserting a name here shifts every field it fills.
     */
    private String[] allColumns = { "sort_area_code", "outer_sort_area_code",
            "column_data_entry_method", "column_current_stop",
            "column_is_undo", "column_is_delivered",
            "column_is_for_multiple_stops", "column_method_of_delivery",
            "is_inner_sort_area", "column_is_outer_sort_area"
    };

    public MdmSortAreaDao(Context context) {
        super(context);
    }

    /**
     * Delete an entry from the SORT_AREA table
     * 
     * @param sortAreaCode
     * @return
     */
    public int deleteSortArea (String sortAreaCode) {
        // Returns the number of rows removed, which is zero when no row has that code.
        return database.delete("sort_area", "sort_area_code=?", new String[] {
                sortAreaCode
        });
    }

    /**
     * Delete all the entries from the SORT_AREA table
     * 
     * @return
     */
    public int deleteAllSortAreas () {
        // The where clause "1" matches every row, so the table is emptied and the count of removed
        // rows is returned.
        return database.delete("sort_area", "1", null);
    }

    /**
     * Inserts a new sort area record into MDM
     * 
     * @param sortAreaVo MdmSortAreaVo to insert
     * @return MdmSortAreaVo returned. Check messages for error.
     */
    public MdmSortAreaVo insertSortArea (MdmSortAreaVo sortAreaVo) {
        ContentValues values = new ContentValues();
        values.put("sort_area_code", sortAreaVo.getCode());
        values.put("outer_sort_area_code", sortAreaVo.getOuterSortAreaCode());
        values.put("column_data_entry_method", sortAreaVo.getDataEntryMethod());
        values.put("column_current_stop", sortAreaVo.getCurrentStop());
        values.put("column_is_undo", sortAreaVo.getIsUndo());
        values.put("column_is_delivered", sortAreaVo.getIsDelivered());
        values.put("column_is_for_multiple_stops", sortAreaVo.getIsForMultipleStops());
        values.put("column_method_of_delivery", sortAreaVo.getMethodOfDelivery());
        values.put("is_inner_sort_area", sortAreaVo.getIsInnerSortArea());
        values.put("column_is_outer_sort_area", sortAreaVo.getIsOuterSortArea());

        // insert returns -1 when the row could not be written, for example on a constraint
        // failure; the vo is then returned carrying a message instead of an exception being
        // raised.
        long insertId = database.insert("sort_area", null, values);
        if (insertId == -1) {
            sortAreaVo.addMessage("Error inserting Sort Area record.");
        }
        return sortAreaVo;
    }

    /**
     * Updates a sort area record into MDM
     * 
     * @param sortAreaVo MdmSortAreaVo to update
     * @return MdmSortAreaVo returned with success/fail. Check messages for failure.
     */
    public MdmSortAreaVo updateSortArea (MdmSortAreaVo sortAreaVo) {
        ContentValues values = new ContentValues();
        values.put("sort_area_code", sortAreaVo.getCode());
        values.put("outer_sort_area_code", sortAreaVo.getOuterSortAreaCode());
        values.put("column_data_entry_method", sortAreaVo.getDataEntryMethod());
        values.put("column_current_stop", sortAreaVo.getCurrentStop());
        values.put("column_is_undo", sortAreaVo.getIsUndo());
        values.put("column_is_delivered", sortAreaVo.getIsDelivered());
        values.put("column_is_for_multiple_stops", sortAreaVo.getIsForMultipleStops());
        values.put("column_method_of_delivery", sortAreaVo.getMethodOfDelivery());
        values.put("is_inner_sort_area", sortAreaVo.getIsInnerSortArea());
        values.put("column_is_outer_sort_area", sortAreaVo.getIsOuterSortArea());

        // The row is matched on the vo's own code and the code column is rewritten with that same
        // value, so this cannot rename a sort area. Zero rows updated, as when the code is absent,
        // counts as failure.
        int updateId = database.update("sort_area", values, "sort_area_code=?",
                new String[] {
                    sortAreaVo.getCode()
                });
        if (updateId < 1) {
            sortAreaVo.addMessage("Error update Sort Area record.");
        }
        return sortAreaVo;
    }

    /**
     * Sets the delivery status of all inner sort areas of a given outer sort area
     * 
     * @param isDelivered
     */
    public void updateInnerSortAreas (boolean isDelivered, String currentStop, String methodOfDelivery,
            String outerSortAreaCode) {
        String deliveredString = "";

        ContentValues values = new ContentValues();
        // Clearing the stop when not delivered keeps column_current_stop tied to the delivered
        // flag: isDelivered false with currentStop "S1" writes "" and 0, while true writes "S1"
        // and 1.
        if (isDelivered) {
            deliveredString = currentStop;
        }
        values.put("column_current_stop", deliveredString);
        values.put("column_is_delivered", isDelivered ? 1 : 0);
        values.put("column_method_of_delivery", methodOfDelivery);

        // Every row whose outer_sort_area_code matches is changed, whatever its is_inner_sort_area
        // value, and the affected-row count is discarded, so an unknown outer code changes nothing
        // and reports nothing.
        database.update("sort_area", values, "outer_sort_area_code=?",
                new String[] {
                    outerSortAreaCode
                });
    }

    /**
     * Returns true if a sort area is already delivered, false otherwise
     * 
     * @param sortAreaCode
     * @return
     */
    public boolean getIsSortAreaDelivered (String sortAreaCode) {
        Cursor cursor = null;
        boolean isDelivered = false;
        try {
            cursor = database.query("sort_area", new String[] {
                "column_is_delivered"
            }, "sort_area_code=?", new String[] {
                sortAreaCode
            }, null, null, null);

            // The loop breaks after its first pass, so it acts as a single-row check: only the
            // first matching row is read, and no matching row leaves the result false. Only a
            // stored 1 counts as delivered; any other value reads as false.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                isDelivered = cursor.getInt(0) == 1;
                break;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isDelivered;
    }

    /**
     * True when at least one row has this code and its column_is_outer_sort_area equal to 1; a row
     * with the code but another flag value gives false. The cursor is closed in the finally block
     * after the result is decided.
     */
    public boolean isOuterSortAreaCode (String sortAreaCode) {
        Cursor cursor = null;
        try {
            cursor = database.query("sort_area", new String[] {
                    "sort_area_code", "is_inner_sort_area"
            }, "sort_area_code=? AND column_is_outer_sort_area=1", new String[] {
                sortAreaCode
            }, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * True when any row carries this code, whatever its flags; the count alone decides the result.
     */
    public boolean isSortAreaExists (String sortAreaCode) {
        Cursor cursor = null;
        try {
            cursor = database.query("sort_area", new String[] {
                "sort_area_code"
            }, "sort_area_code=?", new String[] {
                sortAreaCode
            }, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns a SortArea record
     * 
     * @param sortAreaCode
     * @return
     */
    public MdmSortAreaVo getSortArea (String sortAreaCode) {
        MdmSortAreaVo retVal = null;
        Cursor cursor = null;
        try {
            cursor = database.query("sort_area", allColumns, "sort_area_code=? ",
                    new String[] {
                        sortAreaCode
                    }, null, null, null);
            // The break makes this read at most the first matching row; with no match the method
            // returns null, so callers must check for it.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                retVal = cursorToSortArea(cursor);
                break;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return retVal;
    }

    /**
     * Returns a list of all SORTAREA records in the MDM
     * 
     * @return
     */
    public List<MdmSortAreaVo> getAllSortAreas () {
        List<MdmSortAreaVo> returnValue = new ArrayList<MdmSortAreaVo>();

        Cursor cursor = null;
        try {
            // No where clause or ordering is passed, so every row comes back in the order SQLite
            // yields it; an empty table gives an empty list, never null.
            cursor = database.query("sort_area", allColumns, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MdmSortAreaVo mdmSortArea = cursorToSortArea(cursor);
                returnValue.add(mdmSortArea);
                cursor.moveToNext();
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return returnValue;
    }

    /**
     * Returns a list of inner sort areas associated to an outer sort area
     * 
     * @param outerSortAreaCode
     * @param isDelivered
     * @param methodOfDelivery
     * @return
     */
    public ArrayList<String> getInnerSortAreasBySortAreaAndByDelivery (String outerSortAreaCode, boolean isDelivered,
            String methodOfDelivery) {
        ArrayList<String> returnList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // An empty methodOfDelivery drops the method filter so any delivery method matches; a
            // null one throws NullPointerException here. The delivered flag is bound as the text
            // "0" or "1".
            if (methodOfDelivery.equals(""))
                cursor = database.query("sort_area", allColumns, "outer_sort_area_code"
                        + "=? AND " + "column_is_delivered" + "=? ", new String[] {
                    outerSortAreaCode, isDelivered == false ? "0" : "1"
                }, null, null, null);
            else
                cursor = database.query("sort_area", allColumns, "outer_sort_area_code"
                        + "=? AND " + "column_is_delivered" + "=? AND " + "column_method_of_delivery"
                        + "=? ", new String[] {
                    outerSortAreaCode, isDelivered == false ? "0" : "1", methodOfDelivery
                }, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Index 0 is sort_area_code because allColumns is projected, so the list holds
                // codes of the matching rows rather than full records.
                String innerSortAreaCode = cursor.getString(0);
                returnList.add(innerSortAreaCode);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return returnList;
    }

    /**
     * Returns a list of inner sort areas from a particular delivery status
     * 
     * @param isDelivered
     * @return
     */
    public ArrayList<String> getInnerSortAreasByDelivery (boolean isDelivered) {
        ArrayList<String> returnList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // The leading true requests DISTINCT, so a code stored on several rows appears once;
            // only rows whose is_inner_sort_area is 1 and whose delivered flag matches qualify.
            cursor = database.query(true, "sort_area", new String[] {
                "sort_area_code"
            }, "column_is_delivered=? AND is_inner_sort_area=?", new String[] {
                    isDelivered ? "1" : "0", "1"
            }, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String innerSortAreaCode = cursor.getString(0);
                returnList.add(innerSortAreaCode);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return returnList;
    }

    /**
     * Returns a list of all inner sort areas associated to an outer sort area
     * 
     * @param outerSortAreaCode
     * @return
     */
    public ArrayList<String> getAllInnerSortAreas (String outerSortAreaCode) {
        ArrayList<String> returnList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // DISTINCT again collapses repeated codes; unlike getInnerSortAreasByDelivery, no
            // inner flag or delivery filter applies, so any row under the outer code is listed.
            cursor = database.query(true, "sort_area", new String[] {
                "sort_area_code"
            }, "outer_sort_area_code=?", new String[] {
                outerSortAreaCode
            }, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String sortAreaCode = cursor.getString(0);
                returnList.add(sortAreaCode);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return returnList;
    }

    /**
     * Expects the cursor positioned on a row of a query that projected allColumns; the flag
     * columns at indexes 4, 5, 6, 8 and 9 are read with getInt, the rest as strings.
     */
    private MdmSortAreaVo cursorToSortArea (Cursor cursor) {
        MdmSortAreaVo returnVo = new MdmSortAreaVo();
        returnVo.setCode(cursor.getString(0));
        returnVo.setOuterSortAreaCode(cursor.getString(1));
        returnVo.setDataEntryMethod(cursor.getString(2));
        returnVo.setCurrentStop(cursor.getString(3));
        returnVo.setIsUndo(cursor.getInt(4));
        returnVo.setIsDelivered(cursor.getInt(5));
        returnVo.setIsForMultipleStops(cursor.getInt(6));
        returnVo.setMethodOfDelivery(cursor.getString(7));
        returnVo.setIsInnerSortArea(cursor.getInt(8));
        returnVo.setIsOuterSortArea(cursor.getInt(9));
        return returnVo;
    }

}
