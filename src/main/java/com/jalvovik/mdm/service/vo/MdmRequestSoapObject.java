package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Request SOAP object that wraps the given parameters object in an arg0
 * property.
 * 
 * 
 */

public class MdmRequestSoapObject extends MdmSoapObject {

    private static final String ARG0_PROPERTY = "arg0";

    public MdmRequestSoapObject(String methodName, MdmSoapObject args0) {
	super(methodName);
	PropertyInfo pi = new PropertyInfo();
	pi.setName(ARG0_PROPERTY);
	pi.setNamespace("");
	// addPropertyIfValue skips a null value, so a null args0 sends no arg0 element at all.
	addPropertyIfValue(pi, args0);
    }

}
