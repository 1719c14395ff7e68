package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to checkPackageData action
 */
public class MdmWsCheckPackageDataRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCheckPackageDataRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCheckPackageDataRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
