package com.jalvovik.mdm.activity;


import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 16: end the route at the warehouse, its last stop: reconcile what is left, then close the route. */
public class EndRouteJobTest extends MdmHostTest {

    @Test
    public void driverReconcilesWhatIsLeftAndClosesTheRoute() {
        RouteSteps.startRouteR1(host);
        host.scan("WH1");
        MdmSwipeViewScanActivity visit = RouteSteps.visit(host);
        RecyclerView left = visit.findViewById(R.id.reconcilePackagesRecyclerView);
        assertEquals(6, left.getAdapter().getItemCount());
        host.scan("SA-R1");
        host.waitFor("the sort area reconciled", () -> left.getAdapter().getItemCount() == 4);
        host.scan("P1004");
        assertEquals(3, left.getAdapter().getItemCount());
        RouteSteps.forward(host);
        RouteSteps.tapButton(host, visit, R.string.label_done);

        MdmStartDeliveryActivity start = host.waitForScreen(MdmStartDeliveryActivity.class);
        assertTrue(RouteSteps.dialogText(host).contains(start.getString(R.string.sync_completed_successfully)));
        for (String tracking : new String[] {"P1002", "P1003", "P1004"}) {
            assertEquals("WH1", event("8", "trackingNumber", tracking).get("stopCode"));
        }
        assertEquals("S100", event("38", "packageId", "1001").get("stopCode"));
        assertEquals("S200", event("39", "packageId", "1101").get("stopCode"));
        assertEquals("R1", event("18", "eventType", "18").get("routeCode"));
        MdmEventLogDao eventLogDao = new MdmEventLogDao(start);
        eventLogDao.open();
        assertEquals(0, eventLogDao.getNotSynchronizedEventLogsCount());
    }

    @Test
    public void emptySortAreaCannotBeReconciledNorTheReconciliationCancelledAfterScans() {
        RouteSteps.startRouteR1(host);
        host.scan("WH1");
        MdmSwipeViewScanActivity visit = RouteSteps.visit(host);
        for (String tracking : new String[] {"P1002", "P1003"}) {
            host.scan(tracking);
                assertTrue(RouteSteps.dialogText(host).contains(visit.getString(R.string.want_to_reconcile_sort_area)));
            RouteSteps.answer(host, R.string.no);
        }
        host.scan("SA-R1");
        assertTrue(RouteSteps.dialogText(host).contains(visit.getString(R.string.sort_area_empty_reconcile_error)));
        RouteSteps.answer(host, R.string.ok);

        host.tapMenu(R.id.action_cancel);
        assertTrue(RouteSteps.dialogText(host).contains(visit.getString(R.string.rescan_packages)));
        assertSame(visit, host.top());
    }

    @Test
    public void routeIsNotClosedOfflineAndCancellingBeforeScansGoesBackToTheStops() {
        RouteSteps.startRouteR1(host);
        host.scan("WH1");
        MdmSwipeViewScanActivity visit = RouteSteps.visit(host);
        RouteSteps.forward(host);
        host.network(false);
        RouteSteps.tapButton(host, visit, R.string.label_done);
        assertTrue(RouteSteps.dialogText(host).contains(visit.getString(R.string.no_response)));
        RouteSteps.answer(host, R.string.ok);

        host.tapMenu(R.id.action_cancel);
        host.waitForScreen(MdmStopListActivity.class);
        assertFalse(host.server.getEvents().stream().anyMatch(e -> "18".equals(e.get("eventType"))));
    }

    private Map<String, String> event(String type, String key, String value) {
        return host.server.getEvents().stream()
                .filter(e -> type.equals(e.get("eventType")) && value.equals(e.get(key)))
                .findFirst().orElseThrow(() -> new AssertionError("no event " + type + " with " + key + " " + value));
    }
}
