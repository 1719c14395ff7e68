/*
 * Carries the column values of a will-call stop between the database layer and the screens. Each
 * field has a plain getter and setter with no checks, so null strings and any int pass through
 * unchanged.
 */
package com.jalvovik.mdm.db.vo;

/**
 * One row of the will_call_stop table: a stop whose packages are picked up at the counter.
 */
public class MdmWillCallStopVo extends MdmBaseValueObject {

    /**
     * Key of the stop; nothing here checks it for null or uniqueness, so those rules belong to the
     * code that fills the object.
     */
    private String stopCode;
    private String addressName;
    /**
     * Address lines one to three stay null unless set.
     */
    private String address1;
    private String address2;
    private String address3;
    private String city;
    private String stateProvinceCode;
    private String countryCode;
    private String zipPostalCode;
    /**
     * Contact fields are free text; no format check is made on phone, fax or email.
     */
    private String phone;
    private String fax;
    private String email;
    private String contact;
    /**
     * A primitive int, so a row whose count was never set reads as 0, the same as a stop with no
     * packages waiting.
     */
    private int willCallPkgCount;
    private String description;

    /**
     * @return column stop_code
     */
    public String getStopCode() {
        return stopCode;
    }

    public void setStopCode(String stopCode) {
        // Stores the reference as given, with no trimming or null check.
        this.stopCode = stopCode;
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
     * @return column fax
     */
    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    /**
     * @return column email
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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
     * @return number of will-call packages (column will_call_pkg_count)
     */
    public int getWillCallPkgCount() {
        return willCallPkgCount;
    }

    public void setWillCallPkgCount(int willCallPkgCount) {
        // Accepts any int, including negatives, because no range check is made.
        this.willCallPkgCount = willCallPkgCount;
    }

    /**
     * @return description (not stored)
     */
    public String getDescription() {
        // Null until setDescription is called, since nothing else in this class assigns it.
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
