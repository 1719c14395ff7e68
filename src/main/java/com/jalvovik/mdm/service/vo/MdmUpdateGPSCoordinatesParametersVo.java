/*
 * Builds an updateGpsCoordinates SOAP request element that carries one nested coordinates object;
 * the namespace is cleared after construction.
 */
package com.jalvovik.mdm.service.vo;

public class MdmUpdateGPSCoordinatesParametersVo extends MdmSoapObject implements ValueObject {

	private static final String METHOD_NAME = "updateGpsCoordinates";

	private static final String GPS_COORDINATES_PROPERTY = "gpsCoordinates";

	private MdmGpsCoordinatesVo gpsCoordinates;

	public MdmUpdateGPSCoordinatesParametersVo() {
		super(METHOD_NAME);

		this.namespace = "";
	}

	public MdmGpsCoordinatesVo getGpsCoordinates() {
		return gpsCoordinates;
	}

	public void setGpsCoordinates(MdmGpsCoordinatesVo gpsCoordinates) {
		/* The gpsCoordinates element is only added when coordinates are given. */
		if (gpsCoordinates != null) {
			addProperty(GPS_COORDINATES_PROPERTY, gpsCoordinates);
		}
		// The field is updated even for null, so after a non-null call followed by a null call,
		// the field is null while the earlier property remains.
		this.gpsCoordinates = gpsCoordinates;
	}
}
