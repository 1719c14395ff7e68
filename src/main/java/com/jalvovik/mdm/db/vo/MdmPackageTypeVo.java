/*
 * Holds one package type row: a code, two descriptions and a signature type code, all Strings with
 * plain getters and setters and no validation.
 */
package com.jalvovik.mdm.db.vo;

/**
 * Value object for Package Type record.
 */
public class MdmPackageTypeVo extends MdmBaseValueObject {

	public static final String TABLE_PACKAGE_TYPE = "package_type";
	public static final String KEY_PACKAGE_TYPE_CODE = "package_type_code";
	public static final String COLUMN_DESC_1 = "desc_1";
	public static final String COLUMN_DESC_2 = "desc_2";
	public static final String COLUMN_SIGNATURE_TYPE_CODE = "signature_type_code";

	/**
	 * Unlike the COLUMN_ strings, these equal the Java field names exactly, so renaming a field or
	 * its getter and setter pair requires changing the matching string too, or any lookup by
	 * property name stops matching.
	 */
	public static final String PROPERTY_PACKAGE_TYPE_CODE = "packageTypeCode";
	public static final String PROPERTY_DESC_1 = "desc1";
	public static final String PROPERTY_DESC_2 = "desc2";
	public static final String PROPERTY_SIGNATURE_TYPE_CODE = "signatureTypeCode";

	// fields
	private String packageTypeCode;
	private String desc1;
	private String desc2;
	private String signatureTypeCode;

	public MdmPackageTypeVo() {
		super();
	}

	public String getPackageTypeCode() {
		return this.packageTypeCode;
	}

	public void setPackageTypeCode(String value) {
		this.packageTypeCode = value;
	}
	
	public String getDesc1() {
		return this.desc1;
	}

	public void setDesc1(String value) {
		this.desc1 = value;
	}
	
	public String getDesc2() {
		return this.desc2;
	}

	public void setDesc2(String value) {
		this.desc2 = value;
	}

	public String getSignatureTypeCode() {
		return this.signatureTypeCode;
	}

	/**
	 * Any value, including null, is stored as given; nothing here checks it against a list of
	 * known signature types.
	 */
	public void setSignatureTypeCode(String value) {
		this.signatureTypeCode = value;
	}

}  // end of class
