/*
 * Handles the data work for starting a will-call. It fetches stops and each stop's packages from
 * remote services, using the user name and session id held statically in MdmApplication. It also
 * reads and replaces the locally stored stops and packages, and can clear the event log. Each
 * method creates its own DAO or service object and runs on the calling thread; the class keeps no
 * fields of its own. The insert methods empty their table before writing, so each insert replaces
 * the stored data rather than merging with it.
 */
package com.jalvovik.mdm.activity;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmWillCallStopDao;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmWillCallStopVo;
import com.jalvovik.mdm.service.MdmGetWillCallPackagesByStopService;
import com.jalvovik.mdm.service.MdmGetWillCallStopsService;
import com.jalvovik.mdm.service.vo.GetMdmWillCallPackageListByStopResponse;
import com.jalvovik.mdm.service.vo.GetMdmWillCallStopListResponse;
import com.jalvovik.mdm.service.vo.GetWillCallPackageList;
import com.jalvovik.mdm.service.vo.GetWillCallStopList;
import com.jalvovik.mdm.util.MdmDataUtil;

import java.util.List;

public class MdmStartWillCallViewModel extends AndroidViewModel {
	public MdmStartWillCallViewModel(Application application) {
		super(application);
	}

	/**
	 * Reads stops already stored locally, with no network call.
	 */
	List<MdmWillCallStopVo> getWillCallStops() {
		MdmWillCallStopDao willCallStopDao = new MdmWillCallStopDao(getApplication().getApplicationContext());
		willCallStopDao.open();
		return willCallStopDao.getAllStops();
	}

	GetMdmWillCallStopListResponse getWillCallStopList() {
		// Sends whatever user name and session id MdmApplication holds at the moment of the call.
		GetWillCallStopList requestQueryVo = MdmDataUtil.buildGetWillCallStopsSoapObject(MdmApplication.userName,
				MdmApplication.sessionId);
		MdmGetWillCallStopsService stopService = new MdmGetWillCallStopsService();
		return stopService.getMdmWillCallStops(requestQueryVo);
	}

	/**
	 * Deletes every stored stop first, so the table ends up holding exactly the given list.
	 * stopList must be non-null, because the loop runs after the delete with no null check.
	 */
	List<MdmWillCallStopVo> insertStopsToDB(List<MdmWillCallStopVo> stopList) {
		MdmWillCallStopDao stopDao = new MdmWillCallStopDao(getApplication().getApplicationContext());
		stopDao.open();
		stopDao.deleteAllStops();

		for (MdmWillCallStopVo stop : stopList) {
			stopDao.insertStop(stop);
		}
		// Returns the same list it was given.
		return stopList;
	}

	GetMdmWillCallPackageListByStopResponse getWillCallPackageListByStop(String selectedStopId) {
		GetWillCallPackageList requestQueryVo = MdmDataUtil.buildGetWillCallPackagesByStopSoapObject(
				MdmApplication.userName, MdmApplication.sessionId, selectedStopId);
		MdmGetWillCallPackagesByStopService packageService = new MdmGetWillCallPackagesByStopService();
		return packageService.getMdmWillCallPackages(requestQueryVo);
	}

	List<MdmPackageVo> getPackagesByStopFromDB(String stopId) {
		MdmPackageDao packageDao = new MdmPackageDao(getApplication().getApplicationContext());
		packageDao.open();
		return packageDao.getWillCallPackagesByStop(stopId);
	}

	/**
	 * Clears all packages, not only those of one stop, and then inserts each given package with
	 * its requested flag set to 1, changing the caller's objects. A null list leaves the table
	 * empty and returns null.
	 */
	List<MdmPackageVo> insertPackagesToDB(List<MdmPackageVo> packageList) {
		MdmPackageDao packageDao = new MdmPackageDao(getApplication().getApplicationContext());

		packageDao.open();
		packageDao.deleteAllPackages();

		if (packageList != null) {
			for (MdmPackageVo pkg : packageList) {
				pkg.setIsRequested(1);
				packageDao.insertPackage(pkg);
			}
		}
		return packageList;
	}

	/**
	 * Removes every row from the event log table.
	 */
	public void deleteAllEvents() {
		MdmEventLogDao eventLogDao = new MdmEventLogDao(getApplication().getApplicationContext());
		eventLogDao.open();
		eventLogDao.deleteAllEvents();
	}
}
