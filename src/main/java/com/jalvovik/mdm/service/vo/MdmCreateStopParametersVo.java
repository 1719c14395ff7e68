/*
 * Builds the parameter object for a create-stop SOAP request, which carries a single stopRecord
 * property holding an MdmStopRecordVo.
 */
package com.jalvovik.mdm.service.vo;

/**
 * Class that holds the parameters needed to make a create stop service call.
 */
public class MdmCreateStopParametersVo extends MdmSoapObject
implements ValueObject
{
   private static final String METHOD_NAME = "mdmCreateStopParametersVo";
   private static final String STOP_RECORD_PROPERTY = "stopRecord";

   private MdmStopRecordVo stopRecord;

   public MdmCreateStopParametersVo()
   {
      super(METHOD_NAME);
      this.namespace = "";
   }

   public MdmStopRecordVo getStopRecord()
   {
      return this.stopRecord;
   }

   public void setStopRecord(final MdmStopRecordVo stopRecord)
   {
      this.stopRecord = stopRecord;
      // A null record is stored but not added, leaving the request without a stopRecord element.
      if (stopRecord != null)
      {
         this.addProperty(STOP_RECORD_PROPERTY, stopRecord);
      }
   }
}
