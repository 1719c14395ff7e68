/*
 * Carries the stop, sort area, entry method, visit and package list for reconciling a sort area,
 * plus a flag marking the call as an undo. Values are stored as given, with nothing validated or
 * derived.
 */
package com.jalvovik.mdm.task.vo;

import com.jalvovik.mdm.db.vo.MdmPackageVo;

import java.util.List;

/**
 * Task request VO for ReconcileSortAreaTask to pass request data to task
 **/
public class ReconcileSortAreaTaskRequest extends TaskRequest
{
    private String currentStop;
    private String sortAreaCode;
    private String dataEntryMethod;
    /**
     * Written through setIsUndo and read through isUndo. It defaults to false, so it reads false
     * unless setIsUndo(true) is called.
     */
    private boolean isUndo;
    private String visitId;
    /**
     * The list reference is kept and returned without copying. It stays null until setPkgList
     * runs.
     */
    private List<MdmPackageVo> pkgList;

    public String getCurrentStop()
    {
        return currentStop;
    }

    public void setCurrentStop(String currentStop)
    {
        this.currentStop = currentStop;
    }

    public String getSortAreaCode()
    {
        return sortAreaCode;
    }

    public void setSortAreaCode(String sortAreaCode)
    {
        this.sortAreaCode = sortAreaCode;
    }

    public String getDataEntryMethod()
    {
        return dataEntryMethod;
    }

    public void setDataEntryMethod(String dataEntryMethod)
    {
        this.dataEntryMethod = dataEntryMethod;
    }

    public boolean isUndo()
    {
        return isUndo;
    }

    public void setIsUndo(boolean isUndo)
    {
        this.isUndo = isUndo;
    }

    public String getVisitId()
    {
        return visitId;
    }

    public void setVisitId(String visitId)
    {
        this.visitId = visitId;
    }

    public List<MdmPackageVo> getPkgList()
    {
        return pkgList;
    }

    public void setPkgList(List<MdmPackageVo> pkgList)
    {
        this.pkgList = pkgList;
    }

}
