/*
 * Request parameters for the will-call stop list call: a SOAP request object whose only property
 * is the handheld code, added by its one setter.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetWillCallStopListParametersVo extends
        MdmSoapObject implements ValueObject {

    private static final String METHOD_NAME = "mdmGetWillCallStopListParametersVo";
    private static final String HANDHELD_CODE_PROPERTY = "handheldCode";

    public MdmGetWillCallStopListParametersVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    public void setHandheldCode(String handheldCode) {
        addProperty(HANDHELD_CODE_PROPERTY, handheldCode);
    }
}
