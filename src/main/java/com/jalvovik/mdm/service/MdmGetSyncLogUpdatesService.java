/*
 * Sends a GetSyncLogUpdates request through the inherited callService and wraps the reply in
 * MdmGetSyncLogUpdatesResponse. Any exception from the call or from parsing is discarded and null
 * is returned.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.GetSyncLogUpdates;

import org.ksoap2.serialization.SoapObject;

public class MdmGetSyncLogUpdatesService extends MdmService {
	public MdmGetSyncLogUpdatesResponse getSyncLogUpdates(
			final GetSyncLogUpdates getSyncLogUpdates) {

		MdmGetSyncLogUpdatesResponse mdmGetSyncLogUpdatesResponse = null;

		try {
			final SoapObject soapObject = super.callService(getSyncLogUpdates);
			mdmGetSyncLogUpdatesResponse = new MdmGetSyncLogUpdatesResponse(
					soapObject);

		} catch (final Exception e) {

		}

		return mdmGetSyncLogUpdatesResponse;
	}
}
