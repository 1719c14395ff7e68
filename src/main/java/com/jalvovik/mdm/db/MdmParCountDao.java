/*
 * Stores per-stop inventory counts in the par_count table, keyed for update and lookup by the pair
 * of stop code and item label. Rows are read back into MdmParCountVo objects, either all of them
 * or those for a single stop, and a single count can be fetched as a string. Insert and update
 * report failure by adding a message to the VO. The delete methods return either a row count or a
 * boolean.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmParCountVo;

import java.util.ArrayList;
import java.util.List;

public class MdmParCountDao extends MdmDataAccessObject {

    /**
     * Read by index in both getAllRecords loops: id at 0, stop_code at 1, item_label at 2,
     * inventory_count at 3.
     */
    private final String[] allColumns = {"id", "stop_code", "item_label", "inventory_count" };

    public MdmParCountDao (Context context) {
        super(context);
    }

    public MdmParCountVo insert (MdmParCountVo parVo) {
        ContentValues values = new ContentValues();
        values.put("stop_code", parVo.getStopCode());
        values.put("item_label", parVo.getItemLabel());
        values.put("inventory_count", parVo.getInventoryCount());
        
        long id = database.insert("par_count", null, values);
        // -1 means the insert failed; otherwise the generated row id is copied onto the VO so
        // callers can later delete the row by id.
        if (id == -1) {
            parVo.addMessage("Error inserting par_count record.");
        }
        else {
            parVo.setId(id);
        }
        
        return parVo;
    }

    public List<MdmParCountVo> getAllRecords () {
        List<MdmParCountVo> records = new ArrayList<MdmParCountVo>();

        Cursor cursor = null;
        try {
            cursor = database.query("par_count", allColumns, null, null, null, null, null);
    
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MdmParCountVo parVo = new MdmParCountVo();
    
                parVo.setId(cursor.getLong(0));
                parVo.setStopCode(cursor.getString(1));
                parVo.setItemLabel(cursor.getString(2));
                parVo.setInventoryCount(cursor.getString(3));
    
                records.add(parVo);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        
        return records;
    }
    
    public ArrayList<MdmParCountVo> getAllRecords(String stopCode) {
    	ArrayList<MdmParCountVo> records = new ArrayList<MdmParCountVo>();
    	Cursor cursor = null;
    	
    	try {
    		// Only rows for the given stop are returned, highest id first.
    		cursor = database.query("par_count", allColumns, "stop_code=?", new String[] {stopCode}, null, null, "id DESC");
    		
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		MdmParCountVo parVo = new MdmParCountVo();
        		
        		parVo.setId(cursor.getLong(0));
        		parVo.setStopCode(cursor.getString(1));
        		parVo.setItemLabel(cursor.getString(2));
        		parVo.setInventoryCount(cursor.getString(3));
        		
        		records.add(parVo);
        		cursor.moveToNext();
        	}
        	
    	} finally {
    		if (cursor != null)
    			cursor.close();
    	}
    	
    	return records;
    }
    
    public String getInventoryCount(String stopCode, String itemLabel) {
    	// Returned unchanged when no row matches the stop and item, so a missing entry reads as a
    	// count of "0".
    	String inventoryCount = "0";
    	Cursor cursor = null;
    	
    	try {
    		cursor = database.query("par_count", new String[] { "inventory_count" }, 
    				"stop_code=? AND item_label=?", new String[] { stopCode, itemLabel}, 
    				null, null, null);
        	
        	cursor.moveToFirst();
        	// If duplicates exist for the pair, only the first row's count is read.
        	if (!cursor.isAfterLast()) {
        		inventoryCount = cursor.getString(0);
        	}	
    	} finally {
    		if (cursor != null)
    			cursor.close();
    	}
    	
    	return inventoryCount;
    }

    public boolean delete (String id) {
        int rows = database.delete("par_count", "id=?", new String[] {id});
        // True only when exactly one row was removed; an id that matches nothing gives false.
        return rows == 1;
    }

    public boolean deleteByStop(String stopCode) {
    	int rows = database.delete("par_count", "stop_code=?", new String[]{stopCode});
    	// True only when exactly one row was removed: a stop holding three items has all three
    	// rows deleted and returns false.
    	return rows == 1;
    }
    
    public boolean delete(String stopCode, String itemLabel) {
    	int rows = database.delete("par_count", "stop_code=? AND item_label=?", new String[] { stopCode, itemLabel });
    	return rows == 1;
    }
    
    public int deleteAll() {
        return database.delete("par_count", "1", null);
    }
    
    public MdmParCountVo update(MdmParCountVo parVo) {
    	ContentValues values = new ContentValues();
        values.put("stop_code", parVo.getStopCode());
        values.put("item_label", parVo.getItemLabel());
        values.put("inventory_count", parVo.getInventoryCount());

        // Matches on stop_code and item_label, not on id, and writes those same two values back,
        // so in effect only inventory_count changes and the VO's id is not used.
        long rows = database.update("par_count", values, "stop_code=? AND item_label=?", new String[] { parVo.getStopCode(), parVo.getItemLabel() });
        // Fewer than one affected row means no row existed for that pair; no row is inserted in
        // that case.
        if (rows < 1) {
            parVo.addMessage("Error update par_count record.");
        }
        
        return parVo;
    }
}
