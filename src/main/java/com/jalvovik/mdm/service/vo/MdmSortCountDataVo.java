/*
 * Plain holder for one sort-count record, with a list of assignment codes. Every other field,
 * including counts and yes/no flags, is kept as a String, and the public constants give the
 * element names for the fields.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;

public class MdmSortCountDataVo implements ValueObject {

	/**
	 * None of these keys is used inside this class, and their names differ from the field names,
	 * such as locationCode beside sortLocationCode and totalPackages beside numberOfPackages.
	 */
	public static final String SORT_AREA_CODE_PROPERTY = "sortAreaCode";
	public static final String SORT_LOCATION_CODE_PROPERTY = "locationCode";
	public static final String SORT_LOCATION_ASSIGNMENT_LIST_PROPERTY = "assignments";
	public static final String TOTAL_PACKAGES_PROPERTY = "totalPackages";
	public static final String TOTAL_SORT_AREAS_PROPERTY = "totalSortAreas";
	public static final String SORT_COUNT_SEQUENCE_PROPERTY = "sortCountSequence";
	public static final String STOP_CODE_PROPERTY = "stopCode";
	public static final String IS_SORT_AREA_PROPERTY = "isSortArea";
	public static final String IS_STOP_LOCATION_PROPERTY = "isStopLocation";

	private String sortAreaCode;
	private String sortLocationCode;
	/**
	 * Declared as ArrayList rather than List, so callers must pass that concrete type; the
	 * reference is stored as given.
	 */
	private ArrayList<String> assignments;
	/**
	 * Counts are strings, so a value such as "12" must be parsed by the caller before any
	 * arithmetic.
	 */
	private String numberOfPackages;
	private String numberOfSortAreas;
	private String sortCountSequence;
	private String stopCode;
	/**
	 * Flags are strings as well, not booleans; this class does not interpret their text.
	 */
	private String isSortArea;
	private String isStopLocation;

	public String getSortAreaCode() {
		return sortAreaCode;
	}

	public void setSortAreaCode(final String sortAreaCode) {
		this.sortAreaCode = sortAreaCode;
	}

	public String getSortLocationCode() {
		return sortLocationCode;
	}

	public void setSortLocationCode(final String sortLocationCode) {
		this.sortLocationCode = sortLocationCode;
	}

	public ArrayList<String> getAssignments() {
		return assignments;
	}

	public void setAssignments(final ArrayList<String> assignments) {
		this.assignments = assignments;
	}

	public String getNumberOfPackages() {
		return numberOfPackages;
	}

	public void setNumberOfPackages(final String numberOfPackages) {
		this.numberOfPackages = numberOfPackages;
	}

	public String getNumberOfSortAreas() {
		return numberOfSortAreas;
	}

	public void setNumberOfSortAreas(final String numberOfSortAreas) {
		this.numberOfSortAreas = numberOfSortAreas;
	}

	public String getSortCountSequence() {
		return sortCountSequence;
	}

	public void setSortCountSequence(final String sortCountSequence) {
		this.sortCountSequence = sortCountSequence;
	}

	public String getStopCode() {
		return stopCode;
	}

	public void setStopCode(final String stopCode) {
		this.stopCode = stopCode;
	}

	public String getIsSortArea() {
		return isSortArea;
	}

	public void setIsSortArea(final String isSortArea) {
		this.isSortArea = isSortArea;
	}

	public String getIsStopLocation() {
		return isStopLocation;
	}

	public void setIsStopLocation(final String isStopLocation) {
		this.isStopLocation = isStopLocation;
	}

}
