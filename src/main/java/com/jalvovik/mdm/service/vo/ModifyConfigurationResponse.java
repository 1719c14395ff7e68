package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * Class that represents the response from a modifyConfiguration call
 */
public class ModifyConfigurationResponse extends MdmMessageResponse {

    /**
     * Adds no fields; all parsing comes from the parent response type.
     */
    public ModifyConfigurationResponse(SoapObject response) {
        super(response);
    }

}
