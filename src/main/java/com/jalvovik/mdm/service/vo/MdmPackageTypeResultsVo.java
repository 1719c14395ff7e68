/*
 * Collects the package type records returned by the package type call. There is no setter, and the
 * list stays null until the first addPackageTypeData call creates it, so callers of the getter
 * must handle null.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.db.vo.MdmPackageTypeVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Results from getPackageType resource
 * 
 * 
 * 
 */
public class MdmPackageTypeResultsVo implements ValueObject {

    public static final String PACKAGE_TYPE_RESULTS_PROPERTY = "packageTypeResultsVo";

    private List<MdmPackageTypeVo> packageTypeData;

    public MdmPackageTypeResultsVo() {

    }

    public List<MdmPackageTypeVo> getPackageTypeData() {
	return packageTypeData;
    }

    public void addPackageTypeData(MdmPackageTypeVo packageTypeData) {
	if (this.packageTypeData == null) {
	    this.packageTypeData = new ArrayList<MdmPackageTypeVo>();
	}
	this.packageTypeData.add(packageTypeData);
    }
}
