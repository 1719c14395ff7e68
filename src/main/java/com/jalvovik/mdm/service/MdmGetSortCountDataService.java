/*
 * Sends a sort-count data request through the inherited callService and wraps the SoapObject reply
 * in a GetSortCountDataResponse.
 */
package com.jalvovik.mdm.service;

import android.util.Log;

import com.jalvovik.mdm.service.vo.GetSortCountData;
import com.jalvovik.mdm.service.vo.GetSortCountDataResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmGetSortCountDataService extends MdmService
{

	public GetSortCountDataResponse getSortCountData(GetSortCountData sortCountData)
	{
		GetSortCountDataResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(sortCountData);
			response = new GetSortCountDataResponse(soapResponse);
		} catch (Exception e)
		{
			// Only the exception's toString is logged, under the tag AssetsPropertyReader, for a
			// failure in the call or the response constructor, and the method then returns null.
			Log.e("AssetsPropertyReader", e.toString());
		}

		return response;
	}

}
