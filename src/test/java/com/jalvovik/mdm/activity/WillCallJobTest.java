/*
 * Drives the will-call counter: the clerk filters the stop list, scans a stop's packages, captures
 * a signature and name, and the pickups reach the server. It also checks the empty-list message
 * and the dialogs for wrong scans and for leaving without finishing. Helpers wait for the stop
 * list and the package list to fill, answer dialogs by exact message, and select event type 11
 * from what the server received. The pauses give the screens time before the next input.
 */
package com.jalvovik.mdm.activity;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.host.MdmHostTest;
import com.jalvovik.mdm.server.MdmServerData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: hand will-call packages to a customer at the counter. */
public class WillCallJobTest extends MdmHostTest {

    @Test
    public void clerkHandsTheStopsPackagesToTheCustomer() {
        RecyclerView stops = openStopList();
        host.type(R.id.scanEditText, "JONES");
        // Typing JONES filters the two stops down to one.
        host.waitFor("the filtered list", () -> stops.getAdapter().getItemCount() == 1);
        // The go action on the filtered field opens the only stop left, C900.
        host.go(host.top(MdmStartWillCallActivity.class).scanEditText);
        MdmWillCallActivity willCall = openedStop("C900");

        host.scan("W3001");
        host.scan("W3002");
        // Both W3001 and W3002 count as picked up for C900.
        assertEquals(2, willCall.mViewModel.getNumberOfPickedUpPkgs("C900"));
        host.tapMenu(R.id.action_accept);
        host.pause(1000);
        // The signature is drawn in rotated orientation, then the screen is turned back before the
        // name is typed.
        host.rotate(true);
        host.stroke(((ViewGroup) willCall.findViewById(R.id.signatureLinearLayout)).getChildAt(0));
        host.rotate(false);
        host.type(R.id.nameEditText, "Pat Jones");
        host.tap(R.id.doneButton);

        RecyclerView refreshed = host.waitForScreen(MdmStartWillCallActivity.class).findViewById(R.id.package_list_recycler_view);
        // After the handover C900 drops out, leaving only C901.
        host.waitFor("the refreshed stop list", () -> refreshed.getAdapter().getItemCount() == 1);
        assertEquals("C901", ((TextView) refreshed.getChildAt(0).findViewById(R.id.stopCode)).getText().toString());
        List<Map<String, String>> pickups = pickups();
        assertEquals(2, pickups.size());
        for (Map<String, String> pickup : pickups) {
            assertEquals("C900", pickup.get("stopCode"));
            assertEquals("Pat Jones", pickup.get("signatureName"));
            assertFalse(pickup.get("imageData").isEmpty());
            // Each pickup carries the stop, the signer's name and a non-empty signature image, and
            // the server marks the package delivered.
            assertTrue(host.server.getData().pkg(pickup.get("trackingNumber")).delivered);
        }
        MdmEventLogDao events = new MdmEventLogDao(RuntimeEnvironment.getApplication());
        events.open();
        // The pickups were sent at once, leaving nothing unsent locally.
        assertEquals(0, events.getNotSynchronizedEventLogsCount());
    }

    @Test
    public void noWillCallStopsIsToldToTheClerk() {
        for (MdmServerData.Package p : host.server.getData().packages) {
            // Every will-call package counts as delivered; the |= keeps ones that were already
            // delivered.
            p.delivered |= p.willCall;
        }
        host.logIn("clerk", "clerk");
        MdmStartWillCallActivity start = host.waitForScreen(MdmStartWillCallActivity.class);
        host.waitFor("the message", () -> start.getString(R.string.no_will_call).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mistakesAtTheCounterShowTheAppsMessages() {
        RecyclerView stops = openStopList();
        MdmStartWillCallActivity start = host.top(MdmStartWillCallActivity.class);
        host.scan("C999");
        // An unknown stop code is refused with a dialog.
        answer(start.getString(R.string.stop_not_scanned), AlertDialog.BUTTON_POSITIVE);
        host.tapDrawerRow(R.drawable.bluetooth_icon);
        AlertDialog inputSettings = (AlertDialog) host.dialog();
        // The input settings are switched to touch on stop cards only before a card is tapped.
        inputSettings.findViewById(R.id.touch_stop_cards_only).performClick();
        host.tap(inputSettings.getButton(AlertDialog.BUTTON_POSITIVE));
        host.type(R.id.scanEditText, "");
        // Clearing the filter shows both stop cards again.
        host.waitFor("the whole list", () -> stops.getChildCount() == 2);
        host.tap(stops.getChildAt(0).findViewById(R.id.card_view));
        MdmWillCallActivity willCall = openedStop("C900");

        host.scan("W3003");
        // W3003 belongs to another stop, so it is refused.
        answer(willCall.getString(R.string.destination_stop_not_current_stop), AlertDialog.BUTTON_POSITIVE);
        host.scan("W3001");
        host.tapMenu(R.id.action_back);
        answer(willCall.getString(R.string.delivery_not_complete) + willCall.getString(R.string.want_continue),
                AlertDialog.BUTTON_NEUTRAL);
        host.tapMenu(R.id.action_accept);
        host.pause(1000);
        // Done without a signature or name first warns that packages are not complete.
        host.tap(R.id.doneButton);
        answer(willCall.getString(R.string.package_not_complete) + " " + willCall.getString(R.string.want_leave_stop),
                AlertDialog.BUTTON_POSITIVE);
        // Then it insists on a name and signature, so the clerk stays on the will-call screen and
        // nothing is sent.
        answer(willCall.getString(R.string.nameAndSigRequired), AlertDialog.BUTTON_POSITIVE);
        assertEquals(willCall, host.top());
        assertEquals(0, pickups().size());
    }

    /** Logs the clerk in and waits for the will-call stop list (C900, C901). */
    private RecyclerView openStopList() {
        host.logIn("clerk", "clerk");
        RecyclerView stops = host.waitForScreen(MdmStartWillCallActivity.class).findViewById(R.id.package_list_recycler_view);
        // The adapter may still be null when the screen opens, so the wait checks it first.
        host.waitFor("the stop list", () -> stops.getAdapter() != null && stops.getAdapter().getItemCount() == 2);
        host.pause(500);
        return stops;
    }

    /** Waits for the packages of the stop on the will-call screen. */
    private MdmWillCallActivity openedStop(String stopCode) {
        MdmWillCallActivity willCall = host.waitForScreen(MdmWillCallActivity.class);
        RecyclerView packages = willCall.findViewById(R.id.package_list_recycler_view);
        // Both tests reach C900 with two packages listed.
        host.waitFor("the packages", () -> packages.getAdapter() != null && packages.getAdapter().getItemCount() == 2);
        assertEquals(stopCode, willCall.currentStop);
        return willCall;
    }

    /** Taps the button of the dialog showing, after checking its message. */
    private void answer(String message, int button) {
        // String.valueOf keeps a dialog with no message from throwing; it just fails to match.
        AlertDialog dialog = host.waitFor(message, () -> host.dialog() instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) host.dialog()).getMessage()))
                ? (AlertDialog) host.dialog() : null);
        host.tap(dialog.getButton(button));
    }

    /** The customer pickups (event 11) the server got. */
    private List<Map<String, String>> pickups() {
        List<Map<String, String>> pickups = new ArrayList<>();
        for (Map<String, String> event : host.server.getEvents()) {
            // Event type 11 is the customer pickup; other events the server got are skipped.
            if ("11".equals(event.get("eventType"))) {
                pickups.add(event);
            }
        }
        return pickups;
    }
}
