package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getWillCallStopList action
 */
public class MdmWsGetWillCallStopListRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetWillCallStopListRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetWillCallStopListRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmGetWillCallStopListParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
