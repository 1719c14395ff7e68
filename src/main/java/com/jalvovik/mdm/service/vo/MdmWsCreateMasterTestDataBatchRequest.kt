/*
 * Builds the mdmWsCreateMasterTestDataBatchRequest request, which carries a parameters object
 * attached through setParameters.
 */
package com.jalvovik.mdm.service.vo

private const val METHOD_NAME: String = "mdmWsCreateMasterTestDataBatchRequest"
private const val PARAMETERS_PROPERTY: String = "parameters"

class MdmWsCreateMasterTestDataBatchRequest : MetaWsRequest(METHOD_NAME) {

    init {
        namespace = ""
    }

    /**
     * Nothing is stored locally. Each call makes one more addProperty call with the given object.
     */
    fun setParameters(parameters: MdmCreateMasterTestDataBatchParametersVo) {
        addProperty(PARAMETERS_PROPERTY, parameters)
    }
}
