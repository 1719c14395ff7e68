/*
 * Builds a SOAP request element whose children are added one by one as each setter is called, so
 * the call order fixes the child order in the request.
 */
package com.jalvovik.mdm.service.vo;

public class MdmSortParametersVo extends MdmSoapObject implements ValueObject {

	private static final String METHOD_NAME = "mdmSortParametersVo";

	private static final String TRACKING_NUMBER_OR_SORT_AREA_CODE_PROPERTY = "trackingNumberOrSortAreaCode";

	private static final String INTO_SORT_AREA_CODE_OR_LOCATION_PROPERTY = "intoSortAreaCodeOrLocation";

	private static final String CURRENT_STOP_CODE_PROPERTY = "currentStopCode";

	private static final String HANDHELD_CODE = "handheldCode";

	private static final String ALL_WARNINGS_ACKNOWLEDGED_PROPERTY = "allWarningsAcknowledged";

	private static final String DATA_ENTRY_METHOD_PROPERTY = "dataEntryMethod";

	/**
	 * The base constructor sets a namespace, which is then cleared so the element is written
	 * without one.
	 */
	public MdmSortParametersVo() {
		super( METHOD_NAME );

		namespace = "";
	}

	/**
	 * Each setter appends a property rather than replacing one, so calling a setter twice yields
	 * two children with the same name.
	 */
	public void setTrackingNumberOrSortAreaCode( final String trackingNumberOrSortAreaCode ) {
		addProperty( TRACKING_NUMBER_OR_SORT_AREA_CODE_PROPERTY, trackingNumberOrSortAreaCode );
	}

	public void setIntoSortAreaCodeOrLocation( final String intoSortAreaCodeOrLocation ) {
		addProperty( INTO_SORT_AREA_CODE_OR_LOCATION_PROPERTY, intoSortAreaCodeOrLocation );
	}

	public void setCurrentStopCode( final String currentStopCode ) {
		addProperty( CURRENT_STOP_CODE_PROPERTY, currentStopCode );
	}

	public void setHandheldCode( final String handheldCode ) {
		addProperty( HANDHELD_CODE, handheldCode );
	}

	/**
	 * The flag is boxed to a Boolean so it can be stored as a property value.
	 */
	public void setAllWarningsAcknowledged( final boolean allWarningsAcknowledged ) {
		addProperty( ALL_WARNINGS_ACKNOWLEDGED_PROPERTY, Boolean.valueOf( allWarningsAcknowledged ) );
	}

	public void setDataEntryMethod( final String dataEntryMethod ) {
		addProperty( DATA_ENTRY_METHOD_PROPERTY, dataEntryMethod );
	}
}
