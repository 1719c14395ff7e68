/*
 * Turns the SOAP response of a start-load-vehicle call into typed fields. After the response base
 * is built, the "startLoadVehicleResults" child is read and each value is parsed in its own try. A
 * missing or unparsable value leaves only that field at its default. Getters and setters then
 * expose the fields.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * Class that represents the response from a startLoadVehicle call
 */
public class StartLoadVehicleResponse extends MdmMessageResponse {

	private static final String START_LOAD_VEHICLE_RESULTS_PROPERTY = "startLoadVehicleResults";
	private static final String TOTAL_PACKAGES_PROPERTY = "totalPackages";
	private static final String TOTAL_WEIGHT_LBS_PROPERTY = "totalWeightLbs";
	private static final String TOTAL_UNSORTED_PACKAGES = "totalUnsortedPackages";
	private static final String TOTAL_SORT_AREAS = "totalSortAreas";

	/**
	 * Counts stay 0 when absent or unparsable. Integer.parseInt rejects text such as "12.0" or "
	 * 12", leaving 0.
	 */
	private int totalPackages;
	/**
	 * Kept as text, so a decimal weight such as "12.5" is stored unchanged.
	 */
	private String totalWeightLbs;
	private int totalUnsortedPackages;
	private int totalSortAreas;
	/**
	 * Stays false unless the server sends "true", in any case.
	 */
	private boolean isMobileAppMonitoring;

	public StartLoadVehicleResponse(SoapObject response) {
		super(response);
		// The base constructor runs first because the builder reads the inherited soapObject
		// field.
		this.buildStartLoadVehicleResponse();
	}

	private void buildStartLoadVehicleResponse() {
		// A missing child gives null. Each read below then fails with NullPointerException and is
		// caught, so all fields keep their defaults.
		SoapObject objStartLoadVehicleResponse = (SoapObject) this.soapObject
				.getPropertySafely(START_LOAD_VEHICLE_RESULTS_PROPERTY, null);
		try {
			this.totalPackages = Integer.parseInt(objStartLoadVehicleResponse
					.getProperty(TOTAL_PACKAGES_PROPERTY).toString());
		} catch (RuntimeException ignore) {
		}
		try {
			this.totalWeightLbs = objStartLoadVehicleResponse.getProperty(
					TOTAL_WEIGHT_LBS_PROPERTY).toString();
		} catch (RuntimeException ignore) {
		}
		try {
			this.totalUnsortedPackages = Integer
					.parseInt(objStartLoadVehicleResponse.getProperty(
							TOTAL_UNSORTED_PACKAGES).toString());
		} catch (RuntimeException ignore) {
		}
		try {
			this.totalSortAreas = Integer.parseInt(objStartLoadVehicleResponse
					.getProperty(TOTAL_SORT_AREAS).toString());
		} catch (RuntimeException ignore) {

		}
		try {
			// The safe accessor does not throw for an absent value, and Boolean.parseBoolean turns
			// any text but "true" into false.
			this.isMobileAppMonitoring = Boolean.parseBoolean(objStartLoadVehicleResponse.getPrimitivePropertySafelyAsString("isMobileAppMonitoring"));
		} catch (final RuntimeException ignore) {

		}
	}

	public int getTotalPackages() {
		return totalPackages;
	}

	public void setTotalPackages(int totalPackages) {
		this.totalPackages = totalPackages;
	}

	public String getTotalWeightLbs() {
		return totalWeightLbs;
	}

	public void setTotalWeightLbs(String totalWeightLbs) {
		this.totalWeightLbs = totalWeightLbs;
	}

	public int getTotalUnsortedPackages() {
		return totalUnsortedPackages;
	}

	public void setTotalUnsortedPackages(int totalUnsortedPackages) {
		this.totalUnsortedPackages = totalUnsortedPackages;
	}

	public int getTotalSortAreas() {
		return totalSortAreas;
	}

	public void setTotalSortAreas(int totalSortAreas) {
		this.totalSortAreas = totalSortAreas;
	}

	/**
	 * @return the isMobileAppMonitoring
	 */
	public boolean isMobileAppMonitoring() {
		return isMobileAppMonitoring;
	}

	/**
	 * @param isMobileAppMonitoring the isMobileAppMonitoring to set
	 */
	public void setMobileAppMonitoring(boolean isMobileAppMonitoring) {
		this.isMobileAppMonitoring = isMobileAppMonitoring;
	}
}
