package com.jalvovik.mdm.service.vo;

/**
 * The root object of the soap message for the modifyConfiguration method
 */
public class ModifyConfiguration extends MdmRequestSoapObject {
    /**
     * The string, not the class name, is passed as the method name.
     */
    private static final String METHOD_NAME = "modifyConfiguration";

    public ModifyConfiguration(MdmWsModifyConfigurationRequest request) {
        super(METHOD_NAME, request);
    }

}
