/*
 * Parameter object carrying a manifest number and a scanned item. The setters add properties
 * directly with no backing fields and pass null through. The manifest number is added under the
 * name manifestNum.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetPackageOrSortAreaInfoParametersVo extends MdmSoapObject implements ValueObject {

    private static final String MANIFEST_NUMBER_PROPERTY = "manifestNum";
    
    private static final String SCANNED_ITEM_PROPERTY = "scannedItem";

   private static final String METHOD_NAME = "mdmGetSyncLogUpdatesParametersVo";
   
  public MdmGetPackageOrSortAreaInfoParametersVo() {
      super(METHOD_NAME);
      this.namespace = "";
  }
  
  public void setManifestNumber(String manifest){
      addProperty(MANIFEST_NUMBER_PROPERTY, manifest);
  }
  
  public void setScannedItem(String scannedItem){
      addProperty(SCANNED_ITEM_PROPERTY, scannedItem);
  }
}
