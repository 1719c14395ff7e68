/*
 * Sends a create-assignment request through the inherited callService and wraps the SoapObject
 * reply in a CreateAssignmentResponse.
 */
package com.jalvovik.mdm.service;

import android.util.Log;

import com.jalvovik.mdm.service.vo.CreateAssignment;
import com.jalvovik.mdm.service.vo.CreateAssignmentResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmCreateAssignmentService extends MdmService
{

	public CreateAssignmentResponse createAssignment(CreateAssignment assignment)
	{
		CreateAssignmentResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(assignment);
			response = new CreateAssignmentResponse(soapResponse);
		} catch (Exception e)
		{
			// Only the exception's toString is logged, with no stack trace, under the tag
			// AssetsPropertyReader, and the method then returns null.
			Log.e("AssetsPropertyReader", e.toString());
		}

		return response;
	}

}
