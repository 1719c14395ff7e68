package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.db.vo.MdmWillCallStopVo;

import org.ksoap2.serialization.SoapObject;

/**
 * The Class GetMdmWillCallStopListResponse is a element represents the data within the root element of the response.
 */
public class GetMdmWillCallStopListResponse extends MdmMessageResponse {

    /** Name of the getWillCallStopResults property. */
    private static final String GET_RESOURCES_RESULTS_PROPERTY = "getWillCallStopResults";

    /** Name of the stopCode property. */
    private static final String KEY_STOP_CODE = "stopCode";

    /** Name of the address1 property. */
    private static final String COLUMN_ADDRESS_1 = "address1";

    /** Name of the address2 property. */
    private static final String COLUMN_ADDRESS_2 = "address2";

    /** Name of the address3 property. */
    private static final String COLUMN_ADDRESS_3 = "address3";

    /** Name of the city property. */
    private static final String COLUMN_CITY = "city";

    /** Name of the contact property. */
    private static final String COLUMN_CONTACT = "contact";

    /** Name of the stateProvinceCode property. */
    private static final String COLUMN_STATE_PROVINCE = "provinceState";

    /** Name of the countryCode property. */
    private static final String COLUMN_COUNTRY = "country";

    /** Name of the zipPostalCode property. */
    private static final String COLUMN_POSTAL_CODE = "postalZipCode";

    /** Name of the addressName property. */
    private static final String COLUMN_ADDRESS_NAME = "name";

    /** Name of the phone property. */
    private static final String COLUMN_PHONE = "phone";

    /** Name of the fax property. */
    private static final String COLUMN_FAX = "fax";

    /** Name of the email property. */
    private static final String COLUMN_EMAIL = "email";

    /** Name of the description property. */
    private static final String COLUMN_DESCRIPTION = "description";

    /** Name of the willCallPackageCount property. */
    private static final String COLUMN_WILL_CALL_PACKAGE_COUNT = "willCallPkgCount";

    /** The mdmGetWillCallStopListResultsVo. */
    private MdmGetWillCallStopListResultsVo mdmGetWillCallStopListResultsVo;

    /**
     * The Class GetMdmWillCallStopListResponse constructor generates the object by passing the
     * soapObject which comes as a response from the webservice.
     * 
     * @param soapObject the soap object
     */
    public GetMdmWillCallStopListResponse(SoapObject soapObject) {
        // The superclass sets the status and this.soapObject, and buildStopInfoByVehicleResultsVo
        // reads both.
        super(soapObject);
        buildStopInfoByVehicleResultsVo(soapObject);
    }

    /**
     * Gets the mdm get will call stop list results vo.
     * 
     * @return the mdmGetWillCallStopListResultsVo
     */
    public MdmGetWillCallStopListResultsVo getMdmGetWillCallStopListResultsVo() {
        // This is null unless the response was non-null with a SUCCESS status code.
        return mdmGetWillCallStopListResultsVo;
    }

    /**
     * Sets the mdmGetWillCallStopListResultsVo.
     * 
     * @param mdmGetStopListResultsVo the mdmGetWillCallStopListResultsVo to set
     */
    public void setMdmGetWillCallStopListResultsVo(MdmGetWillCallStopListResultsVo mdmGetStopListResultsVo) {
        this.mdmGetWillCallStopListResultsVo = mdmGetStopListResultsVo;
    }

    /**
     * Build stop info by vehicle results vo.
     * 
     * @param soapObject the soap object
     */
    private void buildStopInfoByVehicleResultsVo(SoapObject soapObject) {

        // Check whether the response is success or not.
        boolean isSuccess = true;
        // The null check comes first, so getStatus() is only reached for a non-null response. Any
        // other status leaves the results vo unset.
        if (soapObject != null && MdmResponse.SUCCESS.equals(getStatus().getCode())) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }

