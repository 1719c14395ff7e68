package com.jalvovik.mdm.service.vo;

/**
 * The root object of the print request.
 */
public class PrintRequest extends MdmRequestSoapObject {
    /**
     * Method name "print" is what gets sent; the class name is not used.
     */
    private static final String METHOD_NAME = "print";
    public PrintRequest(MdmWsPrintRequest request) {
        super(METHOD_NAME, request);
    }
}
