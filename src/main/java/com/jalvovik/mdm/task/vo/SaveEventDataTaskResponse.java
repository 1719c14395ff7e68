package com.jalvovik.mdm.task.vo;

/**
 * Task response VO for Save Event data Task to get converted data from task
 **/
public class SaveEventDataTaskResponse extends TaskResponse
{
	/**
	 * Defaults to false until the task sets it.
	 */
	private boolean isStartStop;

	public boolean isStartStop()
    {
    	return isStartStop;
    }

	public void setStartStop(boolean isStartStop)
    {
    	this.isStartStop = isStartStop;
    }

	private boolean endRouteProcess;

	public void setEndRouteProcess(boolean endRouteProcess)
    {
    	this.endRouteProcess = endRouteProcess;
    }
}
