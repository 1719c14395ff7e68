/*
 * Sends a create-packages request through the inherited callService, after the constructor raises
 * the timeout to 90000, and wraps the reply in an MdmCreatePackagesResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.CreatePackages;
import com.jalvovik.mdm.service.vo.MdmCreatePackagesResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmCreatePackagesService extends MdmService {

	public MdmCreatePackagesService()
	{
		this.timeout = 90000; //90 seconds
	}
	
	public MdmCreatePackagesResponse createPackages(CreatePackages createPackages)
	{
		MdmCreatePackagesResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(createPackages);
			response = new MdmCreatePackagesResponse(soapResponse);
		} catch (Exception e)
		{
			// a failed call returns null
		}
		
		return response;
	}
	
}
