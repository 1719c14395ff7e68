/*
 * Sends a request for stop and package info by vehicle through the inherited callService and wraps
 * the SoapObject reply in a GetStopPackageInfoByVehicleResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.GetStopPackageInfoByVehicle;
import com.jalvovik.mdm.service.vo.GetStopPackageInfoByVehicleResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmGetStopPackageInfoByVehicleService extends MdmService
{
	public GetStopPackageInfoByVehicleResponse getStopPackageInfoByVehicle(GetStopPackageInfoByVehicle getStopPackageInfoByVehicle) {
		GetStopPackageInfoByVehicleResponse response = null;
		try {
			SoapObject soapResponse = super.callService(getStopPackageInfoByVehicle);
			response = new GetStopPackageInfoByVehicleResponse(soapResponse);
		} catch (Exception e) {
			// a failed call returns null
			e.printStackTrace();
		}

		return response;
	}
}
