/*
 * Holds one package's stored data and derives its delivery status from it. The string constants
 * name the package table and its columns. The setters for last scanned datetime, stop and event
 * first copy the current value into the matching previous field, giving a one-step history.
 * undoLastScannedDateTimeAndStopAndEvent rolls all three back together from that history.
 * getPickedUp and getDelivered return 0 or 1, computed from the onTruck and isPickup flags and
 * from case-insensitive comparisons of currentStop with nextStop and destinationStop.
 */
package com.jalvovik.mdm.db.vo;

import java.sql.Date;

/**
 * Contains details of a package.
 */
@SuppressWarnings("serial")
public class MdmPackageVo extends MdmBaseValueObject {

    /**
     * Column names do not always match the field names: COLUMN_JOB_NUM pairs with jobNumber and
     * COLUMN_LAST_SCANNED_DATETIME with lastScannedDateTime, so look the names up rather than
     * deriving them from the fields.
     */
    public static final String KEY_TRACKING_NUM = "tracking_number";
    public static final String COLUMN_WEIGHT = "weight";
    public static final String COLUMN_NOTES = "notes";
    public static final String COLUMN_IMAGE_PATH = "image_path";
    public static final String COLUMN_IS_PICKUP = "is_pickup";
    public static final String COLUMN_IS_PICKUP_COMPLETED = "is_pickup_completed";
    public static final String COLUMN_IS_REQUESTED = "is_requested";
    public static final String COLUMN_NEXT_STOP = "next_stop";
    public static final String COLUMN_SORT_AREA = "sort_area";
    public static final String COLUMN_OUTER_SORT_AREA = "outer_sort_area";
    public static final String COLUMN_PACKAGE_ID = "package_id";
    public static final String COLUMN_MANIFEST_NUMBER = "manifest_number";
    public static final String COLUMN_DELIVERY_TYPE = "delivery_type";
    public static final String COLUMN_DELIVERY_COMMENT = "delivery_comment";
    public static final String COLUMN_JOB_NUM = "job_num";
    public static final String COLUMN_CURRENT_STOP = "current_stop";
    public static final String COLUMN_DESTINATION_STOP = "destination_stop";
    public static final String COLUMN_ORIGINATING_STOP = "originating_stop";
    public static final String COLUMN_REFERENCE_NUMBER = "reference_number";
    public static final String COLUMN_LAST_SCANNED_DATETIME = "last_scanned_date_time";
    public static final String COLUMN_LAST_SCANNED_STOP = "last_scanned_stop";
    public static final String COLUMN_PREVIOUS_LAST_SCANNED_DATETIME = "previous_last_scanned_date_time";
    public static final String COLUMN_PREVIOUS_LAST_SCANNED_STOP = "previous_last_scanned_stop";
    public static final String COLUMN_PREVIOUS_LAST_SCANNED_EVENT = "previous_last_scanned_event";
    public static final String COLUMN_LAST_SCANNED_EVENT = "last_scanned_event";
    public static final String COLUMN_LAST_SCANNED_VISIT_ID = "last_scanned_visit_id";
    public static final String COLUMN_STAGING_LOCATION = "staging_location";
    public static final String COLUMN_IS_MARKED_MISSED = "is_marked_missed";
    public static final String COLUMN_ON_TRUCK = "on_truck";
    public static final String COLUMN_SIGNATURE_TYPE = "signature_type";

    /**
     * Name to identify package table.
     */
    public static final String TABLE_PACKAGE = "package";

    private String referenceNumber;
    private String trackingNumber;
    private double weight;
    private String notes;
    private String imagePath;
    /**
     * getPickedUp treats isPickup as a pickup package only when it is exactly 1; any other value
     * takes the non-pickup branch, which also compares stops.
     */
    private int isPickup;
    private int isRequested;
    private String nextStop;
    private String sortArea;
    private String outerSortArea;
    private String packageId;
    private String manifestNumber;
    private String currentStop;
    private String originatingStop;
    private String destinationStop;
    /**
     * Each lastScanned field and its previousLastScanned partner hold the newest and the
     * one-before values; only one earlier value is kept.
     */
    private Date lastScannedDateTime;
    private String lastScannedStop;
    private Date previousLastScannedDateTime;
    private String previousLastScannedStop;
    private String previousLastScannedEvent;
    private String lastScannedEvent;
    private String lastScannedVisitId;
    private int deliveryType;
    private String deliveryComment;
    private String jobNumber;
    private int isPickupCompleted;
    private String stagingLocation;
    private int isMarkedMissed;
    private int onTruck;
    private int signatureType;

