package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to checkSortArea action
 */
public class MdmWsCheckSortAreaRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCheckSortAreaRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCheckSortAreaRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
