package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getPackageAndSortAreaList action
 */
public class MdmWsGetPackageAndSortAreaListRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetPackageAndSortAreaListRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetPackageAndSortAreaListRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmGetPackageAndSortAreaListParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
