/*
 * Builds lists of stop, package, package item, customer and route info value objects from
 * tab-separated demo files, with one reader method per table. Each reader forms a file name from
 * the run and a table key, opens the external copy if it exists and otherwise the asset of that
 * name, and treats the first line as a header. It then maps the columns of each later non-blank
 * line by fixed index. Failures end the read rather than reach the caller, so a missing file, a
 * short row or an unparseable number returns only the rows built before it, possibly none.
 * stopDemoDataExists tests for the same stop file the stop reader opens when not reading the
 * reference file.
 */
package com.jalvovik.mdm.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.db.vo.MdmCustomerVo;
import com.jalvovik.mdm.db.vo.MdmPackageItemVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.service.vo.MdmRouteInfoResultsVo;
import com.jalvovik.mdm.service.vo.MdmVehicleStopVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Loads tab-separated demo rows for a run. A file under JALVOVIK_PATH with the same relative path
 * takes precedence over the bundled asset. For example, run "3" gives "demo/3_stop.txt".
 */
public class MdmDemoDataReader {
  // Sub folder name for demo data file
  private static final String DEMO_DATA_FOLDER = "demo/";
  // File extension
  private static final String FILE_EXT = "txt";
  // Stop table key
  private static final String STOP_TABLE_KEY = "_stop.";
  // Reference stop table key
  private static final String REF_STOP_TABLE_KEY = "reference_stop.";
  // Package table key
  private static final String PACKAGE_TABLE_KEY = "_package.";
  // Package Item table key
  private static final String PACKAGE_ITEM_TABLE_KEY = "_package_item.";
  // Customer table key
  private static final String CUSTOMER_TABLE_KEY = "_customer.";
  // Route info table key
  private static final String ROUTE_INFO_TABLE_KEY = "_route_info.";
  // Delimiter
  private static final String DELIMITER = "\t";

  /**
   * Check if stop demo data exists for a particular run
   * 
   * @param context the context
   * @param run the run number
   * @return true if the stop demo data exists
   */
  public static boolean stopDemoDataExists(Context context, String run) {
    boolean result = false;

    // Same name getStopDemoData builds when reference is false, so true here means that call has a
    // file to open; run "3" gives "demo/3_stop.txt" in both.
    String fileName = DEMO_DATA_FOLDER + run + STOP_TABLE_KEY + FILE_EXT;
    String demoDataFilePath = MdmBaseActivity.JALVOVIK_PATH + "/" + fileName;
    File demoDataFile = new File(demoDataFilePath);

    AssetManager am = context.getAssets();

    try {
      if (demoDataFile.exists()) {
        // if file exists
        result = true;
      } else {
        // check asset folder
        am.open(fileName).close();
        // Reached only if the asset opened without throwing; the stream is closed at once because
        // only its existence matters.
        result = true;
      }
    } catch (Exception e) {
      // AssetManager.open throws IOException for a missing asset, which lands here; any other
      // exception is also reported as absent.
      result = false;
    }

    return result;
  }

  /**
   * Read stop demo data from flat file
   * 
   * @param context the context
   * @param run the run number
   * @param reference true to read the reference stop file instead of the run's stop file
   * @return ArrayList of vehicle stops
   */
  public static ArrayList<MdmVehicleStopVo> getStopDemoData(Context context, String run, boolean reference) {
    // Returned even when nothing could be read, so callers get an empty list rather than null for
    // a missing file.
    ArrayList<MdmVehicleStopVo> vehicleStopList = new ArrayList<MdmVehicleStopVo>();

    AssetManager am = context.getAssets();
    BufferedReader reader = null;

    String fileName;
    // The reference file has no run prefix, so run is ignored when reference is true and every run
    // reads "demo/reference_stop.txt".
    if (reference) {
      fileName = DEMO_DATA_FOLDER + REF_STOP_TABLE_KEY + FILE_EXT;
    } else {
      fileName = DEMO_DATA_FOLDER + run + STOP_TABLE_KEY + FILE_EXT;
    }

    String demoDataFilePath = MdmBaseActivity.JALVOVIK_PATH + "/" + fileName;
    File demoDataFile = new File(demoDataFilePath);

    int currRowIndex = 0;
    try {

      // If neither the external file nor the asset exists, am.open throws before reader is
      // assigned, and the empty list is returned.
      if (demoDataFile.exists()) {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(demoDataFilePath)));
      } else {
        reader = new BufferedReader(new InputStreamReader(am.open(fileName)));
      }

      String line = null;

