/*
 * Request object for sending GPS coordinates. Each setter keeps the value in a field and also adds
 * it to the SOAP request as a named property.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGpsCoordinatesVo extends MdmSoapObject implements ValueObject {

    private static final String METHOD_NAME = "updateGpsCoordinatesVo";
    public static final String MANIFEST_NUMBER_PROPERTY = "manifestNumber";
    public static final String LATITUDE_PROPERTY = "latitude";
    public static final String LONGITUDE_PROPERTY = "longitude";

    private String manifestNumber, equipmentCode, tripIdentification;
    private String latitude, longitude;

    public MdmGpsCoordinatesVo() {
	super(METHOD_NAME);
	this.namespace = "";
    }

    /**
     * Coordinates are sent as strings, so the caller chooses their number format.
     */
    public void setLatitude(String latitude) {
	this.latitude = latitude;
	addProperty(LATITUDE_PROPERTY, latitude);

    }

    public void setLongitude(String longitude) {
	this.longitude = longitude;
	addProperty(LONGITUDE_PROPERTY, longitude);
    }

    public void setManifestNumber(String manifestNumber) {
	this.manifestNumber = manifestNumber;
	addProperty(MANIFEST_NUMBER_PROPERTY, manifestNumber);
    }

}
