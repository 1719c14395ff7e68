package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to lock action
 */
public class MdmWsLockRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsLockRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsLockRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmLockParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
