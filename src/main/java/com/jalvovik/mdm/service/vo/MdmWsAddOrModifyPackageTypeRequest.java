package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to addOrModifyPackageType action
 */
public class MdmWsAddOrModifyPackageTypeRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsAddOrModifyPackageTypeRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsAddOrModifyPackageTypeRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
