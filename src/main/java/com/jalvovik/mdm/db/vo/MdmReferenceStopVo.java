/*
 * Holds one reference_stop row as plain fields with a getter and a setter each; no method checks
 * or converts a value, so a DAO copies columns in and out unchanged. Most columns are kept as
 * strings, among them the per-day visit flags, coordinates and modification time, while the two
 * required flags are ints and the sync flag a boolean. Error messages a DAO attaches when it
 * cannot store the record come from MdmBaseValueObject.
 */
package com.jalvovik.mdm.db.vo;

/**
 * One row of the reference_stop table: a stop known to the handheld apart from the route, kept for lookup and for stops created on the handheld.
 */
public class MdmReferenceStopVo extends MdmBaseValueObject {

    /**
     * Primitive long, so a record not yet read from or written to the table reports 0.
     */
    private long serialId;
    /**
     * Held exactly as set; this class does not trim, change case or check for null.
     */
    private String stopCode;
    private String stopAlias;
    private String destinationGroup;
    /**
     * The four message fields are kept apart; nothing here combines them.
     */
    private String infoMessage;
    private String infoMessage2;
    private String warningMessage;
    private String warningMessage2;
    /**
     * An int rather than a string flag like the is-fields below; it holds whatever number the DAO
     * sets, 0 when never set.
     */
    private int additionalInfoRequired;
    /**
     * Same form as additionalInfoRequired: an int, 0 by default.
     */
    private int signatureRequired;
    /**
     * The address parts are separate strings that may each be null; nothing here joins or
     * validates them.
     */
    private String addressName;
    private String address1;
    private String address2;
    private String address3;
    private String city;
    private String stateProvinceCode;
    private String countryCode;
    private String zipPostalCode;
    private String phone;
    /**
     * Seven per-day visit flags, Monday to Sunday, each a string holding the column's value as
     * given, null when never set.
     */
    private String isVisitMonday;
    private String isVisitTuesday;
    private String isVisitWednesday;
    private String isVisitThursday;
    private String isVisitFriday;
    private String isVisitSaturday;
    private String isVisitSunday;
    /**
     * These three flags are strings too, unlike the boolean isSynchronized, so their meaning
     * depends on the text the table holds.
     */
    private String isCountInventory;
    private String isStagingStop;
    private String isWarehouse;
    /**
     * Modification time kept as text; this class never parses or compares it.
     */
    private String modifiedOn;
    private String contact;
    /**
     * Latitude and longitude are text; a caller that needs numbers must parse them itself and deal
     * with null or non-numeric values.
     */
    private String latitude;
    private String longitude;
    private String isMandatoryVisit;
    /**
     * Primitive boolean, false for a new object, so a record counts as not synchronized until
     * setIsSynchronized(true) is called.
     */
    private boolean isSynchronized;

    /**
     * @return row id (column serial_id)
     */
    public long getSerialId() {
        return serialId;
    }

    /**
     * Plain assignment with no checks, as in every setter of this class; any value, null included
     * for strings, is kept as given.
     */
    public void setSerialId(long serialId) {
        this.serialId = serialId;
    }

