/*
 * Builds a SOAP request element with a sort area code or stop location and a stop code, each
 * appended as a child when its setter is called; the namespace is cleared in the constructor.
 */
package com.jalvovik.mdm.service.vo;

public class MdmStartSortParametersVo extends MdmSoapObject implements ValueObject {

	private static final String METHOD_NAME = "mdmStartSortParametersVo";

	private static final String SORT_AREA_CODE_OR_STOP_LOCATION_PROPERTY = "sortAreaCodeOrStopLocation";

	private static final String STOP_CODE_PROPERTY = "stopCode";

	public MdmStartSortParametersVo() {
		super( METHOD_NAME );

		namespace = "";
	}

	public void setSortAreaCodeOrStopLocation( final String sortAreaCodeOrStopLocation ) {
		addProperty( SORT_AREA_CODE_OR_STOP_LOCATION_PROPERTY, sortAreaCodeOrStopLocation );
	}

	public void setStopCode( final String stopCode ) {
		addProperty( STOP_CODE_PROPERTY, stopCode );
	}
}
