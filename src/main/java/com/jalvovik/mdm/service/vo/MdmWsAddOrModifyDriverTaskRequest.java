package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to addOrModifyDriverTask action
 */
public class MdmWsAddOrModifyDriverTaskRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsAddOrModifyDriverTaskRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsAddOrModifyDriverTaskRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
