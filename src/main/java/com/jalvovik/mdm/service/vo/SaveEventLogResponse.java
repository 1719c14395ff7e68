/*
 * Response wrapper for save-event-log. It passes the received SOAP object to the response base
 * unchanged.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class SaveEventLogResponse extends MdmMessageResponse {
    public SaveEventLogResponse(SoapObject response) {
        super(response);
    }
}
