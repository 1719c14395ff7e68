// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture.client.callbacks;

import com.socketmobile.capture.CaptureError;
import com.socketmobile.capture.Property;

/**
 * Receives the answer to a property request sent to a scanner.
 */
public interface PropertyCallback {

    /**
     * @param error    the error, or null on success
     * @param property the property read, or null on error
     */
    void onComplete(CaptureError error, Property property);
}
