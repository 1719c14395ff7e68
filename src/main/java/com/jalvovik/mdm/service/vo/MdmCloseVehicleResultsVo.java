package com.jalvovik.mdm.service.vo;

/**
 * This class is responsible to hold results for a close vehicle (ClosevehicleTask).
 *
 */
public class MdmCloseVehicleResultsVo implements ValueObject {
    /**
     * Property names for reading close-vehicle results. Messages, action, lastScan and
     * warningInResults have no constant here.
     */
    public static final String IS_MANIFEST_PRINTED = "isManifestPrinted";
    public static final String MANIFEST_NUMBER = "manifestNumber";
    public static final String NUMBER_OF_SORT_AREAS = "numberOfSortAreas";
    public static final String NUMBER_OF_UNSORTED_PACKAGES = "numberOfUnsortedPackages";
    public static final String TASK_ID = "taskId";
    /**
     * Plain holder: no setter validates or converts its input.
     */
    private String messages;
    private String action;
    /**
     * Counts are kept as strings as received, e.g. "3", and are not parsed here.
     */
    private String numberOfSortAreas;
    private String unsortedPackageNum;
    private String manifestNumber;
    /**
     * The two booleans default to false until a setter is called.
     */
    private boolean isManifestPrinted;
    private String taskId;
    private String lastScan;
    private boolean warningInResults;

    /**
     * Constructor.
     */
    public MdmCloseVehicleResultsVo() {
        // intentionally empty
    }

    /**
     * @return the warningInResults
     */
    public boolean isWarningInResults() {
        return warningInResults;
    }

    /**
     * Set whether warning message exists in the result.
     *
     * @param warningInResults the warningInResults to set
     */
    public void setWarningInResults(final boolean warningInResults) {
        this.warningInResults = warningInResults;
    }

    /**
     * @return the lastScan
     */
    public String getLastScan() {
        return lastScan;
    }

    /**
     * @param lastScan the lastScan to set
     */
    public void setLastScan(final String lastScan) {
        this.lastScan = lastScan;
    }

    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(final String action) {
        this.action = action;
    }

    /**
     * @return the messages
     */
    public String getMessages() {
        return messages;
    }

    /**
     * @param messages the messages to set
     */
    public void setMessages(final String messages) {
        this.messages = messages;
    }

    /**
     * Set the number of sort areas.
     *
     * @param numberOfSortAreas the number to set
     */
    public void setNumberOfSortAreas(final String numberOfSortAreas) {
        this.numberOfSortAreas = numberOfSortAreas;
    }

    /**
     * Get the number of sort areas.
     *
     * @return the numberOfSortAreas
     */
    public String getNumberOfSortAreas() {
        return numberOfSortAreas;
    }

    /**
     * Set the number of Unsorted Packages.
     *
     * @param unsortedPackageNum the unsorted package number that to set
     */
    public void setNumberOfUnsortedPackages(final String unsortedPackageNum) {
        this.unsortedPackageNum = unsortedPackageNum;
    }

    /**
     * Get the number of unsorted packages.
     *
     * @return the unsorted package number
     */
    public String getNumberOfUnsortedPackages() {
        return unsortedPackageNum;
    }

    /**
     * Set the manifest number.
     *
     * @param manifestNumber the manifest number
     */
    public void setManifestNumber(final String manifestNumber) {
        this.manifestNumber = manifestNumber;
    }

    /**
     * Get the manifest number.
     *
     * @return the manifest number
     */
    public String getManifestNumber() {
        return manifestNumber;
    }

    /**
     * Set whether the manifest has been printed or not.
     *
     * @param isManifestPrinted
     */
    public void setIsManifestPrinted(final boolean isManifestPrinted) {
        this.isManifestPrinted = isManifestPrinted;
    }

    /**
     * Returns true if the manifest has been printed.
     *
     * @return true if the manifest has been printed
     */
    public boolean isManifestPrinted() {
        return isManifestPrinted;
    }

    /**
     * Get the task Id.
     *
     * @return task Id
     */
    public String getTaskId() {
        return taskId;
    }

    /**
     * Set the task Id.
     *
     * @param taskId
     */
    public void setTaskId(final String taskId) {
        this.taskId = taskId;
    }

}
