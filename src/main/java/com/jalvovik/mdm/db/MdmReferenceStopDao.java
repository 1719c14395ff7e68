/*
 * Stores, updates, looks up and deletes rows of the reference_stop table through the database
 * handle inherited from MdmDataAccessObject, mapping each row to and from MdmReferenceStopVo.
 * Writes go either through ContentValues (insertStop, updateStop), where the database assigns the
 * key, or through a hand-built INSERT OR REPLACE statement (insertOrUpdateStop) that reuses the
 * key of a row already matching the stop code. Text placed into that statement, and into the
 * search queries, first passes through escapeJdbcSingleQuote. Reads share allColumns and
 * cursorToReferenceStop, which depend on the same column order. The three cursor methods return an
 * open cursor with an _id column that the caller must close, while every other read closes its own
 * cursor.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmReferenceStopVo;

import java.util.ArrayList;

/**
 * Every method relies on the inherited database field already being open; no method here opens or
 * closes it.
 */
public class MdmReferenceStopDao extends MdmDataAccessObject {

    /**
     * Column order is a contract: cursorToReferenceStop reads indexes 0 to 34 by position, and
     * insertOrUpdateStop lists allColumns[0] through allColumns[34] in the same order as its
     * VALUES. Adding, removing or reordering a name here must be mirrored in both places.
     */
    private final String[] allColumns = {"serial_id",
                                         "stop_code",
                                         "stop_alias",
                                         "destination_group",
                                         "info_message",
                                         "info_message_2",
                                         "warning_message",
                                         "warning_message_2",
                                         "is_additional_info_required",
                                         "is_signature_required",
                                         "address_name",
                                         "address1",
                                         "address2",
                                         "address3",
                                         "city",
                                         "state_prov_code",
                                         "country_code",
                                         "zip_postal_code",
                                         "phone",
                                         "is_visit_monday",
                                         "is_visit_tuesday",
                                         "is_visit_wednesday",
                                         "is_visit_thursday",
                                         "is_visit_friday",
                                         "is_visit_saturday",
                                         "is_visit_sunday",
                                         "is_count_inventory",
                                         "is_staging_stop",
                                         "is_warehouse",
                                         "modified_on",
                                         "contact",
                                         "is_synchronized",
                                         "latitude",
                                         "longitude",
                                         "is_mandatory_visit"};

    public MdmReferenceStopDao(Context context) {
        super(context);
    }

    /**
     * Matches on the value object's serial id only and ignores its other fields; returns the
     * number of rows removed, which is 0 when no row has that id.
     */
    public int deleteStop(MdmReferenceStopVo stop) {
        int result = database.delete("reference_stop", "serial_id=?", new String[]{String.valueOf(stop.getSerialId())});
        return result;
    }

    /**
     * A null where clause removes every row of reference_stop; the returned count is whatever
     * SQLiteDatabase.delete reports.
     */
    public int deleteAll() {
        int result = database.delete("reference_stop", null, null);
        return result;
    }

