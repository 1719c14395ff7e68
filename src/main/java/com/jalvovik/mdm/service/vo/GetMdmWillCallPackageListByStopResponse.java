/*
 * Reads a will-call packages-by-stop reply into an MdmGetWillCallPackagesByStopResultsVo, adding
 * one MdmPackageVo for each child of the willCallPackagesByStopResults element. The constructor
 * triggers the build after the parent wraps the reply. The private setter is the only path that
 * stores the results.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.db.vo.MdmPackageVo;

import org.ksoap2.serialization.SoapObject;

public class GetMdmWillCallPackageListByStopResponse extends MdmMessageResponse {
	
	private static final String GET_RESOURCES_RESULTS_PROPERTY = "willCallPackagesByStopResults";

	private static final String TRACKING_NUMBER_PROPERTY = "trackingNumber";
	private static final String PACKAGE_ID_PROPERTY = "packageId";
	private static final String STAGING_LOCATION_PROPERTY = "locationCode";
	private static final String DESTINATION_STOP_PROPERTY = "destinationStopCode";
	private MdmGetWillCallPackagesByStopResultsVo mdmGetWillCallPackagesByStopResultsVo;

	public GetMdmWillCallPackageListByStopResponse(SoapObject soapObject) {
		super(soapObject);
		
		buildPackageInfoByStopResultsVo(soapObject);
	}
	
	public MdmGetWillCallPackagesByStopResultsVo getMdmGetWillCallPackagesByStopResultsVo() {
		return this.mdmGetWillCallPackagesByStopResultsVo;
	}
	
	private void setMdmGetWillCallPackageListResultsVo(MdmGetWillCallPackagesByStopResultsVo mdmGetWillCallPackagesByStopResultsVo) {
		this.mdmGetWillCallPackagesByStopResultsVo = mdmGetWillCallPackagesByStopResultsVo;
	}

	private void buildPackageInfoByStopResultsVo(SoapObject soapObject) {
				
		// A null argument leaves the results null; otherwise a results object is always stored,
		// even when it is empty.
		if(null != soapObject) {
			
			SoapObject willCallPackagesByStopResultsObj = (SoapObject)this.soapObject.getPropertySafely(GET_RESOURCES_RESULTS_PROPERTY, null);
			
			MdmGetWillCallPackagesByStopResultsVo mdmGetWillCallPackagesByStopResultsVo = new MdmGetWillCallPackagesByStopResultsVo();
			
			// A missing results element counts as zero packages, so the loop is skipped and an
			// empty results object is stored. With three children, three packages are added in
			// reply order.
			int numOfPackages = null != willCallPackagesByStopResultsObj ? willCallPackagesByStopResultsObj.getPropertyCount() : 0;
			
			for(int i=0; i<numOfPackages; i++) {
				
				// Every child is treated as a package element: each is cast to SoapObject, and its
				// four fields are read with the safe string getter.
				SoapObject pkgInfoObj = (SoapObject)willCallPackagesByStopResultsObj.getProperty(i);
				
				MdmPackageVo packageVo = new MdmPackageVo();
				
				packageVo.setTrackingNumber(pkgInfoObj.getPrimitivePropertySafelyAsString(TRACKING_NUMBER_PROPERTY));
				packageVo.setPackageId(pkgInfoObj.getPrimitivePropertySafelyAsString(PACKAGE_ID_PROPERTY));
				
				packageVo.setDestinationStop(pkgInfoObj.getPrimitivePropertySafelyAsString(DESTINATION_STOP_PROPERTY));
				// The staging location comes from the locationCode property.
				packageVo.setStagingLocation(pkgInfoObj.getPrimitivePropertySafelyAsString(STAGING_LOCATION_PROPERTY));
				mdmGetWillCallPackagesByStopResultsVo.addPackageData(packageVo);
			}
			
            setMdmGetWillCallPackageListResultsVo(mdmGetWillCallPackagesByStopResultsVo);
		}
	}
}
