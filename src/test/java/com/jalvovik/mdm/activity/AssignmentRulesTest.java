/*
 * Checks job 23's rules from the sorter's start sort screen. A route can be assigned to the
 * location typed in the assign-to field, and an empty assignment opens no dialog. An unknown code
 * is refused with exactly one dialog, and answering no on the removal dialog leaves the server's
 * route in place. The assign helper presses GO only once the screen is idle.
 */
package com.jalvovik.mdm.activity;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.jalvovik.mdm.activity.AssignmentJobTest.card;
import static com.jalvovik.mdm.activity.LoadVehicleJobTest.ok;
import static com.jalvovik.mdm.host.MdmHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rules of job 23, reached from the start sort screen's drawer. */
@Config(qualifiers = "h800dp")
public class AssignmentRulesTest extends MdmHostTest {

    @Test
    public void routesReplaceEmptyAssignmentsSendNothingAndRemovingAsksFirst() {
        host.logIn("sorter", "sorter");
        host.waitForScreen(MdmStartSortActivity.class);
        host.tapDrawerRow(R.drawable.assign_icon);
        MdmAssignmentActivity assign = host.waitForScreen(MdmAssignmentActivity.class);
        RecyclerView list = assign.findViewById(R.id.assigned_list_recycler_view);
        host.type(R.id.assignToEditText, "LOC-A");
        // The assign-to field must be filled first, so the assignment goes to LOC-A.
        assign(assign, "R1");
        host.waitFor("R1 assigned", () -> texts(list).equals("R1\nDowntown\n"));
        assertEquals("R1", host.server.getData().assignment("LOC-A").routeCode);

        // Counting the dialogs shown before the two tries lets the assertion prove the empty entry
        // opened none and ZZZ exactly one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assign(assign, "");
        assign(assign, "ZZZ");
        ok(host, host.waitForDialog("ZZZ is not a stop or a route."));
        assertEquals("only the unknown assignment was refused", dialogs + 1, ShadowDialog.getShownDialogs().size());

        host.tap(card(list, "R1"));
        host.tap(host.waitForDialog("Do you want to remove this assignment?").findViewById(R.id.noButton));
        // Answering no keeps the route on the server and closes the dialog.
        assertEquals("R1", host.server.getData().assignment("LOC-A").routeCode);
        assertNull(host.dialog());
    }

    /**
     * Types the assignment; once the screen has no request or server task going (it ignores GO
     * until then, and leaving the assign-to field refreshes the list), presses GO.
     */
    private void assign(MdmAssignmentActivity assign, String assignment) {
        EditText field = host.type(R.id.assignmentEditText, assignment);
        // Both conditions must hold: an empty TaskId preference and a gone progress bar; otherwise
        // the GO would be lost and the next wait would fail.
        host.waitFor("the screen idle", () -> assign.getStringPreferences("TaskId", "").isEmpty()
                && assign.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        host.go(field);
    }
}
