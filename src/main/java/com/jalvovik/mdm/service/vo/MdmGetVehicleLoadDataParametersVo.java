/*
 * Builds the SOAP request for vehicle load data. Each setter adds its value under a fixed element
 * name: vehicle code, route code, load sequence, unsorted package count and sort area count.
 * Nothing is kept in fields.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetVehicleLoadDataParametersVo extends MdmSoapObject implements ValueObject {
    private static final String METHOD_NAME = "mdmGetVehicleLoadDataParametersVo";
    private static final String VEHICLE_CODE_PROPERTY = "vehicleCode";
    private static final String ROUTE_CODE_PROPERTY = "routeCode";
    private static final String VEHICLE_LOAD_SEQUENCE_PROPERTY = "vehicleLoadSequence";
    private static final String NUMBER_OF_UNSORTED_PACKAGES_PROPERTY = "numberOfUnsortedPackages";
    private static final String NUMBER_OF_SORT_AREAS_PROPERTY = "numberOfSortAreas";

    public MdmGetVehicleLoadDataParametersVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }
    
    /**
     * Despite its name, this setter sends the value under the vehicleCode element.
     */
    public void setVehicleCodeCode(String vehicleCode) {
        addProperty(VEHICLE_CODE_PROPERTY, vehicleCode);
    }

    public void setRouteCode(String routeCode) {
        addProperty(ROUTE_CODE_PROPERTY, routeCode);
    }

    public void setVehicleLoadSequence(String vehicleLoadSequence) {
        addProperty(VEHICLE_LOAD_SEQUENCE_PROPERTY, vehicleLoadSequence);
    }
    
    /**
     * Counts are passed as strings and sent as given, with no numeric check.
     */
    public void setNumberOfUnsortedPackages(String numberOfUnsortedPackages) {
        addProperty(NUMBER_OF_UNSORTED_PACKAGES_PROPERTY, numberOfUnsortedPackages);
    }

    public void setNumberOfSortAreas (String numberOfSortAreas) {
        addProperty(NUMBER_OF_SORT_AREAS_PROPERTY, numberOfSortAreas);
    }
}
