/*
 * Describes one destination for the time-to-stop request: stop code, instance number and address.
 * Each setter both keeps the value in a field and adds it as a property. That way the whole object
 * can be nested as one destinations entry in MdmGetTimeToStopParametersVo.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetTimeToStopDestinationVo extends MdmSoapObject implements ValueObject {
	/**
	 * Used as this nested element's name when it is sent inside the parameters request.
	 */
	private static final String METHOD_NAME = "getTimeToStopDestinationVo";
	public static final String STOP_CODE_PROPERTY = "stopCode";
	public static final String INSTANCE_NUMBER_PROPERTY = "instanceNumber";
	public static final String ADDRESS_PROPERTY = "address";
	private String stopCode;
	private String instanceNumber;
	private String address;

    public MdmGetTimeToStopDestinationVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }

	public void setAddress(String address) {
		this.address = address;
		addProperty(ADDRESS_PROPERTY, address);
	}

	public void setStopCode(String stopCode) {
		this.stopCode = stopCode;
		addProperty(STOP_CODE_PROPERTY, stopCode);
	}

	public void setInstanceNumber(String instanceNumber) {
		this.instanceNumber = instanceNumber; 
		addProperty(INSTANCE_NUMBER_PROPERTY, instanceNumber);
	}
}
