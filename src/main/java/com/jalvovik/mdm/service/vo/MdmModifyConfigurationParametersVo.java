/*
 * Request parameters for changing the application's configuration: four boolean switches and two
 * integer values for the coordinate distance tolerance and its unit. Each setter records the value
 * in a private field and also adds it to the SOAP request as a property. As a result, the request
 * holds only the settings whose setters were called. The fields have no getters here and serve
 * only as a local record of what was set.
 */
package com.jalvovik.mdm.service.vo;

/**
 * Values to populate the request for modifying the application configuration
 * parameters
 * 
 * 
 */
public class MdmModifyConfigurationParametersVo extends MdmSoapObject
	implements ValueObject {

    private static final String METHOD_NAME = "mdmModifyConfigurationParametersVo";
    private static final String IS_CREATE_SORTAREA_AUTOMATICALLY_PROPERTY = "isCreateSortAreaAutomatically";
    private static final String IS_CREATE_PACKAGES_AUTOMATICALLY_PROPERTY = "isCreatePackagesAutomatically";
    private static final String IS_CREATE_STOP_AND_LOCATION_AUTOMATICALLY_FROM_STAGING_PACKAGE = "isCreateStopAndLocationAutomaticallyFromStagingPackage";
    private static final String SEND_AVAILABLE_FOR_LOADING_PROPERTY = "sendAvailableForLoading";
    private static final String COORDINATE_DISTANCE_TOLERANCE_PROPERTY = "coordinateDistanceTolerance";
    /**
     * The property name is plural, coordinateDistanceToleranceUnits, while the field and setter
     * use the singular. The request always carries the plural name from this constant.
     */
    private static final String COORDINATE_DISTANCE_TOLERANCE_UNIT_PROPERTY = "coordinateDistanceToleranceUnits";

    private boolean isCreateSortAreaAutomatically,
	    isCreatePackagesAutomatically;

    private boolean isCreateStopAndLocationAutomaticallyFromStagingPackage;

    private boolean sendAvailableForLoading;
    private int coordinateDistanceTolerance, coordinateDistanceToleranceUnit;

    public MdmModifyConfigurationParametersVo() {
	super(METHOD_NAME);
	this.namespace = "";
    }

    /**
     * @param isCreateSortAreaAutomatically
     *            the isCreateSortAreaAutomatically to set
     */
    public void setCreateSortAreaAutomatically(
	    boolean isCreateSortAreaAutomatically) {
	this.isCreateSortAreaAutomatically = isCreateSortAreaAutomatically;
	// The boolean is autoboxed to a Boolean when passed as the property value, as in the other
	// boolean setters.
	this.addProperty(IS_CREATE_SORTAREA_AUTOMATICALLY_PROPERTY,
		isCreateSortAreaAutomatically);
    }

    /**
     * @param isCreatePackagesAutomatically
     *            the isCreatePackagesAutomatically to set
     */
    public void setCreatePackagesAutomatically(
	    boolean isCreatePackagesAutomatically) {
	this.isCreatePackagesAutomatically = isCreatePackagesAutomatically;
	this.addProperty(IS_CREATE_PACKAGES_AUTOMATICALLY_PROPERTY,
		isCreatePackagesAutomatically);
    }

    public void setCreateStopAndLocationAutomaticallyFromStagingPackage(
	    boolean createStopAndLocationAutomaticallyFromStagingPackage) {
	this.isCreateStopAndLocationAutomaticallyFromStagingPackage = createStopAndLocationAutomaticallyFromStagingPackage;
	this.addProperty(
		IS_CREATE_STOP_AND_LOCATION_AUTOMATICALLY_FROM_STAGING_PACKAGE,
		createStopAndLocationAutomaticallyFromStagingPackage);
    }

    /**
     * @param sendAvailableForLoading
     *            the sendAvailableForLoading to set
     */
    public void setSendAvailableForLoading(boolean sendAvailableForLoading) {
	this.sendAvailableForLoading = sendAvailableForLoading;
	this.addProperty(SEND_AVAILABLE_FOR_LOADING_PROPERTY,
		sendAvailableForLoading);
    }

    /**
     * @param coordinateDistanceTolerance
     *            the coordinateDistanceTolerance to set
     */
    public void setCoordinateDistanceTolerance(
	    int coordinateDistanceTolerance) {
	this.coordinateDistanceTolerance = coordinateDistanceTolerance;
	// The int is autoboxed to an Integer property value with no range check, so a zero or negative
	// tolerance is sent as given.
	this.addProperty(COORDINATE_DISTANCE_TOLERANCE_PROPERTY,
		coordinateDistanceTolerance);
    }

    /**
     * @param coordinateDistanceToleranceUnit
     *            the coordinateDistanceToleranceUnit to set
     */
    public void setCoordinateDistanceToleranceUnit(
	    int coordinateDistanceToleranceUnit) {
	// The unit goes out as a bare int; this class gives no meaning to any particular number.
	this.coordinateDistanceToleranceUnit = coordinateDistanceToleranceUnit;
	this.addProperty(COORDINATE_DISTANCE_TOLERANCE_UNIT_PROPERTY,
		coordinateDistanceToleranceUnit);
    }

}
