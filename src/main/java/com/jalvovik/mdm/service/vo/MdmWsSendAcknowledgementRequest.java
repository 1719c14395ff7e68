package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to acknowledge action
 */
public class MdmWsSendAcknowledgementRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsSendAcknowledgementRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsSendAcknowledgementRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmSendAcknowledgementParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
