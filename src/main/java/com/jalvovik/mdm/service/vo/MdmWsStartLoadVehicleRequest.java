/*
 * Request root object for the start-load-vehicle call. It passes its method name to the base
 * request, blanks the inherited namespace, and adds the parameters object under "parameters".
 */
package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to startLoadVehicle action
 */
public class MdmWsStartLoadVehicleRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsStartLoadVehicleRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    public MdmWsStartLoadVehicleRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    public void setParameters(MdmStartLoadVehicleParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
