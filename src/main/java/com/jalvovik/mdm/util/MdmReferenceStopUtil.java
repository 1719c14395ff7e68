package com.jalvovik.mdm.util;

import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.MdmReferenceStopDao;
import com.jalvovik.mdm.db.vo.MdmReferenceStopVo;
import com.jalvovik.mdm.service.vo.MdmVehicleStopVo;

import java.util.ArrayList;
import java.util.List;

/**
 * This Util class is used to store util methods for manipulating MDM Reference Stops
 */
public class MdmReferenceStopUtil {

  /**
   * This method gets Stop Code and Alias for all reference stops
   *
   * @param ctx the context
   * @return an array list of reference stop codes and alias
   */
  public static ArrayList<String> getAllStopCodeAndAlias(Context ctx) {
    // Codes and aliases go into one shared list, so a value used as one stop's code and another
    // stop's alias appears only once. Order follows getAllStops, with each stop's code before its
    // alias.
    ArrayList<String> allStopCodeAndAliasList = new ArrayList<String>();

    MdmReferenceStopDao tmpDao = new MdmReferenceStopDao(ctx);
    tmpDao.open();
    List<MdmReferenceStopVo> stopList = tmpDao.getAllStops();

    // A null stop list gives an empty list, so this method never returns null.
    if(stopList!=null) {
      for (MdmReferenceStopVo ref : stopList) {
        // Null and empty values are skipped. The duplicate check uses String.equals, so "A1" and
        // "a1" are both kept. Each contains call scans the whole list.
        if (ref.getStopCode() != null && !ref.getStopCode().isEmpty() && !allStopCodeAndAliasList.contains(ref.getStopCode())) {
          allStopCodeAndAliasList.add(ref.getStopCode());
        }
        if (ref.getStopAlias() != null && !ref.getStopAlias().isEmpty() && !allStopCodeAndAliasList.contains(ref.getStopAlias())) {
          allStopCodeAndAliasList.add(ref.getStopAlias());
        }
      }
    }

    return allStopCodeAndAliasList;
  }

  /**
   * This Util method for retrieving all address names
   *
   * @param ctx the context
   * @return a cursor over the address names
   */
  public static Cursor getAllAddressNamesCursor(Context ctx, final String PROJECTION_FOR_AUTO_COMPLETE) {
    // The handler is not closed here because the caller reads the returned cursor after this
    // method returns.
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);

    // Open the database
    handler.open();

