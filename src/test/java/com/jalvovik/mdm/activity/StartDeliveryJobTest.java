/*
 * Covers starting a delivery route. A driver with V1 and R1 gets the stop cards, the vehicle is
 * locked and marked on delivery, the start event reaches the server and local counts are loaded. A
 * second route gets its manifest from the server and starts a location service that reports
 * coordinates at the route's interval. The start screen refuses blank fields, an unreachable
 * server and unsent local events. The demo user starts the bundled demo route with the network
 * off.
 */
package com.jalvovik.mdm.activity;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.host.MdmHostTest;
import com.jalvovik.mdm.server.MdmServerData;
import com.jalvovik.mdm.service.UpdateGpsCoordinatesGoogleApiService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static com.jalvovik.mdm.activity.DeliveryRoute.cards;
import static com.jalvovik.mdm.activity.DeliveryRoute.goToStop;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.packageEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.pkg;
import static com.jalvovik.mdm.activity.DeliveryRoute.serverEvent;
import static com.jalvovik.mdm.activity.DeliveryRoute.start;
import static com.jalvovik.mdm.activity.DeliveryRoute.startR1;
import static com.jalvovik.mdm.activity.DeliveryRoute.typeScan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: start a delivery route. */
@Config(qualifiers = "h2000dp")
public class StartDeliveryJobTest extends MdmHostTest {

    @Test
    public void driverStartsTheRouteOfTheVehicle() {
        startR1(host);
        // Cards follow the route's stop order, so S100 appears twice.
        assertEquals(Arrays.asList("S100", "S200", "S300", "STG1", "S100", "WH1"), cards(host));
        MdmServerData.Vehicle v1 = host.server.getData().vehicle("V1");
        assertEquals("driver", v1.lockedBy);
        assertTrue(v1.onDelivery);
        // The start event reaches the server asynchronously, so the test waits for a type "17"
        // event naming R1.
        host.waitFor("the start route event", () -> serverEvent(host, "17", "routeCode", "R1"));
        MdmPackageDao packages = new MdmPackageDao(RuntimeEnvironment.getApplication());
        packages.open();
        // The DAO counts packages only: S200 holds P1002, P1003 and the CNT task, which gives 2.
        assertEquals(2, packages.getNumberOfPackagesToDeliverByStop("S200"));
        MdmDriverTaskDao tasks = new MdmDriverTaskDao(RuntimeEnvironment.getApplication());
        tasks.open();
        // S100 has one driver task at the local database after the start.
        assertEquals(1, tasks.getNumberOfDriverTasksAtStop("S100"));
        assertEquals(0, tasks.getNumberOfDriverTasksAtStop("S300"));
    }

