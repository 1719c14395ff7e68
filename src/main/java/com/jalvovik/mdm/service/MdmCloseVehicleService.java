/*
 * Sends a close-vehicle request through the inherited callService and wraps the SoapObject reply
 * in a CloseVehicleResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.CloseVehicle;
import com.jalvovik.mdm.service.vo.CloseVehicleResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmCloseVehicleService extends MdmService
{
	public CloseVehicleResponse closeVehicle(CloseVehicle vehicle)
    {
    	CloseVehicleResponse mdmVehicleResponse = null;
    	try
    	{
	    	SoapObject mdmVehicleResponseSoapObj = super.callService(vehicle);
	    	mdmVehicleResponse = new CloseVehicleResponse(mdmVehicleResponseSoapObj);
    	}catch(Exception e)
		{
			// This covers a failure of either the call or the CloseVehicleResponse constructor:
			// the stack trace is printed and the method then returns null.
			e.printStackTrace();			
		}
    	return mdmVehicleResponse;
    }
}
