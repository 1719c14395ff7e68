package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to loadPackageIntoVehicle action
 */
public class MdmWsLoadPackageIntoVehicleRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsLoadPackageIntoVehicleRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsLoadPackageIntoVehicleRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmLoadPackageIntoVehicleParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
