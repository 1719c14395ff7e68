package com.jalvovik.mdm.service.vo;

import java.util.List;

/**
 * Request object for the checkPackageData operation. Its setters store plain fields and add no
 * SOAP property, unlike the other parameter objects here. The public *_PROPERTY constants give the
 * wire names for these values.
 */
public class MdmCheckPackageDataVo extends MdmSoapObject implements ValueObject {

    public static final String TRACKING_NUMBER_PROPERTY = "trackingNumber";
    public static final String INNER_SORT_AREA_CODE_PROPERTY = "currentInnerSortArea";
    public static final String OUTER_SORT_AREA_CODE_PROPERTY = "currentOuterSortArea";
    public static final String STOP_LOCATION_PROPERTY = "stopLocation";
    public static final String CURRENT_VEHICLE_PROPERTY = "currentVehicle";
    public static final String MODIFIED_BY_USER_PROPERTY = "modifiedByUser";
    /**
     * Passed to the superclass constructor as the operation name, so it must match the server
     * operation exactly.
     */
    private static final String METHOD_NAME = "checkPackageData";
    public static final String IS_CUSTOMER_PICKUP_PROPERTY = "isCustomerPickup";
    public static final String MANIFEST_NUMBER_PROPERTY = "manifestNumber";

    private String trackingNumber;
    private String innerSortAreaCode;
    private String outerSortAreaCode;
    /**
     * Has no name constant, unlike the other fields. It is read and written through
     * getTrackingNumbers and setTrackingNumbers.
     */
    private List <String> trackingNumList;
    private String stopLocationCode;
    private String currentVehicle;
    private String modifiedByUser;
    /**
     * Defaults to false when setIsCustomerPickup is never called.
     */
    private boolean isCustomerPickup;
    private String manifestNumber;
    
    /**
     * @return the tracking number
     */
    public String getTrackingNumber() {
        return trackingNumber;
    }

    /**
     * @param trackingNumber the tracking number to set
     */
    public void setTrackingNumber(final String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    /**
     * @return the inner SortArea code
     */
    public String getInnerSortAreaCode() {
        return innerSortAreaCode;
    }

    /**
     * @param innerSortAreaCode the given Sort Area code to set
     */
    public void setInnerSortAreaCode(final String innerSortAreaCode) {
        this.innerSortAreaCode = innerSortAreaCode;
    }


    /**
     * @return the outer SortArea code
     */
    public String getOuterSortAreaCode() {
        return outerSortAreaCode;
    }

    /**
     * @param outerSortAreaCode the given Sort Area code to set
     */
    public void setOuterSortAreaCode(final String outerSortAreaCode) {
        this.outerSortAreaCode = outerSortAreaCode;
    }
 
    /**
     * @return the List of tracking number
     */
    public List<String> getTrackingNumbers() {
        return trackingNumList;
    }

    /**
     * @param trackingNumList the List of tracking number to set
     */
    public void setTrackingNumbers(final List <String> trackingNumList) {
        // Keeps the caller's list itself, not a copy. Later changes to that list show through
        // getTrackingNumbers, and null is stored as given.
        this.trackingNumList = trackingNumList;
    }
    
    /**
     * @return the Stop Location code
     */
    public String getStopLocationCode() {
        return stopLocationCode;
    }

    /**
     * @param stopLocationCode the Stop location code to set
     */
    public void setStopLocationCode(final String stopLocationCode) {
        this.stopLocationCode = stopLocationCode;
    }
    
    /**
     * @return the current vehicle
     */
    public String getCurrentVehicle() {
        return currentVehicle;
    }

    /**
     * @param currentVehicle the current vehicle to set
     */
    public void setCurrentVehicle(final String currentVehicle) {
        this.currentVehicle = currentVehicle;
    }

    /**
     * @return the modified by user
     */
    public String getModifiedByUser() {
        return modifiedByUser;
    }

    /**
     * @param modifiedByUser the modified by use to set
     */
    public void setModifiedByUser(final String modifiedByUser) {
        this.modifiedByUser = modifiedByUser;
    }
    
    /**
     * @return the manifest number
     */
    public String getManifestNumber() {
        return manifestNumber;
    }

    /**
     * @param manifestNumber the mainfest number to set
     */
    public void setManifestNumber(final String manifestNumber) {
        this.manifestNumber = manifestNumber;
    }
    /**
     * Constructor
     */
    public MdmCheckPackageDataVo() {
        super(MdmCheckPackageDataVo.METHOD_NAME);
        // remove namespace prefix
        namespace = "";
    }

    /**
     * The getter and setter names do not form a matching bean pair (isCustomerPickup versus
     * setIsCustomerPickup). Keep both names in mind when renaming.
     */
    public boolean isCustomerPickup() {
        return isCustomerPickup;
    }

    public void setIsCustomerPickup(final boolean isCustomerPickup) {
        this.isCustomerPickup = isCustomerPickup;
    }

}
