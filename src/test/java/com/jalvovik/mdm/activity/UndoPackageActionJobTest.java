/*
 * Covers the undo choice in the package action picker for a delivery, a pickup, a sort-area
 * delivery and reconciliations at the warehouse stop WH1. Each case scans at a stop, then undoes
 * and checks the package's on-truck flag, the screen counts and that packageEvents() is empty
 * again. The picker opens either by tapping the last-scanned row or by scanning a package a second
 * time. A phone-sized screen is used.
 */
package com.jalvovik.mdm.activity;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmReconciliationDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;

import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.jalvovik.mdm.activity.DeliveryRoute.dialogView;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.openStop;
import static com.jalvovik.mdm.activity.DeliveryRoute.packageEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.pkg;
import static com.jalvovik.mdm.activity.DeliveryRoute.savedEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.scan;
import static com.jalvovik.mdm.activity.DeliveryRoute.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: undo a delivery, a pickup or a reconciliation from the package's detail picker. */
@Config(qualifiers = "w360dp-h640dp")
public class UndoPackageActionJobTest extends MdmHostTest {

    @Test
    public void driverUndoesADeliveryAndAPickup() {
        MdmSwipeViewScanActivity visit = openStop(host, "S300");
        // Each scan waits until the screen shows it as last scanned before the next one.
        scan(host, "P1004", () -> "P1004".equals(text(host, R.id.lastScannedTrackingNumberTextView)));
        scan(host, "P1102", () -> "P1102".equals(text(host, R.id.lastScannedTrackingNumberTextView)));
        // P1004 is delivered and P1102 picked up; each entry pairs an event type with the tracking
        // number.
        assertEquals(Arrays.asList("1 P1004", "7 P1102"), packageEvents());

        host.tap(R.id.lastScannedRelativeLayout);
        assertEquals(visit.getString(R.string.select_action), host.dialogText().split("\n")[0]);
        // Undoing the pickup takes P1102 off the truck and restores the pickup count to 1.
        host.tap(dialogView(host, R.id.undo));
        assertEquals(0, pkg("P1102").getOnTruck());
        assertEquals("1", text(host, R.id.toPickUpPackageCountTextView));

        // Scanning a package already handled opens the action picker instead of acting again.
        scan(host, "P1004", () -> host.dialogText().startsWith(visit.getString(R.string.select_action)));
        host.tap(dialogView(host, R.id.undo));
        assertEquals(1, pkg("P1004").getOnTruck());
        assertEquals("1", text(host, R.id.toDeliverPackageCountTextView));
        assertEquals(Arrays.asList(), packageEvents());
    }

    @Test
    public void undoOfASortAreaDeliveryPutsItsPackagesBackOnTheVan() {
        MdmSwipeViewScanActivity visit = openStop(host, "S200");
        // S200 first shows its note, which must be dismissed.
        ok(host, "Dog on the premises.");
        // Scanning the sort area delivers both of its packages at once.
        scan(host, "SA-R1", () -> "2".equals(text(host, R.id.deliveredPackageCountTextView)));

        host.tap(R.id.lastScannedRelativeLayout);
        // For a sort area, tapping the last-scanned row asks to cancel the whole delivery, not the
        // action picker.
        assertEquals(visit.getString(R.string.want_to_cancel_delivery_sort_area), host.dialogText().split("\n")[0]);
        host.tap(dialogView(host, R.id.yesButton));
        // The undo runs after the dialog; the wait ends when both packages count as to-deliver
        // again.
        host.waitFor("the undo", () -> "2".equals(text(host, R.id.toDeliverPackageCountTextView)));
        assertEquals(1, pkg("P1003").getOnTruck());
        assertEquals(Arrays.asList(), packageEvents());
        // No event of type 29 is left after the undo either.
        assertEquals(0, savedEvents().stream().filter(e -> e.getEventType() == 29).count());
    }

    @Test
    public void undoOfAReconciliationAtTheLastStop() {
        MdmSwipeViewScanActivity visit = openStop(host, "WH1");
        // At WH1 the scan reconciles P1005: event 8, off the truck, one reconciliation row.
        scan(host, "P1005", () -> packageEvents().contains("8 P1005"));
        assertEquals(0, pkg("P1005").getOnTruck());
        assertEquals(1, reconciliations().getAllRecords().size());

        scan(host, "P1005", () -> host.dialogText().startsWith(visit.getString(R.string.select_action)));
        host.tap(dialogView(host, R.id.undo));
        assertEquals(1, pkg("P1005").getOnTruck());
        // Undo removes the reconciliation row as well as the event.
        assertEquals(0, reconciliations().getAllRecords().size());
        assertEquals(Arrays.asList(), packageEvents());
    }

    @Test
    public void undoInAReconciledSortAreaCancelsTheWholeSortAreaOnConfirmation() {
        MdmSwipeViewScanActivity visit = openStop(host, "WH1");
        MdmSortAreaDao sortAreas = new MdmSortAreaDao(RuntimeEnvironment.getApplication());
        sortAreas.open();
        // Waits until the sort area is flagged delivered, its two packages having been reconciled.
        scan(host, "SA-R1", () -> sortAreas.getIsSortAreaDelivered("SA-R1"));
        assertEquals(Arrays.asList("8 P1002", "8 P1003"), packageEvents());
        scan(host, "P1002", () -> host.dialogText().startsWith(visit.getString(R.string.select_action)));
        host.tap(dialogView(host, R.id.undo));
        // Undoing one package of a reconciled sort area asks first to cancel the sort area's whole
        // reconciliation.
        assertTrue(host.dialogText().startsWith(visit.getString(R.string.confirm_cancel_reconcillation)));
        host.tap(dialogView(host, R.id.yesButton));
        // Confirming puts both of its packages back on the truck and clears their events.
        host.waitFor("the sort area's reconciliation to be cancelled", () -> packageEvents().isEmpty()
                && pkg("P1002").getOnTruck() == 1 && pkg("P1003").getOnTruck() == 1);
    }

    /**
     * A new DAO, opened, on each call.
     */
    private MdmReconciliationDao reconciliations() {
        MdmReconciliationDao dao = new MdmReconciliationDao(RuntimeEnvironment.getApplication());
        dao.open();
        return dao;
    }
}
