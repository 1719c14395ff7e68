/*
 * Turns a vehicle load data SOAP reply into an MdmVehicleLoadDataResultsVo that holds one
 * MdmVehicleLoadVo per row, plus an optional default touch mode string. The constructor lets the
 * superclass parse the reply first. It then builds the results only when the status code equals
 * SUCCESS and a getVehicleLoadDataResults element is present. In every other case both getters
 * return null.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetVehicleLoadDataResponse extends MdmMessageResponse {

	private static final String VEHICLE_LOAD_DATA_RESULTS_PROPERTY = "getVehicleLoadDataResults";

	private static final String DEFAULT_TOUCH_MODE = "defaultTouchMode";

	private MdmVehicleLoadDataResultsVo vehicleLoadDataResults;

	private String enabledDefaultTouchMode;

	public GetVehicleLoadDataResponse(final SoapObject pSoapObject) {
		super(pSoapObject);
		buildMdmVehicleLoadDataResultsVo();
	}

	public MdmVehicleLoadDataResultsVo getVehicleLoadDataResults() {
		return vehicleLoadDataResults;
	}

	public String getDefaultTouchMode() {
		return this.enabledDefaultTouchMode;
	}

	public void setVehicleLoadDataResults(final MdmVehicleLoadDataResultsVo pVehicleLoadDataResults) {
		this.vehicleLoadDataResults = pVehicleLoadDataResults;
	}

	private void buildMdmVehicleLoadDataResultsVo() {
		if (SUCCESS.equals(getStatus().getCode())) {
			SoapObject soapResult = (SoapObject)soapObject.getPropertySafely(VEHICLE_LOAD_DATA_RESULTS_PROPERTY, null);
			if (soapResult != null) {
				// The results object must exist before the helper runs, because the helper stores
				// the finished row list into it as its last step.
				vehicleLoadDataResults = new MdmVehicleLoadDataResultsVo();

				buildVehicleLoadDataResultsVo(soapResult);
			}
		}
	}

	private void buildVehicleLoadDataResultsVo(final SoapObject pGetVehicleLoadDataResultsObject) {
		if (pGetVehicleLoadDataResultsObject != null) {
			List<MdmVehicleLoadVo> details = new ArrayList<MdmVehicleLoadVo>();
			int rowCount = pGetVehicleLoadDataResultsObject.getPropertyCount();

			for (int i = 0; i < rowCount; i++) {
				// Only complex children become rows, and primitive children such as the
				// defaultTouchMode value are skipped. A results element with three row objects and
				// one touch mode value gives rowCount 4 but only three rows.
				if (pGetVehicleLoadDataResultsObject.getProperty(i) instanceof SoapObject) {
					SoapObject soapobject = (SoapObject)pGetVehicleLoadDataResultsObject.getProperty(i);

					MdmVehicleLoadVo mdmVehicleDataResultsVo = new MdmVehicleLoadVo();

					// Each field is copied as a string through the safely getter, so a row that
					// lacks one of these fields is still added.
					mdmVehicleDataResultsVo.setVehicleCode(soapobject.getPrimitivePropertySafelyAsString("vehicleCode"));
					mdmVehicleDataResultsVo.setRouteCode(soapobject.getPrimitivePropertySafelyAsString("routeCode"));
					mdmVehicleDataResultsVo.setVehicleLoadSequence(soapobject.getPrimitivePropertySafelyAsString("vehicleLoadSequence"));
					mdmVehicleDataResultsVo.setNumberOfUnsortedPackages(soapobject.getPrimitivePropertySafelyAsString("numberOfUnsortedPackages"));
					mdmVehicleDataResultsVo.setNumberOfSortAreas(soapobject.getPrimitivePropertySafelyAsString("numberOfSortAreas"));

					details.add(mdmVehicleDataResultsVo);
				}
			}
			//optional
			try {
				// Any RuntimeException from the lookup or from toString, such as one for an absent
				// property, leaves the touch mode null instead of failing the whole response.
				this.enabledDefaultTouchMode = pGetVehicleLoadDataResultsObject.getProperty(DEFAULT_TOUCH_MODE).toString();
			} catch (RuntimeException rte) {
				//Do nothing	   
			}
			
			vehicleLoadDataResults.setVehicleLoadData(details);
		}
	}
}
