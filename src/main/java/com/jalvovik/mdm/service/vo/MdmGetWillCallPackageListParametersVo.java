/*
 * Builds the SOAP request for the will-call package list. It adds the handheld code and the stop
 * code as properties under fixed element names, and uses an empty namespace.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetWillCallPackageListParametersVo extends MdmSoapObject implements ValueObject {
    private static final String METHOD_NAME = "mdmGetWillCallPackageListParametersVo";
    private static final String HANDHELD_CODE_PROPERTY = "handheldCode";
    private static final String STOP_CODE_PROPERTY = "stopCode";
    
    public MdmGetWillCallPackageListParametersVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    public void setHandheldCode (String handheldCode) {
        addProperty(HANDHELD_CODE_PROPERTY, handheldCode);
    }

    public void setStopCode (String stopCode) {
        addProperty(STOP_CODE_PROPERTY, stopCode);
    }
}
