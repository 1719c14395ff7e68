package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the driver_task table through the database handle inherited from
 * MdmDataAccessObject. Every query method closes its own cursor before it returns, even when the
 * query throws.
 */
public class MdmDriverTaskDao extends MdmDataAccessObject 
{
	/**
	 * Page size for the stop queries. When a stop has more rows than this, the rows are fetched
	 * again in pages of this size, ordered by driver_task_id.
	 */
	private static final int QUERY_TASK_LIMIT = 2000;

	// define the columns in this table
	private String[] allColumns = {
		"driver_task_id",
		"driver_task_type_code",
		"num_of_packages",
		"pickup_order_num",
		"notes",
		"orig_stop_code",
		"route_stop_instance_num",
		"dest_stop_code",
		"service_type_code",
		"packagetype_code",
		"manifest_num",
		"status",
		"signature_type",
		"image_path",
		"customer_name",
		"customer_phone_number"
	};

	public MdmDriverTaskDao(Context context)
	{
		super(context);
	}

	/**
	 * Get the DRIVER TASK for the given ID. Returns null if no record found for ID.
	 * @param taskId
	 * @return MdmDriverTaskVo
	 */
	public MdmDriverTaskVo getDriverTask(String taskId)
	{
		MdmDriverTaskVo driverTaskVo = null;
		Cursor driverTaskCursor = null; 

		try 
		{
			// Read the driver task data based on the id
			driverTaskCursor = database.query("driver_task", 
					allColumns, 
					"driver_task_id=? ", 
					new String[] { taskId }, null, null, null);

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and null is returned. The break means at most one row is read.
			driverTaskCursor.moveToFirst();
			while (!driverTaskCursor.isAfterLast()) 
			{
				driverTaskVo = cursorToTask(driverTaskCursor);
				// Only get the first one:
				break;
			}
		} finally {
			if (driverTaskCursor != null)
			{
				driverTaskCursor.close();
			}
		}
		return driverTaskVo;
	}

	/**
	 * Insert a TASK record
	 * 
	 * @param driverTaskVo - MdmDriverTaskVo
	 * @return MdmDriverTaskVo
	 */
	public MdmDriverTaskVo insertDriverTask(MdmDriverTaskVo driverTaskVo)
	{
		//Build the values
		ContentValues values = new ContentValues();
		// Values come from the VO as given. The row id returned by insert is not written back to
		// the VO.
		values.put("driver_task_id", driverTaskVo.getId());
		values.put("driver_task_type_code", driverTaskVo.getTaskTypeCode());
		values.put("num_of_packages", driverTaskVo.getNumberOfPackages());
		values.put("pickup_order_num", driverTaskVo.getPickupOrderNumber());
		values.put("notes", driverTaskVo.getNotes());
		values.put("orig_stop_code", driverTaskVo.getOriginatingStopCode());
		values.put("route_stop_instance_num", driverTaskVo.getOriginatingStopInstanceNum());
		values.put("dest_stop_code", driverTaskVo.getDestinationStopCode());
		values.put("service_type_code", driverTaskVo.getServiceTypeCode());
		values.put("packagetype_code", driverTaskVo.getPackageTypeCode());
		values.put("manifest_num", driverTaskVo.getManifestNumber());
		values.put("status", driverTaskVo.getStatus());
		values.put("signature_type", driverTaskVo.getSignatureType());
		values.put("image_path", driverTaskVo.getImagePath());
		values.put("customer_name", driverTaskVo.getCustomerName());
		values.put("customer_phone_number", driverTaskVo.getCustomerPhoneNumber());

		// Insert
		long driverTaskId = database.insert("driver_task", null, values);
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, so the caller only
		// learns of the error from the message added to the returned VO.
		if (driverTaskId == -1)
		{
			driverTaskVo.addMessage("Error inserting Driver Task record.");
		}
		return driverTaskVo;
	}

