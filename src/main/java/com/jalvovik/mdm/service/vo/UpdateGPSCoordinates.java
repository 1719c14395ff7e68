package com.jalvovik.mdm.service.vo;

/**
 * The root object of the soap message for the updateGPSCoordinates method
 */
public class UpdateGPSCoordinates extends MdmRequestSoapObject {
    /**
     * Note the casing "Gps"; this string, not the class name, is what is used.
     */
    private static final String METHOD_NAME = "updateGpsCoordinates";

    public UpdateGPSCoordinates(MdmWsUpdateGpsCoordinatesRequest request) {
        super(METHOD_NAME, request);
    }

}
