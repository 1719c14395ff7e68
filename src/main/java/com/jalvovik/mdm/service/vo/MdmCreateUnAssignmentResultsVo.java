/*
 * Declares only a property-name constant for unassign results and holds no state.
 */
package com.jalvovik.mdm.service.vo;

public class MdmCreateUnAssignmentResultsVo
{
   public static final String CREATE_UN_ASSIGNMENT_RESULTS_PROPERTY = "unAssign";

}
