package com.jalvovik.mdm.activity;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 15: the stop's paperwork (additional information, inventory count, signature) and leaving the stop. */
public class LeaveStopJobTest extends MdmHostTest {

    @Test
    public void driverFillsInThePaperworkAndLeavesTheStop() {
        RouteSteps.startRouteR1(host);
        host.scan("S200");
        MdmSwipeViewScanActivity visit = RouteSteps.visit(host);
        RouteSteps.answer(host, R.string.ok);
        host.scan("P1002");
        TextView toDeliver = visit.findViewById(R.id.toDeliverPackageCountTextView);
        host.waitFor("P1002 delivered", () -> "1".contentEquals(toDeliver.getText()));

        RouteSteps.forward(host);
        host.type(R.id.referenceEditText, "REF-9");
        host.type(R.id.weightEditText, "12.5");
        host.type(R.id.commentsEditText, "Left at the front desk");
        RouteSteps.forward(host);
        host.go(host.type(R.id.itemLabelEditText, "GLOVES"));
        host.go(host.type(R.id.qtyEditText, "4"));
        RouteSteps.forward(host);
        RouteSteps.tapButton(host, visit, R.string.label_complete_stop);
        assertTrue(RouteSteps.dialogText(host).contains(visit.getString(R.string.want_leave_stop)));
        RouteSteps.answer(host, R.string.yes);

        MdmStopListActivity stops = host.waitForScreen(MdmStopListActivity.class);
        Map<String, String> count = event("26", "S200");
        assertEquals("GLOVES", count.get("itemLabelDetails"));
        assertEquals("4", count.get("inventoryCount"));
        Map<String, String> end = event("20", "S200");
        assertEquals("REF-9", end.get("referenceNumber"));
        assertEquals("12.5", end.get("weight"));
        assertEquals("Left at the front desk", end.get("eventMsg"));
        MdmStopDao stopDao = new MdmStopDao(stops);
        stopDao.open();
        assertEquals(1, stopDao.getFirstStop("S200").getVisitCount());
    }

    @Test
    public void wrongWeightOrQuantityKeepsThePageAndNoKeepsTheDriverAtTheStop() {
        RouteSteps.startRouteR1(host);
        host.scan("S200");
        MdmSwipeViewScanActivity visit = RouteSteps.visit(host);
        RouteSteps.answer(host, R.string.ok);
        RouteSteps.forward(host);

        host.type(R.id.weightEditText, "");
        host.scan("12.5KG");
        assertTrue(RouteSteps.dialogText(host).contains(visit.getString(R.string.invalid_weight)));
        RouteSteps.answer(host, R.string.ok);
        host.tapMenu(R.id.action_accept);
        assertEquals(1, visit.mViewPager.getCurrentItem());
        host.type(R.id.weightEditText, "12.5");
        RouteSteps.forward(host);

        EditText quantity = host.type(R.id.qtyEditText, "1234567890");
        assertEquals(visit.getString(R.string.invalid_qty), String.valueOf(quantity.getError()));
        host.tapMenu(R.id.action_accept);
        assertEquals(2, visit.mViewPager.getCurrentItem());
        host.type(R.id.qtyEditText, "4");
        RouteSteps.forward(host);

        RouteSteps.tapButton(host, visit, R.string.label_complete_stop);
        assertTrue(RouteSteps.dialogText(host).contains(visit.getString(R.string.packages_or_driver_tasks_still_to_complete)));
        RouteSteps.answer(host, R.string.no);
        assertSame(visit, host.top());
        assertNull(event("20", "S200"));
    }

    @Test
    public void deliveryNeedsTheNameAndSignatureBeforeTheDriverLeaves() {
        RouteSteps.startRouteR1(host);
        host.scan("S100");
        RouteSteps.answer(host, R.string.ok);
        RouteSteps.tapStop(host, "S100");
        host.tap(host.waitFor("the stop's actions", () -> host.dialog() == null ? null
                : host.dialog().findViewById(R.id.startAction)));
        MdmSwipeViewScanActivity visit = RouteSteps.visit(host);
        host.scan("P1001");
        TextView toDeliver = visit.findViewById(R.id.toDeliverPackageCountTextView);
        host.waitFor("P1001 delivered", () -> "0".contentEquals(toDeliver.getText()));
        RouteSteps.forward(host);
        RouteSteps.forward(host);
        RouteSteps.tapButton(host, visit, R.string.label_complete_stop);
        RouteSteps.answer(host, R.string.yes);

        assertTrue(RouteSteps.dialogText(host).contains(visit.getString(R.string.badgeOrNameAndSigRequired)));
        RouteSteps.answer(host, R.string.ok);
        RouteSteps.waitForPage(host, 1);
        assertNull(event("20", "S100"));

        host.rotate(true);
        ViewGroup pad = visit.findViewById(R.id.signatureLinearLayout);
        host.stroke(pad.getChildAt(0));
        host.pause(5000);
        host.rotate(false);
        host.type(R.id.nameEditText, "Ann Acme");
        RouteSteps.forward(host);
        RouteSteps.tapButton(host, visit, R.string.label_complete_stop);
        RouteSteps.answer(host, R.string.yes);

        host.waitForScreen(MdmStopListActivity.class);
        Map<String, String> end = event("20", "S100");
        assertEquals("Ann Acme", end.get("signatureName"));
        assertTrue(end.get("imageData").startsWith("iVBOR"));
    }

    private Map<String, String> event(String type, String stopCode) {
        return host.server.getEvents().stream()
                .filter(e -> type.equals(e.get("eventType")) && stopCode.equals(e.get("stopCode")))
                .findFirst().orElse(null);
    }
}
