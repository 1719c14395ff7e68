package com.jalvovik.mdm.service

import com.jalvovik.mdm.service.vo.CreateMasterTestDataBatch
import com.jalvovik.mdm.service.vo.MdmCreateMasterTestDataBatchResponse
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException

/**
 * MDM service for creating master test data batch.
 *
 * @see [MdmService]
 */
class MdmCreateMasterTestDataBatchService : MdmService() {

    /**
     * The value is stored on MdmService before any call, so every request made through this
     * instance uses it. Nothing in this class changes it per request.
     */
    init {
        // Connection timeout used by callService.
        timeout = 90000
    }

    /**
     * Makes the request to the service that creates test data for the master tier.
     *
     * @param request request to the web service.
     * @return MdmCreateMasterTestDataBatchResponse response from the web service.
     * @throws IOException I/O errors.
     * @throws XmlPullParserException error within parsing XML configuration.
     * @see [MdmCreateMasterTestDataBatchResponse]
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun createMasterTestDataBatch(request: CreateMasterTestDataBatch):
            MdmCreateMasterTestDataBatchResponse {
        // Exceptions from callService are not caught here; they reach the caller. The SoapObject
        // it returns is wrapped unchanged in the response type.
        val response = super.callService(request)

        return MdmCreateMasterTestDataBatchResponse(response)
    }
}
