package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to assign action
 */
public class MdmWsCreateAssignmentRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCreateAssignmentRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCreateAssignmentRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmCreateAssignmentParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
