/*
 * Holds one service type row: a code, two descriptions and a service time. It carries two sets of
 * constants, one naming the table columns and one naming the bean properties of the same values.
 */
package com.jalvovik.mdm.db.vo;

/**
 * Contains details of Service Type
 *
 */
@SuppressWarnings("serial")
public class MdmServiceTypeVo extends MdmBaseValueObject {

    /**
     * Each column constant pairs with the PROPERTY_ constant below it, for example desc_1 with
     * desc1, so the stored column and the Java property can be matched by position.
     */
    public static final String KEY_SERVICE_TYPE_CODE = "service_type_code";
    public static final String COLUMN_DESC_1 = "desc_1";
    public static final String COLUMN_DESC_2 = "desc_2";
    public static final String COLUMN_SERVICE_TIME_HOURS = "service_time_hours";

    public static final String PROPERTY_SERVICE_TYPE_CODE = "serviceTypeCode";
    public static final String PROPERTY_DESC_1 = "desc1";
    public static final String PROPERTY_DESC_2 = "desc2";
    public static final String PROPERTY_SERVICE_TIME_HOURS = "serviceTimeHours";

    /**
     * Name to identify service type table.
     */
    public static final String TABLE_SERVICE_TYPE = "service_type";

    private String serviceTypeCode;
    private String desc1;
    private String desc2;
    /**
     * Service time hours is held as a String; parsing it into a number is left to callers.
     */
    private String serviceTimeHours;

    public String getServiceTypeCode() {
        return serviceTypeCode;
    }

    public void setServiceTypeCode(String serviceTypeCode) {
        this.serviceTypeCode = serviceTypeCode;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public String getServiceTimeHours() {
        return serviceTimeHours;
    }

    public void setServiceTimeHours(String serviceTimeHours) {
        this.serviceTimeHours = serviceTimeHours;
    }


}
