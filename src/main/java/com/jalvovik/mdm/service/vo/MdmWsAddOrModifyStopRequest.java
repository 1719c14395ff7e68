package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to addOrModifyStop action
 */
public class MdmWsAddOrModifyStopRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsAddOrModifyStopRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsAddOrModifyStopRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
