/*
 * Holds the load summary for one vehicle as five text values, each stored and returned unchanged
 * by a plain getter and setter. There is no constructor, so every value is null until its setter
 * runs. The public constants give each value's key name, spelled exactly like its field, for code
 * that looks values up by name.
 */
package com.jalvovik.mdm.service.vo;

public class MdmVehicleLoadVo
  implements ValueObject
{
  /**
   * Each key string equals its field name, e.g. "routeCode" for routeCode, so renaming a field
   * without its constant breaks name-based lookups.
   */
  public static final String VEHICLE_CODE_PROPERTY = "vehicleCode";
  public static final String ROUTE_CODE_PROPERTY = "routeCode";
  public static final String NUM_OF_UNSORTED_PACKAGES_PROPERTY = "numberOfUnsortedPackages";
  public static final String NUM_OF_SORT_AREAS_PROPERTY = "numberOfSortAreas";
  public static final String VEHICLE_LOAD_SEQUENCE_PROPERTY = "vehicleLoadSequence";
  private String vehicleCode;
  private String routeCode;
  /**
   * Counts and the sequence are kept as strings, so "12" stays text here and any parsing or range
   * check is left to the caller.
   */
  private String numberOfUnsortedPackages;
  private String numberOfSortAreas;
  private String vehicleLoadSequence;
  
  public String getVehicleCode()
  {
    return this.vehicleCode;
  }
  
  public void setVehicleCode(String vehicleCode)
  {
    this.vehicleCode = vehicleCode;
  }
  
  public String getRouteCode()
  {
    return this.routeCode;
  }
  
  public void setRouteCode(String routeCode)
  {
    this.routeCode = routeCode;
  }
  
  public String getNumberOfUnsortedPackages()
  {
    return this.numberOfUnsortedPackages;
  }
  
  public void setNumberOfUnsortedPackages(String numberOfUnsortedPackages)
  {
    this.numberOfUnsortedPackages = numberOfUnsortedPackages;
  }
  
  public String getNumberOfSortAreas()
  {
    return this.numberOfSortAreas;
  }
  
  public void setNumberOfSortAreas(String numberOfSortAreas)
  {
    this.numberOfSortAreas = numberOfSortAreas;
  }
  
  public String getVehicleLoadSequence()
  {
    return this.vehicleLoadSequence;
  }
  
  public void setVehicleLoadSequence(String vehicleLoadSequence)
  {
    this.vehicleLoadSequence = vehicleLoadSequence;
  }
}
