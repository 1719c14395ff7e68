package com.jalvovik.mdm.service.vo;

/**
 * A route assigned to a sort area (getAssignments).
 */
public class MdmRouteVo {

    private String routeCode;
    private String desc1;
    private String desc2;

    /**
     * @return the route code
     */
    public String getRouteCode() {
        return routeCode;
    }

    /**
     * @param routeCode the route code
     */
    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    /**
     * @return the first description
     */
    public String getDesc1() {
        return desc1;
    }

    /**
     * @param desc1 the first description
     */
    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    /**
     * @param desc2 the second description
     */
    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }
}
