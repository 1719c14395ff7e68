package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * This is the base of all response value objects. It holds a reference to the
 * soap object so that typed objects can be pulled out of a raw SOAP response.
 * 
 * 
 */

public class MdmResponse {

    private static final String STATUS_PROPERTY = "status";
    private static final String CODE_PROPERTY = "code";
    private static final String DESCRIPTION_PROPERTY = "description";
    private static final String TIMESTAMP_PROPERTY = "timestamp";

    // Response status codes
    public static String SUCCESS = "0";
    /**
     * Status codes are strings, so compare them with equals, e.g.
     * SUCCESS.equals(getStatus().getCode()).
     */
    public static String FAILURE = "1";
    // The description field holds more detail
    public static String APPLICATION_ERROR = "105";
    // Something is wrong with the user's credentials
    public static String CREDENTIAL_ERROR = "101";
    // The access token is invalid
    public static String ACCESS_TOKEN_INVALID_ERROR = "104";

    protected SoapObject soapObject;

    private MetaWsResponseStatus status;

    /**
     * The status is parsed once, here. getStatus never returns null, even when the response has no
     * status.
     */
    public MdmResponse(SoapObject soapObject) {
	this.soapObject = soapObject;
	buildMetaWsResponseStatus();
    }

    public MetaWsResponseStatus getStatus() {
	return status;
    }

    /**
     * Each call replaces status with a new object, so values read earlier are discarded.
     */
    public void buildMetaWsResponseStatus() {

	status = new MetaWsResponseStatus();

	SoapObject metaWsResponseStatus = null;
	// A missing status property, a value that is not a SoapObject, or a null soapObject all end up
	// here, and the status stays empty.
	try {
	    metaWsResponseStatus = (SoapObject) soapObject
		    .getProperty(STATUS_PROPERTY);
	} catch (RuntimeException e) {
	}

	if (metaWsResponseStatus != null) {
	    // Each field is read in its own try, so a missing code does not stop the description or
	    // timestamp from being read. A null value fails in toString and is skipped.
	    try {
		status.setCode(metaWsResponseStatus.getProperty(CODE_PROPERTY)
			.toString());
	    } catch (RuntimeException e) {
	    }
	    try {
		status.setDescription(metaWsResponseStatus.getProperty(
			DESCRIPTION_PROPERTY).toString());
	    } catch (RuntimeException e) {
	    }
	    try {
		status.setTimestamp(metaWsResponseStatus.getProperty(
			TIMESTAMP_PROPERTY).toString());
	    } catch (RuntimeException e) {
	    }
	}
    }
}
