/*
 * Reports a sort-area reconcile back to the caller: the sort area code, a package count and
 * whether the call was an undo.
 */
package com.jalvovik.mdm.task.vo;

/**
 * Task response VO for ReconcileSortAreaTask to get converted data from task
 **/
public class ReconcileSortAreaTaskResponse extends TaskResponse
{
    private boolean isUndo;
    /**
     * Defaults to 0, so an unset count reads the same as a count of zero packages.
     */
    private int pkgCount;
    private String sortAreaCode;

    public boolean isUndo()
    {
        return isUndo;
    }

    public void setIsUndo(boolean isUndo)
    {
        this.isUndo = isUndo;
    }

    public int getPkgCount()
    {
        return pkgCount;
    }

    public void setPkgCount(int pkgCount)
    {
        this.pkgCount = pkgCount;
    }

    public String getSortAreaCode()
    {
        return sortAreaCode;
    }

    public void setSortAreaCode(String sortAreaCode)
    {
        this.sortAreaCode = sortAreaCode;
    }

}
