/*
 * Builds the request for the "loadPackageIntoVehicle" SOAP operation from the given load request
 * object.
 */
package com.jalvovik.mdm.service.vo;

public class LoadPackageIntoVehicle extends MdmRequestSoapObject {

	private static final String METHOD_NAME = "loadPackageIntoVehicle";

	public LoadPackageIntoVehicle(final MdmWsLoadPackageIntoVehicleRequest request) {
		super(METHOD_NAME, request);
	}
}
