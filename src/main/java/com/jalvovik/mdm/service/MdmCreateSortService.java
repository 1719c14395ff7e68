/*
 * Sends a create-sort request through the inherited callService and wraps the SoapObject reply in
 * an MdmCreateSortResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.CreateSort;
import com.jalvovik.mdm.service.vo.MdmCreateSortResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmCreateSortService extends MdmService {

	public MdmCreateSortResponse createSort(CreateSort createSort)
	{
		MdmCreateSortResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(createSort);
			response = new MdmCreateSortResponse(soapResponse);
		} catch (Exception e)
		{
			// a failed call returns null
		}
		
		return response;
	}
	
}
