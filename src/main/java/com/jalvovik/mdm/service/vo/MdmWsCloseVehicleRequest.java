package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to closeVehicle action
 */
public class MdmWsCloseVehicleRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCloseVehicleRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCloseVehicleRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmCloseVehicleParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
