package com.jalvovik.mdm.activity;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmReconciliationDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: undo a delivery, a pickup or a reconciliation from the package's detail picker. */
public class UndoPackageActionJobTest extends StopVisitTest {

    @Test
    public void driverUndoesADeliveryAndAPickup() {
        MdmSwipeViewScanActivity visit = openStop("S300");
        scan("P1004", () -> "P1004".equals(text(R.id.lastScannedTrackingNumberTextView)));
        scan("P1102", () -> "P1102".equals(text(R.id.lastScannedTrackingNumberTextView)));
        assertEquals(Arrays.asList("1 P1004", "7 P1102"), packageEvents());

        host.tap(R.id.lastScannedRelativeLayout);
        assertEquals(visit.getString(R.string.select_action), shownText().split("\n")[0]);
        tap(R.id.undo);
        assertEquals(0, pkg("P1102").getOnTruck());
        assertEquals("1", text(R.id.toPickUpPackageCountTextView));

        scan("P1004", () -> shownText().startsWith(visit.getString(R.string.select_action)));
        tap(R.id.undo);
        assertEquals(1, pkg("P1004").getOnTruck());
        assertEquals("1", text(R.id.toDeliverPackageCountTextView));
        assertEquals(Arrays.asList(), packageEvents());
    }

    @Test
    public void undoOfASortAreaDeliveryPutsItsPackagesBackOnTheVan() {
        MdmSwipeViewScanActivity visit = openStop("S200");
        host.waitFor("the stop warning", () -> shownText().contains("Dog on the premises."));
        tap(android.R.id.button1);
        scan("SA-R1", () -> "2".equals(text(R.id.deliveredPackageCountTextView)));

        host.tap(R.id.lastScannedRelativeLayout);
        assertEquals(visit.getString(R.string.want_to_cancel_delivery_sort_area) + "\n", shownText().substring(0, shownText().indexOf('\n') + 1));
        tap(R.id.yesButton);
        host.waitFor("the undo", () -> "2".equals(text(R.id.toDeliverPackageCountTextView)));
        assertEquals(1, pkg("P1003").getOnTruck());
        assertEquals(Arrays.asList(), packageEvents());
        assertEquals(0, events().stream().filter(e -> e.getEventType() == 29).count());
    }

    @Test
    public void undoOfAReconciliationAtTheLastStop() {
        MdmSwipeViewScanActivity visit = openStop("WH1");
        scan("P1005", () -> packageEvents().contains("8 P1005"));
        assertEquals(0, pkg("P1005").getOnTruck());
        assertEquals(1, reconciliations().getAllRecords().size());

        scan("P1005", () -> shownText().startsWith(visit.getString(R.string.select_action)));
        tap(R.id.undo);
        assertEquals(1, pkg("P1005").getOnTruck());
        assertEquals(0, reconciliations().getAllRecords().size());
        assertEquals(Arrays.asList(), packageEvents());
    }

    @Test
    public void undoInAReconciledSortAreaCancelsTheWholeSortAreaOnConfirmation() {
        MdmSwipeViewScanActivity visit = openStop("WH1");
        MdmSortAreaDao sortAreas = new MdmSortAreaDao(RuntimeEnvironment.getApplication());
        sortAreas.open();
        scan("SA-R1", () -> sortAreas.getIsSortAreaDelivered("SA-R1"));
        assertEquals(Arrays.asList("8 P1002", "8 P1003"), packageEvents());
        scan("P1002", () -> shownText().startsWith(visit.getString(R.string.select_action)));
        tap(R.id.undo);
        assertTrue(shownText().startsWith(visit.getString(R.string.confirm_cancel_reconcillation)));
        tap(R.id.yesButton);
        host.waitFor("the sort area's reconciliation to be cancelled", () -> packageEvents().isEmpty()
                && pkg("P1002").getOnTruck() == 1 && pkg("P1003").getOnTruck() == 1);
    }

    private MdmReconciliationDao reconciliations() {
        MdmReconciliationDao dao = new MdmReconciliationDao(RuntimeEnvironment.getApplication());
        dao.open();
        return dao;
    }
}
