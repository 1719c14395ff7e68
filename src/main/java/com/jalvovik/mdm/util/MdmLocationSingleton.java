/*
 * Keeps the last known longitude, latitude and fix time, plus a flag for whether the Play Services
 * error was shown, in one shared instance created when the class loads and reached through
 * getInstance.
 */
package com.jalvovik.mdm.util;

/**
 * Singleton to hold user's location information
 */
public class MdmLocationSingleton {
  private static MdmLocationSingleton ourInstance = new MdmLocationSingleton();

  private String locationLongitude = "";
  private String locationLatitude = "";
  /**
   * Zero until setLocationTime is called.
   */
  private long locationTime;
  private boolean playServicesErrorShown = false;

  private MdmLocationSingleton() {
  }

  public static MdmLocationSingleton getInstance() {
    return ourInstance;
  }

  public String getLocationLongitude() {
    // The setters accept null, so the getters map it back to "" and callers never receive null.
    if (locationLongitude == null) {
      return "";
    }

    return locationLongitude;
  }

  public void setLocationLongitude(String locationLongitude) {
    this.locationLongitude = locationLongitude;
  }

  public String getLocationLatitude() {
    if (locationLatitude == null) {
      return "";
    }

    return locationLatitude;
  }

  public void setLocationLatitude(String locationLatitude) {
    this.locationLatitude = locationLatitude;
  }

  public long getLocationTime() {
    return locationTime;
  }

  public void setLocationTime(long locationTime) {
    this.locationTime = locationTime;
  }

  public boolean isPlayServicesErrorShown() {
    return playServicesErrorShown;
  }

  public void setPlayServicesErrorShown(boolean playServicesErrorShown) {
    this.playServicesErrorShown = playServicesErrorShown;
  }
}
