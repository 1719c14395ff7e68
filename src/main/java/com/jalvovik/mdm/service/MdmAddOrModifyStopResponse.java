/*
 * Response type for the add-or-modify stop call. Its constructor hands the SoapObject straight to
 * MdmMessageResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.MdmMessageResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmAddOrModifyStopResponse extends MdmMessageResponse {
	
	public MdmAddOrModifyStopResponse(SoapObject soapObject)
	{
		super(soapObject);
	}

}
