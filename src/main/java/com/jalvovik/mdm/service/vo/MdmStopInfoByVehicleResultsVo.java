/*
 * Holds a list of vehicle stop records, with a constant naming the results element.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

public class MdmStopInfoByVehicleResultsVo implements ValueObject {

	public static final String STOP_INFO_BY_VEHICLE_RESULTS_PROPERTY = "stopInfoByVehicleResults";

	private List<MdmVehicleStopVo> stopData;

	public List<MdmVehicleStopVo> getStopData() {
		return stopData;
	}

	public void setStopData( final List<MdmVehicleStopVo> stopData ) {
		this.stopData = stopData;
	}

	/**
	 * Creates the list on the first add, so the getter returns null until data is added or set.
	 */
	public void addStopData( final MdmVehicleStopVo data ) {
		if ( stopData == null ) {
			stopData = new ArrayList<MdmVehicleStopVo>();
		}
		stopData.add( data );
	}

}
