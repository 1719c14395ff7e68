/*
 * Carries the outcome of a sync-log update check back to the caller: sets of stop codes and names
 * grouped by what the sync log says to do with them, the current sync-log id, details echoed from
 * the request, and flags for an added stop and for a missing server reply. All fields are plain
 * storage. The setters keep the caller's references, and the getters hand them back without
 * copying.
 */
package com.jalvovik.mdm.task.vo;

import java.util.HashSet;
import java.util.Set;

/**
 * Task response VO for GetSyncLogUpdatesTask to get converted data from task
 **/
public class GetSyncLogUpdatesTaskResponse extends TaskResponse
{
    /**
     * Each Set field stays null until set, so a reader sees null rather than an empty set when
     * nothing was assigned.
     */
    private Set<String> doNotVisitStopCodesFromSyncLog;
    private String stopCode;
    private Set<String> newStopsFromSynclog;
    /**
     * Defaults to 0 when setCurrentSyncLogId is never called.
     */
    private int currentSyncLogId;
    private Set<String> doNotVisitStopNamesFromSyncLog;
    private boolean isTouchModeUsed;
    private String stopSequenceNumber;
    private String scannedItem;
    /**
     * Both this flag and isNoResponseFromServer default to false. A response built without setting
     * them reports no stop added and isNoResponseFromServer as false.
     */
    private boolean isStopAdded;
    private boolean isNoResponseFromServer;
    private String visitId;
    private Set<String> addDriverTaskStopsFromSyncLog;
    private Set<String> removeDriverTaskStopsFromSyncLog;
    private Set<String> modifyDriverTaskStopsFromSyncLog;

    public Set<String> getDoNotVisitStopCodesFromSyncLog()
    {
        return doNotVisitStopCodesFromSyncLog;
    }

    public void setDoNotVisitStopCodesFromSyncLog(Set<String> doNotVisitStopCodesFromSyncLog)
    {
        this.doNotVisitStopCodesFromSyncLog = doNotVisitStopCodesFromSyncLog;
    }

    public String getStopCode()
    {
        return stopCode;
    }

    public void setStopCode(String stopCode)
    {
        this.stopCode = stopCode;
    }

    public int getCurrentSyncLogId()
    {
        return currentSyncLogId;
    }

    public void setCurrentSyncLogId(int currentSyncLogId)
    {
        this.currentSyncLogId = currentSyncLogId;
    }

    public boolean isTouchModeUsed()
    {
        return isTouchModeUsed;
    }

    public void setTouchModeUsed(boolean isTouchModeUsed)
    {
        this.isTouchModeUsed = isTouchModeUsed;
    }

    public String getStopSequenceNumber()
    {
        return stopSequenceNumber;
    }

    public void setStopSequenceNumber(String stopSequenceNumber)
    {
        this.stopSequenceNumber = stopSequenceNumber;
    }

    public String getScannedItem()
    {
        return scannedItem;
    }

    public void setScannedItem(String scannedItem)
    {
        this.scannedItem = scannedItem;
    }

    public boolean isStopAdded()
    {
        return isStopAdded;
    }

    public void setStopAdded(boolean isStopAdded)
    {
        this.isStopAdded = isStopAdded;
    }

    public boolean isNoResponseFromServer()
    {
        return isNoResponseFromServer;
    }

    public void setNoResponseFromServer(boolean isNoResponseFromServer)
    {
        this.isNoResponseFromServer = isNoResponseFromServer;
    }

    public String getVisitId()
    {
        return visitId;
    }

    public void setVisitId(String visitId)
    {
        this.visitId = visitId;
    }

    /**
     * The name spells Synclog with a lowercase l in the field and both accessors alike.
     */
    public Set<String> getNewStopsFromSynclog()
    {
        return newStopsFromSynclog;
    }

    public void setNewStopsFromSynclog(Set<String> newStopsFromSynclog)
    {
        this.newStopsFromSynclog = newStopsFromSynclog;
    }

    public Set<String> getDoNotVisitStopNamesFromSyncLog()
    {
        return doNotVisitStopNamesFromSyncLog;
    }

    public void setDoNotVisitStopNamesFromSyncLog(Set<String> doNotVisitStopNamesFromSyncLog)
    {
        this.doNotVisitStopNamesFromSyncLog = doNotVisitStopNamesFromSyncLog;
    }

    /**
     * The getter name ends in Synclog with a lowercase l, while the field and setter use SyncLog.
     * This matters when searching for callers.
     */
    public Set<String> getAddDriverTaskStopsFromSynclog()
    {
        return addDriverTaskStopsFromSyncLog;
    }

    /**
     * The parameter is typed HashSet rather than Set, so callers must pass a HashSet or a subclass
     * of it. Any other Set has to be copied into one first.
     */
    public void setAddDriverTaskStopsFromSyncLog(HashSet<String> addDriverTaskStopsFromSyncLog)
    {
        this.addDriverTaskStopsFromSyncLog = addDriverTaskStopsFromSyncLog;
    }

    /**
     * Takes any Set, unlike the add setter above. The matching getter again spells Synclog with a
     * lowercase l.
     */
    public void setRemoveDriverTaskStopsFromSyncLog(Set<String> removeDriverTaskStopsFromSyncLog)
    {
        this.removeDriverTaskStopsFromSyncLog = removeDriverTaskStopsFromSyncLog;
    }

    /**
     * @return the removeDriverTaskStopsFromSyncLog
     */
    public Set<String> getRemoveDriverTaskStopsFromSynclog()
    {
        return removeDriverTaskStopsFromSyncLog;
    }

    /**
     * Takes any Set, and its getter below keeps the SyncLog spelling used by the field.
     */
    public void setModifyDriverTaskStopsFromSyncLog(Set<String> modifyDriverTaskStopsFromSyncLog)
    {
        this.modifyDriverTaskStopsFromSyncLog = modifyDriverTaskStopsFromSyncLog;
    }

    /**
     * @return the modifyDriverTaskStopsFromSyncLog
     */
    public Set<String> getModifyDriverTaskStopsFromSyncLog()
    {
        return modifyDriverTaskStopsFromSyncLog;
    }
}
