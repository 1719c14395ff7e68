/*
 * Parses the time-to-stop reply into an MdmGetTimeToStopResultsVo, doing the work during
 * construction. Parsing does not look at the status code. The first two properties of the results
 * element are taken as the origin and destination addresses, and every later property is read as
 * one row.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmGetTimeToStopResponse extends MdmMessageResponse {
	private MdmGetTimeToStopResultsVo getTimeToStopResultsVo;

	public MdmGetTimeToStopResponse(SoapObject soapObject) {
		super(soapObject);
		buildMdmGetTimeToStopResultsVo();
	}

	/**
	 * If getTimeToStopResultsVo is missing, the results object stays null and the getter returns
	 * null.
	 */
	private void buildMdmGetTimeToStopResultsVo() {
		SoapObject resultsSoapObject = (SoapObject) soapObject.getPropertySafely("getTimeToStopResultsVo");
		
		if (resultsSoapObject != null) {
			getTimeToStopResultsVo = new MdmGetTimeToStopResultsVo();
			
			getTimeToStopResultsVo.setOriginAddresses(resultsSoapObject.getPropertySafelyAsString("originAddresses"));
			getTimeToStopResultsVo.setDestinationAddresses(resultsSoapObject.getPropertySafelyAsString("destinationAddresses"));
			
			if (resultsSoapObject != null) {
				// The first two properties are the address fields, so the number of rows is the
				// property count minus 2. Example: a count of 5 gives 3 rows, read from indexes 2,
				// 3 and 4.
				MdmGetTimeToStopElementVo[] rows = new MdmGetTimeToStopElementVo[resultsSoapObject.getPropertyCount() - 2];

				for (int stopCount = 0; stopCount < rows.length; stopCount++) {
					// A null property leaves its array slot null, so callers must check each row
					// for null.
					if (resultsSoapObject.getProperty(stopCount + 2) != null) {
						SoapObject elementSoapObject = (SoapObject) resultsSoapObject.getProperty(stopCount + 2);
						rows[stopCount] = new MdmGetTimeToStopElementVo();
						rows[stopCount].setDistance(elementSoapObject.getPropertyAsString("distance"));
						rows[stopCount].setDuration(elementSoapObject.getPropertyAsString("duration"));
						rows[stopCount].setStopCode(elementSoapObject.getPropertyAsString("stopCode"));
						rows[stopCount].setInstanceNumber(elementSoapObject.getPropertyAsString("instanceNumber"));
						rows[stopCount].setStatus(elementSoapObject.getPropertyAsString("status"));
					}
				}
				getTimeToStopResultsVo.setRows(rows);
			}
		}
	}

	public MdmGetTimeToStopResultsVo getGetTimeToStopResultsVo() {
		return getTimeToStopResultsVo;
	}
}
