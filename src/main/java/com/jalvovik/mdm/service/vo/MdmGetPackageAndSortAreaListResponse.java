/*
 * Turns the package-and-sort-area-list response into an MdmGetPackageAndSortAreaListResultsVo. The
 * superclass constructor runs first so the status and soapObject are ready. The private builder
 * then reads the getPackageAndSortAreaListResults child and converts each of its properties into
 * one MdmGetPackageAndSortAreaListVo. The finished result is exposed through
 * getGetPackageAndSortAreaListResult.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmGetPackageAndSortAreaListResponse extends MdmMessageResponse {

    private static final String GET_PACKAGE_SORTAREA_PROPERTY = "getPackageAndSortAreaListResults";

    private MdmGetPackageAndSortAreaListResultsVo getPackageAndSortAreaListResult;

    public MdmGetPackageAndSortAreaListResponse(SoapObject soapObject) {
        super(soapObject);
        
        getPackageAndSortAreaListResult();
    }

    private void getPackageAndSortAreaListResult(){
        // If the status is not SUCCESS or the child is absent, nothing is built, and
        // getGetPackageAndSortAreaListResult returns null.
        if (SUCCESS.equals(getStatus().getCode())) {
            SoapObject packageAndSortAreaStatusObject = (SoapObject) soapObject
                    .getPropertySafely(GET_PACKAGE_SORTAREA_PROPERTY, null);

            if (packageAndSortAreaStatusObject != null) {
                MdmGetPackageAndSortAreaListResultsVo mdmGetPackageAndSortAreaListResults = new MdmGetPackageAndSortAreaListResultsVo();
            
                MdmGetPackageAndSortAreaListVo mdmGetPackageAndSortAreaListVo = new MdmGetPackageAndSortAreaListVo();
                
                // The array is sized to the child's property count, so each property becomes one
                // entry at the same index. With zero properties, the result holds an empty array
                // rather than null.
                MdmGetPackageAndSortAreaListVo[] mdmGetPackageAndSortAreaListData = new MdmGetPackageAndSortAreaListVo[packageAndSortAreaStatusObject.getPropertyCount()];
                
                for(int i=0; i< packageAndSortAreaStatusObject.getPropertyCount(); i++){
                    // Each property must itself be a SoapObject; a primitive value here makes the
                    // cast throw ClassCastException out of the constructor.
                    SoapObject packageAndSortAreaSoapObject = (SoapObject)packageAndSortAreaStatusObject.getProperty(i);
                    
                    mdmGetPackageAndSortAreaListVo = new MdmGetPackageAndSortAreaListVo();
                
                    mdmGetPackageAndSortAreaListVo.setTrackingNumberOrSortAreaCode(packageAndSortAreaSoapObject.getPrimitivePropertySafelyAsString(MdmGetPackageAndSortAreaListVo.TRACKING_NUMBER_OR_SORT_AREA_CODE_PROPERTY));
                    
                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
                    // other text, or null, gives false.
                    mdmGetPackageAndSortAreaListVo.setSortArea(Boolean.parseBoolean(packageAndSortAreaSoapObject.getPrimitivePropertySafelyAsString(MdmGetPackageAndSortAreaListVo.IS_SORTAREA_PROPERTY)));
                    
                    mdmGetPackageAndSortAreaListData[i] = mdmGetPackageAndSortAreaListVo;
                }
                
                mdmGetPackageAndSortAreaListResults.setPackageOrSortAreaListData(mdmGetPackageAndSortAreaListData);
                
                setGetPackageAndSortAreaListResult(mdmGetPackageAndSortAreaListResults);
            }
        }
    }
    
    public MdmGetPackageAndSortAreaListResultsVo getGetPackageAndSortAreaListResult() {
        return getPackageAndSortAreaListResult;
    }

    public void setGetPackageAndSortAreaListResult(
            MdmGetPackageAndSortAreaListResultsVo getPackageAndSortAreaListResult) {
        this.getPackageAndSortAreaListResult = getPackageAndSortAreaListResult;
    }
}