        if (isSuccess) {

            // Populate the stop Details Vo if response is success
            SoapObject soapResultDetail = (SoapObject) this.soapObject.getPropertySafely(GET_RESOURCES_RESULTS_PROPERTY);

            // Each child of getWillCallStopResults is either the isMobileAppMonitoring flag or a
            // stop entry. Any other name is treated as a stop.
            MdmGetWillCallStopListResultsVo mdmGetStopListResultsVo = new MdmGetWillCallStopListResultsVo();

            int count = soapResultDetail.getPropertyCount();
            for (int i = 0; i < count; i++) {
                // The flag is recognised by name, not position, so it may appear anywhere among
                // the stop entries.
                if (soapResultDetail.getPropertyInfo(i).name.equals("isMobileAppMonitoring")) {
                    // A null or empty flag is skipped, so the results vo keeps its own default for
                    // mobile app monitoring.
                    if ((soapResultDetail.getPrimitivePropertySafelyAsString("isMobileAppMonitoring") == null)
                         || soapResultDetail.getPrimitivePropertySafelyAsString("isMobileAppMonitoring").isEmpty()) {
                        continue;
                    }
                    // Boolean.parseBoolean gives true only for "true" in any case, so "TRUE" gives
                    // true while "yes" or "1" give false.
                    boolean isMonitoring = Boolean.parseBoolean(
                        soapResultDetail.getPrimitivePropertySafelyAsString("isMobileAppMonitoring"));
                    mdmGetStopListResultsVo.setMobileAppMonitoring(isMonitoring);
                } else {
                    // Every child that is not the flag is cast to SoapObject, so a primitive child
                    // here throws ClassCastException.
                    SoapObject stopCode = (SoapObject) soapResultDetail.getProperty(i);
                    MdmWillCallStopVo stopVo = new MdmWillCallStopVo();
                    stopVo.setStopCode(stopCode.getPrimitivePropertySafelyAsString(KEY_STOP_CODE));
                    stopVo.setAddress1(stopCode.getPrimitivePropertySafelyAsString(COLUMN_ADDRESS_1));
                    stopVo.setAddress2(stopCode.getPrimitivePropertySafelyAsString(COLUMN_ADDRESS_2));
                    stopVo.setAddress3(stopCode.getPrimitivePropertySafelyAsString(COLUMN_ADDRESS_3));
                    stopVo.setCity(stopCode.getPrimitivePropertySafelyAsString(COLUMN_CITY));
                    stopVo.setContact(stopCode.getPrimitivePropertySafelyAsString(COLUMN_CONTACT));
                    stopVo.setStateProvinceCode(stopCode.getPrimitivePropertySafelyAsString(COLUMN_STATE_PROVINCE));
                    stopVo.setCountryCode(stopCode.getPrimitivePropertySafelyAsString(COLUMN_COUNTRY));
                    stopVo.setZipPostalCode(stopCode.getPrimitivePropertySafelyAsString(COLUMN_POSTAL_CODE));
                    stopVo.setAddressName(stopCode.getPrimitivePropertySafelyAsString(COLUMN_ADDRESS_NAME));
                    stopVo.setPhone(stopCode.getPrimitivePropertySafelyAsString(COLUMN_PHONE));
                    stopVo.setFax(stopCode.getPrimitivePropertySafelyAsString(COLUMN_FAX));
                    stopVo.setEmail(stopCode.getPrimitivePropertySafelyAsString(COLUMN_EMAIL));
                    stopVo.setDescription(stopCode.getPrimitivePropertySafelyAsString(COLUMN_DESCRIPTION));
                    // Integer.parseInt needs a numeric count: "3" gives 3, while null, "" or "abc"
                    // throw NumberFormatException and abort the whole build.
                    stopVo.setWillCallPkgCount(
                        Integer.parseInt(stopCode.getPropertySafelyAsString(COLUMN_WILL_CALL_PACKAGE_COUNT)));
                    mdmGetStopListResultsVo.addStopData(stopVo);
                }
            }
            // The results vo is stored only on success, with stops in response order.
            setMdmGetWillCallStopListResultsVo(mdmGetStopListResultsVo);
        }
    }
}
