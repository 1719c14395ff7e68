// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture.client;

import com.socketmobile.capture.CaptureError;

/**
 * State of the connection between a capture client and the capture service.
 */
public class ConnectionState {

    /** Not connected; the states run up to 4 (ready). */
    public static final int DISCONNECTED = 0;

    private final int value;
    private final CaptureError error;

    /**
     * @param value state, 0 (disconnected) to 4 (ready)
     * @param error the error that caused the state, or null
     */
    public ConnectionState(int value, CaptureError error) {
        this.value = value;
        this.error = error;
    }

    /**
     * @return the state, 0 (disconnected) to 4 (ready)
     */
    public int intValue() {
        return value;
    }

    /**
     * @return true if an error caused this state
     */
    public boolean hasError() {
        return error != null;
    }

    /**
     * @return the error that caused this state, or null
     */
    public CaptureError getError() {
        return error;
    }

    /**
     * @return true if the client is not connected
     */
    public boolean isDisconnected() {
        return value == DISCONNECTED;
    }
}
