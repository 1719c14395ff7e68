package com.jalvovik.mdm.service.vo;

/**
 *  The root object of the request to setVehicleOnDelivery action
 */
public class MdmWsSetVehicleOnDeliveryRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "mdmWsSetVehicleOnDeliveryRequest";
    private static final String PARAMETERS_PROPERTY = "parameters";

    /**
     * Creates the request, in no namespace.
     */
    public MdmWsSetVehicleOnDeliveryRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * Adds the parameters element.
     *
     * @param parameters the parameters of the call
     */
    public void setParameters(MdmSetVehicleOnDeliveryParametersVo parameters) {
        this.addProperty(PARAMETERS_PROPERTY, parameters);
    }
}
