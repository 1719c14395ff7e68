package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * A response with status and messages: the messages are the texts of the repeated
 * {@code messages} elements of the response, in order.
 */
public class MdmMessageResponse extends MdmResponse {

    private static final String MESSAGES_PROPERTY = "messages";

    private final ArrayList<String> messages = new ArrayList<String>();

    /**
     * @param soapObject the result object of the call (may be null)
     */
    public MdmMessageResponse(SoapObject soapObject) {
        super(soapObject);
        if (soapObject != null) {
            for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                PropertyInfo info = soapObject.getPropertyInfo(i);
                if (MESSAGES_PROPERTY.equals(info.getName()) && info.getValue() != null
                        && !(info.getValue() instanceof SoapObject)) {
                    messages.add(info.getValue().toString());
                }
            }
        }
    }

    /**
     * @return the messages, never null (an ArrayList)
     */
    public List<String> getMessages() {
        return messages;
    }
}
