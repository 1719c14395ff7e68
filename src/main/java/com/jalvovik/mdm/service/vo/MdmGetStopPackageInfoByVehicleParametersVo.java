/*
 * Builds the SOAP request parameters for stop and package data of one vehicle. It takes the
 * equipment code, route code, a modified-on value, and paging values. Each setter adds its value
 * as a property under a fixed element name. Nothing is stored in fields, so the values can only be
 * read back from the request's properties.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetStopPackageInfoByVehicleParametersVo extends MdmSoapObject implements ValueObject {
    private static final String METHOD_NAME = "mdmGetStopPackageInfoByVehicleParametersVo";
    private static final String EQUIPMENT_CODE_PROPERTY = "equipmentCode";
    private static final String ROUTE_CODE_PROPERTY = "routeCode";
    private static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    private static final String START_ROW_NUM_PROPERTY = "startRowNum";
    private static final String MAX_RESULTS_PROPERTY = "maxResults";

    public MdmGetStopPackageInfoByVehicleParametersVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }
    
    public void setEquipmentCode(String equipmentCode) {
        addProperty(EQUIPMENT_CODE_PROPERTY, equipmentCode);
    }

    public void setRouteCode(String routeCode) {
        addProperty(ROUTE_CODE_PROPERTY, routeCode);
    }

    /**
     * The modified-on value is sent as text exactly as given; no date formatting is done here.
     */
    public void setModifiedOn(String modifiedOn) {
        addProperty(MODIFIED_ON_PROPERTY, modifiedOn);
    }

    /**
     * Paging values are passed as strings, so any number formatting is up to the caller.
     */
    public void setStartRowNum(String startRowNum) {
        addProperty(START_ROW_NUM_PROPERTY, startRowNum);
    }

    public void setMaxResults(String maxResults) {
        addProperty(MAX_RESULTS_PROPERTY, maxResults);
    }
}
