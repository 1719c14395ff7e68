/*
 * Builds a SOAP stop record element: each setter saves the value in a field and also appends a
 * same-named child property, so the call order fixes the child order. The constructor clears the
 * namespace that the base class sets, and public constants expose the element names.
 */
package com.jalvovik.mdm.service.vo;

public class MdmStopRecordVo extends MdmSoapObject implements ValueObject {

	public static final String STOP_CODE_PROPERTY = "stopCode";

	/**
	 * Element name for this object; it is kept private, unlike the property constants.
	 */
	private static final String METHOD_NAME = "stopRecord";

	public static final String ADDRESS_NAME_PROPERTY = "addressName";

	public static final String ADDRESS_1_PROPERTY = "address1";

	public static final String ADDRESS_2_PROPERTY = "address2";

	public static final String ADDRESS_3_PROPERTY = "address3";

	public static final String CITY_PROPERTY = "city";

	public static final String STATE_PROV_CODE_PROPERTY = "stateProvCode";

	public static final String ZIP_POSTAL_CODE_PROPERTY = "zipPostalCode";

	public static final String PHONE_PROPERTY = "phone";

	public static final String CONTACT_PROPERTY = "contact";

	/**
	 * Each field holds only the latest value passed to its setter, while the property list keeps
	 * every call.
	 */
	private String stopCode;

	private String addressName;

	private String address1;

	private String address2;

	private String address3;

	private String city;

	private String stateProvCode;

	private String zipPostalCode;

	private String phone;

	private String contact;

	public MdmStopRecordVo() {
		super( METHOD_NAME );

		namespace = "";
	}

	/**
	 * A second call to the same setter overwrites the field but appends another stopCode child, so
	 * each value should be set once.
	 */
	public void setStopCode( final String stopCode ) {
		this.stopCode = stopCode;
		// The property is appended even when the value is null.
		addProperty( STOP_CODE_PROPERTY, stopCode );
	}

	public void setAddressName( final String addressName ) {
		this.addressName = addressName;
		addProperty( ADDRESS_NAME_PROPERTY, addressName );
	}

	public void setAddress1( final String address1 ) {
		this.address1 = address1;
		addProperty( ADDRESS_1_PROPERTY, address1 );
	}

	public void setAddress2( final String address2 ) {
		this.address2 = address2;
		addProperty( ADDRESS_2_PROPERTY, address2 );
	}

	/**
	 * @param address3 the address3 to set
	 */
	public void setAddress3( final String address3 ) {
		this.address3 = address3;
		addProperty( ADDRESS_3_PROPERTY, address3 );
	}

	public void setCity( final String city ) {
		this.city = city;
		addProperty( CITY_PROPERTY, city );
	}

	public void setStateProvCode( final String stateProvCode ) {
		this.stateProvCode = stateProvCode;
		addProperty( STATE_PROV_CODE_PROPERTY, stateProvCode );
	}

	public void setZipPostalCode( final String zipPostalCode ) {
		this.zipPostalCode = zipPostalCode;
		addProperty( ZIP_POSTAL_CODE_PROPERTY, zipPostalCode );
	}

	public void setPhone( final String phone ) {
		this.phone = phone;
		addProperty( PHONE_PROPERTY, phone );
	}

	public void setContact( final String contact ) {
		this.contact = contact;
		addProperty( CONTACT_PROPERTY, contact );
	}
}
