package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to addOrModifyServiceType action
 */
public class MdmWsAddOrModifyServiceTypeRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsAddOrModifyServiceTypeRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsAddOrModifyServiceTypeRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
