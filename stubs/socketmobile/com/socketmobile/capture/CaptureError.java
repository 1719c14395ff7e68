// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture;

/**
 * An error reported by the capture service or a scanner.
 */
public class CaptureError {

    /** No scanner is connected, so a device request cannot be answered. */
    public static final int NO_DEVICE = -1;

    private final int code;
    private final String message;

    /**
     * @param code    error code
     * @param message readable description
     */
    public CaptureError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * @return error code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return readable description
     */
    public String getMessage() {
        return message;
    }
}
