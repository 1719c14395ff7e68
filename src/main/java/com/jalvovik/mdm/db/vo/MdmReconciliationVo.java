package com.jalvovik.mdm.db.vo;

/**
 * One row of the reconciliation table: a package reconciled into a sort area.
 */
public class MdmReconciliationVo extends MdmBaseValueObject {

    private long id;
    private String packageId;
    private String trackingNumber;
    private String sortAreaCode;
    private String outerSortAreaCode;

    /**
     * @return row id (column id)
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return package id (stored in column event_code)
     */
    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * @return tracking number (column tracking_number)
     */
    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    /**
     * @return sort area code (column sort_area_code)
     */
    public String getSortAreaCode() {
        return sortAreaCode;
    }

    public void setSortAreaCode(String sortAreaCode) {
        this.sortAreaCode = sortAreaCode;
    }

    /**
     * @return outer sort area code (column outer_sort_area_code)
     */
    public String getOuterSortAreaCode() {
        return outerSortAreaCode;
    }

    public void setOuterSortAreaCode(String outerSortAreaCode) {
        this.outerSortAreaCode = outerSortAreaCode;
    }
}
