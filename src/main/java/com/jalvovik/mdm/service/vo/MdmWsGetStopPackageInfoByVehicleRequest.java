package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getStopPackageInfoByVehicle action
 */
public class MdmWsGetStopPackageInfoByVehicleRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetStopPackageInfoByVehicleRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetStopPackageInfoByVehicleRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmGetStopPackageInfoByVehicleParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
