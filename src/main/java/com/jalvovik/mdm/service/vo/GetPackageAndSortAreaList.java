package com.jalvovik.mdm.service.vo;

/**
 * <p>
 * Maintains a list of the getPackageAndSortAreaList methods.
 * </p>
 */
public class GetPackageAndSortAreaList extends MdmRequestSoapObject {

    /** Name of the getPackageAndSortAreaList method. */
    private static final String METHOD_NAME = "getPackageAndSortAreaList";

    /**
     * The Class GetPackageAndSortAreaList constructor generates the object by passing the method name which is
     * constant and data which will be generated to the webservice as soap object format.
     *
     * @param request the get package and sort area list request
     */
    public GetPackageAndSortAreaList(MdmWsGetPackageAndSortAreaListRequest request) {
        // The request is sent under the operation name "getPackageAndSortAreaList", which must
        // match the web service method exactly.
        super(METHOD_NAME, request);
    }
}
