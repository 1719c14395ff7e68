package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to checkEventLogData action
 */
public class MdmWsCheckEventLogDataRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCheckEventLogDataRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCheckEventLogDataRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
