/*
 * Builds the parameter object for an unassign SOAP request. Unlike the other parameter classes it
 * keeps no fields. Each setter passes its argument straight to addProperty with no null check, so
 * values cannot be read back and a null argument is still added.
 */
package com.jalvovik.mdm.service.vo;

/**
 * Class that holds the parameters needed to make an unassign service call.
 */
public class MdmCreateUnAssignmentParametersVo extends MdmSoapObject
implements ValueObject
{
   private static final String METHOD_NAME = "mdmCreateUnAssignmentParametersVo";
   private static final String ASSIGNMENT_FIELD_PROPERTY = "assignField";
   private static final String ORIGINATING_STOP_CODE_PROPERTY = "originatingStopCode";
   private static final String ASSIGN_TO_FIELD_PROPERTY = "toField";

   public MdmCreateUnAssignmentParametersVo()
   {
      super(METHOD_NAME);
      namespace = "";
   }

   public void setAssignField(final String assignField)
   {
      addProperty(ASSIGNMENT_FIELD_PROPERTY, assignField);
   }

   public void setOriginatingStopCode(final String stopcode)
   {
      addProperty(ORIGINATING_STOP_CODE_PROPERTY, stopcode);
   }

   public void setToField(final String assignFrom)
   {
      addProperty(ASSIGN_TO_FIELD_PROPERTY, assignFrom);
   }

}
