/*
 * Describes one line item inside a package as text values: item identity, quantity with its unit
 * of measure, and unit weight in two units. Matching getters and setters store and return each
 * value unchanged, and the constants name each value's key. All values start null because there is
 * no constructor.
 */
package com.jalvovik.mdm.service.vo;

public class MdmVehiclePackageDetailVo
  implements ValueObject
{
  public static final String PACKAGE_DETAIL_SEQUENCE_PROPERTY = "packageDetailSequence";
  public static final String ITEM_NUMBER_PROPERTY = "itemNumber";
  public static final String ITEM_DESCRIPTION_PROPERTY = "itemDescription";
  public static final String ITEM_QUANTITY_PROPERTY = "itemQuantity";
  public static final String ITEM_UOM_PROPERTY = "itemUom";
  /**
   * The kilogram and pound weights are separate fields, and nothing here converts one into the
   * other or keeps them in step, so setting one leaves the other as it was.
   */
  public static final String UNIT_WEIGHT_KG_PROPERTY = "unitWeightKg";
  public static final String UNIT_WEIGHT_LBS_PROPERTY = "unitWeightLbs";
  /**
   * Unlike the other keys, this one matches no field of this class, and its text differs from the
   * "packageDetailsData" key used in MdmVehiclePackageVo.
   */
  public static final String PACKAGE_DETAILS_DATA_PROPERTY = "packageDetail";
  private String packageDetailSequence;
  private String itemNumber;
  private String itemDescription;
  /**
   * Quantity is stored as given, so "3" and "3.0" stay distinct strings and no numeric check
   * happens here.
   */
  private String itemQuantity;
  private String itemUom;
  private String unitWeightKg;
  private String unitWeightLbs;
  
  public String getPackageDetailSequence()
  {
    return this.packageDetailSequence;
  }
  
  public void setPackageDetailSequence(String packageDetailSequence)
  {
    this.packageDetailSequence = packageDetailSequence;
  }
  
  public String getItemNumber()
  {
    return this.itemNumber;
  }
  
  public void setItemNumber(String itemNumber)
  {
    this.itemNumber = itemNumber;
  }
  
  public String getItemDescription()
  {
    return this.itemDescription;
  }
  
  public void setItemDescription(String itemDescription)
  {
    this.itemDescription = itemDescription;
  }
  
  public String getItemQuantity()
  {
    return this.itemQuantity;
  }
  
  public void setItemQuantity(String itemQuantity)
  {
    this.itemQuantity = itemQuantity;
  }
  
  public String getItemUom()
  {
    return this.itemUom;
  }
  
  public void setItemUom(String itemUom)
  {
    this.itemUom = itemUom;
  }
  
  public String getUnitWeightKg()
  {
    return this.unitWeightKg;
  }
  
  public void setUnitWeightKg(String unitWeightKg)
  {
    this.unitWeightKg = unitWeightKg;
  }
  
  public String getUnitWeightLbs()
  {
    return this.unitWeightLbs;
  }
  
  public void setUnitWeightLbs(String unitWeightLbs)
  {
    this.unitWeightLbs = unitWeightLbs;
  }
}
