/*
 * Stores will-call stop records in the will_call_stop table, converting between table rows,
 * MdmWillCallStopVo objects and, through stringArrayToStop, arrays of text tokens.
 * insertOrUpdateStop wraps a lookup by stop code and then insertStop or updateStop in one
 * transaction that commits only when the vo comes back without messages. The single-row writes
 * signal failure by adding a message to the vo rather than throwing, which is what lets that
 * transaction decide whether to commit. Reads project allColumns and cursorToStop maps each row by
 * position.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmWillCallStopVo;

import java.util.ArrayList;
import java.util.List;

public class MdmWillCallStopDao extends MdmDataAccessObject {

    /**
     * Order must match the indexes in cursorToStop: 0 is the stop code, 12 the package count read
     * as an int, 13 the contact.
     */
    private String[] allColumns = { "stop_code", "address_name",
            "address1", "address2", "address3",
            "city", "state_prov_code", "country_code",
            "zip_postal_code", "phone", "fax",
            "email", "will_call_pkg_count", "contact"
    };

    public MdmWillCallStopDao(Context context) {
        super(context);
    }

    /**
     * Inserts or updates a record in the WILL_CALL_STOP table within a transaction
     * 
     * @param stopVo
     *            MdmWillCallStopVo to insert
     * @return WILL_CALL_STOP vo will be returned with success or fail
     */
    public MdmWillCallStopVo insertOrUpdateStop(MdmWillCallStopVo stopVo) {
        MdmWillCallStopVo returnValue = null;
        try {
            // The stop is updated when its code already exists, otherwise inserted, inside this transaction.
            database.beginTransaction();

            if (getFirstStop(stopVo.getStopCode()) != null) {
                returnValue = updateStop(stopVo);
            } else {
                returnValue = insertStop(stopVo);
            }

            // Commits only when the returned vo carries no messages. Otherwise endTransaction in
            // the finally block rolls the write back.
            if (!returnValue.areMessages()) {
                database.setTransactionSuccessful();
            }
        } finally {
            // Runs even when an exception escapes the lookup or the write; since
            // setTransactionSuccessful was not reached in that case, the transaction is rolled
            // back and the exception propagates.
            database.endTransaction();
        }
        return returnValue;
    }

    /**
     * Delete a WILL_CALL_STOP record
     * 
     * @param vo
     * @return
     */
    public int deleteStop(MdmWillCallStopVo vo) {
        // Only the vo's stop code is used and its other fields are ignored. Returns the count of
        // rows removed, zero when the code is absent.
        return database.delete("will_call_stop", "stop_code=?", new String[] {
            vo.getStopCode()
        });
    }

    /**
     * Delete all the entries from the WILL_CALL_STOP table
     * 
     * @return
     */
    public int deleteAllStops() {
        // The "1" where clause matches all rows, so the table is cleared and the removed-row count
        // is returned.
        return database.delete("will_call_stop", "1", null);
    }

    /**
     * Inserts a new WILL_CALL_STOP record into MDM
     * 
     * @param stopVo
     *            MdmWillCallStopVo to insert
     * @return MdmWillCallStopVo returned. Check messages for error.
     */
    public MdmWillCallStopVo insertStop(MdmWillCallStopVo stopVo) {
        ContentValues values = new ContentValues();
        values.put("stop_code", stopVo.getStopCode());
        values.put("address_name", stopVo.getAddressName());
        values.put("address1", stopVo.getAddress1());
        values.put("address2", stopVo.getAddress2());
        values.put("address3", stopVo.getAddress3());
        values.put("city", stopVo.getCity());
        values.put("state_prov_code", stopVo.getStateProvinceCode());
        values.put("country_code", stopVo.getCountryCode());
        values.put("zip_postal_code", stopVo.getZipPostalCode());
        values.put("phone", stopVo.getPhone());
        values.put("fax", stopVo.getFax());
        values.put("email", stopVo.getEmail());
        values.put("will_call_pkg_count", stopVo.getWillCallPkgCount());
        values.put("contact", stopVo.getContact());

        // insert returns -1 on failure such as a constraint violation; the message added then
        // makes insertOrUpdateStop skip its commit.
        long insertId = database.insert("will_call_stop", null, values);
        if (insertId == -1) {
            stopVo.addMessage("Error inserting STOP record.");
        }
        return stopVo;
    }

    /**
     * Updates a WILL_CALL_STOP record
     * 
     * @param stopVo
     *            MdmWillCallStopVo to update
     * @return MdmWillCallStopVo returned with success/fail. Check messages for failure.
     */
    public MdmWillCallStopVo updateStop(MdmWillCallStopVo stopVo) {
        ContentValues values = new ContentValues();
        values.put("stop_code", stopVo.getStopCode());
        values.put("address_name", stopVo.getAddressName());
        values.put("address1", stopVo.getAddress1());
        values.put("address2", stopVo.getAddress2());
        values.put("address3", stopVo.getAddress3());
        values.put("city", stopVo.getCity());
        values.put("state_prov_code", stopVo.getStateProvinceCode());
        values.put("country_code", stopVo.getCountryCode());
        values.put("zip_postal_code", stopVo.getZipPostalCode());
        values.put("phone", stopVo.getPhone());
        values.put("fax", stopVo.getFax());
        values.put("email", stopVo.getEmail());
        values.put("will_call_pkg_count", stopVo.getWillCallPkgCount());
        values.put("contact", stopVo.getContact());

        // Matches on the vo's stop code and rewrites that same code, so the key is unchanged; zero
        // rows updated is treated as failure and adds a message.
        int rows = database.update("will_call_stop", values, "stop_code=?",
                new String[] {
                    stopVo.getStopCode()
                });
        if (rows < 1) {
            stopVo.addMessage("Error update STOP record.");
        }
        return stopVo;
    }

    /**
     * Returns a WILL_CALL_STOP record
     * 
     * @param stopCode
     * @return
     */
    public MdmWillCallStopVo getFirstStop(String stopCode) {
        MdmWillCallStopVo returnValue = null;
        Cursor cursor = null;
        try {
            cursor = database.query("will_call_stop", allColumns, "stop_code=?",
                    new String[] {
                        stopCode
                    }, null, null, null);
            // The break limits this to the first matching row; no match returns null, which
            // insertOrUpdateStop uses to choose insert over update.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                returnValue = cursorToStop(cursor);
                break;
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return returnValue;
    }

    /**
     * Returns a list of all WILL_CALL_STOP records in the MDM
     * 
     * @return
     */
    public List<MdmWillCallStopVo> getAllStops() {
        List<MdmWillCallStopVo> returnValue = new ArrayList<MdmWillCallStopVo>();
        Cursor cursor = null;
        try {
            // Every row is read with no ordering requested; an empty table yields an empty list,
            // never null.
            cursor = database.query("will_call_stop", allColumns, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MdmWillCallStopVo mdmWillCallStopVo = cursorToStop(cursor);
                returnValue.add(mdmWillCallStopVo);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return returnValue;
    }

    /**
     * Retrieves the first WILL_CALL_STOP record
     * 
     * @return
     */
    public MdmWillCallStopVo getFirstStop() {
        MdmWillCallStopVo returnValue = null;
        // Maps every row through getAllStops and takes index 0; since no order is requested, which
        // row counts as first is whatever SQLite returns, and an empty table gives null.
        List<MdmWillCallStopVo> allStops = getAllStops();
        if (allStops.size() > 0)
            returnValue = allStops.get(0);
        return returnValue;
    }

    /**
     * Expects a cursor on a row of a query projecting allColumns in its declared order; only index
     * 12 is read as an int.
     */
    private MdmWillCallStopVo cursorToStop(Cursor cursor) {
        MdmWillCallStopVo returnVo = new MdmWillCallStopVo();
        returnVo.setStopCode(cursor.getString(0));
        returnVo.setAddressName(cursor.getString(1));
        returnVo.setAddress1(cursor.getString(2));
        returnVo.setAddress2(cursor.getString(3));
        returnVo.setAddress3(cursor.getString(4));
        returnVo.setCity(cursor.getString(5));
        returnVo.setStateProvinceCode(cursor.getString(6));
        returnVo.setCountryCode(cursor.getString(7));
        returnVo.setZipPostalCode(cursor.getString(8));
        returnVo.setPhone(cursor.getString(9));
        returnVo.setFax(cursor.getString(10));
        returnVo.setEmail(cursor.getString(11));
        returnVo.setWillCallPkgCount(cursor.getInt(12));
        returnVo.setContact(cursor.getString(13));
        return returnVo;
    }

    /**
     * Reads fixed positions from a token array, so it needs at least 19 entries or throws
     * ArrayIndexOutOfBoundsException. Tokens 0 and 3 through 10 are skipped, and fax, email,
     * package count and contact are not set here. For example tokens[1] becomes the stop code,
     * tokens[2] the address name and tokens[11] to tokens[13] the three address lines.
     */
    public static MdmWillCallStopVo stringArrayToStop(String[] tokens) {
        MdmWillCallStopVo returnVo = new MdmWillCallStopVo();
        returnVo.setStopCode(tokens[1]);
        returnVo.setAddressName(tokens[2]);
        returnVo.setAddress1(tokens[11]);
        returnVo.setAddress2(tokens[12]);
        returnVo.setAddress3(tokens[13]);
        returnVo.setCity(tokens[14]);
        returnVo.setStateProvinceCode(tokens[15]);
        returnVo.setCountryCode(tokens[16]);
        returnVo.setZipPostalCode(tokens[17]);
        returnVo.setPhone(tokens[18]);
        return returnVo;
    }
}
