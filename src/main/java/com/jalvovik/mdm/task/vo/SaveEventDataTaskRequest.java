/*
 * Bundles what saving event data at a stop needs: the stop itself, its pending packages and the
 * event logs made there, capture details such as an image path and signature name, and two flags
 * marking a start stop or an end-of-route save. Everything is held as given. The list fields keep
 * the caller's ArrayList without copying.
 */
package com.jalvovik.mdm.task.vo;

import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;

import java.util.ArrayList;

/**
 * Task request VO for Save Event data Task to pass request data to task
 **/
public class SaveEventDataTaskRequest extends TaskRequest
{
    /**
     * The stop record and its code are set separately, so nothing here keeps currentStopCode in
     * step with currentStopVo.
     */
    private MdmStopVo currentStopVo;
    private String currentStopCode;
    /**
     * Both lists are typed ArrayList, not List, so callers must pass an ArrayList or a subclass.
     * Each list stays null until set.
     */
    private ArrayList<MdmPackageVo> packageToBeReconciledList;
    private ArrayList<MdmEventLogVo> packageEventLogsCreatedAtThisStop;
    /**
     * Read and written through isStartStop and setStartStop, the same pair
     * SaveEventDataTaskResponse uses. It defaults to false.
     */
    private boolean isStartStop;
    private String imagePath;
    private String signatureName;
    private String employeeId;
    /**
     * This field has no is prefix, yet its getter is isEndRouteProcess. It defaults to false.
     */
    private boolean endRouteProcess;

    /**
     * * @return the startStop
     */
    public boolean isStartStop()
    {
        return isStartStop;
    }

    /**
     * @param isStartStop
     *            the startStop to set
     */
    public void setStartStop(boolean isStartStop)
    {
        this.isStartStop = isStartStop;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    public String getSignatureName()
    {
        return signatureName;
    }

    public void setSignatureName(String signatureName)
    {
        this.signatureName = signatureName;
    }

    public String getEmployeeId()
    {
        return employeeId;
    }

    public void setEmployeeId(String employeeId)
    {
        this.employeeId = employeeId;
    }

    public ArrayList<MdmEventLogVo> getPackageEventLogsCreatedAtThisStop()
    {
        return packageEventLogsCreatedAtThisStop;
    }

    public void setPackageEventLogsCreatedAtThisStop(ArrayList<MdmEventLogVo> packageEventLogsCreatedAtThisStop)
    {
        this.packageEventLogsCreatedAtThisStop = packageEventLogsCreatedAtThisStop;
    }

    public MdmStopVo getCurrentStopVo()
    {
        return currentStopVo;
    }

    public void setCurrentStopVo(MdmStopVo currentStopVo)
    {
        this.currentStopVo = currentStopVo;
    }

    public String getCurrentStopCode()
    {
        return currentStopCode;
    }

    public void setCurrentStopCode(String currentStopCode)
    {
        this.currentStopCode = currentStopCode;
    }

    public ArrayList<MdmPackageVo> getPackageToBeReconciledList()
    {
        return packageToBeReconciledList;
    }

    public void setPackageToBeReconciledList(ArrayList<MdmPackageVo> packageToBeReconciledList)
    {
        this.packageToBeReconciledList = packageToBeReconciledList;
    }

    public boolean isEndRouteProcess()
    {
        return endRouteProcess;
    }

    public void setEndRouteProcess(boolean endRouteProcess)
    {
        this.endRouteProcess = endRouteProcess;
    }
}
