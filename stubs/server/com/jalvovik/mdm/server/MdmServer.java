// Stand-in of the app's SOAP web service, for tests (SOAP 1.1 over HTTP on 127.0.0.1, data in
// memory, seeded from stubs/server/mdm-data.json). Start it (from the project directory) with:
//   mvn -B -ntp -o test-compile && java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar com.jalvovik.mdm.server.MdmServer
// (-Dmdm.server.port=8089 sets the port, 0 = a free one); it prints the URL to give the app.
package com.jalvovik.mdm.server;

import com.jalvovik.mdm.server.MdmServerData.Assignment;
import com.jalvovik.mdm.server.MdmServerData.Change;
import com.jalvovik.mdm.server.MdmServerData.DriverTask;
import com.jalvovik.mdm.server.MdmServerData.DriverTaskType;
import com.jalvovik.mdm.server.MdmServerData.Item;
import com.jalvovik.mdm.server.MdmServerData.Manifest;
import com.jalvovik.mdm.server.MdmServerData.Package;
import com.jalvovik.mdm.server.MdmServerData.PackageType;
import com.jalvovik.mdm.server.MdmServerData.Prefix;
import com.jalvovik.mdm.server.MdmServerData.Route;
import com.jalvovik.mdm.server.MdmServerData.RouteStop;
import com.jalvovik.mdm.server.MdmServerData.ServiceType;
import com.jalvovik.mdm.server.MdmServerData.SortArea;
import com.jalvovik.mdm.server.MdmServerData.Stop;
import com.jalvovik.mdm.server.MdmServerData.StopLocation;
import com.jalvovik.mdm.server.MdmServerData.User;
import com.jalvovik.mdm.server.MdmServerData.Vehicle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in of the app's SOAP web service. It answers the 29 operations the app calls, from data
 * kept in memory ({@link MdmServerData}); what a request changes stays changed while it runs.
 */
public class MdmServer {

    /** The path the app posts to (with or without ?wsdl). */
    public static final String PATH = "/ws/MdmWebService";
    /** The seed file, relative to the project directory. */
    public static final String DEFAULT_DATA = "stubs/server/mdm-data.json";

    private static final String[] DAYS = {"isVisitMonday", "isVisitTuesday", "isVisitWednesday",
        "isVisitThursday", "isVisitFriday", "isVisitSaturday", "isVisitSunday"};

    private final HttpServer http;
    private final MdmServerData data;
    private int counter = 7000;
    private int changeId;

    /**
     * Makes the server (not started yet) with the data of a seed file.
     *
     * @param port the port on 127.0.0.1, 0 for a free one
     * @param dataFile the seed file
     * @throws IOException when the port or the file cannot be had
     */
    public MdmServer(int port, String dataFile) throws IOException {
        data = MdmServerData.load(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::exchange);
    }

    /**
     * Makes the server with the default seed file.
     *
     * @param port the port on 127.0.0.1, 0 for a free one
     * @throws IOException when the port or the file cannot be had
     */
    public MdmServer(int port) throws IOException {
        this(port, DEFAULT_DATA);
    }

    /** Starts answering. */
    public void start() {
        http.start();
    }

    /** Stops answering. */
    public void stop() {
        http.stop(0);
    }

