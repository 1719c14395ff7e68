package com.jalvovik.mdm.util;

import android.content.Context;

import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;

import java.util.ArrayList;
import java.util.Date;

/**
 * Convenience utility methods to perform event log related tasks
 */
public class MdmEventLogUtil {

  /**
   * Get a list of event log vo by stop code
   * 
   * @param context the context
   * @param stopCode the stop code
   * @return ArrayList<MdmEventLogVo> of event log vo
   */
  public static ArrayList<MdmEventLogVo> getEventLogByStopCode(Context context, String stopCode) {
    // Each method here creates and opens its own MdmEventLogDao for the single call it makes.
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    ArrayList<MdmEventLogVo> vo = dao.getEventLogByStopCode(stopCode);

    return vo;
  }

  /**
   * Update stop code of an event log entry
   * 
   * @param context the context
   * @param logVo MdmEventLogVo
   * @return updated MdmEventLogVo if successful
   */
  public static MdmEventLogVo updateEventLogStopCode(Context context, MdmEventLogVo logVo) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    MdmEventLogVo result = dao.updateEventLogStopCode(logVo);

    return result;
  }

  /**
   * Find and update stop code
   * 
   * @param context context
   * @param oldStopCode old stop code
   * @param newStopCode new stop code
   */
  public static void findAndUpdateStopCode(Context context, String oldStopCode, String newStopCode) {
    // The old stop code is matched as given. Entries already carrying the new code are not
    // touched.
    ArrayList<MdmEventLogVo> logVoList = getEventLogByStopCode(context, oldStopCode);

    // Guards against a null list from the DAO; an empty list simply does nothing.
    if (logVoList != null) {
      for (MdmEventLogVo log : logVoList) {
        log.setEventStop(newStopCode);
        // Each entry is written by a separate call, each through a new DAO. The result of each
        // update is not checked.
        updateEventLogStopCode(context, log);
      }
    }
  }

  /**
   * Check if a given package has been delivered or picked up in previous visits of a given stop
   * 
   * @param context the context
   * @param stopCode the stop code to look for
   * @param trackingNumber the package tracking number
   * @return true if the package has been delivered or picked up
   */
  public static boolean isPackageDeliveredOrPickedUpInPreviousVisits(Context context, String stopCode,
      String trackingNumber) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    boolean result = dao.isPackageDeliveredOrPickedUpInPreviousVisits(stopCode, trackingNumber);

    return result;
  }

  /**
   * Check if a given package has been delivered or picked up in previous visits of a given stop
   * 
   * @param context the context
   * @param stopCode the stop code to look for
   * @param trackingNumber the package tracking number
   * @param packageId the package id
   * @return true if the package has been delivered or picked up
   */
  public static boolean isPackageDeliveredOrPickedUpInPreviousVisits(Context context, String stopCode,
      String trackingNumber, String packageId) {
    // Same check as above, but also passes the package id.
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    boolean result = dao.isPackageDeliveredOrPickedUpInPreviousVisits(stopCode, trackingNumber, packageId);

    return result;
  }

  /**
   * Check if a given package has been delivered or picked up in the current visit of a given stop
   * 
   * @param context the context
   * @param stopCode the stop code to look for
   * @param trackingNumber the package tracking number
   * @return true if the package has been delivered or picked up
   */
  public static boolean isPackageDeliveredOrPickedUpInCurrentVisits(Context context, String stopCode, String trackingNumber) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    boolean result = dao.isPackageDeliveredOrPickedUpInCurrentVisits(stopCode, trackingNumber);

    return result;
  }

  /**
   * Check if a given package has been delivered or picked up in the current visit of a given stop
   * 
   * @param context the context
   * @param stopCode the stop code to look for
   * @param trackingNumber the package tracking number
   * @param packageId the package id
   * @return true if the package has been delivered or picked up
   */
  public static boolean isPackageDeliveredOrPickedUpInCurrentVisits(Context context, String stopCode, String trackingNumber,
      String packageId) {
    // Current-visit counterpart of the previous-visits check, also passing the package id.
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    return dao.isPackageDeliveredOrPickedUpInCurrentVisits(stopCode, trackingNumber, packageId);
  }

  /**
   * Check if specific driver task has been completed in a previous visit
   * 
   * @param context the context
   * @param stopCode the stop code to look for
   * @param driverTaskId the driver task id to look for
   * @return true if driver task has been completed
   */
  public static boolean isDriverTaskCompletedInPreviousVisits(Context context, String stopCode, String driverTaskId) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    return dao.isDriverTaskCompletedInPreviousVisits(stopCode, driverTaskId);
  }

  /**
   * Get the start stop event time for a stop
   * 
   * @param context the context
   * @param stopCode the stop code
   * @return Date the timestamp of the start stop event
   */
  public static Date getStartStopEventTime(Context context, String stopCode) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    // The returned value is treated as epoch milliseconds. Zero or less means no event was found.
    long logId = dao.getLastStartStopEventTimeForStop(stopCode);

    // Returns null instead of a Date at time 0 when nothing was found.
    return logId > 0 ? new Date(logId) : null;
  }

  /**
   * Get the start route event time
   * 
   * @param context the context
   * @return Date the timestamp of the start route event
   */
  public static Date getStartRouteTime(Context context) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    // 17: start route event type
    long milliseconds = dao.getRouteEventTime(17);

    // Zero or less from the DAO means no start route event was found, so null is returned.
    return milliseconds > 0 ? new Date(milliseconds) : null;
  }

  /**
   * Get the end route event time
   * 
   * @param context the context
   * @return Date the timestamp of the end route event
   */
  public static Date getEndRouteTime(Context context) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    // 18: end route event type
    long milliseconds = dao.getRouteEventTime(18);

    // Zero or less from the DAO means no end route event was found, so null is returned.
    return milliseconds > 0 ? new Date(milliseconds) : null;
  }

  /**
   * Get the last event log
   * 
   * @param context the context
   * @return MdmEventLogVo the last event log data
   */
  public static MdmEventLogVo getLastEventLog(Context context) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    return dao.getLastEventLog();
  }

  /**
   * Get the last "Delivered at Warehouse" event log for a given stop
   * 
   * @param context the context
   * @param stopCode the stop code
   * @return MdmEventLogVo if exists
   */
  public static MdmEventLogVo getLastDeliveryEventLog(Context context, String stopCode) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    // The lookup is for the last unload-at-warehouse entry of the stop, and may return null.
    MdmEventLogVo logVo = dao.getLastUnloadAtWarehouseEventLog(stopCode);
    return logVo;
  }

  /**
   * Get the last start stop event log for a given stop code
   * 
   * @param context the context
   * @param stopCode stop code
   * @return MdmEventLogVo of the last start stop event log
   */
  public static MdmEventLogVo getLastStartStopEventLog(Context context, String stopCode) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    return dao.getLastStartStopEventLog(stopCode);
  }

  /**
   * Delete an event log given its id
   * 
   * @param context the context
   * @param logId the logId
   * @return true if the event log has been deleted
   */
  public static boolean deleteEventLog(Context context, String logId) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    boolean deleteSuccess = dao.deleteEventLog(logId);

    return deleteSuccess;
  }

  /**
   * Get all package event log entries
   * 
   * @param context the context
   * @param type the package event type
   * @return List of MdmEventLogVo
   */
  public static ArrayList<MdmEventLogVo> getAllPackageEventLogList(Context context, MdmEventLogVo.PackageEventType type) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    return dao.getAllPackageEventLogList(type);
  }

  /**
   * Get list of package event log entry of a given tracking number
   * 
   * @param context the context
   * @param packageTrackingNo package tracking number
   * @return List of MdmEventLogVo
   */
  public static ArrayList<MdmEventLogVo> getPackageEventLogList(Context context, String packageTrackingNo) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    return dao.getPackageEventLogList(packageTrackingNo);
  }

  /**
   * Check if a driver task complete event log entry exists for a driver task id
   * 
   * @param context
   * @param driverTaskId
   * @return true if exists
   */
  public static boolean isDriverTaskCompleteEventAlreadyCreated(Context context, String driverTaskId) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    return dao.isDriverTaskCompleteEventAlreadyCreated(driverTaskId);
  }

  /**
   * Retrieve most recent event stop code
   * 
   * @param context the context
   * @return stop code
   */
  public static String getRecentVisitedStopCode(Context context) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    return dao.getRecentVisitedStopCode();
  }

  /**
   * Delete end route, end stop and missing package event logs
   * 
   * @param context context
   * @param stopCode stopCode
   */
  public static void deleteEndRouteEvents(Context context, String stopCode) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    // These are three separate deletions. Only the end-stop removal is limited to the given stop;
    // end-route and missing-package events are removed regardless of stop.
    dao.deleteEndRouteEvent();
    dao.deleteEndStopEventByStopCode(stopCode);
    dao.deleteMissingPackageEvents();
  }

  /**
   * Delete not delivered/not picked up package event logs
   * 
   * @param context context
   */
  public static void deleteNotPickedUpNotDeliveredEvents(Context context) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    // Not-delivered and not-picked-up events are removed for all stops, not just one.
    dao.deleteNotDeliveredEvents();
    dao.deleteNotPickedUpEvents();
  }

  /**
   * Delete unvisited stop event logs
   * 
   * @param context context
   */
  public static void deleteUnvisitedStopEvents(Context context) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    dao.deleteUnvisitedStopEvents();
  }

  /**
   * delete the latest stop photo event log
   * 
   * @param context context
   * @param newStopCode newStopCode
   */
  public static void deleteLatestStopPhotoEvent(Context context, String newStopCode) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    // Delete the latest stop photo event of this stop
    long latestStopPhotoEventId = dao.getLatestStopPhotoEventId(newStopCode);
    // The id is converted to text because deleteEventLog takes a String id. The lookup result is
    // passed on without checking it.
    dao.deleteEventLog(String.valueOf(latestStopPhotoEventId));
  }

  /**
   * Delete driver task complete event
   * 
   * @param context
   * @param driverTaskId
   */
  public static void deleteDriverTaskCompletedEvent(Context context, int driverTaskId) {
    MdmEventLogDao dao = new MdmEventLogDao(context);
    dao.open();

    // The int task id is converted to text for the lookup. The log id found is then converted back
    // to text for the delete.
    dao.deleteEventLog(String.valueOf(dao.getLastDriverTaskCompleteLogId(Integer.toString(driverTaskId))));
  }
}
