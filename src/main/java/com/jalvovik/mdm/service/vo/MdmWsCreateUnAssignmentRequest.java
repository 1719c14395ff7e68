package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to unAssign action
 */
public class MdmWsCreateUnAssignmentRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCreateUnAssignmentRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCreateUnAssignmentRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmCreateUnAssignmentParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
