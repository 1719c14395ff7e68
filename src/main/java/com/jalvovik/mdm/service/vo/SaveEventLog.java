/*
 * Wraps a save-event-log request as the root object sent under the method name "saveEventLog".
 */
package com.jalvovik.mdm.service.vo;

public class SaveEventLog extends MdmRequestSoapObject {
    private static final String METHOD_NAME = "saveEventLog";

    public SaveEventLog(MdmWsSaveEventLogRequest request) {
        super(METHOD_NAME, request);
    }
}
