/*
 * Holds one stop record as a plain bean: table and column name constants, four int code constants,
 * two comparators that order stops by route stop sequence, and private fields each with a getter
 * and a setter that neither check nor convert. The comparators are the only logic. They read the
 * sequence through getRouteStopSeq and parse it as a float, so they depend on that field holding
 * numeric text, null or an empty string. Most flags, the visit days, the required times and the
 * coordinates are kept as raw strings and are never interpreted here, so callers own their format.
 */
package com.jalvovik.mdm.db.vo;

import java.util.Comparator;

/**
 * Every setter stores its argument as given, null included, and no field is derived from another,
 * so an instance can be filled field by field in any order.
 */
public class MdmStopVo 
extends MdmBaseValueObject 
{
	
	/**
	 * Stop Table Column Strings 
	 * ................................... */
	public static final String TABLE_STOP = "stop";
	/**
	 * Table names sit beside the column names as plain strings; no code in this class builds a
	 * query from any of them.
	 */
	public static final String TABLE_WILL_CALL_STOP = "will_call_stop";
	/**
	 * KEY_ constants get no different treatment from COLUMN_ ones here; stop_code and
	 * route_stop_seq line up by name with the stopCode and routeStopSeq fields.
	 */
	public static final String KEY_STOP_CODE = "stop_code";
	public static final String KEY_ROUTE_STOP_SEQ = "route_stop_seq";	
	public static final String COLUMN_IS_COUNT_INVENTORY = "is_count_inventory";
	public static final String COLUMN_IS_MARKED_UNVISITED = "is_marked_unvisited";
	public static final String COLUMN_STOP_ALIAS = "stop_alias";
	public static final String COLUMN_IS_MANDATORY_VISIT = "is_mandatory_visit";
	/**
	 * Unlike its snake_case neighbours this column name is camel case, so any lookup must use the
	 * constant exactly as written rather than rebuild the name.
	 */
	public static final String COLUMN_IS_DO_NOT_VISIT= "isDoNotVisit";
	public static final String COLUMN_CUSTOMER_CODE = "customer_code";
	public static final String COLUMN_CUSTOMER_NAME = "customer_name";
	public static final String COLUMN_REFERENCE_NUMBER = "reference_number";
	public static final String COLUMN_DESTINATION_GROUP = "destination_group";
	public static final String COLUMN_CONTACT = "contact";
	public static final String COLUMN_STATE_PROVINCE = "state_prov_code";
	
	public static final String COLUMN_ADDRESS_NAME = "address_name";
	public static final String COLUMN_IS_VISIT_MONDAY = "is_visit_monday";

	public static final String COLUMN_IMAGE_PATH = "image_path";
	public static final String COLUMN_LAST_SCANNED_PACKAGE = "last_scanned_package";
	public static final String COLUMN_IS_DISPLAY_STOP_CARD = "is_display_stop_card";
	public static final String COLUMN_CURRENT_VISIT_ID = "current_visit_id";

	  /**
	   * stop_swap lines up with the String field stopSwap; the separate boolean isStopSwitch has
	   * no column constant in this class.
	   */
	  public static final String COLUMN_STOP_SWAPPED = "stop_swap";
	  
	public static final String COLUMN_INFORMATION_MESSAGE = "info_message";
	public static final String COLUMN_INFORMATION_MESSAGE_2 = "info_message_2";

	public static final String COLUMN_WARNING_MESSAGE = "warning_message";
	public static final String COLUMN_WARNING_MESSAGE_2 = "warning_message_2";
	
	/**
	 * Both required columns line up with int fields, additionalInfoRequired and signatureRequired,
	 * not with String flags like most is_ columns here.
	 */
	public static final String COLUMN_ADDITIONAL_INFO_REQUIRED = "is_additional_info_required";
	public static final String COLUMN_SIGNATURE_REQUIRED = "is_signature_required";
	
	/**
	 * Arrival and departure times are split into hour and minute columns, each held in a String
	 * field, so combining and parsing them is left to the caller.
	 */
	public static final String COLUMN_REQUIRED_ARRIVAL_TIME_HOUR = "required_arrival_time_hour";
	public static final String COLUMN_REQUIRED_ARRIVAL_TIME_MINUTE = "required_arrival_time_minute";
	
	public static final String COLUMN_REQUIRED_DEPARTURE_TIME_HOUR = "required_departure_time_hour";
	public static final String COLUMN_REQUIRED_DEPARTURE_TIME_MINUTE = "required_departure_time_minute";
		
	public static final String COLUMN_ADDRESS_1 = "address1";
	public static final String COLUMN_ADDRESS_2 = "address2";
	public static final String COLUMN_ADDRESS_3 = "address3";
	
	public static final String COLUMN_CITY = "city";
	/**
	 * Column and field names differ in places: this one lines up with zipPostalCode, job_num with
	 * jobNumber, route_stop_instance_num with routeStopInstanceNumber and info_message with
	 * infoMessage, and the class has no mapping of its own between them.
	 */
	public static final String COLUMN_POSTAL_CODE = "zip_postal_code";
	public static final String COLUMN_COUNTRY = "country_code";
	public static final String COLUMN_JOB_NUM = "job_num";

	public static final String COLUMN_IS_VISIT_TUESDAY = "is_visit_tuesday";
	public static final String COLUMN_IS_VISIT_WEDNESDAY = "is_visit_wednesday";
	public static final String COLUMN_IS_VISIT_THURSDAY = "is_visit_thursday";
	public static final String COLUMN_IS_VISIT_FRIDAY = "is_visit_friday";
	public static final String COLUMN_IS_VISIT_SATURDAY = "is_visit_saturday";
	public static final String COLUMN_IS_VISIT_SUNDAY = "is_visit_sunday";
	
	public static final String COLUMN_ROUTE_STOP_INSTANCE_NUM = "route_stop_instance_num";	
	public static final String COLUMN_ROUTE_CODE = "route_code";
	public static final String COLUMN_IS_STAGING_STOP = "is_staging_stop";
	public static final String COLUMN_IS_WAREHOUSE = "is_warehouse";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_COMMENTS = "comments";
	public static final String COLUMN_WEIGHT = "weight";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_ADDITIONAL_NOTES = "additional_notes";
	public static final String COLUMN_VISIT_COUNT = "visit_count";


	  /**
	   * Four distinct codes, 0 through 3; nothing in this class reads them, and the int fields
	   * here accept any value without being checked against them.
	   */
	  static final public int NO_BADGE_NAME_SIGNATURE_REQUIRED = 0;
	  static final public int  BADGE_OR_NAME_SIGNATURE_REQUIRED = 1;
	  static final public int  BADGE_REQUIRED_ONLY = 2;
	  static final public int  NAME_SIGNATURE_REQUIRED = 3;

	  
	  // -- the comparator used for sorting 
	  public static Comparator<MdmStopVo> stopSequenceSort = new Comparator<MdmStopVo>() {

			// Sorts ascending by the numeric value of the sequence. For example, "9.5" and "10"
			// parse to 9.5 and 10.0, so 9.5 comes first, whereas a string comparison would put
			// "10" first. The comparator keeps no state, so one instance can be shared across
			// sorts.
			@Override
			public int compare(MdmStopVo firstStopVo, MdmStopVo secondStopVo) {
				// Both values stay null only on the early-return path, so the compareTo at the end
				// never sees a null.
				Float f1 = null;
				Float f2 = null;
				// A null or empty sequence sorts after every numeric one; two such stops compare
				// as equal.
				if ((firstStopVo.getRouteStopSeq()!= null && !firstStopVo.getRouteStopSeq().isEmpty())
						&& (secondStopVo.getRouteStopSeq()!= null && !secondStopVo.getRouteStopSeq().isEmpty())) {
					// Float.parseFloat throws NumberFormatException for non-numeric text such as
					// "A1", and the sort fails partway through. Values beyond float precision
					// collapse: "16777217" and "16777216" both parse to 16777216.0 and compare as
					// equal.
					f1 = Float.parseFloat(firstStopVo.getRouteStopSeq());
					f2 = Float.parseFloat(secondStopVo.getRouteStopSeq());
				} else {
					boolean b1 = firstStopVo.getRouteStopSeq() == null || firstStopVo.getRouteStopSeq().isEmpty();
					boolean b2 = secondStopVo.getRouteStopSeq() == null || secondStopVo.getRouteStopSeq().isEmpty();
					// Worked case: first sequence null, second "4" gives b1 true and b2 false, so
					// the result is 1 and the first stop moves after the second.
					return b1 == b2 ? 0 : (b1 ? 1 : -1);
				}
            
				  // Float.compareTo gives a total order: text "NaN" parses to NaN and sorts after
				  // every number, and "-0" sorts before "0".
				  return f1.compareTo(f2);
			}
	  };
	  
	  
	  /**
	   * For every pair this returns what the ascending comparator returns with its arguments
	   * swapped, so it is exactly that order reversed. Blank sequences come first and numbers run
	   * high to low, e.g. "3", null, "1" sorts as null, "3", "1".
	   */
	  public static Comparator<MdmStopVo> stopSequenceDescendingSort = new Comparator<MdmStopVo>() {

		        public int compare(MdmStopVo firstStopVo, MdmStopVo secondStopVo) {
					Float f1 = null;
					Float f2 = null;
					if ((firstStopVo.getRouteStopSeq()!= null && !firstStopVo.getRouteStopSeq().isEmpty())
							&& (secondStopVo.getRouteStopSeq()!= null && !secondStopVo.getRouteStopSeq().isEmpty())) {
						// Carries the same parse failure and float precision limits as the
						// ascending comparator.
						f1 = Float.parseFloat(firstStopVo.getRouteStopSeq());
						f2 = Float.parseFloat(secondStopVo.getRouteStopSeq());
					} else {
						boolean b1 = firstStopVo.getRouteStopSeq() == null || firstStopVo.getRouteStopSeq().isEmpty();
						boolean b2 = secondStopVo.getRouteStopSeq() == null || secondStopVo.getRouteStopSeq().isEmpty();
						// Signs are mirrored from the ascending version, so a null or empty
						// sequence now returns -1 when it is first and sorts ahead of numeric
						// ones.
						return b1 == b2 ? 0 : (b1 ? -1 : 1);
					}
		            
					  // Swapping the operands reverses the order; Float.compareTo returns -1, 0 or
					  // 1 here, so no negation is needed.
					  return f2.compareTo(f1);
		        }
		    };

		    /**
		     * stopSwap is free text stored as given; it is not tied to isStopSwitch, and setting
		     * one leaves the other unchanged.
		     */
		    public String getStopSwap() {
				return stopSwap;
			}

			public void setStopSwap(String stopSwap) {
				this.stopSwap = stopSwap;
			}
		    
		    public boolean isStopSwitch() {
		        return isStopSwitch;
		    }

		    public void setStopSwitch(boolean isStopSwitch) {
		        this.isStopSwitch = isStopSwitch;
		    }
		    
		    /**
		     * Defaults to false and has no column constant in this class, so it is set only
		     * through its setter.
		     */
		    public boolean isVisitSkipped() {
		        return isVisitSkipped;
		    }

		    public void setVisitSkipped(boolean isVisitSkipped) {
		        this.isVisitSkipped = isVisitSkipped;
		    }
			

			public String getStopCode() {
				return stopCode;
			}
	
			public void setStopCode(String stopCode) {
				this.stopCode = stopCode;
			}
			
			public String getCustomerCode() {
				return customerCode;
			}
	
			public void setCustomerCode(String customerCode) {
				this.customerCode = customerCode;
			}
			public String getDestinationGroup() {
				return destinationGroup;
			}
	
			public void setDestinationGroup(String destinationGroup) {
				this.destinationGroup = destinationGroup;
			}
			
			public String getInfoMessage() {
				return infoMessage;
			}
	
			public void setInfoMessage(String infoMessage) {
				this.infoMessage = infoMessage;
			}
			public String getInfoMessage2() {
				return infoMessage2;
			}
	
			public void setInfoMessage2(String infoMessage2) {
				this.infoMessage2 = infoMessage2;
			}
			public String getWarningMessage() {
				return warningMessage;
			}
	
			public void setWarningMessage(String warningMessage) {
				this.warningMessage = warningMessage;
			}
			public String getWarningMessage2() {
				return warningMessage2;
			}
	
			public void setWarningMessage2(String warningMessage2) {
				this.warningMessage2 = warningMessage2;
			}
			/**
			 * Held as an int, not a String flag; the setter accepts any value.
			 */
			public int getAdditionalInfoRequired() {
				return this.additionalInfoRequired;
			}
	
			public void setAdditionalInfoRequired(int additionalInfoRequired) {
				this.additionalInfoRequired = additionalInfoRequired;
			}
			/**
			 * Any int is stored unchanged, including values outside the 0 to 3 codes declared
			 * above.
			 */
			public int getSignatureRequired() {
				return this.signatureRequired;
			}
	
			public void setSignatureRequired(int signatureRequired) {
				this.signatureRequired = signatureRequired;
			}
			
			public String getLastScannedPackage() {
				return lastScannedPackage;
			}
	
			public void setLastScannedPackage(String lastScannedPackage) {
				this.lastScannedPackage = lastScannedPackage;
			}
			
			public String getImagePath() {
				return this.imagePath;
			}
			public void setImagePath(String imagePath) {
				this.imagePath = imagePath;
			}

			public String getAdditionalNotes() {
				return additionalNotes;
			}

			public void setAdditionalNotes(String additionalNotes) {
				this.additionalNotes = additionalNotes;
			}
			
			public String getAddress1() {
				return address1;
			}

			public void setAddress1(String address1) {
				this.address1 = address1;
			}
			public String getAddress2() {
				return address2;
			}

			public void setAddress2(String address2) {
				this.address2 = address2;
			}
			public String getAddress3() {
				return address3;
			}

			public void setAddress3(String address3) {
				this.address3 = address3;
			}
			public String getCity() {
				return city;
			}

			public void setCity(String city) {
				this.city = city;
			}
			public String getStateProvinceCode() {
				return stateProvinceCode;
			}

			public void setStateProvinceCode(String stateProvinceCode) {
				this.stateProvinceCode = stateProvinceCode;
			}
			public String getCountryCode() {
				return countryCode;
			}

			public void setCountryCode(String countryCode) {
				this.countryCode = countryCode;
			}
			public String getZipPostalCode() {
				return zipPostalCode;
			}

			public void setZipPostalCode(String zipPostalCode) {
				this.zipPostalCode = zipPostalCode;
			}
			public String getAddressName() {
				return addressName;
			}

			public void setAddressName(String addressName) {
				this.addressName = addressName;
			}
			/**
			 * The seven day flags are Strings stored exactly as given; no value is checked or
			 * converted to a boolean here.
			 */
			public String getIsVisitMonday() {
				return isVisitMonday;
			}

			public void setIsVisitMonday(String isVisitMonday) {
				this.isVisitMonday = isVisitMonday;
			}
			public String getIsVisitTuesday() {
				return isVisitTuesday;
			}

			public void setIsVisitTuesday(String isVisitTuesday) {
				this.isVisitTuesday = isVisitTuesday;
			}
			public String getIsVisitWednesday() {
				return isVisitWednesday;
			}

			public void setIsVisitWednesday(String isVisitWednesday) {
				this.isVisitWednesday = isVisitWednesday;
			}
			public String getIsVisitThursday() {
				return isVisitThursday;
			}

			public void setIsVisitThursday(String isVisitThursday) {
				this.isVisitThursday = isVisitThursday;
			}
			public String getIsVisitFriday() {
				return isVisitFriday;
			}

			public void setIsVisitFriday(String isVisitFriday) {
				this.isVisitFriday = isVisitFriday;
			}
			public String getIsVisitSaturday() {
				return isVisitSaturday;
			}

			public void setIsVisitSaturday(String isVisitSaturday) {
				this.isVisitSaturday = isVisitSaturday;
			}
			public String getIsVisitSunday() {
				return isVisitSunday;
			}

			public void setIsVisitSunday(String isVisitSunday) {
				this.isVisitSunday = isVisitSunday;
			}
			/**
			 * Hour and minute are separate Strings, so a time such as 09:05 needs both setters,
			 * and no range is enforced.
			 */
			public String getRequiredArrivalTimeHour() {
				return requiredArrivalTimeHour;
			}

			public void setRequiredArrivalTimeHour(String requiredArrivalTimeHour) {
				this.requiredArrivalTimeHour = requiredArrivalTimeHour;
			}
			public String getRequiredArrivalTimeMinute() {
				return requiredArrivalTimeMinute;
			}

			public void setRequiredArrivalTimeMinute(String requiredArrivalTimeMinute) {
				this.requiredArrivalTimeMinute = requiredArrivalTimeMinute;
			}
			
			public String getRequiredDepartureTimeHour() {
				return requiredDepartureTimeHour;
			}

			public void setRequiredDepartureTimeHour(String requiredDepartureTimeHour) {
				this.requiredDepartureTimeHour = requiredDepartureTimeHour;
			}
			public String getRequiredDepartureTimeMinute() {
				return requiredDepartureTimeMinute;
			}

			public void setRequiredDepartureTimeMinute(String requiredDepartureTimeMinute) {
				this.requiredDepartureTimeMinute = requiredDepartureTimeMinute;
			}
			
			public String getPhone() {
				return phone;
			}
			
			public void setPhone(String phone) {
				this.phone = phone;
			}
			
			/**
			 * Both comparators read the sequence through this getter, so it must return numeric
			 * text, null or an empty string for sorting to succeed.
			 */
			public String getRouteStopSeq() {
				return routeStopSeq;
			}
			
			/**
			 * Stores the text unchanged; a non-numeric value is accepted here and only fails
			 * later, when a comparator parses it.
			 */
			public void setRouteStopSeq(String routeStopSeq) {
				this.routeStopSeq = routeStopSeq;
			}
			
			public String getStopAlias() {
				return stopAlias;
			}
			
			public void setStopAlias(String stopAlias) {
				this.stopAlias = stopAlias;
			}
			
			public String getRouteCode() {
				return routeCode;
			}
			
			public void setRouteCode(String routeCode) {
				this.routeCode = routeCode;
			}

			public String getIsCountInventory() {
				return isCountInventory;
			}

			public void setIsCountInventory(String isCountInventory) {
				this.isCountInventory = isCountInventory;
			}

			public String getIsStagingStop() {
				return isStagingStop;
			}

			public void setIsStagingStop(String isStagingStop) {
				this.isStagingStop = isStagingStop;
			}
			
			public String getIsWarehouse() {
				return isWarehouse;
			}

			public void setIsWarehouse(String isWarehouse) {
				this.isWarehouse = isWarehouse;
			}
			
			public String getReferenceNumber() {
				return referenceNumber;
			}

			public void setReferenceNumber(String referenceNumber) {
				this.referenceNumber = referenceNumber;
			}
			
			/**
			 * A primitive double, so an instance that was never set reads as 0.0, the same as a
			 * stored zero weight.
			 */
			public double getWeight() {
				return weight;
			}

			public void setWeight(double weight) {
				this.weight = weight;
			}
			
			public String getComments() {
				return comments;
			}

			public void setComments(String comments) {
				this.comments = comments;
			}
			
			public String getCustomerName() {
				return customerName;
			}

			public void setCustomerName(String customerName) {
				this.customerName = customerName;
			}
			
			/**
			 * Reads 0 until set, the same as a real count of zero.
			 */
			public int getVisitCount() {
				return visitCount;
			}

			public void setVisitCount(int visitCount) {
				this.visitCount = visitCount;
			}
			
			public String getJobNumber() {
				return jobNumber;
			}

			public void setJobNumber(String jobNumber) {
				this.jobNumber = jobNumber;
			}
			
			/**
			 * Latitude and longitude are kept as Strings and never parsed here, so any format the
			 * caller supplies passes through.
			 */
			public String getLatitude() {
				return latitude;
			}

			public void setLatitude(String latitude) {
				this.latitude = latitude;
			}
			
			public String getLongitude() {
				return longitude;
			}

			public void setLongitude(String longitude) {
				this.longitude = longitude;
			}

			public String getCurrentVisitId() {
				return currentVisitId;
			}

			public void setCurrentVisitId(String currentVisitId) {
				this.currentVisitId = currentVisitId;
			}
			
			public String getContact(){
				return contact;
			}
			
			public void setContact(String contact){
				this.contact = contact;
			}
			
			public String getIsMandatoryVisit() {
				return isMandatoryVisit;
			}

			public void setIsMandatoryVisit(String isMandatoryVisit) {
				this.isMandatoryVisit = isMandatoryVisit;
			}

			public void setIsDoNotVisit(String isDoNotVisit) {
			    this.isDoNotVisit = isDoNotVisit;
			    
			}
			public String getIsDoNotVisit(){
			    return this.isDoNotVisit;
			}
			
			/**
			 * The matching setter sits further down in the class, after setIsMarkedUnvisited.
			 */
			public String getIsDisplayStopCard() {
				return this.isDisplayStopCard;
			}
			
			/**
			 * Neither fax nor email has a column constant in this class; both are plain fields
			 * with getters and setters.
			 */
			public String getFax() {
				return fax;
			}

			public void setFax(String fax) {
				this.fax = fax;
			}
			
			public String getEmail() {
				return email;
			}

			public void setEmail(String email) {
				this.email = email;
			}
			
			/**
			 * Has no column constant in this class, although a will call stop table name is
			 * declared above.
			 */
			public int getWillCallPkgCount() {
				return willCallPkgCount;
			}

			public void setWillCallPkgCount(int willCallPkgCount) {
				this.willCallPkgCount = willCallPkgCount;
			}
			
			/**
			 * Held as an int even though most is_ columns here line up with String fields.
			 */
			public int getIsMarkedUnvisited() {
				return isMarkedUnvisited;
			}

			public void setIsMarkedUnvisited(int isMarkedUnvisited) {
				this.isMarkedUnvisited = isMarkedUnvisited;
			}
			
			public void setIsDisplayStopCard(String isDisplayStopCard) {
				this.isDisplayStopCard = isDisplayStopCard;
			}
			
			/**
			 * An int, unlike routeStopSeq, which is a String, so instance numbers are not parsed
			 * and cannot fail the way sequences can.
			 */
			public int getRouteStopInstanceNumber() {
				return routeStopInstanceNumber;
			}
			
			public void setRouteStopInstanceNumber(int routeStopInstanceNumber) {
				this.routeStopInstanceNumber = routeStopInstanceNumber;
			}
			
			/**
			 * State for one stop, written and read only through the accessors above. Reference
			 * fields start as null and primitive ones as 0, 0.0 or false until a setter runs.
			 */
			private String routeStopSeq;
			private String stopAlias;
			private String routeCode;
			/**
			 * Weight is the only floating point field; every other numeric field is an int.
			 */
			private double weight;
			private String jobNumber;
			
			private String requiredDepartureTimeHour;
			private String requiredDepartureTimeMinute;
			private String requiredArrivalTimeMinute;
			private String requiredArrivalTimeHour;
			
			private String isVisitMonday;
			private String isVisitTuesday;
			private String isVisitWednesday;
			private String isVisitThursday;
			private String isVisitFriday;
			private String isVisitSaturday;
			private String isVisitSunday;
		
			private String addressName;
			private String address1;
			private String address2;
			private String address3;
			
			private String countryCode;
			private String zipPostalCode;
			private String stopCode;
			private String customerCode;
			private String destinationGroup;
			private String infoMessage;
			private String infoMessage2;
			private String warningMessage;
			private String warningMessage2;
			
			private String additionalNotes;
			private String lastScannedPackage;
			private String imagePath;
			
			/**
			 * Both ints start at 0, which equals the first of the four code constants declared
			 * above.
			 */
			private int additionalInfoRequired;
			private int signatureRequired;
			private String city;
			private String stateProvinceCode;
			private String phone;
			private String isWarehouse;
			private String referenceNumber;
			/**
			 * Read through getRouteStopInstanceNumber; neither comparator uses it, so stops
			 * sharing a sequence compare as equal whatever their instance numbers.
			 */
			private int routeStopInstanceNumber;
			
			private String comments;
			private String customerName;
			private String latitude;
			private String longitude;
			private String isStagingStop;
			private String isCountInventory;
			private String currentVisitId;
			private String contact;
			
			private int visitCount;
			private String isMandatoryVisit;
			private String isDoNotVisit;
			private String isDisplayStopCard;
			private String fax;
			private String email;

			private int willCallPkgCount;
			private int isMarkedUnvisited;
			/**
			 * The only two boolean fields; the explicit false on isVisitSkipped is the same as
			 * Java's default for a boolean field.
			 */
			private boolean isStopSwitch;
			
			/**
			 * Free-text field behind the stop_swap column constant, null until setStopSwap is
			 * called.
			 */
			private String stopSwap;
			private boolean isVisitSkipped = false;
	}
