package com.jalvovik.mdm.service.vo;

/**
 * Parameters to be used with the loadPackageIntoVehicle request
 * 
 * 
 */
public class MdmLoadPackageIntoVehicleParametersVo extends MdmSoapObject
	implements ValueObject {

    /**
     * The setters keep no fields and only add request properties, so nothing set here can be read
     * back from this object.
     */
    private static final String METHOD_NAME = "mdmLoadPackageIntoVehicleParametersVo";

    private static final String EQUIPMENT_CODE_PROPERTY = "equipmentCode";
    /**
     * The stop code is sent under the name currentStop, not stopCode.
     */
    private static final String STOP_CODE_PROPERTY = "currentStop";
    private static final String ROUTE_CODE_PROPERTY = "routeCode";

    private static final String HANDHELD_CODE = "handheldCode";

    private static final String DATA_ENTRY_METHOD_PROPERTY = "dataEntryMethod";
    private static final String TRACKING_NUMBER_OR_SORT_AREA_CODE_RPOPERTY = "trackingNumberOrSortAreaCode";
    private static final String ALL_WARNINGS_ACKNOWLEDGED_PROPERTY = "allWarningsAcknowledged";

    /**
     * An empty namespace writes the request element without a namespace.
     */
    public MdmLoadPackageIntoVehicleParametersVo() {
	super(METHOD_NAME);
	this.namespace = "";
    }

    /**
     * Set the equipment code
     * 
     * @param equipmentCode
     */
    public void setEquipmentCode(String equipmentCode) {
	addProperty(EQUIPMENT_CODE_PROPERTY, equipmentCode);
    }

    /**
     * Set the route code
     * 
     * @param routeCode
     */
    public void setRouteCode(String routeCode) {
	addProperty(ROUTE_CODE_PROPERTY, routeCode);
    }

    /**
     * Set the stop code
     * 
     * @param stopCode
     */
    public void setStopCode(String stopCode) {
	addProperty(STOP_CODE_PROPERTY, stopCode);
    }

    /**
     * Set that all warnings have been acknowledged
     * 
     * @param allWarningsAcknowledged
     */
    public void setAllWarningsAcknowledged(boolean allWarningsAcknowledged) {

	// The flag is sent as the literal text "true" or "false", not as a boolean value.
	if (allWarningsAcknowledged)
	    addProperty(ALL_WARNINGS_ACKNOWLEDGED_PROPERTY, "true");
	else
	    addProperty(ALL_WARNINGS_ACKNOWLEDGED_PROPERTY, "false");
    }

    /**
     * Set the data entry method
     * 
     * @param dataEntryMethod
     */
    public void setDataEntryMethod(String dataEntryMethod) {
	addProperty(DATA_ENTRY_METHOD_PROPERTY, dataEntryMethod);
    }

    /**
     * Set the tracking number or sort area code
     * 
     * @param trackingNumberOrSortAreaCode
     */
    public void setTrackingNumberOrSortAreaCode(
	    String trackingNumberOrSortAreaCode) {
	// One property carries either a tracking number or a sort area code. This class does not tell
	// the two apart.
	addProperty(TRACKING_NUMBER_OR_SORT_AREA_CODE_RPOPERTY,
		trackingNumberOrSortAreaCode);
    }

    /**
     * Set the handheld code
     * 
     * @param handheldCode
     *            The handheld / tablet code
     */
    public void setHandheldCode(String handheldCode) {
	addProperty(HANDHELD_CODE, handheldCode);
    }

}