    /**
     * Writes every column except serial_id, so the database assigns the key, then copies that key
     * into the same object it returns. The argument is changed in place: a null stop code becomes
     * "" before writing, and a failed insert adds an error message to the object instead of
     * throwing.
     */
    public MdmReferenceStopVo insertStop(MdmReferenceStopVo pdaTask) {
        ContentValues values = new ContentValues();
        // This path never stores stop_code as NULL, and the caller's object keeps the ""
        // afterwards.
        if (pdaTask.getStopCode() == null) {
            pdaTask.setStopCode("");
        }
        values.put("stop_code", pdaTask.getStopCode());
        values.put("stop_alias", pdaTask.getStopAlias());
        values.put("destination_group", pdaTask.getDestinationGroup());
        values.put("info_message", pdaTask.getInfoMessage());
        values.put("info_message_2", pdaTask.getInfoMessage2());
        values.put("warning_message", pdaTask.getWarningMessage());
        values.put("warning_message_2", pdaTask.getWarningMessage2());
        values.put("is_additional_info_required", Integer.valueOf(pdaTask.getAdditionalInfoRequired()));
        values.put("is_signature_required", Integer.valueOf(pdaTask.getSignatureRequired()));
        values.put("address_name", pdaTask.getAddressName());
        values.put("address1", pdaTask.getAddress1());
        values.put("address2", pdaTask.getAddress2());
        values.put("address3", pdaTask.getAddress3());
        values.put("city", pdaTask.getCity());
        values.put("state_prov_code", pdaTask.getStateProvinceCode());
        values.put("country_code", pdaTask.getCountryCode());
        values.put("zip_postal_code", pdaTask.getZipPostalCode());
        values.put("phone", pdaTask.getPhone());
        values.put("is_visit_monday", pdaTask.getIsVisitMonday());
        values.put("is_visit_tuesday", pdaTask.getIsVisitTuesday());
        values.put("is_visit_wednesday", pdaTask.getIsVisitWednesday());
        values.put("is_visit_thursday", pdaTask.getIsVisitThursday());
        values.put("is_visit_friday", pdaTask.getIsVisitFriday());
        values.put("is_visit_saturday", pdaTask.getIsVisitSaturday());
        values.put("is_visit_sunday", pdaTask.getIsVisitSunday());
        values.put("is_count_inventory", pdaTask.getIsCountInventory());
        values.put("is_staging_stop", pdaTask.getIsStagingStop());
        values.put("is_warehouse", pdaTask.getIsWarehouse());
        values.put("modified_on", pdaTask.getModifiedOn());
        values.put("contact", pdaTask.getContact());
        // The boolean is stored as 1 or 0, matching cursorToReferenceStop, which treats only 1 as
        // synchronized.
        if(pdaTask.isSynchronized()) {
            values.put("is_synchronized", Integer.valueOf(1));
        } else {
            values.put("is_synchronized", Integer.valueOf(0));            
        }
        values.put("latitude", pdaTask.getLatitude());
        values.put("longitude", pdaTask.getLongitude());
        values.put("is_mandatory_visit", pdaTask.getIsMandatoryVisit());

        // insert returns -1 when the row could not be written and the new row id otherwise.
        long insertId = database.insert("reference_stop", null, values);
        if (insertId == -1) {
            pdaTask.addMessage("Error inserting REFERENCE_STOP record.");
        } else {
            // The returned object now carries its row id, so it can be passed straight to
            // updateStop or deleteStop.
            pdaTask.setSerialId(insertId);
        }
        return pdaTask;
    }

    /**
     * Writes the same column set as insertStop and locates the row by the object's serial id, so
     * that id must come from an earlier insert or read. Like insertStop, it changes a null stop
     * code to "" on the caller's object.
     */
    public MdmReferenceStopVo updateStop(MdmReferenceStopVo pdaTask) {
        ContentValues values = new ContentValues();
        if (pdaTask.getStopCode() == null) {
            pdaTask.setStopCode("");
        }
        values.put("stop_code", pdaTask.getStopCode());
        values.put("stop_alias", pdaTask.getStopAlias());
        values.put("destination_group", pdaTask.getDestinationGroup());
        values.put("info_message", pdaTask.getInfoMessage());
        values.put("info_message_2", pdaTask.getInfoMessage2());
        values.put("warning_message", pdaTask.getWarningMessage());
        values.put("warning_message_2", pdaTask.getWarningMessage2());
        values.put("is_additional_info_required", Integer.valueOf(pdaTask.getAdditionalInfoRequired()));
        values.put("is_signature_required", Integer.valueOf(pdaTask.getSignatureRequired()));
        values.put("address_name", pdaTask.getAddressName());
        values.put("address1", pdaTask.getAddress1());
        values.put("address2", pdaTask.getAddress2());
        values.put("address3", pdaTask.getAddress3());
        values.put("city", pdaTask.getCity());
        values.put("state_prov_code", pdaTask.getStateProvinceCode());
        values.put("country_code", pdaTask.getCountryCode());
        values.put("zip_postal_code", pdaTask.getZipPostalCode());
        values.put("phone", pdaTask.getPhone());
        values.put("is_visit_monday", pdaTask.getIsVisitMonday());
        values.put("is_visit_tuesday", pdaTask.getIsVisitTuesday());
        values.put("is_visit_wednesday", pdaTask.getIsVisitWednesday());
        values.put("is_visit_thursday", pdaTask.getIsVisitThursday());
        values.put("is_visit_friday", pdaTask.getIsVisitFriday());
        values.put("is_visit_saturday", pdaTask.getIsVisitSaturday());
        values.put("is_visit_sunday", pdaTask.getIsVisitSunday());
        values.put("is_count_inventory", pdaTask.getIsCountInventory());
        values.put("is_staging_stop", pdaTask.getIsStagingStop());
        values.put("is_warehouse", pdaTask.getIsWarehouse());
        values.put("modified_on", pdaTask.getModifiedOn());
        values.put("contact", pdaTask.getContact());
        if(pdaTask.isSynchronized()) {
            values.put("is_synchronized", Integer.valueOf(1));
        } else {
            values.put("is_synchronized", Integer.valueOf(0));            
        }
        values.put("latitude", pdaTask.getLatitude());
        values.put("longitude", pdaTask.getLongitude());
        values.put("is_mandatory_visit", pdaTask.getIsMandatoryVisit());
        
        // serial_id is not among the values, so the key of the matched row never changes here.
        int updates = database.update("reference_stop", values, "serial_id=?",
                                      new String[]{String.valueOf(pdaTask.getSerialId())});

        // Zero affected rows covers both an id that matches no row and a write that failed; both
        // add the same message.
        if (updates < 1) {
            pdaTask.addMessage("Error update REFERENCE_STOP record.");
        }
        return pdaTask;
    }
    
