/*
 * Builds the SOAP parameter element for creating or changing a package type. Unlike the other
 * parameter objects, it also keeps each value in a field, so getters can read back what was set.
 * Each setter both stores the field and appends a property. A second call therefore overwrites the
 * field but appends another property, so the element then holds both values.
 */
package com.jalvovik.mdm.service.vo;

public class MdmAddOrModifyPackageTypeParametersVo extends MdmSoapObject implements ValueObject {

	private static final String METHOD_NAME = "mdmAddOrModifyPackageTypeParametersVo";

	private static final String SIGNATURE_TYPE_PROPERTY = "signatureType";

	private static final String IS_ACTIVE_PROPERTY = "isActive";

	private static final String DESCRIPTION_PROPERTY = "description";

	private static final String PACKAGE_TYPE_CODE_PROPERTY = "packageTypeCode";

	private String packageTypeCode;
	private String description;
	private int signatureType;
	private boolean isActive;

	public String getPackageTypeCode() {
		return packageTypeCode;
	}

	public void setPackageTypeCode(String packageTypeCode) {
		this.packageTypeCode = packageTypeCode;
		this.addProperty(PACKAGE_TYPE_CODE_PROPERTY, packageTypeCode);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		this.addProperty(DESCRIPTION_PROPERTY, description);
	}

	public int getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(int signatureType) {
		this.signatureType = signatureType;
		this.addProperty(SIGNATURE_TYPE_PROPERTY, signatureType);
	}

	public MdmAddOrModifyPackageTypeParametersVo() {
		super(METHOD_NAME);
		namespace = "";
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
		// The boolean goes out as is, not as the "1"/"0" text used by the driver task type
		// parameters.
		this.addProperty(IS_ACTIVE_PROPERTY, isActive);
	}

}
