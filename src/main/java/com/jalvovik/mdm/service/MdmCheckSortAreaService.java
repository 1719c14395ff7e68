/*
 * Sends a sort-area check through the inherited callService, with the inherited timeout, and wraps
 * the SoapObject reply in an MdmCheckSortAreaResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.CheckSortArea;
import com.jalvovik.mdm.service.vo.MdmCheckSortAreaResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmCheckSortAreaService extends MdmService {

	/**
	 * IOException and XmlPullParserException reach the caller, so the result is never null.
	 */
	public MdmCheckSortAreaResponse checkSortArea(CheckSortArea checkSortArea) throws IOException, XmlPullParserException
	{
		SoapObject soapObject = super.callService(checkSortArea);
		return new MdmCheckSortAreaResponse(soapObject);
	}
	
}
