package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getVehicleLoadData action
 */
public class MdmWsGetVehicleLoadDataRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetVehicleLoadDataRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetVehicleLoadDataRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmGetVehicleLoadDataParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
