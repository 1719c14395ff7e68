package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.UpdateGPSCoordinates;
import com.jalvovik.mdm.service.vo.MdmUpdateGpsCoordinatesResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmUpdateGpsCoordinatesService extends MdmService {

	/**
	 * Calls the updateGpsCoordinates operation. Every exception is swallowed; a null return is the only sign
	 * of failure.
	 */
	public MdmUpdateGpsCoordinatesResponse updateGpsCoordinatesResponse(final UpdateGPSCoordinates updateGPSCoordinates) {

		MdmUpdateGpsCoordinatesResponse response = null;

		try {
			final SoapObject soapObject = super.callService(updateGPSCoordinates);

			response = new MdmUpdateGpsCoordinatesResponse(soapObject);
		} catch (final Exception e) {

		}
		return response;
	}
}
