/*
 * Checks the synchronize screen's count of unsent event logs, sending them to the test server, and
 * refusal cases. Events are created through the same saveStopEvent calls the stop screens make,
 * then counted in the local event log table through unsent(). The server's event list is measured
 * before each run, so only events added afterwards are checked.
 */
package com.jalvovik.mdm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: send the event logs not yet sent from the synchronize screen. */
public class SynchronizeJobTest extends MdmHostTest {

    /**
     * Visits a stop 34 times through the event-log writers the stop screens use: 135 events
     * (start, duration, end, and travel time from the second visit on), two batches of 100.
     * Each visit starts in a later millisecond than the last one ended: the app's unique id of an
     * event is its type and the millisecond it was saved in, and the server keeps one event an id.
     */
    private void visitStops(MdmBaseActivity screen) {
        // 34 visits give 34 starts, 34 durations and 34 ends, plus 33 travel times from visit two
        // on: 102 + 33 = 135.
        for (int i = 0; i < 34; i++) {
            screen.saveStopEvent(19, "S100", "", "0", "", null, "visit-" + i);
            screen.saveStopEvent(20, "S100", "", "0", "", null, "visit-" + i);
            // Busy-waits until the clock passes the millisecond of the last save so the next
            // visit's events get new ids.
            long saved = System.currentTimeMillis();
            host.waitFor("the next millisecond", () -> System.currentTimeMillis() > saved);
        }
    }

    /**
     * Opens a new DAO on each call and counts the rows not yet marked as synchronized.
     */
    private static int unsent() {
        MdmEventLogDao dao = new MdmEventLogDao(RuntimeEnvironment.getApplication());
        dao.open();
        return dao.getNotSynchronizedEventLogsCount();
    }

    /**
     * Text of a view on whatever screen is now on top.
     */
    private String shown(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void unsentEventsGoToTheServerInBatches() {
        MdmMainMenuActivity menu = (MdmMainMenuActivity) host.logIn("super", "super");
        visitStops(menu);
        // Events the server already holds, so the 135 new ones can be told apart from them.
        int sent = host.server.getEvents().size();
        host.tapDrawerRow(R.drawable.ic_action_refresh);
        host.waitForScreen(MdmSynchronizeActivity.class);
        assertEquals(135, unsent());
        assertEquals("135 event log records to synchronize", shown(R.id.unsynchronizedRecordsTextView));
        assertTrue(host.top().findViewById(R.id.syncButton).isEnabled());

        // After the upload the app returns to the main menu on its own.
        host.tap(R.id.syncButton);
        host.waitForScreen(MdmMainMenuActivity.class);
        host.waitFor("every event on the server", () -> host.server.getEvents().size() == sent + 135);
        // Index sent + 134 is the 135th new event, the end of the last visit, so its type is 20.
        Map<String, String> last = host.server.getEvents().get(sent + 134);
        assertEquals("20", last.get("eventType"));
        assertEquals("S100", last.get("stopCode"));
        assertEquals("super", last.get("userName"));
        // Every sent record is marked, leaving none to send and the button disabled.
        assertEquals(0, unsent());

        host.tapDrawerRow(R.drawable.ic_action_refresh);
        host.waitForScreen(MdmSynchronizeActivity.class);
        assertEquals("0 event log records to synchronize", shown(R.id.unsynchronizedRecordsTextView));
        assertFalse(host.top().findViewById(R.id.syncButton).isEnabled());
    }

    @Test
    public void noNetworkOrNoServerKeepsTheEvents() {
        MdmMainMenuActivity menu = (MdmMainMenuActivity) host.logIn("super", "super");
        menu.saveStopEvent(19, "S100", "", "0", "", null, "visit-1");
        menu.saveStopEvent(20, "S100", "", "0", "", null, "visit-1");
        int sent = host.server.getEvents().size();
        host.tapDrawerRow(R.drawable.ic_action_refresh);
        host.waitForScreen(MdmSynchronizeActivity.class);

        // With no network, the sync fails with a no-response dialog, which OK closes.
        host.network(false);
        host.tap(R.id.syncButton);
        assertEquals("No response from the server. Please try again.", error());
        host.tap(((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        host.network(true);
        // Network back but server stopped: the send is tried and fails with a different message.
        host.server.stop();
        host.tap(R.id.syncButton);
        assertEquals("Synchronization failed. Some records were not sent.", error());
        assertTrue(host.top() instanceof MdmSynchronizeActivity);
        // One start and one end save give three records: start, duration and end; the failed
        // attempts keep all three.
        assertEquals(3, unsent());
        assertEquals(sent, host.server.getEvents().size());
    }

    /** Waits for the app's error dialog and gives its message. */
    private String error() {
        // ProgressDialog is itself an AlertDialog, so it is excluded to skip the progress shown
        // during the send.
        return host.waitFor("an error dialog", () -> host.dialog() instanceof AlertDialog
                && !(host.dialog() instanceof ProgressDialog)
                ? shadowOf((AlertDialog) host.dialog()).getMessage() : null).toString();
    }

    @Test
    public void demoUserCannotSynchronize() {
        host.logIn("demo", "demo");
        MdmStartDeliveryActivity start = host.waitForScreen(MdmStartDeliveryActivity.class);
        start.saveStopEvent(19, "S100", "", "0", "", null, "visit-1");
        start.saveStopEvent(20, "S100", "", "0", "", null, "visit-1");
        host.tapDrawerRow(R.drawable.ic_action_refresh);
        host.waitForScreen(MdmSynchronizeActivity.class);
        // The demo user still sees the three unsent records but cannot send them.
        assertEquals("3 event log records to synchronize", shown(R.id.unsynchronizedRecordsTextView));
        assertFalse(host.top().findViewById(R.id.syncButton).isEnabled());
        assertEquals("Synchronization is not available in demo mode.", shown(R.id.syncButtonCommentsTextView));
    }
}