	/**
	 * Update a TASK record
	 * @param driverTaskVo MdmDriverTaskVo
	 * @return MdmDriverTaskVo
	 */
	public MdmDriverTaskVo updateDriverTask(MdmDriverTaskVo driverTaskVo)
	{
		//Build the values
		ContentValues values = new ContentValues();
		// driver_task_id is written with the same value it is matched on, so this method can never
		// change a task's key.
		values.put("driver_task_id", driverTaskVo.getId());
		values.put("driver_task_type_code", driverTaskVo.getTaskTypeCode());
		values.put("num_of_packages", driverTaskVo.getNumberOfPackages());
		values.put("pickup_order_num", driverTaskVo.getPickupOrderNumber());
		values.put("status", driverTaskVo.getStatus());
		values.put("manifest_num", driverTaskVo.getManifestNumber());
		values.put("packagetype_code", driverTaskVo.getPackageTypeCode());
		values.put("service_type_code", driverTaskVo.getServiceTypeCode());
		values.put("dest_stop_code", driverTaskVo.getDestinationStopCode());
		values.put("orig_stop_code", driverTaskVo.getOriginatingStopCode());
		values.put("route_stop_instance_num", driverTaskVo.getOriginatingStopInstanceNum());
		values.put("notes", driverTaskVo.getNotes());
		values.put("signature_type", driverTaskVo.getSignatureType());
		values.put("image_path", driverTaskVo.getImagePath());
		values.put("customer_name", driverTaskVo.getCustomerName());
		values.put("customer_phone_number", driverTaskVo.getCustomerPhoneNumber());

		// Update
		int updated = database.update("driver_task", 
				values, 
				"driver_task_id=?", 
				new String[]{ String.valueOf(driverTaskVo.getId()) });
		// Zero rows means no task has this id. This is reported as a message, and no row is
		// inserted.
		if (updated < 1)
		{
			driverTaskVo.addMessage("Error update DRIVER TASK record.");
		}

		return driverTaskVo;
	}
	
	/**
	 * Returns true if the task exists, false if it does not
	 * @param taskId String
	 * @return Boolean
	 */
	public boolean isTaskExist(String taskId)
	{

		Cursor DriverTaskCursor = null;

		try
		{
			// Only whether a row exists matters here, though all columns are still selected.
			DriverTaskCursor = database.query("driver_task", allColumns, "driver_task_id=? ", new String[] { taskId }, null, null, null);

			DriverTaskCursor.moveToFirst();

			if (DriverTaskCursor.isAfterLast()) {
				return false;
			} else {
				return true;
			}
		}
		finally
		{
			if (DriverTaskCursor != null)
			{
				DriverTaskCursor.close();
			}
		}
	}

	/**
	 * Delete a given TASK record
	 * 
	 * @param taskId
	 * @return int (rows deleted, will be 1 if successful)
	 */
	public int deleteDriverTask(String taskId)
	{
		// Returns 0 when no task has this id.
		return database.delete("driver_task", "driver_task_id=?", new String[] { taskId });
	}
	
	/**
	 * Remove all records from the Driver Task table
	 * 
	 * @return int Rows deleted.
	 */
	public int deleteAllTasks()
	{
		// Passing "1" as the where clause deletes every row and makes delete return how many rows
		// were removed.
		return database.delete("driver_task", "1", null);
	}

