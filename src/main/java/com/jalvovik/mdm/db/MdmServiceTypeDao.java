/*
 * Inserts, reads and deletes service_type rows keyed by service_type_code, using the database
 * handle from MdmDataAccessObject. getServiceType and cursorToServiceType share allColumns, so the
 * mapper reads fields by their position in that array.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmServiceTypeVo;

public class MdmServiceTypeDao extends MdmDataAccessObject {
    /**
     * Order matters because cursorToServiceType reads indexes 0 to 3 in this sequence.
     */
    private String[] allColumns = { "service_type_code", 
                                     "desc_1", 
                                     "desc_2", 
                                     "service_time_hours"
                                   };

    public MdmServiceTypeDao(Context context) {
        super(context);
    }
    
    /**
     * A failed insert adds a message to the object instead of throwing, and no row id is copied
     * back; the same object is returned either way.
     */
    public MdmServiceTypeVo insertServiceType(MdmServiceTypeVo serviceType) {
        ContentValues values = new ContentValues();
        
        values.put("service_type_code", serviceType.getServiceTypeCode());
        values.put("desc_1", serviceType.getDesc1());
        values.put("desc_2", serviceType.getDesc2());
        values.put("service_time_hours", serviceType.getServiceTimeHours());        

        long stopId = database.insert("service_type", null, values);
        if (stopId == -1) {
            serviceType.addMessage("Error inserting Service Type record.");
        }
        return serviceType;
    }
    
    public int deleteServiceType(String serviceTypeCode) {
        int count = database.delete("service_type", "service_type_code=?", new String[] { serviceTypeCode });
        return count;
    }
    
    /**
     * The where clause "1" is true for every row, so all rows are deleted and their count is
     * returned.
     */
    public int deleteAllServiceTypes() {
        int rowsAffected = 0;
        rowsAffected = database.delete("service_type", "1", null);
        return rowsAffected;
    }
    
    /**
     * Returns the first row with that code, or null when the code is unknown; the break makes the
     * loop run at most once.
     */
    public MdmServiceTypeVo getServiceType(String serviceTypeCode) {
        MdmServiceTypeVo serviceType = null;
        Cursor cursor = null;
        try {
            cursor = database.query("service_type", allColumns, "service_type_code=? ", 
                                    new String[] {serviceTypeCode }, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                serviceType = cursorToServiceType(cursor);
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return serviceType;
    }
    
    private MdmServiceTypeVo cursorToServiceType(Cursor cursor) {
        MdmServiceTypeVo serviceType = new MdmServiceTypeVo();
        serviceType.setServiceTypeCode(cursor.getString(0));
        serviceType.setDesc1(cursor.getString(1));
        serviceType.setDesc2(cursor.getString(2));        
        // service_time_hours is read as text, whatever type it is stored as.
        serviceType.setServiceTimeHours(cursor.getString(3));
        
        return serviceType;
    }
}
