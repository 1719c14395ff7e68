// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture.client;

/**
 * A barcode read by a scanner, posted to the registered subscribers.
 */
public class DataEvent {

    private final DeviceClient device;
    private final Data data;

    /**
     * @param device  the scanner that read it
     * @param barcode the text read
     */
    public DataEvent(DeviceClient device, String barcode) {
        this.device = device;
        this.data = new Data(barcode);
    }

    /**
     * @return the scanner that read the barcode
     */
    public DeviceClient getDevice() {
        return device;
    }

    /**
     * @return the data read
     */
    public Data getData() {
        return data;
    }

    /**
     * The data of one read.
     */
    public static class Data {

        private final String text;

        Data(String text) {
            this.text = text;
        }

        /**
         * @return the data as text
         */
        public String getString() {
            return text;
        }
    }
}
