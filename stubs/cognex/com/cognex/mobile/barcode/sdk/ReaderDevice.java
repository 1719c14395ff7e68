// Stand-in for the Cognex barcode SDK (MX scanner on USB), written from the app's calls.
package com.cognex.mobile.barcode.sdk;

import android.content.Context;

/**
 * The MX barcode reader. No reader is attached here: the device stays UNAVAILABLE and a
 * connection attempt reports failure.
 */
public class ReaderDevice {

    /** Whether the reader can be reached. */
    public enum Availability {
        AVAILABLE, UNAVAILABLE
    }

    /** Barcode types the reader can decode. */
    public enum Symbology {
        C128, DATAMATRIX, UPC_EAN, QR
    }

    /** Receives the outcome of connect. */
    public interface OnConnectionCompletedListener {

        /**
         * @param device the reader
         * @param error  why the connection failed, or null if it succeeded
         */
        void onConnectionCompleted(ReaderDevice device, Throwable error);
    }

    /** Receives what the reader reports. */
    public interface ReaderDeviceListener {

        /**
         * @param device the reader whose connection state changed
         */
        void onConnectionStateChanged(ReaderDevice device);

        /**
         * @param device  the reader
         * @param results what it read
         */
        void onReadResultReceived(ReaderDevice device, ReadResults results);

        /**
         * @param device the reader whose availability changed
         */
        void onAvailabilityChanged(ReaderDevice device);
    }

    /** Sends configuration commands to the reader. */
    public static class Commands {

        /**
         * @param command the command text; with no reader attached it goes nowhere
         */
        public void sendCommand(String command) {
        }
    }

    private final Availability availability = Availability.UNAVAILABLE;
    private final Commands commands = new Commands();
    private ReaderDeviceListener listener;

    /**
     * @param context any context
     * @return the MX reader (never null)
     */
    public static ReaderDevice getMXDevice(Context context) {
        return new ReaderDevice();
    }

    /**
     * Starts watching for the reader to be attached; none is, so availability never changes.
     */
    public void startAvailabilityListening() {
    }

    /**
     * Stops watching for the reader to be attached.
     */
    public void stopAvailabilityListening() {
    }

    /**
     * @return whether the reader can be reached
     */
    public Availability getAvailability() {
        return availability;
    }

    /**
     * @param listener receives what the reader reports
     */
    public void setReaderDeviceListener(ReaderDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * @param enable whether reads carry an image; with no reader this changes nothing
     */
    public void enableImage(boolean enable) {
    }

    /**
     * Connects to the reader; with none attached the listener is told the connection failed.
     *
     * @param callback receives the outcome
     */
    public void connect(OnConnectionCompletedListener callback) {
        callback.onConnectionCompleted(this, new IllegalStateException("MX reader " + availability));
    }

    /**
     * Closes the connection; there is none.
     */
    public void disconnect() {
    }

    /**
     * Beeps the reader; with none attached nothing sounds.
     */
    public void beep() {
    }

    /**
     * @return the reader's command channel
     */
    public Commands getDataManSystem() {
        return commands;
    }

    /**
     * @param symbology the barcode type
     * @param enable    whether to decode it
     * @param callback  receives the outcome (the app passes null); with no reader nothing is set
     */
    public void setSymbologyEnabled(Symbology symbology, boolean enable, Object callback) {
    }
}
