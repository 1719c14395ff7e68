package com.jalvovik.mdm.task.vo;

/**
 * Task response VO for SaveSortAreaDataTask to get converted data from task
 **/
public class SaveSortAreaDataTaskResponse extends TaskResponse
{

    private boolean isUndo;

    public boolean isUndo()
    {
        return isUndo;
    }

    /**
     * Spelled setIsUndo like the request setters; the flag defaults to false.
     */
    public void setIsUndo(boolean isUndo)
    {
        this.isUndo = isUndo;
    }

}
