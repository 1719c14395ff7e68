package com.jalvovik.mdm.service.vo;

/**
 * This class is responsible to hold assignment results.
 *
 */
public class MdmCreateAssignmentResultsVo {
    /**
     * The only member. This class holds no result fields and does not implement ValueObject.
     */
    public static final String CREATE_ASSIGNMENT_RESULTS_PROPERTY = "assign";

    /**
     * Constructor.
     */
    public MdmCreateAssignmentResultsVo() {
        // intentionally empty
    }
}
