/*
 * Serves the will-call pickup screen by reading and changing package, stop and event-log rows for
 * one stop code. Every method builds and opens its own DAO on the application context, so calls
 * share no DAO state and can come in any order. Packages carry a pickup-completed flag (0 or 1).
 * setPackageAsDelivered raises it, undoPackageDelivery lowers it, and the list and count methods
 * read it. The picked-up checks instead count event-log rows for the stop.
 */
package com.jalvovik.mdm.activity;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MdmWillCallViewModel extends AndroidViewModel {
    /**
     * Application-wide context taken in the constructor; every DAO in this class is built from it.
     */
    private final Context context;

    public MdmWillCallViewModel(Application application) {
        super(application);
        context = application.getApplicationContext();
    }

    /**
     * Starts from the tracking number of the stop's last scan. When isGreaterThan921 holds and the
     * package found for that number has delivery type 2 and a non-null sort area, the sort area is
     * returned in its place. An empty result skips the lookup and is returned as is.
     */
    public String getLastScanned(String stopCode) {
        String trackingNumber = "";
        MdmEventLogDao eventLogDao = new MdmEventLogDao(context);
        eventLogDao.open();
        trackingNumber = eventLogDao.getLastScannedTrackingNumber(stopCode);
        if (MdmVersionUtil.isGreaterThan921() && !trackingNumber.isEmpty()) {
            MdmPackageVo packageVo = getPackageVo(trackingNumber);
            if (packageVo != null && packageVo.getDeliveryType() == 2 && packageVo.getSortArea() != null) {
                trackingNumber = packageVo.getSortArea();
            }
        }

        return trackingNumber;
    }

    public MdmPackageVo getPackageVo(String barcode) {
        MdmPackageDao packageDao = new MdmPackageDao(context);
        packageDao.open();
        return packageDao.getPackage(barcode);
    }

    /**
     * Returns the stop's will-call packages reordered so those with flag 0 come first and all
     * others follow, each group keeping the DAO's order; for example A(1), B(0), C(1), D(0)
     * becomes B, D, A, C. The DAO's list is reused as the buffer and then copied into a new list.
     */
    public List<MdmPackageVo> getThisStopPackagesList(String stopCode) {
        MdmPackageDao packageDB = new MdmPackageDao(context);
        packageDB.open();
        List<MdmPackageVo> thisStopPackagesList = packageDB.getWillCallPackagesByStop(stopCode);
        List<MdmPackageVo> pickedUpPkgList = new ArrayList<>();
        List<MdmPackageVo> tbePickedUpPkgList = new ArrayList<>();
        for (MdmPackageVo packageVo : thisStopPackagesList) {
            if (packageVo.getIsPickupCompleted() == 0) {
                tbePickedUpPkgList.add(packageVo);
            } else {
                pickedUpPkgList.add(packageVo);
            }
        }
        thisStopPackagesList.clear();
        thisStopPackagesList.addAll(tbePickedUpPkgList);
        thisStopPackagesList.addAll(pickedUpPkgList);

        return new ArrayList<>(thisStopPackagesList);
    }

    public MdmStopVo updateStop(MdmStopVo discrepancyStopVo){
        MdmStopDao stopDao = new MdmStopDao(context);
        stopDao.open();
        return stopDao.updateStop(discrepancyStopVo);
    }

    /**
     * Marks the package picked up (flag 1), stamps the current time, sets its last-scanned, next
     * and current stop to currentStop and stores the given delivery type. The tracking number must
     * match a stored package, as the lookup result is used directly.
     */
    public void setPackageAsDelivered(String trackingNumber, int deliveryType, String currentStop) {
        MdmPackageDao packageDB = new MdmPackageDao(context);
        packageDB.open();
        MdmPackageVo thisPackage = packageDB.getPackage(trackingNumber);
        thisPackage.setIsPickupCompleted(1);
        // java.sql.Date built from the current epoch milliseconds, so the full instant is kept
        // even though the type prints only the date.
        Date lastScannedDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
        thisPackage.setLastScannedDateTime(lastScannedDate);
        thisPackage.setLastScannedStop(currentStop);
        thisPackage.setNextStop(currentStop);
        thisPackage.setCurrentStop(currentStop);
        thisPackage.setDeliveryType(deliveryType);
        packageDB.updatePackage(thisPackage);
    }

    /**
     * Counts the stop's will-call packages whose flag is still 0, the same split
     * getThisStopPackagesList uses for its first group.
     */
    int getNumberOfUnPickedUpPackages(String stopCode) {
        MdmPackageDao packageDB = new MdmPackageDao(context);
        packageDB.open();
        int unPickedUp = 0;
        for (MdmPackageVo packageVo : packageDB.getWillCallPackagesByStop(stopCode)) {
            if (packageVo.getIsPickupCompleted() == 0) {
                unPickedUp++;
            }
        }
        return unPickedUp;
    }

    /**
     * Answers from unsynchronized event-log rows for the stop, whereas isAnyPackagesPickedUp
     * counts the rows from getEventLogByStopCode.
     */
    boolean isAnyPkgsPickedUp(String stopCode) {
        MdmEventLogDao eventLogDao = new MdmEventLogDao(context);
        eventLogDao.open();
        int packagesPickedUpNumber = eventLogDao.getUnsynchronizedPackageEventListByStop(stopCode).size();
        return packagesPickedUpNumber > 0;
    }

    public ArrayList<MdmEventLogVo> getPackageEventLogsCreatedAtThisStop(String stopCode) {
        MdmEventLogDao eventLogDB = new MdmEventLogDao(context);
        eventLogDB.open();
        return eventLogDB.getUnsynchronizedPackageEventListByStop(stopCode);
    }

    public int getNumberOfPickedUpPkgs(String currentStop) {
        MdmEventLogDao eventLogDao = new MdmEventLogDao(context);
        eventLogDao.open();
        return eventLogDao.getEventLogByStopCode(currentStop).size();
    }

    public boolean isAnyPackagesPickedUp(String currentStop) {
        return getNumberOfPickedUpPkgs(currentStop) > 0;
    }

    public void deleteStopEvent(String currentStop) {
        MdmEventLogDao eventLogDao = new MdmEventLogDao(context);
        eventLogDao.open();
        eventLogDao.deleteEndStopEventByStopCode(currentStop);
    }

    public void clearEventLogs() {
        MdmEventLogDao eventLogDao = new MdmEventLogDao(context);
        eventLogDao.open();
        eventLogDao.deleteAllEvents();
    }

    /**
     * Resets the pickup flag to 0 and restamps the last scan only when the package is currently
     * flagged 1. Its event-log rows are deleted in either case, with each id passed to the DAO as
     * a string.
     */
    public void undoPackageDelivery(String trackingNumber, String currentStop) {
        //Set Package delivery Status
        MdmPackageDao packageDB = new MdmPackageDao(context);
        packageDB.open();
        final MdmPackageVo packageVo = packageDB.getPackage(trackingNumber);
        if(packageVo.getIsPickupCompleted() == 1){
            Date lastScannedDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
            packageVo.setLastScannedDateTime(lastScannedDate);
            packageVo.setLastScannedStop(currentStop);
            packageVo.setIsPickupCompleted(0);
            packageDB.updatePackage(packageVo);
        }

        //Update event logs
        MdmEventLogDao eventLogDao = new MdmEventLogDao(context);
        eventLogDao.open();
        ArrayList<Long> eventLogIDs = eventLogDao.getEventLogIDsByPackage(trackingNumber, null);
        for(Long eId : eventLogIDs){
            eventLogDao.deleteEventLog(eId + "");
        }
    }
}
