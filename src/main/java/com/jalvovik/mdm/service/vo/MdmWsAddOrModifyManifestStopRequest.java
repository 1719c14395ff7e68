package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to addOrModifyManifestStop action
 */
public class MdmWsAddOrModifyManifestStopRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsAddOrModifyManifestStopRequest";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsAddOrModifyManifestStopRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
