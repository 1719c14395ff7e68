package com.jalvovik.mdm.db.vo;

/**
 * One row of the customer table.
 */
public class MdmCustomerVo extends MdmBaseValueObject {

    private String customerCode;
    private String desc1;
    private String desc2;

    /**
     * @return customer code (column customer_code, the key)
     */
    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    /**
     * @return first description (column desc1)
     */
    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    /**
     * @return second description (column desc2)
     */
    public String getDesc2() {
        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }
}
