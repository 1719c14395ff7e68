/*
 * Wraps a create-sort SOAP reply; all handling is left to the MdmMessageResponse constructor.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmCreateSortResponse extends MdmMessageResponse
{

   public MdmCreateSortResponse(SoapObject soapObject)
   {
      super(soapObject);
   }

}