    /**
     * These are the values delivery type is meant to hold, but setDeliveryType stores any int
     * unchecked.
     */
    public static final int DELIVERED_BY_PACKAGE = 1;
    public static final int DELIVERED_BY_SORT_AREA = 2;
    public static final int DELIVERY_TYPE_NOT_APPLICABLE = 0;

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public void setOriginatingStop(String originatingStop) {
        this.originatingStop = originatingStop;
    }

    public void setDestinationStop(String destinationStop) {
        this.destinationStop = destinationStop;
    }

    public String getOriginatingStop() {
        return this.originatingStop;
    }

    public String getDestinationStop() {
        return this.destinationStop;
    }

    /**
     * The type is java.sql.Date, as imported, not java.util.Date.
     */
    public Date getLastScannedDateTime() {
        return lastScannedDateTime;
    }

    /**
     * Sets the last scanned datetime, keeping the old value as the previous one.
     *
     * @param lastScannedDateTime
     */
    public void setLastScannedDateTime(Date lastScannedDateTime) {
        // The old value must be copied before the overwrite. Example: setting A, then B, then C
        // leaves previous B and last C, so A is lost and undo can only step back to B.
        this.previousLastScannedDateTime = this.lastScannedDateTime;
        this.lastScannedDateTime = lastScannedDateTime;
    }

    /**
     * Undoes last set for last scanned datetime, stop and event.
     * Sets previous - last scanned datetime, stop and event
     * to last scanned datetime, stop and event respectively
     * and clears the previous values.
     */
    public void undoLastScannedDateTimeAndStopAndEvent() {
        // Rolls back one step only and nulls each previous field, so a second undo in a row sets
        // all three last values to null. The three pairs move together whichever setters ran.
        // Example: after an undo, calling only setLastScannedStop and then undoing again restores
        // the stop but sets lastScannedDateTime and lastScannedEvent to null.
        this.lastScannedDateTime = this.previousLastScannedDateTime;
        this.previousLastScannedDateTime = null;
        this.lastScannedStop = this.previousLastScannedStop;
        this.previousLastScannedStop = null;
        this.lastScannedEvent = this.previousLastScannedEvent;
        this.previousLastScannedEvent = null;
    }

    /**
     * Returns 1 if a pickup package is on the truck, or if any other package is on
     *  the truck and its current stop is its next or destination stop.
     *  Returns 0 otherwise
     * @return
     */
    public int getPickedUp() {
        // A pickup package needs only onTruck == 1. Any other package also needs its current stop
        // to match the next or destination stop. Example: isPickup 0, onTruck 1, currentStop
        // "a12", nextStop "A12" gives 1; the same values with onTruck 0 give 0.
        if (getIsPickup() == 1) {
            if (this.onTruck == 1) {
                return 1;
            }
        } else {
            // The null checks guard only currentStop. A null nextStop or destinationStop passed to
            // equalsIgnoreCase just yields false, so it never throws here.
            if (((this.onTruck == 1) &&
                    (((getCurrentStop() != null) && getCurrentStop().equalsIgnoreCase(getNextStop())) ||
                            ((getCurrentStop() != null) && (getCurrentStop().equalsIgnoreCase(this.getDestinationStop())))))) {
                return 1;
            }
        }
        return 0;
    }

    public int getOnTruck() {
        return onTruck;
    }

    /**
     * getPickedUp tests onTruck == 1 and getDelivered tests onTruck == 0, so a value such as 2
     * makes both return 0.
     */
    public void setOnTruck(int onTruck) {
        this.onTruck = onTruck;
    }

