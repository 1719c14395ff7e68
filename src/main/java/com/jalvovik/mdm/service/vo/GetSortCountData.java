package com.jalvovik.mdm.service.vo;

/**
 * GetSortCountData object represents a getSortCountData() operation.
 * <p>
 * This object is constructed by passing in a String identifying the operation and a
 * 'MdmWsGetSortCountDataRequest' object containing the request data.
 */
public class GetSortCountData extends MdmRequestSoapObject {

    /** Defines the name of the SoapMethod being invoked by this Soap call. */
    private static final String METHOD_NAME = "getSortCountData";

    /**
     * Constructs a GetSortCountData object. Defines the getSortCountData method as the operation that
     * will be initiated using the 'MdmWsGetSortCountDataRequest' object as the data that will be used to perform
     * the operation.
     * 
     * @param request                 object containing data necessary to perform operation
     */
    public GetSortCountData(MdmWsGetSortCountDataRequest request) {
        // The request is sent as the "getSortCountData" operation. Renaming METHOD_NAME changes
        // the operation invoked on the server, so it must match the web service method exactly.
        super(METHOD_NAME, request);
    }
}
