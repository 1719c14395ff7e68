package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to addItemToPkg action
 */
public class MdmWsAddItemToPkgRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsAddItemToPkgRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsAddItemToPkgRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
