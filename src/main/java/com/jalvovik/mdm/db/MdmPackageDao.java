/*
 * Reads and writes rows of the SQLite "package" table, turning each row into an MdmPackageVo and
 * back. Writes go through insertPackage and updatePackage, which map every Vo field to a column
 * and report failure by adding a message to the same Vo rather than by throwing. Reads build one
 * filtered query and pass the cursor through getPackageListFromCursor and cursorToPackage, which
 * depend on allColumns keeping a fixed column order. Most list methods count their first result
 * and, above QUERY_PACKAGE_LIMIT rows, re-run the query in pages. The sort-area list methods
 * instead take a caller offset and return pages of PROCESS_PACKAGE_LIMIT rows.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Dao class to do CRUD operation on the package table
 */
public class MdmPackageDao extends MdmDataAccessObject {

    /**
     * Flag value held as text. isMultipleStopsInSortAreaOrDoesNotMatchStopCode reads is_pickup and
     * is_pickup_completed with getString, and SQLite returns an integer 1 in those columns as the
     * string "1", so it compares equal to this constant.
     */
    private static final String IS_PACKAGE_PICKUP = "1";
    /**
     * Row count above which the list methods stop reading their first cursor and re-query in pages
     * of this size. A result of exactly 2000 rows is still read in one pass; 2001 rows give two
     * pages.
     */
    private static final int QUERY_PACKAGE_LIMIT = 2000;
    /**
     * Page size for the sort-area list methods when the caller passes an offset. It is public so
     * callers can step the offset by it: offsets 0, 100 and 200 return rows 1-100, 101-200 and
     * 201-300 of the tracking-number order.
     */
    public static final int PROCESS_PACKAGE_LIMIT = 100;

    /**
     * Projection for every full-row query. cursorToPackage reads by position, so index 0 is
     * tracking_number and index 29 is signature_type. Adding, removing or reordering a name here
     * shifts every later index, so cursorToPackage must change with it, and insertPackage and
     * updatePackage write the same column names.
     */
    private String[] allColumns = {
            "tracking_number",
            "is_pickup",
            "is_requested",
            "originating_stop",
            "destination_stop",
            "last_scanned_date_time",
            "last_scanned_stop",
            "on_truck",
            "next_stop",
            "reference_number",
            "weight",
            "notes",
            "image_path",
            "sort_area",
            "manifest_number",
            "package_id",
            "current_stop",
            "delivery_comment",
            "delivery_type",
            "job_num",
            "outer_sort_area",
            "is_pickup_completed",
            "previous_last_scanned_date_time",
            "previous_last_scanned_stop",
            "last_scanned_event",
            "previous_last_scanned_event",
            "staging_location",
            "is_marked_missed",
            "last_scanned_visit_id",
            "signature_type"};


    /**
     * Passes the context to MdmDataAccessObject; the inherited database field that every method
     * here queries comes from that superclass.
     */
    public MdmPackageDao(Context context) {
        super(context);
    }

    /**
     * Removes the rows whose tracking_number matches and returns how many were removed, so 0 means
     * there was no match. The value is bound as a parameter, so quotes in it need no escaping.
     */
    public int deletePackage(String trackingNumber) {
        return database.delete("package",
                "tracking_number=?", new String[]{trackingNumber});
    }

    /**
     * A where clause of "1" matches every row, and unlike a null clause it makes
     * SQLiteDatabase.delete return the number of rows removed instead of 0.
     */
    public int deleteAllPackages() {
        return database.delete("package",
                "1", null);
    }

    /**
     * Copies each Vo field into its column and inserts one row. The same Vo is always returned, so
     * failure shows only as the message added to it; callers must check its messages, not test the
     * return value for null.
     */
    public MdmPackageVo insertPackage(MdmPackageVo mdmPackageVo) {
        ContentValues packageValues = new ContentValues();

        packageValues.put("tracking_number",
                mdmPackageVo.getTrackingNumber());
        packageValues.put("is_pickup", mdmPackageVo.getIsPickup());
        packageValues.put("is_requested",
                mdmPackageVo.getIsRequested());
        packageValues.put("originating_stop",
                mdmPackageVo.getOriginatingStop());
        packageValues.put("destination_stop",
                mdmPackageVo.getDestinationStop());
        // Dates are stored as epoch milliseconds, and a null date is stored as SQL NULL. When
        // reading back, cursorToPackage rebuilds a date only from a value above zero.
        packageValues.put("last_scanned_date_time",
                (mdmPackageVo.getLastScannedDateTime() != null) ?
                        mdmPackageVo.getLastScannedDateTime().getTime() : null);
        packageValues.put("last_scanned_stop",
                mdmPackageVo.getLastScannedStop());
        packageValues.put("on_truck", mdmPackageVo.getOnTruck());
        packageValues.put("next_stop", mdmPackageVo.getNextStop());
        packageValues.put("reference_number",
                mdmPackageVo.getReferenceNumber());
        packageValues.put("weight", mdmPackageVo.getWeight());
        packageValues.put("notes", mdmPackageVo.getNotes());
        packageValues.put("image_path", mdmPackageVo.getImagePath());
        packageValues.put("sort_area", mdmPackageVo.getSortArea());
        packageValues.put("manifest_number",
                mdmPackageVo.getManifestNumber());
        packageValues.put("package_id", mdmPackageVo.getPackageId());
        packageValues.put("current_stop",
                mdmPackageVo.getCurrentStop());
        packageValues.put("delivery_comment",
                mdmPackageVo.getDeliveryComment());
        packageValues.put("delivery_type",
                mdmPackageVo.getDeliveryType());
        packageValues.put("job_num", mdmPackageVo.getJobNumber());
        packageValues.put("outer_sort_area",
                mdmPackageVo.getOuterSortArea());
        packageValues.put("is_pickup_completed",
                mdmPackageVo.getIsPickupCompleted());
        packageValues.put(
                "previous_last_scanned_date_time",
                (mdmPackageVo.getPreviousLastScannedDateTime() != null) ? mdmPackageVo
                        .getPreviousLastScannedDateTime().getTime() : null);
        packageValues.put(
                "previous_last_scanned_stop",
                mdmPackageVo.getPreviousLastScannedStop());
        packageValues.put(
                "last_scanned_event",
                mdmPackageVo.getLastScannedEvent());
        packageValues.put(
                "previous_last_scanned_event",
                mdmPackageVo.getPreviousLastScannedEvent());
        packageValues.put("staging_location",
                mdmPackageVo.getStagingLocation());
        packageValues.put("is_marked_missed",
                mdmPackageVo.getIsMarkedMissed());
        packageValues.put("last_scanned_visit_id",
                mdmPackageVo.getLastScannedVisitId());
        packageValues.put("signature_type",
                mdmPackageVo.getSignatureType());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on a constraint violation, instead of throwing.
        long insertId = database.insert("package", null, packageValues);

        // Only the -1 case is acted on. The generated row id is not copied into the Vo.
        if(insertId == -1){
            mdmPackageVo.addMessage("Error inserting PACKAGE record.");
        }
        return mdmPackageVo;
    }

