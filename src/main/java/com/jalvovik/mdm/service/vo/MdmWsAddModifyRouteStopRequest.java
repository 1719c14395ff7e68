package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to addModifyRouteStop action
 */
public class MdmWsAddModifyRouteStopRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsAddModifyRouteStopRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsAddModifyRouteStopRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
