package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getSyncLogUpdates action
 */
public class MdmWsGetSyncLogUpdatesRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetSyncLogUpdatesRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetSyncLogUpdatesRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmGetSyncLogUpdatesParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
