package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to saveEventLog action
 */
public class MdmWsSaveEventLogRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsSaveEventLogRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsSaveEventLogRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmSaveEventLogParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
