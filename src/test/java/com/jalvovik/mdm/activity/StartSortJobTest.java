/*
 * Drives the sorter from login through the sort-count tiles into the sort screen, checking that
 * the tile's location, route and sort-area count carry over. Its tile helper is shared with the
 * vehicle-loading test.
 */
package com.jalvovik.mdm.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;

import static com.jalvovik.mdm.activity.LoadVehicleJobTest.text;
import static com.jalvovik.mdm.host.MdmHost.texts;
import static org.junit.Assert.assertEquals;

/** Job 21: start sorting into a sort area or staging location. */
public class StartSortJobTest extends MdmHostTest {

    @Test
    public void sorterTapsTheStagingLocationTileAndTheSortScreenOpens() {
        host.logIn("sorter", "sorter");
        MdmStartSortActivity start = host.waitForScreen(MdmStartSortActivity.class);
        RecyclerView tiles = start.findViewById(R.id.sort_count_list_recycler_view);
        View tile = host.waitFor("the LOC-A tile", () -> tile(tiles, "LOC-A"));
        // LOC-A shows route R2, 0 packages and 1 sort area; the sort screen must echo R2 and 1.
        assertEquals("LOC-A\nR2\n0\nPackages\n1\nSort Areas\n", texts(tile));
        host.tap(tile.findViewById(R.id.contentLayout));
        MdmSortActivity sort = host.waitForScreen(MdmSortActivity.class);
        assertEquals("LOC-A", text(sort, R.id.sortAreaOrLocationTextView));
        assertEquals("R2", text(sort, R.id.sortingAssignmentsTextView));
        assertEquals("1", text(sort, R.id.sortingSortAreaCount));
    }

    /** The tile of that sort area or staging location, once shown. */
    static View tile(RecyclerView tiles, String code) {
        // getChildCount counts only the children the RecyclerView has laid out, so a tile scrolled
        // out of view is not found.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // The trailing newline keeps the match to the whole first text: code V1 matches a tile
            // starting "V1\n" but not one starting "V10\n".
            if (texts(tiles.getChildAt(i)).startsWith(code + "\n")) {
                return tiles.getChildAt(i);
            }
        }
        // Null while no laid-out tile matches, which the callers' waitFor calls are given to wait
        // on.
        return null;
    }
}
