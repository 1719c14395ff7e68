/*
 * Binds the given request to the SOAP method name getSyncLogUpdates by passing both to the
 * MdmRequestSoapObject constructor.
 */
package com.jalvovik.mdm.service.vo;

public class GetSyncLogUpdates extends MdmRequestSoapObject {
    
    private static final String METHOD_NAME = "getSyncLogUpdates";
    
    public GetSyncLogUpdates(final MdmWsGetSyncLogUpdatesRequest request) {
        super(METHOD_NAME, request);
    }   

}
