package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.SetVehicleOnDelivery;
import com.jalvovik.mdm.service.vo.MdmSetVehicleOnDeliveryResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmSetVehicleOnDeliveryService extends MdmService {

	/**
	 * Calls the setVehicleOnDelivery operation. Every exception is swallowed; a null return is the only sign
	 * of failure.
	 */
	public MdmSetVehicleOnDeliveryResponse setVehicleOnDelivery(final SetVehicleOnDelivery setVehicleOnDelivery) {

		MdmSetVehicleOnDeliveryResponse response = null;

		try {
			final SoapObject soapObject = super.callService(setVehicleOnDelivery);

			response = new MdmSetVehicleOnDeliveryResponse(soapObject);
		} catch (final Exception e) {

		}
		return response;
	}
}
