package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to createStop action
 */
public class MdmWsCreateStopRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCreateStopRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCreateStopRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmCreateStopParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
