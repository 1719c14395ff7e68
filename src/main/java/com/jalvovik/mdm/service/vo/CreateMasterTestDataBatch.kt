package com.jalvovik.mdm.service.vo

/**
 * Method name for creating master test batch.
 *
 */
private const val METHOD_NAME = "createMasterTestDataBatch"

/**
 * Request for MDM master test data creation.
 *
 * @param request [MdmWsCreateMasterTestDataBatchRequest] request.
 */
class CreateMasterTestDataBatch(request:MdmWsCreateMasterTestDataBatchRequest) : MdmRequestSoapObject(METHOD_NAME, request)
