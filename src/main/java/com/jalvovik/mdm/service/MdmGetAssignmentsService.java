/*
 * Sends a get-assignments request through the inherited callService and wraps the SoapObject reply
 * in a GetAssignmentsResponse.
 */
package com.jalvovik.mdm.service;

import android.util.Log;

import com.jalvovik.mdm.service.vo.GetAssignments;
import com.jalvovik.mdm.service.vo.GetAssignmentsResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmGetAssignmentsService extends MdmService
{

	public GetAssignmentsResponse getAssignments(GetAssignments getAssignments)
	{
		GetAssignmentsResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(getAssignments);
			response = new GetAssignmentsResponse(soapResponse);
		} catch (Exception e)
		{
			// Only the exception's toString is logged, under the tag AssetsPropertyReader, and the
			// method then returns null, so no stack trace is kept.
			Log.e("AssetsPropertyReader", e.toString());
		}

		return response;
	}

}
