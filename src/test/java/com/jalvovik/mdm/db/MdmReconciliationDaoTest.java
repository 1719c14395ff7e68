/*
 * Records reconciliations through MdmReconciliationDao, reads them back by sort area, undoes them
 * by tracking number and clears the table. setUp empties the table first, so each test sees only
 * its own rows.
 */
package com.jalvovik.mdm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvovik.mdm.db.vo.MdmReconciliationVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reconciled packages, recorded and undone as the reconcile screen does. */
@RunWith(RobolectricTestRunner.class)
public class MdmReconciliationDaoTest {

    private MdmReconciliationDao dao;

    @Before
    public void setUp() {
        dao = new MdmReconciliationDao(RuntimeEnvironment.getApplication());
        dao.open();
        // the helper is one per process: the database outlives a test
        dao.deleteAll();
    }

    /** As MdmSwipeViewScanActivity.addReconciliationRecord: the package's sort area and the scanned (outer) one. */
    private MdmReconciliationVo add(String trackingNumber, String pkgSortArea, String sortArea) {
        // The package's own sort area goes in sortAreaCode and the scanned one in
        // outerSortAreaCode; the lookup below matches either.
        MdmReconciliationVo vo = new MdmReconciliationVo();
        vo.setTrackingNumber(trackingNumber);
        vo.setSortAreaCode(pkgSortArea);
        vo.setOuterSortAreaCode(sortArea);
        return dao.insert(vo);
    }

    /**
     * Keeps the dao's order so assertions compare ordered lists.
     */
    private List<String> trackingNumbers(List<MdmReconciliationVo> records) {
        List<String> numbers = new ArrayList<String>();
        for (MdmReconciliationVo vo : records) {
            numbers.add(vo.getTrackingNumber());
        }
        return numbers;
    }

    @Test
    public void packagesAreFoundByTheirOwnOrTheOuterSortArea() {
        // A successful insert returns an object with no messages.
        assertFalse(add("T1", "A1", "CAGE").areMessages());
        add("T2", "A2", "CAGE");
        add("T3", "A1", "A1");
        add("T4", "B1", "OTHER");

        // "CAGE" matches T1 and T2 through the outer area; "A1" matches T1 through its own area
        // and T3 through both; T4 matches neither, and an unknown area gives an empty list.
        assertEquals(Arrays.asList("T1", "T2"), trackingNumbers(dao.getReconciledPackagesBySortArea("CAGE")));
        assertEquals(Arrays.asList("T1", "T3"), trackingNumbers(dao.getReconciledPackagesBySortArea("A1")));
        assertTrue(dao.getReconciledPackagesBySortArea("NONE").isEmpty());
        assertEquals(4, dao.getAllRecords().size());
    }

    @Test
    public void undoDeletesByTrackingNumberAndSyncClearsAll() {
        MdmReconciliationVo vo = new MdmReconciliationVo();
        vo.setTrackingNumber("T1");
        vo.setPackageId("P-9");
        vo.setSortAreaCode("A1");
        // Built by hand to set a package id, which must come back on the stored row along with the
        // returned id.
        long id = dao.insert(vo).getId();
        add("T2", "A1", "CAGE");
        // T2 is added twice to show how a delete of several rows is reported.
        add("T2", "A1", "CAGE");

        MdmReconciliationVo stored = dao.getAllRecords().get(0);
        assertEquals(id, stored.getId());
        assertEquals("P-9", stored.getPackageId());

        // The first delete of T1 reports true; repeating it finds no row and reports false.
        assertTrue(dao.deleteByTrackingNumber("T1"));
        assertFalse(dao.deleteByTrackingNumber("T1"));
        // Both T2 rows are removed yet false is returned, so the result cannot be read as
        // "something was deleted".
        assertFalse("two rows go, but not reported as one", dao.deleteByTrackingNumber("T2"));
        assertTrue(dao.getAllRecords().isEmpty());

        add("T3", "A1", "CAGE");
        // deleteAll returns the number of rows it removed.
        assertEquals(1, dao.deleteAll());
    }
}
