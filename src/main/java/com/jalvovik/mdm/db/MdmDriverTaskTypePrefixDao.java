package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmDriverTaskTypePrefixVo;

/**
 * Reads and writes driver_task_type_prefix. A prefix code is looked up either together with its
 * task type or on its own.
 */
public class MdmDriverTaskTypePrefixDao extends MdmDataAccessObject 
{

	// define the columns in this table
	private String[] allColumns = { 
			"driver_task_type_code",
			"driver_task_type_prefix_code",
			"dest_stop_code" };
	
	public MdmDriverTaskTypePrefixDao(Context context)
	{
		super(context);
	}
	
	/**
	 * Insert a DRIVER TASK TYPE PREFIX record
	 * 
	 * @param driverTaskTypePrefixVo
	 * @return MdmDriverTaskTypePrefixVo
	 */
	public MdmDriverTaskTypePrefixVo insertDriverTaskTypePrefix(MdmDriverTaskTypePrefixVo driverTaskTypePrefixVo)
	{
		// Build the values
		ContentValues values = new ContentValues();
		values.put("driver_task_type_code",             driverTaskTypePrefixVo.getDriverTaskTypeCode());
		values.put("driver_task_type_prefix_code",      driverTaskTypePrefixVo.getDriverTaskTypePrefixCode());
		values.put("dest_stop_code",                    driverTaskTypePrefixVo.getDestinationStopCode());
		
		// insert returns -1 on failure, and the error is recorded only as a message on the VO.
		long pcId = database.insert("driver_task_type_prefix", null, values);
		if (pcId == -1)
		{
			driverTaskTypePrefixVo.addMessage("Error inserting Driver Task Type record.");
		}
		return driverTaskTypePrefixVo;
	}
	
	
	/**
	 * Remove all records from the Driver Task Type Prefix table
	 * 
	 * @return int Number of rows deleted.
	 */
	public int deleteAllDriverTaskTypePrefixes()
	{
		int dRows = 0;

		// Passing "1" deletes every row and makes delete return the number of rows removed.
		dRows = database.delete("driver_task_type_prefix", "1", null);

		return dRows;
	}
	
	/**
	 * Get MdmDriverTaskTypePrefix record for the given Driver Task Type Code and Prefix Code
	 * 
	 * @param taskType
	 * @param prefix
	 * @return MdmDriverTaskTypePrefixVo
	 */
	public MdmDriverTaskTypePrefixVo getDriverTaskTypePrefix(String taskType, 
	                                                         String prefix)
	{
		MdmDriverTaskTypePrefixVo prefixVo = null;
		Cursor dsCursor = null;
		String columns[] = allColumns;
		String whereClause = "driver_task_type_code=? AND driver_task_type_prefix_code=?";

		try 
		{
			dsCursor = database.query("driver_task_type_prefix", 
									columns, 
									whereClause, 
									new String[] { taskType, prefix }, 
									null, null, null);

			// Returns null when the task type and prefix pair is not found.
			dsCursor.moveToFirst();
			while (!dsCursor.isAfterLast()) 
			{
				// Read the data
				prefixVo = cursorToDriverTaskTypePrefix(dsCursor);
				
				// Break because we only want the first one we encounter.
				break;
			}			
		} 
		finally
		{
			if (dsCursor != null)
			{
				dsCursor.close();
			}
		}

		return prefixVo;
	}



	/**
	 * The column indices follow the order of allColumns.
	 */
	private MdmDriverTaskTypePrefixVo cursorToDriverTaskTypePrefix(Cursor cursor)
    {
		MdmDriverTaskTypePrefixVo prefixVo = new MdmDriverTaskTypePrefixVo();

		// map each column to the VO object
		prefixVo.setDriverTaskTypeCode(cursor.getString(0));
		prefixVo.setDriverTaskTypePrefixCode(cursor.getString(1));
		prefixVo.setDestinationStopCode(cursor.getString(2));
		
		return prefixVo;
    }

	/**
	 * Returns true when the prefix is registered under any task type. The task type itself is not
	 * checked.
	 */
	public boolean getIsDriverTaskTypePrefix(String scannedPrefix)
    {
		boolean prefixExists = false;
		Cursor cursor = null;
		try 
		{
			cursor = database.query("driver_task_type_prefix", 
				allColumns, 
				"driver_task_type_prefix_code=?", 
				new String[] { scannedPrefix }, 
				null, null, null);
			
			cursor.moveToFirst();

			// getCount alone decides the result. The earlier moveToFirst has no effect on it.
			int rowcount = cursor.getCount();

			// if greater than zero, a prefix was found in the table.
			if (rowcount > 0)
			{
				prefixExists = true;
			}
		} 
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

	    return prefixExists;
    }

}
