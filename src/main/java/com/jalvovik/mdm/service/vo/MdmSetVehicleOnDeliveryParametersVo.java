package com.jalvovik.mdm.service.vo;

/**
 * Parameters for setVehicleOnDelivery call
 * 
 * 
 */
public class MdmSetVehicleOnDeliveryParametersVo extends MdmSoapObject
	implements ValueObject {

    private static final String METHOD_NAME = "mdmSetVehicleOnDeliveryParametersVo";

    private static final String VEHICLE_PROPERTY = "vehicle";
    private static final String ROUTE_CODE_PROPERTY = "routeCode";

    public MdmSetVehicleOnDeliveryParametersVo() {
	super(METHOD_NAME);
	this.namespace = "";
    }

    /**
     * Set the route code
     * 
     * @param routeCode
     */
    public void setRoute(String routeCode) {
	// The method is named setRoute, but the value is sent as routeCode.
	addProperty(ROUTE_CODE_PROPERTY, routeCode);
    }

    /**
     * Set the vehicle on delivery
     * 
     * @param vehicle
     */
    public void setVehicle(String vehicle) {
	// The vehicle is sent under the name vehicle, not vehicleCode as in the print request.
	addProperty(VEHICLE_PROPERTY, vehicle);
    }
}
