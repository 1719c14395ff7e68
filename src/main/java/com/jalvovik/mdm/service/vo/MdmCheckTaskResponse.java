/*
 * Parses a check-task SOAP reply into an MdmCheckTaskResultsVo once, in the constructor, from the
 * checkTaskResults child of the inherited soapObject. Which fields get filled depends on the
 * status code. Both branches read task status and percentage complete, and only the non-success
 * branch also reads the warning and information flags. If the child is missing, checkTaskResults
 * stays null.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * This class is responsible to provide the operations for web service response of CheckTask.
 *
 */
public class MdmCheckTaskResponse extends MdmMessageResponse {
    private MdmCheckTaskResultsVo checkTaskResults;
    private static final String CHECK_TASK_RESULTS_PROPERTY = "checkTaskResults";

    /**
     * @param soapObject
     */
    public MdmCheckTaskResponse(final SoapObject soapObject) {
        // call super class's constructor
        super(soapObject);

        // build the results
        buildCheckTaskResults();
    }

    /**
     * Build the CheckTask results.
     */
    private void buildCheckTaskResults() {
        // On success the warning and information flags are not read, so they keep their default of
        // false.
        if (MdmMessageResponse.SUCCESS.equals(getStatus().getCode())) {
            // get the check task results
            final SoapObject checkTaskSoapObject = (SoapObject) soapObject.getPropertySafely(MdmCheckTaskResponse.CHECK_TASK_RESULTS_PROPERTY, null);

            // A missing child leaves checkTaskResults null, so callers of getCheckTaskResults must
            // handle null in either branch.
            if (checkTaskSoapObject != null) {
                checkTaskResults = new MdmCheckTaskResultsVo();
                checkTaskResults.setTaskStatus(checkTaskSoapObject.getPrimitivePropertySafelyAsString(MdmCheckTaskResultsVo.TASK_STATUS_PROPERTY));
                checkTaskResults.setPercentageComplete(checkTaskSoapObject.getPrimitivePropertySafelyAsString(MdmCheckTaskResultsVo.PERCENTAGE_COMPLETE_PROPERTY));
            }
        } else { // has warning and/or information
            final SoapObject checkTaskSoapObject = (SoapObject) soapObject.getPropertySafely(MdmCheckTaskResponse.CHECK_TASK_RESULTS_PROPERTY, null);

            if (checkTaskSoapObject != null) {
                checkTaskResults = new MdmCheckTaskResultsVo();
                checkTaskResults.setTaskStatus(checkTaskSoapObject.getPrimitivePropertySafelyAsString(MdmCheckTaskResultsVo.TASK_STATUS_PROPERTY));
                checkTaskResults.setPercentageComplete(checkTaskSoapObject.getPrimitivePropertySafelyAsString(MdmCheckTaskResultsVo.PERCENTAGE_COMPLETE_PROPERTY));
                // Boolean.parseBoolean gives true only for the text true in any letter case; any
                // other value, null included, gives false.
                checkTaskResults.setWarningMessage(Boolean.parseBoolean(checkTaskSoapObject.getPrimitivePropertySafelyAsString(MdmCheckTaskResultsVo.IS_WARNING_IN_THE_TASK)));
                checkTaskResults.setInformationMessage(Boolean.parseBoolean(checkTaskSoapObject.getPrimitivePropertySafelyAsString(MdmCheckTaskResultsVo.IS_INFORMATION_IN_THE_TASK)));
            }
        }
    }

    /**
     * @return the checkTaskResults
     */
    public MdmCheckTaskResultsVo getCheckTaskResults() {
        return checkTaskResults;
    }

    /**
     * Set the check task results.
     *
     * @param checkTaskResults the checkTaskResults to set
     */
    public void setCheckTaskResults(final MdmCheckTaskResultsVo checkTaskResults) {
        this.checkTaskResults = checkTaskResults;
    }

}
