package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * This class is responsible to provide the operations for web service response of CreateMasterTestData.
 *
 */
public class MdmCreateMasterTestDataResponse extends MdmMessageResponse {

    /**
     * @param soapObject
     */
    public MdmCreateMasterTestDataResponse(final SoapObject soapObject) {
        // Only the base response parsing applies. This class reads no result body of its own.
        super(soapObject);
    }
}
