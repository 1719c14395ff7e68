/*
 * Sends a GetVehicleLoadData request through callService and wraps the reply in
 * GetVehicleLoadDataResponse. Any exception is logged at error level under the tag
 * "AssetsPropertyReader", and the method then returns null, so callers must check for it.
 */
package com.jalvovik.mdm.service;

import android.util.Log;

import com.jalvovik.mdm.service.vo.GetVehicleLoadData;
import com.jalvovik.mdm.service.vo.GetVehicleLoadDataResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmGetVehicleLoadDataService extends MdmService {

	public GetVehicleLoadDataResponse getVehicleLoadData(
			final GetVehicleLoadData getVehicleLoadData) {

		GetVehicleLoadDataResponse getVehicleLoadDataResponse = null;

		try {
			final SoapObject soapObject = super
					.callService(getVehicleLoadData);

			getVehicleLoadDataResponse = new GetVehicleLoadDataResponse(soapObject);
		} catch (Exception e) {
			Log.e("AssetsPropertyReader", e.toString());
		}
		
		return getVehicleLoadDataResponse;
	}
}
