package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getAssignments action
 */
public class MdmWsGetAssignmentsRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetAssignmentsRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetAssignmentsRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmGetAssignmentsParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
