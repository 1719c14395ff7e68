/*
 * Wraps a sort request as the root object named "sort".
 */
package com.jalvovik.mdm.service.vo;

public class Sort extends MdmRequestSoapObject {
    private static final String METHOD_NAME = "sort";

    public Sort(MdmWsSortRequest request) {
        super(METHOD_NAME, request);
    }
}
