package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * Base for outgoing SOAP parameter objects. Every instance starts in NAMESPACE, but the parameter
 * classes here replace it with an empty namespace after construction.
 */
public class MdmSoapObject extends SoapObject {

    /**
     * The namespace used by these SOAP objects
     */
    protected static final String NAMESPACE = "wsclient.mdm.jalvovik.com";

    /**
     * Constructor for the MdmSoapObject
     *
     * @param methodName the class identifying this object
     */
    public MdmSoapObject(String methodName) {
        super(NAMESPACE, methodName);
    }
}
