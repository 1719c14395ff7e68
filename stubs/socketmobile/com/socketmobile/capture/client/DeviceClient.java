// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture.client;

import com.socketmobile.capture.CaptureError;
import com.socketmobile.capture.client.callbacks.PropertyCallback;

/**
 * A scanner as the capture service presents it. No scanner is connected here: requests are
 * answered with a NO_DEVICE error.
 */
public class DeviceClient {

    private final String deviceGuid;

    /**
     * @param deviceGuid the scanner's unique id
     */
    public DeviceClient(String deviceGuid) {
        this.deviceGuid = deviceGuid;
    }

    /**
     * @return the scanner's unique id
     */
    public String getDeviceGuid() {
        return deviceGuid;
    }

    /**
     * Asks for the battery word (current level in bits 8-15, minimum 16-23, maximum 24-31).
     *
     * @param callback receives the answer
     */
    public void getBatteryLevel(PropertyCallback callback) {
        callback.onComplete(noDevice(), null);
    }

    /**
     * Asks the scanner to stop acknowledging reads by itself.
     *
     * @param callback receives the answer
     */
    public void disableLocalAcknowledgment(PropertyCallback callback) {
        callback.onComplete(noDevice(), null);
    }

    /**
     * Beeps/flashes the scanner; with no scanner connected nothing happens.
     *
     * @param feedback the kind of feedback
     */
    public void triggerFeedback(int feedback) {
    }

    private CaptureError noDevice() {
        return new CaptureError(CaptureError.NO_DEVICE, "No scanner connected: " + deviceGuid);
    }
}