    // Get all address names
    return handler.getAllAddressNamesCursor(PROJECTION_FOR_AUTO_COMPLETE);
  }

  /**
   * This Util method for retrieving all address one
   *
   * @param ctx the context
   * @return a cursor over the addresses
   */
  public static Cursor getAllAddressOneCursor(Context ctx, final String PROJECTION_FOR_AUTO_COMPLETE) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);

    // Open the database
    handler.open();

    // Get all address one
    return handler.getAllAddressOneCursor(PROJECTION_FOR_AUTO_COMPLETE);
  }

  /**
   * This method retrieves a specific reference stop
   *
   * @return the reference stop
   */
  public static MdmReferenceStopVo getReferenceStopByStopCodeOrAlias(Context ctx, String stopCodeOrAlias) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);

    // Open the database
    handler.open();

    return handler.getStopByStopCodeOrAlias(stopCodeOrAlias);
  }

  /**
   * This method retrieves a specific reference stop
   *
   * @return the reference stop
   */
  public static MdmReferenceStopVo getReferenceStopByStopCodeOnly(Context ctx, String stopCode) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);

    // Open the database
    handler.open();

    return handler.getStopByStopCodeOnly(stopCode);
  }

  /**
   * This method retrieves a specific reference stop by id
   *
   * @param ctx the ctx
   * @param id the id
   * @return the reference stop vo
   */
  public static MdmReferenceStopVo getReferenceStopById(Context ctx, long id) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);

    // Open the database
    handler.open();

    return handler.getStopById(id);
  }

  /**
   * This method deletes a given reference stop
   *
   * @param stop the stop to be deleted
   */
  public static void deleteReferenceStop(Context ctx, MdmReferenceStopVo stop) {
    // A null stop does nothing, and no DAO is created.
    if (stop != null) {
      // Initialize the dao
      MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);
      handler.open();

      handler.deleteStop(stop);
    }
  }

  /**
   * This method inserts a new reference stop.
   *
   * @param stop the stop
   */
  public static MdmReferenceStopVo createReferenceStop(Context ctx, MdmReferenceStopVo stop) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);
    handler.open();
    return handler.insertStop(stop);
  }

  /**
   * This method updates a given reference stop.
   *
   * @param stop the stop
   * @return the mdm reference stop vo
   */
  public static MdmReferenceStopVo updateReferenceStop(Context ctx, MdmReferenceStopVo stop) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);
    handler.open();
    return handler.updateStop(stop);
  }

  /**
   * This method gets the latest modified date for stops
   *
   * @return the latest modified date, null if the table does not exist
   */
  public static String getLatestModifiedOn(Context ctx) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);
    handler.open();

    // A missing table returns null instead of querying it, so null can mean either no table or
    // whatever the DAO returns for an empty table.
    if (handler.tableExists()) {
      return handler.getLatestModifiedOn();
    }
    return null;
  }

  /**
   * This method updates the stop code, modified date and synchronized flag of the reference stop with the given id.
   *
   * @param id the id
   * @param stopCode the stop code
   * @param modifiedOn the modified on
   * @param isUpdatedFromService true if updated from service
   * @return the mdm reference stop vo
   */
  public static MdmReferenceStopVo updateReferenceStop(Context ctx, long id, String stopCode, String modifiedOn, boolean isUpdatedFromService) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);
    handler.open();

    // The id must belong to an existing stop, because the result is dereferenced without a null
    // check.
    MdmReferenceStopVo stop = handler.getStopById(id);
    stop.setStopCode(stopCode);
    stop.setModifiedOn(modifiedOn);
    // This flag records the caller's isUpdatedFromService value. false marks the row as not yet
    // synchronized.
    stop.setIsSynchronized(isUpdatedFromService);

    // Update the stop
    stop = handler.updateStop(stop);

    return stop;
  }

  /**
   * This method gets an incomplete reference stop.
   *
   * @return the incomplete reference stop, null if the table does not exist
   */
  public static MdmReferenceStopVo getIncompleteReferenceStop(Context ctx) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);
    handler.open();

    // A missing table gives null, the same as having no incomplete stop.
    if (handler.tableExists()) {
      return handler.getIncompleteReferenceStop();
    }
    return null;
  }

  /**
   * This method checks if the incomplete reference stop has the given stop code (case insensitive).
   *
   * @return true, if successful
   */
  public static boolean stopExistsOnTheCurrentRoute(Context ctx, String stopCode) {
    boolean stopExistsOnTheCurrentRoute = false;
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);
    handler.open();

    // Only the single incomplete reference stop is compared, not every stop in the table.
    if (handler.tableExists()) {
      MdmReferenceStopVo refStop = handler.getIncompleteReferenceStop();
      // A null stopCode argument, or an incomplete stop with no code, gives false. Matching
      // ignores case, so "abc" matches "ABC".
      if (refStop != null && refStop.getStopCode() != null && refStop.getStopCode().equalsIgnoreCase(stopCode)) {
        stopExistsOnTheCurrentRoute = true;
      }
    }

    return stopExistsOnTheCurrentRoute;
  }

  /**
   * This method gets the all reference stops as Cursor
   *
   * @param ctx the context
   * @return the all reference stops cursor
   */
  public static Cursor getAllReferenceStopsCursor(Context ctx, String projection) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);

    // Open the database
    handler.open();

    return handler.getAllStopsCursor(projection);
  }

  /**
   * This method deletes all stops from the DB
   *
   * @param ctx the context
   * @return the number of deleted rows
   */
  public static int clearDataInDbTable(Context ctx) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);

    // Open the database
    handler.open();

    // Delete all the existing data from the DB
    return handler.deleteAll();
  }

  /**
   * Gets the unsychronized reference stops.
   *
   * @param ctx the context
   * @return the unsynchronized reference stops
   */
  public static ArrayList<MdmReferenceStopVo> getUnsychronizedReferenceStops(Context ctx) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);

    // Open the database
    handler.open();

    return handler.getUnsynchronizedReferenceStops();
  }

  /**
   * This method cleans the reference stops
   *
   * @param ctx the context
   * @return the number of deleted rows
   */
  public static int cleanReferenceStops(Context ctx) {
    MdmReferenceStopDao handler = new MdmReferenceStopDao(ctx);

    // Open the database
    handler.open();

    return handler.cleanReferenceStops();
  }

  /**
   * This method inserts or updates the given vehicle stop data in the Reference Stop table.
   *
   * @param dao the reference stop dao
   * @param getStop the get stop
   */
  public static void insertOrUpdateReferenceStopData(MdmReferenceStopDao dao, MdmVehicleStopVo getStop) {
    // Create the reference stop
    MdmReferenceStopVo stop = new MdmReferenceStopVo();

    // The dao is used as given and is not opened here, so the caller opens it and owns its
    // lifetime. getStop must not be null.
    stop.setStopCode(getStop.getStopCode());
    stop.setStopAlias(getStop.getStopAlias());
    stop.setDestinationGroup(getStop.getDestinationGroupCode());
    stop.setInfoMessage(getStop.getInfoMessage());
    stop.setInfoMessage2(getStop.getInfoMessage2());
    stop.setWarningMessage(getStop.getWarningMessage());
    stop.setWarningMessage2(getStop.getWarningMessage2());
    // Integer.parseInt throws NumberFormatException if this flag is null or not numeric, for
    // example "1" gives 1 and "Y" throws. The signature flag below has the same rule.
    stop.setAdditionalInfoRequired(Integer.parseInt(getStop.getAdditionalInfoRequired()));
    stop.setSignatureRequired(Integer.parseInt(getStop.getSignatureRequired()));
    stop.setAddressName(getStop.getAddressName());
    stop.setAddress1(getStop.getAddress1());
    stop.setAddress2(getStop.getAddress2());
    stop.setAddress3(getStop.getAddress3());
    stop.setCity(getStop.getCity());
    stop.setStateProvinceCode(getStop.getStateProvinceCode());
    stop.setCountryCode(getStop.getCountryCode());
    stop.setZipPostalCode(getStop.getZipPostalCode());
    stop.setPhone(getStop.getPhone());
    stop.setIsVisitMonday(getStop.getIsVisitMonday());
    stop.setIsVisitTuesday(getStop.getIsVisitTuesday());
    stop.setIsVisitWednesday(getStop.getIsVisitWednesday());
    stop.setIsVisitThursday(getStop.getIsVisitThursday());
    stop.setIsVisitFriday(getStop.getIsVisitFriday());
    stop.setIsVisitSaturday(getStop.getIsVisitSaturday());
    stop.setIsVisitSunday(getStop.getIsVisitSunday());
    stop.setIsCountInventory(getStop.getIsCountInventory());
    stop.setIsStagingStop(getStop.getIsStagingStop());
    stop.setIsWarehouse(getStop.getIsWarehouse());
    stop.setModifiedOn(getStop.getModifiedOn());
    stop.setLatitude(getStop.getLatitude());
    stop.setLongitude(getStop.getLongitude());

    // the stop is marked as synced
    stop.setIsSynchronized(true);
    stop.setContact(getStop.getContact());

    // The DAO decides whether this inserts or updates. Rows written here are always marked
    // synchronized, because their data came from the service.
    dao.insertOrUpdateStop(stop);
  }
}
