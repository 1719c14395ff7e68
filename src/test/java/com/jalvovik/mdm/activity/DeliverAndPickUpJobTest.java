/*
 * Checks a driver's work at a stop on route R1 on a 360 by 640 dp screen. Scanning a package picks
 * it up, scanning a sort area delivers its packages, and an unknown package is taken as picked up.
 * The visit's counters, the packages' on-truck flags on the device and the saved events must
 * follow. Other tests cover the messages for wrong scans, items fetched from the server, a tap
 * that delivers in touch mode, and an outer sort area delivering its inner one.
 */
package com.jalvovik.mdm.activity;

import android.widget.RadioButton;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmSortAreaDao;

import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.jalvovik.mdm.activity.DeliveryRoute.dialogView;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.openStop;
import static com.jalvovik.mdm.activity.DeliveryRoute.packageCard;
import static com.jalvovik.mdm.activity.DeliveryRoute.packageEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.pkg;
import static com.jalvovik.mdm.activity.DeliveryRoute.savedEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.scan;
import static com.jalvovik.mdm.activity.DeliveryRoute.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: deliver and pick up packages and sort areas at a stop. */
@Config(qualifiers = "w360dp-h640dp")
public class DeliverAndPickUpJobTest extends MdmHostTest {

    @Test
    public void driverPicksUpDeliversASortAreaAndTakesAnUnknownPackage() {
        openStop(host, "S200");
        // S200 shows a stop message that must be dismissed before scanning.
        ok(host, "Dog on the premises.");
        assertEquals("2", text(host, R.id.toDeliverPackageCountTextView));
        assertEquals("1", text(host, R.id.toPickUpPackageCountTextView));

        // The pickup is done once the last-scanned field shows the code; the to-pick-up count then
        // drops from 1 to 0 and picked up rises to 1.
        scan(host, "P1101", () -> "P1101".equals(text(host, R.id.lastScannedTrackingNumberTextView)));
        assertEquals("0", text(host, R.id.toPickUpPackageCountTextView));
        assertEquals("1", text(host, R.id.pickedUpPackageCountTextView));
        assertEquals(1, pkg("P1101").getOnTruck());

        // Scanning sort area SA-R1 delivers both remaining packages at once, so delivered reaching
        // 2 is the signal; the last-scanned field then shows the sort area's code.
        scan(host, "SA-R1", () -> "2".equals(text(host, R.id.deliveredPackageCountTextView)));
        assertEquals("SA-R1", text(host, R.id.lastScannedTrackingNumberTextView));
        assertEquals("0", text(host, R.id.toDeliverPackageCountTextView));
        assertEquals(0, pkg("P1003").getOnTruck());

        // P9999 was not expected at this stop, yet it is picked up, raising picked up to 2, with
        // its requested flag 0.
        scan(host, "P9999", () -> "P9999".equals(text(host, R.id.lastScannedTrackingNumberTextView)));
        assertEquals("2", text(host, R.id.pickedUpPackageCountTextView));
        assertEquals(0, pkg("P9999").getIsRequested());
        // Each package event reads as type then tracking number: 7 for each pickup and 1 for each
        // delivery by the sort area, in scan order. The sort area's own event of type 29 is
        // missing from this list, so it has no tracking number.
        assertEquals(Arrays.asList("7 P1101", "1 P1002", "1 P1003", "7 P9999"), packageEvents());
        assertTrue(savedEvents().stream().anyMatch(e -> e.getEventType() == 29 && "SA-R1".equals(e.getSortAreaCode())));
    }

    @Test
    public void wrongScansShowTheAppsMessage() {
        MdmSwipeViewScanActivity visit = openStop(host, "S200");
        ok(host, "Dog on the premises.");

        // Each wrong scan shows a dialog that must be answered before the next scan.
        host.scan("S300");
        ok(host, visit.getString(R.string.must_complete_current_stop));
        // The code holds an emoji as a surrogate pair; the message ends with the text the app
        // shows in its place.
        host.scan("P1\uD83D\uDE002");
        ok(host, visit.getString(R.string.invalid_character) + "[emoji]");
        host.scan("P1004");
        ok(host, visit.getString(R.string.destination_stop_not_current_stop));
        host.scan("PU-");
        ok(host, visit.getString(R.string.invalid_scan));
        // None of the refused scans moved P1004 or created a PU- package, and no package event was
        // saved.
        assertEquals(1, pkg("P1004").getOnTruck());
        assertEquals(null, pkg("PU-"));
        assertEquals(Arrays.asList(), packageEvents());
    }

