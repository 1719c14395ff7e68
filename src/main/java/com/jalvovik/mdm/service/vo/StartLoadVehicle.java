package com.jalvovik.mdm.service.vo;

/**
 * The root object of the soap message for the startLoadVehicle method
 */
public class StartLoadVehicle extends MdmRequestSoapObject {
    /**
     * Method name passed to the parent together with the wrapped request.
     */
    private static final String METHOD_NAME = "startLoadVehicle";

    public StartLoadVehicle(MdmWsStartLoadVehicleRequest request) {
        super(METHOD_NAME, request);
    }

}
