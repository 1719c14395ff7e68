/*
 * Holds a list of vehicle load records, with a constant naming the results element.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

public class MdmVehicleLoadDataResultsVo {

    public static final String VEHICLE_LOAD_DATA_RESULTS_PROPERTY = "getVehicleLoadDataResults";

    private List<MdmVehicleLoadVo> vehicleLoadData;

    public List<MdmVehicleLoadVo> getVehicleLoadData() {
        return vehicleLoadData;
    }

    public void setVehicleLoadData( final List<MdmVehicleLoadVo> vehicleLoadData ) {
        this.vehicleLoadData = vehicleLoadData;
    }

    /**
     * Creates the list on the first add, so the getter returns null until a record is added or a
     * list is set.
     */
    public void addVehicleLoadData( final MdmVehicleLoadVo data ) {
        if ( vehicleLoadData == null ) {
            vehicleLoadData = new ArrayList<MdmVehicleLoadVo>();
        }
        vehicleLoadData.add( data );
    }
}
