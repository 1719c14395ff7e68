/*
 * Keeps reconciliation records in the reconciliation table, each tying a tracking number to a sort
 * area and an outer sort area. Records are inserted from MdmReconciliationVo objects. They can be
 * listed in full or filtered by a sort area code that may match either the inner or the outer
 * column. They are removed by tracking number or all at once. The VO's package id is stored in the
 * event_code column and read back from it.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmReconciliationVo;

import java.util.ArrayList;
import java.util.List;

public class MdmReconciliationDao extends MdmDataAccessObject {

    /**
     * outer_sort_area_code is written by insert but not listed here, so the queries never set it
     * on the VOs they build; the getters below read by index in this order.
     */
    private final String[] allColumns = {"id", "event_code", "tracking_number", "sort_area_code" };

    public MdmReconciliationDao (Context context) {
        super(context);
    }

    public MdmReconciliationVo insert (MdmReconciliationVo mdmReconciliationVo) {
        ContentValues values = new ContentValues();
        values.put("event_code", mdmReconciliationVo.getPackageId());
        values.put("tracking_number", mdmReconciliationVo.getTrackingNumber());
        values.put("sort_area_code", mdmReconciliationVo.getSortAreaCode());
        values.put("outer_sort_area_code", mdmReconciliationVo.getOuterSortAreaCode());
        
        long id = database.insert("reconciliation", null, values);
        // -1 signals a failed insert; on success the new row id is set on the VO.
        if (id == -1) {
            mdmReconciliationVo.addMessage("Error inserting Reconciliation record.");
        }
        else {
            mdmReconciliationVo.setId(id);
        }
        
        return mdmReconciliationVo;
    }

    public List<MdmReconciliationVo> getAllRecords () {
        List<MdmReconciliationVo> records = new ArrayList<MdmReconciliationVo>();
        
        Cursor cursor = null;
        try { 
            cursor = database.query("reconciliation", allColumns, null, null, null, null, null);
    
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MdmReconciliationVo mdmReconciliationVo = new MdmReconciliationVo();
    
                mdmReconciliationVo.setId(cursor.getLong(0));
                mdmReconciliationVo.setPackageId(cursor.getString(1));
                mdmReconciliationVo.setTrackingNumber(cursor.getString(2));
                mdmReconciliationVo.setSortAreaCode(cursor.getString(3));
                
                records.add(mdmReconciliationVo);
                cursor.moveToNext();
            }

        } finally { 
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return records;
    }
    
    /**
     * Get list of reconciled packages for the given sort area.
     * 
     * @param sortAreaCode The sort area code to match on.
     * @return The reconciled packages whose sort area or outer sort area matches.
     */
    public List<MdmReconciliationVo> getReconciledPackagesBySortArea (String sortAreaCode) {
        List<MdmReconciliationVo> records = new ArrayList<MdmReconciliationVo>();

        Cursor cursor = null;
        try { 
            // The same code is bound twice, once per placeholder, and a record still comes back
            // once even when both of its sort areas equal the code.
            cursor = database.query("reconciliation", allColumns, 
                    "sort_area_code=? OR outer_sort_area_code=? ", new String[] {sortAreaCode, sortAreaCode}, 
                    null, null, null);
    
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MdmReconciliationVo mdmReconciliationVo = new MdmReconciliationVo();
    
                mdmReconciliationVo.setId(cursor.getLong(0));
                mdmReconciliationVo.setPackageId(cursor.getString(1));
                mdmReconciliationVo.setTrackingNumber(cursor.getString(2));
                mdmReconciliationVo.setSortAreaCode(cursor.getString(3));
                
                records.add(mdmReconciliationVo);
                cursor.moveToNext();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return records;
    }

    public boolean deleteByTrackingNumber (String trackingNumber) {
        int rows = database.delete("reconciliation", "tracking_number=?", new String[] {trackingNumber});
        // True only when exactly one row had that tracking number; zero or several matches give
        // false, though every matching row is still deleted.
        return rows == 1;
    }
    
    public int deleteAll() {
        // The "1" clause matches every row, so the result is the number of records removed.
        return database.delete("reconciliation", "1", null);
    }
}
