/*
 * Reads and writes rows of the package_type table through the inherited database handle, mapping
 * each row to and from an MdmPackageTypeVo. An insert failure adds a message to the VO rather than
 * throwing. Lookups return null when no row matches, and deletes return the number of rows
 * removed.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmPackageTypeVo;

/**
 * Data Access Object for MDM Package Type table.
 */
public class MdmPackageTypeDao extends MdmDataAccessObject {

    /**
     * Order matters: cursorToPackageType reads by index, so package_type_code must stay at 0,
     * desc_1 at 1, desc_2 at 2 and signature_type_code at 3.
     */
    private String[] allColumns = {"package_type_code", "desc_1",
        "desc_2", "signature_type_code" };

    public MdmPackageTypeDao (Context context) {
        super(context);
    }

    public MdmPackageTypeVo insertPackageType (MdmPackageTypeVo packageTypeVo) {
        ContentValues values = new ContentValues();
        values.put("package_type_code", packageTypeVo.getPackageTypeCode());
        values.put("desc_1", packageTypeVo.getDesc1());
        values.put("desc_2", packageTypeVo.getDesc2());
        values.put("signature_type_code", packageTypeVo.getSignatureTypeCode());
        
        long id = database.insert("package_type", null, values);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so callers learn the
        // row was not stored only from the VO's messages.
        if (id == -1) {
            packageTypeVo.addMessage("Error inserting Package Type record.");
        }
        
        return packageTypeVo;
    }

    public int deletePackageType (String packageTypeCode) {
        return database.delete("package_type", "package_type_code=?", new String[] {packageTypeCode});
    }

    public int deleteAllPackageTypes () {
        // The "1" where clause matches every row, so the returned count is the number of rows
        // cleared.
        return database.delete("package_type", "1", null);
    }

    public MdmPackageTypeVo getPackageType (String packageTypeCode) {
        MdmPackageTypeVo packageTypeVo = null;

        Cursor cursor = null;
        try {
            cursor = database.query("package_type",
                    allColumns, "package_type_code=? ",
                    new String[] {packageTypeCode}, null, null, null);
    
            // On an empty result moveToFirst leaves the cursor after the last row, so the check
            // below skips mapping and null is returned; if several rows share the code, only the
            // first is used.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                packageTypeVo = cursorToPackageType(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return packageTypeVo;
    }

    private MdmPackageTypeVo cursorToPackageType (Cursor cursor) {
        MdmPackageTypeVo packageTypeVo = new MdmPackageTypeVo();

        packageTypeVo.setPackageTypeCode(cursor.getString(0));
        packageTypeVo.setDesc1(cursor.getString(1));
        packageTypeVo.setDesc2(cursor.getString(2));
        packageTypeVo.setSignatureTypeCode(cursor.getString(3));

        return packageTypeVo;
    }
}
