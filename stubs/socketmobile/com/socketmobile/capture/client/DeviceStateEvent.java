// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture.client;

/**
 * A scanner's state changed, posted to the registered subscribers.
 */
public class DeviceStateEvent {

    private final DeviceClient device;
    private final DeviceState state;

    /**
     * @param device the scanner
     * @param state  its new state
     */
    public DeviceStateEvent(DeviceClient device, DeviceState state) {
        this.device = device;
        this.state = state;
    }

    /**
     * @return the scanner
     */
    public DeviceClient getDevice() {
        return device;
    }

    /**
     * @return its new state
     */
    public DeviceState getState() {
        return state;
    }
}
