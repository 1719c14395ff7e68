/*
 * Holds the results of the will-call stop list call: a list of stop records and a mobile app
 * monitoring flag, which is false until set. Both the getter and the adder create the list on
 * first use, so getStopData never returns null, even after setStopData(null).
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.db.vo.MdmWillCallStopVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of getWillCallStopList
 * 
 * 
 */
public class MdmGetWillCallStopListResultsVo implements ValueObject {

    public static final String WILL_CALL_STOP_LIST_RESULTS_PROPERTY = "willCallStopListResults";

    private List<MdmWillCallStopVo> stopData; // data about each individual will call
				      // stop
    private boolean isMobileAppMonitoring;

    public MdmGetWillCallStopListResultsVo() {
    }

    public List<MdmWillCallStopVo> getStopData() {
	if (this.stopData == null) {
	    this.stopData = new ArrayList<MdmWillCallStopVo>();
	}
	return this.stopData;
    }

    public void setStopData(List<MdmWillCallStopVo> stopData) {
	this.stopData = stopData;
    }

    public void addStopData(MdmWillCallStopVo stopData) {
	if (this.stopData == null) {
	    this.stopData = new ArrayList<MdmWillCallStopVo>();
	}
	this.stopData.add(stopData);
    }

    public boolean isMobileAppMonitoring() {
	return isMobileAppMonitoring;
    }

    public void setMobileAppMonitoring(boolean isMobileAppMonitoring) {
	this.isMobileAppMonitoring = isMobileAppMonitoring;
    }
}
