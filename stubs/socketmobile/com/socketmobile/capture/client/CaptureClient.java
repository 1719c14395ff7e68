// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture.client;

/**
 * The app's client of the capture service. There is no capture service here, so it never connects.
 */
public class CaptureClient {
}
