/*
 * Holds everything known about one stop on a route: identifying codes, two info and two warning
 * messages, address and contact details, a flag per weekday, route position, status flags,
 * coordinates and required arrival and departure times. Every value, including coordinates and
 * times, is kept as a string and passed unchanged through a getter and setter pair, so no parsing,
 * range check or default happens here. Each public constant's text equals one field name, giving
 * other code a key for each value.
 */
package com.jalvovik.mdm.service.vo;

public class MdmVehicleStopVo
  implements ValueObject
{
  /**
   * Each key equals the name of one field, e.g. "stopCode" for stopCode; changing a field name
   * without its constant breaks any lookup by name.
   */
  public static final String STOP_CODE_PROPERTY = "stopCode";
  public static final String STOP_ALIAS_PROPERTY = "stopAlias";
  public static final String DESTINATION_GROUP_CODE_PROPERTY = "destinationGroupCode";
  public static final String INFO_MESSAGE_PROPERTY = "infoMessage";
  /**
   * Messages come in pairs, each with its own key and field, and nothing here combines or orders
   * the two.
   */
  public static final String INFO_MESSAGE_PROPERTY_2 = "infoMessage2";
  public static final String WARNING_MESSAGE_PROPERTY = "warningMessage";
  public static final String WARNING_MESSAGE_PROPERTY_2 = "warningMessage2";
  public static final String ADDITIONAL_INFO_REQUIRED_PROPERTY = "additionalInfoRequired";
  public static final String SIGNATURE_REQUIRED_PROPERTY = "signatureRequired";
  public static final String ADDRESS1_PROPERTY = "address1";
  public static final String ADDRESS2_PROPERTY = "address2";
  public static final String ADDRESS3_PROPERTY = "address3";
  public static final String CITY_PROPERTY = "city";
  /**
   * The key text is "stateProvinceCode", matching the field rather than the constant's shorter
   * name.
   */
  public static final String STATE_PROVINCE_PROPERTY = "stateProvinceCode";
  public static final String COUNTRY_CODE_PROPERTY = "countryCode";
  public static final String ZIP_POSTAL_CODE_PROPERTY = "zipPostalCode";
  public static final String ADDRESS_NAME_PROPERTY = "addressName";
  public static final String PHONE_PROPERTY = "phone";
  public static final String CONTACT_PROPERTY = "contact";
  /**
   * One key per weekday, Monday through Sunday, each backed by its own string flag; nothing here
   * ties a flag to a calendar date.
   */
  public static final String IS_VISIT_MONDAY_PROPERTY = "isVisitMonday";
  public static final String IS_VISIT_TUESDAY_PROPERTY = "isVisitTuesday";
  public static final String IS_VISIT_WEDNESDAY_PROPERTY = "isVisitWednesday";
  public static final String IS_VISIT_THURSDAY_PROPERTY = "isVisitThursday";
  public static final String IS_VISIT_FRIDAY_PROPERTY = "isVisitFriday";
  public static final String IS_VISIT_SATURDAY_PROPERTY = "isVisitSaturday";
  public static final String IS_VISIT_SUNDAY_PROPERTY = "isVisitSunday";
  public static final String ROUTE_CODE_PROPERTY = "routeCode";
  public static final String ROUTE_STOP_SEQUENCE_PROPERTY = "routeStopSequence";
  public static final String ROUTE_STOP_INSTANCE_NUM_PROPERTY = "routeStopInstanceNum";
  public static final String IS_COUNT_INVENTORY_PROPERTY = "isCountInventory";
  public static final String IS_DO_NOT_VISIT_PROPERTY = "isDoNotVisit";
  public static final String IS_STAGING_STOP_PROPERTY = "isStagingStop";
  public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
  public static final String IS_WAREHOUSE_PROPERTY = "isWarehouse";
  public static final String SYNC_LOG_ENTRY_TYPE_PROPERTY = "syncLogEntryType";
  public static final String LATITUDE_PROPERTY = "latitude";
  public static final String LONGITUDE_PROPERTY = "longitude";
  /**
   * This key and FIRST_VISIBLE_STOP lack the _PROPERTY suffix the others carry, but their text
   * still equals the field names isMandatoryVisit and firstVisibleStop.
   */
  public static final String IS_MANDATORY_VISIT = "isMandatoryVisit";
  /**
   * Required times are split into separate hour and minute keys, so a time such as 14:30 travels
   * as "14" and "30".
   */
  public static final String REQUIRED_ARRIVAL_TIME_HOUR_PROPERTY = "requiredArrivalTimeHour";
  public static final String REQUIRED_DEPARTURE_TIME_HOUR_PROPERTY = "requiredDepartureTimeHour";
  public static final String REQUIRED_ARRIVAL_TIME_MINUTE_PROPERTY = "requiredArrivalTimeMinute";
  public static final String REQUIRED_DEPARTURE_TIME_MINUTE_PROPERTY = "requiredDepartureTimeMinute";
  public static final String FIRST_VISIBLE_STOP = "firstVisibleStop";
  /**
   * With no constructor, every field starts null, so any getter called before its setter returns
   * null.
   */
  private String stopCode;
  private String stopAlias;
  private String destinationGroupCode;
  private String infoMessage;
  private String infoMessage2;
  private String warningMessage;
  private String warningMessage2;
  /**
   * Flag-named values such as this one, signatureRequired and the is-fields are strings, not
   * booleans, so this class accepts any text for them.
   */
  private String additionalInfoRequired;
  private String signatureRequired;
  private String address1;
  private String address2;
  private String address3;
  private String city;
  private String stateProvinceCode;
  private String countryCode;
  private String zipPostalCode;
  private String addressName;
  private String phone;
  private String contact;
  private String isVisitMonday;
  private String isVisitTuesday;
  private String isVisitWednesday;
  private String isVisitThursday;
  private String isVisitFriday;
  private String isVisitSaturday;
  private String isVisitSunday;
  private String routeCode;
  /**
   * Route position is text, so ordering stops by it compares strings unless the caller converts
   * first, e.g. "10" sorts before "9".
   */
  private String routeStopSequence;
  private String isDoNotVisit;
  private String isCountInventory;
  private String isStagingStop;
  private String isWarehouse;
  /**
   * modifiedOn is a plain string; no date format is checked or applied here.
   */
  private String modifiedOn;
  private String syncLogEntryType;
  /**
   * Coordinates stay as text, so a value like "45.5" is neither parsed nor range checked; callers
   * must convert before any distance math.
   */
  private String latitude;
  private String longitude;
  private String routeStopInstanceNum;
  private String requiredArrivalTimeHour;
  private String requiredArrivalTimeMinute;
  private String requiredDepartureTimeHour;
  private String requiredDepartureTimeMinute;
  private String firstVisibleStop;
  private String isMandatoryVisit;
  
  public String getStopCode()
  {
    return this.stopCode;
  }
  
  /**
   * The firstVisibleStop accessors sit next to stopCode although the field is declared last; they
   * store and return the value unchanged like the rest.
   */
  public String getFirstVisibleStop()
  {
	  return this.firstVisibleStop;
  }
  
  public void setFirstVisibleStop(String firstVisibleStop)
  {
	  this.firstVisibleStop = firstVisibleStop;
  }
  public void setStopCode(String stopCode)
  {
    this.stopCode = stopCode;
  }
  
  public String getStopAlias()
  {
    return this.stopAlias;
  }
  
  public void setStopAlias(String stopAlias)
  {
    this.stopAlias = stopAlias;
  }
  
  public String getDestinationGroupCode()
  {
    return this.destinationGroupCode;
  }
  
  public void setDestinationGroupCode(String destinationGroupCode)
  {
    this.destinationGroupCode = destinationGroupCode;
  }
  
  public String getInfoMessage()
  {
    return this.infoMessage;
  }
  
  public void setInfoMessage(String infoMessage)
  {
    this.infoMessage = infoMessage;
  }
  
  public String getInfoMessage2()
  {
    return this.infoMessage2;
  }
  
  public void setInfoMessage2(String infoMessage2)
  {
    this.infoMessage2 = infoMessage2;
  }
  
  public String getWarningMessage()
  {
    return this.warningMessage;
  }
  
  public void setWarningMessage(String warningMessage)
  {
    this.warningMessage = warningMessage;
  }
  
  public String getWarningMessage2()
  {
    return this.warningMessage2;
  }
  
  public void setWarningMessage2(String warningMessage2)
  {
    this.warningMessage2 = warningMessage2;
  }
  
  public String getAdditionalInfoRequired()
  {
    return this.additionalInfoRequired;
  }
  
  public void setAdditionalInfoRequired(String additionalInfoRequired)
  {
    this.additionalInfoRequired = additionalInfoRequired;
  }
  
  public String getSignatureRequired()
  {
    return this.signatureRequired;
  }
  
  public void setSignatureRequired(String signatureRequired)
  {
    this.signatureRequired = signatureRequired;
  }
  
  public String getAddress1()
  {
    return this.address1;
  }
  
  public void setAddress1(String address1)
  {
    this.address1 = address1;
  }
  
  public String getAddress2()
  {
    return this.address2;
  }
  
  public void setAddress2(String address2)
  {
    this.address2 = address2;
  }
  
  public String getAddress3()
  {
    return this.address3;
  }
  
  public void setAddress3(String address3)
  {
    this.address3 = address3;
  }
  
  public String getCity()
  {
    return this.city;
  }
  
  public void setCity(String city)
  {
    this.city = city;
  }
  
  public String getStateProvinceCode()
  {
    return this.stateProvinceCode;
  }
  
  public void setStateProvinceCode(String stateProvinceCode)
  {
    this.stateProvinceCode = stateProvinceCode;
  }
  
  public String getCountryCode()
  {
    return this.countryCode;
  }
  
  /**
   * The argument goes into countryCode, the field read by getCountryCode and named by
   * COUNTRY_CODE_PROPERTY.
   */
  public void setCountryCode(String contryCode)
  {
    this.countryCode = contryCode;
  }
  
  public String getZipPostalCode()
  {
    return this.zipPostalCode;
  }
  
  public void setZipPostalCode(String zipPostalCode)
  {
    this.zipPostalCode = zipPostalCode;
  }
  
  public String getAddressName()
  {
    return this.addressName;
  }
  
  public void setAddressName(String addressName)
  {
    this.addressName = addressName;
  }
  
  /**
   * Each weekday has its own getter and setter pair, so setting Monday leaves the other six days
   * unchanged.
   */
  public String getIsVisitMonday()
  {
    return this.isVisitMonday;
  }
  
  public void setIsVisitMonday(String isVisitMonday)
  {
    this.isVisitMonday = isVisitMonday;
  }
  
  public String getIsVisitTuesday()
  {
    return this.isVisitTuesday;
  }
  
  public void setIsVisitTuesday(String isVisitTuesday)
  {
    this.isVisitTuesday = isVisitTuesday;
  }
  
  public String getIsVisitWednesday()
  {
    return this.isVisitWednesday;
  }
  
  public void setIsVisitWednesday(String isVisitWednesday)
  {
    this.isVisitWednesday = isVisitWednesday;
  }
  
  public String getIsVisitThursday()
  {
    return this.isVisitThursday;
  }
  
  public void setIsVisitThursday(String isVisitThursday)
  {
    this.isVisitThursday = isVisitThursday;
  }
  
  public String getIsVisitFriday()
  {
    return this.isVisitFriday;
  }
  
  public void setIsVisitFriday(String isVisitFriday)
  {
    this.isVisitFriday = isVisitFriday;
  }
  
  public String getIsVisitSaturday()
  {
    return this.isVisitSaturday;
  }
  
  public void setIsVisitSaturday(String isVisitSaturday)
  {
    this.isVisitSaturday = isVisitSaturday;
  }
  
  public String getIsVisitSunday()
  {
    return this.isVisitSunday;
  }
  
  public void setIsVisitSunday(String isVisitSunday)
  {
    this.isVisitSunday = isVisitSunday;
  }
  
  /**
   * Mandatory visit and do-not-visit are separate fields, and nothing here stops both from being
   * set at once.
   */
  public String getIsMandatoryVisit()
  {
    return this.isMandatoryVisit;
  }
  
  public void setIsMandatoryVisit(String isMandatoryVisit)
  {
	    this.isMandatoryVisit = isMandatoryVisit;
  }
  
  public String getRequiredArrivalTimeHour()
  {
    return this.requiredArrivalTimeHour;
  }
  
  /**
   * Hour and minute are set by separate calls, so after setting only the hour the minute keeps its
   * previous value or null.
   */
  public void setRequiredArrivalTimeHour(String arrvivalTimeHour)
  {
    this.requiredArrivalTimeHour = arrvivalTimeHour;
  }
  
  public String getRequiredArrivalTimeMinute()
  {
    return this.requiredArrivalTimeMinute;
  }
  
  public void setRequiredArrivalTimeMinute(String arrvivalTimeMinute)
  {
    this.requiredArrivalTimeMinute = arrvivalTimeMinute;
  }
  
  public String getRequiredDepartureTimeHour()
  {
    return this.requiredDepartureTimeHour;
  }
  
  /**
   * Departure parts work like the arrival parts, and nothing compares departure time with arrival
   * time.
   */
  public void setRequiredDepartureTimeHour(String departureTimeHour)
  {
    this.requiredDepartureTimeHour = departureTimeHour;
  }
  
  public String getRequiredDepartureTimeMinute()
  {
    return this.requiredDepartureTimeMinute;
  }
  
  public void setRequiredDepartureTimeMinute(String departureTimeMinute)
  {
    this.requiredDepartureTimeMinute = departureTimeMinute;
  }
  
  public String getRouteStopSequence()
  {
    return this.routeStopSequence;
  }
  
  public void setRouteStopSequence(String routeStopSequence)
  {
    this.routeStopSequence = routeStopSequence;
  }
  
  public String getPhone()
  {
    return this.phone;
  }
  
  public void setPhone(String phone)
  {
    this.phone = phone;
  }
  
  public String getRouteCode()
  {
    return this.routeCode;
  }
  
  public void setRouteCode(String routeCode)
  {
    this.routeCode = routeCode;
  }
  
  public String getIsCountInventory()
  {
    return this.isCountInventory;
  }
  
  public void setIsCountInventory(String isCountInventory)
  {
    this.isCountInventory = isCountInventory;
  }
  
  /**
   * Staging, warehouse and count-inventory flags are independent strings; setting one never
   * changes another.
   */
  public String getIsStagingStop()
  {
    return this.isStagingStop;
  }
  
  public void setIsStagingStop(String isStagingStop)
  {
    this.isStagingStop = isStagingStop;
  }
  
  public String getIsWarehouse()
  {
    return this.isWarehouse;
  }
  
  public void setIsWarehouse(String isWarehouse)
  {
    this.isWarehouse = isWarehouse;
  }
  
  public String getModifiedOn()
  {
    return this.modifiedOn;
  }
  
  public void setModifiedOn(String modifiedOn)
  {
    this.modifiedOn = modifiedOn;
  }
  
  public String getLatitude()
  {
    return this.latitude;
  }
  
  public void setLatitude(String latitude)
  {
    this.latitude = latitude;
  }
  
  public String getLongitude()
  {
    return this.longitude;
  }
  
  public void setLongitude(String longitude)
  {
    this.longitude = longitude;
  }
  
  /**
   * Phone and contact are kept apart from the address lines, each in its own field.
   */
  public String getContact()
  {
    return this.contact;
  }
  
  public void setContact(String contact)
  {
    this.contact = contact;
  }
  
  public String getRouteStopInstanceNum()
  {
    return this.routeStopInstanceNum;
  }
  
  public void setRouteStopInstanceNum(String routeStopInstanceNum)
  {
    this.routeStopInstanceNum = routeStopInstanceNum;
  }
  
  /**
   * This sync log entry type is independent of the one in MdmVehiclePackageVo; the two classes
   * share only the key text "syncLogEntryType".
   */
  public String getSyncLogEntryType()
  {
    return this.syncLogEntryType;
  }
  
  public void setSyncLogEntryType(String syncLogEntryType)
  {
    this.syncLogEntryType = syncLogEntryType;
  }
  
  /**
   * Here the setter comes before its getter, unlike the other pairs; both simply store and return
   * the field.
   */
  public void setIsDoNotVisit(String isDoNotVisit)
  {
    this.isDoNotVisit = isDoNotVisit;
  }
  
  public String getIsDoNotVisit()
  {
    return this.isDoNotVisit;
  }
}
