/*
 * One entry of that list: a code that is either a tracking number or a sort area code, with a flag
 * telling which. The public property names are the keys the response parser uses to read each
 * entry's fields.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetPackageAndSortAreaListVo implements ValueObject{
    
    public static final String TRACKING_NUMBER_OR_SORT_AREA_CODE_PROPERTY = "trackingNumberOrSortAreaCode";
    
    public static final String IS_SORTAREA_PROPERTY = "isSortArea";
    
    private String trackingNumberOrSortAreaCode;
    
    private boolean isSortArea;

    public String getTrackingNumberOrSortAreaCode() {
        return trackingNumberOrSortAreaCode;
    }

    public void setTrackingNumberOrSortAreaCode(String trackingNumberOrSortAreaCode) {
        this.trackingNumberOrSortAreaCode = trackingNumberOrSortAreaCode;
    }

    public boolean isSortArea() {
        return isSortArea;
    }

    public void setSortArea(boolean isSortArea) {
        this.isSortArea = isSortArea;
    }
}
