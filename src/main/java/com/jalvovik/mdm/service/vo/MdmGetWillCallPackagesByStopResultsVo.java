package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.db.vo.MdmPackageVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the packages returned for one will-call stop. The list is created lazily, so
 * getPackageData never returns null.
 */
public class MdmGetWillCallPackagesByStopResultsVo implements ValueObject {
	public static final String WILL_CALL_PACKAGES_BY_STOP_RESULTS_PROPERTY = "willCallPackageListResults";
	private List<MdmPackageVo> packageData;

	public List<MdmPackageVo> getPackageData() {
		// The first read on an unset list creates and keeps an empty one, so later adds go into
		// the same list.
		if (packageData == null) {
			packageData = new ArrayList<MdmPackageVo>();
		}
		return packageData;
	}

	/**
	 * Replaces the package list despite its name. Passing null is allowed, and the next
	 * getPackageData call then creates a fresh empty list.
	 */
	public void setStopData(List<MdmPackageVo> packageData) {
		this.packageData = packageData;
	}

	public void addPackageData(MdmPackageVo packageData) {
		if (this.packageData == null) {
			this.packageData = new ArrayList<MdmPackageVo>();
		}
		this.packageData.add(packageData);
	}
}
