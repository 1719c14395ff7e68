package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getCurrentManifest action
 */
public class MdmWsGetManifestNumRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetManifestNumRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetManifestNumRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
