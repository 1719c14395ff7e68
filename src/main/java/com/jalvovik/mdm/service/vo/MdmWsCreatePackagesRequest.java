package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to createPackages action
 */
public class MdmWsCreatePackagesRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCreatePackagesRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCreatePackagesRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmCreatePackagesParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
