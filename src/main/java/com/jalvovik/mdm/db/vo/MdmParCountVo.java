/*
 * Holds one row of the par_count table: an id, a stop code, an item label and an inventory count,
 * with constants naming the table and its columns.
 */
package com.jalvovik.mdm.db.vo;

/**
 * Contains details about Par Count
 *
 */
@SuppressWarnings("serial")
public class MdmParCountVo extends MdmBaseValueObject {

    public static final String KEY_ID = "id";
    public static final String COLUMN_STOP_CODE = "stop_code";
    public static final String COLUMN_ITEM_LABEL = "item_label";
    public static final String COLUMN_INVENTORY_COUNT = "inventory_count";

    public static final String TABLE_PAR_COUNT = "par_count";

    private long id;
    private String stopCode;
    private String itemLabel;
    /**
     * The inventory count is kept as a String, not a number, so callers must parse it before doing
     * arithmetic.
     */
    private String inventoryCount;

    /**
     * Identifier of the table entry
     *
     * @return id
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStopCode() {
        return stopCode;
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    public String getInventoryCount() {
        return inventoryCount;
    }

    public void setInventoryCount(String inventoryCount) {
        this.inventoryCount = inventoryCount;
    }
}
