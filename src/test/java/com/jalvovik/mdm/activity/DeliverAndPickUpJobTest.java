package com.jalvovik.mdm.activity;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmSortAreaDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: deliver and pick up packages and sort areas at a stop. */
public class DeliverAndPickUpJobTest extends StopVisitTest {

    @Test
    public void driverPicksUpDeliversASortAreaAndTakesAnUnknownPackage() {
        openStop("S200");
        host.waitFor("the stop warning", () -> shownText().contains("Dog on the premises."));
        tap(android.R.id.button1);
        assertEquals("2", text(R.id.toDeliverPackageCountTextView));
        assertEquals("1", text(R.id.toPickUpPackageCountTextView));

        scan("P1101", () -> "P1101".equals(text(R.id.lastScannedTrackingNumberTextView)));
        assertEquals("0", text(R.id.toPickUpPackageCountTextView));
        assertEquals("1", text(R.id.pickedUpPackageCountTextView));
        assertEquals(1, pkg("P1101").getOnTruck());

        scan("SA-R1", () -> "2".equals(text(R.id.deliveredPackageCountTextView)));
        assertEquals("SA-R1", text(R.id.lastScannedTrackingNumberTextView));
        assertEquals("0", text(R.id.toDeliverPackageCountTextView));
        assertEquals(0, pkg("P1003").getOnTruck());

        scan("P9999", () -> "P9999".equals(text(R.id.lastScannedTrackingNumberTextView)));
        assertEquals("2", text(R.id.pickedUpPackageCountTextView));
        assertEquals(0, pkg("P9999").getIsRequested());
        assertEquals(Arrays.asList("7 P1101", "1 P1002", "1 P1003", "7 P9999"), packageEvents());
        assertTrue(events().stream().anyMatch(e -> e.getEventType() == 29 && "SA-R1".equals(e.getSortAreaCode())));
    }

    @Test
    public void wrongScansShowTheAppsMessage() {
        MdmSwipeViewScanActivity visit = openStop("S200");
        host.waitFor("the stop warning", () -> shownText().contains("Dog on the premises."));
        tap(android.R.id.button1);

        scan("S300", () -> shownText().contains(visit.getString(R.string.must_complete_current_stop)));
        tap(android.R.id.button1);
        scan("P1\uD83D\uDE002", () -> shownText().contains(visit.getString(R.string.invalid_character) + "[emoji]"));
        tap(android.R.id.button1);
        scan("P1004", () -> shownText().contains(visit.getString(R.string.destination_stop_not_current_stop)));
        tap(android.R.id.button1);
        scan("PU-", () -> shownText().contains(visit.getString(R.string.invalid_scan)));
        tap(android.R.id.button1);
        assertEquals(1, pkg("P1004").getOnTruck());
        assertEquals(null, pkg("PU-"));
        assertEquals(Arrays.asList(), packageEvents());
    }

    @Test
    public void itemsUnknownHereAreAskedOfTheServer() {
        MdmSwipeViewScanActivity visit = openStop("S200");
        host.waitFor("the stop warning", () -> shownText().contains("Dog on the premises."));
        tap(android.R.id.button1);

        scan("P2001", () -> shownText().contains(String.format(visit.getString(R.string.package_is_marked_for_pickup_at_x), "WH1")));
        tap(android.R.id.button1);
        host.waitFor("the pickup", () -> "P2001".equals(text(R.id.lastScannedTrackingNumberTextView)));
        assertEquals(1, pkg("P2001").getOnTruck());
        assertEquals("S300", pkg("P2001").getNextStop());

        scan("SA-R2", () -> shownText().contains("WH1"));
        tap(android.R.id.button1);
        host.waitFor("the sort area pickup", () -> "3".equals(text(R.id.pickedUpPackageCountTextView)));
        assertEquals("SA-R2", text(R.id.lastScannedTrackingNumberTextView));
        assertEquals(1, pkg("P2003").getOnTruck());
        assertEquals(Arrays.asList("7 P2001", "7 P2002", "7 P2003"), packageEvents());
        assertTrue(events().stream().anyMatch(e -> e.getEventType() == 44 && "SA-R2".equals(e.getSortAreaCode())));
    }

    @Test
    public void inTouchModeATapOnThePackageDeliversIt() {
        openStop("S300");
        touchModeOn();
        host.tap(card("P1004"));
        host.waitFor("the delivery", () -> "P1004".equals(text(R.id.lastScannedTrackingNumberTextView)));
        assertEquals(0, pkg("P1004").getOnTruck());
        assertEquals(Arrays.asList("1 P1004"), packageEvents());
        assertEquals("3", events().get(events().size() - 1).getDataEntryMethod());
    }

    @Test
    public void anOuterSortAreaDeliversThePackagesOfItsInnerSortAreas() {
        openStop("S500");
        assertEquals("1", text(R.id.toDeliverPackageCountTextView));
        scan("CAGE-R1", () -> "1".equals(text(R.id.deliveredPackageCountTextView)));
        assertEquals("CAGE-R1", text(R.id.lastScannedTrackingNumberTextView));
        assertEquals(0, pkg("P1006").getOnTruck());
        MdmSortAreaDao sortAreas = new MdmSortAreaDao(RuntimeEnvironment.getApplication());
        sortAreas.open();
        assertTrue(sortAreas.getIsSortAreaDelivered("BAG-R1"));
        assertEquals(Arrays.asList("1 P1006"), packageEvents());
        assertTrue(events().stream().anyMatch(e -> e.getEventType() == 29 && "CAGE-R1".equals(e.getSortAreaCode())));
    }
}
