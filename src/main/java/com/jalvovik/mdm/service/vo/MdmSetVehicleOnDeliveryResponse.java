/*
 * Wraps a SOAP reply: the base response handles the shared message parts, then the constructor
 * scans each child object of the reply for a defaultTouchMode value.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmSetVehicleOnDeliveryResponse extends MdmMessageResponse {

    private static final String DEFAULT_TOUCH_MODE = "defaultTouchMode";

    private String defaultTouchMode;

    public String getDefaultTouchMode() {
        return defaultTouchMode;
    }

    public MdmSetVehicleOnDeliveryResponse(SoapObject soapObject) {
        super(soapObject);
        if (soapObject != null) {
            int propCount = soapObject.getPropertyCount();
            for (int i = 0; i < propCount; i++) {
                SoapObject propObject = (SoapObject) soapObject.getProperty(i);
                try {
                    // Later children overwrite earlier ones. A child lacking the property throws
                    // on lookup, which is swallowed, so the prior value is kept (null if none was
                    // found).
                    defaultTouchMode = propObject.getProperty(DEFAULT_TOUCH_MODE).toString();
                } catch (RuntimeException e) {
                    // No-op
                }
            }
        }
    }
}