    /**
     * @return column stop_code
     */
    public String getStopCode() {
        return stopCode;
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    /**
     * @return column stop_alias
     */
    public String getStopAlias() {
        return stopAlias;
    }

    public void setStopAlias(String stopAlias) {
        this.stopAlias = stopAlias;
    }

    /**
     * @return column destination_group
     */
    public String getDestinationGroup() {
        return destinationGroup;
    }

    public void setDestinationGroup(String destinationGroup) {
        this.destinationGroup = destinationGroup;
    }

    /**
     * @return column info_message
     */
    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    /**
     * @return column info_message_2
     */
    public String getInfoMessage2() {
        return infoMessage2;
    }

    public void setInfoMessage2(String infoMessage2) {
        this.infoMessage2 = infoMessage2;
    }

    /**
     * @return column warning_message
     */
    public String getWarningMessage() {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    /**
     * @return column warning_message_2
     */
    public String getWarningMessage2() {
        return warningMessage2;
    }

    public void setWarningMessage2(String warningMessage2) {
        this.warningMessage2 = warningMessage2;
    }

    /**
     * @return column is_additional_info_required
     */
    public int getAdditionalInfoRequired() {
        // Returns the raw int; no mapping to true or false happens here.
        return additionalInfoRequired;
    }

    public void setAdditionalInfoRequired(int additionalInfoRequired) {
        this.additionalInfoRequired = additionalInfoRequired;
    }

    /**
     * @return column is_signature_required
     */
    public int getSignatureRequired() {
        // Returns the raw int exactly as set.
        return signatureRequired;
    }

    public void setSignatureRequired(int signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    /**
     * @return column address_name
     */
    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    /**
     * @return column address1
     */
    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * @return column address2
     */
    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * @return column address3
     */
    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    /**
     * @return column city
     */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return column state_prov_code
     */
    public String getStateProvinceCode() {
        return stateProvinceCode;
    }

    public void setStateProvinceCode(String stateProvinceCode) {
        this.stateProvinceCode = stateProvinceCode;
    }

    /**
     * @return column country_code
     */
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @return column zip_postal_code
     */
    public String getZipPostalCode() {
        return zipPostalCode;
    }

    public void setZipPostalCode(String zipPostalCode) {
        this.zipPostalCode = zipPostalCode;
    }

    /**
     * @return column phone
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * @return column is_visit_monday
     */
    public String getIsVisitMonday() {
        // Returns the stored string as is; a caller comparing it should allow for null.
        return isVisitMonday;
    }

    public void setIsVisitMonday(String isVisitMonday) {
        this.isVisitMonday = isVisitMonday;
    }

    /**
     * @return column is_visit_tuesday
     */
    public String getIsVisitTuesday() {
        return isVisitTuesday;
    }

    public void setIsVisitTuesday(String isVisitTuesday) {
        this.isVisitTuesday = isVisitTuesday;
    }

    /**
     * @return column is_visit_wednesday
     */
    public String getIsVisitWednesday() {
        return isVisitWednesday;
    }

    public void setIsVisitWednesday(String isVisitWednesday) {
        this.isVisitWednesday = isVisitWednesday;
    }

    /**
     * @return column is_visit_thursday
     */
    public String getIsVisitThursday() {
        return isVisitThursday;
    }

    public void setIsVisitThursday(String isVisitThursday) {
        this.isVisitThursday = isVisitThursday;
    }

    /**
     * @return column is_visit_friday
     */
    public String getIsVisitFriday() {
        return isVisitFriday;
    }

    public void setIsVisitFriday(String isVisitFriday) {
        this.isVisitFriday = isVisitFriday;
    }

    /**
     * @return column is_visit_saturday
     */
    public String getIsVisitSaturday() {
        return isVisitSaturday;
    }

    public void setIsVisitSaturday(String isVisitSaturday) {
        this.isVisitSaturday = isVisitSaturday;
    }

    /**
     * @return column is_visit_sunday
     */
    public String getIsVisitSunday() {
        return isVisitSunday;
    }

    public void setIsVisitSunday(String isVisitSunday) {
        this.isVisitSunday = isVisitSunday;
    }

    /**
     * @return column is_count_inventory
     */
    public String getIsCountInventory() {
        return isCountInventory;
    }

    public void setIsCountInventory(String isCountInventory) {
        this.isCountInventory = isCountInventory;
    }

    /**
     * @return column is_staging_stop
     */
    public String getIsStagingStop() {
        return isStagingStop;
    }

    public void setIsStagingStop(String isStagingStop) {
        this.isStagingStop = isStagingStop;
    }

    /**
     * @return column is_warehouse
     */
    public String getIsWarehouse() {
        return isWarehouse;
    }

    public void setIsWarehouse(String isWarehouse) {
        this.isWarehouse = isWarehouse;
    }

    /**
     * @return column modified_on
     */
    public String getModifiedOn() {
        // Returns the text unchanged, so its format is whatever the DAO stored.
        return modifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    /**
     * @return column contact
     */
    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * @return column latitude
     */
    public String getLatitude() {
        // Not converted to a number here; null when never set.
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * @return column longitude
     */
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * @return column is_mandatory_visit
     */
    public String getIsMandatoryVisit() {
        return isMandatoryVisit;
    }

    public void setIsMandatoryVisit(String isMandatoryVisit) {
        this.isMandatoryVisit = isMandatoryVisit;
    }

    /**
     * @return whether the stop is known to the server (column is_synchronized, 1 or 0)
     */
    public boolean isSynchronized() {
        // Read from the field isSynchronized; its getter drops the Is prefix while its setter
        // keeps it.
        return isSynchronized;
    }

    /**
     * Takes a boolean; a DAO writing the row maps it to 1 or 0 for the column.
     */
    public void setIsSynchronized(boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }
}
