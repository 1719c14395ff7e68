package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * The Class CloseVehicleResponse.
 */
public class CloseVehicleResponse extends MdmMessageResponse {

	/** The Constant STATUS_PROPERTY. */
	private static final String STATUS_PROPERTY = "status";
	
	/** The Constant CLOSE_VEHICLE_PROPERTY. */
	private static final String CLOSE_VEHICLE_PROPERTY = "closeVehicleResults";

	/** The Constant CODE_PROPERTY. */
	private static final String CODE_PROPERTY = "code";

	/** The mdm close vehicle results vo. */
	private MdmCloseVehicleResultsVo mdmCloseVehicleResultsVo;

	/**
	 * Instantiates a new close vehicle response.
	 *
	 * @param soapObject the soap object
	 */
	public CloseVehicleResponse(SoapObject soapObject) {
		
		super(soapObject);
		
		// This runs after super so that this.soapObject is already set when the results are read.
		buildCloseVehicleResultsVo();
		
	}

	/**
	 * Gets the mdm close vehicle results vo.
	 *
	 * @return the mdm close vehicle results vo
	 */
	public MdmCloseVehicleResultsVo getMdmCloseVehicleResultsVo() {
		
		return this.mdmCloseVehicleResultsVo;
		
	}

	/**
	 * Builds the close vehicle results vo.
	 */
	private void buildCloseVehicleResultsVo() {
		
		SoapObject status = (SoapObject)this.soapObject.getPropertySafely(STATUS_PROPERTY,null);
		
		// A results object is always created, so the getter returns an empty one rather than null
		// when the status is not success or the results element is absent.
		this.mdmCloseVehicleResultsVo = new MdmCloseVehicleResultsVo();

		if(status.getPrimitivePropertyAsString(CODE_PROPERTY).equals(SUCCESS)) {
			
			SoapObject closeVehicleObj = (SoapObject)this.soapObject.getPropertySafely(CLOSE_VEHICLE_PROPERTY, null);
			
			if(null != closeVehicleObj) {
				
				this.mdmCloseVehicleResultsVo = new MdmCloseVehicleResultsVo();
				
				String manifestNumber = closeVehicleObj.getPrimitivePropertySafelyAsString("manifestNumber");
				this.mdmCloseVehicleResultsVo.setManifestNumber(manifestNumber);
				
				String isManifestPrinted = closeVehicleObj.getPrimitivePropertySafelyAsString("isManifestPrinted");
					
				// Only the exact text "true" sets the flag; any other value, including a different
				// case, leaves it false.
				if(isManifestPrinted.equals("true")){
					
					this.mdmCloseVehicleResultsVo.setIsManifestPrinted(true);
					
				}
				else{
					
					this.mdmCloseVehicleResultsVo.setIsManifestPrinted(false);
					
				}
				
				// The counts are kept as the strings the service sent; no numeric parsing happens
				// here.
				String numberOfSortAreas = closeVehicleObj.getPrimitivePropertySafelyAsString("numberOfSortAreas");
				this.mdmCloseVehicleResultsVo.setNumberOfSortAreas(numberOfSortAreas);
				
				String numberOfUnsortedPkg = closeVehicleObj.getPrimitivePropertySafelyAsString("numberOfUnsortedPackages");
				this.mdmCloseVehicleResultsVo.setNumberOfUnsortedPackages(numberOfUnsortedPkg);
				
				
				String taskId = closeVehicleObj.getPrimitivePropertySafelyAsString("taskId");
				this.mdmCloseVehicleResultsVo.setTaskId(taskId);
								
			}
			
		}
				
	}
	
	
	
	
}
