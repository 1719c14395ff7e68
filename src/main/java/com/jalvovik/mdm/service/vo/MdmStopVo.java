package com.jalvovik.mdm.service.vo;

/**
 * A stop assigned to a sort area (getAssignments); not the stop of the local database.
 */
public class MdmStopVo {

    private String stopCode;
    private String name;
    private String address1;
    private String address2;
    private String address3;
    private String address4;
    private String address5;
    private String city;
    private String contact;
    private String country;
    private String email;
    private String phone;
    private String fax;
    private String provinceState;
    private String postalZipCode;

    /**
     * @return the stop code
     */
    public String getStopCode() {
        return stopCode;
    }

    /**
     * @param stopCode the stop code
     */
    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    /**
     * @return the stop name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the stop name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param address1 address line 1
     */
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * @param address2 address line 2
     */
    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * @param address3 address line 3
     */
    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    /**
     * @param address4 address line 4
     */
    public void setAddress4(String address4) {
        this.address4 = address4;
    }

    /**
     * @param address5 address line 5
     */
    public void setAddress5(String address5) {
        this.address5 = address5;
    }

    /**
     * @param city the city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @param contact the contact
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * @param country the country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @param email the e-mail address
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @param phone the phone number
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * @param fax the fax number
     */
    public void setFax(String fax) {
        this.fax = fax;
    }

    /**
     * @param provinceState the province or state
     */
    public void setProvinceState(String provinceState) {
        this.provinceState = provinceState;
    }

    /**
     * @param postalZipCode the postal or zip code
     */
    public void setPostalZipCode(String postalZipCode) {
        this.postalZipCode = postalZipCode;
    }
}
