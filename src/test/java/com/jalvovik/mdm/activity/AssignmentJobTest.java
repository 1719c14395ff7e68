/*
 * Checks that a sorter sorting at CAGE-1 can open the assignment screen from the sort label, add
 * stop S500 and, after confirming, remove S300. Each change must show in the server's assignment
 * list and, after going back, on the sort screen. The card helper is shared with the assignment
 * rules test.
 */
package com.jalvovik.mdm.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.jalvovik.mdm.activity.LoadVehicleJobTest.text;
import static com.jalvovik.mdm.host.MdmHost.texts;
import static org.junit.Assert.assertEquals;

/** Job 23: assign stops and routes to a sort area and remove them. */
@Config(qualifiers = "h800dp")
public class AssignmentJobTest extends MdmHostTest {

    @Test
    public void sorterAssignsAndRemovesStopsOfTheSortArea() {
        SortJobTest.startSorting(host, "CAGE-1");

        host.tap(R.id.sortLabelLayout);
        MdmAssignmentActivity assign = host.waitForScreen(MdmAssignmentActivity.class);
        RecyclerView list = assign.findViewById(R.id.assigned_list_recycler_view);
        // The list text joins each card's code and name with line breaks, so S300 and S400 are the
        // two assignments the area starts with.
        host.waitFor("the assignments", () -> texts(list).equals("S300\nCorner Cafe\nS400\nDelta Clinic\n"));

        host.go(host.type(R.id.assignmentEditText, "S500"));
        host.waitFor("S500 assigned", () -> texts(list).contains("S500\nEagle Books\n"));
        assertEquals(Arrays.asList("S300", "S400", "S500"), host.server.getData().assignment("CAGE-1").stops);

        host.tap(card(list, "S300"));
        // Tapping a card only asks first; the yes button sends the removal.
        host.tap(host.waitForDialog("Do you want to remove this assignment?").findViewById(R.id.yesButton));
        host.waitFor("S300 removed", () -> texts(list).equals("S400\nDelta Clinic\nS500\nEagle Books\n"));
        assertEquals(Arrays.asList("S400", "S500"), host.server.getData().assignment("CAGE-1").stops);

        assign.onBackPressed();
        MdmSortActivity sort = host.waitForScreen(MdmSortActivity.class);
        assertEquals("S400, S500", text(sort, R.id.sortingAssignmentsTextView));
    }

    /** The card of that assignment. */
    static View card(RecyclerView list, String code) {
        // Matching on the code plus a line break keeps, for example, "S30" from matching the card
        // starting "S300\n"; the inner card view is returned rather than the row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(code + "\n")) {
                return list.getChildAt(i).findViewById(R.id.card_view);
            }
        }
        throw new AssertionError("no card " + code + " in " + texts(list));
    }
}
