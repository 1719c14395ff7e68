/*
 * Sends a GetWillCallPackageList request through callService and builds a
 * GetMdmWillCallPackageListByStopResponse from the reply. Any exception, whether from the call or
 * from the response constructor, is dropped without logging, and the method then returns null.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.GetMdmWillCallPackageListByStopResponse;
import com.jalvovik.mdm.service.vo.GetWillCallPackageList;

import org.ksoap2.serialization.SoapObject;

public class MdmGetWillCallPackagesByStopService extends MdmService {

	public GetMdmWillCallPackageListByStopResponse getMdmWillCallPackages(
			final GetWillCallPackageList getWillCallPackageList) {

		GetMdmWillCallPackageListByStopResponse getMdmWillCallPackageListByStopResponse = null;

		try {
			final SoapObject soapObject = super
					.callService(getWillCallPackageList);

			getMdmWillCallPackageListByStopResponse = new GetMdmWillCallPackageListByStopResponse(
					soapObject);
		} catch (final Exception e) {

		}

		return getMdmWillCallPackageListByStopResponse;
	}
}
