package com.jalvovik.mdm.service.vo;

/**
 * The Class CloseVehicle.
 */
public class CloseVehicle extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "closeVehicle";

	/**
	 * Instantiates a new close vehicle.
	 *
	 * @param closeVehicleRequest the close vehicle request
	 */
	public CloseVehicle(MdmWsCloseVehicleRequest closeVehicleRequest) {
		// The "closeVehicle" name and the request are handed on unchanged.
		super(METHOD_NAME, closeVehicleRequest);
	}

	
}
