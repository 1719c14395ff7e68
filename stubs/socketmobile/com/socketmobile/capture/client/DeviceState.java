// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture.client;

/**
 * State of a scanner: 0 gone, 2 available, 4 open, 8 ready.
 */
public class DeviceState {

    private final int value;

    /**
     * @param value the state (0 gone, 2 available, 4 open, 8 ready)
     */
    public DeviceState(int value) {
        this.value = value;
    }

    /**
     * @return the state (0 gone, 2 available, 4 open, 8 ready)
     */
    public int intValue() {
        return value;
    }
}
