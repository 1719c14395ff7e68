/*
 * Reads and writes rows of the eventlog table through the inherited database handle, converting
 * between rows and MdmEventLogVo objects. Inserts turn a VO into ContentValues and stamp a
 * unique_id. Reads run a query, walk the cursor and map each row with one of two positional
 * readers, whose indexes must match allColumns or allColumnsExcludeImageData. Many lookups take
 * the newest row by id of one event code as a time cut-off and compare package or driver-task
 * event times against it. Sync methods select unsynchronized rows, optionally split into two
 * event-code groups with page limits, and set the is_synchronized flag. Every cursor is closed in
 * a finally block, and failed inserts or single-row updates add a message to the VO instead of
 * throwing.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmEventLogVo;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class MdmEventLogDao extends MdmDataAccessObject
{
	/**
	 * Splits unsynchronized rows for upload: SMALL_DATA_EVENT is every event code except 22 and
	 * 23, and LARGE_DATA_EVENT is only those two codes. Passing null to the group methods means no
	 * split and no limit.
	 */
	public enum EventGroup {
		SMALL_DATA_EVENT, LARGE_DATA_EVENT;
	}
	
	/**
	 * Row caps appended as LIMIT clauses by the grouped fetch methods; the grouped count methods
	 * ignore them and count every matching row.
	 */
	public static final int SMALL_DATA_EVENT_LIMIT = 100;
	public static final int LARGE_DATA_EVENT_LIMIT = 10;

	/**
	 * The next number of unique_id's three-digit part; it starts at a random value and steps on
	 * with each insert.
	 */
	private static final AtomicInteger nextUniqueNumber = new AtomicInteger(new Random().nextInt(900));

	/**
	 * This order fixes the indexes cursorToEventLogEntry reads, from 0 for id to 35 for
	 * driver_task_action_taken. Inserting or moving a name here shifts every later index, so the
	 * reader must change with it.
	 */
	private String[] allColumns = {"id", "event_code",
			"event_date_time", "event_stop",
			"event_tracking_number", "event_route",
			"latitude", "longitude",
			"equipment_code", "manifest_num",
			"package_id", "signature_name",
			"reference_num", "weight",
			"event_msg", "data_entry_method",
			"is_synchronized", "employee_identifier",
			"scan_location", "sort_area_code",
			"exception_reason", "item_label_details",
			"inventory_count",
			"image_data", "job_number",
			"visit_id", "required_time",
			"trip_identification", "event_duration",
			"from_stop_code", "unique_id",
			"route_stop_sequence",
			"route_stop_instance_num",
			"driver_task_id",
			"driver_task_complete_value",
			"driver_task_action_taken"};

	/**
	 * Same order with image_data removed, so from job_number on each index is one lower than in
	 * allColumns (job_number is 23 here and 24 there). Cursors built from this array must be read
	 * with cursorToEventLogExcludeImageData.
	 */
	private String[] allColumnsExcludeImageData = {"id",
			"event_code", "event_date_time",
			"event_stop", "event_tracking_number",
			"event_route", "latitude",
			"longitude", "equipment_code",
			"manifest_num", "package_id",
			"signature_name", "reference_num",
			"weight", "event_msg",
			"data_entry_method", "is_synchronized",
			"employee_identifier", "scan_location",
			"sort_area_code", "exception_reason",
			"item_label_details", "inventory_count",
			"job_number", "visit_id",
			"required_time", "trip_identification",
			"event_duration", "from_stop_code",
			"unique_id", "route_stop_sequence",
			"route_stop_instance_num", "driver_task_id",
			"driver_task_complete_value",
			"driver_task_action_taken" };

	public MdmEventLogDao(Context context) {
		super(context);
	}

	/**
	 * The where clause "1" is true for every row, so the whole table is emptied and the number of
	 * deleted rows is returned.
	 */
	public int deleteAllEvents() {
		return database.delete("eventlog", "1", null);
	}

	/**
	 * Maps every VO field into ContentValues and inserts the row. On success the new row id is
	 * written back into the same VO; on failure the VO gets an error message and keeps its old id,
	 * so callers check the VO's messages rather than catching an exception.
	 */
	public MdmEventLogVo insertEventLogEntry(MdmEventLogVo eventLogVo) {

		int randomNum = 100, multiplier = 900;
		ContentValues values = new ContentValues();

		// Populate the ContentValues for the insert
		values.put("event_code", eventLogVo.getEventType());
		// Stored as epoch milliseconds, the form every reader and time comparison in this class
		// uses; a null date throws NullPointerException here.
		values.put("event_date_time", eventLogVo.getEventDateTime().getTime());
		values.put("event_stop", eventLogVo.getEventStop());
		values.put("event_tracking_number", eventLogVo.getEventTrackingNumber());
		values.put("event_route", eventLogVo.getEventRoute());
		// Blank or whitespace-only coordinates are stored as an empty string, never null;
		// non-blank values are stored untrimmed.
		if (eventLogVo.getLatitude() == null || eventLogVo.getLatitude().trim().isEmpty()) {
			values.put("latitude", "");
		} else {
			values.put("latitude", eventLogVo.getLatitude());
		}
		if (eventLogVo.getLongitude() == null || eventLogVo.getLongitude().trim().isEmpty()) {
			values.put("longitude", "");
		} else {
			values.put("longitude", eventLogVo.getLongitude());
		}
		values.put("equipment_code", eventLogVo.getEquipmentCode());
		values.put("manifest_num", eventLogVo.getManifestNumber());
		values.put("package_id", eventLogVo.getPackageId());
		values.put("signature_name", eventLogVo.getSignatureName());
		values.put("reference_num", eventLogVo.getReferenceNumber());
		// A blank weight becomes numeric 0, while a non-blank one is stored as the given text.
		if (eventLogVo.getWeight() == null || eventLogVo.getWeight().trim().isEmpty()) {
			values.put("weight", 0);
		} else {
			values.put("weight", eventLogVo.getWeight());
		}
		values.put("event_msg", eventLogVo.getEventMessage());
		values.put("data_entry_method", eventLogVo.getDataEntryMethod());
		// Stored as 1 or 0; the readers treat only 1 as synchronized.
		if (eventLogVo.isSynchronized())
			values.put("is_synchronized", 1);
		else
			values.put("is_synchronized", 0);
		values.put("employee_identifier", eventLogVo.getEmployeeIdentifier());
		values.put("scan_location", eventLogVo.getScanLocation());
		values.put("sort_area_code", eventLogVo.getSortAreaCode());
		values.put("exception_reason", eventLogVo.getExceptionReason());
		values.put("item_label_details", eventLogVo.getItemLabelDetails());
		// A blank inventory count becomes numeric 0, the same rule as weight.
		if (eventLogVo.getInventoryCount() == null || eventLogVo.getInventoryCount().trim().isEmpty()) {
			values.put("inventory_count", 0);
		} else {
			values.put("inventory_count", eventLogVo.getInventoryCount());
		}
		values.put("image_data", eventLogVo.getImageData());
		values.put("job_number", eventLogVo.getJobNumber());
		values.put("visit_id", eventLogVo.getVisitId());
		// When required time is null the column is left out of the insert, so the row gets the
		// column's default value.
		if (eventLogVo.getRequiredTime() != null)
			values.put("required_time", eventLogVo.getRequiredTime().getTime());
		values.put("trip_identification", eventLogVo.getTripId());
		values.put("event_duration", eventLogVo.getEventDuration());
		values.put("from_stop_code", eventLogVo.getFromStopCode());
		// A three-digit value from 100 to 999, so the suffix length is fixed. Successive inserts
		// step on from a random start, so two inserts in the same millisecond differ.
		int random = nextUniqueNumber.getAndIncrement() % multiplier + randomNum;
		// The pieces are joined as text, not added: a time of T ms, number 457 and event type 12
		// give the digits of T followed by 45712. The fixed three-digit middle keeps the boundary
		// between time and number in a fixed place.
		values.put("unique_id",
				"" + System.currentTimeMillis() + random + eventLogVo.getEventType());
		values.put("route_stop_sequence", eventLogVo.getRouteStopSequence());
		values.put("route_stop_instance_num", eventLogVo.getRouteStopInstanceNum());
		values.put("driver_task_id", eventLogVo.getDriverTaskId());
		values.put("driver_task_complete_value", eventLogVo.getDriverTaskCompleteValue());
		values.put("driver_task_action_taken", eventLogVo.getDriverTaskActionTaken());

		// Do the insert
		long insertid = database.insert("eventlog", null, values);
		// A result of -1 marks a failed insert; any other value is the new row's id.
		if (insertid == -1L)
			eventLogVo.addMessage("Error inserting EVENTLOG record.");
		else
			eventLogVo.setId(insertid);

		return eventLogVo;
	}

	/**
	 * Returns every row with full columns, image data included, in whatever order the database
	 * yields, since no order is given; an empty table gives an empty list.
	 */
	public List<MdmEventLogVo> getAllEventLogEntries() {
		List<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();

		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumns, null, null, null, null, null);
			// On an empty cursor moveToFirst leaves it past the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogEntry(cursor);
				eventLog.add(eventLogEntry);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLog;
	}

	/**
	 * Reads the current row by position, so the cursor must have been built from allColumns; any
	 * other projection gives shifted or failing reads.
	 */
	private MdmEventLogVo cursorToEventLogEntry(Cursor cursor) {
		MdmEventLogVo eventLogEntry = new MdmEventLogVo();
		eventLogEntry.setId(cursor.getInt(0));
		eventLogEntry.setEventType(cursor.getInt(1));
		eventLogEntry.setEventDateTime(new Date(cursor.getLong(2)));
		eventLogEntry.setEventStop(cursor.getString(3));
		eventLogEntry.setEventTrackingNumber(cursor.getString(4));
		eventLogEntry.setEventRoute(cursor.getString(5));
		eventLogEntry.setLatitude(cursor.getString(6));
		eventLogEntry.setLongitude(cursor.getString(7));
		eventLogEntry.setEquipmentCode(cursor.getString(8));
		eventLogEntry.setManifestNumber(cursor.getString(9));
		eventLogEntry.setPackageId(cursor.getString(10));
		eventLogEntry.setSignatureName(cursor.getString(11));
		eventLogEntry.setReferenceNumber(cursor.getString(12));
		eventLogEntry.setWeight(cursor.getString(13));
		eventLogEntry.setEventMessage(cursor.getString(14));
		eventLogEntry.setDataEntryMethod(cursor.getString(15));
		// Only a stored 1 counts as synchronized; 0 or any other number reads as false.
		boolean isSynchronized = cursor.getInt(16) == 1 ? true : false;
		eventLogEntry.setSynchronized(isSynchronized);
		eventLogEntry.setEmployeeIdentifier(cursor.getString(17));
		eventLogEntry.setScanLocation(cursor.getString(18));
		eventLogEntry.setSortAreaCode(cursor.getString(19));
		eventLogEntry.setExceptionReason(cursor.getString(20));
		eventLogEntry.setItemLabelDetails(cursor.getString(21));
		eventLogEntry.setInventoryCount(cursor.getString(22));
		eventLogEntry.setImageData(cursor.getString(23));
		eventLogEntry.setJobNumber(cursor.getString(24));
		eventLogEntry.setVisitId(cursor.getString(25));
		// Only a positive time sets required time, so rows stored without one leave the VO field
		// unset instead of holding a Date at epoch zero.
		if (cursor.getLong(26) > 0l) {
			eventLogEntry.setRequiredTime(new Date(cursor.getLong(26)));
		}
		eventLogEntry.setTripId(cursor.getString(27));
		eventLogEntry.setEventDuration(cursor.getInt(28));
		eventLogEntry.setFromStopCode(cursor.getString(29));
		eventLogEntry.setUniqueId(cursor.getString(30));
		eventLogEntry.setRouteStopSequence(cursor.getString(31));
		eventLogEntry.setRouteStopInstanceNum(cursor.getInt(32));
		eventLogEntry.setDriverTaskId(cursor.getString(33));
		eventLogEntry.setDriverTaskCompleteValue(cursor.getString(34));
		// The column is parsed from text; a null leaves the VO field unset, and a non-numeric
		// value makes parseInt throw NumberFormatException.
		if (cursor.getString(35) != null) {
			eventLogEntry.setDriverTaskActionTaken(Integer.parseInt(cursor.getString(35)));
		}
		return eventLogEntry;
	}

	/**
	 * Returns unsynchronized rows timed at or before the newest row with code 18 or 20, oldest id
	 * first, so later rows wait for the next such event. With no such row the time is -1 and an
	 * empty list is returned without a second query.
	 */
	public List<MdmEventLogVo> getEligibleNotSynchronizedEventLog() {
		List<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();

		Cursor cursor = null;
		long timeOfLastEndStop = getLastEndStopEventTime(null);
		if (timeOfLastEndStop > 0l) {
			try {
				cursor = database.query("eventlog", allColumns,
						"is_synchronized=0 AND event_date_time<=?",
						new String[] { String.valueOf(timeOfLastEndStop) }, null, null, "id");

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					MdmEventLogVo eventLogEntry = cursorToEventLogEntry(cursor);
					eventLog.add(eventLogEntry);
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return eventLog;
	}

	// the input parameter is optional - if provided, the method will
	// return the time of the last end stop event for the specified stop code
	// if not provided, the method will return the time of the last end stop
	// or end route event
	public long getLastEndStopEventTime(String endStopCode) {
		Cursor cursor = null;
		try {
			// An empty string is treated like null. Both queries sort by id descending, so the
			// first row is the last one inserted, not necessarily the one with the latest
			// event_date_time.
			if (endStopCode == null || endStopCode.isEmpty())
				cursor = database.query("eventlog", new String[] {
						"event_date_time" }, "event_code=18 OR event_code=20", null, null, null,
						"id DESC");
			else
				cursor = database.query("eventlog", new String[] {
						"event_date_time" },
						"event_stop=? AND event_code=20",
						new String[] { endStopCode }, null, null, "id DESC");

			// -1 means no row matched; callers test for a positive result.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursor.getLong(0);
			} else {
				return -1;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	// pickup OR delivery OR offloaded OR unloaded at warehouse
	public long getLastPackageDeliveryOrPickupEventTime(String trackingNumber) {
		Cursor cursor = null;
		try {
			// Matches event codes 7, 27, 1, 21 and 8 for this tracking number at any stop. The
			// event_code column is fetched but only the time at index 0 is read, taken from the
			// highest id, or -1 when nothing matches.
			cursor = database
					.query("eventlog", new String[] { "event_date_time",
							"event_code" },
							"event_tracking_number=? AND (event_code=7 OR event_code=27 OR event_code=1 OR event_code=21 OR event_code=8)",
							new String[] { trackingNumber }, null, null,
							"id DESC");

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursor.getLong(0);
			} else {
				return -1;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Same as the one-argument form, except a row also matches on package_id, so an event stored
	 * under the package id alone is found too.
	 */
	public long getLastPackageDeliveryOrPickupEventTime(String trackingNumber, String packageID) {
		Cursor cursor = null;
		try {
			cursor = database
					.query("eventlog", new String[] { "event_date_time",
							"event_code" },
							"(event_tracking_number=? OR package_id=?) AND (event_code=7 OR event_code=27 OR event_code=1 OR event_code=21 OR event_code=8)",
							new String[] { trackingNumber, packageID }, null, null,
							"id DESC");

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursor.getLong(0);
			} else {
				return -1;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * True when at least one code 50 row carries this driver task id; the full column list is
	 * fetched but only the row count is used.
	 */
	public boolean isDriverTaskCompleteEventAlreadyCreated(String driverTaskID) {
		Cursor cursor = null;
		try {

			cursor = database.query("eventlog", allColumnsExcludeImageData, "driver_task_id=? AND event_code=50"
					,new String[] {driverTaskID},null, null,
					"id DESC");

			cursor.moveToFirst();
			
			if(cursor.getCount() > 0)
				return true;
			else
				return false;

		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * The first argument is compared with event_stop, not visit_id. Returns the time of the newest
	 * code 50 row for that stop and driver task, or -1.
	 */
	public long getLastDriverTaskCompleteEventTime(String vistId, String driverTaskID) {
		Cursor cursor = null;
		try {
			cursor = database
					.query("eventlog", new String[] { "event_date_time",
							"event_code" },
							"(event_stop=?) AND (driver_task_id=?) AND (event_code=50)",
							new String[] { vistId, driverTaskID }, null, null,
							"id DESC");

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursor.getLong(0);
			} else {
				return -1;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * True only when the stop has a code 20 row and the newest package event for the tracking
	 * number is strictly earlier than it. With an end time of 5000, a package event at 4000 gives
	 * true, while one at 6000, or none (-1), gives false. The package lookup is not limited to
	 * this stop.
	 */
	public boolean isPackageDeliveredOrPickedUpInPreviousVisits(String stopCode, String trackingNumber) {
		long timeOfEndStop = getLastEndStopEventTime(stopCode);
		if (timeOfEndStop > 0) {
			long timeOfLastPkgEvent = getLastPackageDeliveryOrPickupEventTime(trackingNumber);
			if (timeOfLastPkgEvent > 0 && timeOfLastPkgEvent < timeOfEndStop)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Same test, using the lookup that also matches on package id.
	 */
	public boolean isPackageDeliveredOrPickedUpInPreviousVisits(String stopCode, String trackingNumber,
			String packageID) {
		long timeOfEndStop = getLastEndStopEventTime(stopCode);
		if (timeOfEndStop > 0) {
			long timeOfLastPkgEvent = getLastPackageDeliveryOrPickupEventTime(trackingNumber, packageID);
			if (timeOfLastPkgEvent > 0 && timeOfLastPkgEvent < timeOfEndStop)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Same comparison for code 50 rows; stopCode serves as the filter for the code 20 lookup and
	 * as the event_stop filter of the task lookup.
	 */
	public boolean isDriverTaskCompletedInPreviousVisits(String stopCode, String driverTaskID) {
		long timeOfEndStop = getLastEndStopEventTime(stopCode);
		if (timeOfEndStop > 0) {
			long timeOfLastPkgEvent = getLastDriverTaskCompleteEventTime(stopCode, driverTaskID);
			if (timeOfLastPkgEvent > 0 && timeOfLastPkgEvent < timeOfEndStop)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * True only when getLastStartStopEventTimeForStop gives a positive time and the newest package
	 * event is strictly later. An event at exactly the start time counts as not current.
	 */
	public boolean isPackageDeliveredOrPickedUpInCurrentVisits(String stopCode, String trackingNumber) {
		long timeOfLastStartStop = getLastStartStopEventTimeForStop(stopCode);
		if (timeOfLastStartStop > 0) {
			long timeOfLastPkgEvent = getLastPackageDeliveryOrPickupEventTime(trackingNumber);
			if (timeOfLastPkgEvent > 0 && timeOfLastPkgEvent > timeOfLastStartStop)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Same test, with a package id match also accepted.
	 */
	public boolean isPackageDeliveredOrPickedUpInCurrentVisits(String stopCode, String trackingNumber,
			String packageID) {
		long timeOfLastStartStop = getLastStartStopEventTimeForStop(stopCode);
		if (timeOfLastStartStop > 0) {
			long timeOfLastPkgEvent = getLastPackageDeliveryOrPickupEventTime(trackingNumber, packageID);
			if (timeOfLastPkgEvent > 0 && timeOfLastPkgEvent > timeOfLastStartStop)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same cut-off as getEligibleNotSynchronizedEventLog but without its positive-time
	 * check. When no code 18 or 20 row exists the bound is -1, so only rows with a time of -1 or
	 * less are counted.
	 */
	public int getEligibleNotSynchronizedEventLogsCount() {
		Cursor cursor = null;
		long timeOfLastEndStop = getLastEndStopEventTime(null);
		try {
			cursor = database.query("eventlog",
					new String[] { "id" },
					"is_synchronized=0 AND event_date_time<=?",
					new String[] { String.valueOf(timeOfLastEndStop) }, null, null, "id");
			return cursor.getCount();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Counts every unsynchronized row, whatever its time or event code.
	 */
	public int getNotSynchronizedEventLogsCount() {
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog",
					new String[] { "id" },
					"is_synchronized=0",
					null, null, null, "id");
			return cursor.getCount();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * A null where clause updates every row, including ones already synchronized, and returns how
	 * many rows were changed.
	 */
	public int setAllEventsSynchronized() {
		ContentValues values = new ContentValues();
		values.put("is_synchronized", 1);
		return database.update("eventlog", values, null, null);
	}

	/**
	 * Sets only the sync flag of the row whose id matches the VO. When no row matches, an error
	 * message is added to the VO and it is returned otherwise unchanged.
	 */
	public MdmEventLogVo updateEventLogSyncStatus(MdmEventLogVo eventLogVo, boolean isSynched) {

		ContentValues values = new ContentValues();
		if (isSynched) {
			values.put("is_synchronized", 1);
		} else {
			values.put("is_synchronized", 0);
		}

		int updateCount = database.update("eventlog", values, "id=?",
				new String[] { String.valueOf(eventLogVo.getId()) });
		if (updateCount < 1)
			eventLogVo.addMessage("Error update event log sync status record.");

		return eventLogVo;
	}

	/**
	 * Writes only event_stop for the row with the VO's id; zero updated rows adds an error message
	 * to the VO.
	 */
	public MdmEventLogVo updateEventLogStopCode(MdmEventLogVo eventLogVo) {
		ContentValues values = new ContentValues();
		values.put("event_stop", eventLogVo.getEventStop());

		int updateCount = database.update("eventlog", values,
				"id=?", new String[] { String.valueOf(eventLogVo.getId()) });
		if (updateCount < 1) {
			eventLogVo.addMessage("Error update event log sync status record.");
		}
		return eventLogVo;
	}

	/**
	 * Overwrites these four columns of the row with the VO's id with the VO's current values, so a
	 * null field in the VO stores NULL over any earlier value.
	 */
	public MdmEventLogVo updateEventLogWithImageDataAndSignatureInfo(MdmEventLogVo eventLogVo) {

		ContentValues values = new ContentValues();
		values.put("image_data", eventLogVo.getImageData());
		values.put("signature_name", eventLogVo.getSignatureName());
		values.put("employee_identifier", eventLogVo.getEmployeeIdentifier());
		values.put("job_number", eventLogVo.getJobNumber());

		int updateCount = database.update("eventlog", values, "id=?",
				new String[] { String.valueOf(eventLogVo.getId()) });
		if (updateCount < 1)
			eventLogVo.addMessage("Error update eventlog record.");

		return eventLogVo;
	}

	/**
	 * Walks this stop's unsynchronized rows newest first and returns the id of the first whose
	 * type equals EVENT_TYPE_PHOTO_FOR_STOP, or -1. The type test runs in Java, so each earlier
	 * row is read in full, image data included.
	 */
	public long getLatestStopPhotoEventId(String stopCode) {
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumns,
					"is_synchronized=0 AND event_stop=?",
					new String[] { stopCode }, null, null, "id DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogEntry(cursor);
				if (eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PHOTO_FOR_STOP) {
					return eventLogEntry.getId();
				}
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	}
	
	/**
	 * The id comes from the newest unsynchronized row for this driver task whose type equals
	 * EVENT_TYPE_COMPLETED; -1 when there is none. Synchronized rows are never considered.
	 */
	public long getLastDriverTaskCompleteLogId(String driverTaskId) {
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumnsExcludeImageData,
					"is_synchronized=0 AND driver_task_id=?",
					new String[] { driverTaskId }, null, null, "id DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogExcludeImageData(cursor);
				if (eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_COMPLETED) {
					return eventLogEntry.getId();
				}
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	}
	
	/**
	 * Same search as getLastDriverTaskCompleteLogId, returning that row's visit id, or null when
	 * nothing matches.
	 */
	public String getLastDriverTaskCompleteVisitId(String driverTaskId) {
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumnsExcludeImageData,
					"is_synchronized=0 AND driver_task_id=?",
					new String[] { driverTaskId }, null, null, "id DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogExcludeImageData(cursor);
				if (eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_COMPLETED) {
					return eventLogEntry.getVisitId();
				}
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Returns the id of the newest unsynchronized row for this tracking number whose type is one
	 * of the five package constants tested below, or -1.
	 */
	public long getLastPackageEventLogId(String trackingNumber) {
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumnsExcludeImageData,
					"is_synchronized=0 AND event_tracking_number=?",
					new String[] { trackingNumber }, null, null, "id DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogExcludeImageData(cursor);
				if (eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DROPPED_OFF_AT_STAGING_STOP
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_UNLOADED_AT_WAREHOUSE
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP_AT_STAGING_STOP) {
					return eventLogEntry.getId();
				}
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	}

	/**
	 * First finds the newest code 20 row for the stop. Then it returns the tracking number of the
	 * newest row at that stop timed strictly after it whose type is one of five package constants.
	 * With no code 20 row the time stays 0, so every row at the stop with a positive time is
	 * searched. No match gives an empty string, not null.
	 */
	public String getLastScannedTrackingNumber(String startStopCode) {
		long startStopEventTime = 0;
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", new String[] { "event_date_time" },
					"event_code=20 AND event_stop=?",
					new String[] { startStopCode }, null, null, "id DESC");

			cursor.moveToFirst();
			if (!cursor.isAfterLast())
				startStopEventTime = cursor.getLong(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The cursor variable is reused: the first cursor is already closed above, and this one is
		// closed by the finally below.
		String dateTime = String.valueOf(startStopEventTime);
		try {
			cursor = database.query("eventlog", allColumnsExcludeImageData,
					"event_stop=? AND event_date_time>?",
					new String[] { startStopCode, dateTime }, null, null, "id DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogExcludeImageData(cursor);
				if (eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DROPPED_OFF_AT_STAGING_STOP
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_UNLOADED_AT_WAREHOUSE
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP_AT_STAGING_STOP) {
					return eventLogEntry.getEventTrackingNumber();
				}
				cursor.moveToNext();
			}

			return "";
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Scans all rows newest first for one of four stop or delivery types and returns the first
	 * match. When none matches, the variable still holds the last row read, the one with the
	 * lowest id, and that row is returned; an empty table gives a new empty VO.
	 */
	public MdmEventLogVo getLastRecoverableEventLog() {

		MdmEventLogVo eventLogEntry = new MdmEventLogVo();
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumnsExcludeImageData, null, null, null, null,
					"id DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				eventLogEntry = cursorToEventLogExcludeImageData(cursor);
				if (eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_END_DELIVERY
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_END_STOP
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_START_STOP
						|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_START_DELIVERY) {
					return eventLogEntry;
				}
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLogEntry;
	}

	/**
	 * Positional reader for cursors built from allColumnsExcludeImageData. Image data is never
	 * set, and each index from job_number on is one lower than in cursorToEventLogEntry.
	 */
	private MdmEventLogVo cursorToEventLogExcludeImageData(Cursor cursor) {
		MdmEventLogVo eventLogEntry = new MdmEventLogVo();
		eventLogEntry.setId(cursor.getInt(0));
		eventLogEntry.setEventType(cursor.getInt(1));
		eventLogEntry.setEventDateTime(new Date(cursor.getLong(2)));
		eventLogEntry.setEventStop(cursor.getString(3));
		eventLogEntry.setEventTrackingNumber(cursor.getString(4));
		eventLogEntry.setEventRoute(cursor.getString(5));
		eventLogEntry.setLatitude(cursor.getString(6));
		eventLogEntry.setLongitude(cursor.getString(7));
		eventLogEntry.setEquipmentCode(cursor.getString(8));
		eventLogEntry.setManifestNumber(cursor.getString(9));
		eventLogEntry.setPackageId(cursor.getString(10));
		eventLogEntry.setSignatureName(cursor.getString(11));
		eventLogEntry.setReferenceNumber(cursor.getString(12));
		eventLogEntry.setWeight(cursor.getString(13));
		eventLogEntry.setEventMessage(cursor.getString(14));
		eventLogEntry.setDataEntryMethod(cursor.getString(15));
		boolean isSynchronized = cursor.getInt(16) == 1 ? true : false;
		eventLogEntry.setSynchronized(isSynchronized);
		eventLogEntry.setEmployeeIdentifier(cursor.getString(17));
		eventLogEntry.setScanLocation(cursor.getString(18));
		eventLogEntry.setSortAreaCode(cursor.getString(19));
		eventLogEntry.setExceptionReason(cursor.getString(20));
		eventLogEntry.setItemLabelDetails(cursor.getString(21));
		eventLogEntry.setInventoryCount(cursor.getString(22));
		eventLogEntry.setJobNumber(cursor.getString(23));
		eventLogEntry.setVisitId(cursor.getString(24));
		// Unlike cursorToEventLogEntry, a Date is always created here, so a stored value that
		// reads as 0 gives a Date at epoch zero.
		eventLogEntry.setRequiredTime(new Date(cursor.getLong(25)));
		eventLogEntry.setTripId(cursor.getString(26));
		eventLogEntry.setEventDuration(cursor.getInt(27));
		eventLogEntry.setFromStopCode(cursor.getString(28));
		eventLogEntry.setUniqueId(cursor.getString(29));
		eventLogEntry.setRouteStopSequence(cursor.getString(30));
		eventLogEntry.setRouteStopInstanceNum(cursor.getInt(31));
		eventLogEntry.setDriverTaskId(cursor.getString(32));
		eventLogEntry.setDriverTaskCompleteValue(cursor.getString(33));
		if (cursor.getString(34) != null) {
			eventLogEntry.setDriverTaskActionTaken(Integer.parseInt(cursor.getString(34)));
		}
		return eventLogEntry;
	}

	/**
	 * Removes the row with this id; true only when exactly one row was deleted, so an unknown id
	 * gives false.
	 */
	public boolean deleteEventLog(String id) {
		int result = database.delete("eventlog", "id=?",
				new String[] { id });
		return result == 1;
	}

	/**
	 * True when any code 18 row exists, whatever its stop or sync state.
	 */
	public boolean isRouteComplete() {
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", new String[] { "id" },
					"event_code=18", null, null, null,
					"id DESC");

			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				return true;
			else
				return false;

		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	// returns the time of the last start stop event for a given stop code;
	// used by isPackageDeliveredOrPickedUpInCurrentVisits
	public long getLastStartStopEventTimeForStop(String stopCode) {
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog",
					new String[] { "event_date_time", "event_code" },
					"(event_code=19) AND event_stop=?",
					new String[] { stopCode }, null, null, "id DESC");
			cursor.moveToFirst();
			// Besides the SQL filter on code 19, the newest row's code must also equal
			// EVENT_TYPE_START_STOP; otherwise, or with no row, the result is -1.
			if (!cursor.isAfterLast() && MdmEventLogVo.EVENT_TYPE_START_STOP == cursor.getInt(1)) {
				return cursor.getLong(0);
			} else {
				return -1;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns this stop's unsynchronized rows timed at or after its last code 19 time whose type
	 * is one of the five package constants. The bound is inclusive, unlike the strict test in
	 * isPackageDeliveredOrPickedUpInCurrentVisits. No start time gives an empty list, and rows
	 * come in the database's own order.
	 */
	public ArrayList<MdmEventLogVo> getUnsynchronizedPackageEventLogList(String stopCode) {
		long timeOfLastStartStop = getLastStartStopEventTimeForStop(stopCode);

		ArrayList<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();

		Cursor cursor = null;
		if (timeOfLastStartStop > 0) {
			try {
				cursor = database.query("eventlog", allColumnsExcludeImageData,
						"is_synchronized=0 AND event_stop=? AND event_date_time>=?",
						new String[] { stopCode, String.valueOf(timeOfLastStartStop) }, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					MdmEventLogVo eventLogEntry = cursorToEventLogExcludeImageData(cursor);
					if (eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED
							|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP
							|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DROPPED_OFF_AT_STAGING_STOP
							|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_UNLOADED_AT_WAREHOUSE
							|| eventLogEntry.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP_AT_STAGING_STOP) {
						eventLog.add(eventLogEntry);
					}
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return eventLog;
	}

	/**
	 * All unsynchronized rows for the stop with full columns, in no set order.
	 */
	public ArrayList<MdmEventLogVo> getUnsynchronizedPackageEventListByStop(String stopCode) {

		ArrayList<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();

		Cursor cursor = null;
		try {
				cursor = database.query("eventlog", allColumns,
						"event_stop=? AND is_synchronized=0",
								new String[] { stopCode },
						null, null, null);

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					MdmEventLogVo eventLogEntry = cursorToEventLogEntry(cursor);
					eventLog.add(eventLogEntry);
					cursor.moveToNext();
				}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLog;
	}

	/**
	 * All rows for the stop, synchronized or not, with full columns, in no set order.
	 */
	public ArrayList<MdmEventLogVo> getEventLogByStopCode(String stopCode) {

		ArrayList<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();

		Cursor cursor = null;
		try {
				cursor = database.query("eventlog", allColumns,
						"event_stop=?",
								new String[] { stopCode },
						null, null, null);

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					MdmEventLogVo eventLogEntry = cursorToEventLogEntry(cursor);
					eventLog.add(eventLogEntry);
					cursor.moveToNext();
				}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLog;
	}

	/**
	 * Builds the filter for the chosen group and appends the limit to the orderBy text, so for
	 * small events the SQL ends in ORDER BY id LIMIT 100. Oldest ids come first, so once those
	 * rows are marked synchronized the next call returns the following ones.
	 */
	public ArrayList<MdmEventLogVo> getEligibleNotSynchronizedEventLog(EventGroup eventGroup) {

		ArrayList<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();
		String whereClause = null;
		String limitClause = "";

		if (EventGroup.SMALL_DATA_EVENT == eventGroup) {
			whereClause = "is_synchronized=0 AND event_code<>23 AND event_code<>22";
			limitClause = " LIMIT " + SMALL_DATA_EVENT_LIMIT;
		} else if (EventGroup.LARGE_DATA_EVENT == eventGroup) {
			whereClause = "is_synchronized=0 AND (event_code=23 OR event_code=22)";
			limitClause = " LIMIT " + LARGE_DATA_EVENT_LIMIT;
		} else {
			// A null group lands here: every unsynchronized row, with no limit.
			whereClause = "is_synchronized=0";
		}

		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumns, whereClause, new String[] {}, null,
					null, "id" + limitClause);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogEntry(cursor);
				eventLog.add(eventLogEntry);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLog;
	}

	/**
	 * Uses exactly the same unsynchronized filters and limits as
	 * getEligibleNotSynchronizedEventLog(EventGroup), so both methods return the same rows.
	 */
	public ArrayList<MdmEventLogVo> getAllSynchronizedEventLog(EventGroup eventGroup) {

		ArrayList<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();
		String whereClause = null;
		String limitClause = "";

		if (EventGroup.SMALL_DATA_EVENT == eventGroup) {
			whereClause = "is_synchronized=0 AND event_code<>23 AND event_code<>22";
			limitClause = " LIMIT " + SMALL_DATA_EVENT_LIMIT;
		} else if (EventGroup.LARGE_DATA_EVENT == eventGroup) {
			whereClause = "is_synchronized=0 AND (event_code=23 OR event_code=22)";
			limitClause = " LIMIT " + LARGE_DATA_EVENT_LIMIT;
		} else {
			whereClause = "is_synchronized=0";
		}

		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumns, whereClause, new String[] {}, null,
					null, "id" + limitClause);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogEntry(cursor);
				eventLog.add(eventLogEntry);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLog;
	}

	/**
	 * Counts the same groups without any limit, so a small-event result of 250 means three fetches
	 * of at most 100 rows each.
	 */
	public int getEligibleNotSynchronizedEventLogsCount(EventGroup eventGroup) {
		String whereClause = null;
		if (EventGroup.SMALL_DATA_EVENT == eventGroup) {
			whereClause = "is_synchronized=0 AND event_code<>23 AND event_code<>22";
		} else if (EventGroup.LARGE_DATA_EVENT == eventGroup) {
			whereClause = "is_synchronized=0 AND (event_code=23 OR event_code=22)";
		} else {
			whereClause = "is_synchronized=0";
		}

		Cursor cursor = null;
		try {
			cursor = database.query("eventlog",
					new String[] { "id" }, whereClause, new String[] {}, null, null,
					"id");
			return cursor.getCount();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Like the grouped fetch, plus an optional offset. For small events with startLocation 200 the
	 * orderBy text is id LIMIT 100 OFFSET 200, giving the 201st to 300th unsynchronized rows by
	 * id. The offset counts only rows still unsynchronized at query time, so marking rows
	 * synchronized between calls shifts which rows it skips.
	 */
	public ArrayList<MdmEventLogVo> getNotSynchronizedEventLog(EventGroup eventGroup, Integer startLocation) {
		ArrayList<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();
		String whereClause = null;
		String limitClause = "";
		String limitOffSet = startLocation != null ? " OFFSET " + startLocation : "";
		if (EventGroup.SMALL_DATA_EVENT == eventGroup) {
			whereClause = "is_synchronized=0 AND event_code<>23 AND event_code<>22";
			limitClause = " LIMIT " + SMALL_DATA_EVENT_LIMIT;
		} else if (EventGroup.LARGE_DATA_EVENT == eventGroup) {
			whereClause = "is_synchronized=0 AND (event_code=23 OR event_code=22)";
			limitClause = " LIMIT " + LARGE_DATA_EVENT_LIMIT;
		} else {
			whereClause = "is_synchronized=0";
		}

		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumns, whereClause, null, null, null, "id" + limitClause + limitOffSet);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogEntry(cursor);
				eventLog.add(eventLogEntry);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLog;
	}

	/**
	 * Same as getEligibleNotSynchronizedEventLogsCount(EventGroup): no limit and no time bound.
	 */
	public int getNotSynchronizedEventLogsCount(EventGroup eventGroup) {
		String whereClause = null;
		if (EventGroup.SMALL_DATA_EVENT == eventGroup) {
			whereClause = "is_synchronized=0 AND event_code<>23 AND event_code<>22";
		} else if (EventGroup.LARGE_DATA_EVENT == eventGroup) {
			whereClause = "is_synchronized=0 AND (event_code=23 OR event_code=22)";
		} else {
			whereClause = "is_synchronized=0";
		}

		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", new String[] { "id" }, whereClause, null, null, null, "id");
			return cursor.getCount();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Every code 20 row for the visit. A null visitId passes through String.valueOf and is bound
	 * as the text null.
	 */
	public ArrayList<MdmEventLogVo> getEndStopLogsByVisitId(String visitId) {

		ArrayList<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();

		String whereClause = null;
		whereClause = "event_code=20 AND visit_id=?";

		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumns, whereClause,
					new String[] { String.valueOf(visitId) }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogEntry(cursor);
				eventLog.add(eventLogEntry);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLog;
	}

	/**
	 * Returns only row ids for the visit. A null or empty package id limits the match to the
	 * tracking number; otherwise either the tracking number or the package id may match.
	 */
	public ArrayList<Long> getEventLogsByVisitIdAndPackage(String visitId, String trackingNum, String packageID) {

		ArrayList<Long> eventLog = new ArrayList<Long>();

		Cursor cursor = null;
		try {
			if (packageID == null || packageID.isEmpty()) {
				cursor = database.query("eventlog", new String[] { "id" },
						"visit_id=? AND event_tracking_number=?",
						new String[] { visitId, trackingNum }, null, null, null);
			} else {
				cursor = database.query("eventlog", new String[] { "id" },
						"visit_id=? AND (event_tracking_number=? OR package_id=?)",
						new String[] { visitId, trackingNum, packageID }, null, null, null);
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				eventLog.add(cursor.getLong(0));
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLog;
	}

	/**
	 * Same id lookup without the visit filter; full columns are fetched but only index 0, the id,
	 * is read.
	 */
	public ArrayList<Long> getEventLogIDsByPackage(String trackingNum, String packageID) {

		ArrayList<Long> eventLog = new ArrayList<Long>();

		Cursor cursor = null;
		try {
			if (packageID == null || packageID.isEmpty()) {
				cursor = database.query("eventlog", allColumns,
						"event_tracking_number=?", new String[] { trackingNum }, null, null,null);
			} else {
				cursor = database.query("eventlog", allColumns, "event_tracking_number=? OR package_id=?", new String[] { trackingNum, packageID },null, null, null);
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				eventLog.add(cursor.getLong(0));
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLog;
	}

	/**
	 * Deletes every code 18 row and returns true only when exactly one row was removed, so
	 * removing two also gives false.
	 */
	public boolean deleteEndRouteEvent() {
		int result = database.delete("eventlog",
				"event_code=?", new String[] { String.valueOf(18) });
		return result == 1;
	}

	/**
	 * Deletes this stop's code 20 rows, with the same exactly-one result rule.
	 */
	public boolean deleteEndStopEventByStopCode(String stopCode) {
		int result = database.delete("eventlog",
				"event_code=? AND event_stop=?", new String[] { String.valueOf(20), stopCode });
		return result == 1;
	}

	/**
	 * Deletes every code 28 row, with the same exactly-one result rule.
	 */
	public boolean deleteMissingPackageEvents() {
		int result = database.delete("eventlog",
				"event_code=?", new String[] { String.valueOf(28) });
		return result == 1;
	}

	/**
	 * Deletes every code 35 row, with the same exactly-one result rule.
	 */
	public boolean deleteUnvisitedStopEvents() {
		int result = database.delete("eventlog",
				"event_code=?", new String[] { String.valueOf(35) });
		return result == 1;
	}

	/**
	 * Deletes every code 39 row, with the same exactly-one result rule.
	 */
	public boolean deleteNotPickedUpEvents() {
		int result = database.delete("eventlog",
				"event_code=?", new String[] { String.valueOf(39) });
		return result == 1;
	}

	/**
	 * Deletes every code 38 row, with the same exactly-one result rule.
	 */
	public boolean deleteNotDeliveredEvents() {
		int result = database.delete("eventlog",
				"event_code=?", new String[] { String.valueOf(38) });
		return result == 1;
	}

	
	/**
	 * Only codes 17 and 18 are queried; any other value returns -1 without a query. With no order
	 * set, the time comes from whichever matching row the database yields first, and -1 also means
	 * no such row exists.
	 */
	public long getRouteEventTime(int routeEvent){
		Cursor cursor = null;
		long time = -1;
		try {
			if(routeEvent == 18 || routeEvent == 17 ){
				cursor = database.query("eventlog",new String[] {"event_date_time" }
						,"event_code=" + routeEvent,
						null, null, null, null);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					time =  cursor.getLong(0);
				}
			}
		}finally{
			if (cursor != null)
				cursor.close();
		}
		return time;
		
	}
	
	
	/**
	 * Reads index 2 of allColumns, event_date_time, from the first matching row for the code and
	 * visit, with no order set. Unlike most lookups here, a miss returns 0, not -1.
	 */
	public long getStopEventTime(int stopEventType, String visitId) {
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog",
					allColumns,
					"event_code=? AND visit_id=? "
					, new String[] { String.valueOf(stopEventType), visitId },
					null, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursor.getLong(2);
			} else {
				return 0;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Highest-id row without image data, or a new empty VO when the table is empty.
	 */
	public MdmEventLogVo getLastEventLog() {
		MdmEventLogVo eventLogEntry = new MdmEventLogVo();
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumnsExcludeImageData, null, null, null, null,
					"id DESC");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
					eventLogEntry = cursorToEventLogExcludeImageData(cursor);
					return eventLogEntry;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLogEntry;
	}
	
	
	/**
	 * Newest code 8 row for the stop, or a new empty VO.
	 */
	public MdmEventLogVo getLastUnloadAtWarehouseEventLog(String stopCode) {
		MdmEventLogVo eventLogEntry = new MdmEventLogVo();
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumnsExcludeImageData, "event_code=8 AND event_stop=?", new String[] { stopCode }, null, null,
					"id DESC");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
					eventLogEntry = cursorToEventLogExcludeImageData(cursor);
					return eventLogEntry;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLogEntry;
	}
	
	/**
	 * First code 19 row for the stop in whatever order the database yields, with no order set; the
	 * no-argument overload below instead picks the newest across all stops.
	 */
	public MdmEventLogVo getLastStartStopEventLog(String stopCode) {
		MdmEventLogVo eventLogEntry = new MdmEventLogVo();
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog",
					allColumnsExcludeImageData,
					"event_code=19 AND event_stop=?", new String[] { stopCode }, null, null,
					null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
					eventLogEntry = cursorToEventLogExcludeImageData(cursor);
					return eventLogEntry;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLogEntry;
	}

	/**
	 * Counts code 7 rows carrying this driver task id; the rows are fetched only for their count.
	 */
	public int getNumberOfPickedUpPackagesInDriverTask(String driverTaskItemId) {
		int result = 0;
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog",
					allColumnsExcludeImageData,
					"driver_task_id=? AND event_code=7", new String[] { driverTaskItemId }, null, null,
					"id DESC");
			cursor.moveToFirst();
			result = cursor.getCount();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
	 * Newest code 19 row by id across every stop, or a new empty VO.
	 */
	public MdmEventLogVo getLastStartStopEventLog() {
		MdmEventLogVo eventLogEntry = new MdmEventLogVo();
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog",
					allColumnsExcludeImageData,
					"event_code=19", null, null, null,
					"id DESC");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
					eventLogEntry = cursorToEventLogExcludeImageData(cursor);
					return eventLogEntry;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLogEntry;
	}
	
	/**
	 * First code 29 row for the sort area, in no set order. A miss returns a new empty VO rather
	 * than null, so callers cannot test for null.
	 */
	public MdmEventLogVo getEventLogBySortAreaCode(String sortAreaCode) {
		MdmEventLogVo result = new MdmEventLogVo();
		Cursor cursor = null;
		try {
			cursor = database.query("eventlog", allColumnsExcludeImageData,
					"event_code=29 AND sort_area_code=?",
					new String[] { sortAreaCode },
					null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
					result = cursorToEventLogExcludeImageData(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
	 * The visit filter applies only to a non-empty visitID; otherwise any visit matches. The event
	 * type is bound as text, and a miss returns a new empty VO.
	 */
	public MdmEventLogVo getEventLogBySortAreaCodeAndEventType(String sortAreaCode, String visitID, int eventType) {
		MdmEventLogVo result = new MdmEventLogVo();
		Cursor cursor = null;
		try {
			if (visitID != null && !visitID.isEmpty()) {
				cursor = database.query("eventlog", allColumnsExcludeImageData,
						"event_code=? AND sort_area_code=? AND visit_id=?",
						new String[] { Integer.toString(eventType), sortAreaCode, visitID }, null, null, null);
			} else {
				cursor = database.query("eventlog", allColumnsExcludeImageData,
						"event_code=? AND sort_area_code=?",
						new String[] { Integer.toString(eventType), sortAreaCode }, null, null, null);
			}
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
					result = cursorToEventLogExcludeImageData(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
	 * DELIVERED selects codes 1, 21 and 8, MISSING code 28, and PICKEDUP codes 7 and 27, oldest id
	 * first. Any other value, null included, returns an empty list without a query.
	 */
	public ArrayList<MdmEventLogVo> getAllPackageEventLogList(MdmEventLogVo.PackageEventType eventType) {

		ArrayList<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();

		Cursor cursor = null;
		String whereQuery = null;
		if (MdmEventLogVo.PackageEventType.DELIVERED == eventType) {
			whereQuery = "event_code=1 OR event_code=21 OR event_code=8";
		} else if (MdmEventLogVo.PackageEventType.MISSING == eventType) {
			whereQuery = "event_code=28";
		} else if (MdmEventLogVo.PackageEventType.PICKEDUP == eventType) {
			whereQuery = "event_code=7 OR event_code=27";
		}
		if (whereQuery != null) {
			try {
				cursor = database.query("eventlog", allColumnsExcludeImageData, whereQuery, null,
						null, null, "id");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					MdmEventLogVo eventLogEntry = cursorToEventLogExcludeImageData(cursor);
					eventLog.add(eventLogEntry);
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return eventLog;
	}

	/**
	 * All rows with delivery and pickup codes for the tracking number, oldest id first, so the
	 * newest event is the last element.
	 */
	public ArrayList<MdmEventLogVo> getPackageEventLogList(String trackingNumber) {

		ArrayList<MdmEventLogVo> eventLog = new ArrayList<MdmEventLogVo>();

		Cursor cursor = null;
		try {
			cursor = database
					.query("eventlog", allColumnsExcludeImageData,
							"event_tracking_number=? AND (event_code=1 OR event_code=21 OR event_code=8 OR event_code=7 OR event_code=27)",
							new String[] { trackingNumber }, null, null, "id");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmEventLogVo eventLogEntry = cursorToEventLogExcludeImageData(cursor);
				eventLog.add(eventLogEntry);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return eventLog;
	}

	/**
	 * Stop code of the newest code 20 row by id, or null when no such row exists.
	 */
	public String getRecentVisitedStopCode() {
		String stopCode = null;
		Cursor cursor = null;
		try {
			
				cursor = database.query("eventlog",new String[] { "event_stop" },
						"event_code=20",
					null, null, null, "id DESC");
			
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
				stopCode = cursor.getString(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return stopCode;
	}
}
