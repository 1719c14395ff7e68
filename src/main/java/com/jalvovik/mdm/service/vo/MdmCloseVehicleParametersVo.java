package com.jalvovik.mdm.service.vo;

/**
 * This class is responsible to hold parameter values to close a vehicle.
 *
 */
public class MdmCloseVehicleParametersVo extends MdmSoapObject implements ValueObject {
    private static final String METHOD_NAME = "mdmCloseVehicleParametersVo";
    private static final String EQUIPMENT_CODE_PROPERTY = "equipmentCode";
    private static final String ROUTE_CODE_PROPERTY = "routeCode";
    /**
     * The Java name says stop code, but the wire name is "currentStop".
     */
    private static final String STOP_CODE_PROPERTY = "currentStop";
    private static final String DATA_ENTRY_METHOD_PROPERTY = "dataEntryMethod";
    /**
     * These two constants lack the _PROPERTY suffix but are property names like the rest.
     */
    private static final String HANDHELD_CODE = "handheldCode";
    private static final String IS_FROM_LOADING_SCREEN = "isFromLoadingScreen";

    /**
     * Constructor.
     */
    public MdmCloseVehicleParametersVo() {
        super(MdmCloseVehicleParametersVo.METHOD_NAME);

        // remove namespace prefix
        namespace = "";
    }

    /**
     * Set the equipment code.
     *
     * @param equipmentCode the equipmentCode to set.
     */
    public void setEquipmentCode(final String equipmentCode) {
        // Each value goes straight into a SOAP property. Nothing is kept in fields, so this class
        // has no getters.
        addProperty(EQUIPMENT_CODE_PROPERTY, equipmentCode);
    }

    /**
     * Set the route code.
     *
     * @param routeCode the routeCode to set.
     */
    public void setRouteCode(final String routeCode) {
        addProperty(ROUTE_CODE_PROPERTY, routeCode);
    }

    /**
     * Set the stop code.
     *
     * @param stopCode
     */
    public void setStopCode(final String stopCode) {
        addProperty(STOP_CODE_PROPERTY, stopCode);
    }

    /**
     * Set the data entry method.
     *
     * @param dataEntryMethod the dataEntryMethod to set.
     */
    public void setDataEntryMethod(final String dataEntryMethod) {
        addProperty(DATA_ENTRY_METHOD_PROPERTY, dataEntryMethod);
    }

    /**
     * Set the handheld code.
     *
     * @param handheldCode
     */
    public void setHandheldCode(final String handheldCode) {
        addProperty(HANDHELD_CODE, handheldCode);
    }

    /**
     * set the <isFromLoadingScreen> property
     * @param isFromLoadingScreen
     */
    public void setIsFromLoadingScreen(final boolean isFromLoadingScreen) {
        addProperty(IS_FROM_LOADING_SCREEN, isFromLoadingScreen);
    }

    /**
     * @return the string value of "isFromLoadingScreen"
     */
    public static String getIsFromLoadingScreen(){
        // Returns the property name, not the flag passed to setIsFromLoadingScreen. That flag
        // exists only as a SOAP property.
        return IS_FROM_LOADING_SCREEN;
    }
}