    /**
     * Returns 1 if package is off the truck and its current stop is its next or
     *  destination stop. Returns 0 otherwise
     * @return
     */
    public int getDelivered() {
        // Ignores isPickup. A null currentStop short-circuits to 0 before equalsIgnoreCase is
        // called.
        if ((onTruck == 0) && (getCurrentStop() != null) && (getCurrentStop().equalsIgnoreCase(this.getNextStop()) ||
                getCurrentStop().equalsIgnoreCase(this.getDestinationStop()))) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns 1 if package is off the truck and its current stop is its next or
     *  destination stop, or if it is off the truck and delivered by sort area.
     *  Returns 0 otherwise
     * @return
     */
    public int getDelivered(boolean deliveredBySortArea) {
        // Same stop test as getDelivered(), plus a second path: when deliveredBySortArea is true,
        // being off the truck is enough. Example: onTruck 0 with currentStop null gives 1 when the
        // argument is true and 0 when it is false.
        if ((onTruck == 0) && (getCurrentStop() != null) && (getCurrentStop().equalsIgnoreCase(this.getNextStop()) ||
                getCurrentStop().equalsIgnoreCase(this.getDestinationStop()))) {
            return 1;
        }
        if (onTruck == 0 && deliveredBySortArea) {
            return 1;
        }
        return 0;
    }

    public String getLastScannedStop() {
        return lastScannedStop;
    }

    /**
     * Sets the last scanned stop, keeping the old value as the previous one.
     *
     * @param lastScannedStop
     */
    public void setLastScannedStop(String lastScannedStop) {
        // Same push-to-previous pattern as setLastScannedDateTime, so each call replaces the
        // single remembered stop.
        this.previousLastScannedStop = this.lastScannedStop;
        this.lastScannedStop = lastScannedStop;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getIsPickup() {
        return isPickup;
    }

    /**
     * Changes which branch getPickedUp takes.
     */
    public void setIsPickup(int isPickup) {
        this.isPickup = isPickup;
    }

    public int getIsRequested() {
        return isRequested;
    }

    public void setIsRequested(int isRequested) {
        this.isRequested = isRequested;
    }

    public String getNextStop() {
        return nextStop;
    }

    public void setNextStop(String nextStop) {
        this.nextStop = nextStop;
    }

    public String getSortArea() {
        return sortArea;
    }

    public void setSortArea(String sortArea) {
        this.sortArea = sortArea;
    }

    public String getOuterSortArea() {
        return outerSortArea;
    }

    public void setOuterSortArea(String outerSortArea) {
        this.outerSortArea = outerSortArea;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getManifestNumber() {
        return manifestNumber;
    }

    public void setManifestNumber(String manifestNumber) {
        this.manifestNumber = manifestNumber;
    }

    public String getCurrentStop() {
        return currentStop;
    }

    /**
     * currentStop is the value getPickedUp and getDelivered compare against nextStop and
     * destinationStop, ignoring case.
     */
    public void setCurrentStop(String currentStop) {
        this.currentStop = currentStop;
    }

    public String getDeliveryComment() {
        return deliveryComment;
    }

    public void setDeliveryComment(String deliveryComment) {
        this.deliveryComment = deliveryComment;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public int getIsPickupCompleted() {
        return isPickupCompleted;
    }

    public void setIsPickupCompleted(int isPickupCompleted) {
        this.isPickupCompleted = isPickupCompleted;
    }

    public Date getPreviousLastScannedDateTime() {
        return previousLastScannedDateTime;
    }

    /**
     * Writes the history slot directly and leaves lastScannedDateTime untouched, so it changes
     * what a later undo restores.
     */
    public void setPreviousLastScannedDateTime(Date previousLastScannedDateTime) {
        this.previousLastScannedDateTime = previousLastScannedDateTime;
    }

    public String getPreviousLastScannedStop() {
        return previousLastScannedStop;
    }

    public void setPreviousLastScannedStop(String previousLastScannedStop) {
        this.previousLastScannedStop = previousLastScannedStop;
    }

    public String getLastScannedEvent() {
        return lastScannedEvent;
    }

    public void setLastScannedEvent(String lastScannedEvent) {
        // Like the other last-scanned setters, this shifts the current event into
        // previousLastScannedEvent before replacing it.
        this.previousLastScannedEvent = this.lastScannedEvent;
        this.lastScannedEvent = lastScannedEvent;
    }

    public String getPreviousLastScannedEvent() {
        return previousLastScannedEvent;
    }

    public void setPreviousLastScannedEvent(String previousLastScannedEvent) {
        this.previousLastScannedEvent = previousLastScannedEvent;
    }

    public String getStagingLocation() {
        return stagingLocation;
    }

    public void setStagingLocation(String stagingLocation) {
        this.stagingLocation = stagingLocation;
    }

    public int getIsMarkedMissed() {
        return isMarkedMissed;
    }

    public void setIsMarkedMissed(int isMarkedMissed) {
        this.isMarkedMissed = isMarkedMissed;
    }

    public String getLastScannedVisitId() {
        return lastScannedVisitId;
    }

    public void setLastScannedVisitId(String lastScannedVisitId) {
        this.lastScannedVisitId = lastScannedVisitId;
    }

    public int getSignatureType() {
        return signatureType;
    }

    public void setSignatureType(int signatureType) {
        this.signatureType = signatureType;
    }
}
