// Stand-in for the Cognex barcode SDK (MX scanner on USB), written from the app's calls.
package com.cognex.mobile.barcode.sdk;

/**
 * One decoded (or failed) barcode.
 */
public class ReadResult {

    private final String readString;
    private final boolean goodRead;

    /**
     * @param readString the decoded text
     * @param goodRead   whether the barcode was decoded
     */
    public ReadResult(String readString, boolean goodRead) {
        this.readString = readString;
        this.goodRead = goodRead;
    }

    /**
     * @return the decoded text
     */
    public String getReadString() {
        return readString;
    }

    /**
     * @return whether the barcode was decoded
     */
    public boolean isGoodRead() {
        return goodRead;
    }
}
