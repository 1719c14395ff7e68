/*
 * Wraps the SOAP reply to a create-stop call. After the superclass constructor runs,
 * buildCreateStopResults copies the stopCode from the createStopResults child into an
 * MdmCreateStopResultsVo.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmCreateStopResponse extends MdmMessageResponse
{
   private static final String CREATE_STOP_RESULTS_PROPERTY = "createStopResults";

   private MdmCreateStopResultsVo createStopResults;

   public MdmCreateStopResponse(SoapObject soapObject)
   {
      super(soapObject);
      this.buildCreateStopResults();
   }

   private void buildCreateStopResults()
   {
      // Results are built only on a SUCCESS status with a createStopResults child present;
      // otherwise getCreateStopResults returns null.
      if (SUCCESS.equals(this.getStatus().getCode()))
      {
         final SoapObject createStopResultsSoapObject =
            (SoapObject) this.soapObject.getPropertySafely(CREATE_STOP_RESULTS_PROPERTY, null);

         if (createStopResultsSoapObject != null)
         {
            this.createStopResults = new MdmCreateStopResultsVo();
            this.createStopResults.setStopCode(createStopResultsSoapObject
               .getPrimitivePropertySafelyAsString(MdmCreateStopResultsVo.STOP_CODE_PROPERTY));
         }
      }
   }

   public MdmCreateStopResultsVo getCreateStopResults()
   {
      return this.createStopResults;
   }
}
