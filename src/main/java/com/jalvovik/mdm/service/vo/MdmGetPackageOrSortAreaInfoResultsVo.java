/*
 * Holds the parsed result of a package-or-sort-area lookup: the packages found and a sort-area
 * flag in text form. MdmGetPackageOrSortAreaInfoResponse fills it using the two public
 * element-name constants.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

public class MdmGetPackageOrSortAreaInfoResultsVo implements ValueObject {
	/**
	 * Matched by the response parser against each property name; every match adds one package.
	 */
	public static final String GET_PACKAGE_INFO_LIST_PROPERTY = "packageList";
	public static final String IS_SCANNED_VALUE_SORT_AREA_PROPERTY = "isSortAreaScanned";
	/**
	 * Null until the first addPackageData call, so getPackageData returns null when no package was
	 * parsed.
	 */
	private List<MdmVehiclePackageVo> packageData;
	private String scannedItem = null;
	/**
	 * Holds the raw text of the isSortAreaScanned element, not a parsed boolean.
	 */
	private String isSortArea = null;

	public List<MdmVehiclePackageVo> getPackageData() {
		return packageData;
	}

	public void setPackageData(List<MdmVehiclePackageVo> packageData) {
		this.packageData = packageData;
	}

	/**
	 * Creates the list lazily on first add, and appends later packages in call order.
	 */
	public void addPackageData(MdmVehiclePackageVo packageData) {
		if (this.packageData == null) {
			this.packageData = new ArrayList<MdmVehiclePackageVo>();
		}
		this.packageData.add(packageData);
	}

	public String getScannedItem() {
		return scannedItem;
	}

	public void setScannedItem(String scannedItem) {
		this.scannedItem = scannedItem;
	}

	public String isSortArea() {
		return isSortArea;
	}

	public void setSortArea(String isSortArea) {
		this.isSortArea = isSortArea;
	}
}
