/*
 * Builds a SOAP request element with vehicle, route and current stop children, appended in the
 * order the setters are called; its namespace is cleared after construction.
 */
package com.jalvovik.mdm.service.vo;

public class MdmStartLoadVehicleParametersVo extends MdmSoapObject implements ValueObject {

	private static final String METHOD_NAME = "mdmStartLoadVehicleParametersVo";

	private static final String VEHICLE_CODE_PROPERTY = "vehicleCode";

	private static final String ROUTE_CODE_PROPERTY = "routeCode";

	private static final String CURRENT_STOP_PROPERTY = "currentStop";

	public MdmStartLoadVehicleParametersVo() {
		super( METHOD_NAME );

		namespace = "";
	}

	public void setVehicleCode( final String vehicleCode ) {
		addProperty( VEHICLE_CODE_PROPERTY, vehicleCode );
	}

	public void setRouteCode( final String routeCode ) {
		addProperty( ROUTE_CODE_PROPERTY, routeCode );
	}

	/**
	 * Writes the child under the name currentStop, not currentStopCode.
	 */
	public void setCurrentStopCode( final String currentStopCode ) {
		addProperty( CURRENT_STOP_PROPERTY, currentStopCode );
	}
}
