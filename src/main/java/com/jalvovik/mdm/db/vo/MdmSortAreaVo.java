/*
 * Holds one sort area: its code, an optional outer sort area code, int flags and two counts.
 * Constants name the sort_area table and its columns.
 */
package com.jalvovik.mdm.db.vo;

/**
 * The domain object for SortArea
 */
@SuppressWarnings("serial")
public class MdmSortAreaVo extends MdmBaseValueObject {

    public static final String KEY_SORT_AREA_CODE = "sort_area_code";
    /**
     * Most column values carry a column_ prefix, but outer_sort_area_code and is_inner_sort_area
     * do not, so the constant names do not predict the strings.
     */
    public static final String COLUMN_IS_OUTER_SORT_AREA = "column_is_outer_sort_area";
    public static final String COLUMN_IS_UNDO = "column_is_undo";
    public static final String COLUMN_IS_DELIVERED = "column_is_delivered";
    public static final String COLUMN_CURRENT_STOP = "column_current_stop";
    public static final String COLUMN_IS_FOR_MULTIPLE_STOPS = "column_is_for_multiple_stops";
    public static final String COLUMN_OUTER_SORT_AREA_CODE = "outer_sort_area_code";
    public static final String COLUMN_DATA_ENTRY_METHOD = "column_data_entry_method";
    public static final String COLUMN_METHOD_OF_DELIVERY = "column_method_of_delivery";
    public static final String COLUMN_IS_INNER_SORT_AREA = "is_inner_sort_area";
    /**
     * This DELIVERED_BY_SORT_AREA is a String, unlike the int constant of the same name in
     * MdmPackageVo; the two are not interchangeable.
     */
    public static final String DELIVERED_BY_SORT_AREA = "delivered_by_sort_area";

    /**
     * Name to identify sort area table.
     */
    public static final String TABLE_SORT_AREA = "sort_area";

    private String code;
    private String outerSortAreaCode;
    /**
     * The is-prefixed fields are int values, not booleans; their setters store any int unchecked.
     */
    private int isOuterSortArea;
    private int isInnerSortArea;
    private int isReconciled;
    private int isUndo;
    private int isDelivered;
    /**
     * Unlike the flags, numberOfPackages and numberInnerSortAreas are counts and have no column
     * constant above.
     */
    private int numberOfPackages;
    private int numberInnerSortAreas;
    private int isForMultipleStops;
    private String currentStop;
    private String dataEntryMethod;
    private String methodOfDelivery;

    public int getIsForMultipleStops() {
        return isForMultipleStops;
    }

    public void setIsForMultipleStops(int isForMultipleStops) {
        this.isForMultipleStops = isForMultipleStops;
    }

    public String getMethodOfDelivery() {
        return methodOfDelivery;
    }

    public void setMethodOfDelivery(String methodOfDelivery) {
        this.methodOfDelivery = methodOfDelivery;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOuterSortAreaCode() {
        return outerSortAreaCode;
    }

    /**
     * outerSortAreaCode holds the code of another sort area, matching the outer_sort_area_code
     * column.
     */
    public void setOuterSortAreaCode(String outerSortAreaCode) {
        this.outerSortAreaCode = outerSortAreaCode;
    }

    public String getDataEntryMethod() {
        return dataEntryMethod;
    }

    public void setDataEntryMethod(String dataEntryMethod) {
        this.dataEntryMethod = dataEntryMethod;
    }

    public int getIsUndo() {
        return isUndo;
    }

    public void setIsUndo(int isUndo) {
        this.isUndo = isUndo;
    }

    public int getIsDelivered() {
        return isDelivered;
    }

    public void setIsDelivered(int isDelivered) {
        this.isDelivered = isDelivered;
    }

    public int getNumberOfPackages() {
        return numberOfPackages;
    }

    public void setNumberOfPackages(int numberOfPackages) {
        this.numberOfPackages = numberOfPackages;
    }

    public int getNumberInnerSortAreas() {
        return numberInnerSortAreas;
    }

    public void setNumberInnerSortAreas(int numberInnerSortAreas) {
        this.numberInnerSortAreas = numberInnerSortAreas;
    }

    public int getIsOuterSortArea() {
        return isOuterSortArea;
    }

    public void setIsOuterSortArea(int isOuterSortArea) {
        this.isOuterSortArea = isOuterSortArea;
    }

    public int getIsInnerSortArea() {
        return isInnerSortArea;
    }

    public void setIsInnerSortArea(int isInnerSortArea) {
        this.isInnerSortArea = isInnerSortArea;
    }

    public String getCurrentStop() {
        return currentStop;
    }

    /**
     * This stop is held separately from any package's current stop; setting it changes no package.
     */
    public void setCurrentStop(String currentStop) {
        this.currentStop = currentStop;
    }

}
