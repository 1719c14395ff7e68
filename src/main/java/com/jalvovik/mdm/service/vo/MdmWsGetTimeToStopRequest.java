package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getTimeToStop action
 */
public class MdmWsGetTimeToStopRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetTimeToStopRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetTimeToStopRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
