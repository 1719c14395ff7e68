/*
 * Exercises the server load test as an administrator would: turn it on in the settings, log in,
 * open its configuration screen, then save configurations, have bad figures rejected and run
 * simulated vehicles against the test host's server. The run tests watch the run screen's log text
 * and counters with host.waitFor. They then check what the server recorded: one vehicle's event
 * types in order, a single trip id per route, and no open manifest once a route finishes. Vehicle,
 * route and task codes are built from the typed prefix, as the expected codes such as "LTTD1V" and
 * "LTTD1ROUTE" show.
 */
package com.jalvovik.mdm.activity;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.auth.JalvovikConfigurationActivity;
import com.jalvovik.mdm.auth.JalvovikLoginActivity;
import com.jalvovik.mdm.db.MdmServerLoadTestConfigData;
import com.jalvovik.mdm.host.MdmHostTest;
import com.jalvovik.mdm.server.MdmServerData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 25 and 26: configure a server load test and run it against the server. */
public class ServerLoadTestJobTest extends MdmHostTest {

    @Test
    public void adminSavesALoadTestConfigurationUnderAName() {
        MdmServerLoadTestConfigActivity config = openLoadTestConfig();
        // The figures are prefix, stops, packages, vehicles, minutes to run and package scan
        // delay, in enter()'s order.
        enter("lt", "2", "2", "1", "1", "0.1");
        host.tap(R.id.btnSaveConfig);
        // Saving asks for a name in a dialog, and its positive button stores the configuration
        // under that name.
        AlertDialog prompt = (AlertDialog) host.dialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogConfigId)).setText("Small");
        host.tap(prompt.getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals("Small", ((Spinner) config.findViewById(R.id.configurationDropdown)).getSelectedItem());
        // Saved configurations are kept as a JSON array under this key in the default shared
        // preferences, so Gson reads them back as an array.
        MdmServerLoadTestConfigData[] saved = new Gson().fromJson(PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("server_load_test_config_object", null), MdmServerLoadTestConfigData[].class);
        assertEquals(1, saved.length);
        assertEquals("Small", saved[0].getSavedConfigName());
        // The prefix typed as "lt" is stored upper-cased as "LT".
        assertEquals("LT", saved[0].getPrefix());
        assertEquals(2, saved[0].getNumberOfStops());
        assertEquals(2, saved[0].getNumberOfPackages());
        assertEquals(1, saved[0].getNumberOfVehicles());
        assertEquals(0.1, saved[0].getPackageScanDelay(), 0);
    }

    @Test
    public void wrongFiguresAreMarkedAndNoTestStarts() {
        MdmServerLoadTestConfigActivity config = openLoadTestConfig();
        // An empty prefix, 1000 packages, one over the 999 limit, and a delay of 0, below 0.1, are
        // each wrong; the 2 stops are in range.
        enter("", "2", "1000", "1", "1", "0");
        // The package count is flagged while typing, with "1 - 999". Pressing start replaces that
        // with the "1-999" text checked next.
        assertEquals("Input range has to be 1 - 999!", error(R.id.editNumberOfPackages));
        host.tap(R.id.btnStartLoadTest);
        assertEquals("Must not be empty.", error(R.id.editPrefix));
        assertEquals("Input range has to be 1-999!", error(R.id.editNumberOfPackages));
        assertEquals("Input range has to be 0.1-1.0!", error(R.id.editPackageScanDelay));
        assertNull(error(R.id.editNumberOfStops));
        // No run screen opens; the configuration screen stays on top.
        assertEquals(config, host.top());
    }

    @Test
    public void loadTestDeliversItsVehiclesThroughTheServer() {
        openLoadTestConfig();
        enter("LT", "2", "2", "1", "0", "0.1");
        host.tap(R.id.btnStartLoadTest);
        MdmServerLoadTestActivity run = host.waitForScreen(MdmServerLoadTestActivity.class);
        TextView log = run.findViewById(R.id.logEditText);
        host.waitFor("the route started", () -> log.getText().toString().contains("Task:LTTD1 - Route Started"));
        // While the route runs, the delivered counter shows the vehicle and the loaded counter
        // shows none.
        assertEquals("0", counter(R.id.loadedManifestsTextView));
        assertEquals("1", counter(R.id.deliveredManifestsTextView));
        host.waitFor("the route finished", () -> log.getText().toString().contains("Task:LTTD1 - Route Finished"));
        host.waitFor("the completed count", () -> "1".equals(counter(R.id.completedManifestsTextView)));
        // Once the route is counted as completed, the delivered counter drops back to 0.
        assertEquals("0", counter(R.id.deliveredManifestsTextView));

        MdmServerData data = host.server.getData();
        assertEquals(3, data.route("LTTD1ROUTE").stops.size());
        List<String> types = new ArrayList<>();
        for (Map<String, String> event : host.server.getEvents()) {
            if ("LTTD1V".equals(event.get("equipmentCode"))) {
                types.add(event.get("eventType"));
                // Each type "1" event of this vehicle must name a package the server marks as
                // delivered, at that package's destination stop.
                if ("1".equals(event.get("eventType"))) {
                    MdmServerData.Package delivered = data.pkg(event.get("trackingNumber"));
                    assertTrue(delivered.delivered);
                    assertEquals(delivered.destinationStop, event.get("stopCode"));
                }
            }
        }
        // This vehicle's events follow a fixed order, with two type "1" events for each of its two
        // stops of packages.
        assertEquals(Arrays.asList("17", "19", "1", "1", "20", "19", "1", "1", "20", "19", "20", "18"), types);
        // Finishing the route leaves no open manifest for the vehicle and route.
        assertNull(data.openManifest("LTTD1V", "LTTD1ROUTE"));

        host.tap(R.id.stopButton);
        // Stopping after the route has finished still appends the cancel line as the log's last
        // line.
        assertTrue(log.getText().toString().endsWith("- Cancelled\n"));
    }

    /** Every event of one simulated route carries the trip id of its start route, as on a real route. */
    @Test
    public void loadTestEventsOfOneRouteShareItsTripId() {
        openLoadTestConfig();
        enter("TR", "1", "1", "1", "0", "0.1");
        host.tap(R.id.btnStartLoadTest);
        TextView log = host.waitForScreen(MdmServerLoadTestActivity.class).findViewById(R.id.logEditText);
        host.waitFor("the route finished", () -> log.getText().toString().contains("Task:TRTD1 - Route Finished"));

        Set<String> tripIds = new HashSet<>();
        for (Map<String, String> event : host.server.getEvents()) {
            if ("TRTD1V".equals(event.get("equipmentCode"))) {
                // Every event of this vehicle adds its trip id to the set, so one distinct value
                // means they all share it.
                tripIds.add(event.get("tripIdentification"));
            }
        }
        assertEquals(1, tripIds.size());
        host.tap(R.id.stopButton);
    }

    /** Non-compliance mode at its smallest figures: Stop ends the route of the run's own vehicle. */
    @Test
    public void stopEndsTheRouteOfTheNonComplianceVehicle() {
        MdmServerLoadTestConfigActivity config = openLoadTestConfig();
        enter("NC", "1", "1", "1", "0", "0.1");
        ((Spinner) config.findViewById(R.id.spinnerNonComplianceTesting)).setSelection(1);
        host.type(R.id.editSkipDeliveringPackage, "2");
        host.type(R.id.editSkipVisitingEveryStop, "2");
        host.tap(R.id.btnStartLoadTest);
        MdmServerLoadTestActivity run = host.waitForScreen(MdmServerLoadTestActivity.class);
        TextView log = run.findViewById(R.id.logEditText);
        host.waitFor("the route started", () -> log.getText().toString().contains("Task:NCTDNC1 - Route Started"));
        host.waitFor("the stop delivered", () -> log.getText().toString().contains("Task:NCTDNC1 - Packages Delivered"));
        // Mid-route the manifest is still open, so the route end below comes from the Stop button.
        assertNotNull(host.server.getData().openManifest("NCTDNC1V", "NCTDNC1ROUTE"));

        host.tap(R.id.stopButton);
        host.waitFor("the route finished", () -> log.getText().toString().contains("Task:NCTDNC1 - Route Finished"));
        List<String> ended = new ArrayList<>();
        for (Map<String, String> event : host.server.getEvents()) {
            // Only this run's vehicle must have a type "18" event, the type the test collects as a
            // route ending.
            if ("18".equals(event.get("eventType"))) {
                ended.add(event.get("equipmentCode"));
            }
        }
        assertEquals(Arrays.asList("NCTDNC1V"), ended);
        assertNull(host.server.getData().openManifest("NCTDNC1V", "NCTDNC1ROUTE"));
    }

    /** Turns the load test on in the settings, logs in and opens it from the main menu's drawer. */
    private MdmServerLoadTestConfigActivity openLoadTestConfig() {
        host.launch();
        host.waitForScreen(JalvovikLoginActivity.class);
        host.tapDrawerRow(R.drawable.settings_icon);
        // The load test entry appears in the drawer only after this box is saved in the settings.
        host.waitForScreen(JalvovikConfigurationActivity.class).findViewById(R.id.loadTestCheckBox).performClick();
        host.tap(R.id.saveSettingsButton);
        host.waitForScreen(JalvovikLoginActivity.class);
        host.type(R.id.userNameEditText, "super");
        host.go(host.type(R.id.passwordEditText, "super"));
        MdmMainMenuActivity menu = host.waitForScreen(MdmMainMenuActivity.class);
        // The drawer row is used only once the role icons show, that is, after the menu has
        // finished setting up.
        host.waitFor("the role icons", () -> menu.findViewById(R.id.iconWillCall).isShown());
        host.tapDrawerRow(R.drawable.ic_load_test_black_24dp);
        return host.waitForScreen(MdmServerLoadTestConfigActivity.class);
    }

    /** Types the figures into the configuration screen. */
    private void enter(String prefix, String stops, String packages, String vehicles, String minutes, String scanDelay) {
        host.type(R.id.editPrefix, prefix);
        host.type(R.id.editNumberOfStops, stops);
        host.type(R.id.editNumberOfPackages, packages);
        host.type(R.id.editNumberOfVehicles, vehicles);
        host.type(R.id.editNumberOfMinutesToRun, minutes);
        host.type(R.id.editPackageScanDelay, scanDelay);
    }

    private String error(int fieldId) {
        CharSequence error = ((EditText) host.top().findViewById(fieldId)).getError();
        // A field without an error gives null, so assertNull can check fields that passed.
        return error == null ? null : error.toString();
    }

    private String counter(int viewId) {
        // Reads from whichever screen is on top at the moment of the call.
        return ((TextView) host.top().findViewById(viewId)).getText().toString();
    }
}
