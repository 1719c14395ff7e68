/*
 * Drives the loader from login through the vehicle list into the load screen. It checks that the
 * figures shown on a vehicle tile reappear on the load screen that the tile opens.
 */
package com.jalvovik.mdm.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;

import static com.jalvovik.mdm.activity.LoadVehicleJobTest.text;
import static com.jalvovik.mdm.activity.StartSortJobTest.tile;
import static com.jalvovik.mdm.host.MdmHost.texts;
import static org.junit.Assert.assertEquals;

/** Job 19: start loading a vehicle. */
public class StartLoadVehicleJobTest extends MdmHostTest {

    @Test
    public void loaderTapsTheVehicleTileAndTheLoadScreenOpens() {
        host.logIn("loader", "loader");
        MdmStartLoadVehicleActivity start = host.waitForScreen(MdmStartLoadVehicleActivity.class);
        RecyclerView tiles = start.findViewById(R.id.vehicle_list_recycler_view);
        // The wait polls until the RecyclerView has laid out a child whose first text is V1.
        View v1 = host.waitFor("the V1 tile", () -> tile(tiles, "V1"));
        // Texts in order: vehicle V1, route R1, 3 unsorted, then 2 sort areas, each count followed
        // by its label.
        assertEquals("V1\nR1\n3\nUnsorted\n2\nSort Areas\n", texts(v1));
        host.waitFor("the V2 tile", () -> tile(tiles, "V2"));
        // Exactly two tiles are expected, V1 and V2.
        assertEquals(2, tiles.getAdapter().getItemCount());

        // The tap targets the tile's contentLayout child, not the tile root.
        host.tap(v1.findViewById(R.id.contentLayout));
        MdmLoadVehicleActivity load = host.waitForScreen(MdmLoadVehicleActivity.class);
        assertEquals("V1", text(load, R.id.equipmentCode));
        assertEquals("R1", text(load, R.id.routeCode));
        assertEquals("3", text(load, R.id.unsortedPackageCount));
        assertEquals("2", text(load, R.id.sortAreaCount));
    }
}
