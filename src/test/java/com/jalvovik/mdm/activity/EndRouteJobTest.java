/*
 * Runs the last stop WH1 of route R1, where leftover packages and sort areas are reconciled before
 * the route closes, and checks what reaches the server. The first test scans a sort area and a
 * single package out of the reconcile list, pages forward and taps Done, then expects the
 * start-delivery screen, a successful sync, the server events and no unsynchronized local events.
 * The other two tests cover refusals: an empty sort area, cancelling after scans, and closing
 * while offline. Server-side results are read through DeliveryRoute.serverEvent.
 */
package com.jalvovik.mdm.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;

import static com.jalvovik.mdm.activity.DeliveryRoute.answer;
import static com.jalvovik.mdm.activity.DeliveryRoute.forward;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.openStop;
import static com.jalvovik.mdm.activity.DeliveryRoute.serverEvent;
import static com.jalvovik.mdm.activity.DeliveryRoute.tapButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Job 16: end the route at the warehouse, its last stop: reconcile what is left, then close the route. */
public class EndRouteJobTest extends MdmHostTest {

    @Test
    public void driverReconcilesWhatIsLeftAndClosesTheRoute() {
        MdmSwipeViewScanActivity visit = openStop(host, "WH1");
        RecyclerView left = visit.findViewById(R.id.reconcilePackagesRecyclerView);
        // WH1 opens with six items left to reconcile.
        assertEquals(6, left.getAdapter().getItemCount());
        host.scan("SA-R1");
        // Scanning SA-R1 removes two entries from the list (6 to 4). That drop is awaited, while
        // the single package scan below is checked at once (4 to 3).
        host.waitFor("the sort area reconciled", () -> left.getAdapter().getItemCount() == 4);
        host.scan("P1004");
        assertEquals(3, left.getAdapter().getItemCount());
        forward(host);
        tapButton(host, visit, R.string.label_done);

        MdmStartDeliveryActivity start = host.waitForScreen(MdmStartDeliveryActivity.class);
        // Done leads to MdmStartDeliveryActivity, and the test then waits there for the
        // sync-success dialog before reading server events.
        host.waitForDialog(start.getString(R.string.sync_completed_successfully));
        for (String tracking : new String[] {"P1002", "P1003", "P1004"}) {
            // Each of the three tracking numbers must have reached the server as a type 8 event
            // with stop code WH1.
            assertEquals("WH1", serverEvent(host, "8", "trackingNumber", tracking).get("stopCode"));
        }
        assertEquals("S100", serverEvent(host, "38", "packageId", "1001").get("stopCode"));
        assertEquals("S200", serverEvent(host, "39", "packageId", "1101").get("stopCode"));
        assertEquals("R1", serverEvent(host, "18", "eventType", "18").get("routeCode"));
        MdmEventLogDao eventLogDao = new MdmEventLogDao(start);
        eventLogDao.open();
        // A count of zero shows that every locally logged event was sent during the closing sync.
        assertEquals(0, eventLogDao.getNotSynchronizedEventLogsCount());
    }

    @Test
    public void emptySortAreaCannotBeReconciledNorTheReconciliationCancelledAfterScans() {
        MdmSwipeViewScanActivity visit = openStop(host, "WH1");
        for (String tracking : new String[] {"P1002", "P1003"}) {
            host.scan(tracking);
            // Scanning a package on its own asks whether to reconcile its sort area, and answering
            // no leaves the sort area as it is.
            answer(host, visit.getString(R.string.want_to_reconcile_sort_area), R.id.noButton);
        }
        host.scan("SA-R1");
        // After those two scans, scanning SA-R1 is refused as an empty sort area.
        ok(host, visit.getString(R.string.sort_area_empty_reconcile_error));

        host.tapMenu(R.id.action_cancel);
        // Once scans were made, cancel asks for a rescan and the stop screen stays on top instead
        // of closing.
        host.waitForDialog(visit.getString(R.string.rescan_packages));
        assertSame(visit, host.top());
    }

    @Test
    public void routeIsNotClosedOfflineAndCancellingBeforeScansGoesBackToTheStops() {
        MdmSwipeViewScanActivity visit = openStop(host, "WH1");
        forward(host);
        host.network(false);
        tapButton(host, visit, R.string.label_done);
        // With the network off, Done only shows the no-response message and the route is not
        // closed.
        ok(host, visit.getString(R.string.no_response));

        host.tapMenu(R.id.action_cancel);
        // Cancelling before any scan returns to the stop list, and no type 18 route event ever
        // reached the server.
        host.waitForScreen(MdmStopListActivity.class);
        assertNull(serverEvent(host, "18", "eventType", "18"));
    }
}
