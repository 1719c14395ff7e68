package com.jalvovik.mdm.helper;

/**
 * For listening when a mx scanner bar code is received.
 */
public interface MxScannerListener {

    /**
     * Must be implemented to receive barcode string when scan is detected.
     * Sets this object provided to the Mx scanner helper
     * @param barcode
     */
    public void onScanReceived(String barcode);
}
