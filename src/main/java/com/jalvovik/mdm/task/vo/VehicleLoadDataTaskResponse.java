package com.jalvovik.mdm.task.vo;

/**
 * Task response VO for Vehicle load data task to get converted data from task
 **/
public class VehicleLoadDataTaskResponse extends TaskResponse
{
    /**
     * Null until set, and the getter returns it as is, so callers should allow for null.
     */
    private String vehicleLoadDataMessage;

    public String getVehicleLoadDataMessage()
    {
        return vehicleLoadDataMessage;
    }

    public void setVehicleLoadDataMessage(String vehicleLoadDataMessage)
    {
        this.vehicleLoadDataMessage = vehicleLoadDataMessage;
    }
    
    

}