    /**
     * Upserts a stop keyed by its stop code. The serial_id value is a subquery returning the key
     * of an existing row whose stop_code or stop_alias equals this stop code, so a match keeps its
     * key and REPLACE overwrites that row; with no match the subquery yields NULL for serial_id.
     * Null text fields are written as '' and null flag fields as '0', unlike insertStop, which
     * passes nulls through. A null argument does nothing.
     */
    public void insertOrUpdateStop(MdmReferenceStopVo pdaTask) {
        if(pdaTask != null){
            // The column list follows allColumns order, and the VALUES below must keep exactly
            // that order, one value per column, 35 in all. For example, a stop code A'1 appears in
            // the statement as 'A''1'.
            String insertSQL = "INSERT OR REPLACE INTO " + 
                                "reference_stop" + 
                                "(" +
                                allColumns[0]+ "," +
                                allColumns[1]+ "," +
                                allColumns[2]+ "," +
                                allColumns[3]+ "," +
                                allColumns[4]+ "," +
                                allColumns[5]+ "," +
                                allColumns[6]+ "," +
                                allColumns[7]+ "," +
                                allColumns[8]+ "," +
                                allColumns[9]+ "," +
                                allColumns[10]+ "," +
                                allColumns[11]+ "," +
                                allColumns[12]+ "," +
                                allColumns[13]+ "," +
                                allColumns[14]+ "," +
                                allColumns[15]+ "," +
                                allColumns[16]+ "," +
                                allColumns[17]+ "," +
                                allColumns[18]+ "," +
                                allColumns[19]+ "," +
                                allColumns[20]+ "," +
                                allColumns[21]+ "," +
                                allColumns[22]+ "," +
                                allColumns[23]+ "," +
                                allColumns[24]+ "," +
                                allColumns[25]+ "," +
                                allColumns[26]+ "," +
                                allColumns[27]+ "," +
                                allColumns[28]+ "," +
                                allColumns[29]+ "," +
                                allColumns[30]+ "," +
                                allColumns[31]+ "," +
                                allColumns[32]+ "," +
                                allColumns[33]+ "," +
                                allColumns[34]+ ")" +
                                " VALUES " +
                                "((SELECT " + "serial_id" + " FROM " + "reference_stop" + 
                                " WHERE " + "stop_code" + "='" + (pdaTask.getStopCode()==null?"":escapeJdbcSingleQuote(pdaTask.getStopCode())) +"'"+
                                " OR " + "stop_alias" + "='" + escapeJdbcSingleQuote(pdaTask.getStopCode()) +"'), " + 
                                "'" + (pdaTask.getStopCode()==null?"":escapeJdbcSingleQuote(pdaTask.getStopCode())) + "'," + 
                                "'" + (pdaTask.getStopAlias()==null?"":escapeJdbcSingleQuote(pdaTask.getStopAlias())) + "'," + 
                                "'" + (pdaTask.getDestinationGroup()==null?"":escapeJdbcSingleQuote(pdaTask.getDestinationGroup())) + "'," + 
                                "'" + (pdaTask.getInfoMessage()==null?"":escapeJdbcSingleQuote(pdaTask.getInfoMessage())) + "'," + 
                                "'" + (pdaTask.getInfoMessage2()==null?"":escapeJdbcSingleQuote(pdaTask.getInfoMessage2())) + "'," + 
                                "'" + (pdaTask.getWarningMessage()==null?"":escapeJdbcSingleQuote(pdaTask.getWarningMessage())) + "'," + 
                                "'" + (pdaTask.getWarningMessage2()==null?"":escapeJdbcSingleQuote(pdaTask.getWarningMessage2())) + "'," + 
                                pdaTask.getAdditionalInfoRequired() + "," + 
                                pdaTask.getSignatureRequired() + "," + 
                                "'" + (pdaTask.getAddressName()==null?"":escapeJdbcSingleQuote(pdaTask.getAddressName())) + "'," + 
                                "'" + (pdaTask.getAddress1()==null?"":escapeJdbcSingleQuote(pdaTask.getAddress1())) + "'," + 
                                "'" + (pdaTask.getAddress2()==null?"":escapeJdbcSingleQuote(pdaTask.getAddress2())) + "'," + 
                                "'" + (pdaTask.getAddress3()==null?"":escapeJdbcSingleQuote(pdaTask.getAddress3())) + "'," + 
                                "'" + (pdaTask.getCity()==null?"":escapeJdbcSingleQuote(pdaTask.getCity())) + "'," +    
                                "'" + (pdaTask.getStateProvinceCode()==null?"":escapeJdbcSingleQuote(pdaTask.getStateProvinceCode())) + "'," +    
                                "'" + (pdaTask.getCountryCode()==null?"":escapeJdbcSingleQuote(pdaTask.getCountryCode())) + "'," + 
                                "'" + (pdaTask.getZipPostalCode()==null?"":escapeJdbcSingleQuote(pdaTask.getZipPostalCode())) + "'," +   
                                "'" + (pdaTask.getPhone()==null?"":escapeJdbcSingleQuote(pdaTask.getPhone())) + "'," +
                                "'" + (pdaTask.getIsVisitMonday()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsVisitMonday())) + "'," + 
                                "'" + (pdaTask.getIsVisitTuesday()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsVisitTuesday())) + "'," + 
                                "'" + (pdaTask.getIsVisitWednesday()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsVisitWednesday())) + "'," + 
                                "'" + (pdaTask.getIsVisitThursday()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsVisitThursday())) + "'," + 
                                "'" + (pdaTask.getIsVisitFriday()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsVisitFriday())) + "'," + 
                                "'" + (pdaTask.getIsVisitSaturday()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsVisitSaturday())) + "'," + 
                                "'" + (pdaTask.getIsVisitSunday()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsVisitSunday())) + "'," +
                                "'" + (pdaTask.getIsCountInventory()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsCountInventory())) + "'," + 
                                "'" + (pdaTask.getIsStagingStop()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsStagingStop())) + "'," + 
                                "'" + (pdaTask.getIsWarehouse()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsWarehouse())) + "'," + 
                                "'" + (pdaTask.getModifiedOn()==null?"":escapeJdbcSingleQuote(pdaTask.getModifiedOn())) + "'," + 
                                "'" + (pdaTask.getContact()==null?"":escapeJdbcSingleQuote(pdaTask.getContact())) + "'," + 
                                (pdaTask.isSynchronized() ? 1 : 0) + "," +
                                "'" + (pdaTask.getLatitude()==null?"":escapeJdbcSingleQuote(pdaTask.getLatitude())) + "'," +
                                "'" + (pdaTask.getLongitude()==null?"":escapeJdbcSingleQuote(pdaTask.getLongitude())) + "'," +
                                "'" + (pdaTask.getIsMandatoryVisit()==null?"0":escapeJdbcSingleQuote(pdaTask.getIsMandatoryVisit())) + "'" +
                                ")";
            // execSQL returns nothing, so unlike insertStop this method cannot tell whether a row
            // was added or replaced, and the object's serial id is left as it was.
            database.execSQL(insertSQL);
        }
    }
    /**
     * Doubles each single quote so the text can sit inside a quoted SQL literal, e.g. x'y becomes
     * x''y. A string with no quote, or null, is returned as the same reference, and the builder is
     * used only when a quote is present.
     */
    public String escapeJdbcSingleQuote(String sqlStatement) {
        
        String resultStmt = sqlStatement;
        if (sqlStatement != null && sqlStatement.contains("'")) {
            StringBuilder builder = new StringBuilder();
            char currChar;
            for (int i = 0; i < sqlStatement.length(); i++) {
                currChar = sqlStatement.charAt(i);
                if (currChar == '\'') {
                    builder.append("''");
                } else {
                    builder.append(currChar);
                }
            }
            
            resultStmt = builder.toString();
        }
        return resultStmt;
    }
    /**
     * Binds the same code to both placeholders, so a match on either column counts. The break
     * makes the loop act as an if: the first row the query yields is returned, or null when
     * nothing matches. No sort order is given, so when several rows match, SQLite decides which
     * one comes back.
     */
    public MdmReferenceStopVo getStopByStopCodeOrAlias(String code) {
        MdmReferenceStopVo stop = null;
        Cursor cursor = null;
        try {
            cursor =
                    database.query("reference_stop", allColumns, "stop_code=? OR stop_alias=?", new String[]{code, code},
                                   null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stop = cursorToReferenceStop(cursor);
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stop;
    }
    
    /**
     * Same lookup as getStopByStopCodeOrAlias, but stop_alias is not consulted.
     */
    public MdmReferenceStopVo getStopByStopCodeOnly(String code) {
        MdmReferenceStopVo stop = null;
        Cursor cursor = null;
        try {
            cursor =
                    database.query("reference_stop", allColumns, "stop_code=?", new String[]{code},
                                   null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stop = cursorToReferenceStop(cursor);
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stop;
    }

    /**
     * Looks up by the key that insertStop assigns; returns null for an unknown id.
     */
    public MdmReferenceStopVo getStopById(long id) {
        MdmReferenceStopVo stop = null;
        Cursor cursor = null;
        try {
            cursor =
                    database.query("reference_stop", allColumns, "serial_id=?", new String[]{String.valueOf(id)},
                                   null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stop = cursorToReferenceStop(cursor);
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stop;
    }

    /**
     * Returns every row sorted by stop_code; an empty table gives an empty list, never null. The
     * finally block closes the cursor even if mapping a row throws.
     */
    public ArrayList<MdmReferenceStopVo> getAllStops() {
        ArrayList<MdmReferenceStopVo> stops = new ArrayList<MdmReferenceStopVo>();

        Cursor cursor = null;
        try {
            cursor = database.query("reference_stop", allColumns, null, null, null, null, "stop_code");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MdmReferenceStopVo task = cursorToReferenceStop(cursor);
                stops.add(task);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stops;
    }

    /**
     * serial_id is aliased as _id because Android's CursorAdapter requires a column by that name.
     * A null or empty search returns every row. Otherwise the escaped term is wrapped in % so it
     * matches anywhere inside any of the six text columns; for example, "12" matches an address1
     * of "112 Main". The caller owns and must close the returned cursor.
     */
    public Cursor getAllStopsCursor(String searchFor) {
        String sqlString = null;
        if (searchFor != null && !searchFor.isEmpty()) {
            // Escaping keeps a quote in the search text from ending the LIKE literal early.
            String _searchFor = escapeJdbcSingleQuote(searchFor);
            sqlString = "SELECT DISTINCT serial_id AS _id, " +
                        "stop_code, " +
                        "stop_alias, " +
                        "address_name, " +
                        "address1, " +
                        "contact, " +
                        "phone " +  
                        "FROM reference_stop " + 
                        "WHERE stop_code LIKE '%" + _searchFor + "%' " +
                        "OR stop_alias LIKE '%" + _searchFor + "%' " +
                        "OR address_name LIKE '%" + _searchFor + "%' " + 
                        "OR address1 LIKE '%" + _searchFor + "%' " +
                        "OR contact LIKE '%" + _searchFor + "%' " +
                        "OR phone LIKE '%" + _searchFor + "%' " +
                        "ORDER BY stop_code";

        } else {
            sqlString = "SELECT DISTINCT serial_id AS _id, " + 
                        "stop_code, " + 
                        "stop_alias, " + 
                        "address_name, " + 
                        "address1, " + 
                        "contact, " +
                        "phone " +  
                        "FROM reference_stop " + 
                        "ORDER BY stop_code";
        }

        Cursor cursor = database.rawQuery(sqlString, null);
        return cursor;
    }
    
    /**
     * Yields one row per distinct address_name, and the name itself also serves as _id; a search
     * narrows the result by substring on address_name only. The caller must close the cursor.
     */
    public Cursor getAllAddressNamesCursor(String searchFor) {
        String sqlString = null;
        if (searchFor != null && !searchFor.isEmpty()) {
            String _searchFor = escapeJdbcSingleQuote(searchFor);
            sqlString = "SELECT DISTINCT address_name AS _id, " +
                        "address_name " +
                        "FROM reference_stop " + 
                        "WHERE address_name LIKE '%" + _searchFor + "%' " +
                        "ORDER BY address_name";
        } else {
            sqlString = "SELECT DISTINCT address_name AS _id, " + 
                        "address_name " + 
                        "FROM reference_stop " + 
                        "ORDER BY address_name";
        }

        Cursor cursor = database.rawQuery(sqlString, null);
        return cursor;
    }
    
    /**
     * Follows the same pattern as getAllAddressNamesCursor, applied to address1.
     */
    public Cursor getAllAddressOneCursor(String searchFor) {
        String sqlString = null;
        if (searchFor != null && !searchFor.isEmpty()) {
            String _searchFor = escapeJdbcSingleQuote(searchFor);
            sqlString = "SELECT DISTINCT address1 AS _id, " +
                        "address1 " +
                        "FROM reference_stop " + 
                        "WHERE address1 LIKE '%" + _searchFor + "%' " +
                        "ORDER BY address1";
        } else {
            sqlString = "SELECT DISTINCT address1 AS _id, " + 
                        "address1 " + 
                        "FROM reference_stop " + 
                        "ORDER BY address1";
        }

        Cursor cursor = database.rawQuery(sqlString, null);
        return cursor;
    }

    /**
     * Reads by position, so the cursor must have been built from allColumns; a cursor with other
     * columns, such as the one from getAllStopsCursor, would fill the wrong fields.
     * is_synchronized maps to true only for the value 1, and 0 or any other number gives false.
     */
    private MdmReferenceStopVo cursorToReferenceStop(Cursor cursor) {
        MdmReferenceStopVo stop = new MdmReferenceStopVo();
        stop.setSerialId(cursor.getLong(0));
        stop.setStopCode(cursor.getString(1));
        stop.setStopAlias(cursor.getString(2));
        stop.setDestinationGroup(cursor.getString(3));
        stop.setInfoMessage(cursor.getString(4));
        stop.setInfoMessage2(cursor.getString(5));
        stop.setWarningMessage(cursor.getString(6));
        stop.setWarningMessage2(cursor.getString(7));
        stop.setAdditionalInfoRequired(cursor.getInt(8));
        stop.setSignatureRequired(cursor.getInt(9));
        stop.setAddressName(cursor.getString(10));
        stop.setAddress1(cursor.getString(11));
        stop.setAddress2(cursor.getString(12));
        stop.setAddress3(cursor.getString(13));
        stop.setCity(cursor.getString(14));
        stop.setStateProvinceCode(cursor.getString(15));
        stop.setCountryCode(cursor.getString(16));
        stop.setZipPostalCode(cursor.getString(17));
        stop.setPhone(cursor.getString(18));
        stop.setIsVisitMonday(cursor.getString(19));
        stop.setIsVisitTuesday(cursor.getString(20));
        stop.setIsVisitWednesday(cursor.getString(21));
        stop.setIsVisitThursday(cursor.getString(22));
        stop.setIsVisitFriday(cursor.getString(23));
        stop.setIsVisitSaturday(cursor.getString(24));
        stop.setIsVisitSunday(cursor.getString(25));
        stop.setIsCountInventory(cursor.getString(26));
        stop.setIsStagingStop(cursor.getString(27));
        stop.setIsWarehouse(cursor.getString(28));
        stop.setModifiedOn(cursor.getString(29));
        stop.setContact(cursor.getString(30));
        int isSynchronizedInteger = cursor.getInt(31);
        boolean isSync = false;
        if(isSynchronizedInteger == 1) {
            isSync = true;
        } else {
            isSync = false;
        }
        stop.setIsSynchronized(isSync);
        stop.setLatitude(cursor.getString(32));
        stop.setLongitude(cursor.getString(33));
        stop.setIsMandatoryVisit(cursor.getString(34));
        
        return stop;
    }
    
    /**
     * Returns the modified_on text of the newest row, or null when the table is empty. "LIMIT 1"
     * is carried inside the orderBy argument, which query places after ORDER BY, so at most one
     * row comes back and the loop runs once. Sorting on datetime(modified_on) orders by parsed
     * time rather than by raw text; values datetime cannot parse become NULL, and NULLs sort last
     * when descending.
     */
    public String getLatestModifiedOn() {
        String stateTag = null;
        Cursor cursor = null;
        try {
            cursor = database.query("reference_stop", new String[]{"modified_on",}, null, null, null,
                                    null, "datetime(modified_on) DESC LIMIT 1");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stateTag = cursor.getString(0);
                cursor.moveToNext();
            }
        } finally {
            if(cursor!=null) {
                cursor.close();                
            }
        }
        return stateTag;
    }
    
    /**
     * Returns the first row whose modified_on is NULL or empty. It returns null when no such row
     * exists or when the table has not been created yet. insertOrUpdateStop writes '' for a
     * missing modified date, so rows it stored that way qualify. Calling tableExists first keeps
     * the query from throwing before the schema exists.
     */
    public MdmReferenceStopVo getIncompleteReferenceStop() {
        MdmReferenceStopVo stop = null;
        Cursor cursor = null;
        if(tableExists()) {
            try {
                cursor = database.query("reference_stop", allColumns, "modified_on IS NULL OR modified_on=''", null, null,
                                    null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    stop = cursorToReferenceStop(cursor);
                    break;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return stop;
    }
    
    /**
     * Looks for reference_stop among the table entries listed in sqlite_master; any returned row
     * means the table exists.
     */
    public boolean tableExists() {
        boolean isTableExists = false;
        Cursor cursor = null;
        try {
            cursor = 
            database.query("sqlite_master", new String[]{"name"}, "type='table' AND name='reference_stop'", null, null, null, null);
            
            int tableCount = cursor.getCount();
            if(tableCount > 0) {
                isTableExists = true;
            } else {
                isTableExists = false;
            }
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return isTableExists;
    }
    
    /**
     * Returns the unsynchronized rows that have a non-empty address_name, or an empty list when
     * the table does not exist. A NULL address_name makes <> '' evaluate to NULL, so those rows
     * are excluded too. cleanReferenceStops deletes exactly the unsynchronized rows that this
     * query leaves out.
     */
    public ArrayList<MdmReferenceStopVo> getUnsynchronizedReferenceStops() {
        ArrayList<MdmReferenceStopVo>  stops = new ArrayList<MdmReferenceStopVo>();
        Cursor cursor = null;
        try {
            if(tableExists()) {
                cursor = database.query("reference_stop", allColumns, "is_synchronized=0 AND address_name<>''", null, null, null, null);
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    MdmReferenceStopVo referenceStop = cursorToReferenceStop(cursor);
                    stops.add(referenceStop);
                    cursor.moveToNext();
                }
               cursor.close();
            }
        } finally {
            if(cursor != null)  {
                cursor.close();
            }
        }
        return stops;
    }
    
    /**
     * Deletes unsynchronized rows whose address_name is NULL or empty and returns how many were
     * removed; synchronized rows are kept whatever their address.
     */
    public int cleanReferenceStops() {
        int count = 0;
        count = database.delete("reference_stop", "is_synchronized=0 AND (address_name IS NULL OR address_name='')", null);
        return count;
    }
}
