/*
 * Wraps the SOAP reply to a service-type add-or-modify call, leaving all parsing to
 * MdmMessageResponse.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmAddOrModifyServiceTypeResponse extends MdmMessageResponse
{
	public MdmAddOrModifyServiceTypeResponse(SoapObject soapObject)
	{
		super(soapObject);
	}
}
