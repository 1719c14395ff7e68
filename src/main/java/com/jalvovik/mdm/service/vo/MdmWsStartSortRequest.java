/*
 * Request root object for the start-sort call. It sends its own method name, an empty namespace,
 * and the parameters object under the key "parameters".
 */
package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to startSort action
 */
public class MdmWsStartSortRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsStartSortRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    public MdmWsStartSortRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    public void setParameters(MdmStartSortParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }

}
