package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;

/**
 * Results of createPackages: the tracking numbers of the packages created.
 */
public class MdmCreatePackagesResultsVo {

    private ArrayList<String> trackingNumbers;

    /**
     * @return the tracking numbers
     */
    public ArrayList<String> getTrackingNumbers() {
        return trackingNumbers;
    }

    /**
     * @param trackingNumbers the tracking numbers
     */
    public void setTrackingNumbers(ArrayList<String> trackingNumbers) {
        this.trackingNumbers = trackingNumbers;
    }
}
