/*
 * Holds the lookup result: the scanned code and touch-mode flag echoed back, a flag telling
 * whether the code named a sort area, and the matching vehicle package list. Fields start null or
 * false and change only through the setters.
 */
package com.jalvovik.mdm.task.vo;

import com.jalvovik.mdm.service.vo.MdmVehiclePackageVo;

import java.util.List;

/**
 * Task response VO for GetPackageOrSortAreaInfoTask to get converted data from
 * task
 **/
public class GetPackageOrSortAreaInfoTaskResponse extends TaskResponse
{
    private boolean isTouchModeUsed;
    private String scannedItem;
    private boolean isSortArea;
    /**
     * The list reference is stored and returned as given, with no copy, so later edits by either
     * side show through. It stays null until setPackageVoList runs.
     */
    private List<MdmVehiclePackageVo> packageVoList;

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

    public List<MdmVehiclePackageVo> getPackageVoList()
    {
        return packageVoList;
    }

    public void setPackageVoList(List<MdmVehiclePackageVo> packageVoList)
    {
        this.packageVoList = packageVoList;
    }

    public boolean isSortArea()
    {
        return isSortArea;
    }

    public void setSortArea(boolean isSortArea)
    {
        this.isSortArea = isSortArea;
    }

}
