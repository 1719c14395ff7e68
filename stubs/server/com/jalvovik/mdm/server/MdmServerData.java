// Stand-in of the app's SOAP web service, for tests: the data it serves (MdmServer), seeded from
// stubs/server/mdm-data.json. Start the service (from the project directory) with:
//   mvn -B -ntp -o test-compile && java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar com.jalvovik.mdm.server.MdmServer
package com.jalvovik.mdm.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's data: what the seed file gives (users, stops, vehicles, routes, packages,
 * sort areas, staging locations, driver tasks, assignments) and what requests add at run time
 * (sessions, manifests, events, prints, ...). Fields are public so that tests can read them.
 */
public class MdmServerData {

    /** A user who can log in. Roles: load, sort, deliver, willcall, admin. */
    public static class User {
        public String userName;
        public String password = "";
        public List<String> roles = new ArrayList<>();
        /** The default touch mode sent to the app (0 off, 1 on, 2 stop cards only). */
        public int touchMode;
    }

    /** A stop (customer, warehouse or staging stop); all stops are the app's reference stops. */
    public static class Stop {
        public String stopCode, addressName, address1, address2, address3, city, stateProvinceCode;
        public String countryCode, zipPostalCode, phone, fax, email, contact, latitude, longitude;
        public String stopAlias, destinationGroupCode, infoMessage, infoMessage2, warningMessage, warningMessage2;
        public boolean isWarehouse, isStagingStop;
        /** yyyy-MM-dd HH:mm:ss; the app asks for the stops changed after its latest value. */
        public String modifiedOn;
    }

    /** A vehicle; routeCode is the route it is loaded for and delivers. */
    public static class Vehicle {
        public String vehicleCode, description, routeCode;
        /** Run-time state: the user holding the lock, closed after loading, out on delivery. */
        public String lockedBy;
        public boolean closed, onDelivery;
    }

    /** A route with its stops. A manifestNumber in the seed opens a manifest for its vehicle. */
    public static class Route {
        public String routeCode, description1, description2, informationMessage;
        public String routeStartTime, routeEndTime;
        public boolean isActiveRunSheet, isDynamicRoute, isDriverCoordinatesEnabled;
        public int intervalInSeconds;
        public Integer manifestNumber;
        public List<RouteStop> stops = new ArrayList<>();
    }

    /** A stop on a route. */
    public static class RouteStop {
        public String stopCode;
        public String sequence;
        public int routeStopInstanceNum = 1;
        public boolean signatureRequired, additionalInfoRequired, isCountInventory, isMandatoryVisit;
        public String requiredArrivalTimeHour, requiredArrivalTimeMinute;
        public String requiredDepartureTimeHour, requiredDepartureTimeMinute;
        /** Seven 0/1 flags, Monday first. */
        public String visitDays = "1111100";
        /** Added to the manifest (and to the change log) only when the route starts. */
        public boolean dispatchAfterStart;
    }

    /** A staging location at a stop (where packages and sort areas are put). */
    public static class StopLocation {
        public String locationCode, stopCode, description;
    }

    /** A sort area (bag, cage); it may sit in an outer sort area, a location or a vehicle. */
    public static class SortArea {
        public String sortAreaCode, outerSortArea, locationCode, vehicleCode;
    }

    /** A package. Where it is: vehicleCode, else locationCode / sortArea, else currentStop. */
    public static class Package {
        public String trackingNumber, packageId, originatingStop, destinationStop, nextStop;
        public String currentStop, vehicleCode, sortArea, locationCode, deliveryComment, jobNumber;
        public Integer signatureType;
        /** Waits for its customer at the counter (will call). */
        public boolean willCall;
        public boolean delivered;
        public List<Item> items = new ArrayList<>();
    }

    /** One item line of a package. */
    public static class Item {
        public int packageDetailSequence;
        public String itemNumber, itemDescription, itemQuantity, itemUom, unitWeightKg, unitWeightLbs;
    }