    @Test
    public void routeWithoutManifestWaitsForTheServerTaskAndReportsTheDriverLocation() throws InterruptedException {
        start(host, "V2", "R2");
        assertEquals(1, host.server.getData().tasks.size());
        assertEquals(Arrays.asList("S300", "S400", "WH1"), cards(host));
        // The manifest number as a string is both the service's extra and the key of the
        // coordinates the server receives.
        String manifest = String.valueOf(host.server.getData().openManifest("V2", "R2").number);

        // the stop list starts the location service for a route that reports driver coordinates
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService gives null until the stop list starts the service, which keeps
        // waitFor polling.
        Intent started = host.waitFor("the location service", () -> shadowOf(app).getNextStartedService());
        assertEquals(UpdateGpsCoordinatesGoogleApiService.class.getName(), started.getComponent().getClassName());
        assertEquals(manifest, started.getStringExtra(MdmBaseActivity.APP_CURRENT_MANIFEST_NUM));
        // An interval of 60 matches the 1 plus 59 seconds idled below before the second location
        // is sent.
        assertEquals(60, started.getIntExtra(MdmBaseActivity.APP_DRIVER_COORDINATES_UPDATE_INTERVAL, 0));

        // it sends the device's location to the server, then again a route interval later
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(
                location(LocationManager.GPS_PROVIDER, 39.78, -89.65));
        // The service is built directly from the intent the stop list started, so it reads the
        // same manifest and interval.
        Robolectric.buildService(UpdateGpsCoordinatesGoogleApiService.class, started).create().startCommand(0, 1);
        Map<String, Map<String, String>> sent = host.server.getData().gpsCoordinates;
        host.waitFor("the first location", () -> sent.containsKey(manifest));
        assertEquals("39.78", sent.get(manifest).get("latitude"));
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(
                location(LocationManager.NETWORK_PROVIDER, 39.8, -89.6));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        // After 1 second plus a short real pause the server still holds the first latitude, so
        // nothing is resent before the interval.
        assertEquals("39.78", sent.get(manifest).get("latitude"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // At 60 seconds in all, the latest simulated location, 39.8, is sent.
        host.waitFor("the next location", () -> "39.8".equals(sent.get(manifest).get("latitude")));
    }

    @Test
    public void goWithoutVehicleOrRouteSaysWhatIsMissing() {
        host.logIn("driver", "driver");
        host.waitForScreen(MdmStartDeliveryActivity.class);
        host.type(R.id.vehicleEditText, "V1");
        host.go(host.type(R.id.routeCodeEditText, ""));
        // The dialog's second line holds the missing-field message.
        assertEquals(host.top().getString(R.string.route_require), host.dialogText().split("\n")[1]);
        ok(host);
        host.type(R.id.vehicleEditText, "");
        host.go(host.type(R.id.routeCodeEditText, "R1"));
        assertEquals(host.top().getString(R.string.vehicle_require), host.dialogText().split("\n")[1]);
        ok(host);
        // A vehicle of only spaces counts as missing.
        host.type(R.id.vehicleEditText, "   ");
        host.go(host.type(R.id.routeCodeEditText, "R1"));
        assertEquals(host.top().getString(R.string.vehicle_require), host.dialogText().split("\n")[1]);
        // Refused starts never lock the vehicle on the server.
        assertEquals(null, host.server.getData().vehicle("V1").lockedBy);
    }

    @Test
    public void goWithoutServerOrWithUnsentEventsIsRefused() {
        host.logIn("driver", "driver");
        MdmStartDeliveryActivity screen = host.waitForScreen(MdmStartDeliveryActivity.class);
        host.server.stop();
        host.type(R.id.vehicleEditText, "V1");
        host.go(host.type(R.id.routeCodeEditText, "R1"));
        // With the server stopped, go shows the no-response message.
        ok(host, screen.getString(R.string.no_response));

        // Saving a local event leaves it unsent, and go is then refused until the data is synced;
        // the screen stays on top.
        screen.saveEventLogEntry(42, null, null, null);
        host.go(screen.findViewById(R.id.routeCodeEditText));
        assertEquals(screen.getString(R.string.data_not_sync_exists), host.dialogText().split("\n")[1]);
        assertTrue(host.top() instanceof MdmStartDeliveryActivity);
    }

    /** The demo user starts the demo route that ships with the app, with the network off. */
    @Test
    public void demoUserStartsTheDemoRouteOffline() {
        host.network(false);
        host.logIn("demo", "demo");
        MdmStartDeliveryActivity screen = host.waitForScreen(MdmStartDeliveryActivity.class);
        host.type(R.id.vehicleEditText, "TRK7");
        host.go(host.type(R.id.routeCodeEditText, "1"));
        // TRK7 with route 1 is not demo data, so the demo user gets a not-found message.
        host.waitFor("the message", () -> host.dialogText().contains(screen.getString(R.string.demo_data_not_found)));
        ok(host);

        host.type(R.id.vehicleEditText, "DEMO");
        host.go(host.type(R.id.routeCodeEditText, "DEMO"));
        host.waitForScreen(MdmStopListActivity.class);
        assertEquals(Arrays.asList("D100", "D200", "D300", "DWH"), cards(host));

        goToStop(host, "D100");
        typeScan(host, "DEMO0001");
        // The scanned demo package is off the truck, and a single type "1" event is saved for it.
        assertEquals(0, pkg("DEMO0001").getOnTruck());
        assertEquals(Arrays.asList("1 DEMO0001"), packageEvents());
    }

    /**
     * Builds a location for simulateLocation with the given provider and coordinates, stamped with
     * the current time.
     */
    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
