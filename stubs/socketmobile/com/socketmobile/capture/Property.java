// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture;

/**
 * A property value read from a scanner.
 */
public class Property {

    private final int value;

    /**
     * @param value the property's int value
     */
    public Property(int value) {
        this.value = value;
    }

    /**
     * @return the property's int value
     */
    public int getInt() {
        return value;
    }
}
