/*
 * Wraps an acknowledgement request as the root object. Note that it is sent under the method name
 * "acknowledge", not the class name.
 */
package com.jalvovik.mdm.service.vo;

public class SendAcknowledgement extends MdmRequestSoapObject {
    private static final String METHOD_NAME = "acknowledge";

    public SendAcknowledgement(MdmWsSendAcknowledgementRequest request) {
        super(METHOD_NAME, request);
    }
}
