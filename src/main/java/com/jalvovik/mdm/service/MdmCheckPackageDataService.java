/*
 * Sends a package data check through the inherited callService and wraps the SoapObject reply in
 * an MdmCheckPackageDataResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.CheckPackageData;
import com.jalvovik.mdm.service.vo.MdmCheckPackageDataResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmCheckPackageDataService extends MdmService {

	public MdmCheckPackageDataResponse checkPackageData(CheckPackageData checkPackageData)
	{
		MdmCheckPackageDataResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(checkPackageData);
			response = new MdmCheckPackageDataResponse(soapResponse);
		} catch (Exception e)
		{
			// a failed call returns null
		}
		
		return response;
	}

	
	
}
