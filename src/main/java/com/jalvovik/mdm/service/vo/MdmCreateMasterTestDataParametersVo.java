/*
 * Builds the SOAP request for creating master test data. Each setter records its value in a field
 * and, when the value can be sent, adds it as a named property of this request object. The string
 * setters skip null values, so a null input is simply absent from the request, while the plain
 * boolean flags are always added. The staging-stop and allow-any-stop flags depend on the server
 * version from MdmVersionUtil: from 9.7.0 they are sent, and before that a true value throws while
 * false is dropped.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.service.MdmService;
import com.jalvovik.mdm.util.MdmVersionUtil;

/**
 * This class is responsible to hold parameter values for MDM create master test data.
 *
 */
public class MdmCreateMasterTestDataParametersVo extends MdmSoapObject implements ValueObject {
    private static final String METHOD_NAME = "mdmCreateMasterTestDataParametersVo";
    private static final String TABLE_NAME_PROPERTY = "tableName";
    private static final String KEY_VALUE_1_PROPERTY = "keyValue1";
    private static final String KEY_VALUE_2_PROPERTY = "keyValue2";
    private static final String SEQUENCE_PROPERTY = "sequence";
    private static final String IS_ACTIVE_PROPERTY = "isActive";
    private static final String IS_DO_NOT_VISIT_PROPERTY = "isDoNotVisit";
    private static final String IS_WAREHOUSE_PROPERTY = "isWarehouse";
    private static final String IS_STAGING_STOP_PROPERTY = "isStagingStop";
    private static final String ROUTE_IS_ALLOW_ANY_STOP_LOADED = "isRouteAllowAnyStopToBeLoaded";
    private static final String COLUMN_VALUES_PROPERTY = "columnValues";

    private String tableName;
    private String keyValue1;
    private String keyValue2;
    private String sequence;
    private boolean isActive;
    private boolean isWarehouse;
    private String columnValues;
    private String isDoNotVisit;
    private boolean isStagingStop;
    private boolean isRouteAllowAnyStopToBeLoaded;

    /**
     * Constructor.
     */
    public MdmCreateMasterTestDataParametersVo() {
        super(MdmCreateMasterTestDataParametersVo.METHOD_NAME);

        // remove namespace prefix
        namespace = "";
    }

    /**
     * Set the table name to create.
     *
     * @param tableName
     */
    public void setTableName(final String tableName) {
        this.tableName = tableName;
        // A null table name is still stored in the field but is not added as a property, so the
        // request simply lacks tableName.
        if (this.tableName != null) {
            addProperty(TABLE_NAME_PROPERTY, this.tableName);
        }
    }

    /**
     * Set the key value 1.
     *
     * @param keyValue1
     */
    public void setKeyValue1(final String keyValue1) {
        this.keyValue1 = keyValue1;
        if (this.keyValue1 != null) {
            addProperty(KEY_VALUE_1_PROPERTY, this.keyValue1);
        }
    }

    /**
     * Set the key value 2.
     *
     * @param keyValue2
     */
    public void setKeyValue2(final String keyValue2) {
        this.keyValue2 = keyValue2;
        if (this.keyValue2 != null) {
            addProperty(KEY_VALUE_2_PROPERTY, this.keyValue2);
        }

    }

    /**
     * Set the active flag.
     *
     * @param isActive
     */
    public void setActive(final boolean isActive) {
        this.isActive = isActive;
        // Unlike the string setters, the boolean flags are added on every call, so false is sent
        // as an explicit value.
        addProperty(IS_ACTIVE_PROPERTY, isActive);

    }

    /**
     * Set the sequence number.
     *
     * @param sequence
     */
    public void setSequence(final String sequence) {
        this.sequence = sequence;
        if (this.sequence != null) {
            addProperty(SEQUENCE_PROPERTY, this.sequence);
        }

    }

    /**
     * Set the warehouse flag.
     *
     * @param isWarehouse
     */
    public void setWarehouse(final boolean isWarehouse) {
        this.isWarehouse = isWarehouse;
        addProperty(IS_WAREHOUSE_PROPERTY, isWarehouse);
    }


    /**
     * Set the staging stop flag.
     * Since 9.7.0
     *
     * @param isStagingStop
     */
    public void setIsStagingStop(final boolean isStagingStop) {
        // The field is assigned before the version check, so it holds the value even when the call
        // goes on to throw.
        this.isStagingStop = isStagingStop;

        if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
            addProperty(IS_STAGING_STOP_PROPERTY, isStagingStop);
        } else {
            // Before 9.7.0 a false value is dropped without error and only true throws; for
            // example, setIsStagingStop(false) against an older server adds nothing.
            if (isStagingStop) {
                throw new RuntimeException("isCustomerPickup not supported before 9.7.0, Version:" + MdmService.getVersion());
            }
        }

    }

    /**
     * Set the routeAllowAnyStopToBeLoaded flag.
     * Since 9.7.0
     *
     * @param isRouteAllowAnyStopToBeLoaded
     */
    public void setRouteAllowAnyStopToBeLoaded(final boolean isRouteAllowAnyStopToBeLoaded) {
        this.isRouteAllowAnyStopToBeLoaded = isRouteAllowAnyStopToBeLoaded;

        // Same version gate as setIsStagingStop: from 9.7.0 the flag is sent whether it is true or
        // false.
        if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
            addProperty(ROUTE_IS_ALLOW_ANY_STOP_LOADED, isRouteAllowAnyStopToBeLoaded);
        } else {
            if (isRouteAllowAnyStopToBeLoaded) {
                throw new RuntimeException("routeAllowAnyStopLoaded not supported before 9.7.0, Version:" + MdmService.getVersion());
            }
        }

    }

    /**
     * Set the column values including the key values.
     *
     * @param columnValues
     */
    public void setColumnValues(final String columnValues) {
        this.columnValues = columnValues;
        // columnValues is sent as one string, exactly as given; this class does not split or check
        // it.
        if (this.columnValues != null) {
            addProperty(COLUMN_VALUES_PROPERTY, this.columnValues);
        }
    }

    /**
     * Set the do not visit flag.
     *
     * @param isDoNotVisit
     */
    public void setIsDoNotVisit(final String isDoNotVisit) {
        this.isDoNotVisit = isDoNotVisit;
        // isDoNotVisit is a String, not a boolean, so it follows the null-skipping rule of the
        // string setters instead of always being sent.
        if (this.isDoNotVisit != null) {
            addProperty(IS_DO_NOT_VISIT_PROPERTY, this.isDoNotVisit);
        }

    }
}
