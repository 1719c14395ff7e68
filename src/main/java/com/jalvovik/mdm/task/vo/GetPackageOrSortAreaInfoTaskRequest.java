/*
 * Carries the scanned code and a touch-mode flag into the package-or-sort-area lookup. Both are
 * plain mutable fields, filled through the setters before the request is passed on.
 */
package com.jalvovik.mdm.task.vo;

/**
 * Task request VO for GetPackageOrSortAreaInfoTask to pass request data to task
 **/
public class GetPackageOrSortAreaInfoTaskRequest extends TaskRequest
{
    private String scannedItem;
    /**
     * Defaults to false until setTouchModeUsed is called.
     */
    private boolean isTouchModeUsed;

    public String getScannedItem()
    {
        return scannedItem;
    }

    public void setScannedItem(String scannedItem)
    {
        this.scannedItem = scannedItem;
    }

    public boolean isTouchModeUsed()
    {
        return isTouchModeUsed;
    }

    public void setTouchModeUsed(boolean isTouchModeUsed)
    {
        this.isTouchModeUsed = isTouchModeUsed;
    }

}
