/*
 * Parameter object for the request named getCurrentManifest, carrying a route code and a vehicle
 * code. Each setter keeps the value in a field readable through its getter and also adds it as a
 * property.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetManifestNumParametersVo extends MdmSoapObject implements
        ValueObject {

    /**
     * Property that represents vehicle code.
     */
    private static final String VEHICLE_CODE_PROPERTY = "equipmentCode";

    private static final String ROUTE_COD_PROPERTY = "routeCode";

    private String vehicleCode;

    private String routeCode;

    /**
     * Constant containing the method name getting manifest number.
     */
    private static final String METHOD_NAME = "getCurrentManifest";

    /**
     * Contructor
     */
    public MdmGetManifestNumParametersVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    public String getRouteCode() {
        return routeCode;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
        addProperty(ROUTE_COD_PROPERTY, routeCode);
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public void setVehicleCode(String vehicleCode) {
        // The vehicle code is added under the name equipmentCode, not vehicleCode, so that is the
        // name the receiving side sees.
        this.vehicleCode = vehicleCode;
        addProperty(VEHICLE_CODE_PROPERTY, vehicleCode);
    }
}
