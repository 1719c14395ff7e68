package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to createSort action
 */
public class MdmWsCreateSortRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCreateSortRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCreateSortRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
