/*
 * Carries the stop, sort area, entry method and visit for saving sort-area data, plus five flags
 * describing the kind of stop and action. Each value is stored and returned as given; each flag
 * starts false and each String starts null.
 */
package com.jalvovik.mdm.task.vo;

/**
 * Task request VO for SaveSortAreaDataTask to pass request data to task
 **/
public class SaveSortAreaDataTaskRequest extends TaskRequest
{
    private String currentStop;
    private String sortAreaCode;
    private String dataEntryMethod;
    /**
     * This flag and the next three are read through isX getters and written through setIsX
     * setters.
     */
    private boolean isWarehouse;
    private boolean isStagingStop;
    private boolean isUndo;
    private boolean isPickup;
    private String visitId;
    /**
     * This flag uses a plain setDeliverSortArea setter. The other flags are set through
     * setIsWarehouse, setIsStagingStop, setIsUndo and setIsPickup.
     */
    private boolean deliverSortArea;

    public boolean isDeliverSortArea()
    {
        return deliverSortArea;
    }

    public void setDeliverSortArea(boolean deliverSortArea)
    {
        this.deliverSortArea = deliverSortArea;
    }

    public String getCurrentStop()
    {
        return currentStop;
    }

    public void setCurrentStop(String currentStop)
    {
        this.currentStop = currentStop;
    }

    public String getSortAreaCode()
    {
        return sortAreaCode;
    }

    /**
     * Stored as given; nothing here ties the sort area code to currentStop.
     */
    public void setSortAreaCode(String sortAreaCode)
    {
        this.sortAreaCode = sortAreaCode;
    }

    public String getDataEntryMethod()
    {
        return dataEntryMethod;
    }

    public void setDataEntryMethod(String dataEntryMethod)
    {
        this.dataEntryMethod = dataEntryMethod;
    }

    public boolean isWarehouse()
    {
        return isWarehouse;
    }

    public void setIsWarehouse(boolean isWarehouse)
    {
        this.isWarehouse = isWarehouse;
    }

    public boolean isStagingStop()
    {
        return isStagingStop;
    }

    public void setIsStagingStop(boolean isStagingStop)
    {
        this.isStagingStop = isStagingStop;
    }

    public boolean isUndo()
    {
        return isUndo;
    }

    public void setIsUndo(boolean isUndo)
    {
        this.isUndo = isUndo;
    }

    public boolean isPickup()
    {
        return isPickup;
    }

    public void setIsPickup(boolean isPickup)
    {
        this.isPickup = isPickup;
    }

    public String getVisitId()
    {
        return visitId;
    }

    public void setVisitId(String visitId)
    {
        this.visitId = visitId;
    }

}