    /**
     * Writes every column of the row found by the Vo's tracking number, so null fields in the Vo
     * clear the stored values; there is no partial update. tracking_number is written with the
     * same value it is matched on, so the key cannot be changed here.
     */
    public MdmPackageVo updatePackage(MdmPackageVo mdmPackageVo) {
        ContentValues packageValues = new ContentValues();

        packageValues.put("tracking_number",
                mdmPackageVo.getTrackingNumber());
        packageValues.put("is_pickup", mdmPackageVo.getIsPickup());
        packageValues.put("is_requested",
                mdmPackageVo.getIsRequested());
        packageValues.put("originating_stop",
                mdmPackageVo.getOriginatingStop());
        packageValues.put("destination_stop",
                mdmPackageVo.getDestinationStop());
        packageValues.put("last_scanned_date_time",
                (mdmPackageVo.getLastScannedDateTime() != null) ?
                        mdmPackageVo.getLastScannedDateTime().getTime() : null);
        packageValues.put("last_scanned_stop",
                mdmPackageVo.getLastScannedStop());
        packageValues.put("on_truck", mdmPackageVo.getOnTruck());
        packageValues.put("next_stop", mdmPackageVo.getNextStop());
        packageValues.put("reference_number",
                mdmPackageVo.getReferenceNumber());
        packageValues.put("weight", mdmPackageVo.getWeight());
        packageValues.put("notes", mdmPackageVo.getNotes());
        packageValues.put("image_path", mdmPackageVo.getImagePath());
        packageValues.put("sort_area", mdmPackageVo.getSortArea());
        packageValues.put("manifest_number",
                mdmPackageVo.getManifestNumber());
        packageValues.put("package_id", mdmPackageVo.getPackageId());
        packageValues.put("current_stop",
                mdmPackageVo.getCurrentStop());
        packageValues.put("delivery_comment",
                mdmPackageVo.getDeliveryComment());
        packageValues.put("delivery_type",
                mdmPackageVo.getDeliveryType());
        packageValues.put("job_num", mdmPackageVo.getJobNumber());
        packageValues.put("outer_sort_area",
                mdmPackageVo.getOuterSortArea());
        packageValues.put("is_pickup_completed",
                mdmPackageVo.getIsPickupCompleted());
        packageValues.put(
                "previous_last_scanned_date_time",
                (mdmPackageVo.getPreviousLastScannedDateTime() != null) ? mdmPackageVo
                        .getPreviousLastScannedDateTime().getTime() : null);
        packageValues.put(
                "previous_last_scanned_stop",
                mdmPackageVo.getPreviousLastScannedStop());
        packageValues.put(
                "last_scanned_event",
                mdmPackageVo.getLastScannedEvent());
        packageValues.put(
                "previous_last_scanned_event",
                mdmPackageVo.getPreviousLastScannedEvent());
        packageValues.put("staging_location",
                mdmPackageVo.getStagingLocation());
        packageValues.put("is_marked_missed",
                mdmPackageVo.getIsMarkedMissed());
        packageValues.put("last_scanned_visit_id",
                mdmPackageVo.getLastScannedVisitId());
        packageValues.put("signature_type",
                mdmPackageVo.getSignatureType());


        // All rows that share this tracking number are updated, and rowsAffected counts them.
        int rowsAffected = database.update("package",
                packageValues,
                "tracking_number=?",
                new String[]{mdmPackageVo.getTrackingNumber()});

        // Zero rows means no row had this tracking number. The method does not fall back to an
        // insert, so a new package must go through insertPackage.
        if(!(rowsAffected >= 1)){
            mdmPackageVo.addMessage("Error update PACKAGE record.");
        }

        return mdmPackageVo;
    }

    /**
     * Returns the first row with this tracking number, or null when there is none. The Vo is fully
     * built before finally closes the cursor, so it does not depend on the cursor afterwards. The
     * cursor is closed even when the query or the mapping throws.
     */
    public MdmPackageVo getPackage(String trackingNumber) {
        MdmPackageVo retObj = null;
        Cursor cursor = null;
        try {
            cursor = database.query("package",
                    allColumns, "tracking_number=?",
                    new String[]{trackingNumber}, null, null, null);

            // On an empty cursor, moveToFirst leaves the position after the last row, which is the
            // case the isAfterLast test below catches.
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                retObj = cursorToPackage(cursor);
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }


        return retObj;
    }

