/*
 * Sends a LoadPackageIntoVehicle request through callService and wraps the reply in
 * LoadPackageIntoVehicleResponse. When the call or the response constructor throws, the stack
 * trace is printed and null is returned to the caller.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.LoadPackageIntoVehicle;
import com.jalvovik.mdm.service.vo.LoadPackageIntoVehicleResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmLoadPackageIntoVehicleService extends MdmService {

	public LoadPackageIntoVehicleResponse loadPackageIntoVehicle(
			final LoadPackageIntoVehicle loadPackageIntoVehicle) {

		LoadPackageIntoVehicleResponse loadPackageIntoVehicleResponse = null;

		try {
			final SoapObject soapObject = super
					.callService(loadPackageIntoVehicle);

			loadPackageIntoVehicleResponse = new LoadPackageIntoVehicleResponse(
					soapObject);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return loadPackageIntoVehicleResponse;
	}
}
