package com.jalvovik.mdm.db;

import static org.junit.Assert.assertEquals;

import com.jalvovik.mdm.db.vo.MdmPackageVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The package lists that stop screens and stop creation read. */
@RunWith(RobolectricTestRunner.class)
public class MdmPackageDaoTest {

    private MdmPackageDao dao;

    @Before
    public void setUp() {
        dao = new MdmPackageDao(RuntimeEnvironment.getApplication());
        dao.open();
        // the helper is one per process: the database outlives a test
        dao.deleteAllPackages();
    }

    private void insert(String trackingNumber, String currentStop, String nextStop, String destinationStop,
                        int onTruck, int isPickup) {
        MdmPackageVo vo = new MdmPackageVo();
        vo.setTrackingNumber(trackingNumber);
        vo.setCurrentStop(currentStop);
        vo.setNextStop(nextStop);
        vo.setDestinationStop(destinationStop);
        vo.setOnTruck(onTruck);
        vo.setIsPickup(isPickup);
        dao.insertPackage(vo);
    }

    /** MdmPackageListActivity at a staging stop: past 2000 rows the list is read in pages of the same filter. */
    @Test
    public void pendingPickupsAtAStagingStopAreListedPastTheFirstPage() {
        dao.database.beginTransaction();
        try {
            for (int i = 0; i < 2001; i++) {
                insert("P" + i, "STAGE", "HUB", "HUB", 0, 1);
            }
            insert("D1", "STAGE", "STAGE", "STAGE", 0, 0);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }

        List<MdmPackageVo> pickups = dao.getPackagesToPickUpByStagingStop("STAGE");
        assertEquals(2001, pickups.size());
        for (MdmPackageVo vo : pickups) {
            assertEquals(1, vo.getIsPickup());
        }
    }

    /** MdmStopListActivity points the packages destined to a new stop, and only those, at it. */
    @Test
    public void packagesDestinedToAStopLeaveOutOtherDestinations() {
        insert("T1", "HUB", "", "S1", 1, 0);
        insert("T2", "HUB", null, "S1", 1, 0);
        insert("T3", "HUB", "", "S2", 1, 0);
        insert("T4", "HUB", "S9", "S1", 1, 0);

        List<MdmPackageVo> destined = dao.getPackagesDestinedToStop("S1");
        assertEquals(2, destined.size());
        for (MdmPackageVo vo : destined) {
            assertEquals("S1", vo.getDestinationStop());
        }
    }
}