    /**
     * Same lookup as getPackage, but keyed on package_id. No order is given, so if several rows
     * share the id, which one is returned is not fixed.
     */
    public MdmPackageVo getPackageById(String packageId) {
        MdmPackageVo retObj = null;
        Cursor cursor = null;
        try {
            cursor = database.query("package",
                    allColumns, "package_id=?",
                    new String[]{packageId}, null, null, null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                retObj = cursorToPackage(cursor);
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }


        return retObj;
    }

    /**
     * Returns every row, newest last_scanned_date_time first. When there are more than
     * QUERY_PACKAGE_LIMIT rows, the first query only supplies the count, and the rows are re-read
     * page by page.
     */
    public List<MdmPackageVo> getAllPackages() {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {

            cursor = database.query("package",
                    allColumns, null, null, null, null,
                    "last_scanned_date_time DESC");

            // getCount has to run the query to the end to learn the row count, so the whole result
            // is walked once before paging starts.
            int packageCount = cursor.getCount();

            // Worked example: for 4500 rows, 4500 / 2000 = 2 and 2 * 2000 = 4000 is not 4500, so
            // pageCount becomes 3 and offsets 0, 2000 and 4000 are read. For exactly 4000 rows the
            // remainder check adds nothing and two pages are read.
            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    // LIMIT and OFFSET are appended to the orderBy argument because
                    // SQLiteDatabase.query places that text after ORDER BY. Every page uses the
                    // same sort, so that consecutive offsets continue where the previous page
                    // ended.
                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    // The previous cursor is closed before the next page opens, so only one cursor
                    // is held at a time. It is set to null so that, if the next query throws,
                    // finally does not touch the cursor that was just closed.
                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, null, null, null, null,
                            "last_scanned_date_time DESC"
                                    + limitOffsetClause);

                    // Pages are appended in offset order, so the combined list keeps the query's
                    // sort.
                    retObj.addAll(getPackageListFromCursor(cursor));
                }

            } else {
                // At or below the limit, the first cursor is read directly and no second query
                // runs.
                retObj = getPackageListFromCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    /**
     * Maps only the row the cursor is on, reading columns by position in allColumns order. The
     * caller positions the cursor and moves it on. Flags such as is_pickup, on_truck and
     * is_marked_missed are read with getInt, and weight with getDouble.
     */
    private MdmPackageVo cursorToPackage(Cursor cursor) {
        MdmPackageVo mdmPackage = new MdmPackageVo();

        mdmPackage.setTrackingNumber(cursor.getString(0));
        mdmPackage.setIsPickup(cursor.getInt(1));
        mdmPackage.setIsRequested(cursor.getInt(2));
        mdmPackage.setOriginatingStop(cursor.getString(3));
        mdmPackage.setDestinationStop(cursor.getString(4));

        // A stored value above zero becomes a java.sql.Date at those epoch milliseconds. Zero or
        // less leaves the Vo's date as it was after construction.
        if (cursor.getLong(5) > 0) {
            mdmPackage.setLastScannedDateTime(new Date(cursor.getLong(5)));
        }

        mdmPackage.setLastScannedStop(cursor.getString(6));
        mdmPackage.setOnTruck(cursor.getInt(7));
        mdmPackage.setNextStop(cursor.getString(8));
        mdmPackage.setReferenceNumber(cursor.getString(9));
        mdmPackage.setWeight(cursor.getDouble(10));
        mdmPackage.setNotes(cursor.getString(11));
        mdmPackage.setImagePath(cursor.getString(12));
        mdmPackage.setSortArea(cursor.getString(13));
        mdmPackage.setManifestNumber(cursor.getString(14));
        mdmPackage.setPackageId(cursor.getString(15));
        mdmPackage.setCurrentStop(cursor.getString(16));
        mdmPackage.setDeliveryComment(cursor.getString(17));
        mdmPackage.setDeliveryType(cursor.getInt(18));
        mdmPackage.setJobNumber(cursor.getString(19));
        mdmPackage.setOuterSortArea(cursor.getString(20));
        mdmPackage.setIsPickupCompleted(cursor.getInt(21));

        if (cursor.getLong(22) > 0) {
            mdmPackage.setPreviousLastScannedDateTime(new Date(cursor.getLong(22)));
        }

        mdmPackage.setPreviousLastScannedStop(cursor.getString(23));
        mdmPackage.setLastScannedEvent(cursor.getString(24));
        mdmPackage.setPreviousLastScannedEvent(cursor.getString(25));
        mdmPackage.setStagingLocation(cursor.getString(26));
        mdmPackage.setIsMarkedMissed(cursor.getInt(27));
        mdmPackage.setLastScannedVisitId(cursor.getString(28));
        mdmPackage.setSignatureType(cursor.getInt(29));

        return mdmPackage;
    }

    /**
     * Counts on-truck packages whose next stop is nextStopId. Only when that count is zero does it
     * count requested pickups waiting at that stop instead. The result is never the sum of both:
     * with 3 deliveries and 5 pickups it returns 3, and with 0 deliveries and 5 pickups it returns
     * 5.
     */
    public int getNumberOfPackageToBeDeliverOrPickup(String nextStopId) {
        int numberOfPackages = 0;
        Cursor cursor = null;
        try {


            cursor = database.query("package",
                    allColumns, "next_stop=? AND on_truck=1 ",
                    new String[]{nextStopId}, null, null, null);

            numberOfPackages = cursor.getCount();

            // The delivery cursor is closed and nulled before the pickup query, so finally closes
            // whichever cursor is current. The pickup filter needs next_stop to differ from
            // current_stop. Under SQL rules a NULL in either column makes that test unknown, so
            // such rows are not counted.
            if (numberOfPackages < 1) {
                cursor.close();
                cursor = null;
                //If no packages to deliver then get them for pickup;
                cursor = database.query("package",
                        allColumns,
                        "current_stop=? AND on_truck=0 AND is_pickup=1 AND is_requested=1 AND next_stop<>current_stop",
                        new String[]{nextStopId}, null, null, null);

                numberOfPackages = cursor.getCount();
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return numberOfPackages;
    }

    /**
     * Returns the count of packages that are marked for delivery for a given stop.
     *
     * @return package count
     */
    public int getNumberOfPackagesToDeliverByStop(String stopCode) {
        Cursor cursor = null;

        try {
            // Same delivery filter as the first query of getNumberOfPackageToBeDeliverOrPickup,
            // without the pickup fallback. All columns are fetched, but only the row count is
            // used.
            cursor = database.query("package",
                    allColumns,
                    "next_stop=? AND on_truck=1 ",
                    new String[]{stopCode},
                    null,
                    null,
                    null);

            int numberOfPackages = cursor.getCount();

            // Returning inside try still runs finally, so the cursor is closed after getCount has
            // been read.
            return numberOfPackages;

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the count of packages that are marked for delivery and not marked
     * missed for a given stop.
     *
     * @param stopCode
     * @return
     */
    public int getNumberOfPackagesToDeliverNotMissedByStop(String stopCode) {
        Cursor cursor = null;

        try {
            //query where there is a next stop set.
            cursor = database.query("package",
                    allColumns,
                    "next_stop=? AND on_truck=1  and is_marked_missed=0",
                    new String[]{stopCode},
                    null,
                    null,
                    null);

            // is_marked_missed=0 is added to the delivery filter, so for the same stop this count
            // is at most getNumberOfPackagesToDeliverByStop. Rows with a NULL is_marked_missed are
            // left out as well.
            int numberOfPackages = cursor.getCount();

            return numberOfPackages;

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the count of packages that are marked for pickup in a given stop.
     *
     * @return package count
     */
    public int getNumberOfPackagesToPickUpByStop(String stopCode) {
        Cursor cursor = null;

        try {
            // Requested pickups still waiting at the stop: off the truck, with is_pickup and
            // is_requested set, and a next stop that is not the stop the package is at.
            // getToBePickedUpPackagesByStop lists the same rows, so the count and the list stay in
            // step.
            cursor = database.query("package",
                    allColumns,
                    "current_stop=? AND on_truck=0 AND is_pickup=1 AND is_requested=1 AND next_stop<>current_stop",
                    new String[]{stopCode},
                    null,
                    null,
                    null);

            int numberOfPackages = cursor.getCount();

            return numberOfPackages;

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the count of packages that are marked for pickup and not marked
     * missed for a given stop.
     *
     * @param stopCode
     * @return
     */
    public int getNumberOfPackagesToPickUpNotMissedByStop(String stopCode) {
        Cursor cursor = null;

        try {
            // The pickup filter with is_marked_missed=0 added.
            // getToBePickedUpNotMissedPackagesByStop lists the same rows.
            cursor = database.query("package",
                    allColumns,
                    "current_stop=? AND on_truck=0 AND is_pickup=1 AND is_requested=1 AND next_stop<>current_stop and is_marked_missed=0",
                    new String[]{stopCode},
                    null,
                    null,
                    null);

            int numberOfPackages = cursor.getCount();

            return numberOfPackages;

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the count of packages that are marked for pickup for a given staging stop.
     *
     * @return package count
     */
    public int getNumberOfPackagesToPickUpByStagingStop(String stopCode) {
        Cursor cursor = null;

        try {
            // Unlike the pickup counts by stop, this filter ignores is_requested and next_stop and
            // instead requires is_pickup_completed=0.
            cursor = database.query("package",
                    allColumns,
                    "current_stop=? AND on_truck=0 AND is_pickup=1 AND is_pickup_completed=0",
                    new String[]{stopCode},
                    null,
                    null,
                    null);

            int numberOfPackages = cursor.getCount();

            return numberOfPackages;

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists pickups at the staging stop that are not yet completed. It uses the same filter as
     * getNumberOfPackagesToPickUpByStagingStop.
     */
    public List<MdmPackageVo> getPackagesToPickUpByStagingStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;

        try {
            // The first query passes no ORDER BY. At or below the limit, rows come back in the
            // database's order, and only the paged queries sort by last_scanned_date_time.
            cursor = database.query("package",
                    allColumns,
                    "current_stop=? AND on_truck=0 AND is_pickup=1 AND is_pickup_completed=0",
                    new String[]{stopCode},
                    null,
                    null,
                    null);

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns,
                            "current_stop=? AND on_truck=0 AND is_pickup=1 AND is_pickup_completed=0",
                            new String[]{stopCode}, null, null,
                            "last_scanned_date_time DESC"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                }

            } else {

                retObj = getPackageListFromCursor(cursor);
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    /**
     * Delivered means off the truck with the current stop equal to the next stop, and that stop
     * must be stopCode. Rows come newest scan first in both the single read and the paged reads.
     * getNumberOfPackagesDeliveredByStop counts the same rows.
     */
    public List<MdmPackageVo> getDeliveredPackagesByStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {

            cursor = database.query("package",
                    allColumns, "next_stop=? AND on_truck=0 AND current_stop=next_stop",
                    new String[]{stopCode}, null, null,
                    "last_scanned_date_time DESC");

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns,
                            "next_stop=? AND on_truck=0 AND current_stop=next_stop",
                            new String[]{stopCode}, null, null,
                            "last_scanned_date_time DESC"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                }

            } else {
                retObj = getPackageListFromCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retObj;
    }

    /**
     * Returns the list of to be delivered packages for the given stop.
     * @param stopCode
     * @return
     */
    public List<MdmPackageVo> getToBeDeliveredPackagesByStop(String stopCode) {
        // On-truck packages whose next stop is stopCode. The paged reads sort by tracking_number;
        // the single read passes no order.
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {
    		/*
    		 * Get to be delivered packages.
    		 */

            cursor = database.query("package",
                    allColumns, "next_stop=? AND on_truck=1 ",
                    new String[]{stopCode}, null, null,
                    null);

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "next_stop=? AND on_truck=1 ",
                            new String[]{stopCode}, null, null,
                            "tracking_number"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                    cursor.close();
                }

            } else {

                retObj = getPackageListFromCursor(cursor);
                cursor.close();


            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    /**
     * Packages whose destination is stopCode and that have no next stop yet, where no next stop
     * covers both NULL and the empty string. The paged reads sort by tracking_number.
     */
    public List<MdmPackageVo> getPackagesDestinedToStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();

        Cursor cursor = null;
        try {

            //Get packages destined to this stop that have no next stop.
            cursor = database.query("package",
                    allColumns, "destination_stop=? AND (next_stop IS NULL OR next_stop='')",
                    new String[]{stopCode}, null, null, null);

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "destination_stop=? AND (next_stop IS NULL OR next_stop='')",
                            new String[]{stopCode}, null, null,
                            "tracking_number"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                    cursor.close();
                }

            } else {

                retObj = getPackageListFromCursor(cursor);
                cursor.close();


            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return retObj;

    }

    /**
     * The delivery filter for the stop with is_marked_missed=0 added. It matches the rows
     * getNumberOfPackagesToDeliverNotMissedByStop counts.
     */
    public List<MdmPackageVo> getToBeDeliveredNotMissedPackagesByStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();

        Cursor cursor = null;
        try {
            //Get not missed packages that are not completed to be delivered by stop code.
            cursor = database.query("package",
                    allColumns, "next_stop=? AND on_truck=1  and is_marked_missed=0",
                    new String[]{stopCode}, null, null,
                    null);

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "next_stop=? AND on_truck=1  and is_marked_missed=0",
                            new String[]{stopCode}, null, null,
                            "tracking_number"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                    cursor.close();
                }

            } else {

                retObj = getPackageListFromCursor(cursor);
                cursor.close();


            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return retObj;

    }

    /**
     * Every on-truck package, whatever its stop. An empty selectionArgs array is passed because
     * the selection has no placeholders.
     */
    public List<MdmPackageVo> getAllToBeDeliveredPackages() {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();

        Cursor cursor = null;
        try {

            cursor = database.query("package",
                    allColumns, "on_truck=1 ",
                    new String[]{}, null, null,
                    null);

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "on_truck=1 ",
                            new String[]{}, null, null,
                            "tracking_number"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                    cursor.close();
                }

            } else {

                retObj = getPackageListFromCursor(cursor);
                cursor.close();


            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return retObj;

    }

    /**
     * All on-truck packages not marked missed, across every stop, read the same way as
     * getAllToBeDeliveredPackages.
     */
    public List<MdmPackageVo> getAllToBeDeliveredNotMissedPackages() {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();

        Cursor cursor = null;
        try {

            cursor = database.query("package",
                    allColumns, "on_truck=1  and is_marked_missed=0",
                    new String[]{}, null, null,
                    null);

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "on_truck=1  and is_marked_missed=0",
                            new String[]{}, null, null,
                            "tracking_number"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                    cursor.close();
                }

            } else {

                retObj = getPackageListFromCursor(cursor);
                cursor.close();


            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return retObj;

    }

    /**
     * Maps every row from the first, whatever the cursor's position on entry, and leaves the
     * cursor after the last row. The caller still owns the cursor and closes it. An empty cursor
     * yields an empty list.
     */
    private ArrayList<MdmPackageVo> getPackageListFromCursor(Cursor cursor) {
        ArrayList<MdmPackageVo> packageList = new ArrayList<MdmPackageVo>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            MdmPackageVo mdmPackage = cursorToPackage(cursor);
            packageList.add(mdmPackage);
            cursor.moveToNext();
        }

        return packageList;
    }

    /**
     * Rows at the stop that are off the truck with delivery_type equal to 1, the value the
     * sort-area queries exclude. getNumberOfPackageDropOffToStagingStop counts the same rows.
     */
    public List<MdmPackageVo> getDropOffPackagesByStagingStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {
            cursor = database.query("package",
                    allColumns, "current_stop=? AND on_truck=0 and delivery_type= 1",
                    new String[]{stopCode}, null, null,
                    "last_scanned_date_time DESC");

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "current_stop=? AND on_truck=0 and delivery_type= 1",
                            new String[]{stopCode}, null, null,
                            "last_scanned_date_time DESC"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                }

            } else {
                retObj = getPackageListFromCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retObj;
    }


    public List<MdmPackageVo> getPickedUpPackagesByStagingStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {

            // Completed pickups at the stop whose last scanned event is not the text "Dropped
            // Off", which is bound as a parameter. A NULL last_scanned_event makes the inequality
            // unknown in SQL, so those rows are not listed.
            cursor = database.query("package",
                    allColumns, "current_stop=? AND is_pickup_completed=1 AND last_scanned_event!= ?",
                    new String[]{stopCode, "Dropped Off"}, null, null,
                    "last_scanned_date_time DESC");

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "current_stop=? AND is_pickup_completed=1 AND last_scanned_event!= ?",
                            new String[]{stopCode, "Dropped Off"}, null, null,
                            "last_scanned_date_time DESC"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                }

            } else {
                retObj = getPackageListFromCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retObj;
    }

    public List<MdmPackageVo> getPickedUpPackagesByStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {
            // Completed pickups are matched by originating_stop here, unlike
            // getPickedUpPackagesByStagingStop, which matches current_stop.
            // getNumberOfPackagesPickedUpByStop counts the same rows.
            cursor = database.query("package",
                    allColumns, "originating_stop=? AND is_pickup_completed=1",
                    new String[]{stopCode}, null, null,
                    "last_scanned_date_time DESC");

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "originating_stop=? AND is_pickup_completed=1",
                            new String[]{stopCode}, null, null,
                            "last_scanned_date_time DESC"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                }

            } else {
                retObj = getPackageListFromCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retObj;
    }


    public List<MdmPackageVo> getToBePickedUpPackagesByStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {

            // List form of getNumberOfPackagesToPickUpByStop, using the same filter. The paged
            // reads sort by tracking_number.
            cursor = database.query("package",
                    allColumns,
                    "current_stop=? AND on_truck=0 AND is_pickup=1 AND is_requested=1 AND next_stop<>current_stop",
                    new String[]{stopCode}, null, null, null);

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns,
                            "current_stop=? AND on_truck=0 AND is_pickup=1 AND is_requested=1 AND next_stop<>current_stop",
                            new String[]{stopCode}, null, null,
                            "tracking_number"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                    cursor.close();
                }

            } else {

                retObj = getPackageListFromCursor(cursor);
                cursor.close();


            }


        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return retObj;

    }

    public List<MdmPackageVo> getToBePickedUpNotMissedPackagesByStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {

            // List form of getNumberOfPackagesToPickUpNotMissedByStop, using the same filter.
            cursor = database.query("package",
                    allColumns,
                    "current_stop=? AND on_truck=0 AND is_pickup=1 AND is_requested=1 AND next_stop<>current_stop and is_marked_missed=0",
                    new String[]{stopCode}, null, null, null);

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns,
                            "current_stop=? AND on_truck=0 AND is_pickup=1 AND is_requested=1 AND next_stop<>current_stop and is_marked_missed=0",
                            new String[]{stopCode}, null, null,
                            "tracking_number"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                    cursor.close();
                }

            } else {

                retObj = getPackageListFromCursor(cursor);
                cursor.close();


            }


        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return retObj;

    }

    public List<MdmPackageVo> getWillCallPackagesByStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {
            // Matches on destination_stop alone, with no truck or next-stop condition, so every
            // package bound for the stop is listed whatever its state.
            cursor = database.query("package",
                    allColumns, "destination_stop=?",
                    new String[]{stopCode}, null, null, null);

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "destination_stop=?",
                            new String[]{stopCode}, null, null,
                            "tracking_number"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                    cursor.close();
                }

            } else {

                retObj = getPackageListFromCursor(cursor);
                cursor.close();


            }


        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    public List<MdmPackageVo> getToBePickedUpPackages() {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {

            // The not-missed pickup filter without a stop condition, so it spans all stops.
            // selectionArgs is null because nothing is bound.
            cursor = database.query("package",
                    allColumns,
                    "on_truck=0 AND is_pickup=1 AND is_requested=1 AND next_stop<>current_stop and is_marked_missed=0",
                    null, null, null, null);

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns,
                            "on_truck=0 AND is_pickup=1 AND is_requested=1 AND next_stop<>current_stop and is_marked_missed=0",
                            null, null, null,
                            "tracking_number"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                    cursor.close();
                }

            } else {

                retObj = getPackageListFromCursor(cursor);
                cursor.close();


            }


        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return retObj;

    }

    public int getNumberOfPackageDropOffToStagingStop(String stopCode) {
        Cursor cursor = null;
        try {

            // Counts the same rows that getDropOffPackagesByStagingStop lists; the conditions are
            // written in a different order.
            cursor = database.query("package",
                    allColumns, "on_truck=0 AND current_stop= ? and delivery_type= 1",
                    new String[]{stopCode}, null, null, null);

            return cursor.getCount();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public int getNumberOfPackagesDeliveredByStop(String stopCode) {
        Cursor cursor = null;
        try {
            // Count form of getDeliveredPackagesByStop, using the same filter.
            cursor = database.query("package",
                    allColumns, "next_stop=? AND on_truck=0 AND current_stop=next_stop",
                    new String[]{stopCode}, null, null, null);

            return cursor.getCount();

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public int getNumberOfPackagesPickedUpByStagingStop(String stopCode) {
        Cursor cursor = null;
        try {
            // Count form of getPickedUpPackagesByStagingStop, with the same "Dropped Off"
            // exclusion and the same handling of a NULL event.
            cursor = database.query("package",
                    allColumns, "current_stop=? AND is_pickup_completed=1 AND last_scanned_event!= ?",
                    new String[]{stopCode, "Dropped Off"}, null, null, null);

            return cursor.getCount();

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int getNumberOfPackagesPickedUpByStop(String stopCode) {
        Cursor cursor = null;
        try {
            // Count form of getPickedUpPackagesByStop, matched on originating_stop.
            cursor = database.query("package",
                    allColumns, "originating_stop=? AND is_pickup_completed=1",
                    new String[]{stopCode}, null, null, null);

            return cursor.getCount();

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<MdmPackageVo> getPackagesToBeReconciled() {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {
    		/* Packages on the truck, or requested pickups on the truck
    		 * whose originating stop is their current stop.
    		 */

            cursor = database.query("package",
                    allColumns,
                    "on_truck=1 OR (is_pickup=1 AND on_truck=1 AND is_requested=1 AND originating_stop=current_stop)",
                    null, null, null, null);

            // The count decides between one read of this cursor and paged re-queries. The paged
            // path sorts by tracking_number; the single read passes no order.
            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns,
                            "on_truck=1 OR (is_pickup=1 AND on_truck=1 AND is_requested=1 AND originating_stop=current_stop)",
                            null, null, null,
                            "tracking_number"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                }

            } else {

                retObj = getPackageListFromCursor(cursor);


            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    /**
     * Counts packages in an inner sort area whose delivery_type is not 1; a NULL delivery_type is
     * excluded too. With a non-empty stopCode, packages bound for another stop are left out, but
     * packages with no next stop still count. For next stops A, B and none with stopCode A, the
     * count is 2. A null or empty stopCode drops the stop condition.
     */
    public int getPackageCount(String sortArea, String stopCode) {
        Cursor cursor = null;

        try {
            //Count packages in the sort area that are not drop-offs and whose
            // next stop is the given stop or is not set.
            if (stopCode != null && !stopCode.isEmpty()) {

                cursor = database.query("package",
                        new String[]{"tracking_number"},
                        "sort_area=? AND delivery_type<>1 AND (next_stop=? OR next_stop IS NULL OR next_stop='')",
                        new String[]{sortArea, stopCode},
                        null,
                        null,
                        null);
            } else {

                cursor = database.query("package",
                        new String[]{"tracking_number"},
                        "sort_area=? AND delivery_type<>1",
                        new String[]{sortArea},
                        null,
                        null,
                        null);
            }

            return cursor.getCount();

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A package counts when either sort_area or outer_sort_area equals sortArea, which is why the
     * value is bound twice. It must also be a pickup whose current stop is stopCode. Unlike
     * getPackageCount, there is no branch for an empty stopCode.
     */
    public int getPackageCountForPickupBySortArea(String sortArea, String stopCode) {
        Cursor cursor = null;

        try {
            cursor = database.query("package",
                    new String[]{"tracking_number"},
                    "(sort_area=? OR outer_sort_area=?) AND (is_pickup= 1) AND (current_stop=?)",
                    new String[]{sortArea, sortArea, stopCode},
                    null,
                    null,
                    null);

            return cursor.getCount();

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int getPackageCountForSortArea(String outerSortArea, String stopCode) {
        Cursor cursor = null;

        try {
            //Count packages in the inner or outer sort area that are not drop-offs
            // and whose next stop is the given stop or is not set.
            if (stopCode != null && !stopCode.isEmpty()) {
                // Same as getPackageCount, except the area may match either column. For area X, a
                // package with sort_area Y and outer_sort_area X is counted.
                cursor = database.query("package",
                        new String[]{"tracking_number"},
                        "(sort_area=? OR outer_sort_area=?) AND delivery_type<>1 AND (next_stop=? OR next_stop IS NULL OR next_stop='')",
                        new String[]{outerSortArea, outerSortArea, stopCode},
                        null,
                        null,
                        null);
            } else {

                cursor = database.query("package",
                        new String[]{"tracking_number"},
                        "(sort_area=? OR outer_sort_area=?) AND delivery_type<>1",
                        new String[]{outerSortArea, outerSortArea},
                        null,
                        null,
                        null);
            }

            return cursor.getCount();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

    }

    /**
     * Lists the rows getPackageCount counts, sorted by tracking_number so that successive offsets
     * give pages that do not overlap. A null offset returns every match in one list, and offset
     * 200 returns at most rows 201 to 300.
     */
    public ArrayList<MdmPackageVo> getDeliveryPackagesBySortArea(String sortArea, String stopCode, Integer offset) {
        ArrayList<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();

        String limitOffsetClause = "";

        if (offset != null) {

            // A caller that adds PROCESS_PACKAGE_LIMIT to the offset until a page comes back
            // shorter than that reads each match once, as long as no matching rows are added or
            // removed between calls.
            limitOffsetClause = " LIMIT " + PROCESS_PACKAGE_LIMIT + " OFFSET " + offset;
        }

        Cursor cursor = null;

        try {
            //When an offset is given, only a page of PROCESS_PACKAGE_LIMIT packages is returned.
            if (stopCode != null && !stopCode.isEmpty()) {
                cursor = database.query("package",
                        allColumns,
                        "sort_area=? AND delivery_type<>1 AND (next_stop=? OR next_stop IS NULL OR next_stop='')",
                        new String[]{sortArea, stopCode},
                        null,
                        null,
                        "tracking_number" + limitOffsetClause);
            } else {
                cursor = database.query("package",
                        allColumns,
                        "sort_area=? AND delivery_type<>1",
                        new String[]{sortArea},
                        null,
                        null,
                        "tracking_number" + limitOffsetClause);
            }


            // Rows are read here with the same loop as getPackageListFromCursor, and the cursor is
            // closed in finally.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                MdmPackageVo aPackage = this.cursorToPackage(cursor);

                retObj.add(aPackage);
                cursor.moveToNext();
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    public ArrayList<MdmPackageVo> getPackagesForPickupBySortArea(String sortArea, String stopCode, Integer offset) {
        ArrayList<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();

        String limitOffsetClause = "";

        // With no offset the clause stays empty, and every matching pickup is returned in
        // tracking-number order.
        if (offset != null) {
            limitOffsetClause = " LIMIT " + PROCESS_PACKAGE_LIMIT + " OFFSET " + offset;
        }

        Cursor cursor = null;

        try {
            //When an offset is given, only a page of PROCESS_PACKAGE_LIMIT packages is returned.
            cursor = database.query("package",
                    allColumns,
                    "(sort_area=? OR outer_sort_area=?) AND is_pickup = 1 AND (current_stop=?)",
                    new String[]{sortArea, sortArea, stopCode},
                    null,
                    null,
                    "tracking_number" + limitOffsetClause);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                MdmPackageVo aPackage = this.cursorToPackage(cursor);

                retObj.add(aPackage);
                cursor.moveToNext();
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    /**
     * List form of getPackageCountForSortArea. The offset rules of getDeliveryPackagesBySortArea
     * apply, with sortArea matched against either the inner or the outer area.
     */
    public ArrayList<MdmPackageVo> getPackagesForSortArea(String outerSortArea, String stopCode, Integer offset) {
        ArrayList<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();

        String limitOffsetClause = "";

        if (offset != null) {

            limitOffsetClause = " LIMIT " + PROCESS_PACKAGE_LIMIT + " OFFSET " + offset;
        }

        Cursor cursor = null;

        try {
            //When an offset is given, only a page of PROCESS_PACKAGE_LIMIT packages is returned.
            if (stopCode != null && !stopCode.isEmpty()) {
                cursor = database.query("package",
                        allColumns,
                        "(sort_area=? OR outer_sort_area=?) AND delivery_type<>1 AND (next_stop=? OR next_stop IS NULL OR next_stop='')",
                        new String[]{outerSortArea, outerSortArea, stopCode},
                        null,
                        null,
                        "tracking_number" + limitOffsetClause);
            } else {
                cursor = database.query("package",
                        allColumns,
                        "(sort_area=? OR outer_sort_area=?) AND delivery_type<>1",
                        new String[]{outerSortArea, outerSortArea},
                        null,
                        null,
                        "tracking_number" + limitOffsetClause);
            }


            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                MdmPackageVo aPackage = this.cursorToPackage(cursor);

                retObj.add(aPackage);
                cursor.moveToNext();
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    /**
     * Get first package from Sort area at the current stop.
     *
     * @param sortArea to filter with
     * @param currentStop to filter with
     * @return
     */
    public MdmPackageVo getFirstPackageFromSortAreaAtStagingStop(String sortArea, String currentStop) {
        // With a current stop, returns the row with the lowest tracking number at that stop whose
        // inner or outer sort area matches. Without one, the stop condition is dropped. "LIMIT 1"
        // rides in the orderBy argument, so at most one row is read, and null is returned when
        // nothing matches.
        MdmPackageVo retObj = null;

        Cursor cursor = null;

        try {
            if (currentStop != null && !currentStop.isEmpty()) {
                cursor = database.query("package",
                        allColumns,
                        "(current_stop=?) AND ((sort_area=?) OR (outer_sort_area=?))",
                        new String[]{currentStop, sortArea, sortArea},
                        null,
                        null,
                        "tracking_number LIMIT 1");
            } else {

                cursor = database.query("package",
                        allColumns,
                        "(sort_area=? OR outer_sort_area=?)",
                        new String[]{sortArea, sortArea},
                        null,
                        null,
                        "tracking_number LIMIT 1");
            }

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                retObj = cursorToPackage(cursor);
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    /**
     * Get first package from Sort area.
     * If a stop is supplied, only packages whose next stop or current stop
     * is that stop or is not set are considered.
     *
     * @param sortArea to filter with
     * @param stopCode to filter with
     * @return
     */
    public MdmPackageVo getFirstPackageFromSortArea(String sortArea, String stopCode) {
        MdmPackageVo retObj = null;

        Cursor cursor = null;

        try {
            if (stopCode != null && !stopCode.isEmpty()) {
                // Only the inner sort_area is matched here. The stop conditions are joined by OR,
                // so a package bound for another stop is still accepted when its current stop is
                // stopCode or unset, and the lowest tracking number wins.
                cursor = database.query("package",
                        allColumns,
                        "sort_area=? AND (next_stop=? OR next_stop IS NULL OR next_stop='' OR current_stop=? OR current_stop IS NULL OR current_stop='')",
                        new String[]{sortArea, stopCode, stopCode},
                        null,
                        null,
                        "tracking_number LIMIT 1");
            } else {
                cursor = database.query("package",
                        allColumns,
                        "sort_area=? ",
                        new String[]{sortArea},
                        null,
                        null,
                        "tracking_number LIMIT 1");
            }

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                retObj = cursorToPackage(cursor);
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    /**
     * True when any package in the outer sort area, other than delivery_type 1, has a next stop
     * that is set and differs from stopCode. Packages with no next stop never count. With stopCode
     * A, next stops A, none and A give false, and a single B gives true.
     */
    public boolean isMultipleStopsInInnerSortAreasOrDoesNotMatchStopCode(String outerSortArea, String stopCode) {
        Cursor cursor = null;

        try {
            cursor = database.query("package",
                    new String[]{"next_stop"},
                    "outer_sort_area=? AND (next_stop<>? AND next_stop IS NOT NULL AND next_stop <> ''  ) AND delivery_type<>1",

                    new String[]{outerSortArea, stopCode},
                    null,
                    null,
                    null);

            // Only whether a first row exists matters. An empty result leaves the cursor after the
            // last row, which gives false.
            cursor.moveToFirst();

            if (cursor.isAfterLast()) {
                return false;
            } else {
                return true;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Walks the packages of the inner sort area in query order and decides in Java. Rows with no
     * next stop, and pickups not yet completed, are skipped. The first remaining next stop must
     * equal stopCode, otherwise the answer is true at once. After that, any next stop that differs
     * from the first also gives true. With stopCode A: A, A, none gives false; A then B gives
     * true; B first gives true; no remaining rows gives false.
     */
    public boolean isMultipleStopsInSortAreaOrDoesNotMatchStopCode(String sortArea, String stopCode) {
        Cursor cursor = null;

        try {
            cursor = database.query("package",
                    new String[]{"next_stop", "is_pickup",
                            "is_pickup_completed"},
                    "sort_area=? ",
                    new String[]{sortArea},
                    null,
                    null,
                    null);

            cursor.moveToFirst();
            String firstStopFound = "";
            boolean isMultiple = false;

            while (!cursor.isAfterLast()) {
                String scannedStop = cursor.getString(0);
                // Flags are read as strings and compared with IS_PACKAGE_PICKUP. A pickup whose
                // completion flag is anything but "1", NULL included, counts as not completed and
                // is skipped, while a NULL is_pickup makes the row count as a non-pickup.
                String isPickup = cursor.getString(1);
                String isPickupComplete = cursor.getString(2);

                // Skip packages without a next stop and pickups not yet completed
                if (scannedStop == null || scannedStop.isEmpty()) {

                } else if (IS_PACKAGE_PICKUP.equals(isPickup) &&
                        !IS_PACKAGE_PICKUP.equals(isPickupComplete)) {

                } else {

                    // The empty string marks that no stop has been accepted yet. It cannot clash
                    // with a real stop, because rows with an empty next stop were skipped above.
                    if (firstStopFound.equals("")) {

                        if (!scannedStop.equals(stopCode)) {
                            isMultiple = true;
                            break;
                        }
                        firstStopFound = scannedStop;
                    } else if (!firstStopFound.equals(scannedStop)) {
                        isMultiple = true;
                        break;
                    }

                }

                cursor.moveToNext();
            }

            if (isMultiple) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /***
     * Returns a list of all Sort Area included on the packages
     * @return
     */
    public ArrayList<MdmSortAreaVo> getAllSortArea() {
        ArrayList<MdmSortAreaVo> retObj = new ArrayList<MdmSortAreaVo>();
        Cursor cursor = null;
        try {
            // Passing true makes the query DISTINCT over the pair of sort_area and
            // outer_sort_area, so each combination is read once. Two pairs can still give the same
            // code: an empty inner area and a NULL inner area beside the same outer area both
            // resolve to that outer code.
            cursor = database.query(true, "package",
                    new String[]{"sort_area", "outer_sort_area"},
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            int sortAreaCount = cursor.getCount();

            cursor.moveToFirst();

            // With no rows, the empty list created above is returned. getSortAreaListFromCursor
            // moves to the first row itself, so the moveToFirst before this test does not change
            // its result.
            if (sortAreaCount >= 1) {
                retObj = getSortAreaListFromCursor(cursor);
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return retObj;
    }

    /**
     * Builds one Vo per row and keeps only those whose resolved code is non-empty, so a row with
     * both areas NULL or empty is dropped. The caller closes the cursor.
     */
    private ArrayList<MdmSortAreaVo> getSortAreaListFromCursor(Cursor cursor) {
        ArrayList<MdmSortAreaVo> sortAreaList = new ArrayList<MdmSortAreaVo>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            MdmSortAreaVo sortArea = cursorToSortArea(cursor);
            //Filter out sort areas without a code
            if ((sortArea.getCode() != null) && !sortArea.getCode().isEmpty()) {
                sortAreaList.add(sortArea);
            }

            cursor.moveToNext();
        }
        return sortAreaList;

    }

    /**
     * The code is the inner sort area when it is set, and the outer one otherwise; the outer code
     * is copied as read. For ("S1", "O1") the code is S1, and for ("", "O1") or (NULL, "O1") it is
     * O1.
     */
    private MdmSortAreaVo cursorToSortArea(Cursor cursor) {
        MdmSortAreaVo sortAreaVo = new MdmSortAreaVo();

        if (cursor != null) {
            if (cursor.getString(0) == null || cursor.getString(0).equals("")) {
                sortAreaVo.setCode(cursor.getString(1));
            } else {
                sortAreaVo.setCode(cursor.getString(0));
            }
            sortAreaVo.setOuterSortAreaCode(cursor.getString(1));
        }

        return sortAreaVo;
    }

    /**
     * Returns the count of packages in the given sort area.
     *
     * @return package count
     */
    public int getNumberOfPackagesBySortArea(String sortArea) {
        Cursor cursor = null;

        try {
            // Matches the inner sort_area only, with no stop or delivery_type condition, so
            // delivery_type 1 rows are counted here, unlike in getPackageCount.
            cursor = database.query("package",
                    new String[]{"package_id"},
                    "sort_area=? ",
                    new String[]{sortArea},
                    null,
                    null,
                    null);

            int numberOfPackages = cursor.getCount();
            return numberOfPackages;

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the count of packages that are delivered in the given sort area.
     *
     * @return package count
     */
    public int getNumberOfDeliveredPackagesBySortArea(String sortArea) {
        Cursor cursor = null;

        try {
            // Any package in the inner area with on_truck=0 counts, whatever its stops or delivery
            // type.
            cursor = database.query("package",
                    new String[]{"package_id"},
                    "sort_area=? AND on_truck=0",
                    new String[]{sortArea},
                    null,
                    null,
                    null);

            int numberOfPackages = cursor.getCount();

            return numberOfPackages;

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the count of packages that are marked for delivery for a given stop and sort area.
     *
     * @return package count
     */
    public int getToBeDeliveredPackagesByStopAndSortArea(String stopCode, String sortArea) {

        Cursor cursor = null;

        try {
            // destination_stop<>'' excludes empty destinations and, under SQL NULL rules, NULL
            // ones. The count covers requested, on-truck packages whose next stop is stopCode
            // within the given inner sort area.
            cursor = database.query("package",
                    new String[]{"package_id"},
                    "destination_stop<>'' AND next_stop=? AND sort_area=? AND is_requested=1 AND on_truck=1",

                    new String[]{stopCode, sortArea},
                    null,
                    null,
                    null);

            int numberOfPackages = cursor.getCount();

            return numberOfPackages;

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the count of packages that are delivered for a given stop and sort area.
     *
     * @return package count
     */
    public int getDeliveredPackagesByStopAndSortArea(String stopCode, String sortArea) {
        Cursor cursor = null;

        try {
            // Same conditions as getToBeDeliveredPackagesByStopAndSortArea except on_truck=0. For
            // one stop and area, the two counts split the matching requested packages by truck
            // state, provided on_truck only ever holds 0 or 1.
            cursor = database.query("package",
                    new String[]{"package_id"},
                    "destination_stop<>'' AND next_stop=? AND sort_area=? AND is_requested=1 AND on_truck=0",
                    new String[]{stopCode, sortArea},
                    null,
                    null,
                    null);


            int numberOfPackages = cursor.getCount();

            return numberOfPackages;

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<MdmPackageVo> getDeliveredPackagesInStageStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {
            // Any package at the stop that is off the truck, with no check on next stop or
            // delivery type. It therefore also includes every row getDropOffPackagesByStagingStop
            // lists, newest scan first.
            cursor = database.query("package",
                    allColumns, "current_stop=? AND on_truck=0",
                    new String[]{stopCode}, null, null,
                    "last_scanned_date_time DESC");

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "current_stop=? AND on_truck=0",
                            new String[]{stopCode}, null, null,
                            "last_scanned_date_time DESC"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                }

            } else {
                retObj = getPackageListFromCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retObj;
    }

    public List<MdmPackageVo> getPickedUpPackagesAtStagingStop(String stopCode) {
        List<MdmPackageVo> retObj = new ArrayList<MdmPackageVo>();
        Cursor cursor = null;
        try {
            // Matches last_scanned_stop rather than current_stop: packages now on the truck whose
            // last scan was at stopCode, newest scan first.
            cursor = database.query("package",
                    allColumns, "last_scanned_stop=? AND on_truck=1",
                    new String[]{stopCode}, null, null,
                    "last_scanned_date_time DESC");

            int packageCount = cursor.getCount();

            if (packageCount > QUERY_PACKAGE_LIMIT) {
                int pageCount = packageCount / QUERY_PACKAGE_LIMIT;

                if (packageCount != pageCount * QUERY_PACKAGE_LIMIT) {
                    pageCount = pageCount + 1;
                }

                for (int page = 0; page < pageCount; page++) {

                    String limitOffsetClause = " LIMIT " + QUERY_PACKAGE_LIMIT + " OFFSET "
                            + (QUERY_PACKAGE_LIMIT * page);

                    cursor.close();
                    cursor = null;

                    cursor = database.query("package",
                            allColumns, "last_scanned_stop=? AND on_truck=1",
                            new String[]{stopCode}, null, null,
                            "last_scanned_date_time DESC"
                                    + limitOffsetClause);

                    retObj.addAll(getPackageListFromCursor(cursor));
                }

            } else {
                retObj = getPackageListFromCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retObj;
    }

    /**
     * Always returns 0.
     *
     * @return package count
     */
    public int getPickedUpPackagesByStopAndSortArea(String stopCode, String sortArea) {
        // Both arguments are ignored and no query runs.
        return 0;
    }

    /**
     * Always returns 0.
     *
     * @return package count
     */
    public int getToBePickedUpPackagesByStopAndSortArea(String stopCode, String sortArea) {
        // Both arguments are ignored and no query runs, matching
        // getPickedUpPackagesByStopAndSortArea.
        return 0;
    }


}
