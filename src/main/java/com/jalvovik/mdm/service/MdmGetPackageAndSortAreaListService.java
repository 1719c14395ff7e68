/*
 * Sends a package-and-sort-area list request through the inherited callService and wraps the
 * SoapObject reply in an MdmGetPackageAndSortAreaListResponse, or returns null if anything throws.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.GetPackageAndSortAreaList;
import com.jalvovik.mdm.service.vo.MdmGetPackageAndSortAreaListResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmGetPackageAndSortAreaListService extends MdmService {

	public MdmGetPackageAndSortAreaListResponse getPackageAndSortAreaList(GetPackageAndSortAreaList getPackageAndSortAreaList)
	{
		MdmGetPackageAndSortAreaListResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(getPackageAndSortAreaList);
			response = new MdmGetPackageAndSortAreaListResponse(soapResponse);
		} catch (Exception e)
		{
			// a failed call returns null
		}
		
		return response;
	}
	
}
