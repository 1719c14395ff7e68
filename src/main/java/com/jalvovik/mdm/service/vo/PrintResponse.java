/*
 * Response wrapper for the print call. It hands the received SOAP object to the shared response
 * base.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * The response object
 */
public class PrintResponse extends MdmMessageResponse {
    public PrintResponse(SoapObject response) {
        super(response);
    }
}
