package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.GetTimeToStop;
import com.jalvovik.mdm.service.vo.MdmGetTimeToStopResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmGetTimeToStopService extends MdmService {
	/**
	 * Returns null whenever the call or the response construction throws; the exception's stack
	 * trace is printed.
	 */
	public MdmGetTimeToStopResponse getTimeToStop(
			final GetTimeToStop getTimeToStop) {

		MdmGetTimeToStopResponse mdmGetTimeToStopResponse = null;

		try {
			final SoapObject soapObject = super.callService(getTimeToStop);
			mdmGetTimeToStopResponse = new MdmGetTimeToStopResponse(soapObject);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return mdmGetTimeToStopResponse;
	}
}
