/*
 * Wraps the SOAP reply to a create-packages call. The superclass constructor handles the reply
 * first, then buildCreatePackagesResults pulls the tracking numbers out of the
 * createPackagesResults child into an MdmCreatePackagesResultsVo. getCreatePackagesResults returns
 * null unless the status code equals SUCCESS, that child exists and its children were read without
 * a RuntimeException.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MdmCreatePackagesResponse extends MdmMessageResponse
{
   private static final String CREATE_PACKAGES_RESULTS_PROPERTY = "createPackagesResults";
   private static final String TRACKING_NUMBER_PROPERTY = "trackingNumber";

   private MdmCreatePackagesResultsVo createPackagesResults;
   private ArrayList<String> trackingNumbers;

   public MdmCreatePackagesResponse(SoapObject soapObject)
   {
      super(soapObject);
      // Runs after super because it reads getStatus() and soapObject, which come from the
      // superclass.
      buildCreatePackagesResults();
   }

   /**
    * Builds out the results so it can be retrieved later.
    */
   private void buildCreatePackagesResults()
   {
      final boolean isSuccessful = SUCCESS.equals(this.getStatus().getCode());

      if (isSuccessful)
      {
         // getPropertySafely is given null as the default, so a missing child yields null and
         // results stay unset instead of raising an exception.
         final SoapObject createPackagesResultsSoapObject =
            (SoapObject) this.soapObject.getPropertySafely(CREATE_PACKAGES_RESULTS_PROPERTY, null);

         if (createPackagesResultsSoapObject != null)
         {
            try
            {
               trackingNumbers = new ArrayList<String>();

               // Children are scanned by index and only those named trackingNumber count; for
               // example children trackingNumber=A, trackingNumber=anyType{} and one with another
               // name give the list [A].
               for (int i = 0; i < createPackagesResultsSoapObject.getPropertyCount(); i++)
               {
                  final PropertyInfo pi = new PropertyInfo();
                  createPackagesResultsSoapObject.getPropertyInfo(i, pi);

                  // Values of "anyType{}" are empty and are not stored.
                  if (pi.getName().equals(TRACKING_NUMBER_PROPERTY)
                     && !pi.getValue().toString().equalsIgnoreCase("anyType{}"))
                  {
                     trackingNumbers.add(pi.getValue().toString());
                  }

               }
            }
            catch (final RuntimeException e)
            {
               // A malformed child leaves the results unset rather than reporting a partial list.
               return;
            }
            createPackagesResults = new MdmCreatePackagesResultsVo();
            createPackagesResults.setTrackingNumbers(trackingNumbers);
         }
      }
   }

   public MdmCreatePackagesResultsVo getCreatePackagesResults()
   {
      return this.createPackagesResults;
   }

}
