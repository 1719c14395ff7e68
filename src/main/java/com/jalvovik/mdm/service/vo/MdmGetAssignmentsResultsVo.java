/*
 * Holds assignment results: a list of stop assignments plus sort area, location, stop code and a
 * route assignment, with no SOAP handling of its own. The list can be filled all at once by
 * setStopAssignments or one entry at a time by addAssignments.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

public class MdmGetAssignmentsResultsVo {

    public static final String GET_ASSIGNMENTS_RESULTS_PROPERTY = "getAssignmentResults";
    
    private List<MdmStopVo> stopAssignments;
    
    private String sortArea;
    
    private String location;
    
    private String stopCode;
    
    private MdmRouteVo routeAssignment;

    /**
     * Returns the list itself, not a copy, or null if neither setStopAssignments nor
     * addAssignments has run.
     */
    public List<MdmStopVo> getStopAssignments() {
        return stopAssignments;
    }

    public void setStopAssignments(List<MdmStopVo> stopAssignments) {
        this.stopAssignments = stopAssignments;
    }
    
    public void addAssignments(MdmStopVo stopAssignment){
        // The list is created on the first add. After setStopAssignments(null), a fresh list is
        // started; after setStopAssignments(someList), entries are appended into the caller's own
        // list.
        if(null == stopAssignments){
            stopAssignments = new ArrayList<MdmStopVo>();
        }
        stopAssignments.add(stopAssignment);
    }

    public String getSortArea() {
        return sortArea;
    }

    public void setSortArea(String sortArea) {
        this.sortArea = sortArea;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStopCode() {
        return stopCode;
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    public MdmRouteVo getRouteAssignment() {
        return routeAssignment;
    }

    public void setRouteAssignment(MdmRouteVo routeAssignment) {
        this.routeAssignment = routeAssignment;
    }

}
