/*
 * Holds a check task's progress as parsed from a SOAP reply. Status and percentage stay as the raw
 * strings that were read, and two flags tell whether the task carried warning or information
 * messages.
 */
package com.jalvovik.mdm.service.vo;

/**
 * This class is responsible to hold check task results.
 *
 */
public class MdmCheckTaskResultsVo implements ValueObject {
    /**
     * MdmCheckTaskResponse uses these key names to fetch each value from the checkTaskResults
     * element.
     */
    public static final String PERCENTAGE_COMPLETE_PROPERTY = "percentageComplete";
    public static final String TASK_STATUS_PROPERTY = "taskStatus";
    public static final String IS_WARNING_IN_THE_TASK = "isWarningMessage";
    public static final String IS_INFORMATION_IN_THE_TASK = "isInformationMessage";
    /**
     * Status codes are strings, like taskStatus, so comparing one with getTaskStatus must use
     * equals; for example, a task reported as "5" equals COMPLETED.
     */
    public static final String CREATED = "1";
    public static final String RUNNING = "2";
    public static final String STOPPED = "3";
    public static final String FAILED = "4";
    public static final String COMPLETED = "5";
    private String taskStatus;
    private String percentageComplete;
    /**
     * MdmCheckTaskResponse sets these two flags only for a non-success reply; otherwise they stay
     * false.
     */
    private boolean isWarningMessage;
    private boolean isInformationMessage;

    /**
     * Constructor.
     */
    public MdmCheckTaskResultsVo() {
        // intentionally empty
    }

    public boolean isWarningMessage() {
        return isWarningMessage;
    }

    public void setWarningMessage(final boolean isWarningMessage) {
        this.isWarningMessage = isWarningMessage;
    }

    public boolean isInformationMessage() {
        return isInformationMessage;
    }

    public void setInformationMessage(final boolean isInformationMessage) {
        this.isInformationMessage = isInformationMessage;
    }

    /**
     * @return the percentageComplete
     */
    public String getPercentageComplete() {
        return percentageComplete;
    }

    /**
     * Set the parcentage complete.
     *
     * @param percentageComplete the percentageComplete to set
     */
    public void setPercentageComplete(final String percentageComplete) {
        this.percentageComplete = percentageComplete;
    }

    /**
     * @return the taskStatus
     */
    public String getTaskStatus() {
        return taskStatus;
    }

    /**
     * Set the task status.
     *
     * @param taskStatus the taskStatus to set
     */
    public void setTaskStatus(final String taskStatus) {
        this.taskStatus = taskStatus;
    }
}
