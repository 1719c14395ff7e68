/*
 * Checks three DAOs on the app database: reference stops, will-call stops and customers. setUp
 * opens each and empties its table, and each test fills them through the same calls used by server
 * loads and the handheld, then checks which rows are replaced, updated, listed for sync or cleaned
 * away. Reference stops are matched by code or alias and keep their serial id when replaced;
 * will-call stops and customers are found by their code.
 */
package com.jalvovik.mdm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvovik.mdm.db.vo.MdmCustomerVo;
import com.jalvovik.mdm.db.vo.MdmReferenceStopVo;
import com.jalvovik.mdm.db.vo.MdmWillCallStopVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Reference stops, will-call stops and customers: how loads replace rows and what sync picks up. */
@RunWith(RobolectricTestRunner.class)
public class MdmStopTablesDaoTest {

    private MdmReferenceStopDao referenceStopDao;
    private MdmWillCallStopDao willCallStopDao;
    private MdmCustomerDao customerDao;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        referenceStopDao = new MdmReferenceStopDao(context);
        referenceStopDao.open();
        willCallStopDao = new MdmWillCallStopDao(context);
        willCallStopDao.open();
        customerDao = new MdmCustomerDao(context);
        customerDao.open();
        // the helper is one per process: the database outlives a test
        referenceStopDao.deleteAll();
        willCallStopDao.deleteAllStops();
        customerDao.deleteAllCustomers();
    }

    /**
     * Sets only the fields these tests read; synced false stands for a stop created on the
     * handheld.
     */
    private static MdmReferenceStopVo referenceStop(String code, String alias, String name, boolean synced, String modifiedOn) {
        MdmReferenceStopVo stop = new MdmReferenceStopVo();
        stop.setStopCode(code);
        stop.setStopAlias(alias);
        stop.setAddressName(name);
        stop.setIsSynchronized(synced);
        stop.setModifiedOn(modifiedOn);
        return stop;
    }

    /** Server loads (MdmDataUtil) write through insertOrUpdateStop: a stop known by code or alias is replaced. */
    @Test
    public void serverLoadReplacesTheStopKnownByCodeOrAlias() {
        referenceStopDao.insertOrUpdateStop(referenceStop("100", "DOCK", "Old name", true, "2020-01-01 10:00:00"));
        // The first row's serial id is kept to show later loads reuse that row.
        long serialId = referenceStopDao.getStopByStopCodeOnly("100").getSerialId();

        referenceStopDao.insertOrUpdateStop(referenceStop("100", "DOCK", "O'Hare Depot", true, "2020-02-01 10:00:00"));
        // This load's code equals the alias of the existing row, so it replaces that row too,
        // changing its code from "100" to "DOCK"; "200" is new, giving two rows.
        referenceStopDao.insertOrUpdateStop(referenceStop("DOCK", null, "By alias", true, "2020-03-01 10:00:00"));
        referenceStopDao.insertOrUpdateStop(referenceStop("200", null, "Other", true, "2020-01-15 10:00:00"));

        List<MdmReferenceStopVo> all = referenceStopDao.getAllStops();
        assertEquals(2, all.size());
        // The original serial id now yields the last load's values, so the row was updated in
        // place.
        MdmReferenceStopVo replaced = referenceStopDao.getStopById(serialId);
        assertEquals("DOCK", replaced.getStopCode());
        assertEquals("By alias", replaced.getAddressName());
        assertTrue(replaced.isSynchronized());
        assertNull(referenceStopDao.getStopByStopCodeOnly("100"));
        assertEquals(serialId, referenceStopDao.getStopByStopCodeOrAlias("DOCK").getSerialId());
        // The "200" stop was loaded later with an earlier time, so getLatestModifiedOn gives the
        // highest value, not the last written.
        assertEquals("2020-03-01 10:00:00", referenceStopDao.getLatestModifiedOn());
    }

    /** Stops created on the handheld stay unsynchronized until sent; nameless ones are cleaned away. */
    @Test
    public void handheldStopsAreListedForSyncAndNamelessOnesCleaned() {
        // One synced server stop and three handheld stops: one named, one with an empty name, one
        // with no fields set.
        referenceStopDao.insertStop(referenceStop("300", null, "Server stop", true, "2020-01-01 10:00:00"));
        MdmReferenceStopVo created = referenceStopDao.insertStop(referenceStop("N1", null, "New stop", false, ""));
        referenceStopDao.insertStop(referenceStop("N2", null, "", false, ""));
        referenceStopDao.insertStop(referenceStop(null, null, null, false, null));
        assertFalse(created.areMessages());

        List<MdmReferenceStopVo> unsynchronized = referenceStopDao.getUnsynchronizedReferenceStops();
        // Only the named handheld stop is listed for sync; the nameless ones are left out.
        assertEquals(1, unsynchronized.size());
        assertEquals(created.getSerialId(), unsynchronized.get(0).getSerialId());
        assertFalse(referenceStopDao.getIncompleteReferenceStop().isSynchronized());

        // cleanReferenceStops removes the two nameless rows and returns 2, leaving the server stop
        // and the named one.
        assertEquals(2, referenceStopDao.cleanReferenceStops());
        assertEquals(2, referenceStopDao.getAllStops().size());

        // Updating the stop as synchronized takes it off the sync list.
        created.setIsSynchronized(true);
        assertFalse(referenceStopDao.updateStop(created).areMessages());
        assertTrue(referenceStopDao.getUnsynchronizedReferenceStops().isEmpty());
        assertEquals(1, referenceStopDao.deleteStop(created));
        // Once the row is deleted, updating the same stop reports messages because no row matches
        // it.
        assertTrue(referenceStopDao.updateStop(created).areMessages());
    }

    /** The will-call stop list from the server replaces the whole table (MdmStartWillCallViewModel). */
    @Test
    public void willCallStopListReplacesTheTable() {
        willCallStopDao.insertStop(willCallStop("OLD", 1));
        willCallStopDao.insertStop(willCallStop("W1", 1));

        // Clearing then inserting reproduces a full replacement: the stop missing from the new
        // list is gone and W1 carries its new count.
        willCallStopDao.deleteAllStops();
        willCallStopDao.insertStop(willCallStop("W1", 4));
        willCallStopDao.insertStop(willCallStop("W2", 2));

        assertEquals(2, willCallStopDao.getAllStops().size());
        assertNull(willCallStopDao.getFirstStop("OLD"));
        assertEquals(4, willCallStopDao.getFirstStop("W1").getWillCallPkgCount());

        // insertOrUpdateStop updates the row of a known stop code
        assertFalse(willCallStopDao.insertOrUpdateStop(willCallStop("W2", 7)).areMessages());
        assertEquals(7, willCallStopDao.getFirstStop("W2").getWillCallPkgCount());
        // The object passed is new, with only a code and a count, so updateStop must find the row
        // by its stop code.
        assertFalse(willCallStopDao.updateStop(willCallStop("W2", 9)).areMessages());
        assertEquals(9, willCallStopDao.getFirstStop("W2").getWillCallPkgCount());
    }

    private static MdmWillCallStopVo willCallStop(String code, int packages) {
        MdmWillCallStopVo stop = new MdmWillCallStopVo();
        stop.setStopCode(code);
        stop.setWillCallPkgCount(packages);
        return stop;
    }

    @Test
    public void customerInsertOrUpdateReplacesByCode() {
        MdmCustomerVo customer = new MdmCustomerVo();
        customer.setCustomerCode("C1");
        customer.setDesc1("First");
        assertFalse(customerDao.insertOrUpdateCustomer(customer).areMessages());
        customer.setDesc1("Second");
        // A second insertOrUpdate with the same code updates rather than adds.
        assertFalse(customerDao.insertOrUpdateCustomer(customer).areMessages());
        // A plain insert of an existing code reports messages and adds no row, leaving one
        // customer with the second description.
        assertTrue(customerDao.insertCustomer(customer).areMessages());

        assertEquals(1, customerDao.getAllCustomers().size());
        assertEquals("Second", customerDao.getCustomer("C1").getDesc1());
        // A null code finds no customer.
        assertNull(customerDao.getCustomer(null));
    }
}
