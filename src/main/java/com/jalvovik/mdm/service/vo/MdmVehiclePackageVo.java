/*
 * Carries the state of one package on a route: identifiers, stops, sort areas and related codes as
 * strings, a signature type as an int, and a list of MdmVehiclePackageDetailVo line items. Each
 * scalar passes unchanged through a getter and setter pair. The detail list can be replaced whole
 * with setPackageDetailData or built one entry at a time with addPackageDetailData, which creates
 * the list on first use. The constants give the key name for each value.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

public class MdmVehiclePackageVo
  implements ValueObject
{
  public static final String TRACKING_NUMBER_PROPERTY = "trackingNumber";
  public static final String IS_PICKUP_PROPERTY = "isPickup";
  public static final String ORIGINATING_STOP_PROPERTY = "originatingStop";
  public static final String DESTINATION_STOP_PROPERTY = "destinationStop";
  public static final String ON_TRUCK_PROPERTY = "onTruck";
  public static final String NEXT_STOP_PROPERTY = "nextStop";
  public static final String SORT_AREA_PROPERTY = "sortArea";
  /**
   * The key text for the outer sort area is "sortArea2", not the field name outerSortArea, so
   * name-based lookups must use this constant rather than the field name.
   */
  public static final String OUTER_SORT_AREA_PROPERTY = "sortArea2";
  public static final String PACKAGE_ID_PROPERTY = "packageId";
  public static final String MANIFEST_NUMBER_PROPERTY = "manifestNumber";
  /**
   * This key is spelled packageDetailsData while the field is packageDetailData, a second place
   * where key and field name differ.
   */
  public static final String PACKAGE_DETAILS_DATA_PROPERTY = "packageDetailsData";
  public static final String CURRENT_STOP_PROPERTY = "currentStop";
  public static final String SYNC_LOG_ENRY_TYPE_PROPERTY = "syncLogEntryType";
  public static final String DELIVERY_COMMENT_PROPERTY = "deliveryComment";
  public static final String JOB_NUMBER_PROPERTY = "jobNumber";
  public static final String SIGNATURE_TYPE_PROPERTY = "signatureType";
  private String trackingNumber;
  private String isPickup;
  private String originatingStop;
  private String destinationStop;
  private String onTruck;
  private String nextStop;
  private String sortArea;
  private String outerSortArea;
  private String packageId;
  private String manifestNumber;
  /**
   * Stays null until setPackageDetailData or addPackageDetailData assigns it, so
   * getPackageDetailData returns null for a package that never received details.
   */
  private List<MdmVehiclePackageDetailVo> packageDetailData;
  private String currentStop;
  private String syncLogEntryType;
  private String deliveryComment;
  private String jobNumber;
  /**
   * Being an int, the signature type reads as 0 rather than null when never set.
   */
  private int signatureType;
  
  public String getTrackingNumber()
  {
    return this.trackingNumber;
  }
  
  public void setTrackingNumber(String trackingNumber)
  {
    this.trackingNumber = trackingNumber;
  }
  
  public String getIsPickup()
  {
    return this.isPickup;
  }
  
  public void setIsPickup(String isPickup)
  {
    this.isPickup = isPickup;
  }
  
  public String getOriginatingStop()
  {
    return this.originatingStop;
  }
  
  public void setOriginatingStop(String originatingStop)
  {
    this.originatingStop = originatingStop;
  }
  
  public String getDestinationStop()
  {
    return this.destinationStop;
  }
  
  public void setDestinationStop(String destinationStop)
  {
    this.destinationStop = destinationStop;
  }
  
  public String getOnTruck()
  {
    return this.onTruck;
  }
  
  public void setOnTruck(String onTruck)
  {
    this.onTruck = onTruck;
  }
  
  /**
   * Returns the list object itself, so changes the caller makes through it show up in this
   * package.
   */
  public List<MdmVehiclePackageDetailVo> getPackageDetailData()
  {
    return this.packageDetailData;
  }
  
  /**
   * Stores the given list as is; later addPackageDetailData calls append to that same list, and
   * passing null makes the next add start a fresh ArrayList.
   */
  public void setPackageDetailData(List<MdmVehiclePackageDetailVo> packageDetailData)
  {
    this.packageDetailData = packageDetailData;
  }
  
  public void addPackageDetailData(MdmVehiclePackageDetailVo data)
  {
    // Lazy creation lets callers add details without setting a list first; for example, two adds
    // on a new package give a list of size 2.
    if (this.packageDetailData == null) {
      this.packageDetailData = new ArrayList<>();
    }
    // A null entry is accepted since ArrayList allows it; if the stored list came from
    // setPackageDetailData and is unmodifiable, this add throws UnsupportedOperationException.
    this.packageDetailData.add(data);
  }
  
  public String getNextStop()
  {
    return this.nextStop;
  }
  
  public void setNextStop(String nextStop)
  {
    this.nextStop = nextStop;
  }
  
  public String getSortArea()
  {
    return this.sortArea;
  }
  
  public void setSortArea(String sortArea)
  {
    this.sortArea = sortArea;
  }
  
  public String getOuterSortArea()
  {
    return this.outerSortArea;
  }
  
  public void setOuterSortArea(String outerSortArea)
  {
    this.outerSortArea = outerSortArea;
  }
  
  public String getPackageId()
  {
    return this.packageId;
  }
  
  public void setPackageId(String packageId)
  {
    this.packageId = packageId;
  }
  
  public String getManifestNumber()
  {
    return this.manifestNumber;
  }
  
  public void setManifestNumber(String manifestNumber)
  {
    this.manifestNumber = manifestNumber;
  }
  
  public String getCurrentStop()
  {
    return this.currentStop;
  }
  
  public void setCurrentStop(String currentStop)
  {
    this.currentStop = currentStop;
  }
  
  public String getDeliveryComment()
  {
    return this.deliveryComment;
  }
  
  public void setDeliveryComment(String deliveryComment)
  {
    this.deliveryComment = deliveryComment;
  }
  
  public String getJobNumber()
  {
    return this.jobNumber;
  }
  
  public void setJobNumber(String jobNumber)
  {
    this.jobNumber = jobNumber;
  }
  
  public String getSyncLogEntryType()
  {
    return this.syncLogEntryType;
  }
  
  public void setSyncLogEntryType(String syncLogEntryType)
  {
    this.syncLogEntryType = syncLogEntryType;
  }
  
  public int getSignatureType()
  {
    return this.signatureType;
  }
  
  public void setSignatureType(int signatureType)
  {
    this.signatureType = signatureType;
  }
}
