/*
 * Builds the SOAP parameter element for adding an item to a package. Each setter appends one named
 * property, so the element carries only the fields that were set, in the order the setters were
 * called. Calling a setter twice appends the property twice, since addProperty adds rather than
 * replaces.
 */
package com.jalvovik.mdm.service.vo;

public class MdmAddItemToPkgParametersVo extends MdmSoapObject implements ValueObject {

	private static final String METHOD_NAME = "mdmAddItemToPkgParametersVo";

	private static final String TRACKING_NUMBER_PROPERTY = "trackingNumber";

	private static final String ITEM_QUANTITY_PROPERTY = "itemQuantity";

	private static final String ITEM_DESCRIPTION_PROPERTY = "itemDescription";

	private static final String ITEM_NUMBER_PROPERTY = "itemNumber";

	private static final String PACKAGE_DETAIL_SEQUENCE_PROPERTY = "packageDetailSequence";

	private static final String ITEM_UOM_PROPERTY = "itemUom";

	private static final String IS_MODIFY_PROPERTY = "isModify";

	private static final String UNIT_WEIGHT_LB_PROPERTY = "unitWeightLbs";

	public MdmAddItemToPkgParametersVo() {
		// The namespace is emptied after the superclass constructor runs, which overrides any
		// namespace that constructor set.
		super(METHOD_NAME);
		namespace = "";
	}

	public void setTrackingNumber(String trackingNumber) {
		this.addProperty(TRACKING_NUMBER_PROPERTY, trackingNumber);
	}

	public void setPackageDetailSequence(int packageDetailSequence) {
		this.addProperty(PACKAGE_DETAIL_SEQUENCE_PROPERTY, packageDetailSequence);
	}

	public void setItemNumber(String itemNumber) {
		this.addProperty(ITEM_NUMBER_PROPERTY, itemNumber);
	}

	public void setItemDescription(String itemDescription) {
		this.addProperty(ITEM_DESCRIPTION_PROPERTY, itemDescription);
	}

	public void setItemQuantity(int itemQuantity) {
		this.addProperty(ITEM_QUANTITY_PROPERTY, itemQuantity);
	}

	public void setItemUom(String itemUom) {
		this.addProperty(ITEM_UOM_PROPERTY, itemUom);
	}

	public void setUnitWeightLbs(int unitWeightLbs) {
		this.addProperty(UNIT_WEIGHT_LB_PROPERTY, unitWeightLbs);
	}

	public void setIsModify(boolean isModify) {
		// The flag is boxed explicitly as a Boolean, unlike the "1"/"0" strings used by the driver
		// task type and manifest stop parameters.
		this.addProperty(IS_MODIFY_PROPERTY, Boolean.valueOf(isModify));
	}

}
