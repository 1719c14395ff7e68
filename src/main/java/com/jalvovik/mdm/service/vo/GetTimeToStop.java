/*
 * Binds the given request to the SOAP method name getTimeToStop through the MdmRequestSoapObject
 * constructor.
 */
package com.jalvovik.mdm.service.vo;

public class GetTimeToStop extends MdmRequestSoapObject {
    
    private static final String METHOD_NAME = "getTimeToStop";
    
    public GetTimeToStop(final MdmWsGetTimeToStopRequest request) {
        super(METHOD_NAME, request);
    }   

}
