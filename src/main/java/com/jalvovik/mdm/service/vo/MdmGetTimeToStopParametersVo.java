/*
 * Builds the time-to-stop SOAP request from one origin and a list of destination objects. Each
 * destination is nested as its own property.
 */
package com.jalvovik.mdm.service.vo;

import java.util.List;

public class MdmGetTimeToStopParametersVo extends MdmSoapObject implements ValueObject {
	private static final String METHOD_NAME = "getTimeToStop";
	private static final String ORIGIN_PROPERTY = "origin";
	private static final String DESTINATIONS_PROPERTY = "destinations";
	private String origin;
	private List<MdmGetTimeToStopDestinationVo> destinations;

    public MdmGetTimeToStopParametersVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }

	public void setOrigin(String origin) {
		this.origin = origin;
		addProperty(ORIGIN_PROPERTY, origin);
	}

	/**
	 * Adds one destinations property per list entry, in list order. A null list adds nothing but
	 * is still stored in the field.
	 */
	public void setDestinations(List<MdmGetTimeToStopDestinationVo> destinations) {
		if (destinations != null) {
			for (MdmGetTimeToStopDestinationVo destination : destinations) {
				addProperty(DESTINATIONS_PROPERTY, destination);
			}
		}
		this.destinations = destinations;
	}
}
