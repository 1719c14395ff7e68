/*
 * Stand-in for the ksoap2 library, written from the calls this app makes (not from the library's
 * code): the text of a parsed element.
 */
package org.ksoap2.serialization;

/**
 * A text value read from a reply; toString gives the text.
 */
public class SoapPrimitive {

    private final String value;

    /**
     * @param value the element text
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
