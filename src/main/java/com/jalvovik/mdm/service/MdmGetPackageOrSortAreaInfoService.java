/*
 * Sends a package-or-sort-area info request through the inherited callService and wraps the
 * SoapObject reply in an MdmGetPackageOrSortAreaInfoResponse, or returns null on any exception.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.GetPackageOrSortAreaInfo;
import com.jalvovik.mdm.service.vo.MdmGetPackageOrSortAreaInfoResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmGetPackageOrSortAreaInfoService extends MdmService {

	public MdmGetPackageOrSortAreaInfoResponse getPackageOrSortAreaInfo(GetPackageOrSortAreaInfo getPackageOrSortAreaInfo)
	{
		MdmGetPackageOrSortAreaInfoResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(getPackageOrSortAreaInfo);
			response = new MdmGetPackageOrSortAreaInfoResponse(soapResponse);
		} catch (Exception e)
		{
			// a failed call returns null
		}
		
		
		
		return response;
	}

	
	
}
