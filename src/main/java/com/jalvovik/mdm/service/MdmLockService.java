/*
 * Sends a Lock request through callService and wraps the reply in LockResponse; any exception is
 * dropped silently and null is returned.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.Lock;
import com.jalvovik.mdm.service.vo.LockResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmLockService extends MdmService {

	public LockResponse lock(final Lock lock) {

		LockResponse lockResponse = null;

		try {
			final SoapObject soapObject = super.callService(lock);

			lockResponse = new LockResponse(soapObject);
		} catch (final Exception e) {

		}
		return lockResponse;
	}

}
