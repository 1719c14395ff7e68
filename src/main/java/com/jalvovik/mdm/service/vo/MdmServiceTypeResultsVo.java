/*
 * Collects the service type records returned by the service type call. There is no setter, and the
 * list is created on the first addServiceTypeData call, so getServiceTypeData returns null until
 * then.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.db.vo.MdmServiceTypeVo;

import java.util.ArrayList;
import java.util.List;

public class MdmServiceTypeResultsVo implements ValueObject {

    public static final String SERVICE_TYPE_RESULTS_PROPERTY = "serviceTypeResultsVo";

    private List<MdmServiceTypeVo> serviceTypeData;

    public MdmServiceTypeResultsVo() {

    }

    public List<MdmServiceTypeVo> getServiceTypeData() {
	return serviceTypeData;
    }

    public void addServiceTypeData(MdmServiceTypeVo serviceTypeData) {
	if (this.serviceTypeData == null) {
	    this.serviceTypeData = new ArrayList<MdmServiceTypeVo>();
	}
	this.serviceTypeData.add(serviceTypeData);
    }
}
