package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.StartSort;
import com.jalvovik.mdm.service.vo.StartSortResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmStartSortService extends MdmService {

	/**
	 * Calls the startSort operation. Every exception is swallowed; a null return is the only sign
	 * of failure.
	 */
	public StartSortResponse startSort(final StartSort startSort) {

		StartSortResponse response = null;

		try {
			final SoapObject soapObject = super.callService(startSort);

			response = new StartSortResponse(soapObject);
		} catch (final Exception e) {

		}
		return response;
	}
}
