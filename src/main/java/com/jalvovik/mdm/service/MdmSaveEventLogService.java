/*
 * Sends a SaveEventLog request through callService and wraps the reply in SaveEventLogResponse.
 * Only XmlPullParserException is caught, and it is discarded, yielding null. IOException and
 * unchecked exceptions propagate to the caller.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.SaveEventLog;
import com.jalvovik.mdm.service.vo.SaveEventLogResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmSaveEventLogService extends MdmService {

	public SaveEventLogResponse saveEventLog(final SaveEventLog saveEventLog)
			throws IOException {

		SaveEventLogResponse saveEventLogResponse = null;

		try {
			final SoapObject soapObject = super.callService(saveEventLog);
			saveEventLogResponse = new SaveEventLogResponse(soapObject);

		} catch (final XmlPullParserException e) {

		}

		return saveEventLogResponse;
	}
}
