/*
 * Builds the parameter object for a create-packages SOAP request. Each setter keeps its value in a
 * field, which the matching getter returns, and passes the same value to addProperty so it becomes
 * part of the outgoing object. Most String setters skip addProperty when given null, so an unset
 * or null value is simply absent from the request. setNumberOfPackages and setTrackingNumber
 * always add. setIsCustomerPickup depends on the server version reported by MdmVersionUtil.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.service.MdmService;
import com.jalvovik.mdm.util.MdmVersionUtil;

/**
 * Class that holds the parameters needed to make a create packages service call.
 */
public class MdmCreatePackagesParametersVo extends MdmSoapObject
implements ValueObject
{
   /**
    * Name passed to the superclass constructor for this parameter object.
    */
   private static final String METHOD_NAME = "mdmCreatePackagesParametersVo";

   /**
    * Property names under which the setters add their values; renaming one changes the element the
    * service receives.
    */
   private static final String CURRENT_LOCATION_PROPERTY = "currentLocation";
   private static final String CURRENT_SORT_AREA_2_PROPERTY = "currentSortArea2";
   private static final String CURRENT_SORT_AREA_PROPERTY = "currentSortArea";
   private static final String CURRENT_VEHICLE_PROPERTY = "currentVehicle";
   private static final String DESTINATION_STOP_CODE_PROPERTY = "destinationStopCode";
   private static final String NUMBER_OF_PACKAGES_PROPERTY = "numberOfPackages";
   private static final String ORIGINATING_STOP_CODE_PROPERTY = "originatingStopCode";
   private static final String TRACKING_NUMBER_PREFIX_PROPERTY = "trackingNumberPrefix";
   private static final String CUSTOMER_PICKUP = "isCustomerPickup";
   private static final String TRACKING_NUMBER_PROPERTY = "trackingNumber";

   private static final String DELIVERY_COMMENT_PROPERTY = "deliveryComment";
   private static final String JOB_NUMBER_PROPERTY = "jobNumber";


   /**
    * Local copies of what the setters received; the getters read these fields, not the added
    * properties.
    */
   private String currentLocation;
   private String currentSortArea;
   private String currentSortArea2;
   private String currentVehicle;
   private String destinationStopCode;
   private int numberOfPackages;
   private String originatingStopCode;
   private String trackingNumberPrefix;
   /**
    * Set by setIsCustomerPickup even when the flag is not added for an older server.
    */
   private boolean isCustomerPickup;
   private String trackingNumber;

   private String deliveryComment;
   private String jobNumber;

   public MdmCreatePackagesParametersVo()
   {
      super(METHOD_NAME);
      // Runs after super, so it replaces whatever namespace the superclass constructor set for
      // this object.
      this.namespace = "";
   }

   public String getCurrentLocation()
   {
      return this.currentLocation;
   }

   public void setCurrentLocation(final String currentLocation)
   {
      this.currentLocation = currentLocation;
      // Null is stored in the field but not added, so the request carries no currentLocation
      // element; the same pattern repeats in the other String setters.
      if (currentLocation != null)
      {
         this.addProperty(CURRENT_LOCATION_PROPERTY, currentLocation);
      }
   }

   public String getCurrentSortArea2()
   {
      return this.currentSortArea2;
   }

   public void setCurrentSortArea2(final String currentSortArea2)
   {
      this.currentSortArea2 = currentSortArea2;
      if (currentSortArea2 != null)
      {
         this.addProperty(CURRENT_SORT_AREA_2_PROPERTY, currentSortArea2);
      }
   }

   public String getCurrentSortArea()
   {
      return this.currentSortArea;
   }

   public void setCurrentSortArea(final String currentSortArea)
   {
      this.currentSortArea = currentSortArea;
      if (currentSortArea != null)
      {
         this.addProperty(CURRENT_SORT_AREA_PROPERTY, currentSortArea);
      }
   }

   public String getCurrentVehicle()
   {
      return this.currentVehicle;
   }

   public void setCurrentVehicle(final String currentVehicle)
   {
      this.currentVehicle = currentVehicle;
      if (currentVehicle != null)
      {
         this.addProperty(CURRENT_VEHICLE_PROPERTY, currentVehicle);
      }
   }

   public String getDestinationStopCode()
   {
      return this.destinationStopCode;
   }

   public void setDestinationStopCode(final String destinationStopCode)
   {
      this.destinationStopCode = destinationStopCode;
      if (destinationStopCode != null)
      {
         this.addProperty(DESTINATION_STOP_CODE_PROPERTY, destinationStopCode);
      }
   }

   public int getNumberOfPackages()
   {
      return this.numberOfPackages;
   }

   public void setNumberOfPackages(final int numberOfPackages)
   {
      this.numberOfPackages = numberOfPackages;
      // An int cannot be null, so the count is always added, including 0 when a caller passes it.
      this.addProperty(NUMBER_OF_PACKAGES_PROPERTY, numberOfPackages);
   }

   public String getOriginatingStopCode()
   {
      return this.originatingStopCode;
   }

   public void setOriginatingStopCode(final String originatingStopCode)
   {
      this.originatingStopCode = originatingStopCode;
      if (originatingStopCode != null)
      {
         this.addProperty(ORIGINATING_STOP_CODE_PROPERTY, originatingStopCode);
      }
   }

   public String getTrackingNumberPrefix()
   {
      return this.trackingNumberPrefix;
   }

   public void setTrackingNumberPrefix(final String trackingNumberPrefix)
   {
      this.trackingNumberPrefix = trackingNumberPrefix;
      if (trackingNumberPrefix != null)
      {
         this.addProperty(TRACKING_NUMBER_PREFIX_PROPERTY, trackingNumberPrefix);
      }
   }

   public void setIsCustomerPickup(boolean isCustomerPickup)
   {
      this.isCustomerPickup = isCustomerPickup;
      // On 9.7.0 or later the flag is always added, true or false. On older servers false is only
      // stored and nothing is added, while true throws a RuntimeException naming the running
      // version, so the request is never built with a flag it cannot carry.
      if (MdmVersionUtil.isGreaterThanOrEqualTo970())
      {
         addProperty(CUSTOMER_PICKUP, isCustomerPickup);
      }
      else if (isCustomerPickup)
      {
         throw new RuntimeException("isCustomerPickup not supported before 9.7.0, Version:"
            + MdmService.getVersion());
      }
   }

   public void setTrackingNumber(String trackingNumber)
   {
      this.trackingNumber = trackingNumber;
      // Unlike the other String setters, this one adds the property even when trackingNumber is
      // null.
      addProperty(TRACKING_NUMBER_PROPERTY, trackingNumber);
   }

   public void setDeliveryComment(String deliveryComment)
   {
      this.deliveryComment = deliveryComment;
      if (deliveryComment != null)
      {
         this.addProperty(DELIVERY_COMMENT_PROPERTY, deliveryComment);
      }
   }

   public void setJobNumber(String jobNumber)
   {
      this.jobNumber = jobNumber;
      if (jobNumber != null)
      {
         this.addProperty(JOB_NUMBER_PROPERTY, jobNumber);
      }
   }

}
