package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getMdmResources action
 */
public class MdmWsGetMdmResourcesRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetMdmResourcesRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetMdmResourcesRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmGetResourcesParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