    @Test
    public void itemsUnknownHereAreAskedOfTheServer() {
        MdmSwipeViewScanActivity visit = openStop(host, "S200");
        ok(host, "Dog on the premises.");

        // P2001 is asked of the server, which marks it for pickup at WH1; after OK it is picked up
        // with next stop S300.
        host.scan("P2001");
        ok(host, String.format(visit.getString(R.string.package_is_marked_for_pickup_at_x), "WH1"));
        host.waitFor("the pickup", () -> "P2001".equals(text(host, R.id.lastScannedTrackingNumberTextView)));
        assertEquals(1, pkg("P2001").getOnTruck());
        assertEquals("S300", pkg("P2001").getNextStop());

        // SA-R2 is also fetched; after its WH1 message, P2002 and P2003 are picked up, bringing
        // the count to 3 with P2001, and the sort area's event has type 44.
        host.scan("SA-R2");
        ok(host, "WH1");
        host.waitFor("the sort area pickup", () -> "3".equals(text(host, R.id.pickedUpPackageCountTextView)));
        assertEquals("SA-R2", text(host, R.id.lastScannedTrackingNumberTextView));
        assertEquals(1, pkg("P2003").getOnTruck());
        assertEquals(Arrays.asList("7 P2001", "7 P2002", "7 P2003"), packageEvents());
        assertTrue(savedEvents().stream().anyMatch(e -> e.getEventType() == 44 && "SA-R2".equals(e.getSortAreaCode())));
    }

    @Test
    public void inTouchModeATapOnThePackageDeliversIt() {
        openStop(host, "S300");
        // Touch mode is set through the drawer's input settings before the card is tapped.
        touchModeOn();
        host.tap(packageCard(host, "P1004"));
        host.waitFor("the delivery", () -> "P1004".equals(text(host, R.id.lastScannedTrackingNumberTextView)));
        assertEquals(0, pkg("P1004").getOnTruck());
        assertEquals(Arrays.asList("1 P1004"), packageEvents());
        // The last saved event records data entry method 3 for the tap.
        assertEquals("3", savedEvents().get(savedEvents().size() - 1).getDataEntryMethod());
    }

    @Test
    public void anOuterSortAreaDeliversThePackagesOfItsInnerSortAreas() {
        openStop(host, "S500");
        assertEquals("1", text(host, R.id.toDeliverPackageCountTextView));
        // Scanning outer sort area CAGE-R1 delivers P1006, and the inner BAG-R1 counts as
        // delivered without being scanned.
        scan(host, "CAGE-R1", () -> "1".equals(text(host, R.id.deliveredPackageCountTextView)));
        assertEquals("CAGE-R1", text(host, R.id.lastScannedTrackingNumberTextView));
        assertEquals(0, pkg("P1006").getOnTruck());
        // The DAO is opened before querying, as the DeliveryRoute helpers do.
        MdmSortAreaDao sortAreas = new MdmSortAreaDao(RuntimeEnvironment.getApplication());
        sortAreas.open();
        assertTrue(sortAreas.getIsSortAreaDelivered("BAG-R1"));
        assertEquals(Arrays.asList("1 P1006"), packageEvents());
        assertTrue(savedEvents().stream().anyMatch(e -> e.getEventType() == 29 && "CAGE-R1".equals(e.getSortAreaCode())));
    }

    /** Turns touch mode on in the input settings the drawer opens. */
    private void touchModeOn() {
        // The drawer row with the bluetooth icon opens the input settings dialog; checking the
        // radio button and tapping OK applies touch mode.
        host.tapDrawerRow(R.drawable.bluetooth_icon);
        ((RadioButton) dialogView(host, R.id.touchEnabled)).setChecked(true);
        ok(host);
    }
}
