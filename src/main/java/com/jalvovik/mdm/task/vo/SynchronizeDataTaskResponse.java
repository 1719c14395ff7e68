package com.jalvovik.mdm.task.vo;

/**
 * Task response VO for Synchronized Data Task to get converted data from task
 **/
public class SynchronizeDataTaskResponse extends TaskResponse {

    private boolean isStartStop;
    
    /**
     * Mirrors the request flags by name only; nothing here copies them, so the task must set each
     * one explicitly.
     */
    private boolean syncFromMenu;

    /**
     * @return the startStop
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
