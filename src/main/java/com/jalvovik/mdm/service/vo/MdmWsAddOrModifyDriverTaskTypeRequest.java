package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to addOrModifyDriverTaskType action
 */
public class MdmWsAddOrModifyDriverTaskTypeRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsAddOrModifyDriverTaskTypeRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsAddOrModifyDriverTaskTypeRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
