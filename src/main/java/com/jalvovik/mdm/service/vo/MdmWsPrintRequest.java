package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to print action
 */
public class MdmWsPrintRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsPrintRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsPrintRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmPrintParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
