package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to createMasterTestData action
 */
public class MdmWsCreateMasterTestDataRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsCreateMasterTestDataRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsCreateMasterTestDataRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
