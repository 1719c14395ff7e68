/*
 * Plain holder for load-start totals, with constants giving the matching element names.
 */
package com.jalvovik.mdm.service.vo;

public class MdmStartLoadVehicleResultsVo implements ValueObject {

	/**
	 * These are only names; this class reads no elements itself.
	 */
	public static final String TOTAL_SORT_AREAS = "totalSortAreas";

	public static final String TOTAL_PACKAGE_PROPERTY = "totalPackages";

	public static final String TOTAL_UNSORTED_PACKAGES = "totalUnsortedPackages";

	public static final String TOTAL_WEIGHT_LBS_PROPERTY = "totalWeightLbs";

	/**
	 * A primitive, so it reads 0 when never set, while the two Integer totals below read null in
	 * that case.
	 */
	private int totalPackages;

	/**
	 * Weight is kept as text, so the caller must parse it before any arithmetic.
	 */
	private String totalWeightLbs;

	private Integer totalSortAreas;

	private Integer totalUnsortedPackages;

	public int getTotalPackages() {
		return totalPackages;
	}

	public void setTotalPackages( final int totalPackages ) {
		this.totalPackages = totalPackages;
	}

	public String getTotalWeightLbs() {
		return totalWeightLbs;
	}

	public void setTotalWeightLbs( final String totalWeightLbs ) {
		this.totalWeightLbs = totalWeightLbs;
	}

	public Integer getTotalSortAreas() {
		return totalSortAreas;
	}

	public void setTotalSortAreas( final Integer totalSortAreas ) {
		this.totalSortAreas = totalSortAreas;
	}

	public Integer getTotalUnsortedPackages() {
		return totalUnsortedPackages;
	}

	public void setTotalUnsortedPackages( final Integer totalUnsortedPackages ) {
		this.totalUnsortedPackages = totalUnsortedPackages;
	}

}
