/*
 * Groups several result sets into one object: a stop count, the stop and package lists, and the
 * route, driver task, task type, task type prefix, service type and package type results, plus a
 * monitoring flag. Each part is a separate object stored by reference, so the setters and getters
 * share whatever instance the caller passes. Constants give the element names for the whole result
 * and for the stop count.
 */
package com.jalvovik.mdm.service.vo;

public class MdmStopPackageInfoByVehicleResultsVo implements ValueObject {

	/**
	 * Only the whole result and the stop count get names here.
	 */
	public static final String STOP_PACKAGE_INFO_BY_VEHICLE_RESULTS_PROPERTY = "stopPackageInfoByVehicleResults";

	public static final String STOP_COUNT_PROPERTY = "stopCount";

	/**
	 * An Integer, so it is null until set, unlike a primitive count that would read 0.
	 */
	private Integer stopCount;

	/**
	 * Each section below stays null until its setter is called, so callers must check for null
	 * before reading from it.
	 */
	private MdmStopInfoByVehicleResultsVo stopInfoByVehicleResults;

	private MdmPackageInfoByVehicleResultsVo packageInfoByVehicleResults;

	private MdmRouteInfoResultsVo routeInfoResults;

	private MdmDriverTaskInfoResultsVo driverTaskInfoResults;

	private MdmDriverTaskTypeInfoResultsVo driverTaskTypeInfoResults;

	private MdmDriverTaskTypePrefixInfoResultsVo driverTaskTypePrefixInfoResults;

	private MdmServiceTypeResultsVo serviceTypeResults;

	private MdmPackageTypeResultsVo packageTypeResults;

	/**
	 * Defaults to false. The accessors are isMobileAppMonitoring and setMobileAppMonitoring, so
	 * the bean property name is mobileAppMonitoring.
	 */
	private boolean isMobileAppMonitoring;

	/**
	 * @return the stopCount
	 */
	public Integer getStopCount() {
		return stopCount;
	}

	/**
	 * Null is accepted and returns the count to its unset state.
	 */
	public void setStopCount( final Integer stopCount ) {
		this.stopCount = stopCount;
	}

	/**
	 * @return the stopInfoByVehicleResults
	 */
	public MdmStopInfoByVehicleResultsVo getStopInfoByVehicleResults() {
		return stopInfoByVehicleResults;
	}

	public void setStopInfoByVehicleResults( final MdmStopInfoByVehicleResultsVo stopInfoByVehicleResults ) {
		this.stopInfoByVehicleResults = stopInfoByVehicleResults;
	}

	/**
	 * @return the packageInfoByVehicleResults
	 */
	public MdmPackageInfoByVehicleResultsVo getPackageInfoByVehicleResults() {
		return packageInfoByVehicleResults;
	}

	public void setPackageInfoByVehicleResults(
			final MdmPackageInfoByVehicleResultsVo packageInfoByVehicleResults ) {
		this.packageInfoByVehicleResults = packageInfoByVehicleResults;
	}

	/**
	 * @return the routeInfoResults
	 */
	public MdmRouteInfoResultsVo getRouteInfoResults() {
		return routeInfoResults;
	}

	public void setRouteInfoResults( final MdmRouteInfoResultsVo routeInfoResults ) {
		this.routeInfoResults = routeInfoResults;
	}

	public MdmDriverTaskInfoResultsVo getDriverTaskInfoResults() {
		return driverTaskInfoResults;
	}

	/**
	 * The parameter carries a p prefix, so no this qualifier is needed here, unlike in the other
	 * setters.
	 */
	public void setDriverTaskInfoResults( final MdmDriverTaskInfoResultsVo pDriverTaskInfoResults ) {
		driverTaskInfoResults = pDriverTaskInfoResults;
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
	public void setMobileAppMonitoring( final boolean isMobileAppMonitoring ) {
		this.isMobileAppMonitoring = isMobileAppMonitoring;
	}

	/**
	 * @return the driverTaskTypeInfoResults
	 */
	public MdmDriverTaskTypeInfoResultsVo getDriverTaskTypeInfoResults() {
		return driverTaskTypeInfoResults;
	}

	/**
	 * @param driverTaskTypeInfoResults the driverTaskTypeInfoResults to set
	 */
	public void setDriverTaskTypeInfoResults( final MdmDriverTaskTypeInfoResultsVo driverTaskTypeInfoResults ) {
		this.driverTaskTypeInfoResults = driverTaskTypeInfoResults;
	}

	/**
	 * @return the driverTaskTypePrefixInfoResults
	 */
	public MdmDriverTaskTypePrefixInfoResultsVo getDriverTaskTypePrefixInfoResults() {
		return driverTaskTypePrefixInfoResults;
	}

	/**
	 * @param driverTaskTypePrefixInfoResults the driverTaskTypePrefixInfoResults to set
	 */
	public void setDriverTaskTypePrefixInfoResults( final MdmDriverTaskTypePrefixInfoResultsVo driverTaskTypePrefixInfoResults ) {
		this.driverTaskTypePrefixInfoResults = driverTaskTypePrefixInfoResults;
	}

	public MdmServiceTypeResultsVo getServiceTypeResults() {
		return serviceTypeResults;
	}

	public void setServiceTypeResults( final MdmServiceTypeResultsVo serviceTypeResults ) {
		this.serviceTypeResults = serviceTypeResults;
	}

	public MdmPackageTypeResultsVo getPackageTypeResults() {
		return packageTypeResults;
	}

	public void setPackageTypeResults( final MdmPackageTypeResultsVo packageTypeResults ) {
		this.packageTypeResults = packageTypeResults;
	}

}
