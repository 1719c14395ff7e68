/*
 * Turns a check-sort-area SOAP reply into one MdmSortAreaTestDataVo tree. The constructor hands
 * the raw SoapObject to the superclass, then walks down through checkSortAreaResults and
 * sortAreaTestData. From there it reads the outer area's two codes and builds one child entry for
 * each remaining property. The result is kept in sortAreaTestDataVo, which the getter returns and
 * the setter can replace.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class MdmCheckSortAreaResponse extends MdmMessageResponse {

    private MdmSortAreaTestDataVo sortAreaTestDataVo;
    private static final String CHECK_SORT_AREA_RESULTS_PROPERTY = "checkSortAreaResults";
    private static final String SORT_AREA_TEST_DATA_PROPERTY = "sortAreaTestData";
    private static final String CURRENT_LOCATION_CODE_PROPERTY = "currentLocationCode";
    private static final String SORT_AREA_CODE_PROPERTY = "sortAreaCode";
    private static final String INNER_SORT_AREAS_PROPERTY = "innerSortAreas";


    /**
     * Building must come after super(soapObject) because it reads the inherited soapObject field,
     * which this constructor never assigns itself.
     */
    public MdmCheckSortAreaResponse(final SoapObject soapObject) {
        // call super class's constructor
        super(soapObject);

        // build check sort area results
        buildCheckSortAreaResponse();
    }

    private void buildCheckSortAreaResponse() {
        SoapObject mdmSortAreaTestDataSoapObject = (SoapObject) soapObject.getPropertySafely(CHECK_SORT_AREA_RESULTS_PROPERTY, null);

        mdmSortAreaTestDataSoapObject = (SoapObject) mdmSortAreaTestDataSoapObject.getPropertySafely(SORT_AREA_TEST_DATA_PROPERTY, null);
        // This local holds the currentLocationCode value and the next one holds the sortAreaCode
        // value; the setters below pass each to the setter with the matching key.
        final String currentSortAreaCode = mdmSortAreaTestDataSoapObject.getPropertySafelyAsString(CURRENT_LOCATION_CODE_PROPERTY, null);
        final String currentLocationCode = mdmSortAreaTestDataSoapObject.getPropertySafelyAsString(SORT_AREA_CODE_PROPERTY, null);

        sortAreaTestDataVo = new MdmSortAreaTestDataVo();

        sortAreaTestDataVo.setSortAreaCode(currentLocationCode);

        sortAreaTestDataVo.setCurrentLocationCode(currentSortAreaCode);

        // the first two properties are the outer sort area's own codes; the rest are inner sort areas
        final List<MdmSortAreaTestDataVo> innerSortAreaDatas = new ArrayList<MdmSortAreaTestDataVo>();
        // Properties are read by position, not by name, so each one from index 2 on must itself be
        // a SoapObject or the cast throws; with two or fewer properties the loop never runs and an
        // empty inner list is still set.
        for (int index=2; index <mdmSortAreaTestDataSoapObject.getPropertyCount(); index++) {
            // This local shadows the inherited soapObject field, so inside the loop the name means
            // the current child, not the whole reply.
            final SoapObject soapObject = (SoapObject) mdmSortAreaTestDataSoapObject.getProperty(index);
            final MdmSortAreaTestDataVo mdmSortAreaTestDataVo = new MdmSortAreaTestDataVo();
            mdmSortAreaTestDataVo.setCurrentLocationCode(soapObject.getPropertySafelyAsString(CURRENT_LOCATION_CODE_PROPERTY, null));
            mdmSortAreaTestDataVo.setSortAreaCode(soapObject.getPropertySafelyAsString(SORT_AREA_CODE_PROPERTY, null));
            innerSortAreaDatas.add(mdmSortAreaTestDataVo);
        }

        sortAreaTestDataVo.setInnerSortAreas(innerSortAreaDatas);

    }

    /**
     * @return the sortAreaTestDataVo
     */
    public MdmSortAreaTestDataVo getSortAreaTestDataVo() {
        return sortAreaTestDataVo;
    }
    /**
     * @param sortAreaTestDataVo the sortAreaTestDataVo to set
     */
    public void setSortAreaTestDataVo(final MdmSortAreaTestDataVo sortAreaTestDataVo) {
        this.sortAreaTestDataVo = sortAreaTestDataVo;
    }

}