	/**
	 * Gets the number of Driver Tasks at a given stop, whatever their status.
	 * 
	 * @param stopCode
	 *            String
	 * @return int
	 */
	public int getNumberOfDriverTasksAtStop(String stopCode)
	{
		Cursor cursor = null;
		int numberOfTasks = 0;

		try
		{
			String whereClause = "orig_stop_code=?";

			// Query based on what's been provided as input data
			cursor = database.query("driver_task", allColumns, whereClause, new String[] { stopCode }, null, null, null);

			// The count includes tasks of every status, and full rows are loaded just to get it.
			// Returns 0 when the stop has no tasks.
			numberOfTasks = cursor.getCount();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return numberOfTasks;
	}

	/**
	 * Returns a list of 'ToBeCompleted' driver tasks at a given stop. If no
	 * tasks are at the stop, an empty list is returned
	 * @param stopCode String
	 * @return List<MdmDriverTaskVo> containing 'ToBeCompleted' tasks
	 */
	public List<MdmDriverTaskVo> getToBeCompletedTasksByStop(String stopCode)
	{
		List<MdmDriverTaskVo> reTaskList = new ArrayList<MdmDriverTaskVo>();
		Cursor cursor = null;
		int tasksFound;	// declare the number of tasks found at this stop location

		try
		{
			// Rows with status 50 are left out, and getCompletedTasksByStop returns exactly those
			// rows. A row whose status is NULL matches neither query, because a comparison with
			// NULL is never true.
			String whereBaseStmt = "orig_stop_code=? AND status!=?";

			// Query based on what's been provided as input data
			cursor = database.query("driver_task", 
					allColumns, 
					whereBaseStmt, 
					new String[] { stopCode, "50" }, 
					null, null, null);

			// how many rows? (tasks to search through?)
			tasksFound = cursor.getCount();

			// Large result sets are read in pages of QUERY_TASK_LIMIT rows
			if (tasksFound > QUERY_TASK_LIMIT) {
				// Number of pages, rounded up. For 4500 rows, 4500 / 2000 = 2 with 500 left over,
				// so there are 3 pages at offsets 0, 2000 and 4000. Exactly 4000 rows gives 2
				// pages.
				int times = tasksFound / QUERY_TASK_LIMIT;
				if (tasksFound != times * QUERY_TASK_LIMIT) {
					++times;
				}
				for (int i = 0; i < times; i++) {
					// Closes the counting cursor, or the previous page, before the next page is
					// opened.
					cursor.close();

					//use limit and offset to limit task size every time query database 
					String limitStmt = " LIMIT " + QUERY_TASK_LIMIT + " OFFSET " + (i * QUERY_TASK_LIMIT);
					// LIMIT and OFFSET travel in the orderBy argument, which produces "ORDER BY
					// driver_task_id LIMIT 2000 OFFSET n". Ordering by id keeps the pages from
					// overlapping or skipping rows.
					cursor = database.query("driver_task", 
							allColumns, whereBaseStmt, 
							new String[] { stopCode, "50" }, 
							null, null, "driver_task_id" + limitStmt);
					reTaskList.addAll(getTaskListFromCursor(cursor));
					cursor.close();
				}
			}
			else {// normal query
				// Up to the limit, the counting cursor is read directly, in whatever order SQLite
				// returns the rows.
				reTaskList = getTaskListFromCursor(cursor);
				cursor.close();
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return reTaskList;
	}

	/**
	 * Returns a list of driver tasks that have been completed at a given stop.
	 * If no tasks are at the stop, an empty list is returned
	 * @param stopCode String
	 * @return List<MdmDriverTaskVo> containing tasks that have been processed at a stop.
	 */
	public List<MdmDriverTaskVo> getCompletedTasksByStop(String stopCode)
	{
		List<MdmDriverTaskVo> reTaskList = new ArrayList<MdmDriverTaskVo>();
		Cursor cursor = null;
		int tasksFound;	// the number of tasks found at this stop location

		try
		{
			// Selects only status 50, which are the rows that getToBeCompletedTasksByStop and
			// getUncompletedTasksByStop exclude. Paging works the same way as there.
			String whereBaseStmt = "orig_stop_code=? AND status=?";

			cursor = database.query("driver_task", allColumns, whereBaseStmt, new String[] { stopCode, "50" }, null, null, null);

			// how many rows? (tasks to search through?)
			tasksFound = cursor.getCount();

			// Large result sets are read in pages of QUERY_TASK_LIMIT rows
			if (tasksFound > QUERY_TASK_LIMIT) {
				int times = tasksFound / QUERY_TASK_LIMIT;
				if (tasksFound != times * QUERY_TASK_LIMIT) {
					++times;
				}
				for (int i = 0; i < times; i++) {
					cursor.close();

					//use limit and offset to limit task size every time query database
					String limitStmt = " LIMIT " + QUERY_TASK_LIMIT + " OFFSET " + (i * QUERY_TASK_LIMIT);
					cursor = database.query("driver_task", 
							allColumns, 
							whereBaseStmt, 
							new String[] { stopCode, "50" }, 
							null, null, "driver_task_id" + limitStmt);
					reTaskList.addAll(getTaskListFromCursor(cursor));
					cursor.close();
				}
			}
			else {// normal query
				reTaskList = getTaskListFromCursor(cursor);
				cursor.close();
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return reTaskList;
	}

	/**
	 * Gets the driver task at the given stop for the given task type code. Null is returned if no task is found at the given stop.
	 * 
	 * @param stopCode String
	 * @param taskCode String
	 * @return MdmDriverTaskVo
	 */
	public MdmDriverTaskVo getDriverTaskAtStop(String stopCode, String taskCode)
	{
		MdmDriverTaskVo reTask = null;
		Cursor cursor = null;

		try
		{
			// There is no ORDER BY, so when several tasks of this type share the stop, SQLite
			// decides which one comes back.
			String whereClause = "orig_stop_code=? AND driver_task_type_code=?";

			cursor = database.query("driver_task", allColumns, whereClause, new String[] { stopCode, taskCode }, null, null, null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				reTask = cursorToTask(cursor);

				// Only get the first one:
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
		return reTask;
	}

	/**
	 * Returns a list of all driver tasks assigned to a given stop. If no tasks are at the stop, an empty list is returned
	 * @param stopCode String
	 * @return List<MdmDriverTaskVo> containing all driver tasks.
	 */
	public List<MdmDriverTaskVo> getAllTasksByStop(String stopCode)
	{
		List<MdmDriverTaskVo> reTaskList = new ArrayList<MdmDriverTaskVo>();
		Cursor cursor = null;
		int tasksFound;	// the number of tasks found at this stop location

		try
		{
			// No status filter is applied, so this list holds the completed tasks, the
			// to-be-completed tasks and any rows with a NULL status.
			String whereBaseStmt = "orig_stop_code=? ";

			cursor = database.query("driver_task", allColumns, whereBaseStmt, new String[] { stopCode }, null, null, null);

			// how many rows? (tasks to search through?)
			tasksFound = cursor.getCount();

			// Large result sets are read in pages of QUERY_TASK_LIMIT rows
			if (tasksFound > QUERY_TASK_LIMIT) {
				int times = tasksFound / QUERY_TASK_LIMIT;
				if (tasksFound != times * QUERY_TASK_LIMIT) {
					++times;
				}
				for (int i = 0; i < times; i++) {
					cursor.close();

					//use limit and offset to limit task size every time query database
					String limitStmt = " LIMIT " + QUERY_TASK_LIMIT + " OFFSET " + (i * QUERY_TASK_LIMIT);
					cursor = database.query("driver_task", 
							allColumns, whereBaseStmt, 
							new String[] { stopCode }, 
							null, null, "driver_task_id" + limitStmt);
					reTaskList.addAll(getTaskListFromCursor(cursor));
					cursor.close();
				}
			}
			else {// normal query
				reTaskList = getTaskListFromCursor(cursor);
				cursor.close();
			}

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return reTaskList;
	}
	
	/**
	 * Returns a list of all driver tasks that are NOT completed assigned to a given stop. If no tasks are at the stop, an empty list is returned
	 * @param stopCode String
	 * @return List<MdmDriverTaskVo> containing all driver tasks.
	 */
	public List<MdmDriverTaskVo> getUncompletedTasksByStop(String stopCode)
	{
		List<MdmDriverTaskVo> reTaskList = new ArrayList<MdmDriverTaskVo>();
		Cursor cursor = null;
		int tasksFound;	// the number of tasks found at this stop location

		try
		{
			// Same filter as getToBeCompletedTasksByStop, except that 50 is written into the SQL
			// instead of being bound as a string argument.
			String whereBaseStmt = "orig_stop_code=? AND status!=50";

			cursor = database.query("driver_task", allColumns, whereBaseStmt, new String[] { stopCode }, null, null, null);

			// how many rows? (tasks to search through?)
			tasksFound = cursor.getCount();

			// Large result sets are read in pages of QUERY_TASK_LIMIT rows
			if (tasksFound > QUERY_TASK_LIMIT) {
				int times = tasksFound / QUERY_TASK_LIMIT;
				if (tasksFound != times * QUERY_TASK_LIMIT) {
					++times;
				}
				for (int i = 0; i < times; i++) {
					cursor.close();

					//use limit and offset to limit task size every time query database
					String limitStmt = " LIMIT " + QUERY_TASK_LIMIT + " OFFSET " + (i * QUERY_TASK_LIMIT);
					cursor = database.query("driver_task", 
							allColumns, whereBaseStmt, 
							new String[] { stopCode }, 
							null, null, "driver_task_id" + limitStmt);
					reTaskList.addAll(getTaskListFromCursor(cursor));
					cursor.close();
				}
			}
			else {// normal query
				reTaskList = getTaskListFromCursor(cursor);
				cursor.close();
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return reTaskList;
	}

	/**
	 * Extracts tasks from cursor
	 * @param cursor
	 * @return List<MdmDriverTaskVo> of tasks based on the cursor.
	 */
	private ArrayList<MdmDriverTaskVo> getTaskListFromCursor(Cursor cursor)
	{
		// Starts from the first row whatever the cursor's position, and leaves closing the cursor
		// to the caller. An empty cursor gives an empty list.
		ArrayList<MdmDriverTaskVo> rtList = new ArrayList<MdmDriverTaskVo>();

		// Loop through the rows and add them to the driver task list
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			MdmDriverTaskVo task = cursorToTask(cursor);
			rtList.add(task);

			cursor.moveToNext();
		}

		return rtList;
	}

	/**
	 * Returns a MdmDriverTaskVo from the cursor row.
	 * @param cursor
	 * @return MdmDriverTaskVo
	 */
	private MdmDriverTaskVo cursorToTask(Cursor cursor)
	{
		// The indices follow the order of allColumns. Adding, removing or reordering a column
		// there must be matched here.
		MdmDriverTaskVo task = new MdmDriverTaskVo();

		// map each column to the VO object
		task.setId(cursor.getInt(0));
		task.setTaskTypeCode(cursor.getString(1));
		task.setNumberOfPackages(cursor.getInt(2));
		task.setPickupOrderNumber(cursor.getString(3));
		task.setNotes(cursor.getString(4));
		task.setOriginatingStopCode(cursor.getString(5));
		task.setOriginatingStopInstanceNum(cursor.getString(6));
		task.setDestinationStopCode(cursor.getString(7));
		task.setServiceTypeCode(cursor.getString(8));
		task.setPackageTypeCode(cursor.getString(9));
		task.setManifestNumber(cursor.getInt(10));
		task.setStatus(cursor.getInt(11));
		task.setSignatureType(cursor.getInt(12));
		task.setImagePath(cursor.getString(13));
		task.setCustomerName(cursor.getString(14));
		task.setCustomerPhoneNumber(cursor.getString(15));
		return task;
	}

	/**
	 * Returns a list of all driver tasks of the route. If there are no tasks, an empty list is returned
	 * @return List<MdmDriverTaskVo> containing all driver tasks.
	 */
	public List<MdmDriverTaskVo> getAllTasks() {
		List<MdmDriverTaskVo> reTaskList = new ArrayList<MdmDriverTaskVo>();
		Cursor cursor = null;

		try
		{
			cursor = database.query("driver_task", allColumns, null, null, null, null, null);

			// Large result sets are read in pages of QUERY_TASK_LIMIT rows
			int tasksFound = cursor.getCount();
			if (tasksFound > QUERY_TASK_LIMIT) {
				int times = tasksFound / QUERY_TASK_LIMIT;
				if (tasksFound != times * QUERY_TASK_LIMIT) {
					++times;
				}
				for (int i = 0; i < times; i++) {
					cursor.close();

					String limitStmt = " LIMIT " + QUERY_TASK_LIMIT + " OFFSET " + (i * QUERY_TASK_LIMIT);
					cursor = database.query("driver_task", allColumns, null, null, null, null, "driver_task_id" + limitStmt);
					reTaskList.addAll(getTaskListFromCursor(cursor));
				}
			}
			else {
				reTaskList = getTaskListFromCursor(cursor);
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return reTaskList;
	}
}
