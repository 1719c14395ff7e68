package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Parses getSortCountDataResults into sort count entries plus the optional defaultTouchMode value.
 * The results stay null unless the status is SUCCESS and that element is present.
 */
public class GetSortCountDataResponse extends MdmMessageResponse {

    /** The sortCountData property. */
    private static final String SORT_COUNT_DATA_RESULTS_PROPERTY = "getSortCountDataResults";

    /** Value of the defaultTouchMode tag in the response, if present */
    private String enabledDefaultTouchMode;

    private static final String DEFAULT_TOUCH_MODE = "defaultTouchMode";

    /** contains all default sort count data */
    private MdmSortCountDataResultsVo sortCountDataResults;

    /**
     * Constructor.
     * 
     * @param soapObject
     */
    public GetSortCountDataResponse(SoapObject soapObject) {
        super(soapObject);
        // This relies on the status and this.soapObject that the superclass constructor sets.
        buildMdmSortCountDataResultsVo();
    }

    /**
     * Return the value of the defaultTouchMode tag in the response, or null if absent
     * @return enabledDefaultTouchMode
     */
    public String getDefaultTouchMode() {
        // This is null when the tag is missing or the status was not SUCCESS.
        return enabledDefaultTouchMode;
    }

    /**
     * Return the default sort count data
     * 
     * @return sortCountDataResults
     */
    public MdmSortCountDataResultsVo getSortCountDataResults() {
        return sortCountDataResults;
    }

    /**
     * @param sortCountDataResults the sortCountDataResults to set
     */
    public void setSortCountDataResults(MdmSortCountDataResultsVo sortCountDataResults) {
        this.sortCountDataResults = sortCountDataResults;
    }

    /**
     * Builds the getSortCountDataResults result details response.
     */
    private void buildMdmSortCountDataResultsVo() {
        if (MdmMessageResponse.SUCCESS.equals(getStatus().getCode())) {
            // The null default means a missing results element leaves sortCountDataResults null
            // instead of failing.
            SoapObject soapObject = (SoapObject) this.soapObject.
                getPropertySafely(SORT_COUNT_DATA_RESULTS_PROPERTY, null);

            if (soapObject != null) {
                // This must be created before buildSortCountDataResultsVo, which calls
                // setSortCountData on it.
                sortCountDataResults = new MdmSortCountDataResultsVo();
                buildSortCountDataResultsVo(soapObject);
            }
        }
    }

    /**
     * Fills in the mdmSortCountDataResultsVo objects.
     * 
     * @param soapObject SortCountDataResults SoapObject as it is returned from the webs server
     */
    private void buildSortCountDataResultsVo(SoapObject soapObject) {

        if (soapObject != null) {
            List<MdmSortCountDataVo> sortCountData = new ArrayList<MdmSortCountDataVo>();

            // parse data request response and store in array of sortCountData
            int propertyCount = soapObject.getPropertyCount();
            for (int i = 0; i < propertyCount; i++) {
                // Only complex children are entries. Primitive children such as defaultTouchMode
                // are skipped here and read by name below.
                if (soapObject.getProperty(i) instanceof SoapObject) {
                    SoapObject sortCountDataSoapObj = (SoapObject) soapObject.getProperty(i);

                    // Initialize a 'MdmSortCountDataVo' object and add it to the 'sortCountData' List
                    MdmSortCountDataVo mdmSortCountDataVo = new MdmSortCountDataVo();
                    // assignments may repeat within an entry and every occurrence is kept in
                    // order. For the other fields a repeated name keeps the last value.
                    ArrayList<String> assignments = new ArrayList<>();

                    int propertyIndex = sortCountDataSoapObj.getPropertyCount();
                    for (int j = 0; j < propertyIndex; j++) {
                        PropertyInfo property = new PropertyInfo();
                        sortCountDataSoapObj.getPropertyInfo(j, property);

                        if (property.getName().equals("locationCode")) {
                            mdmSortCountDataVo.setSortLocationCode(property.getValue().toString());
                        }
                        if (property.getName().equals("assignments")) {
                            assignments.add(property.getValue().toString());
                        }
                        if (property.getName().equals("sortCountSequence")) {
                            mdmSortCountDataVo.setSortCountSequence(property.getValue().toString());
                        }
                        if (property.getName().equals("totalPackages")) {
                            mdmSortCountDataVo.setNumberOfPackages(property.getValue().toString());
                        }
                        if (property.getName().equals("totalSortAreas")) {
                            mdmSortCountDataVo.setNumberOfSortAreas(property.getValue().toString());
                        }
                        if (property.getName().equals("stopCode")) {
                            mdmSortCountDataVo.setStopCode(property.getValue().toString());
                        }
                        if (property.getName().equals("sortAreaCode")) {
                            mdmSortCountDataVo.setSortAreaCode(property.getValue().toString());
                        }
                        if (property.getName().equals("isSortArea")) {
                            mdmSortCountDataVo.setIsSortArea(property.getValue().toString());
                        }
                        if (property.getName().equals("isStopLocation")) {
                            mdmSortCountDataVo.setIsStopLocation((property.getValue().toString()));
                        }
                    }

                    mdmSortCountDataVo.setAssignments(assignments);
                    sortCountData.add(mdmSortCountDataVo);
                }
            }

            // When the defaultTouchMode tag is missing, the lookup by name throws. The exception
            // is swallowed and enabledDefaultTouchMode stays null.
            try {
                enabledDefaultTouchMode = soapObject.getProperty(DEFAULT_TOUCH_MODE).toString();
            } catch (RuntimeException ex) {
                //the response does not have the defaultTouchMode tag
                //ignore and continue
            }
            // An empty list is set when there are no complex children, so callers get an empty
            // list rather than null.
            sortCountDataResults.setSortCountData(sortCountData);
        }
    }
}
