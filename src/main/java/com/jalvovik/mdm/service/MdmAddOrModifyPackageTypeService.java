/*
 * Sends a package-type add-or-modify request through the inherited callService and wraps the
 * SoapObject reply in an MdmAddOrModifyPackageTypeResponse. It leaves the inherited timeout as it
 * is.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.AddOrModifyPackageType;
import com.jalvovik.mdm.service.vo.MdmAddOrModifyPackageTypeResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmAddOrModifyPackageTypeService extends MdmService {

	public MdmAddOrModifyPackageTypeResponse addOrModifyPackageType(AddOrModifyPackageType addOrModifyPackageType)
	{
		MdmAddOrModifyPackageTypeResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(addOrModifyPackageType);
			response = new MdmAddOrModifyPackageTypeResponse(soapResponse);
		} catch (Exception e)
		{
			// a failed call returns null
		}

		return response;
	}

}
