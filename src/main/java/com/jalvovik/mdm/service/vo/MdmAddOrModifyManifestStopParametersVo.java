/*
 * Builds the SOAP parameter element for adding or modifying a stop on a manifest, appending one
 * named property per setter call in call order.
 */
package com.jalvovik.mdm.service.vo;

public class MdmAddOrModifyManifestStopParametersVo extends MdmSoapObject implements ValueObject {

	private static final String METHOD_NAME = "mdmAddModifyRouteStopParametersVo";

	private static final String IS_DO_NOT_VISIT_PROPERTY = "isDoNotVisit";
	
	private static final String ROUTE_STOP_SEQUENCE_PROPERTY = "routeStopSequence";

	private static final String STOP_CODE_PROPERTY = "stopCode";

	private static final String MANIFEST_NUM_PROPERTY = "manifestNum";

	public MdmAddOrModifyManifestStopParametersVo() {
		// The namespace is emptied after the superclass constructor, overriding whatever that
		// constructor set.
		super(METHOD_NAME);
		namespace = "";
	}

	public void setManifestNum(String manifestNum) {
		this.addProperty(MANIFEST_NUM_PROPERTY, manifestNum);
	}

	public void setStopCode(String stopCode) {
		this.addProperty(STOP_CODE_PROPERTY, stopCode);
	}

	public void setIsDoNotVisit(boolean isDoNotVisitValue) {
		// The do-not-visit flag is sent as "1" for true and "0" for false, while the stop sequence
		// goes out as a string.
		this.addProperty(IS_DO_NOT_VISIT_PROPERTY, isDoNotVisitValue ? "1" : "0");
	}

	public void setRouteStopSequence(String routeStopSequence) {
		this.addProperty(ROUTE_STOP_SEQUENCE_PROPERTY, routeStopSequence);
	}
}
