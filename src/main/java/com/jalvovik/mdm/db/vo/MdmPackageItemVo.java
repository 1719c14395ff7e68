/*
 * Holds one package item row: tracking number, sequence, item number, description, quantity, unit
 * of measure and two total weights, each behind a plain getter and setter. The class does no
 * validation or unit conversion.
 */
package com.jalvovik.mdm.db.vo;

/**
 * Value object for Package Item record.
 */
public class MdmPackageItemVo extends MdmBaseValueObject {

	public static final String TABLE_PACKAGE_ITEM = "package_item";
	/**
	 * The two KEY_ names differ from the COLUMN_ names; itemSeq is an int, so an item built
	 * without setItemSeq carries sequence 0.
	 */
	public static final String KEY_TRACKING_NUM = "tracking_number";
	public static final String KEY_ITEM_SEQ = "item_seq";
	public static final String COLUMN_ITEM_NUMBER = "item_number";
	public static final String COLUMN_ITEM_DESC = "item_description";
	public static final String COLUMN_ITEM_QUANTITY = "item_qty";
	public static final String COLUMN_ITEM_UOM = "item_uom";
	public static final String COLUMN_TOTAL_WEIGHT_KGS = "total_weight_kgs";
	public static final String COLUMN_TOTAL_WEIGHT_LBS = "total_weight_lbs";

	// fields
	private String trackingNumber;
	private int itemSeq;
	private String itemNumber;
	private String itemDescription;
	/**
	 * A float holds about seven significant digits, so a quantity such as 1234567.8 is stored as
	 * 1234567.75.
	 */
	private float itemQuantity;
	private String itemUom;
	private double totalWeightKgs;
	private double totalWeightLbs;

	public MdmPackageItemVo() {
		super();
	}

	public String getTrackingNumber() {
		return this.trackingNumber;
	}

	public void setTrackingNumber(String value) {
		this.trackingNumber = value;
	}
	
	public int getItemSeq() {
		return this.itemSeq;
	}

	public void setItemSeq(int value) {
		this.itemSeq = value;
	}

	public String getItemNumber() {
		return this.itemNumber;
	}

	public void setItemNumber(String value) {
		this.itemNumber = value;
	}

	public String getItemDescription() {
		return this.itemDescription;
	}

	public void setItemDescription(String value) {
		this.itemDescription = value;
	}

	public float getItemQuantity() {
		return this.itemQuantity;
	}

	public void setItemQuantity(float value) {
		this.itemQuantity = value;
	}

	public String getItemUom() {
		return this.itemUom;
	}

	public void setItemUom(String value) {
		this.itemUom = value;
	}

	public double getTotalWeightKgs() {
		return this.totalWeightKgs;
	}

	/**
	 * Setting kilograms leaves totalWeightLbs unchanged, and the reverse; a caller that changes
	 * one must set the other, for example 10.0 kg with about 22.05 lbs.
	 */
	public void setTotalWeightKgs(double value) {
		this.totalWeightKgs = value;
	}

	public double getTotalWeightLbs() {
		return this.totalWeightLbs;
	}

	public void setTotalWeightLbs(double value) {
		this.totalWeightLbs = value;
	}

}  // end of class
