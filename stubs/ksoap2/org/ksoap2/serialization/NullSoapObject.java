/*
 * Stand-in for the ksoap2 library, written from the calls this app makes (not from the library's
 * code): what SoapObject.getPropertySafely(String) gives for a missing property.
 */
package org.ksoap2.serialization;

/**
 * Marks a missing property. It is not a SoapObject, and toString gives null.
 */
public class NullSoapObject {

    @Override
    public String toString() {
        return null;
    }
}
