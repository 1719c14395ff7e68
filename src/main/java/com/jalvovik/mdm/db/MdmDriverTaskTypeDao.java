package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmDriverTaskTypeVo;

/**
 * Reads and writes driver_task_type. Lookups by code or by barcode return the first matching row,
 * or null.
 */
public class MdmDriverTaskTypeDao extends MdmDataAccessObject 
{
	
	// define the columns in this table
	private String[] allColumns = { 
			"driver_task_type_code",
			"desc_1",
			"desc_2",
			"packagetype_code",
			"service_type_code",
			"driver_task_complete_barcode",
			"pickup_order_number_prefix",
			"completion_confirmation_method" };

	public MdmDriverTaskTypeDao(Context context)
	{
		super(context);
	}
	


	/**
	 * Insert a DRIVER TASK TYPE record
	 * 
	 * @param driverTaskTypeVo
	 * @return MdmDriverTaskTypeVo
	 */
	public MdmDriverTaskTypeVo insertDriverTaskType(MdmDriverTaskTypeVo driverTaskTypeVo)
	{
		// Build the values
		ContentValues values = new ContentValues();
		values.put("driver_task_type_code",           driverTaskTypeVo.getDriverTaskTypeCode());
		values.put("desc_1",                          driverTaskTypeVo.getDesc1());
		values.put("desc_2",                          driverTaskTypeVo.getDesc2());
		values.put("packagetype_code",                driverTaskTypeVo.getPackageTypeCode());
		values.put("service_type_code",               driverTaskTypeVo.getServiceTypeCode());
		values.put("driver_task_complete_barcode",    driverTaskTypeVo.getDriverTaskCompleteBarcode());
		values.put("pickup_order_number_prefix",      driverTaskTypeVo.getPickupOrderNumberPrefix());
		values.put("completion_confirmation_method",  driverTaskTypeVo.getCompletionConfirmationMethod());

		// insert returns -1 on failure, and the error is recorded only as a message on the VO.
		long pcId = database.insert("driver_task_type", null, values);
		if (pcId == -1)
		{
			driverTaskTypeVo.addMessage("Error inserting Driver Task Type record.");
		}
		return driverTaskTypeVo;
	}
	
	/**
	 * Remove all records from the Driver Tasks Type table
	 * 
	 * @return int Number of rows deleted.
	 */
	public int deleteAllDriverTaskTypes()
	{
		// Passing "1" as the where clause deletes every row and makes delete return how many were
		// removed.
		return database.delete("driver_task_type", "1", null);
	}
	
	

	/**
	 * Returns a DriverTaskTypeVo for the DriverTaskTypeCode. If none found, returns null.
	 * @param taskTypeCode String
	 * @return MdmDriverTaskTypeVo
	 */
	public MdmDriverTaskTypeVo getDriverTaskType(String taskTypeCode)
	{
		MdmDriverTaskTypeVo reDriverTaskType = null;
		Cursor cursor = null;
		
		try 
		{
			cursor = database.query("driver_task_type", 
				allColumns, 
				"driver_task_type_code=? ", 
				new String[] { taskTypeCode }, null, null, null);

			// An empty result skips the loop, so null is returned. The break limits the read to
			// one row.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				reDriverTaskType = cursorToDriverTaskType(cursor);

				break;
			}
		} 
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return reDriverTaskType;
	}

	
	/**
	 * Returns a DriverTaskTypeVo for the DriverTaskCompleteBarcode. If none found, returns null.
	 * @param barcode
	 * @return MdmDriverTaskTypeVo
	 */
	public MdmDriverTaskTypeVo getDriverTaskTypeCodeForTaskCompleteBarcode(String barcode)
	{
		MdmDriverTaskTypeVo reDriverTaskType = null;
		Cursor cursor = null;
		
		try 
		{
			// There is no ORDER BY, so if several task types share this barcode, SQLite decides
			// which one is returned. The whole task type is returned, not just its code.
			cursor = database.query("driver_task_type", 
				allColumns, 
				"driver_task_complete_barcode=? ", 
				new String[] { barcode }, null, null, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				reDriverTaskType = cursorToDriverTaskType(cursor);

				break;
			}
		} 
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return reDriverTaskType;
		
	}

	/**
	 * Returns the descriptor (Desc1) for the given driver task type.
	 * @param taskTypeCode String
	 * @return String description or null.
	 */
	public String getDriverTaskTypeDesc(String taskTypeCode)
    {
	    String rtDesc = null;
	    MdmDriverTaskTypeVo taskType = null;

		Cursor cursor = null;
		String[] requiredColumns = {"desc_1"};
		
		try 
		{
			cursor = database.query("driver_task_type", 
				requiredColumns, 
				"driver_task_type_code=? ", 
				new String[] { taskTypeCode }, null, null, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				// Only desc_1 is selected, so it is the first column
				taskType = new MdmDriverTaskTypeVo();
				taskType.setDesc1(cursor.getString(0));

				break;
			}
		} 
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	    
	    // Returns null when no type has this code or when its desc_1 is NULL.
	    if (taskType != null && taskType.getDesc1() != null)
	    {
	    	rtDesc = taskType.getDesc1();
	    }
	    return rtDesc;
    }
	
	/**
	 * Returns a MdmDriverTaskTypeVo from the cursor row (used for readability).
	 * @param cursor
	 * @return MdmDriverTaskTypeVo
	 */
	private MdmDriverTaskTypeVo cursorToDriverTaskType(Cursor cursor)
	{
		// The indices follow the order of allColumns, so changing that array means changing these
		// reads.
		MdmDriverTaskTypeVo driverTaskType = new MdmDriverTaskTypeVo();

		// map each column to the VO object
		driverTaskType.setDriverTaskTypeCode(cursor.getString(0));
		driverTaskType.setDesc1(cursor.getString(1));
		driverTaskType.setDesc2(cursor.getString(2));
		driverTaskType.setPackageTypeCode(cursor.getString(3));
		driverTaskType.setServiceTypeCode(cursor.getString(4));
		driverTaskType.setDriverTaskCompleteBarcode(cursor.getString(5));
		driverTaskType.setPickupOrderNumberPrefix(cursor.getString(6));
		driverTaskType.setCompletionConfirmationMethod(cursor.getString(7));
		
		return driverTaskType;
	}
}
