/*
 * Gathers the stop, manifest and sync-log position a caller needs when fetching sync-log updates,
 * along with the scan details and flags about where the request comes from. Each value is set
 * through its setter and read back unchanged; nothing is derived or checked here.
 */
package com.jalvovik.mdm.task.vo;

/**
 * Task request VO for GetSyncLogUpdatesTask to pass request data to task
 **/
public class GetSyncLogUpdatesTaskRequest extends TaskRequest
{
    /**
     * The int fields default to 0 and the String fields to null when no setter is called. A zero
     * manifest number or sync-log id therefore reads the same whether it was set to zero or never
     * set.
     */
    private int manifestNumber;
    private String stopCode;
    private int routeStopInstanceNumber;
    private int syncLogId;
    /**
     * Kept as a String, unlike the int numbering fields above, so no parsing or range check
     * happens here.
     */
    private String newSequenceNumber;
    private boolean isTouchModeUsed;
    private String scannedItem;
    private String visitId;
    private boolean isRequestFromStartStop;
    /**
     * Every other boolean in this class starts false, but this one starts true. A request reports
     * successful connectivity unless a caller sets it false.
     */
    private boolean isConnectivitySuccessfulAtThisStop = true;

    public int getManifestNumber()
    {
        return manifestNumber;
    }

    public void setManifestNumber(int manifestNumber)
    {
        this.manifestNumber = manifestNumber;
    }

    public String getStopCode()
    {
        return stopCode;
    }

    public void setStopCode(String stopCode)
    {
        this.stopCode = stopCode;
    }

    public int getRouteStopInstanceNumber()
    {
        return routeStopInstanceNumber;
    }

    public void setRouteStopInstanceNumber(int routeStopInstanceNumber)
    {
        this.routeStopInstanceNumber = routeStopInstanceNumber;
    }

    public int getSyncLogId()
    {
        return syncLogId;
    }

    public void setSyncLogId(int syncLogId)
    {
        this.syncLogId = syncLogId;
    }

    public String getNewSequenceNumber()
    {
        return newSequenceNumber;
    }

    public void setNewSequenceNumber(String newSequenceNumber)
    {
        this.newSequenceNumber = newSequenceNumber;
    }

    public boolean isTouchModeUsed()
    {
        return isTouchModeUsed;
    }

    public void setTouchModeUsed(boolean isTouchModeUsed)
    {
        this.isTouchModeUsed = isTouchModeUsed;
    }

    public String getScannedItem()
    {
        return scannedItem;
    }

    public void setScannedItem(String scannedItem)
    {
        this.scannedItem = scannedItem;
    }

    public String getVisitId()
    {
        return visitId;
    }

    public void setVisitId(String visitId)
    {
        this.visitId = visitId;
    }

    public boolean isConnectivitySuccessfulAtThisStop()
    {
        return isConnectivitySuccessfulAtThisStop;
    }

    public void setConnectivitySuccessfulAtThisStop(boolean isConnectivitySuccessfulAtThisStop)
    {
        this.isConnectivitySuccessfulAtThisStop = isConnectivitySuccessfulAtThisStop;
    }

    /**
     * Paired with the isRequestFromStartStop getter below; the flag defaults to false until this
     * setter runs.
     */
    public void setIsRequestFromStartStop(boolean isRequestFromStartStop)
    {
        this.isRequestFromStartStop = isRequestFromStartStop;
    }

    /**
     * @return the isRequestFromStartStop
     */
    public boolean isRequestFromStartStop()
    {
        return isRequestFromStartStop;
    }
}
