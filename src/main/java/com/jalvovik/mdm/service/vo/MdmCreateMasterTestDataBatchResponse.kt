package com.jalvovik.mdm.service.vo

import org.ksoap2.serialization.SoapObject

/**
 * Response to the MDM create master test data batch service.
 *
 * @param soapObject source SOAP object.
 */
class MdmCreateMasterTestDataBatchResponse(soapObject: SoapObject)
    : MdmMessageResponse(soapObject)
