package com.jalvovik.mdm.task.vo;

/**
 * Task request VO for Synchronized Data Task to pass request data to task
 **/
public class SynchronizeDataTaskRequest extends TaskRequest {

    private boolean isStartStop;
    
    /**
     * Both flags default to false, so a request that sets neither reads as not a start stop and
     * not from the menu.
     */
    private boolean syncFromMenu;
    
    /**
     * * @return the startStop
     */
    public boolean isStartStop() {
        return isStartStop;
    }

    /**
     * @param isStartStop the startStop to set
     */
    public void setStartStop(boolean isStartStop) {
        this.isStartStop = isStartStop;
    }

	public boolean isSyncFromMenu()
    {
    	return syncFromMenu;
    }

	public void setSyncFromMenu(boolean syncFromMenu)
    {
    	this.syncFromMenu = syncFromMenu;
    }

}
