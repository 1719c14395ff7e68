/*
 * Plain holder for sort-start results: two flags, plus totals and a stop code kept as text.
 */
package com.jalvovik.mdm.service.vo;

public class MdmStartSortResultsVo implements ValueObject {

	public static final String TOTAL_SORT_AREAS = "totalSortAreas";
	public static final String TOTAL_PACKAGES_PROPERTY = "totalPackages";
	public static final String STOP_CODE_PROPERTY = "stopCode";
	public static final String IS_SORT_AREA_PROPERTY = "isSortArea";
	public static final String IS_STOP_LOCATION_PROPERTY = "isStopLocation";

	/**
	 * Defaults to false when never set. The accessors are isSortArea and setSortArea, so the bean
	 * property reads as sortArea, while the element constant is isSortArea.
	 */
	private boolean isSortArea;
	private boolean isStopLocation;
	/**
	 * Totals are strings, so a value such as "7" must be parsed before it is used as a number.
	 */
	private String totalSortAreas;
	private String totalPackages;
	private String stopCode;

	public boolean isSortArea() {
		return isSortArea;
	}

	public void setSortArea( final boolean isSortArea ) {
		this.isSortArea = isSortArea;
	}

	public boolean isStopLocation() {
		return isStopLocation;
	}

	public void setStopLocation( final boolean isStopLocation ) {
		this.isStopLocation = isStopLocation;
	}

	public String getStopCode() {
		return stopCode;
	}

	public void setStopCode( final String stopCode ) {
		this.stopCode = stopCode;
	}

	public String getTotalPackages() {
		return totalPackages;
	}

	public void setTotalPackages( final String totalPackages ) {
		this.totalPackages = totalPackages;
	}

	public String getTotalSortAreas() {
		return totalSortAreas;
	}

	public void setTotalSortAreas( final String totalSortAreas ) {
		this.totalSortAreas = totalSortAreas;
	}

}
