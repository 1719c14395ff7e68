/*
 * Exercises MdmEventLogDao under Robolectric: rows are inserted through log, then read back as the
 * sync code does, by data group, by page offset, and by the cut at the last end stop or end
 * delivery, and then marked synchronized. setUp clears every row first, so each test's counts
 * start at zero.
 */
package com.jalvovik.mdm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalvovik.mdm.db.MdmEventLogDao.EventGroup;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Date;
import java.util.List;

/** The event log's unsynchronized rows, as the sync tasks page and group them. */
@RunWith(RobolectricTestRunner.class)
public class MdmEventLogDaoTest {

    private MdmEventLogDao dao;

    @Before
    public void setUp() {
        dao = new MdmEventLogDao(RuntimeEnvironment.getApplication());
        dao.open();
        // the helper is one per process: the database outlives a test
        dao.deleteAllEvents();
    }

    /**
     * Inserts one event of the given type and time, always at stop "S1", and returns the value
     * object the dao hands back.
     */
    private MdmEventLogVo log(int eventType, long time) {
        MdmEventLogVo vo = new MdmEventLogVo();
        vo.setEventType(eventType);
        vo.setEventDateTime(new Date(time));
        vo.setEventStop("S1");
        return dao.insertEventLogEntry(vo);
    }

    /** SynchronizeBatchDataTask: batches of 100 small / 10 large events, each batch marked synchronized. */
    @Test
    public void batchSyncSendsEachGroupInLimitedBatchesUntilNothingIsLeft() {
        // With batch limits of 100 and 10, the 230 small events come back as 100, 100, 30 and the
        // 25 large ones as 10, 10, 5, matching the table below.
        for (int i = 0; i < 230; i++) {
            log(MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED, 1000 + i);
        }
        for (int i = 0; i < 25; i++) {
            // Alternating the two photo types puts both of them in the large group.
            log(i % 2 == 0 ? MdmEventLogVo.EVENT_TYPE_PHOTO_FOR_STOP : MdmEventLogVo.EVENT_TYPE_PHOTO_FOR_PACKAGE, 5000 + i);
        }
        assertEquals(230, dao.getEligibleNotSynchronizedEventLogsCount(EventGroup.SMALL_DATA_EVENT));
        assertEquals(25, dao.getEligibleNotSynchronizedEventLogsCount(EventGroup.LARGE_DATA_EVENT));
        assertEquals(255, dao.getNotSynchronizedEventLogsCount());

        // Rows are picked by group.ordinal(), so reordering EventGroup would swap the expected
        // batch sizes.
        int[][] expected = {{100, 100, 30}, {10, 10, 5}};
        for (EventGroup group : EventGroup.values()) {
            long lastId = 0;
            for (int size : expected[group.ordinal()]) {
                // The test relies on each call returning the next batch once the rows of the
                // previous one are marked synchronized below.
                List<MdmEventLogVo> batch = dao.getEligibleNotSynchronizedEventLog(group);
                assertEquals(size, batch.size());
                for (MdmEventLogVo vo : batch) {
                    // The large group must hold exactly the events of types 22 and 23.
                    boolean large = vo.getEventType() == 22 || vo.getEventType() == 23;
                    assertEquals(group == EventGroup.LARGE_DATA_EVENT, large);
                    // lastId spans all batches of a group, so ids must rise across batch
                    // boundaries too.
                    assertTrue("ordered by id", vo.getId() > lastId);
                    lastId = vo.getId();
                    assertFalse(dao.updateEventLogSyncStatus(vo, true).areMessages());
                }
            }
            // After the expected batches the group has nothing left.
            assertEquals(0, dao.getEligibleNotSynchronizedEventLog(group).size());
        }
        assertEquals(0, dao.getNotSynchronizedEventLogsCount());
    }

    @Test
    public void offsetPagesThroughUnsynchronizedRowsOfOneGroup() {
        // With 120 small events and one large: offset null gives the first 100, offset 100 the
        // remaining 20, and a null group returns both groups, 121 rows.
        for (int i = 0; i < 120; i++) {
            log(MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP, 1000 + i);
        }
        log(MdmEventLogVo.EVENT_TYPE_PHOTO_FOR_STOP, 3000);
        List<MdmEventLogVo> first = dao.getNotSynchronizedEventLog(EventGroup.SMALL_DATA_EVENT, null);
        List<MdmEventLogVo> second = dao.getNotSynchronizedEventLog(EventGroup.SMALL_DATA_EVENT, 100);
        assertEquals(100, first.size());
        assertEquals(20, second.size());
        assertTrue(second.get(0).getId() > first.get(99).getId());
        // Offset 0 returns the single large event, as null would.
        assertEquals(1, dao.getNotSynchronizedEventLog(EventGroup.LARGE_DATA_EVENT, 0).size());
        assertEquals(121, dao.getNotSynchronizedEventLog(null, null).size());
        assertEquals(120, dao.getNotSynchronizedEventLogsCount(EventGroup.SMALL_DATA_EVENT));
    }

    /** The server keeps one event per unique id: two events of one type saved back to back differ. */
    @Test
    public void eventsSavedBackToBackGetDistinctUniqueIds() {
        // Two events of one type at the same time must still get numeric, distinct unique ids.
        log(MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED, 1000);
        log(MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED, 1000);
        List<MdmEventLogVo> saved = dao.getAllEventLogEntries();
        assertEquals(2, saved.size());
        assertTrue(saved.get(0).getUniqueId().matches("\\d+"));
        assertNotEquals(saved.get(0).getUniqueId(), saved.get(1).getUniqueId());
    }

    /** SynchronizeDataTask: only events up to the last end stop / end route are sent. */
    @Test
    public void onlyEventsUpToTheLastEndStopOrEndRouteAreEligible() {
        log(MdmEventLogVo.EVENT_TYPE_START_STOP, 1000);
        log(MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED, 2000);
        // Nothing is eligible until an end stop is logged, though two unsynchronized rows exist.
        assertEquals(0, dao.getEligibleNotSynchronizedEventLog().size());

        log(MdmEventLogVo.EVENT_TYPE_END_STOP, 3000);
        log(MdmEventLogVo.EVENT_TYPE_START_STOP, 4000);
        // After the END_STOP at 3000 the three rows up to it are eligible, and the START_STOP at
        // 4000 after it is not.
        assertEquals(3, dao.getEligibleNotSynchronizedEventLog().size());
        assertEquals(3, dao.getEligibleNotSynchronizedEventLogsCount());
        assertEquals(3000, dao.getLastEndStopEventTime("S1"));
        assertFalse(dao.isRouteComplete());

        // END_DELIVERY completes the route and makes all five rows eligible;
        // setAllEventsSynchronized returns the number of rows it marked.
        log(MdmEventLogVo.EVENT_TYPE_END_DELIVERY, 5000);
        assertTrue(dao.isRouteComplete());
        assertEquals(5, dao.getEligibleNotSynchronizedEventLog().size());
        assertEquals(5, dao.setAllEventsSynchronized());
        assertEquals(0, dao.getEligibleNotSynchronizedEventLog().size());
    }
}
