/*
 * Sends an add-item-to-package request through the inherited callService and wraps the SoapObject
 * reply in an MdmAddItemToPkgResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.AddItemToPkg;
import com.jalvovik.mdm.service.vo.MdmAddItemToPkgResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmAddItemToPkgService extends MdmService {

	public MdmAddItemToPkgService()
	{
		// Each new instance overrides the inherited timeout field.
		this.timeout = 90000; //90 seconds
	}
	
	public MdmAddItemToPkgResponse addItemsToPkg(AddItemToPkg addItemToPkg)
	{
		MdmAddItemToPkgResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(addItemToPkg);
			response = new MdmAddItemToPkgResponse(soapResponse);
		} catch (Exception e)
		{
			// a failed call returns null
			e.printStackTrace();
		}
		
		
		
		return response;
	}
	
}
