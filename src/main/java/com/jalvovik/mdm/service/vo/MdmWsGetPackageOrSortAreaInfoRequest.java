package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to getPackageOrSortAreaInfo action
 */
public class MdmWsGetPackageOrSortAreaInfoRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsGetPackageOrSortAreaInfoRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsGetPackageOrSortAreaInfoRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmGetPackageOrSortAreaInfoParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
