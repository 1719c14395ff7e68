/*
 * Request root object for voiding packages. It carries its own method name, an empty namespace,
 * and the void parameters under "parameters".
 */
package com.jalvovik.mdm.service.vo;

public class MdmWsVoidPackagesRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsVoidPackagesRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    public MdmWsVoidPackagesRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    public void setParameters(MdmVoidPackagesParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }

}