    /** A driver task type, with its completion barcode and its prefixes. */
    public static class DriverTaskType {
        public String driverTaskTypeCode, desc1, desc2, packageTypeCode, serviceTypeCode;
        public String driverTaskCompleteBarcode, pickupOrderNumberPrefix, completionConfirmationMethod;
        public List<Prefix> prefixes = new ArrayList<>();
    }

    /** A driver task type prefix. */
    public static class Prefix {
        public String driverTaskTypePrefixCode, destinationStopCode;
    }

    /** A driver task, done at origStopCode. Status 47 dispatched, 50 completed. */
    public static class DriverTask {
        public int driverTaskId;
        public String driverTaskTypeCode, notes, pickupOrderNum, origStopCode, originatingStopInstance;
        public String destStopCode, serviceTypeCode, packageTypeCode, customerName, customerPhoneNumber;
        public Integer numberOfPackages, signatureType;
        public int status = 47;
        /** Sent to the app (through the change log) only when the route starts. */
        public boolean dispatchAfterStart;
    }

    /** A service type. */
    public static class ServiceType {
        public String serviceTypeCode, desc1, desc2, serviceTimeHours;
    }

    /** A package type. */
    public static class PackageType {
        public String packageTypeCode, desc1, desc2, signatureTypeCode;
    }

    /** What a sort area or staging location is assigned to: stops and/or one route. */
    public static class Assignment {
        public String code;
        public List<String> stops = new ArrayList<>();
        public String routeCode;
    }

    /** A route's run: its number, vehicle and stops. Made at run time. */
    public static class Manifest {
        public int number;
        public String routeCode, vehicleCode;
        public List<RouteStop> stops = new ArrayList<>();
        public boolean started, open = true;
    }

    /** One entry of the change log that getSyncLogUpdates reads. */
    public static class Change {
        public int id, manifestNumber;
        /** 2 stop added, 4 package added, 5 package removed, 7 driver task added. */
        public String type;
        public String key;
        public int instance;
    }

    /** The server's version that getVersion answers: major, minor, maintenance, custom. */
    public int[] version = {9, 9, 0, 0};
    /** The users. */
    public List<User> users = new ArrayList<>();
    /** The stops (reference stops). */
    public List<Stop> stops = new ArrayList<>();
    /** The vehicles. */
    public List<Vehicle> vehicles = new ArrayList<>();
    /** The routes. */
    public List<Route> routes = new ArrayList<>();
    /** The staging locations. */
    public List<StopLocation> stopLocations = new ArrayList<>();
    /** The sort areas. */
    public List<SortArea> sortAreas = new ArrayList<>();
    /** The packages. */
    public List<Package> packages = new ArrayList<>();
    /** The driver task types. */
    public List<DriverTaskType> driverTaskTypes = new ArrayList<>();
    /** The driver tasks. */
    public List<DriverTask> driverTasks = new ArrayList<>();
    /** The service types. */
    public List<ServiceType> serviceTypes = new ArrayList<>();
    /** The package types. */
    public List<PackageType> packageTypes = new ArrayList<>();
    /** The assignments of sort areas and locations. */
    public List<Assignment> assignments = new ArrayList<>();

    /** Open sessions: session id to user name. */
    public transient Map<String, String> sessions = new HashMap<>();
    /** Manifests, open and ended. */
    public transient List<Manifest> manifests = new ArrayList<>();
    /** Saved events: the element values of each eventLogRecord, plus "userName". */
    public transient List<Map<String, String>> events = new ArrayList<>();
    /** The change log that getSyncLogUpdates reads. */
    public transient List<Change> changes = new ArrayList<>();
    /** Prints: vehicleCode, routeCode, userName. */
    public transient List<Map<String, String>> prints = new ArrayList<>();
    /** Acknowledgements: manifestNumber, stopCode, routeStopInstanceNum. */
    public transient List<Map<String, String>> acknowledgements = new ArrayList<>();
    /** Last coordinates by manifest number: latitude, longitude, userName. */
    public transient Map<String, Map<String, String>> gpsCoordinates = new LinkedHashMap<>();
    /** Codes of the stops that createStop made or changed. */
    public transient List<String> createdStops = new ArrayList<>();
    /** Ids of the server tasks made so far (all complete at once). */
    public transient List<String> tasks = new ArrayList<>();

