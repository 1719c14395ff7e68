package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getWillCallPackagesForStop action
 */
public class MdmWsGetWillCallPackageListRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetWillCallPackageListRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetWillCallPackageListRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmGetWillCallPackageListParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
