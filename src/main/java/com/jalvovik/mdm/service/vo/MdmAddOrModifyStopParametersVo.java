/*
 * Collects the request parameters for the mdmAddOrModifyStopParametersVo SOAP call that creates or
 * updates a stop. Callers construct it and then call any subset of the setters. Each setter both
 * keeps the value in a private field and passes it to the inherited addProperty under the matching
 * wire name from the constants. Only properties whose setter was called are handed to addProperty,
 * so unset address, contact or flag values are never registered.
 */
package com.jalvovik.mdm.service.vo;

/**
 * Value Object for service call mdmAddOrModifyStopParametersVo
 * 
 * 
 */
public class MdmAddOrModifyStopParametersVo extends MdmSoapObject implements ValueObject
{
	/**
	 * Wire names passed to addProperty. The setters use these strings verbatim, including the
	 * lower-case t in vehicletypeCode and packagetypeCode, so changing a constant's value changes
	 * the property name that is registered.
	 */
	private static final String STOP_CODE_PROPERTY = "stopCode";

	private static final String ADDRESS_1_PROPERTY = "address1";

	private static final String ADDRESS_2_PROPERTY = "address2";

	private static final String CITY_PROPERTY = "city";

	private static final String IS_ACTIVE_PROPERTY = "isActive";

	private static final String ZIP_POSTAL_CODE_PROPERTY = "zipPostalCode";

	private static final String STATE_PROV_CODE_PROPERTY = "stateProvCode";

	private static final String COUNTRY_CODE_PROPERTY = "countryCode";

	private static final String PHONE_PROPERTY = "phone";

	private static final String FAX_PROPERTY = "fax";

	private static final String COST_CENTER_PROPERTY = "costCenter";

	private static final String CONTACT_PROPERTY = "contact";

	private static final String INFO_MESSAGE_PROPERTY = "infoMessage";

	private static final String WARNING_MESSAGE_PROPERTY = "warningMessage";

	private static final String VEHICLE_TYPE_CODE_PROPERTY = "vehicletypeCode";

	private static final String STOP_ALIAS_PROPERTY = "stopAlias";

	/**
	 * The constant name says PACKAGE_TYPE, but its value is packagetypeCode, the key that
	 * setPackagetypeCode uses.
	 */
	private static final String PACKAGE_TYPE_PROPERTY = "packagetypeCode";

	private static final String EMAIL_ADDRESS_PROPERTY = "emailAddress";

	private static final String ADDRESS_NAME_PROPERTY = "addressName";

	private static final String ADDRESS_3_PROPERTY = "address3";

	private static final String GEOGRAPHY_CODE_PROPERTY = "geographyCode";

	private static final String STOP_OVERRIDE_CODE_PROPERTY = "stopOverrideCode";

	private static final String IS_SCAN_LOCATION_REQUIRED_PROPERTY = "isScanLocationRequired";

	private static final String IS_ALLOW_DELIVERY_SORT_AREA_PROPERTY = "isAllowDeliverySortArea";

	private static final String IS_ALLOW_DELIVERY_ENTIRE_TRUCK_PROPERTY = "isAllowDeliveryEntireTruck";

	private static final String IS_WAREHOUSE_PROPERTY = "isWarehouse";

	private static final String IS_COUNT_INVENTORY_PROPERTY = "isCountInventory";

	private static final String IS_STAGING_STOP_PROPERTY = "isStagingStop";

	/**
	 * Operation name handed to the superclass constructor; it matches the class name.
	 */
	private static final String METHOD_NAME = "mdmAddOrModifyStopParametersVo";

	/**
	 * Sets up an empty request for the stop operation. The namespace is assigned after super runs,
	 * so any value the superclass constructor gave it is overwritten with the empty string.
	 */
	public MdmAddOrModifyStopParametersVo()
	{
		super(METHOD_NAME);
		this.namespace = "";
	}

	private String stopCode;

	/**
	 * Calling any setter here twice updates the field, and it also calls addProperty a second time
	 * under the same name.
	 */
	public void setStopCode(String stopCode)
	{
		this.stopCode = stopCode;
		this.addProperty(STOP_CODE_PROPERTY, stopCode);
	}

	private String address1;

	/**
	 * The three address lines map one-to-one onto address1, address2 and address3. A null line is
	 * still passed to addProperty as a null value.
	 */
	public void setAddress1(String address1)
	{
		this.address1 = address1;
		this.addProperty(ADDRESS_1_PROPERTY, address1);
	}

	private String address2;

	public void setAddress2(String address2)
	{
		this.address2 = address2;
		this.addProperty(ADDRESS_2_PROPERTY, address2);
	}

	private String address3;

	public void setAddress3(String address3)
	{
		this.address3 = address3;
		this.addProperty(ADDRESS_3_PROPERTY, address3);
	}

	private String city;

	public void setCity(String city)
	{
		this.city = city;
		this.addProperty(CITY_PROPERTY, city);
	}

	private boolean isActive;

	/**
	 * Boolean setters autobox the primitive to Boolean for addProperty, so a flag set to false is
	 * still registered explicitly, unlike a flag whose setter is never called.
	 */
	public void setIsActive(boolean isActive)
	{
		this.isActive = isActive;
		this.addProperty(IS_ACTIVE_PROPERTY, isActive);
	}

	private String zipPostalCode;

