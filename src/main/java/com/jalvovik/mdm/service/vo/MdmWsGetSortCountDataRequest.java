package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getSortCountData action
 */
public class MdmWsGetSortCountDataRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetSortCountDataRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetSortCountDataRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmGetSortCountDataParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