    /** @return the bound port */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /** @return the URL to give the app, {@code http://127.0.0.1:<port>/ws/MdmWebService?wsdl} */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH + "?wsdl";
    }

    /** @return the server's data, for tests to read (events, packages, vehicles, prints...) */
    public MdmServerData getData() {
        return data;
    }

    /** @return the saved events: each eventLogRecord's element values, plus "userName" */
    public List<Map<String, String>> getEvents() {
        return data.events;
    }

    /**
     * Starts the server on the port of system property mdm.server.port (default 8089) and prints
     * its URL.
     *
     * @param args an optional seed file
     * @throws IOException when the port or the file cannot be had
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("mdm.server.port", "8089"));
        MdmServer server = new MdmServer(port, args.length > 0 ? args[0] : DEFAULT_DATA);
        server.start();
        System.out.println(server.getUrl());
    }

    private void exchange(HttpExchange ex) throws IOException {
        int httpStatus = 200;
        String reply;
        if (!"POST".equals(ex.getRequestMethod())) {
            httpStatus = 405;
            reply = "POST SOAP requests here";
        } else {
            try {
                reply = answer(new Req(ex.getRequestBody()));
            } catch (Exception e) {
                httpStatus = 500;
                reply = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><S:Fault>"
                    + "<faultcode>S:Client</faultcode><faultstring>" + new Out().text(String.valueOf(e))
                    + "</faultstring></S:Fault></S:Body></S:Envelope>";
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(Req r) {
        String body = null;
        if (!r.op.equals("getVersion") && !r.op.equals("login")) {
            body = authenticate(r);
        }
        if (body == null) {
            body = operation(r);
        }
        return "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><ns2:" + r.op
            + "Response xmlns:ns2=\"wsclient.mdm.jalvovik.com\"><return>" + body + "</return></ns2:"
            + r.op + "Response></S:Body></S:Envelope>";
    }

    private String operation(Req r) {
        switch (r.op) {
            case "getVersion": return ok().el("major", 9).el("minor", 9).el("maintenance", 0).el("custom", 0).toString();
            case "login": return login(r);
            case "getMdmResources": return getMdmResources(r);
            case "saveEventLog": return saveEventLog(r);
            case "getStopPackageInfoByVehicle": return getStopPackageInfoByVehicle(r);
            case "lock": return lock(r);
            case "setVehicleOnDelivery": return setVehicleOnDelivery(r);
            case "checkTask": return checkTask(r);
            case "getSyncLogUpdates": return getSyncLogUpdates(r);
            case "getPackageOrSortAreaInfo": return getPackageOrSortAreaInfo(r);
            case "acknowledge": return acknowledge(r);
            case "updateGpsCoordinates": return updateGpsCoordinates(r);
            case "createStop": return createStop(r);
            case "getWillCallStopList": return getWillCallStopList();
            case "getWillCallPackagesForStop": return getWillCallPackagesForStop(r);
            case "getVehicleLoadData": return getVehicleLoadData(r);
            case "startLoadVehicle": return startLoadVehicle(r);
            case "loadPackageIntoVehicle": return loadPackageIntoVehicle(r);
            case "closeVehicle": return closeVehicle(r);
            case "print": return print(r);
            case "getPackageAndSortAreaList": return getPackageAndSortAreaList(r);
            case "getSortCountData": return getSortCountData(r);
            case "startSort": return startSort(r);
            case "sort": return sort(r);
            case "getAssignments": return getAssignments(r);
            case "assign": return assign(r);
            case "unAssign": return unAssign(r);
            case "createPackages": return createPackages(r);
            case "createMasterTestDataBatch": return createMasterTestDataBatch(r);
            default: return error(r.op, "1", "Unknown operation " + r.op + ".");
        }
    }

    // ---- sessions and users

    /** A session id must be open for the user; without one, the password (or an open session). */
    private String authenticate(Req r) {
        if (!empty(r.sessionId)) {
            return r.userName != null && r.userName.equals(data.sessions.get(r.sessionId)) ? null
                : error(r.op, "104", "The session is not valid or has ended. Log in again.");
        }
        User user = data.user(r.userName);
        if (r.password != null && user != null
            && (user.password.equals(r.password) || data.sessions.containsValue(user.userName))) {
            return null;
        }
        return error(r.op, "101", "The user name or password is not valid.");
    }

    private String login(Req r) {
        User user = data.user(r.userName);
        if (user == null || !user.password.equals(r.password == null ? "" : r.password)) {
            return error(r.op, "101", "The user name or password is not valid.");
        }
        String sessionId = UUID.randomUUID().toString();
        data.sessions.put(sessionId, user.userName);
        return ok().el("sessionId", sessionId).toString();
    }

    private String getMdmResources(Req r) {
        int bits = 0;
        for (String role : data.user(r.userName).roles) {
            bits |= "load".equals(role) ? 8 : "deliver".equals(role) ? 16 : "sort".equals(role) ? 128
                : "willcall".equals(role) ? 256 : "admin".equals(role) ? 32768 : 0;
        }
        return ok().open("getResourcesResults").el("userPrivilegesBitmap", bits)
            .el("calendarDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()))
            .el("handheldCode", r.p("handheldCode")).el("numericFormatType", 0).el("dateFormatType", 0)
            .el("isMobileAppMonitoring", "false").close("getResourcesResults").toString();
    }

    private int touchMode(String userName) {
        User user = data.user(userName);
        return user == null ? 0 : user.touchMode;
    }

    private void endSession(String sessionId, String userName) {
        data.sessions.remove(sessionId);
        if (!data.sessions.containsValue(userName)) {
            for (Vehicle v : data.vehicles) {
                if (userName.equals(v.lockedBy)) {
                    v.lockedBy = null;
                }
            }
        }
    }

    // ---- events

    private String saveEventLog(Req r) {
        boolean logoff = false;
        for (Element record : r.all("eventLogRecord")) {
            Map<String, String> event = new LinkedHashMap<>();
            for (Element field : children(record, null)) {
                if (!isNil(field)) {
                    event.put(field.getLocalName(), field.getTextContent().trim());
                }
            }
            event.put("userName", r.userName);
            String uniqueId = event.get("uniqueId");
            boolean seen = false;
            for (Map<String, String> old : data.events) {
                seen |= !empty(uniqueId) && uniqueId.equals(old.get("uniqueId"));
            }
            if (!seen) {
                data.events.add(event);
                apply(event);
                logoff |= "43".equals(event.get("eventType"));
            }
        }
        if (logoff && r.sessionId != null) {
            endSession(r.sessionId, r.userName);
        }
        return ok().toString();
    }

    /** Moves packages, sort areas, stops and tasks on as the event says. */
    private void apply(Map<String, String> event) {
        String type = String.valueOf(event.get("eventType"));
        String stop = event.get("stopCode");
        Manifest m = data.manifest(event.get("manifestNumber"));
        String vehicle = event.get("equipmentCode");
        if (m == null && vehicle != null) {
            m = data.openManifest(vehicle, event.get("routeCode"));
        }
        if (empty(vehicle) && m != null) {
            vehicle = m.vehicleCode;
        }
        Package p = data.pkg(event.get("trackingNumber"));
        SortArea area = data.sortArea(event.get("sortAreaCode"));
        switch (type) {
            case "1":
            case "11":
                if (p != null) {
                    place(p, null, null, stop);
                    p.sortArea = null;
                    p.delivered = true;
                }
                break;
            case "7":
            case "27":
                if (p == null && !empty(event.get("trackingNumber"))) {
                    p = new Package();
                    p.trackingNumber = event.get("trackingNumber");
                    p.originatingStop = stop;
                    data.packages.add(p);
                }
                if (p != null) {
                    place(p, vehicle, null, null);
                }
                break;
            case "8":
            case "21":
                if (p != null) {
                    place(p, null, null, stop);
                } else if (area != null) {
                    moveArea(area, null, null, stop);
                }
                break;
            case "29":
            case "45":
                if (area != null) {
                    for (Package inArea : packagesIn(area)) {
                        inArea.delivered = "29".equals(type);
                    }
                    moveArea(area, null, null, stop);
                }
                break;
            case "44":
                if (area != null) {
                    moveArea(area, vehicle, null, null);
                }
                break;
            case "50":
                DriverTask task = data.driverTask(event.get("driverTaskId"));
                if (task != null) {
                    task.status = 50;
                }
                break;
            case "17":
                if (m != null) {
                    startRoute(m);
                }
                break;
            case "18":
                if (m != null) {
                    m.open = false;
                    Vehicle v = data.vehicle(m.vehicleCode);
                    v.onDelivery = false;
                    v.closed = false;
                    v.lockedBy = null;
                }
                break;
            case "36":
            case "37":
                if (m != null && stop != null) {
                    int instance = number(event.get("routeStopInstanceNum"), 1);
                    RouteStop rs = routeStop(m, stop, instance);
                    if (rs == null) {
                        rs = new RouteStop();
                        rs.stopCode = stop;
                        rs.routeStopInstanceNum = instance;
                        m.stops.add(rs);
                    }
                    rs.sequence = or(event.get("routeStopSequence"), or(rs.sequence, String.valueOf(m.stops.size())));
                }
                break;
            default:
                break;
        }
    }

    /** The route starts: stops and tasks held back for later are added and logged. */
    private void startRoute(Manifest m) {
        m.started = true;
        for (RouteStop rs : data.route(m.routeCode).stops) {
            if (rs.dispatchAfterStart && !m.stops.contains(rs)) {
                m.stops.add(rs);
                log(m, "2", rs.stopCode, rs.routeStopInstanceNum);
            }
        }
        for (DriverTask task : data.driverTasks) {
            if (task.dispatchAfterStart && routeStop(m, task.origStopCode, 0) != null) {
                task.dispatchAfterStart = false;
                log(m, "7", String.valueOf(task.driverTaskId), 0);
            }
        }
    }

    private void log(Manifest m, String type, String key, int instance) {
        Change change = new Change();
        change.id = ++changeId;
        change.manifestNumber = m.number;
        change.type = type;
        change.key = key;
        change.instance = instance;
        data.changes.add(change);
    }

    /** Logs packages added to (4) or taken off (5) a vehicle whose route is under way. */
    private void logPackages(String vehicleCode, List<Package> packages, String type) {
        Manifest m = data.openManifest(vehicleCode, null);
        if (m != null && m.started) {
            for (Package p : packages) {
                log(m, type, p.trackingNumber, 0);
            }
        }
    }

    // ---- where packages and sort areas are

    private void place(Package p, String vehicle, String location, String stop) {
        p.vehicleCode = empty(vehicle) ? null : vehicle;
        p.locationCode = location;
        p.currentStop = p.vehicleCode != null ? null : stop;
    }

    /** Moves a sort area, the sort areas in it and their packages. */
    private void moveArea(SortArea area, String vehicle, String location, String stop) {
        for (Package p : packagesIn(area)) {
            place(p, vehicle, location, stop);
        }
        for (SortArea inner : data.sortAreas) {
            if (area.sortAreaCode.equals(inner.outerSortArea) || inner == area) {
                inner.vehicleCode = empty(vehicle) ? null : vehicle;
                inner.locationCode = location;
            }
        }
    }

    private String outerOf(Package p) {
        SortArea area = data.sortArea(p.sortArea);
        return area == null ? null : area.outerSortArea;
    }

    /** @return the undelivered packages in a sort area, also those in the sort areas inside it */
    private List<Package> packagesIn(SortArea area) {
        List<Package> list = new ArrayList<>();
        for (Package p : data.packages) {
            if (!p.delivered && (area.sortAreaCode.equals(p.sortArea) || area.sortAreaCode.equals(outerOf(p)))) {
                list.add(p);
            }
        }
        return list;
    }

    /** @return the undelivered packages on a vehicle; only those in no sort area when unsorted */
    private List<Package> packagesOn(String vehicle, boolean unsorted) {
        List<Package> list = new ArrayList<>();
        for (Package p : data.packages) {
            if (!p.delivered && vehicle.equals(p.vehicleCode) && (!unsorted || p.sortArea == null)) {
                list.add(p);
            }
        }
        return list;
    }

    /** @return the undelivered packages at a location, in no sort area */
    private List<Package> packagesAt(String location) {
        List<Package> list = new ArrayList<>();
        for (Package p : data.packages) {
            if (!p.delivered && location.equals(p.locationCode) && p.sortArea == null) {
                list.add(p);
            }
        }
        return list;
    }

    /** @return the outermost sort areas on a vehicle (vehicle set) or at a location */
    private List<SortArea> areas(String vehicle, String location, String outer) {
        List<SortArea> list = new ArrayList<>();
        for (SortArea area : data.sortAreas) {
            if ((vehicle == null || vehicle.equals(area.vehicleCode)) && (location == null || location.equals(area.locationCode))
                && (outer == null ? area.outerSortArea == null : outer.equals(area.outerSortArea))) {
                list.add(area);
            }
        }
        return list;
    }

    /** @return the packages and sort areas in a sort area or at a location: {packages, areas} */
    private int[] counts(String code) {
        SortArea area = data.sortArea(code);
        return area != null ? new int[] {packagesIn(area).size(), areas(null, null, code).size()}
            : new int[] {packagesAt(code).size(), areas(null, code, null).size()};
    }

    private List<String> assignedTo(String code) {
        List<String> list = new ArrayList<>();
        Assignment a = data.assignment(code);
        if (a != null) {
            list.addAll(a.stops);
            if (a.routeCode != null) {
                list.add(a.routeCode);
            }
        }
        return list;
    }

    // ---- routes and stops

    private RouteStop routeStop(Manifest m, String stopCode, int instance) {
        for (RouteStop rs : m.stops) {
            if (rs.stopCode.equals(stopCode) && (instance == 0 || rs.routeStopInstanceNum == instance)) {
                return rs;
            }
        }
        return null;
    }

    private boolean onRoute(Route route, String stopCode) {
        for (RouteStop rs : route.stops) {
            if (rs.stopCode.equals(stopCode)) {
                return true;
            }
        }
        return false;
    }

    private String getStopPackageInfoByVehicle(Req r) {
        String vehicle = r.p("equipmentCode");
        String routeCode = r.p("routeCode");
        if (empty(vehicle) && empty(routeCode)) {
            return referenceStops(r);
        }
        Vehicle v = data.vehicle(vehicle);
        Route route = data.route(routeCode);
        if (v == null || route == null) {
            return error(r.op, "105", (v == null ? "Vehicle " + vehicle : "Route " + routeCode) + " is not known.");
        }
        Manifest m = data.openManifest(vehicle, routeCode);
        Out o = ok().open("stopPackageInfoByVehicleResults");
        if (m == null) {
            // The manifest is made by a server task; the app waits for it, then asks again.
            m = data.openManifest(++counter, route, vehicle);
            return o.open("routeInfoResults").el("manifestNumber", m.number).el("taskId", newTask())
                .close("routeInfoResults").close("stopPackageInfoByVehicleResults").toString();
        }
        List<RouteStop> stops = new ArrayList<>(m.stops);
        Collections.sort(stops, (a, b) -> Double.compare(sequence(a), sequence(b)));
        o.el("stopCount", stops.size()).open("stopInfoByVehicleResults");
        for (RouteStop rs : stops) {
            writeStop(o, "stopInfo", data.stop(rs.stopCode), rs, m.routeCode, null);
        }
        o.close("stopInfoByVehicleResults").open("packageInfoByVehicleResults");
        for (Package p : data.packages) {
            Stop at = data.stop(p.currentStop);
            boolean pickup = p.vehicleCode == null && at != null && !at.isWarehouse && routeStop(m, at.stopCode, 0) != null;
            if (!p.delivered && !p.willCall && (vehicle.equals(p.vehicleCode) || pickup && !at.stopCode.equals(p.destinationStop))) {
                writePackage(o, "packageInfo", p, m.number, null);
            }
        }
        o.close("packageInfoByVehicleResults").open("routeInfoResults")
            .el("informationMessage", route.informationMessage).flag("isActiveRunSheet", route.isActiveRunSheet)
            .flag("isDynamicRoute", route.isDynamicRoute).el("manifestNumber", m.number)
            .flag("isDriverCoordinatesEnabled", route.isDriverCoordinatesEnabled)
            .el("intervalInSeconds", route.intervalInSeconds).el("routeStartTime", route.routeStartTime)
            .el("routeEndTime", route.routeEndTime).close("routeInfoResults").open("driverTaskInfoResults");
        for (DriverTask task : data.driverTasks) {
            if (task.status != 52 && !task.dispatchAfterStart && routeStop(m, task.origStopCode, 0) != null) {
                writeTask(o, "driverTaskInfo", task, m.number, null);
            }
        }
        o.close("driverTaskInfoResults").open("driverTaskTypeInfoResults");
        for (DriverTaskType t : data.driverTaskTypes) {
            o.open("driverTaskTypeInfo").el("driverTaskTypeCode", t.driverTaskTypeCode).el("desc1", t.desc1)
                .el("desc2", t.desc2).el("packageTypeCode", t.packageTypeCode).el("serviceTypeCode", t.serviceTypeCode)
                .el("driverTaskCompleteBarcode", t.driverTaskCompleteBarcode)
                .el("pickupOrderNumberPrefix", t.pickupOrderNumberPrefix)
                .el("completionConfirmationMethod", t.completionConfirmationMethod).close("driverTaskTypeInfo");
        }
        o.close("driverTaskTypeInfoResults").open("driverTaskTypePrefixInfoResults");
        for (DriverTaskType t : data.driverTaskTypes) {
            for (Prefix prefix : t.prefixes) {
                o.open("driverTaskTypePrefixInfo").el("driverTaskTypeCode", t.driverTaskTypeCode)
                    .el("driverTaskTypePrefixCode", prefix.driverTaskTypePrefixCode)
                    .el("destinationStopCode", prefix.destinationStopCode).close("driverTaskTypePrefixInfo");
            }
        }
        o.close("driverTaskTypePrefixInfoResults").el("isMobileAppMonitoring", "false").open("serviceTypeResultsVo");
        for (ServiceType t : data.serviceTypes) {
            o.open("serviceType").el("serviceTypeCode", t.serviceTypeCode).el("desc1", t.desc1).el("desc2", t.desc2)
                .el("serviceTimeHours", t.serviceTimeHours).close("serviceType");
        }
        o.close("serviceTypeResultsVo").open("packageTypeResultsVo");
        for (PackageType t : data.packageTypes) {
            o.open("packageType").el("packageTypeCode", t.packageTypeCode).el("desc1", t.desc1).el("desc2", t.desc2)
                .el("signatureTypeCode", t.signatureTypeCode).close("packageType");
        }
        return o.close("packageTypeResultsVo").close("stopPackageInfoByVehicleResults").toString();
    }

    /** The reference stops changed after modifiedOn, a page of maxResults from startRowNum. */
    private String referenceStops(Req r) {
        String since = r.p("modifiedOn");
        List<Stop> stops = new ArrayList<>();
        for (Stop s : data.stops) {
            if (empty(since) || s.modifiedOn != null && s.modifiedOn.compareTo(since) > 0) {
                stops.add(s);
            }
        }
        Collections.sort(stops, (a, b) -> a.stopCode.compareTo(b.stopCode));
        int from = number(r.p("startRowNum"), 0);
        int to = Math.min(stops.size(), from + number(r.p("maxResults"), stops.size()));
        Out o = ok().open("stopPackageInfoByVehicleResults").el("stopCount", stops.size()).open("stopInfoByVehicleResults");
        for (int i = from; i < to; i++) {
            writeStop(o, "stopInfo", stops.get(i), null, null, null);
        }
        return o.close("stopInfoByVehicleResults").close("stopPackageInfoByVehicleResults").toString();
    }

    private void writeStop(Out o, String tag, Stop s, RouteStop rs, String routeCode, String changeType) {
        boolean onRoute = rs != null;
        if (s == null) {
            s = new Stop();
            s.stopCode = rs.stopCode;
        }
        o.open(tag).el("syncLogEntryType", changeType).el("stopCode", s.stopCode).el("stopAlias", s.stopAlias)
            .el("destinationGroupCode", s.destinationGroupCode).el("infoMessage", s.infoMessage)
            .el("infoMessage2", s.infoMessage2).el("warningMessage", s.warningMessage)
            .el("warningMessage2", s.warningMessage2).flag("additionalInfoRequired", onRoute && rs.additionalInfoRequired)
            .flag("signatureRequired", onRoute && rs.signatureRequired).el("address1", s.address1)
            .el("address2", s.address2).el("address3", s.address3).el("city", s.city)
            .el("stateProvinceCode", s.stateProvinceCode).el("countryCode", s.countryCode)
            .el("zipPostalCode", s.zipPostalCode).el("addressName", s.addressName);
        if (onRoute) {
            for (int i = 0; i < DAYS.length; i++) {
                o.el(DAYS[i], rs.visitDays.charAt(i));
            }
            o.el("requiredArrivalTimeHour", rs.requiredArrivalTimeHour)
                .el("requiredArrivalTimeMinute", rs.requiredArrivalTimeMinute)
                .el("requiredDepartureTimeHour", rs.requiredDepartureTimeHour)
                .el("requiredDepartureTimeMinute", rs.requiredDepartureTimeMinute)
                .el("routeStopSequence", rs.sequence).el("routeCode", routeCode);
        }
        o.el("phone", s.phone).flag("isCountInventory", onRoute && rs.isCountInventory)
            .flag("isStagingStop", s.isStagingStop).flag("isWarehouse", s.isWarehouse).el("modifiedOn", s.modifiedOn)
            .el("latitude", s.latitude).el("longitude", s.longitude).el("contact", s.contact)
            .flag("isMandatoryVisit", onRoute && rs.isMandatoryVisit);
        if (onRoute) {
            o.el("routeStopInstanceNum", rs.routeStopInstanceNum).el("isDoNotVisit", changeType == null ? null : "0");
        }
        o.close(tag);
    }

    private void writePackage(Out o, String tag, Package p, Integer manifestNumber, String changeType) {
        boolean onTruck = p.vehicleCode != null;
        boolean pickup = !onTruck && !p.delivered && p.currentStop != null && !p.currentStop.equals(p.destinationStop);
        o.open(tag).el("syncLogEntryType", changeType).el("trackingNumber", p.trackingNumber).flag("isPickup", pickup)
            .el("originatingStop", p.originatingStop).el("destinationStop", p.destinationStop).flag("onTruck", onTruck)
            .el("nextStop", p.nextStop == null && onTruck ? p.destinationStop : p.nextStop).el("sortArea", p.sortArea).el("sortArea2", outerOf(p))
            .el("manifestNumber", manifestNumber).el("packageId", p.packageId).el("currentStop", p.currentStop)
            .el("deliveryComment", p.deliveryComment).el("signatureType", p.signatureType).el("jobNumber", p.jobNumber)
            .open("packageDetailsData");
        for (Item item : p.items) {
            o.open("packageDetail").el("packageDetailSequence", item.packageDetailSequence)
                .el("itemNumber", item.itemNumber).el("itemDescription", item.itemDescription)
                .el("itemQuantity", item.itemQuantity == null ? "1" : item.itemQuantity).el("itemUom", item.itemUom)
                .el("unitWeightKg", item.unitWeightKg == null ? "0" : item.unitWeightKg)
                .el("unitWeightLbs", item.unitWeightLbs == null ? "0" : item.unitWeightLbs).close("packageDetail");
        }
        o.close("packageDetailsData").close(tag);
    }

    private void writeTask(Out o, String tag, DriverTask t, int manifestNumber, String changeType) {
        o.open(tag).el("syncLogEntryType", changeType).el("driverTaskId", t.driverTaskId)
            .el("driverTaskTypeCode", t.driverTaskTypeCode).el("numberOfPackages", t.numberOfPackages)
            .el("notes", t.notes).el("pickupOrderNum", t.pickupOrderNum).el("origStopCode", t.origStopCode)
            .el("originatingStopInstance", t.originatingStopInstance).el("destStopCode", t.destStopCode)
            .el("serviceTypeCode", t.serviceTypeCode).el("packageTypeCode", t.packageTypeCode)
            .el("manifestNum", manifestNumber).el("status", t.status).el("signatureType", t.signatureType)
            .el("customerName", t.customerName).el("customerPhoneNumber", t.customerPhoneNumber).close(tag);
    }

    private String lock(Req r) {
        List<Element> values = r.all("columnValues");
        String code = values.isEmpty() ? null : values.get(0).getTextContent().trim();
        Vehicle v = data.vehicle(code);
        String routeCode = r.p("routeCode");
        if (v == null || routeCode != null && data.route(routeCode) == null) {
            return error(r.op, "105", (v == null ? "Vehicle " + code : "Route " + routeCode) + " is not known.");
        }
        if (v.lockedBy != null && !v.lockedBy.equals(r.userName)) {
            return error(r.op, "105", "Vehicle " + code + " is locked by user " + v.lockedBy + ".");
        }
        v.lockedBy = r.userName;
        return ok().toString();
    }

    private String setVehicleOnDelivery(Req r) {
        Vehicle v = data.vehicle(r.p("vehicle"));
        Route route = data.route(r.p("routeCode"));
        if (v == null || route == null) {
            return error(r.op, "105", (v == null ? "Vehicle " + r.p("vehicle") : "Route " + r.p("routeCode")) + " is not known.");
        }
        if (v.lockedBy != null && !v.lockedBy.equals(r.userName)) {
            return error(r.op, "105", "Vehicle " + v.vehicleCode + " is locked by user " + v.lockedBy + ".");
        }
        v.onDelivery = true;
        v.routeCode = route.routeCode;
        if (data.openManifest(v.vehicleCode, route.routeCode) == null) {
            data.openManifest(++counter, route, v.vehicleCode);
        }
        return ok().open("setVehicleOnDeliveryResults").el("defaultTouchMode", touchMode(r.userName))
            .close("setVehicleOnDeliveryResults").toString();
    }

    private String newTask() {
        String id = "T" + ++counter;
        data.tasks.add(id);
        return id;
    }

    private String checkTask(Req r) {
        boolean known = data.tasks.contains(r.p("taskId"));
        return ok().open("checkTaskResults").el("taskStatus", known ? 5 : 4).el("percentageComplete", known ? 100 : 0)
            .close("checkTaskResults").toString();
    }

    private String getSyncLogUpdates(Req r) {
        Manifest m = data.manifest(r.p("manifestNum"));
        if (m == null) {
            return error(r.op, "105", "Manifest " + r.p("manifestNum") + " is not known.");
        }
        int since = number(r.p("syncLogId"), 0);
        RouteStop moved = routeStop(m, r.p("stopCode"), number(r.p("routeStopInstanceNum"), 0));
        if (moved != null && !empty(r.p("newSequenceNum"))) {
            moved.sequence = r.p("newSequenceNum");
        }
        Out o = ok().open("getSyncLogUpdatesResults");
        for (Change c : data.changes) {
            if (c.manifestNumber == m.number && c.id > since) {
                if (c.type.equals("2")) {
                    writeStop(o, "stopList", data.stop(c.key), routeStop(m, c.key, c.instance), m.routeCode, c.type);
                } else if (c.type.equals("7")) {
                    writeTask(o, "driverTaskList", data.driverTask(c.key), m.number, c.type);
                } else {
                    writePackage(o, "packageList", data.pkg(c.key), m.number, c.type);
                }
            }
        }
        return o.el("currentSyncLogId", Math.max(since, changeId)).close("getSyncLogUpdatesResults").toString();
    }

    private String getPackageOrSortAreaInfo(Req r) {
        String item = r.p("scannedItem");
        SortArea area = data.sortArea(item);
        List<Package> list = new ArrayList<>();
        if (area != null) {
            list = packagesIn(area);
        } else if (data.pkg(item) != null) {
            list.add(data.pkg(item));
        }
        Out o = ok().open("getPackageOrSortAreaInfoResults").el("isSortAreaScanned", area != null);
        for (Package p : list) {
            Manifest m = p.vehicleCode == null ? null : data.openManifest(p.vehicleCode, null);
            writePackage(o, "packageList", p, m == null ? null : m.number, null);
        }
        return o.close("getPackageOrSortAreaInfoResults").toString();
    }

    private String acknowledge(Req r) {
        Map<String, String> ack = new LinkedHashMap<>();
        ack.put("manifestNumber", r.p("manifestNumber"));
        ack.put("stopCode", r.p("stopCode"));
        ack.put("routeStopInstanceNum", r.p("routeStopInstanceNum"));
        data.acknowledgements.add(ack);
        return ok().toString();
    }

    private String updateGpsCoordinates(Req r) {
        Element gps = child(r.params, "gpsCoordinates");
        Map<String, String> last = new LinkedHashMap<>();
        last.put("latitude", text(gps, "latitude"));
        last.put("longitude", text(gps, "longitude"));
        last.put("userName", r.userName);
        data.gpsCoordinates.put(String.valueOf(text(gps, "manifestNumber")), last);
        return ok().toString();
    }

    private String createStop(Req r) {
        Element record = child(r.params, "stopRecord");
        String code = text(record, "stopCode");
        if (empty(text(record, "addressName"))) {
            return error(r.op, "105", "A stop name is required.");
        }
        if (code != null && data.stop(code) != null) {
            return error(r.op, "105", "Stop " + code + " already exists.");
        }
        Stop s = new Stop();
        s.stopCode = empty(code) ? "NS" + ++counter : code;
        s.addressName = text(record, "addressName");
        s.address1 = text(record, "address1");
        s.address2 = text(record, "address2");
        s.address3 = text(record, "address3");
        s.city = text(record, "city");
        s.stateProvinceCode = text(record, "stateProvCode");
        s.zipPostalCode = text(record, "zipPostalCode");
        s.phone = text(record, "phone");
        s.contact = text(record, "contact");
        s.modifiedOn = now();
        data.stops.add(s);
        data.createdStops.add(s.stopCode);
        return ok().open("createStopResults").el("stopCode", s.stopCode).close("createStopResults").toString();
    }

    // ---- will call

    private String getWillCallStopList() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Package p : data.packages) {
            if (p.willCall && !p.delivered) {
                Integer n = counts.get(p.destinationStop);
                counts.put(p.destinationStop, n == null ? 1 : n + 1);
            }
        }
        Out o = ok().open("getWillCallStopResults").el("isMobileAppMonitoring", "false");
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Stop s = data.stop(entry.getKey());
            if (s == null) {
                continue;
            }
            o.open("willCallStop").el("stopCode", s.stopCode).el("address1", s.address1).el("address2", s.address2)
                .el("address3", s.address3).el("city", s.city).el("contact", s.contact)
                .el("provinceState", s.stateProvinceCode).el("country", s.countryCode)
                .el("postalZipCode", s.zipPostalCode).el("name", s.addressName).el("phone", s.phone).el("fax", s.fax)
                .el("email", s.email).el("description", s.infoMessage).el("willCallPkgCount", entry.getValue())
                .close("willCallStop");
        }
        return o.close("getWillCallStopResults").toString();
    }

    private String getWillCallPackagesForStop(Req r) {
        Out o = ok().open("willCallPackagesByStopResults");
        for (Package p : data.packages) {
            if (p.willCall && !p.delivered && String.valueOf(r.p("stopCode")).equals(p.destinationStop)) {
                o.open("willCallPackage").el("trackingNumber", p.trackingNumber).el("packageId", p.packageId)
                    .el("destinationStopCode", p.destinationStop).el("locationCode", p.locationCode)
                    .close("willCallPackage");
            }
        }
        return o.close("willCallPackagesByStopResults").toString();
    }

    // ---- loading

    private String getVehicleLoadData(Req r) {
        Out o = ok().open("getVehicleLoadDataResults");
        int sequence = 0;
        for (Vehicle v : data.vehicles) {
            if (v.routeCode != null && !v.closed && !v.onDelivery) {
                o.open("vehicleLoad").el("vehicleCode", v.vehicleCode).el("routeCode", v.routeCode)
                    .el("vehicleLoadSequence", ++sequence)
                    .el("numberOfUnsortedPackages", packagesOn(v.vehicleCode, true).size())
                    .el("numberOfSortAreas", areas(v.vehicleCode, null, null).size()).close("vehicleLoad");
            }
        }
        return o.el("defaultTouchMode", touchMode(r.userName)).close("getVehicleLoadDataResults").toString();
    }

    /** @return the route asked for, else the vehicle's route */
    private Route routeFor(Req r, Vehicle v) {
        return data.route(empty(r.p("routeCode")) && v != null ? v.routeCode : r.p("routeCode"));
    }

    /** @return an error reply when the vehicle or route is not known or the vehicle is closed, or null */
    private String loadable(Req r, Vehicle v, String vehicle, Route route) {
        if (v == null || route == null) {
            return error(r.op, "105", (v == null ? "Vehicle " + vehicle : "Route " + or(r.p("routeCode"), "")) + " is not known.");
        }
        return v.closed ? error(r.op, "105", "Vehicle " + vehicle + " is closed.") : null;
    }

    private String startLoadVehicle(Req r) {
        String vehicle = r.p("vehicleCode");
        Vehicle v = data.vehicle(vehicle);
        Route route = routeFor(r, v);
        String failure = loadable(r, v, vehicle, route);
        if (failure != null) {
            return failure;
        }
        v.routeCode = route.routeCode;
        double pounds = 0;
        for (Package p : packagesOn(vehicle, false)) {
            for (Item item : p.items) {
                pounds += Double.parseDouble(item.itemQuantity == null ? "1" : item.itemQuantity)
                    * Double.parseDouble(item.unitWeightLbs == null ? "0" : item.unitWeightLbs);
            }
        }
        return ok().open("startLoadVehicleResults").el("totalPackages", packagesOn(vehicle, false).size())
            .el("totalWeightLbs", Math.round(pounds * 100) / 100.0)
            .el("totalUnsortedPackages", packagesOn(vehicle, true).size())
            .el("totalSortAreas", areas(vehicle, null, null).size()).el("isMobileAppMonitoring", "false")
            .close("startLoadVehicleResults").toString();
    }

    /** A second scan of what is on the vehicle unloads it; a package off the route needs a yes. */
    private String loadPackageIntoVehicle(Req r) {
        String vehicle = r.p("equipmentCode");
        String scan = String.valueOf(r.p("trackingNumberOrSortAreaCode"));
        Vehicle v = data.vehicle(vehicle);
        Route route = routeFor(r, v);
        String failure = loadable(r, v, vehicle, route);
        if (failure != null) {
            return failure;
        }
        Package p = data.pkg(scan);
        SortArea area = data.sortArea(scan);
        if (p == null && area == null || p != null && p.delivered) {
            return error(r.op, "105", scan + (p == null ? " is not a known package or sort area." : " was delivered."));
        }
        List<Package> moved = new ArrayList<>();
        if (p != null) {
            moved.add(p);
        } else {
            moved.addAll(packagesIn(area));
        }
        boolean unload = vehicle.equals(p != null ? p.vehicleCode : area.vehicleCode);
        String warning = null;
        for (Package each : moved) {
            if (warning == null && !unload && each.destinationStop != null && !onRoute(route, each.destinationStop)) {
                warning = "Package " + each.trackingNumber + " goes to stop " + each.destinationStop
                    + ", which is not on route " + route.routeCode + ".";
            }
        }
        Out o = new Out();
        String action = unload ? "UNLOAD" : "LOAD";
        if (warning != null && !"true".equals(r.p("allWarningsAcknowledged"))) {
            status(o, "0", warning).el("messages", warning);
            action = "NONE";
        } else {
            status(o, "0", "Success");
            String stop = r.p("currentStop");
            if (p != null) {
                place(p, unload ? null : vehicle, null, stop);
                p.sortArea = null;
            } else {
                if (!unload) {
                    area.outerSortArea = null;
                }
                moveArea(area, unload ? null : vehicle, null, stop);
            }
            logPackages(vehicle, moved, unload ? "5" : "4");
        }
        return o.open("loadPackageIntoVehicleResults").el("warningInResults", "NONE".equals(action))
            .el("lastScan", scan).el("action", action).el("totalUnsortedPackages", packagesOn(vehicle, true).size())
            .el("totalSortAreas", areas(vehicle, null, null).size()).close("loadPackageIntoVehicleResults").toString();
    }

    private String closeVehicle(Req r) {
        String vehicle = r.p("equipmentCode");
        Vehicle v = data.vehicle(vehicle);
        Route route = routeFor(r, v);
        String failure = loadable(r, v, vehicle, route);
        if (failure != null) {
            return failure;
        }
        v.closed = true;
        Manifest m = data.openManifest(vehicle, route.routeCode);
        if (m == null) {
            m = data.openManifest(++counter, route, vehicle);
        }
        boolean printed = false;
        for (Map<String, String> print : data.prints) {
            printed |= vehicle.equals(print.get("vehicleCode")) && route.routeCode.equals(print.get("routeCode"));
        }
        return ok().open("closeVehicleResults").el("manifestNumber", m.number).el("isManifestPrinted", printed)
            .el("numberOfSortAreas", areas(vehicle, null, null).size())
            .el("numberOfUnsortedPackages", packagesOn(vehicle, true).size()).el("taskId", newTask())
            .close("closeVehicleResults").toString();
    }

    private String print(Req r) {
        String vehicle = r.p("vehicleCode");
        String routeCode = r.p("routeCode");
        if (data.vehicle(vehicle) == null || routeCode != null && data.route(routeCode) == null) {
            return error(r.op, "105", (data.vehicle(vehicle) == null ? "Vehicle " + vehicle : "Route " + routeCode)
                + " is not known.");
        }
        Map<String, String> print = new LinkedHashMap<>();
        print.put("vehicleCode", vehicle);
        print.put("routeCode", routeCode);
        print.put("userName", r.userName);
        data.prints.add(print);
        return ok().toString();
    }

    private String getPackageAndSortAreaList(Req r) {
        String vehicle = r.p("equipmentCode");
        String code = empty(vehicle) ? String.valueOf(r.p("sortArea")) : vehicle;
        SortArea area = data.sortArea(code);
        if (empty(vehicle) ? area == null && data.location(code) == null : data.vehicle(vehicle) == null) {
            return error(r.op, "105", code + " is not known.");
        }
        boolean packages = "package".equals(r.p("listType"));
        List<String> codes = new ArrayList<>();
        if (packages) {
            for (Package p : !empty(vehicle) ? packagesOn(vehicle, true) : area != null ? packagesIn(area) : packagesAt(code)) {
                codes.add(p.trackingNumber);
            }
        } else {
            for (SortArea each : !empty(vehicle) ? areas(vehicle, null, null)
                : area != null ? areas(null, null, code) : areas(null, code, null)) {
                codes.add(each.sortAreaCode);
            }
        }
        Out o = ok().open("getPackageAndSortAreaListResults");
        for (String each : codes) {
            o.open("packageOrSortArea").el("trackingNumberOrSortAreaCode", each).el("isSortArea", !packages)
                .close("packageOrSortArea");
        }
        return o.close("getPackageAndSortAreaListResults").toString();
    }

    // ---- sorting

    private String getSortCountData(Req r) {
        Out o = ok().open("getSortCountDataResults");
        int sequence = 0;
        List<String> codes = new ArrayList<>();
        for (StopLocation location : data.stopLocations) {
            codes.add(location.locationCode);
        }
        for (SortArea area : areas(null, null, null)) {
            if (area.vehicleCode == null) {
                codes.add(area.sortAreaCode);
            }
        }
        for (String code : codes) {
            StopLocation location = data.location(code);
            int[] counts = counts(code);
            o.open("sortCountData").el(location != null ? "locationCode" : "sortAreaCode", code);
            for (String assigned : assignedTo(code)) {
                o.el("assignments", assigned);
            }
            o.el("sortCountSequence", ++sequence).el("totalPackages", counts[0]).el("totalSortAreas", counts[1])
                .el("stopCode", stopOf(code)).el("isSortArea", location == null).el("isStopLocation", location != null)
                .close("sortCountData");
        }
        return o.el("defaultTouchMode", touchMode(r.userName)).close("getSortCountDataResults").toString();
    }

    /** @return the stop of a location, or of the location a sort area is at */
    private String stopOf(String code) {
        StopLocation location = data.location(code);
        SortArea area = data.sortArea(code);
        if (location == null && area != null && area.locationCode != null) {
            location = data.location(area.locationCode);
        }
        return location == null ? null : location.stopCode;
    }

    private String startSort(Req r) {
        String code = String.valueOf(r.p("sortAreaCodeOrStopLocation"));
        boolean isArea = data.sortArea(code) != null;
        if (!isArea && data.location(code) == null) {
            return error(r.op, "105", code + " is not a sort area or staging location.");
        }
        int[] counts = counts(code);
        Out o = ok().open("startSortResults").el("totalPackages", counts[0]).el("totalSortAreas", counts[1])
            .el("isSortArea", isArea).el("isStopLocation", !isArea).el("stopCode", stopOf(code))
            .el("isMobileAppMonitoring", "false");
        for (String assigned : assignedTo(code)) {
            o.el("assignments", assigned);
        }
        return o.close("startSortResults").toString();
    }

    /** Sorts a package or sort area into a sort area or location; a second scan takes it out. */
    private String sort(Req r) {
        String scan = String.valueOf(r.p("trackingNumberOrSortAreaCode"));
        String into = String.valueOf(r.p("intoSortAreaCodeOrLocation"));
        SortArea target = data.sortArea(into);
        StopLocation location = data.location(into);
        Package p = data.pkg(scan);
        SortArea area = data.sortArea(scan);
        if (target == null && location == null || p == null && area == null || area != null && area == target) {
            return error(r.op, "105", (target == null && location == null ? into + " is not a sort area or staging location."
                : area != null && area == target ? "A sort area cannot go into itself." : scan + " is not a known package or sort area."));
        }
        boolean out = p != null ? (target != null ? into.equals(p.sortArea) : into.equals(p.locationCode) && p.sortArea == null)
            : target != null ? into.equals(area.outerSortArea) : into.equals(area.locationCode);
        List<String> assigned = assignedTo(into);
        Assignment a = data.assignment(into);
        Route route = a == null ? null : data.route(a.routeCode);
        String warning = null;
        for (Package each : p != null ? Collections.singletonList(p) : packagesIn(area)) {
            if (warning == null && !out && !assigned.isEmpty() && !assigned.contains(each.destinationStop)
                && (route == null || !onRoute(route, each.destinationStop))) {
                warning = "Package " + each.trackingNumber + " goes to stop " + each.destinationStop
                    + ", which is not assigned to " + into + ".";
            }
        }
        Out o = new Out();
        String action = out ? "UNSORT" : "SORT";
        if (warning != null && !"true".equals(r.p("allWarningsAcknowledged"))) {
            status(o, "0", warning).el("messages", warning);
            action = "NONE";
        } else {
            status(o, "0", "Success");
            String at = target != null ? target.locationCode : into;
            if (p != null) {
                if (!out) {
                    place(p, null, at, at == null ? p.currentStop : stopOf(at));
                }
                if (target != null) {
                    p.sortArea = out ? null : into;
                } else {
                    p.sortArea = null;
                    p.locationCode = out ? null : into;
                }
            } else {
                area.outerSortArea = target == null || out ? null : into;
                String stop = at == null ? null : stopOf(at);
                moveArea(area, null, out && target == null ? null : out ? area.locationCode : at, stop);
            }
        }
        int[] counts = counts(into);
        o.open("sortResultsVo").el("warningInResults", "NONE".equals(action)).el("totalPackages", counts[0])
            .el("totalSortAreas", counts[1]).el("lastScan", scan).el("action", action)
            .el("lastScanType", target != null ? "SORT_AREA" : "STOP_LOCATION");
        for (String each : assigned) {
            o.el("assignments", each);
        }
        return o.close("sortResultsVo").toString();
    }

    private String getAssignments(Req r) {
        String code = String.valueOf(r.p("sortAreaCodeOrStopLocation"));
        boolean isArea = data.sortArea(code) != null;
        if (!isArea && data.location(code) == null) {
            return error(r.op, "105", code + " is not a sort area or staging location.");
        }
        Out o = ok().open("getAssignmentsResults").el(isArea ? "sortArea" : "locationCode", code).el("stopCode", stopOf(code));
        Assignment a = data.assignment(code);
        for (String stopCode : a == null ? Collections.<String>emptyList() : a.stops) {
            Stop s = data.stop(stopCode);
            o.open("stopAssignment").el("stopCode", s.stopCode).el("name", s.addressName).el("address1", s.address1)
                .el("address2", s.address2).el("address3", s.address3).el("city", s.city).el("country", s.countryCode)
                .el("email", s.email).el("phone", s.phone).el("fax", s.fax).el("provinceState", s.stateProvinceCode)
                .el("postalZipCode", s.zipPostalCode).close("stopAssignment");
        }
        if (a != null && a.routeCode != null) {
            Route route = data.route(a.routeCode);
            o.open("routeAssignment").el("routeCode", route.routeCode).el("description1", route.description1)
                .el("description2", route.description2).close("routeAssignment");
        }
        return o.close("getAssignmentsResults").toString();
    }

    /** Assigns a stop (added) or a route (replacing the route) to a sort area or location. */
    private String assign(Req r) {
        String what = String.valueOf(r.p("assignField"));
        String to = String.valueOf(r.p("toField"));
        if (data.sortArea(to) == null && data.location(to) == null) {
            return error(r.op, "105", to + " is not a sort area or staging location.");
        }
        boolean isStop = data.stop(what) != null;
        if (!isStop && data.route(what) == null) {
            return error(r.op, "105", what + " is not a stop or a route.");
        }
        Assignment a = data.assignment(to);
        if (a == null) {
            a = new Assignment();
            a.code = to;
            data.assignments.add(a);
        }
        if (assignedTo(to).contains(what)) {
            return error(r.op, "105", what + " is already assigned to " + to + ".");
        }
        if (isStop) {
            a.stops.add(what);
        } else {
            a.routeCode = what;
        }
        return ok().open("assignResult").el("taskId", newTask()).close("assignResult").toString();
    }

    private String unAssign(Req r) {
        String what = String.valueOf(r.p("assignField"));
        String to = String.valueOf(r.p("toField"));
        Assignment a = data.assignment(to);
        if (!assignedTo(to).contains(what)) {
            return error(r.op, "105", what + " is not assigned to " + to + ".");
        }
        if (!a.stops.remove(what)) {
            a.routeCode = null;
        }
        return ok().toString();
    }

    // ---- test data (server load test)

    private String createPackages(Req r) {
        int count = number(r.p("numberOfPackages"), 0);
        String vehicle = r.p("currentVehicle");
        String location = r.p("currentLocation");
        String area = r.p("currentSortArea");
        String origin = r.p("originatingStopCode");
        String destination = r.p("destinationStopCode");
        String unknown = !empty(origin) && data.stop(origin) == null ? origin
            : !empty(destination) && data.stop(destination) == null ? destination
            : !empty(vehicle) && data.vehicle(vehicle) == null ? vehicle
            : !empty(location) && data.location(location) == null ? location
            : !empty(area) && data.sortArea(area) == null ? area : null;
        if (unknown != null) {
            return error(r.op, "105", unknown + " is not known.");
        }
        if (count < 1) {
            return error(r.op, "105", "The number of packages must be 1 or more.");
        }
        String prefix = empty(r.p("trackingNumberPrefix")) ? "TP" : r.p("trackingNumberPrefix");
        Out o = ok().open("createPackagesResults");
        List<Package> made = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Package p = new Package();
            p.trackingNumber = prefix + ++counter;
            p.packageId = String.valueOf(counter);
            p.originatingStop = origin;
            p.destinationStop = destination;
            p.willCall = "true".equals(r.p("isCustomerPickup"));
            p.sortArea = empty(area) ? null : area;
            String at = empty(location) ? (empty(area) ? null : data.sortArea(area).locationCode) : location;
            place(p, vehicle, at, at != null ? stopOf(at) : p.originatingStop);
            data.packages.add(p);
            made.add(p);
            o.el("trackingNumber", p.trackingNumber);
        }
        if (!empty(vehicle)) {
            logPackages(vehicle, made, "4");
        }
        return o.close("createPackagesResults").toString();
    }

    /** Adds or changes users, stops, vehicles, routes, route stops and staging locations. */
    private String createMasterTestDataBatch(Req r) {
        for (Element record : r.all("mdmUserRecord")) {
            User user = data.user(text(record, "userName"));
            if (user == null) {
                user = new User();
                user.userName = text(record, "userName");
                user.roles.add("deliver");
                data.users.add(user);
            }
            user.touchMode = number(text(record, "touchModeByDefault"), user.touchMode);
        }
        for (Element record : r.all("stopRecord")) {
            Stop s = data.stop(text(record, "stopCode"));
            if (s == null) {
                s = new Stop();
                s.stopCode = text(record, "stopCode");
                data.stops.add(s);
            }
            s.addressName = or(text(record, "addressName"), s.addressName);
            s.address1 = or(text(record, "address1"), s.address1);
            s.city = or(text(record, "city"), s.city);
            s.stateProvinceCode = or(text(record, "stateProvCode"), s.stateProvinceCode);
            s.zipPostalCode = or(text(record, "zipPostalCode"), s.zipPostalCode);
            s.isWarehouse = bool(or(text(record, "isWarehouse"), s.isWarehouse ? "true" : "false"));
            s.isStagingStop = bool(or(text(record, "isStagingStop"), s.isStagingStop ? "true" : "false"));
            s.modifiedOn = now();
        }
        for (Element record : r.all("equipmentRecord")) {
            Vehicle v = data.vehicle(text(record, "equipmentCode"));
            if (v == null) {
                v = new Vehicle();
                v.vehicleCode = text(record, "equipmentCode");
                data.vehicles.add(v);
            }
            v.description = or(text(record, "description1"), v.description);
            v.routeCode = or(text(record, "currentRouteCode"), v.routeCode);
        }
        for (Element record : r.all("routeRecord")) {
            Route route = data.route(text(record, "routeCode"));
            if (route == null) {
                route = new Route();
                route.routeCode = text(record, "routeCode");
                data.routes.add(route);
            }
            route.description1 = or(text(record, "description1"), route.description1);
            route.informationMessage = or(text(record, "informationMessage"), route.informationMessage);
        }
        for (Element record : r.all("routeStopRecord")) {
            Route route = data.route(text(record, "routeCode"));
            if (route == null || data.stop(text(record, "stopCode")) == null) {
                return error(r.op, "105", "Route stop " + text(record, "routeCode") + "/" + text(record, "stopCode")
                    + " names an unknown route or stop.");
            }
            RouteStop rs = new RouteStop();
            rs.stopCode = text(record, "stopCode");
            rs.routeStopInstanceNum = number(text(record, "routeStopInstanceNumber"), 1);
            for (RouteStop old : route.stops) {
                if (old.stopCode.equals(rs.stopCode) && old.routeStopInstanceNum == rs.routeStopInstanceNum) {
                    rs = old;
                }
            }
            rs.sequence = or(text(record, "stopSequence"), rs.sequence);
            rs.signatureRequired = bool(text(record, "isSignatureRequired"));
            rs.additionalInfoRequired = bool(text(record, "isAdditionalInfoRequired"));
            rs.isMandatoryVisit = bool(text(record, "isMandatoryVisit"));
            if (!route.stops.contains(rs)) {
                route.stops.add(rs);
                for (Manifest m : data.manifests) {
                    if (m.open && m.routeCode.equals(route.routeCode)) {
                        m.stops.add(rs);
                        if (m.started) {
                            log(m, "2", rs.stopCode, rs.routeStopInstanceNum);
                        }
                    }
                }
            }
        }
        for (Element record : r.all("stopLocationRecord")) {
            StopLocation location = data.location(text(record, "locationCode"));
            if (location == null) {
                location = new StopLocation();
                location.locationCode = text(record, "locationCode");
                data.stopLocations.add(location);
            }
            location.stopCode = or(text(record, "stopCode"), location.stopCode);
            location.description = or(text(record, "description1"), location.description);
        }
        return ok().toString();
    }

    // ---- replies

    private static Out ok() {
        return status(new Out(), "0", "Success");
    }

    private static Out status(Out o, String code, String description) {
        return o.open("status").el("code", code).el("description", description)
            .el("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date())).close("status");
    }

    /**
     * An error reply: status and message, and the elements some operations need even then
     * (setVehicleOnDelivery may have no primitive child, so no messages there).
     */
    private String error(String op, String code, String message) {
        Out o = status(new Out(), code, message);
        if (op.equals("setVehicleOnDelivery")) {
            return o.open("setVehicleOnDeliveryResults").el("defaultTouchMode", 0).close("setVehicleOnDeliveryResults").toString();
        }
        o.el("messages", message);
        return op.equals("getWillCallPackagesForStop") ? o.open("willCallPackagesByStopResults")
            .close("willCallPackagesByStopResults").toString() : o.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String or(String value, String otherwise) {
        return empty(value) ? otherwise : value;
    }

    private static double sequence(RouteStop rs) {
        try {
            return Double.parseDouble(rs.sequence);
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    private static boolean bool(String s) {
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    private static int number(String s, int otherwise) {
        try {
            return (int) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---- XML

    private static boolean isNil(Element e) {
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr a = (Attr) attributes.item(i);
            String name = a.getLocalName() != null ? a.getLocalName() : a.getName();
            if ((name.endsWith("null") || name.endsWith("nil")) && "true".equals(a.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** @return the child elements of that local name (all when name is null) */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** @return the text of the first child of that name; null when absent or nil */
    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null || isNil(e) ? null : e.getTextContent().trim();
    }

    /** A request: the operation and arg0's credentials and parameters. */
    private static final class Req {
        final String op;
        final String userName, sessionId, password;
        final Element params;

        Req(InputStream in) throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(bytes.toByteArray())).getDocumentElement();
            Element root = child(child(envelope, "Body"), null);
            op = root.getLocalName();
            Element arg0 = child(root, "arg0");
            userName = text(arg0, "userName");
            sessionId = text(arg0, "sessionId");
            password = child(arg0, "password") == null ? null : or(text(arg0, "password"), "");
            params = child(arg0, "parameters");
        }

        String p(String name) {
            return text(params, name);
        }

        List<Element> all(String name) {
            return children(params, name);
        }
    }

    /** Writes compact XML; values that are null or empty are left out. */
    private static final class Out {
        private final StringBuilder sb = new StringBuilder();

        Out open(String name) {
            sb.append('<').append(name).append('>');
            return this;
        }

        Out close(String name) {
            sb.append("</").append(name).append('>');
            return this;
        }

        Out el(String name, Object value) {
            if (value != null && !value.toString().isEmpty()) {
                open(name);
                sb.append(text(value.toString()));
                close(name);
            }
            return this;
        }

        Out flag(String name, boolean value) {
            return el(name, value ? "1" : "0");
        }

        String text(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
