/*
 * Sends a create-unassignment request through the inherited callService and wraps the SoapObject
 * reply in a CreateUnAssignmentResponse.
 */
package com.jalvovik.mdm.service;

import android.util.Log;

import com.jalvovik.mdm.service.vo.CreateUnAssignment;
import com.jalvovik.mdm.service.vo.CreateUnAssignmentResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmCreateUnAssignmentService extends MdmService
{

	public CreateUnAssignmentResponse createUnAssignment(CreateUnAssignment unAssignment)
	{
		CreateUnAssignmentResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(unAssignment);
			response = new CreateUnAssignmentResponse(soapResponse);
		} catch (Exception e)
		{
			// Logs only the exception's toString, under the tag AssetsPropertyReader, whether the
			// call or the response constructor threw, and the method then returns null.
			Log.e("AssetsPropertyReader", e.toString());
		}

		return response;
	}

}
