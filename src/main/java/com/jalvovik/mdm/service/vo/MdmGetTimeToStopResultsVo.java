package com.jalvovik.mdm.service.vo;

/**
 * Results of getTimeToStop: the addresses and one row per destination.
 */
public class MdmGetTimeToStopResultsVo {

    private String originAddresses;
    private String destinationAddresses;
    private MdmGetTimeToStopElementVo[] rows;

    /**
     * @param originAddresses the origin addresses
     */
    public void setOriginAddresses(String originAddresses) {
        this.originAddresses = originAddresses;
    }

    /**
     * @param destinationAddresses the destination addresses
     */
    public void setDestinationAddresses(String destinationAddresses) {
        this.destinationAddresses = destinationAddresses;
    }

    /**
     * @param rows one row per destination
     */
    public void setRows(MdmGetTimeToStopElementVo[] rows) {
        this.rows = rows;
    }
}
