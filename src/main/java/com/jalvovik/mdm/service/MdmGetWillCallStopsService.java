/*
 * Sends a GetWillCallStopList request through callService and wraps the reply in
 * GetMdmWillCallStopListResponse. Any exception from the call or the constructor is dropped
 * without logging, leaving null as the return value.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.GetMdmWillCallStopListResponse;
import com.jalvovik.mdm.service.vo.GetWillCallStopList;

import org.ksoap2.serialization.SoapObject;

public class MdmGetWillCallStopsService extends MdmService {

	public GetMdmWillCallStopListResponse getMdmWillCallStops(
			final GetWillCallStopList getWillCallStopList) {

		GetMdmWillCallStopListResponse getMdmWillCallStopListResponse = null;

		try {
			final SoapObject soapObject = super.callService(getWillCallStopList);

			getMdmWillCallStopListResponse = new GetMdmWillCallStopListResponse(
					soapObject);
		} catch (final Exception e) {

		}

		return getMdmWillCallStopListResponse;
	}
}
