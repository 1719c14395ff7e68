package com.jalvovik.mdm.service.vo;

/**
 * <p>
 * Maintains a list of the getStopPackageInfoByVehicle methods.
 * </p>
 * 
 */
public class GetStopPackageInfoByVehicle extends MdmRequestSoapObject {

    /** Name of the getStopPackageInfoByVehicle method. */
    private static final String METHOD_NAME = "getStopPackageInfoByVehicle";

    /**
     * The Class GetStopPackageInfoByVehicle constructor generates the object by passing the method name
     * which is constant and data which will be generated to the webservice as soap object format.
     * 
     * @param request the mdm ws get stop package info by vehicle request
     */
    public GetStopPackageInfoByVehicle(MdmWsGetStopPackageInfoByVehicleRequest request) {
        // The request is sent as the "getStopPackageInfoByVehicle" operation, and this name must
        // match the web service method exactly.
        super(METHOD_NAME, request);
    }

}
