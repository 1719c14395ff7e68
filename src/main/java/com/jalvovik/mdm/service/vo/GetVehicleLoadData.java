/*
 * Binds the given request to the SOAP method name getVehicleLoadData by passing both to the
 * MdmRequestSoapObject constructor.
 */
package com.jalvovik.mdm.service.vo;

public class GetVehicleLoadData extends MdmRequestSoapObject {
    
    private static final String METHOD_NAME = "getVehicleLoadData";
    
    public GetVehicleLoadData(final MdmWsGetVehicleLoadDataRequest request) {
        super(METHOD_NAME, request);
    }
}
