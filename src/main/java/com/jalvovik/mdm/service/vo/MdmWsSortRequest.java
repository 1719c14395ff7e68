package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to sort action
 */
public class MdmWsSortRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsSortRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsSortRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmSortParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
