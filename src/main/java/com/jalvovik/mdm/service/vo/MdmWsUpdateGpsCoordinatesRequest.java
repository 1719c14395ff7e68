/*
 * Request root object for the GPS update call. It passes "updateGpsCoordinatesRequest" to the
 * base, empties the namespace, and adds the coordinates parameters under "parameters".
 */
package com.jalvovik.mdm.service.vo;

/**
 * The root object of the request to updateGpsCoordinates action
 */
public class MdmWsUpdateGpsCoordinatesRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "updateGpsCoordinatesRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    public MdmWsUpdateGpsCoordinatesRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    public void setParameters(MdmUpdateGPSCoordinatesParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
