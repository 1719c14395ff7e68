/*
 * Holds the stop code returned by a create-stop call; MdmCreateStopResponse fills it, using the
 * public STOP_CODE_PROPERTY name to find the value in the reply.
 */
package com.jalvovik.mdm.service.vo;

public class MdmCreateStopResultsVo implements ValueObject
{
   public static final String STOP_CODE_PROPERTY = "stopCode";

   private String stopCode;

   public String getStopCode()
   {
      return this.stopCode;
   }

   public void setStopCode(final String stopCode)
   {
      this.stopCode = stopCode;
   }
}
