package com.jalvovik.mdm.service.vo;

/**
 * <p>
 * Maintains a list of the getPackageOrSortAreaInfo methods.
 * </p>
 */
public class GetPackageOrSortAreaInfo extends MdmRequestSoapObject {

    /**
     * The operation name sent to the web service must match the server method exactly.
     */
    private static final String METHOD_NAME = "getPackageOrSortAreaInfo";

    public GetPackageOrSortAreaInfo(MdmWsGetPackageOrSortAreaInfoRequest request) {
        super(METHOD_NAME, request);
    }
}
