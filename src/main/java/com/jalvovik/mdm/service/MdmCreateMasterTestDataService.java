/*
 * Sends a master-test-data creation request through the inherited callService, after the
 * constructor sets the timeout to 90000, and wraps the SoapObject reply in an
 * MdmCreateMasterTestDataResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.CreateMasterTestData;
import com.jalvovik.mdm.service.vo.MdmCreateMasterTestDataResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmCreateMasterTestDataService extends MdmService {

	public MdmCreateMasterTestDataService()
	{
		this.timeout = 90000;
	}
	
	
	/**
	 * IOException and XmlPullParserException propagate to the caller rather than turning into a
	 * null return.
	 */
	public MdmCreateMasterTestDataResponse createMasterTestData(CreateMasterTestData createMasterTestData) throws IOException, XmlPullParserException
	{
		SoapObject soapObject = super.callService(createMasterTestData);
		return new MdmCreateMasterTestDataResponse(soapObject);
	}
}
