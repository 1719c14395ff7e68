/*
 * Turns a resources reply into an MdmGetResourcesResultsVo carrying a privileges bitmap, a
 * calendar date-time, a handheld code, numeric and date format types, and a monitoring flag. The
 * constructor builds the results right after the parent wraps the reply, without checking the
 * status code. Each field is parsed in its own try block, so one missing or unparsable value
 * leaves only that field at its default.
 */
package com.jalvovik.mdm.service.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class GetMdmResourcesResponse extends MdmMessageResponse {

	private static final String GET_RESOURCES_RESULTS_PROPERTY = "getResourcesResults";
		
	private MdmGetResourcesResultsVo mdmGetResourcesResultsVo;

	
	/**
	 * Creates a new instance of this class.
	 * @param soapObject - The SoapObject containing the response information
	 */
	public GetMdmResourcesResponse(SoapObject soapObject) {
		
		super(soapObject);
		
		buildMdmGetResourcesResponse();
		
	}

	

	public MdmGetResourcesResultsVo getMdmGetResourcesResultsVo() {
		return this.mdmGetResourcesResultsVo;
	}
	
	public void setMdmGetResourcesResultsVo(MdmGetResourcesResultsVo mdmGetResourcesResultsVo) {
		this.mdmGetResourcesResultsVo = mdmGetResourcesResultsVo;
	}

	private void buildMdmGetResourcesResponse() {
						
		SoapObject resSoapObj = null;
		
		try {
			
			// Plain getProperty throws when the element is absent. The catch then leaves
			// resSoapObj null, so no results object is created and the getter returns null.
			resSoapObj = (SoapObject)this.soapObject.getProperty(GET_RESOURCES_RESULTS_PROPERTY);
			
		}
		catch(RuntimeException e) {
			
			// ignore, the property does not exist
			
		}
		
		if(null != resSoapObj) {
			
			this.mdmGetResourcesResultsVo = new MdmGetResourcesResultsVo();
			

			try {
				
				String userPrivilegesBitmap = resSoapObj.getProperty("userPrivilegesBitmap").toString();
				
				// A non-numeric value makes parseInt throw NumberFormatException, which is a
				// RuntimeException, so the bitmap is simply not set.
				int userPrivilegesBitmapInt = Integer.parseInt(userPrivilegesBitmap);
				this.mdmGetResourcesResultsVo.setUserPrivilegesBitmap(userPrivilegesBitmapInt);
				
			} catch (RuntimeException e) {
				
				// ignore, property does not exists
				
			}
			
			try {
				
				String calDateTime  = resSoapObj.getProperty("calendarDateTime").toString();
				
				// The pattern needs milliseconds and a numeric zone offset such as -0500. Text
				// without them raises ParseException, which is caught below, and the calendar
				// stays unset.
				SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				
				Calendar calDateTimeObj = Calendar.getInstance();
								
				// Calendar.getInstance starts in the default zone; setTime then fixes the parsed
				// instant, whatever offset the text carried.
				calDateTimeObj.setTime(dtFormat.parse(calDateTime));
				
				this.mdmGetResourcesResultsVo.setCalendarDateTime(calDateTimeObj);
				
			} catch (RuntimeException | ParseException e) {
				
				// ignore, property does not exists
				
			}
			
			try {
				
				String hhCode = resSoapObj.getProperty("handheldCode").toString();
				
				this.mdmGetResourcesResultsVo.setHandheldCode(hhCode);
				
			} catch (RuntimeException e) {
				
				// ignore, property does not exists
				
			}
			
			try {
				
				String numericFormatType = resSoapObj.getProperty("numericFormatType").toString();
				
				int numericFormatTypeInt = Integer.parseInt(numericFormatType);
				this.mdmGetResourcesResultsVo.setNumericFormatType(numericFormatTypeInt);
				
			} catch (RuntimeException e) {
				
				// ignore, property does not exists
				
			}
			
			try {
				
				String dateFormatType = resSoapObj.getProperty("dateFormatType").toString();
				
				int dateFormatTypeInt = Integer.parseInt(dateFormatType);
				this.mdmGetResourcesResultsVo.setDateFormatType(dateFormatTypeInt);
				
			} catch (RuntimeException e) {
				
				// ignore, property does not exists
				
			}
			
			try {
				
				String mobileAppMonitoring = resSoapObj.getPrimitivePropertySafelyAsString("isMobileAppMonitoring");
				
				// parseBoolean yields true only for the text true in any letter case, so an absent
				// or different value gives false.
				boolean mobileAppMonitoringBool = Boolean.parseBoolean(mobileAppMonitoring);
				this.mdmGetResourcesResultsVo.setMobileAppMonitoring(mobileAppMonitoringBool);
				
			} catch (RuntimeException e) {
				
				// ignore, property does not exists
				
			}
			
		}
		
	}

	
	
	
	
}
