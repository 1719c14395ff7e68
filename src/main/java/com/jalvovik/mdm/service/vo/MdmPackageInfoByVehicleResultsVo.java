package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Results from getPackageInfoByVehicle
 * 
 * 
 */
public class MdmPackageInfoByVehicleResultsVo implements ValueObject {

    public static final String PACKAGE_INFO_BY_VEHICLE_RESULTS_PROPERTY = "packageInfoByVehicleResults";

    /**
     * Null until it is set or the first package is added. getPackageData does not create it.
     */
    private List<MdmVehiclePackageVo> packageData; // data about each package in the vehicle

    public MdmPackageInfoByVehicleResultsVo() {
    }

    /**
     * The result values
     * 
     * @return package data
     */
    public List<MdmVehiclePackageVo> getPackageData() {
	// Can return null when nothing was set or added, unlike the will-call results getter. Check it
	// before iterating.
	return packageData;
    }

    /**
     * Set package data
     * 
     * @param packageData
     *            Package data
     */
    public void setPackageData(List<MdmVehiclePackageVo> packageData) {
	// Keeps the caller's list, so later addPackageData calls append to that same list.
	this.packageData = packageData;
    }

    /**
     * Add package data for one package
     * 
     * @param packageData
     *            Package data for one package
     */
    public void addPackageData(MdmVehiclePackageVo packageData) {
	if (this.packageData == null) {
	    this.packageData = new ArrayList<MdmVehiclePackageVo>();
	}
	this.packageData.add(packageData);
    }

}