	/**
	 * Kept as a String, so leading zeros and letters survive: for example, 01234 stays 01234
	 * rather than becoming 1234.
	 */
	public void setZipPostalCode(String zipPostalCode)
	{
		this.zipPostalCode = zipPostalCode;
		this.addProperty(ZIP_POSTAL_CODE_PROPERTY, zipPostalCode);
	}

	private String stateProvCode;

	public void setStateProvCode(String stateProvCode)
	{
		this.stateProvCode = stateProvCode;
		this.addProperty(STATE_PROV_CODE_PROPERTY, stateProvCode);
	}

	private String countryCode;

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
		this.addProperty(COUNTRY_CODE_PROPERTY, countryCode);
	}

	private String phone;

	public void setPhone(String phone)
	{
		this.phone = phone;
		this.addProperty(PHONE_PROPERTY, phone);
	}

	private String fax;

	public void setFax(String fax)
	{
		this.fax = fax;
		this.addProperty(FAX_PROPERTY, fax);
	}

	private String costCenter;

	public void setCostCenter(String costCenter)
	{
		this.costCenter = costCenter;
		this.addProperty(COST_CENTER_PROPERTY, costCenter);
	}

	private String contact;

	public void setContact(String contact)
	{
		this.contact = contact;
		this.addProperty(CONTACT_PROPERTY, contact);
	}

	private String infoMessage;

	public void setInfoMessage(String infoMessage)
	{
		this.infoMessage = infoMessage;
		this.addProperty(INFO_MESSAGE_PROPERTY, infoMessage);
	}

	private String warningMessage;

	public void setWarningMessage(String warningMessage)
	{
		this.warningMessage = warningMessage;
		this.addProperty(WARNING_MESSAGE_PROPERTY, warningMessage);
	}

	private String vehicletypeCode;

	public void setVehicletypeCode(String vehicletypeCode)
	{
		this.vehicletypeCode = vehicletypeCode;
		this.addProperty(VEHICLE_TYPE_CODE_PROPERTY, vehicletypeCode);
	}

	private String stopAlias;

	public void setStopAlias(String stopAlias)
	{
		this.stopAlias = stopAlias;
		this.addProperty(STOP_ALIAS_PROPERTY, stopAlias);
	}

	private String packagetypeCode;

	public void setPackagetypeCode(String packagetypeCode)
	{
		this.packagetypeCode = packagetypeCode;
		this.addProperty(PACKAGE_TYPE_PROPERTY, packagetypeCode);
	}

	private String emailAddress;

	/**
	 * The email address is not validated here; any string, including null or empty, is passed to
	 * addProperty as given.
	 */
	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
		this.addProperty(EMAIL_ADDRESS_PROPERTY, emailAddress);
	}

	private String geographyCode;

	public void setGeographyCode(String geographyCode)
	{
		this.geographyCode = geographyCode;
		this.addProperty(GEOGRAPHY_CODE_PROPERTY, geographyCode);
	}

	private String addressName;

	public void setAddressName(String addressName)
	{
		this.addressName = addressName;
		this.addProperty(ADDRESS_NAME_PROPERTY, addressName);
	}

	private String stopOverrideCode;

	/**
	 * The override code is passed as given, and nothing here checks it against stopCode.
	 */
	public void setStopOverrideCode(String stopOverrideCode)
	{
		this.stopOverrideCode = stopOverrideCode;
		this.addProperty(STOP_OVERRIDE_CODE_PROPERTY, stopOverrideCode);
	}

	private boolean isAllowDeliverySortArea;

	/**
	 * The delivery flags and the warehouse, scan-location, inventory-count and staging flags are
	 * independent booleans. No setter enforces any combination between them, so the caller decides
	 * which values go together.
	 */
	public void setIsAllowDeliverySortArea(boolean isAllowDeliverySortArea)
	{
		this.isAllowDeliverySortArea = isAllowDeliverySortArea;
		this.addProperty(IS_ALLOW_DELIVERY_SORT_AREA_PROPERTY, isAllowDeliverySortArea);
	}

	private boolean isAllowDeliveryEntireTruck;

	public void setIsAllowDeliveryEntireTruck(boolean isAllowDeliveryEntireTruck)
	{
		this.isAllowDeliveryEntireTruck = isAllowDeliveryEntireTruck;
		this.addProperty(IS_ALLOW_DELIVERY_ENTIRE_TRUCK_PROPERTY, isAllowDeliveryEntireTruck);
	}

	private boolean isWarehouse;

	public void setIsWarehouse(boolean isWarehouse)
	{
		this.isWarehouse = isWarehouse;
		this.addProperty(IS_WAREHOUSE_PROPERTY, isWarehouse);
	}

	private boolean isScanLocationRequired;

	public void setIsScanLocationRequired(boolean isScanLocationRequired)
	{
		this.isScanLocationRequired = isScanLocationRequired;
		this.addProperty(IS_SCAN_LOCATION_REQUIRED_PROPERTY, isScanLocationRequired);
	}

	private boolean isCountInventory;

	public void setIsCountInventory(boolean isCountInventory)
	{
		this.isCountInventory = isCountInventory;
		this.addProperty(IS_COUNT_INVENTORY_PROPERTY, isCountInventory);
	}

	private boolean isStagingStop;

	public void setIsStagingStop(boolean isStagingStop)
	{
		this.isStagingStop = isStagingStop;
		this.addProperty(IS_STAGING_STOP_PROPERTY, isStagingStop);
	}
}
