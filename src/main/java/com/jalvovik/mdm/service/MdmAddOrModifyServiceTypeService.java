/*
 * Sends a service-type add-or-modify request through the inherited callService, after the
 * constructor sets the timeout to 90000, and wraps the SoapObject reply in an
 * MdmAddOrModifyServiceTypeResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.AddOrModifyServiceType;
import com.jalvovik.mdm.service.vo.MdmAddOrModifyServiceTypeResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmAddOrModifyServiceTypeService extends MdmService {

	public MdmAddOrModifyServiceTypeService() {
		this.timeout = 90000;
	}

	public MdmAddOrModifyServiceTypeResponse addOrModifyServiceType(AddOrModifyServiceType addOrModifyServiceType) {
		MdmAddOrModifyServiceTypeResponse response = null;
		try {
			SoapObject soapResponse = super.callService(addOrModifyServiceType);
			response = new MdmAddOrModifyServiceTypeResponse(soapResponse);
		} catch (Exception e) {
			// a failed call returns null
		}

		return response;
	}

}
