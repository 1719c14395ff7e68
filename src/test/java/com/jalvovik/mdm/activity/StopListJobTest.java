/*
 * Covers the driver's stop list for route R1: refresh, route messages, moving a stop by drag and
 * swap, and starting a visit by scan or by tap. It also covers refusals, visited-stop hiding and
 * repeated stops. Each test reads the list as stop codes in card order through cards(host). The
 * second test edits the stop table directly to create a visited stop.
 */
package com.jalvovik.mdm.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.jalvovik.mdm.activity.DeliveryRoute.card;
import static com.jalvovik.mdm.activity.DeliveryRoute.cards;
import static com.jalvovik.mdm.activity.DeliveryRoute.dialogView;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.savedEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.startR1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: work the stop list. */
@Config(qualifiers = "h2000dp")
public class StopListJobTest extends MdmHostTest {

    @Test
    public void driverRefreshesReadsRouteMessagesMovesAStopAndStartsAVisit() {
        MdmStopListActivity list = startR1(host);

        // The refresh pulls a new task for S300 and a stop-added notice for Eagle Books; each
        // dialog must be dismissed in turn.
        host.pullToRefresh(R.id.swiperefresh);
        ok(host, list.getString(R.string.driver_task_added, "S300"));
        assertTrue(host.dialogText().contains(list.getString(R.string.stop_added, "Eagle Books")));
        ok(host);
        // After the refresh, S300 sits after S200 and S500 appears; S100 shows twice.
        assertEquals(Arrays.asList("S100", "S200", "S300", "STG1", "S100", "S500", "WH1"), cards(host));
        // The server recorded an acknowledgement for S500.
        assertEquals("S500", host.server.getData().acknowledgements.get(0).get("stopCode"));

        host.tap(R.id.delivery_toolbar);
        // The toolbar dialog shows route R1's hours and its message, followed by the OK button.
        assertEquals("R1\nStart time\n08:00\nEnd time\n17:00\nRoute message\nRoad works on Main Street today.\nOK",
                host.dialogText());
        ok(host);

        // Dragging S300 onto the target view takes it off the list until it is placed.
        host.drag(card(host, "S300").findViewById(R.id.stopName), list.findViewById(R.id.targetView));
        host.waitFor("S300 on the clipboard", () -> !cards(host).contains("S300"));
        host.tap(card(host, "STG1").findViewById(R.id.stopName));
        // Tapping STG1 while S300 is held asks to swap the two.
        assertTrue(host.dialogText().startsWith(list.getString(R.string.stop_swap_message, "S300", "STG1")));
        host.tap(dialogView(host, R.id.yesButton));
        assertEquals(list.getString(R.string.stop_swap_toast_message), ShadowToast.getTextOfLatestToast());
        // Accepting puts S300 right after STG1.
        assertEquals(Arrays.asList("S100", "S200", "STG1", "S300", "S100", "S500", "WH1"), cards(host));
        List<MdmEventLogVo> moved = savedEvents(37);
        assertEquals("S300", moved.get(0).getEventStop());
        // The event for the move records S300 with sequence 4.5.
        assertEquals("4.5", moved.get(0).getRouteStopSequence());

        // Scanning a stop code opens its visit screen.
        host.scan("S200");
        MdmSwipeViewScanActivity visit = host.waitForScreen(MdmSwipeViewScanActivity.class);
        assertEquals("S200", visit.getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_STOP));
        assertEquals("S200", savedEvents(19).get(0).getEventStop());
    }

    @Test
    public void stopListRefusesWhatItCannotDoAndShowsVisitedAndRepeatedStops() {
        MdmStopListActivity list = startR1(host);
        host.scan("XYZ");
        ok(host, list.getString(R.string.stop_not_scanned));
        // This 41-character entry is refused with a field error rather than a dialog.
        TextView field = host.type(R.id.scanEditText, "S1234567890123456789012345678901234567890");
        assertEquals(list.getString(R.string.entry_exceeds_max_field_length), field.getError());
        // Clears the field so the later scans start from an empty entry.
        host.type(R.id.scanEditText, "");

        // A warehouse card refuses a long-click move with a warning.
        card(host, "WH1").findViewById(R.id.stopName).performLongClick();
        host.settle();
        assertTrue(host.dialogText().contains(list.getString(R.string.cannot_move_warehouse)));
        ok(host);
        host.drag(card(host, "S300").findViewById(R.id.stopName), list.findViewById(R.id.targetView));
        host.waitFor("S300 on the clipboard", () -> !cards(host).contains("S300"));
        // While S300 is still held, a second stop cannot be picked up.
        card(host, "S200").findViewById(R.id.stopName).performLongClick();
        host.settle();
        assertTrue(host.dialogText().contains(list.getString(R.string.move_previously_drag_stop)));
        ok(host);
        // The close control on S300's shadow in the target view puts it back in its place.
        host.tap(list.findViewById(R.id.targetView).findViewWithTag("S300").findViewById(R.id.shadowclose));
        assertEquals(Arrays.asList("S100", "S200", "S300", "STG1", "S100", "WH1"), cards(host));

        MdmStopDao stops = new MdmStopDao(RuntimeEnvironment.getApplication());
        stops.open();
        MdmStopVo s200 = stops.getFirstStop("S200");
        // Marks S200 as visited once, straight in the database.
        s200.setVisitCount(1);
        stops.updateStop(s200);
        host.scan("S100");
        assertTrue(host.dialogText().contains(list.getString(R.string.multiple_instance_stop_note)));
        ok(host);
        // Scanning a repeated stop filters the list to its two instances.
        assertEquals(Arrays.asList("S100", "S100"), cards(host));
        host.tap(R.id.createStopFab);
        // The create-stop button clears the filter; S200, now visited, is left out.
        assertEquals(Arrays.asList("S100", "S300", "STG1", "S100", "WH1"), cards(host));
        // This drawer row toggles visited stops in and out of the list, as the two asserts show.
        host.tapDrawerRow(R.drawable.hidden_stop);
        assertTrue(cards(host).contains("S200"));
        host.tapDrawerRow(R.drawable.hidden_stop);
        assertFalse(cards(host).contains("S200"));

        // a tapped instance of a repeated stop starts its visit
        list.findViewById(R.id.scanEditText).requestFocus();
        // With focus back on the scan field, S100 is scanned again to show both instances.
        host.scan("S100");
        ok(host);
        // Taps the second S100 card, not the first.
        host.tap(((ViewGroup) list.findViewById(R.id.stop_list_recycler_view)).getChildAt(1).findViewById(R.id.stopName));
        host.tap(dialogView(host, R.id.startAction));
        MdmSwipeViewScanActivity visit = host.waitForScreen(MdmSwipeViewScanActivity.class);
        // The visit carries route stop sequence 5, the one belonging to the tapped instance.
        assertEquals("5", visit.getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ));
    }
}
