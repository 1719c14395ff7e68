/*
 * Wraps a set-vehicle-on-delivery request as the root object sent under the method name
 * "setVehicleOnDelivery".
 */
package com.jalvovik.mdm.service.vo;

public class SetVehicleOnDelivery extends MdmRequestSoapObject {
    private static final String METHOD_NAME = "setVehicleOnDelivery";

    public SetVehicleOnDelivery(MdmWsSetVehicleOnDeliveryRequest request) {
        super(METHOD_NAME, request);
    }
}
