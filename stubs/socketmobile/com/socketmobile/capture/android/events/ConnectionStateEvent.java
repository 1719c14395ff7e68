// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture.android.events;

import com.socketmobile.capture.client.CaptureClient;
import com.socketmobile.capture.client.ConnectionState;

/**
 * The capture client's connection state changed, posted (sticky) to the registered subscribers.
 */
public class ConnectionStateEvent {

    private final CaptureClient client;
    private final ConnectionState state;

    /**
     * @param client the capture client
     * @param state  its new state
     */
    public ConnectionStateEvent(CaptureClient client, ConnectionState state) {
        this.client = client;
        this.state = state;
    }

    /**
     * @return the capture client
     */
    public CaptureClient getClient() {
        return client;
    }

    /**
     * @return its new state
     */
    public ConnectionState getState() {
        return state;
    }
}
