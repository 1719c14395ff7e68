package com.jalvovik.mdm.service.vo;

public class StartSort extends MdmRequestSoapObject {
    /**
     * Method name passed to the parent with the wrapped request.
     */
    private static final String METHOD_NAME = "startSort";
    public StartSort(MdmWsStartSortRequest request) {
        super(METHOD_NAME, request);
    }
}
