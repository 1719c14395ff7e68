package com.jalvovik.mdm.util;

import com.jalvovik.mdm.service.MdmGetVersionService;
import com.jalvovik.mdm.service.MdmService;
import com.jalvovik.mdm.service.vo.GetVersion;
import com.jalvovik.mdm.service.vo.GetVersionResponse;
import com.jalvovik.mdm.service.vo.VersionVo;

/**
 * Feature checks against the server version held by MdmService. Every check returns false while
 * that version is unset.
 */
public class MdmVersionUtil {

  // The current version
  public static VersionVo currentVersion = new VersionVo(9, 9, 0, 0);

  // The version just after the current
  public static VersionVo nextVersion = new VersionVo(9, 10, 0, 0);

  // The oldest compatible version
  public static VersionVo previousVersion = new VersionVo(9, 7, 0, 0);

  /**
   * This method determines if the REST version is compatible.
   * 
   * @return <code>true</code> if version within previous and next (inclusive on the previous and exclusive on the next).
   */
  public static boolean isCompatibleVersion() {
    // if version is null, that means it hasn't been set
    if (MdmService.getVersion() == null) {
      // An unset version counts as incompatible, the same as a version out of range.
      return false;
    }

    // If version is greater than or equal to previous version
    if (MdmService.getVersion().compareTo(previousVersion) >= 0) {

      // Return true if version is less than next version
      if (MdmService.getVersion().compareTo(nextVersion) < 0) {
        return true;
      }
    }

    // Return false because version not within previous and next version
    return false;
  }

  /**
   * This method checks if the REST version is greater than 9.2.1.
   * 
   * @return <code>true</code> if greater than 9.2.1.
   */
  public static boolean isGreaterThan921() {

    // if version is null, that means it hasn't been set
    if (MdmService.getVersion() == null) {
      return false;
    }

    // 921
    VersionVo version = new VersionVo(9, 2, 1, 0);

    // If version is greater than 9.2.1 version
    if (MdmService.getVersion().compareTo(version) > 0) {
      return true;
    } else {
      return false;
    }

  }

  /**
   * This method checks if the REST version is greater than or equal to 9.3.1.
   * 
   * @return <code>true</code> if greater than or equal to 9.3.1.
   */
  public static boolean isGreaterThanOrEqualTo931() {

    // if version is null, that means it hasn't been set
    if (MdmService.getVersion() == null) {
      return false;
    }

    // 931
    VersionVo version = new VersionVo(9, 3, 1, 0);

    // If version is greater than or equal to 9.3.1 version
    if (MdmService.getVersion().compareTo(version) >= 0) {
      return true;
    } else {
      return false;
    }

  }

  /**
   * This method checks if the REST version is greater than or equal to 9.4.0.
   * 
   * @return <code>true</code> if greater than or equal to 9.4.0.
   */
  public static boolean isGreaterThanOrEqualTo940() {

    // if version is null, that means it hasn't been set
    if (MdmService.getVersion() == null) {
      return false;
    }

    // 940
    VersionVo version = new VersionVo(9, 4, 0, 0);

    // If version is greater than or equal to 9.4.0 version
    if (MdmService.getVersion().compareTo(version) >= 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * This method checks if the REST version is greater than or equal to 9.5.0.
   *
   * @return <code>true</code> if greater than or equal to 9.5.0.
   */
  public static boolean isGreaterThanOrEqualTo950() {

    // if version is null, that means it hasn't been set
    if (MdmService.getVersion() == null) {
      return false;
    }

    // 950
    VersionVo version = new VersionVo(9, 5, 0, 0);

    boolean result = false;

    // If version is greater than or equal to 9.5.0 version
    if (MdmService.getVersion().compareTo(version) >= 0) {
      result = true;
    }

    return result;
  }

  /**
   * This method checks if the REST version is greater than or equal to 9.6.0.
   *
   * @return <code>true</code> if greater than or equal to 9.6.0.
   */
  public static boolean isGreaterThanOrEqualTo960() {

    // if version is null, that means it hasn't been set
    if (MdmService.getVersion() == null) {
      return false;
    }

    // 960
    VersionVo version = new VersionVo(9, 6, 0, 0);

    boolean result = false;

    // If version is greater than or equal to 9.6.0 version
    if (MdmService.getVersion().compareTo(version) >= 0) {
      result = true;
    }

    return result;
  }

    /**
     * This method checks if the REST version is greater than or equal to 9.7.0.
     *
     * @return <code>true</code> if greater than or equal to 9.7.0.
     */
  public static boolean isGreaterThanOrEqualTo970() {

      // if version is null, that means it hasn't been set
      if (MdmService.getVersion() == null) {
          return false;
      }

      // 970
      VersionVo version = new VersionVo(9, 7, 0, 0);

      boolean result = false;

      // If version is greater than or equal to 9.7.0 version
      if (MdmService.getVersion().compareTo(version) >= 0) {
        result = true;
      }

      return result;
  }

    /**
     * This method checks if the REST version is greater than or equal to 9.8.0.
     *
     * @return <code>true</code> if greater than or equal to 9.8.0.
     */
  public static boolean isGreaterThanOrEqualTo980() {

      // if version is null, that means it hasn't been set
      if (MdmService.getVersion() == null) {
          return false;
      }

      // 980
      VersionVo version = new VersionVo(9, 8, 0, 0);

      boolean result = false;

      // If version is greater than or equal to 9.8.0 version
      if (MdmService.getVersion().compareTo(version) >= 0) {
        result = true;
      }

      return result;
    }

    /**
     * This method checks if the REST version is greater than or equal to 9.9.0.
     *
     * @return <code>true</code> if greater than or equal to 9.9.0.
     */
  public static boolean isGreaterThanOrEqualTo990() {

      // if version is null, that means it hasn't been set
      if (MdmService.getVersion() == null) {
          return false;
      }

      // 990
      VersionVo version = new VersionVo(9, 9, 0, 0);

      boolean result = false;

      // If version is greater than or equal to 9.9.0 version
      if (MdmService.getVersion().compareTo(version) >= 0) {
        result = true;
      }

      return result;
    }

    /**
   *  This method is used for retrieving MDM version from the server for automated tests
   */
  public static void getVersionFromServerForAutomatedTests() {
    // Get the version
    GetVersion version = new GetVersion(null);
    MdmGetVersionService connection = new MdmGetVersionService();
    GetVersionResponse response = null;

    try {
      // The request is built with a null argument, and the service is expected to fill in the
      // rest.
      response = connection.getVersion(version);
    } catch (Exception e1) {
      // Any failure clears the stored version, so every check in this class then returns false.
      MdmService.setVersion(null);
      return;
    }

    // See if the call succeeded
    if (response != null) {
      // Get the version vo
      VersionVo vo = response.getVersionVo();

      // A null response leaves the earlier version in place, unlike the exception path. A response
      // with a null VersionVo also clears the version.
      MdmService.setVersion(vo);

    }
  }

  /**
   * This method checks if the REST version is greater than or equal to 9.7.1.
   *
   * @return <code>true</code> if greater than or equal to 9.7.1.
   */
  public static boolean isGreaterThanOrEqualTo971() {

    // if version is null, that means it hasn't been set
    if (MdmService.getVersion() == null) {
      return false;
    }

    // 971
    VersionVo version = new VersionVo(9, 7, 1, 0);

    boolean result = false;

    // If version is greater than or equal to 9.7.1 version
    if (MdmService.getVersion().compareTo(version) >= 0) {
      result = true;
    }

    return result;
  }
}
