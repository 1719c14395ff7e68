package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to checkTask action
 */
public class MdmWsCheckTaskRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCheckTaskRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCheckTaskRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmCheckTaskParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
