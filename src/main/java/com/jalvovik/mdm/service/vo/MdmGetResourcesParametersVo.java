/*
 * Builds the SOAP request parameters for fetching resources for one handheld. The handheld code is
 * added as a property under the handheldCode element.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetResourcesParametersVo extends MdmSoapObject implements ValueObject {
    private static final String METHOD_NAME = "mdmGetResourcesParametersVo";
    private static final String HANDHELD_CODE_PROPERTY = "handheldCode";
    
    public MdmGetResourcesParametersVo() {
        super(METHOD_NAME);
        // The request element is built with an empty namespace.
        this.namespace = "";
    }

    public void setHandheldCode (String handheldCode) {
        addProperty(HANDHELD_CODE_PROPERTY, handheldCode);
    }
}
