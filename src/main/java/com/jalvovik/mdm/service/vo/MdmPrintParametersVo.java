package com.jalvovik.mdm.service.vo;

/**
 * getPrint request parameters
 * 
 * 
 */
public class MdmPrintParametersVo extends MdmSoapObject implements ValueObject {

    private static final String METHOD_NAME = "mdmPrintParametersVo";
    private static final String VEHICLE_CODE_PROPERTY = "vehicleCode";
    private static final String ROUTE_CODE_PROPERTY = "routeCode";

    /**
     * An empty namespace writes the element without a namespace. The setters add request
     * properties only and keep no fields.
     */
    public MdmPrintParametersVo() {
	super(METHOD_NAME);
	this.namespace = "";
    }

    /***
     * Set the vehicle code
     * 
     * @param vehicleCode
     *            The vehicle code to set
     */
    public void setVehicleCode(String vehicleCode) {
	addProperty(VEHICLE_CODE_PROPERTY, vehicleCode);
    }

    /**
     * Set the route code
     * 
     * @param routeCode
     */
    public void setRouteCode(String routeCode) {
	addProperty(ROUTE_CODE_PROPERTY, routeCode);
    }
}
