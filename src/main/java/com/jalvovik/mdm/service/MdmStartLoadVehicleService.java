package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.StartLoadVehicle;
import com.jalvovik.mdm.service.vo.StartLoadVehicleResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmStartLoadVehicleService extends MdmService {

	/**
	 * Calls the startLoadVehicle operation. Every exception is swallowed; a null return is the only sign
	 * of failure.
	 */
	public StartLoadVehicleResponse startLoadVehicle(final StartLoadVehicle startLoadVehicle) {

		StartLoadVehicleResponse response = null;

		try {
			final SoapObject soapObject = super.callService(startLoadVehicle);

			response = new StartLoadVehicleResponse(soapObject);
		} catch (final Exception e) {

		}
		return response;
	}
}
