/*
 * Maps rows of the SQLite table stop to MdmStopVo objects and back, using the inherited database
 * handle for every query and write. Writes build ContentValues from the VO's getters. Reads select
 * the columns in allColumns and turn each row into a VO through cursorToStop, which reads by
 * position, so that array and that method must keep the same order. When an insert or update
 * writes no row, a message is added to the VO with addMessage and the same VO is returned, so
 * callers check it after each call. Lists come back ordered by route_stop_seq read as a number,
 * and single lookups return the first matching row or null.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MdmStopDao extends MdmDataAccessObject {

	/**
	 * Column projection for every query in this class. cursorToStop reads by index, so entry N
	 * here must be the column it reads at N, from route_stop_seq at 0 to isDoNotVisit at 53.
	 * Inserting or moving a name shifts every later index and silently misassigns fields, so edit
	 * both together.
	 */
	private String[] allColumns = {
			"route_stop_seq", //0
			"stop_code", //1
			"address_name", //2
			"customer_code", //3
			"destination_group", //4
			"info_message", //5
			"info_message_2", //6
			"warning_message", //7
			"warning_message_2", //8
			"is_additional_info_required", //9
			"is_signature_required", //10
			"last_scanned_package", //11
			"image_path", //12
			"additional_notes", //13
			"address1", //14
			"address2", //15
			"address3", //16
			"city", //17
			"state_prov_code", //18
			"country_code", //19
			"zip_postal_code", //20
			"phone", //21
			"is_visit_monday", //22
			"is_visit_tuesday", //23
			"is_visit_wednesday", //24
			"is_visit_thursday", //25
			"is_visit_friday", //26
			"is_visit_saturday", //27
			"is_visit_sunday", //28
			"required_arrival_time_hour", //29
			"required_arrival_time_minute", //30
			"required_departure_time_hour", //31
			"required_departure_time_minute", //32
			"stop_alias", //33
			"route_code", //34
			"is_count_inventory", //35
			"is_staging_stop",
			"is_warehouse",
			"reference_number",
			"weight",
			"comments",
			"customer_name",
			"visit_count",
			"job_num",
			"latitude",
			"longitude",
			"current_visit_id",
			"contact",
			"is_mandatory_visit",
			"stop_swap",
			"is_display_stop_card",
			"is_marked_unvisited",
			"route_stop_instance_num",
			"isDoNotVisit"};
	
	/**
	 * Only forwards the context; the database field used by every method here comes from the
	 * superclass chain, not from this class.
	 */
	public MdmStopDao(Context context) {
		super(context);
	}
	
	/**
	 * Replaces the row keyed by the VO's route_stop_seq and stop_code with a fresh insert of the
	 * whole VO, inside one transaction. Deleting first removes the old row for that pair before
	 * the new one is written; when no such row exists, the delete simply removes 0 rows.
	 */
	public MdmStopVo insertOrUpdateStop(MdmStopVo mdmStopVo) {
		try {
			database.beginTransaction();
			deleteStop(mdmStopVo);
			mdmStopVo = insertStop(mdmStopVo);
			// Commits only when areMessages() returns false. Otherwise endTransaction rolls back
			// the delete together with the insert, leaving the previous row in place.
			if (!mdmStopVo.areMessages()) {
				database.setTransactionSuccessful();
			}
		} finally {
			// Runs even if the delete or insert throws. Without setTransactionSuccessful the
			// transaction is rolled back, so a half-done replace is never committed.
			database.endTransaction();
		}
		// insertStop returns the same object it was given, so this is the caller's VO, possibly
		// with a message added.
		return mdmStopVo;
	}
	
	/**
	 * Deletes by the pair route_stop_seq and stop_code and returns the number of removed rows. A
	 * stop known only by its alias is not matched here, unlike getStop(routeStopSeq, stopCode).
	 */
	public int deleteStop(MdmStopVo mdmStopVo) {
		return database.delete(
				"stop", 
				"route_stop_seq=? AND " + 
				"stop_code=?", 
				new String[] { mdmStopVo.getRouteStopSeq(), mdmStopVo.getStopCode() });
	}
	
	/**
	 * The where clause "1" is always true, so every row goes. Passing it rather than null makes
	 * delete return the number of removed rows.
	 */
	public int deleteAllStops() {
		return database.delete(
				"stop", 
				"1", 
				null);
	}
	
	/**
	 * Writes one new row from the VO without deleting anything, so on its own it does not replace
	 * an existing stop; insertOrUpdateStop pairs it with deleteStop for that. The VO is returned
	 * as passed, with a message added when the insert fails.
	 */
	public MdmStopVo insertStop(MdmStopVo mdmStopVo) {
		ContentValues values = new ContentValues();
		values.put("route_stop_seq", 		mdmStopVo.getRouteStopSeq());
		values.put("stop_code",	 		mdmStopVo.getStopCode());
		values.put("address_name", 		mdmStopVo.getAddressName());
		values.put("customer_code", 		mdmStopVo.getCustomerCode());
		values.put("destination_group", 	mdmStopVo.getDestinationGroup());
		values.put("info_message", 		mdmStopVo.getInfoMessage());
		values.put("info_message_2", 		mdmStopVo.getInfoMessage2());
		values.put("warning_message", 	mdmStopVo.getWarningMessage());
		values.put("warning_message_2", 	mdmStopVo.getWarningMessage2());
		values.put("is_additional_info_required",mdmStopVo.getAdditionalInfoRequired());
		values.put("is_signature_required",mdmStopVo.getSignatureRequired());
		values.put("last_scanned_package",mdmStopVo.getLastScannedPackage());
		values.put("image_path",mdmStopVo.getImagePath());
		values.put("additional_notes", mdmStopVo.getAdditionalNotes());
		values.put("address1", mdmStopVo.getAddress1());
		values.put("address2", mdmStopVo.getAddress2());
		values.put("address3", mdmStopVo.getAddress3());
		values.put("city", mdmStopVo.getCity());
		values.put("state_prov_code", mdmStopVo.getStateProvinceCode());
		values.put("country_code", mdmStopVo.getCountryCode());
		values.put("zip_postal_code", mdmStopVo.getZipPostalCode());
		values.put("phone", mdmStopVo.getPhone());
		values.put("is_visit_monday", mdmStopVo.getIsVisitMonday());
		values.put("is_visit_tuesday", mdmStopVo.getIsVisitTuesday());
		values.put("is_visit_wednesday", mdmStopVo.getIsVisitWednesday());
		values.put("is_visit_thursday", mdmStopVo.getIsVisitThursday());
		values.put("is_visit_friday", mdmStopVo.getIsVisitFriday());
		values.put("is_visit_saturday", mdmStopVo.getIsVisitSaturday());
		values.put("is_visit_sunday", mdmStopVo.getIsVisitSunday());
		values.put("required_arrival_time_hour", mdmStopVo.getRequiredArrivalTimeHour());
		values.put("required_arrival_time_minute", mdmStopVo.getRequiredArrivalTimeMinute());
		values.put("required_departure_time_hour", mdmStopVo.getRequiredDepartureTimeHour());
		values.put("required_departure_time_minute", mdmStopVo.getRequiredDepartureTimeMinute());
		values.put("stop_alias", mdmStopVo.getStopAlias());
		values.put("route_code", mdmStopVo.getRouteCode());
		values.put("is_count_inventory", mdmStopVo.getIsCountInventory());
		values.put("is_staging_stop", mdmStopVo.getIsStagingStop());
		values.put("is_warehouse", mdmStopVo.getIsWarehouse());
		values.put("reference_number", mdmStopVo.getReferenceNumber());
		values.put("weight", mdmStopVo.getWeight());		
		values.put("comments", mdmStopVo.getComments());
		values.put("customer_name", mdmStopVo.getCustomerName());
		values.put("visit_count", mdmStopVo.getVisitCount());
		values.put("job_num", mdmStopVo.getJobNumber());
		values.put("latitude", mdmStopVo.getLatitude());
		values.put("longitude", mdmStopVo.getLongitude());
		values.put("current_visit_id", mdmStopVo.getCurrentVisitId());
		values.put("contact", mdmStopVo.getContact());
		values.put("is_mandatory_visit", mdmStopVo.getIsMandatoryVisit());
		values.put("is_display_stop_card", mdmStopVo.getIsDisplayStopCard());
		values.put("is_marked_unvisited", mdmStopVo.getIsMarkedUnvisited());
		values.put("route_stop_instance_num", mdmStopVo.getRouteStopInstanceNumber());
		values.put("isDoNotVisit", mdmStopVo.getIsDoNotVisit());
		
		//Add Record.
		long insertId = database.insert("stop", null,
			values);
		// SQLiteDatabase.insert returns -1 instead of throwing on failure, so that case is turned
		// into a message on the VO.
		if (insertId == -1){
			mdmStopVo.addMessage("Error inserting STOP record.");			
		}
		
		return mdmStopVo;
	}
	
	/**
	 * Updates the row matched by route_stop_instance_num and stop_code. Columns left out of values
	 * keep their stored values: stop_code, route_code, visit_count, current_visit_id, job_num,
	 * last_scanned_package, image_path, additional_notes, stop_swap and is_marked_unvisited.
	 */
	public MdmStopVo updateStopWithSyncLogByInstanceNumber (MdmStopVo mdmStopVo) {
		
		ContentValues values = new ContentValues();
		
		values.put("address_name", 		mdmStopVo.getAddressName());
		values.put("customer_code", 		mdmStopVo.getCustomerCode());
		values.put("destination_group", 	mdmStopVo.getDestinationGroup());
		values.put("info_message", 		mdmStopVo.getInfoMessage());
		values.put("info_message_2", 		mdmStopVo.getInfoMessage2());
		values.put("warning_message", 	mdmStopVo.getWarningMessage());
		values.put("warning_message_2", 	mdmStopVo.getWarningMessage2());
		values.put("is_additional_info_required",mdmStopVo.getAdditionalInfoRequired());
		values.put("is_signature_required",mdmStopVo.getSignatureRequired());
		values.put("address1", mdmStopVo.getAddress1());
		values.put("address2", mdmStopVo.getAddress2());
		values.put("address3", mdmStopVo.getAddress3());
		values.put("city", mdmStopVo.getCity());
		values.put("state_prov_code", mdmStopVo.getStateProvinceCode());
		values.put("country_code", mdmStopVo.getCountryCode());
		values.put("zip_postal_code", mdmStopVo.getZipPostalCode());
		values.put("phone", mdmStopVo.getPhone());
		values.put("is_visit_monday", mdmStopVo.getIsVisitMonday());
		values.put("is_visit_tuesday", mdmStopVo.getIsVisitTuesday());
		values.put("is_visit_wednesday", mdmStopVo.getIsVisitWednesday());
		values.put("is_visit_thursday", mdmStopVo.getIsVisitThursday());
		values.put("is_visit_friday", mdmStopVo.getIsVisitFriday());
		values.put("is_visit_saturday", mdmStopVo.getIsVisitSaturday());
		values.put("is_visit_sunday", mdmStopVo.getIsVisitSunday());
		values.put("required_arrival_time_hour", mdmStopVo.getRequiredArrivalTimeHour());
		values.put("required_arrival_time_minute", mdmStopVo.getRequiredArrivalTimeMinute());
		values.put("required_departure_time_hour", mdmStopVo.getRequiredDepartureTimeHour());
		values.put("required_departure_time_minute", mdmStopVo.getRequiredDepartureTimeMinute());
		values.put("stop_alias", mdmStopVo.getStopAlias());
		values.put("is_count_inventory", mdmStopVo.getIsCountInventory());
		values.put("is_staging_stop", mdmStopVo.getIsStagingStop());
		values.put("is_warehouse", mdmStopVo.getIsWarehouse());
		values.put("reference_number", mdmStopVo.getReferenceNumber());
		values.put("weight", mdmStopVo.getWeight());
		values.put("comments", mdmStopVo.getComments());
		values.put("customer_name", mdmStopVo.getCustomerName());
		values.put("is_mandatory_visit", mdmStopVo.getIsMandatoryVisit());
		values.put("is_staging_stop", mdmStopVo.getIsStagingStop());
		values.put("latitude", mdmStopVo.getLatitude());
		values.put("longitude", mdmStopVo.getLongitude());
		values.put("contact", mdmStopVo.getContact());
		values.put("isDoNotVisit", mdmStopVo.getIsDoNotVisit());
		values.put("route_stop_instance_num", mdmStopVo.getRouteStopInstanceNumber());

		// route_stop_seq is rewritten only when MdmVersionUtil.isGreaterThanOrEqualTo990() is
		// true; otherwise the stored sequence stays as it was.
		if(MdmVersionUtil.isGreaterThanOrEqualTo990()){
			values.put("route_stop_seq", mdmStopVo.getRouteStopSeq());
		}
		
		// A null display flag is written as "1" rather than NULL, so a VO without the flag still
		// gets that value in the row.
		if(mdmStopVo.getIsDisplayStopCard() == null){
			values.put("is_display_stop_card", "1");

		}else{
			values.put("is_display_stop_card", mdmStopVo.getIsDisplayStopCard());
		}

		//Update Record.
		int updateId = database.update("stop", values,
				"route_stop_instance_num=? AND " + 
				"stop_code=?", new String[] { String.valueOf(mdmStopVo.getRouteStopInstanceNumber()), mdmStopVo.getStopCode() });
		// update returns the number of rows changed. 0 means no row had this instance number and
		// stop code; that is recorded as a message, and no row is inserted in its place.
		if (updateId < 1){
			mdmStopVo.addMessage("Error update STOP record.");		
		}
		
		return mdmStopVo;
	}
	
	/**
	 * Writes all 54 columns from the VO to the row keyed by its route_stop_seq and stop_code. The
	 * where arguments are the same values being written, so the match key stays unchanged. Every
	 * field comes from the VO, so a null from a getter overwrites the stored value with NULL.
	 */
	public MdmStopVo updateStop (MdmStopVo mdmStopVo) {
		
		ContentValues values = new ContentValues();
		values.put("route_stop_seq", 		mdmStopVo.getRouteStopSeq());
		values.put("stop_code",	 		mdmStopVo.getStopCode());
		values.put("address_name", 		mdmStopVo.getAddressName());
		values.put("customer_code", 		mdmStopVo.getCustomerCode());
		values.put("destination_group", 	mdmStopVo.getDestinationGroup());
		values.put("info_message", 		mdmStopVo.getInfoMessage());
		values.put("info_message_2", 		mdmStopVo.getInfoMessage2());
		values.put("warning_message", 	mdmStopVo.getWarningMessage());
		values.put("warning_message_2", 	mdmStopVo.getWarningMessage2());
		values.put("is_additional_info_required",mdmStopVo.getAdditionalInfoRequired());
		values.put("is_signature_required",mdmStopVo.getSignatureRequired());
		values.put("last_scanned_package",mdmStopVo.getLastScannedPackage());
		values.put("image_path",mdmStopVo.getImagePath());
		values.put("additional_notes", mdmStopVo.getAdditionalNotes());
		values.put("address1", mdmStopVo.getAddress1());
		values.put("address2", mdmStopVo.getAddress2());
		values.put("address3", mdmStopVo.getAddress3());
		values.put("city", mdmStopVo.getCity());
		values.put("state_prov_code", mdmStopVo.getStateProvinceCode());
		values.put("country_code", mdmStopVo.getCountryCode());
		values.put("zip_postal_code", mdmStopVo.getZipPostalCode());
		values.put("phone", mdmStopVo.getPhone());
		values.put("is_visit_monday", mdmStopVo.getIsVisitMonday());
		values.put("is_visit_tuesday", mdmStopVo.getIsVisitTuesday());
		values.put("is_visit_wednesday", mdmStopVo.getIsVisitWednesday());
		values.put("is_visit_thursday", mdmStopVo.getIsVisitThursday());
		values.put("is_visit_friday", mdmStopVo.getIsVisitFriday());
		values.put("is_visit_saturday", mdmStopVo.getIsVisitSaturday());
		values.put("is_visit_sunday", mdmStopVo.getIsVisitSunday());
		values.put("required_arrival_time_hour", mdmStopVo.getRequiredArrivalTimeHour());
		values.put("required_arrival_time_minute", mdmStopVo.getRequiredArrivalTimeMinute());
		values.put("required_departure_time_hour", mdmStopVo.getRequiredDepartureTimeHour());
		values.put("required_departure_time_minute", mdmStopVo.getRequiredDepartureTimeMinute());
		values.put("stop_alias", mdmStopVo.getStopAlias());
		values.put("route_code", mdmStopVo.getRouteCode());
		values.put("is_count_inventory", mdmStopVo.getIsCountInventory());
		values.put("is_staging_stop", mdmStopVo.getIsStagingStop());
		values.put("is_warehouse", mdmStopVo.getIsWarehouse());
		values.put("reference_number", mdmStopVo.getReferenceNumber());
		values.put("weight", mdmStopVo.getWeight());
		values.put("comments", mdmStopVo.getComments());
		values.put("customer_name", mdmStopVo.getCustomerName());
		values.put("visit_count", mdmStopVo.getVisitCount());
		values.put("job_num", mdmStopVo.getJobNumber());
		values.put("latitude", mdmStopVo.getLatitude());
		values.put("longitude", mdmStopVo.getLongitude());
		values.put("current_visit_id", mdmStopVo.getCurrentVisitId());
		values.put("contact", mdmStopVo.getContact());
		values.put("is_mandatory_visit", mdmStopVo.getIsMandatoryVisit());
		values.put("stop_swap", mdmStopVo.getStopSwap());
		values.put("is_display_stop_card", mdmStopVo.getIsDisplayStopCard());
		values.put("is_marked_unvisited", mdmStopVo.getIsMarkedUnvisited());
		values.put("route_stop_instance_num", mdmStopVo.getRouteStopInstanceNumber());
		values.put("isDoNotVisit", mdmStopVo.getIsDoNotVisit());

		//Update Record.
		int updateId = database.update("stop", values,
				"route_stop_seq=? AND " + 
				"stop_code=?", new String[] { mdmStopVo.getRouteStopSeq(), mdmStopVo.getStopCode() });
		// Zero rows changed means no row had this sequence and stop code. The message is the only
		// signal; nothing is thrown.
		if (updateId < 1){
			mdmStopVo.addMessage("Error update STOP record.");		
		}
		
		return mdmStopVo;
	}

	/**
	 * stopCode is tested against both stop_code and stop_alias, so an alias also finds the stop.
	 * The parentheses keep the OR inside the route_stop_seq condition. There is no ORDER BY, so
	 * when several rows match, SQLite decides which one comes first.
	 */
	public MdmStopVo getStop(String routeStopSeq, String stopCode) {
		MdmStopVo mdmStopVo = null;
		
		Cursor cursor = null;
		try {
			cursor = database.query( "stop",
					allColumns, "route_stop_seq=? AND (" + "stop_code=? OR "+
					"stop_alias=?)", new String[] { routeStopSeq, stopCode, stopCode }, null, null, null);
	
			// On an empty result, moveToFirst leaves the cursor past the last row, so isAfterLast
			// is true and null is returned.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				mdmStopVo = cursorToStop(cursor);
			} 	
		} finally {
			// The null check covers a query that throws before cursor is assigned. Closing in
			// finally releases the cursor on every path.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return mdmStopVo;
	}
	
	/**
	 * Matches stop_code only, not the alias, and returns the first row or null. If several
	 * sequences share the code, which row comes back is unspecified because no ORDER BY is given.
	 */
	public MdmStopVo getStop(String code) {
		MdmStopVo mdmStopVo = null;
		
		Cursor cursor = null;
		try {
			cursor = database.query( "stop",
					allColumns, 
					"stop_code=?", 
					new String[] { code }, 
					null, null, null);
	
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
				mdmStopVo = cursorToStop(cursor);
			} 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return mdmStopVo;
	}
	
	/**
	 * Looks up by code or alias across all sequences. "First" here is the first row SQLite
	 * returns, not the lowest route_stop_seq, because no ORDER BY is given.
	 */
	public MdmStopVo getFirstStop(String stopCodeOrAlias) {
		MdmStopVo mdmStopVo = null;
		
		Cursor cursor = null;
		try {
			cursor = database.query( "stop",
					allColumns, 
					"stop_code=? OR "+"stop_alias" + "=?", 
					new String[] { stopCodeOrAlias, stopCodeOrAlias }, 
					null, null, null);
	
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
				mdmStopVo = cursorToStop(cursor);
			} 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return mdmStopVo;
	}
	
	/**
	 * Orders by route_stop_seq cast to REAL, so sequences stored as text sort numerically. For
	 * example, "2", "10" and "1.5" come back as 1.5, 2, 10, where text order would give "1.5",
	 * "10", "2". An empty table yields an empty list, not null.
	 */
	public List<MdmStopVo> getAllStops() {
		List<MdmStopVo> mdmStopVoList = new ArrayList<MdmStopVo>();
		
		Cursor cursor = null;
		try {
			cursor = database.query( "stop",
					allColumns, null, null, null, null, "CAST(route_stop_seq AS REAL)");
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmStopVo mdmStopVo = cursorToStop(cursor);
				mdmStopVoList.add(mdmStopVo);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return mdmStopVoList;
	}
	
	/**
	 * Keys by route_stop_seq, in the numeric order of the query. If two rows share a sequence, the
	 * later row replaces the earlier value, but the key keeps its first position because
	 * re-putting a key does not change LinkedHashMap insertion order.
	 */
	public LinkedHashMap<String, MdmStopVo> getAllStopsMap() {
		LinkedHashMap<String, MdmStopVo> mdmStopVoList = new LinkedHashMap<String, MdmStopVo>();
		
		Cursor cursor = null;
		try {
			cursor = database.query( "stop",
					allColumns, null, null, null, null, "CAST(route_stop_seq AS REAL)");
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmStopVo mdmStopVo = cursorToStop(cursor);
				mdmStopVoList.put(mdmStopVo.getRouteStopSeq(),mdmStopVo);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mdmStopVoList;
	}

	/**
	 * Loads every stop and scans for the largest route_stop_seq parsed as a double. Because max
	 * starts at -1.0, a sequence of -1 or lower is never picked, and the strict > keeps the first
	 * of equal values. For "1", "2.5" and "10" the result is the stop at 10.0; an empty table
	 * returns null.
	 */
	public MdmStopVo getLastStop() {
		List<MdmStopVo> stops = getAllStops();

		double max = -1.0;
		MdmStopVo maxStop = null;
		
		for (MdmStopVo stop: stops) {
			// Double.parseDouble throws NumberFormatException for a non-numeric sequence and
			// NullPointerException for a null one, which ends the whole scan.
			double stopSeq = Double.parseDouble(stop.getRouteStopSeq());
			if (stopSeq > max)  {
				max = stopSeq;
				maxStop = stop;
			}
		}
		
		return maxStop;
	}

	/**
	 * Returns the first stop whose sequence parses to exactly 1.0, so "1", "1.0" and "01" all
	 * match. The comparison is on the parsed double, not the text, and the result is null when no
	 * stop matches.
	 */
	public MdmStopVo getLastDynamicRouteStop() {
		List<MdmStopVo> stops = getAllStops();
		for (MdmStopVo stop: stops) {
			double stopSeq = Double.parseDouble(stop.getRouteStopSeq());
			if (stopSeq == 1.0) {
				return stop;
			}
		}
		return null;
	}

	/**
	 * getAllStops sorts numerically, so index 0 is the stop with the lowest route_stop_seq. All
	 * rows are still loaded to get it, and an empty table yields null.
	 */
	public MdmStopVo getFirstStop() {
		List<MdmStopVo> stops = getAllStops();

		if (stops.size() > 0)  {
			return stops.get(0);
			
		} else {
			return null;
		}
	}
		
	/**
	 * Builds a VO from the current cursor row by fixed position, so it only works with a cursor
	 * queried with allColumns, as every query in this class is. Positions 9, 10, 42, 51 and 52 are
	 * read as ints and 39 (weight) as a double; the rest are read as strings.
	 */
	private MdmStopVo cursorToStop(Cursor cursor) {
	    MdmStopVo mdmStopVo = new MdmStopVo();
	    mdmStopVo.setRouteStopSeq(cursor.getString(0));
	    mdmStopVo.setStopCode(cursor.getString(1));
	    mdmStopVo.setAddressName(cursor.getString(2));
	    mdmStopVo.setCustomerCode(cursor.getString(3));
	    mdmStopVo.setDestinationGroup(cursor.getString(4));
	    mdmStopVo.setInfoMessage(cursor.getString(5));
	    mdmStopVo.setInfoMessage2(cursor.getString(6));
	    mdmStopVo.setWarningMessage(cursor.getString(7));
	    mdmStopVo.setWarningMessage2(cursor.getString(8));
	    mdmStopVo.setAdditionalInfoRequired(cursor.getInt(9));
	    mdmStopVo.setSignatureRequired(cursor.getInt(10));
	    mdmStopVo.setLastScannedPackage(cursor.getString(11));
	    mdmStopVo.setImagePath(cursor.getString(12));
	    mdmStopVo.setAdditionalNotes(cursor.getString(13));
	    mdmStopVo.setAddress1(cursor.getString(14));
	    mdmStopVo.setAddress2(cursor.getString(15));
	    mdmStopVo.setAddress3(cursor.getString(16));
	    mdmStopVo.setCity(cursor.getString(17));
	    mdmStopVo.setStateProvinceCode(cursor.getString(18));
	    mdmStopVo.setCountryCode(cursor.getString(19));
	    mdmStopVo.setZipPostalCode(cursor.getString(20));
	    mdmStopVo.setPhone(cursor.getString(21));
	    mdmStopVo.setIsVisitMonday(cursor.getString(22));
	    mdmStopVo.setIsVisitTuesday(cursor.getString(23));
	    mdmStopVo.setIsVisitWednesday(cursor.getString(24));
	    mdmStopVo.setIsVisitThursday(cursor.getString(25));
	    mdmStopVo.setIsVisitFriday(cursor.getString(26));
	    mdmStopVo.setIsVisitSaturday(cursor.getString(27));
	    mdmStopVo.setIsVisitSunday(cursor.getString(28));
	    mdmStopVo.setRequiredArrivalTimeHour(cursor.getString(29));
	    mdmStopVo.setRequiredArrivalTimeMinute(cursor.getString(30));
	    mdmStopVo.setRequiredDepartureTimeHour(cursor.getString(31));
	    mdmStopVo.setRequiredDepartureTimeMinute(cursor.getString(32));
	    mdmStopVo.setStopAlias(cursor.getString(33));
	    mdmStopVo.setRouteCode(cursor.getString(34));
	    mdmStopVo.setIsCountInventory(cursor.getString(35));
	    mdmStopVo.setIsStagingStop(cursor.getString(36));
	    mdmStopVo.setIsWarehouse(cursor.getString(37));
	    mdmStopVo.setReferenceNumber(cursor.getString(38));
	    mdmStopVo.setWeight(cursor.getDouble(39));
	    mdmStopVo.setComments(cursor.getString(40));
	    mdmStopVo.setCustomerName(cursor.getString(41));
	    mdmStopVo.setVisitCount(cursor.getInt(42));
	    mdmStopVo.setJobNumber(cursor.getString(43));
	    mdmStopVo.setLatitude(cursor.getString(44));
	    mdmStopVo.setLongitude(cursor.getString(45));
	    mdmStopVo.setCurrentVisitId(cursor.getString(46));
	    mdmStopVo.setContact(cursor.getString(47));
	    mdmStopVo.setIsMandatoryVisit(cursor.getString(48));
	    mdmStopVo.setStopSwap(cursor.getString(49));
	    mdmStopVo.setIsDisplayStopCard(cursor.getString(50));
	    mdmStopVo.setIsMarkedUnvisited(cursor.getInt(51));
		mdmStopVo.setRouteStopInstanceNumber(cursor.getInt(52));
		mdmStopVo.setIsDoNotVisit(cursor.getString(53));
	    // The stop switch flag is not among the stored columns, so every VO read from the table
	    // starts with it false.
	    mdmStopVo.setStopSwitch(false);//force false
	    return mdmStopVo;
	 }

	/**
	 * Builds a VO from a positional string array whose layout differs from allColumns. Here the
	 * address fields start at 11, where allColumns has last_scanned_package, and the array ends at
	 * 33 with is_staging_stop. It needs at least 34 entries, or ArrayIndexOutOfBoundsException is
	 * thrown. It is static and touches no database.
	 */
	public static MdmStopVo stringArrayToStop(String[] stopStr) {
		MdmStopVo record = new MdmStopVo();
		record.setRouteStopSeq(stopStr[0]);
		record.setStopCode(stopStr[1]);
		record.setAddressName(stopStr[2]);
		record.setCustomerCode(stopStr[3]);
		record.setDestinationGroup(stopStr[4]);
		record.setInfoMessage(stopStr[5]);
		record.setInfoMessage2(stopStr[6]);
		record.setWarningMessage(stopStr[7]);
		record.setWarningMessage2(stopStr[8]);

		// Empty flag text becomes 0; anything else goes through Integer.parseInt, so "1" gives 1
		// and "Y" throws NumberFormatException. A null entry at 9 or 10 throws
		// NullPointerException on isEmpty.
		if(stopStr[9].isEmpty()){
			record.setAdditionalInfoRequired(0);
		}else{
			record.setAdditionalInfoRequired((Integer.parseInt(stopStr[9])));
		}
		if(stopStr[10].isEmpty()){
			record.setSignatureRequired(0);
		}else{
			record.setSignatureRequired((Integer.parseInt(stopStr[10])));
		}

		record.setAddress1(stopStr[11]);
		record.setAddress2(stopStr[12]);
		record.setAddress3(stopStr[13]);
		record.setCity(stopStr[14]);
		record.setStateProvinceCode(stopStr[15]);
		record.setCountryCode(stopStr[16]);
		record.setZipPostalCode(stopStr[17]);
		record.setPhone(stopStr[18]);
		record.setIsVisitMonday(stopStr[19]);
		record.setIsVisitTuesday(stopStr[20]);
		record.setIsVisitWednesday(stopStr[21]);
		record.setIsVisitThursday(stopStr[22]);
		record.setIsVisitFriday(stopStr[23]);
		record.setIsVisitSaturday(stopStr[24]);
		record.setIsVisitSunday(stopStr[25]);
		record.setRequiredArrivalTimeHour(stopStr[26]);
		record.setRequiredArrivalTimeMinute(stopStr[27]);
		record.setRequiredDepartureTimeHour(stopStr[28]);
		record.setRequiredDepartureTimeMinute(stopStr[29]);
		record.setStopAlias(stopStr[30]);
		record.setRouteCode(stopStr[31]);
		record.setIsCountInventory(stopStr[32]);
		record.setIsStagingStop(stopStr[33]);
		// Fields the array does not carry get fixed values: the warehouse flag "0", and empty
		// strings for latitude, longitude and the do-not-visit flag. Other unset fields keep what
		// the MdmStopVo constructor gives them.
		record.setIsWarehouse("0");
		record.setLatitude("");
		record.setLongitude("");
		record.setIsDoNotVisit("");

		return record;
	}

	/**
	 * Matches on route_stop_seq alone, so this call can change stop_code, and every row with that
	 * sequence gets the same values. job_num and stop_swap are not written and keep their stored
	 * values.
	 */
	public MdmStopVo updateStopByRouteStopSeq(MdmStopVo mdmStopVo) {

		ContentValues values = new ContentValues();
		values.put("route_stop_seq", 		mdmStopVo.getRouteStopSeq());
		values.put("stop_code",	 		mdmStopVo.getStopCode());
		values.put("address_name", 		mdmStopVo.getAddressName());
		values.put("customer_code", 		mdmStopVo.getCustomerCode());
		values.put("destination_group", 	mdmStopVo.getDestinationGroup());
		values.put("info_message", 		mdmStopVo.getInfoMessage());
		values.put("info_message_2", 		mdmStopVo.getInfoMessage2());
		values.put("warning_message", 	mdmStopVo.getWarningMessage());
		values.put("warning_message_2", 	mdmStopVo.getWarningMessage2());
		values.put("is_additional_info_required",mdmStopVo.getAdditionalInfoRequired());
		values.put("is_signature_required",mdmStopVo.getSignatureRequired());
		values.put("last_scanned_package",mdmStopVo.getLastScannedPackage());
		values.put("image_path",mdmStopVo.getImagePath());
		values.put("additional_notes", mdmStopVo.getAdditionalNotes());
		values.put("address1", mdmStopVo.getAddress1());
		values.put("address2", mdmStopVo.getAddress2());
		values.put("address3", mdmStopVo.getAddress3());
		values.put("city", mdmStopVo.getCity());
		values.put("state_prov_code", mdmStopVo.getStateProvinceCode());
		values.put("country_code", mdmStopVo.getCountryCode());
		values.put("zip_postal_code", mdmStopVo.getZipPostalCode());
		values.put("phone", mdmStopVo.getPhone());
		values.put("is_visit_monday", mdmStopVo.getIsVisitMonday());
		values.put("is_visit_tuesday", mdmStopVo.getIsVisitTuesday());
		values.put("is_visit_wednesday", mdmStopVo.getIsVisitWednesday());
		values.put("is_visit_thursday", mdmStopVo.getIsVisitThursday());
		values.put("is_visit_friday", mdmStopVo.getIsVisitFriday());
		values.put("is_visit_saturday", mdmStopVo.getIsVisitSaturday());
		values.put("is_visit_sunday", mdmStopVo.getIsVisitSunday());
		values.put("required_arrival_time_hour", mdmStopVo.getRequiredArrivalTimeHour());
		values.put("required_arrival_time_minute", mdmStopVo.getRequiredArrivalTimeMinute());
		values.put("required_departure_time_hour", mdmStopVo.getRequiredDepartureTimeHour());
		values.put("required_departure_time_minute", mdmStopVo.getRequiredDepartureTimeMinute());
		values.put("stop_alias", mdmStopVo.getStopAlias());
		values.put("route_code", mdmStopVo.getRouteCode());
		values.put("is_count_inventory", mdmStopVo.getIsCountInventory());
		values.put("is_staging_stop", mdmStopVo.getIsStagingStop());
		values.put("is_warehouse", mdmStopVo.getIsWarehouse());
		values.put("reference_number", mdmStopVo.getReferenceNumber());
		values.put("weight", mdmStopVo.getWeight());
		values.put("comments", mdmStopVo.getComments());
		values.put("customer_name", mdmStopVo.getCustomerName());
		values.put("visit_count", mdmStopVo.getVisitCount());
		values.put("latitude", mdmStopVo.getLatitude());
		values.put("longitude", mdmStopVo.getLongitude());
		values.put("current_visit_id", mdmStopVo.getCurrentVisitId());
		values.put("contact", mdmStopVo.getContact());
		values.put("is_mandatory_visit", mdmStopVo.getIsMandatoryVisit());
		values.put("is_display_stop_card", mdmStopVo.getIsDisplayStopCard());
		values.put("is_marked_unvisited", mdmStopVo.getIsMarkedUnvisited());
		values.put("route_stop_instance_num", mdmStopVo.getRouteStopInstanceNumber());
		values.put("isDoNotVisit", mdmStopVo.getIsDoNotVisit());
		//Update Record.
		int updateId = database.update("stop", values,
				"route_stop_seq=? ",
				new String[] { mdmStopVo.getRouteStopSeq() });
		if (updateId < 1){
			mdmStopVo.addMessage("Error update STOP record.");
		}

		return mdmStopVo;
	}

	/**
	 * Both arguments are bound as strings. This is the same key pair
	 * updateStopWithSyncLogByInstanceNumber uses, so it reads back the row that update targets.
	 */
	public MdmStopVo getStopByRouteStopInstance(String stopCode,String routeInstanceNumber) {
		MdmStopVo mdmStopVo = null;

		Cursor cursor = null;
		try {
			cursor = database.query( "stop",
					allColumns, "stop_code=? AND "+
							"route_stop_instance_num=?",
					new String[] { stopCode,routeInstanceNumber }, null, null, null);

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				mdmStopVo = cursorToStop(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mdmStopVo;
	}

	/**
	 * Matches on the sequence alone and returns the first row or null; these are the same rows
	 * updateStopByRouteStopSeq writes.
	 */
	public MdmStopVo getStopByRouteStopSeq(String routeStopSeq) {
		MdmStopVo mdmStopVo = null;

		Cursor cursor = null;
		try {
			cursor = database.query("stop",
					allColumns, "route_stop_seq" + "=?", new String[]{routeStopSeq}, null, null, null);

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				mdmStopVo = cursorToStop(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mdmStopVo;
	}

	/**
	 * Uses the same key pair as deleteStop and updateStop, without the alias match that
	 * getStop(routeStopSeq, stopCode) adds.
	 */
	public MdmStopVo getStopByStopAndRouteStopSeq(String stopCode, String routeStopSeq) {
		MdmStopVo mdmStopVo = null;

		Cursor cursor = null;
		try {
			cursor = database.query( "stop",
					allColumns, "stop_code=? AND "+"route_stop_seq=?",
					new String[] { stopCode,routeStopSeq }, null, null, null);

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				mdmStopVo = cursorToStop(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mdmStopVo;
	}

	/**
	 * A null visit id skips the query and returns null. cursor then stays null, so the finally
	 * block has nothing to close.
	 */
	public MdmStopVo getStopByVisitId(String currentVisitId) {

		MdmStopVo mdmStopVo = null;
		Cursor cursor = null;
		try {
			if(currentVisitId != null) {
				cursor = database.query("stop",
						allColumns, "current_visit_id" + "=?", new String[]{currentVisitId}, null, null, null);

				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					mdmStopVo = cursorToStop(cursor);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mdmStopVo;
	}

	/**
	 * Keeps rows whose visit_count equals the bound "0" and whose is_marked_unvisited is 0, in
	 * numeric sequence order. Returns an empty list when none qualify.
	 */
	public List<MdmStopVo> getUnvisitedStops() {
		List<MdmStopVo> mdmStopVoList = new ArrayList<MdmStopVo>();
		Cursor cursor = null;
		try {
			cursor = database.query( "stop",
					allColumns,
					"visit_count=? and "+ "is_marked_unvisited=0",
					new String[] { "0" },
					null, null, "CAST(route_stop_seq AS REAL)");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmStopVo mdmStopVo = cursorToStop(cursor);
				mdmStopVoList.add(mdmStopVo);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mdmStopVoList;
	}

	/**
	 * activeStopSeq is concatenated into the SQL as Java prints a float (3.0f becomes "3.0") and
	 * compared with a strict <, so the active stop itself is left out. With unvisited sequences 1,
	 * 2, 3 and 4 and activeStopSeq 3, the result is stops 1 and 2.
	 */
	public List<MdmStopVo> getUnvisitedStopsBeforeSequence(float activeStopSeq) {
		List<MdmStopVo> mdmStopVoList = new ArrayList<MdmStopVo>();
		Cursor cursor = null;
		try {
			cursor = database.query( "stop",
					allColumns,
					"visit_count=?  and "+"is_marked_unvisited=0 and CAST("+"route_stop_seq"+
							" AS REAL)<" + activeStopSeq,
					new String[] { "0" },
					null, null, "CAST(route_stop_seq AS REAL)");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmStopVo mdmStopVo = cursorToStop(cursor);
				mdmStopVoList.add(mdmStopVo);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mdmStopVoList;
	}

	/**
	 * Same filter as getUnvisitedStopsBeforeSequence, but with > instead of <. With unvisited
	 * sequences 1, 2, 3 and 4 and activeStopSeq 3, it returns only stop 4, again leaving out the
	 * active stop.
	 */
	public List<MdmStopVo> getUnvisitedStopsBeforeSequenceForDynamicRoute(float activeStopSeq) {
		List<MdmStopVo> mdmStopVoList = new ArrayList<MdmStopVo>();
		Cursor cursor = null;
		try {
			cursor = database.query( "stop",
					allColumns,
					"visit_count=?  and "+"is_marked_unvisited=0 and CAST("+"route_stop_seq"+
							" AS REAL)>" + activeStopSeq,
					new String[] { "0" },
					null, null, "CAST(route_stop_seq AS REAL)");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MdmStopVo mdmStopVo = cursorToStop(cursor);
				mdmStopVoList.add(mdmStopVo);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mdmStopVoList;
	}
}
