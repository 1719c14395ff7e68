package com.jalvovik.mdm.service.vo;

/**
 * One destination of getTimeToStop: distance and duration to the stop.
 */
public class MdmGetTimeToStopElementVo {

    private String distance;
    private String duration;
    private String stopCode;
    private String instanceNumber;
    private String status;

    /**
     * @param distance the distance
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * @param duration the duration
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @param stopCode the stop code
     */
    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    /**
     * @param instanceNumber the route stop instance number
     */
    public void setInstanceNumber(String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    /**
     * @param status the status of the row
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
