package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.Sort;
import com.jalvovik.mdm.service.vo.SortResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmSortService extends MdmService {

	/**
	 * Calls the sort operation. Every exception is swallowed; a null return is the only sign
	 * of failure.
	 */
	public SortResponse sort(final Sort sort) {

		SortResponse response = null;

		try {
			final SoapObject soapObject = super.callService(sort);

			response = new SortResponse(soapObject);
		} catch (final Exception e) {

		}
		return response;
	}
}
