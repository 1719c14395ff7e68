package com.jalvovik.mdm.task.vo;

/**
 * Task request VO for Load Route Data Task: the vehicle and route to load
 **/
public class LoadRouteDataTaskRequest extends TaskRequest
{
    private String routeCode;
    private String vehicleCode;

    /**
     * @return the route code
     */
    public String getRouteCode()
    {
        return routeCode;
    }

    /**
     * @param routeCode the route code
     */
    public void setRouteCode(String routeCode)
    {
        this.routeCode = routeCode;
    }

    /**
     * @return the vehicle code
     */
    public String getVehicleCode()
    {
        return vehicleCode;
    }

    /**
     * @param vehicleCode the vehicle code
     */
    public void setVehicleCode(String vehicleCode)
    {
        this.vehicleCode = vehicleCode;
    }
}