      // read each line
      while ((line = reader.readLine()) != null) {

        // Ignore header row
        if (currRowIndex == 0) {
          // The counter only moves off zero here, so after the first line it stays 1 and every
          // later line is data; a blank first line is still consumed as the header.
          currRowIndex++;
          continue;
        }

        // Skipped because splitting a whitespace-only line yields a single field, and fields[1]
        // would throw and end the whole read.
        if (line.trim().isEmpty()) {
          continue;
        }

        // all fields
        String[] fields = line.split(DELIMITER, -1);

        // The -1 limit keeps trailing empty columns, so "a\tb\t\t" gives four fields, not two;
        // without it, a row whose last columns are blank would come up short and throw below.
        MdmVehicleStopVo vehicleStopVo = new MdmVehicleStopVo();
        vehicleStopVo.setRouteStopSequence(fields[0]);
        vehicleStopVo.setStopCode(fields[1]);
        vehicleStopVo.setAddressName(fields[2]);
        // Column 3 is not read, nor are 11 to 13, 38 to 43 and 45 to 47 below; those columns may
        // hold anything, but they must be present so later positions stay aligned.
        vehicleStopVo.setDestinationGroupCode(fields[4]);
        vehicleStopVo.setInfoMessage(fields[5]);
        vehicleStopVo.setInfoMessage2(fields[6]);
        vehicleStopVo.setWarningMessage(fields[7]);
        vehicleStopVo.setWarningMessage2(fields[8]);
        vehicleStopVo.setAdditionalInfoRequired(fields[9]);
        vehicleStopVo.setSignatureRequired(fields[10]);

        vehicleStopVo.setAddress1(fields[14]);
        vehicleStopVo.setAddress2(fields[15]);
        vehicleStopVo.setAddress3(fields[16]);
        vehicleStopVo.setCity(fields[17]);
        vehicleStopVo.setStateProvinceCode(fields[18]);
        vehicleStopVo.setCountryCode(fields[19]);
        vehicleStopVo.setZipPostalCode(fields[20]);

        vehicleStopVo.setPhone(fields[21]);
        vehicleStopVo.setIsVisitMonday(fields[22]);
        vehicleStopVo.setIsVisitTuesday(fields[23]);
        vehicleStopVo.setIsVisitWednesday(fields[24]);
        vehicleStopVo.setIsVisitThursday(fields[25]);
        vehicleStopVo.setIsVisitFriday(fields[26]);
        vehicleStopVo.setIsVisitSaturday(fields[27]);
        vehicleStopVo.setIsVisitSunday(fields[28]);
        vehicleStopVo.setRequiredArrivalTimeHour(fields[29]);
        vehicleStopVo.setRequiredArrivalTimeMinute(fields[30]);
        vehicleStopVo.setRequiredDepartureTimeHour(fields[31]);
        vehicleStopVo.setRequiredDepartureTimeMinute(fields[32]);
        vehicleStopVo.setStopAlias(fields[33]);
        vehicleStopVo.setRouteCode(fields[34]);
        vehicleStopVo.setIsCountInventory(fields[35]);
        vehicleStopVo.setIsStagingStop(fields[36]);
        vehicleStopVo.setIsWarehouse(fields[37]);

        // Only latitude is read from this block of columns; no longitude setter is called in this
        // method.
        vehicleStopVo.setLatitude(fields[44]);

        vehicleStopVo.setIsMandatoryVisit(fields[48]);
        vehicleStopVo.setFirstVisibleStop(fields[49]);
        // Index 50 is the highest read, so each data row needs at least 51 columns; a shorter row
        // throws ArrayIndexOutOfBoundsException and ends the loop with only the earlier rows kept.
        vehicleStopVo.setRouteStopInstanceNum(fields[50]);

        vehicleStopList.add(vehicleStopVo);
      }
    } catch (Exception e) {
      // The failure is printed and swallowed; the list built so far is still returned after
      // finally closes the reader.
      e.printStackTrace();
    } finally {
      // reader stays null when neither source could be opened, so close is attempted only on a
      // reader that was created.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Ignore
        }
      }
    }

    return vehicleStopList;
  }

  /**
   * Read package demo data from flat file
   * 
   * @param context the context
   * @param run the run number
   * @return ArrayList of packages
   */
  public static ArrayList<MdmPackageVo> getPackageDemoData(Context context, String run) {
    ArrayList<MdmPackageVo> packageList = new ArrayList<MdmPackageVo>();

    AssetManager am = context.getAssets();
    BufferedReader reader = null;

    // No reference variant here: the name always comes from run, and run "3" gives
    // "demo/3_package.txt".
    String fileName = DEMO_DATA_FOLDER + run + PACKAGE_TABLE_KEY + FILE_EXT;
    String demoDataFilePath = MdmBaseActivity.JALVOVIK_PATH + "/" + fileName;
    File demoDataFile = new File(demoDataFilePath);

    int currRowIndex = 0;
    try {

      if (demoDataFile.exists()) {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(demoDataFilePath)));
      } else {
        reader = new BufferedReader(new InputStreamReader(am.open(fileName)));
      }

      String line = null;

      // read each line
      while ((line = reader.readLine()) != null) {

        // Ignore header row
        if (currRowIndex == 0) {
          currRowIndex++;
          continue;
        }

        if (line.trim().isEmpty()) {
          continue;
        }

        // all fields
        String[] fields = line.split(DELIMITER, -1);

        // Rows need at least 20 columns, up to index 19; the -1 split keeps blank ones so they
        // reach the empty-string checks below.
        MdmPackageVo packageVo = new MdmPackageVo();
        packageVo.setTrackingNumber(fields[0]);

        // A blank flag column defaults to 0; any other text must parse as an int, and a value like
        // "yes" throws NumberFormatException, which ends the read.
        if ("".equals(fields[1])) {
          packageVo.setIsPickup(0); // False
        } else {
          packageVo.setIsPickup(Integer.parseInt(fields[1]));
        }

        if ("".equals(fields[2])) {
          packageVo.setIsRequested(0); // False
        } else {
          packageVo.setIsRequested(Integer.parseInt(fields[2]));
        }

        packageVo.setOriginatingStop(fields[3]);
        packageVo.setDestinationStop(fields[4]);

        if ("".equals(fields[5])) {
          packageVo.setLastScannedDateTime(null);
        } else {
          // The column holds epoch milliseconds wrapped in java.sql.Date, so "86400000" is one day
          // after the epoch; a blank column stores null instead of a zero date.
          packageVo.setLastScannedDateTime(new Date(Long.parseLong(fields[5])));
        }

        packageVo.setLastScannedStop(fields[6]);

        if ("".equals(fields[7])) {
          packageVo.setOnTruck(0); // False
        } else {
          packageVo.setOnTruck(Integer.parseInt(fields[7]));
        }

        packageVo.setNextStop(fields[8]);

        packageVo.setReferenceNumber(fields[9]);
        if ("".equals(fields[10])) {
          // A blank weight becomes 0.0; a value such as "2.5" is parsed by Double.parseDouble.
          packageVo.setWeight(Double.valueOf(0));
        } else {
          packageVo.setWeight(Double.parseDouble(fields[10]));
        }
        packageVo.setNotes(fields[11]);
        packageVo.setImagePath(fields[12]);

        packageVo.setSortArea(fields[13]);
        packageVo.setManifestNumber(fields[14]);
        packageVo.setPackageId(fields[15]);
        packageVo.setCurrentStop(fields[16]);
        packageVo.setDeliveryComment(fields[17]);

        if ("".equals(fields[18])) {
          packageVo.setDeliveryType(0);
        } else {
          // Same blank-to-0 rule as the flags above; jobNumber at index 19 is the last column
          // read.
          packageVo.setDeliveryType(Integer.parseInt(fields[18]));
        }
        packageVo.setJobNumber(fields[19]);

        packageList.add(packageVo);
      }
    } catch (Exception e) {
      // Returning from catch still runs finally, so the reader is closed; the list returned is the
      // same one the normal path returns, holding the rows read before the failure.
      return packageList;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Ignore
        }
      }
    }

    return packageList;
  }

  /**
   * Read package item demo data from flat file
   * 
   * @param context the context
   * @param run the run number
   * @return ArrayList of package items
   */
  public static ArrayList<MdmPackageItemVo> getPackageItemDemoData(Context context, String run) {
    ArrayList<MdmPackageItemVo> packageItemList = new ArrayList<MdmPackageItemVo>();

    AssetManager am = context.getAssets();
    BufferedReader reader = null;

    String fileName = DEMO_DATA_FOLDER + run + PACKAGE_ITEM_TABLE_KEY + FILE_EXT;
    String demoDataFilePath = MdmBaseActivity.JALVOVIK_PATH + "/" + fileName;
    File demoDataFile = new File(demoDataFilePath);

    int currRowIndex = 0;
    try {

      if (demoDataFile.exists()) {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(demoDataFilePath)));
      } else {
        reader = new BufferedReader(new InputStreamReader(am.open(fileName)));
      }

      String line = null;

      // read each line
      while ((line = reader.readLine()) != null) {

        // Ignore header row
        if (currRowIndex == 0) {
          currRowIndex++;
          continue;
        }

        if (line.trim().isEmpty()) {
          continue;
        }

        // all fields
        String[] fields = line.split(DELIMITER, -1);

        // Rows need 8 columns, indexes 0 to 7; each blank numeric column becomes zero of its type,
        // with quantity parsed as a float and both weights as doubles.
        MdmPackageItemVo packageItemVo = new MdmPackageItemVo();
        packageItemVo.setTrackingNumber(fields[0]);
        if ("".equals(fields[1])) {
          packageItemVo.setItemSeq(0);
        } else {
          packageItemVo.setItemSeq(Integer.parseInt(fields[1]));
        }
        packageItemVo.setItemNumber(fields[2]);
        packageItemVo.setItemDescription(fields[3]);

        if ("".equals(fields[4])) {
          packageItemVo.setItemQuantity(Float.valueOf(0));
        } else {
          packageItemVo.setItemQuantity(Float.parseFloat(fields[4]));
        }

        packageItemVo.setItemUom(fields[5]);

        if ("".equals(fields[6])) {
          packageItemVo.setTotalWeightKgs(Double.valueOf(0));
        } else {
          packageItemVo.setTotalWeightKgs(Double.parseDouble(fields[6]));
        }

        if ("".equals(fields[7])) {
          packageItemVo.setTotalWeightLbs(Double.valueOf(0));
        } else {
          packageItemVo.setTotalWeightLbs(Double.parseDouble(fields[7]));
        }
        packageItemList.add(packageItemVo);
      }
    } catch (Exception e) {
      // Return the items read so far
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Ignore
        }
      }
    }

    return packageItemList;
  }

  /**
   * Read customer demo data from flat file
   * 
   * @param context the context
   * @param run the run number
   * @return ArrayList of customers
   */
  public static ArrayList<MdmCustomerVo> getCustomerDemoData(Context context, String run) {
    ArrayList<MdmCustomerVo> customerList = new ArrayList<MdmCustomerVo>();

    AssetManager am = context.getAssets();
    BufferedReader reader = null;

    String fileName = DEMO_DATA_FOLDER + run + CUSTOMER_TABLE_KEY + FILE_EXT;
    String demoDataFilePath = MdmBaseActivity.JALVOVIK_PATH + "/" + fileName;
    File demoDataFile = new File(demoDataFilePath);

    int currRowIndex = 0;
    try {

      if (demoDataFile.exists()) {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(demoDataFilePath)));
      } else {
        reader = new BufferedReader(new InputStreamReader(am.open(fileName)));
      }

      String line = null;

      // read each line
      while ((line = reader.readLine()) != null) {

        // Ignore header row
        if (currRowIndex == 0) {
          currRowIndex++;
          continue;
        }

        if (line.trim().isEmpty()) {
          continue;
        }

        // all fields
        String[] fields = line.split(DELIMITER, -1);

        // Only the first three columns are read, so extra columns are ignored, but a row with
        // fewer than three ends the read.
        MdmCustomerVo customerVo = new MdmCustomerVo();
        customerVo.setCustomerCode(fields[0]);
        customerVo.setDesc1(fields[1]);
        customerVo.setDesc2(fields[2]);

        customerList.add(customerVo);
      }
    } catch (Exception e) {
      // Return the customers read so far
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Ignore
        }
      }
    }

    return customerList;
  }

  /**
   * Read route info demo data from flat file
   * 
   * @param context the context
   * @param run the run number
   * @return ArrayList of route info results
   */
  public static ArrayList<MdmRouteInfoResultsVo> getRouteInfoDemoData(Context context, String run) {
    ArrayList<MdmRouteInfoResultsVo> routeInfoList = new ArrayList<MdmRouteInfoResultsVo>();

    AssetManager am = context.getAssets();
    BufferedReader reader = null;

    String fileName = DEMO_DATA_FOLDER + run + ROUTE_INFO_TABLE_KEY + FILE_EXT;
    String demoDataFilePath = MdmBaseActivity.JALVOVIK_PATH + "/" + fileName;
    File demoDataFile = new File(demoDataFilePath);

    int currRowIndex = 0;
    try {

      if (demoDataFile.exists()) {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(demoDataFilePath)));
      } else {
        reader = new BufferedReader(new InputStreamReader(am.open(fileName)));
      }

      String line = null;

      // read each line
      while ((line = reader.readLine()) != null) {

        // Ignore header row
        if (currRowIndex == 0) {
          currRowIndex++;
          continue;
        }

        if (line.trim().isEmpty()) {
          continue;
        }

        // all fields
        String[] fields = line.split(DELIMITER, -1);

        // Needs five columns; all are kept as strings, so flag columns such as the dynamic route
        // one are stored unparsed and nothing in a row can fail to parse.
        MdmRouteInfoResultsVo routeInfoData = new MdmRouteInfoResultsVo();
        routeInfoData.setInformationMessage(fields[0]);
        routeInfoData.setIsDynamicRoute(fields[1]);
        routeInfoData.setIsActiveRunSheet(fields[2]);
        routeInfoData.setManifestNumber(fields[3]);
        routeInfoData.setTaskId(fields[4]);

        routeInfoList.add(routeInfoData);
      }
    } catch (Exception e) {
      // The package, package item and customer readers drop the failure silently, while this one
      // prints it; the partial list is still returned.
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Ignore
        }
      }
    }

    return routeInfoList;
  }
}
