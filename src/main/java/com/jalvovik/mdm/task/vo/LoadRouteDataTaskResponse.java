/*
 * Returns the settings and messages produced by loading route data, mostly as stored values. The
 * one derived value is the coordinate update interval, which is kept as text and parsed to an int
 * only when read. Fields are declared beside their accessors, not grouped at the top.
 */
package com.jalvovik.mdm.task.vo;

/**
 * Task response VO for Load Route Data Task to get converted data from task
 **/
public class LoadRouteDataTaskResponse extends TaskResponse
{
	/**
	 * Starts false, as does isDynamicRouteEnabled below; taskId starts null.
	 */
	private boolean isActiveRunSheetEnabled = false;
	public boolean isActiveRunSheetEnabled()
    {
    	return isActiveRunSheetEnabled;
    }

	private boolean isDynamicRouteEnabled = false;
	private String taskId = null;
			
	
	public String getTaskId()
    {
    	return taskId;
    }

	public void setTaskId(String taskId)
    {
    	this.taskId = taskId;
    }

	public boolean isDynamicRouteEnabled()
    {
    	return isDynamicRouteEnabled;
    }

	
	public void setDynamicRouteEnabled(boolean isDynamicRouteEnabled)
    {
    	this.isDynamicRouteEnabled = isDynamicRouteEnabled;
    }

	public void setActiveRunSheetEnabled(boolean isActiveRunSheetEnabled)
    {
    	this.isActiveRunSheetEnabled = isActiveRunSheetEnabled;
    }
	
    private String routeInformationMessage;
    public String getRouteInformationMessage()
    {
        return routeInformationMessage;
    }

    public void setRouteInformationMessage(String routeInformationMessage)
    {
        this.routeInformationMessage = routeInformationMessage;
    }
    
	private boolean isDriverCoordinatesEnabled;
	public void setDriverCoordinatesEnabled(boolean isDriverCoordinatesEnabled)
    {
    	this.isDriverCoordinatesEnabled = isDriverCoordinatesEnabled;
    }
	public boolean isDriverCoordinatesEnabled()
	{
		return this.isDriverCoordinatesEnabled;
	}
	
	private String timeIntervalInSeconds;
	/**
	 * The setter name drops the InSeconds suffix. The stored text is read back only through
	 * getCoordinatesUpdateInterval, since there is no plain getter for it.
	 */
	public void setTimeInterval(String timeIntervalInSeconds)
	{
		this.timeIntervalInSeconds = timeIntervalInSeconds;
	}
	
	/**
	 * Returns 0 when no interval was set. Otherwise it parses the text as a decimal int on each
	 * call, so a stored "30" gives 30, while non-numeric text makes Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	public int getCoordinatesUpdateInterval()
	{
		return (this.timeIntervalInSeconds == null) ? 0 : Integer.parseInt(timeIntervalInSeconds);
	}
    
    private String routeStartTime;
    public String getRouteStartTime()
    {
        return routeStartTime;
    }
    public void setRouteStartTime(String routeStartTime)
    {
        this.routeStartTime = routeStartTime;
    }

    private String routeEndTime;
    public String getRouteEndTime()
    {
        return routeEndTime;
    }
    public void setRouteEndTime(String routeEndTime)
    {
        this.routeEndTime = routeEndTime;
    }
}
