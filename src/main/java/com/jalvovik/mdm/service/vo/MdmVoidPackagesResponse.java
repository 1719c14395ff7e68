/*
 * Reads the result of a void-packages call: the constructor hands the SOAP reply to
 * MdmMessageResponse, then takes the voided package count from its voidPackagesResultsVo child and
 * stores it as an int.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmVoidPackagesResponse
  extends MdmMessageResponse
{
  private static final String VOIDED_PACKAGE_COUNT_PROPERTY = "voidedPackageCount";
  private static final String VOID_PACAKGE_RESULTS_PROPERTY = "voidPackagesResultsVo";
  private int voidedPackageCount;
  
  public MdmVoidPackagesResponse(SoapObject soapObject)
  {
    super(soapObject);
    
    buildVoidPackagesResponse();
  }
  
  private void buildVoidPackagesResponse()
  {
    // If the reply lacks voidPackagesResultsVo, the null default comes back and the next line
    // throws NullPointerException; count text such as "5" parses to 5, while non-numeric text
    // throws NumberFormatException.
    SoapObject spcontent = (SoapObject)this.soapObject.getPropertySafely("voidPackagesResultsVo", null);
    this.voidedPackageCount = Integer.parseInt(spcontent.getPropertySafely("voidedPackageCount").toString());
  }
  
  public int getVoidedPackageCount()
  {
    return this.voidedPackageCount;
  }
  
  public void setVoidedPackageCount(int voidedPackageCount)
  {
    this.voidedPackageCount = voidedPackageCount;
  }
}
