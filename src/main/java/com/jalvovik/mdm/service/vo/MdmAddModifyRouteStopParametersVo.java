/*
 * Builds the SOAP parameter element for adding or modifying a route stop, appending one property
 * per setter call in call order.
 */
package com.jalvovik.mdm.service.vo;

public class MdmAddModifyRouteStopParametersVo extends MdmSoapObject implements ValueObject {

	private static final String METHOD_NAME = "mdmAddModifyRouteStopParametersVo";

	private static final String ROUTE_CODE_PROPERTY = "routeCode";

	private static final String ROUTE_STOP_SEQUENCE_PROPERTY = "routeStopSequence";

	private static final String IS_MANDATORY_PROPERTY = "isMandatory";

	private static final String STOP_CODE_PROPERTY = "stopCode";

	public MdmAddModifyRouteStopParametersVo() {
		// The namespace is emptied after the superclass constructor, so the parameters carry none.
		super(METHOD_NAME);
		namespace = "";
	}

	public void setStopCode(String stopCode) {
		this.addProperty(STOP_CODE_PROPERTY, stopCode);
	}

	public void setRouteCode(String routeCode) {
		this.addProperty(ROUTE_CODE_PROPERTY, routeCode);
	}

	public void setIsMandatoryVisit(boolean isMandatoryValue) {
		// The boolean is added as is, not converted to the "1"/"0" strings that the manifest stop
		// and driver task type parameters use.
		this.addProperty(IS_MANDATORY_PROPERTY, isMandatoryValue);
	}

	public void setRouteStopSequence(String routeStopSequence) {
		this.addProperty(ROUTE_STOP_SEQUENCE_PROPERTY, routeStopSequence);
	}
}
