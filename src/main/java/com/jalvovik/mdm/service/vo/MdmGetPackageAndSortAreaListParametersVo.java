/*
 * Parameter object for the mdmGetPackageAndSortAreaList request, with four optional values. Each
 * setter records its value for the matching getter and adds a property only when the value is not
 * null. Values left unset or set to null are therefore left out rather than sent as null.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetPackageAndSortAreaListParametersVo extends MdmSoapObject
        implements ValueObject {

    private static final String SORT_AREA_PROPERTY = "sortArea";

    private static final String STAGING_LOCATION_PROPERTY = "stagingLocation";

    private static final String EQUIPMENT_CODE_PROPERTY = "equipmentCode";

    private static final String LIST_TYPE_PROPERTY = "listType";

    private static final String METHOD_NAME = "mdmGetPackageAndSortAreaList";

    private String sortArea;

    private String stagingLocation;

    private String equipmentCode;

    private String listType;

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
        // A null argument still overwrites the field, so the getter returns null, but no property
        // is added.
        if (listType != null) {
            addProperty(LIST_TYPE_PROPERTY, listType);
        }
    }

    public MdmGetPackageAndSortAreaListParametersVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    public String getSortArea() {
        return sortArea;
    }

    public void setSortArea(String sortArea) {
        this.sortArea = sortArea;
        if (sortArea != null) {
            addProperty(SORT_AREA_PROPERTY, sortArea);
        }
    }

    public String getStagingLocation() {
        return stagingLocation;
    }

    public void setStagingLocation(String stagingLocation) {
        this.stagingLocation = stagingLocation;
        if (stagingLocation != null) {
            addProperty(STAGING_LOCATION_PROPERTY, stagingLocation);
        }
    }

    public String getEquipmentCode() {
        return equipmentCode;
    }

    public void setEquipmentCode(String equipmentCode) {
        this.equipmentCode = equipmentCode;
        // The same null rule applies: setEquipmentCode(null) sends nothing and leaves the getter
        // returning null, while setEquipmentCode("EQ1") also adds equipmentCode with the value
        // EQ1.
        if (equipmentCode != null) {
            addProperty(EQUIPMENT_CODE_PROPERTY, equipmentCode);
        }
    }

}
