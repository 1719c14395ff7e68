package com.jalvovik.mdm.service.vo;

/**
 * Parameters for the sendAcknowledgement request
 * 
 * 
 */
public class MdmSendAcknowledgementParametersVo extends MdmSoapObject
	implements ValueObject {

    private static final String MANIFEST_NUMBER_PROPERTY = "manifestNumber";
    private static final String STOP_CODE_PROPERTY = "stopCode";
    private static final String ROUTE_STOP_INSTANCE_PROPERTY = "routeStopInstanceNum";
    private static final String METHOD_NAME = "mdmSendAcknowledgementParametersVo";

    /**
     * An empty namespace writes the element without a namespace. The setters keep no fields, so
     * the values exist only as request properties.
     */
    public MdmSendAcknowledgementParametersVo() {
	super(METHOD_NAME);
	this.namespace = "";
    }

    /***
     * Set the current manifest number
     * 
     * @param manifestNumber
     *            Manifest number
     */
    public void setManifestNumber(String manifestNumber) {
	addProperty(MANIFEST_NUMBER_PROPERTY, manifestNumber);
    }

    /**
     * Set the stop code
     * 
     * @param stopCode
     *            Stop code
     */
    public void setStopCode(String stopCode) {
	addProperty(STOP_CODE_PROPERTY, stopCode);
    }

    /**
     * Set the route stop instance
     * 
     * @param routeStopInstance
     *            Route stop instance
     */
    public void setRouteStopInstance(String routeStopInstance) {
	// Sent under routeStopInstanceNum. The value is a string, so the caller must convert any
	// number before passing it.
	addProperty(ROUTE_STOP_INSTANCE_PROPERTY, routeStopInstance);
    }

}
