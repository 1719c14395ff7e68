package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to modifyConfiguration action
 */
public class MdmWsModifyConfigurationRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsModifyConfigurationRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsModifyConfigurationRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