    /**
     * Reads the seed file (JSON) and opens the manifests it names.
     *
     * @param path the seed file
     * @return the data
     * @throws IOException when the file cannot be read
     */
    public static MdmServerData load(String path) throws IOException {
        MdmServerData data;
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, MdmServerData.class);
        }
        for (Route route : data.routes) {
            for (Vehicle vehicle : data.vehicles) {
                if (route.manifestNumber != null && route.routeCode.equals(vehicle.routeCode)) {
                    data.openManifest(route.manifestNumber, route, vehicle.vehicleCode);
                    break;
                }
            }
        }
        return data;
    }

    /**
     * Opens a manifest for a route and vehicle, with the route's stops not held back for later.
     *
     * @param number the manifest number
     * @param route the route
     * @param vehicleCode the vehicle
     * @return the manifest
     */
    public Manifest openManifest(int number, Route route, String vehicleCode) {
        Manifest manifest = new Manifest();
        manifest.number = number;
        manifest.routeCode = route.routeCode;
        manifest.vehicleCode = vehicleCode;
        for (RouteStop stop : route.stops) {
            if (!stop.dispatchAfterStart) {
                manifest.stops.add(stop);
            }
        }
        manifests.add(manifest);
        return manifest;
    }

    /** @return the user of that name, or null */
    public User user(String name) {
        for (User u : users) {
            if (u.userName.equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** @return the stop of that code, or null */
    public Stop stop(String code) {
        for (Stop s : stops) {
            if (s.stopCode.equals(code)) {
                return s;
            }
        }
        return null;
    }

    /** @return the vehicle of that code, or null */
    public Vehicle vehicle(String code) {
        for (Vehicle v : vehicles) {
            if (v.vehicleCode.equals(code)) {
                return v;
            }
        }
        return null;
    }

    /** @return the route of that code, or null */
    public Route route(String code) {
        for (Route r : routes) {
            if (r.routeCode.equals(code)) {
                return r;
            }
        }
        return null;
    }

    /** @return the staging location of that code, or null */
    public StopLocation location(String code) {
        for (StopLocation l : stopLocations) {
            if (l.locationCode.equals(code)) {
                return l;
            }
        }
        return null;
    }

    /** @return the sort area of that code, or null */
    public SortArea sortArea(String code) {
        for (SortArea s : sortAreas) {
            if (s.sortAreaCode.equals(code)) {
                return s;
            }
        }
        return null;
    }

    /** @return the package of that tracking number, or null */
    public Package pkg(String trackingNumber) {
        for (Package p : packages) {
            if (p.trackingNumber.equals(trackingNumber)) {
                return p;
            }
        }
        return null;
    }

    /** @return the driver task of that id (as text), or null */
    public DriverTask driverTask(String id) {
        for (DriverTask t : driverTasks) {
            if (String.valueOf(t.driverTaskId).equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** @return the assignment of that sort area or location, or null */
    public Assignment assignment(String code) {
        for (Assignment a : assignments) {
            if (a.code.equals(code)) {
                return a;
            }
        }
        return null;
    }

    /** @return the manifest of that number (as text), or null */
    public Manifest manifest(String number) {
        for (Manifest m : manifests) {
            if (String.valueOf(m.number).equals(number)) {
                return m;
            }
        }
        return null;
    }

    /** @return the open manifest of that vehicle (and route, when not null), or null */
    public Manifest openManifest(String vehicleCode, String routeCode) {
        for (Manifest m : manifests) {
            if (m.open && m.vehicleCode.equals(vehicleCode) && (routeCode == null || m.routeCode.equals(routeCode))) {
                return m;
            }
        }
        return null;
    }
}
