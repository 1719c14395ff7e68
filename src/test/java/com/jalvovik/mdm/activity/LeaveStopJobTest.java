/*
 * Walks the pages of a stop's view pager after its packages: additional information (reference,
 * weight, comments), inventory count lines (item label and quantity), and the name and signature
 * page. The stop is then completed through a confirm dialog. Each test pages with
 * DeliveryRoute.forward and reads the outcome from server events: one type 26 event per count
 * line, and a type 20 event for the stop that carries the paperwork fields. The other tests cover
 * refused weight and quantity, staying at the stop, a decimal weight typed digit by digit, and a
 * required name and signature.
 */
package com.jalvovik.mdm.activity;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;

import java.util.Map;

import static com.jalvovik.mdm.activity.DeliveryRoute.answer;
import static com.jalvovik.mdm.activity.DeliveryRoute.forward;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.openStop;
import static com.jalvovik.mdm.activity.DeliveryRoute.serverEvent;
import static com.jalvovik.mdm.activity.DeliveryRoute.tapButton;
import static com.jalvovik.mdm.activity.DeliveryRoute.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 15: the stop's paperwork (additional information, inventory count, signature) and leaving the stop. */
public class LeaveStopJobTest extends MdmHostTest {

    @Test
    public void driverFillsInThePaperworkAndLeavesTheStop() {
        MdmSwipeViewScanActivity visit = openStop(host, "S200");
        ok(host, "Dog on the premises.");
        host.scan("P1002");
        TextView toDeliver = visit.findViewById(R.id.toDeliverPackageCountTextView);
        // The to-deliver count is updated after the scan returns, so the test waits for it to read
        // 1 before paging.
        host.waitFor("P1002 delivered", () -> "1".contentEquals(toDeliver.getText()));

        forward(host);
        host.type(R.id.referenceEditText, "REF-9");
        host.type(R.id.weightEditText, "12.5");
        host.type(R.id.commentsEditText, "Left at the front desk");
        forward(host);
        // host.go on a field submits it, and each label followed by a quantity makes one count
        // line, so the stop ends with two lines, MASKS 10 and GLOVES 4.
        host.go(host.type(R.id.itemLabelEditText, "MASKS"));
        host.go(host.type(R.id.qtyEditText, "10"));
        host.go(host.type(R.id.itemLabelEditText, "GLOVES"));
        host.go(host.type(R.id.qtyEditText, "4"));
        forward(host);
        tapButton(host, visit, R.string.label_complete_stop);
        // android.R.id.button1 is the positive button of the leave-stop confirmation.
        answer(host, visit.getString(R.string.want_leave_stop), android.R.id.button1);

        MdmStopListActivity stops = host.waitForScreen(MdmStopListActivity.class);
        // each count line reaches the server as its own event
        assertEquals("10", serverEvent(host, "26", "itemLabelDetails", "MASKS").get("inventoryCount"));
        assertEquals("4", serverEvent(host, "26", "itemLabelDetails", "GLOVES").get("inventoryCount"));
        Map<String, String> end = serverEvent(host, "20", "stopCode", "S200");
        assertEquals("REF-9", end.get("referenceNumber"));
        assertEquals("12.5", end.get("weight"));
        assertEquals("Left at the front desk", end.get("eventMsg"));
        MdmStopDao stopDao = new MdmStopDao(stops);
        stopDao.open();
        // After leaving, stop S200 is stored with a visit count of 1.
        assertEquals(1, stopDao.getFirstStop("S200").getVisitCount());
    }

    @Test
    public void wrongWeightOrQuantityKeepsThePageAndNoKeepsTheDriverAtTheStop() {
        MdmSwipeViewScanActivity visit = openStop(host, "S200");
        ok(host, "Dog on the premises.");
        forward(host);

        host.type(R.id.weightEditText, "");
        // A scanned weight with a unit suffix is refused with invalid_weight rather than being
        // parsed.
        host.scan("12.5KG");
        ok(host, visit.getString(R.string.invalid_weight));
        host.tapMenu(R.id.action_accept);
        // Accept keeps the pager on page 1, the additional-information page, while the weight is
        // invalid.
        assertEquals(1, visit.mViewPager.getCurrentItem());
        host.type(R.id.weightEditText, "12.5");
        forward(host);

        EditText quantity = host.type(R.id.qtyEditText, "1234567890");
        // A ten-digit quantity gets its error on the field as soon as it is typed, and accept then
        // keeps the pager on page 2.
        assertEquals(visit.getString(R.string.invalid_qty), String.valueOf(quantity.getError()));
        host.tapMenu(R.id.action_accept);
        assertEquals(2, visit.mViewPager.getCurrentItem());
        host.type(R.id.qtyEditText, "4");
        forward(host);

        tapButton(host, visit, R.string.label_complete_stop);
        // P1002 was never delivered, so completing asks about open packages or tasks, and the
        // negative button2 keeps the driver at the stop.
        answer(host, visit.getString(R.string.packages_or_driver_tasks_still_to_complete), android.R.id.button2);
        assertSame(visit, host.top());
        assertNull(serverEvent(host, "20", "stopCode", "S200"));
    }

    @Test
    public void aWeightTypedDigitByDigitKeepsTheZeroAfterTheDecimalPoint() {
        openStop(host, "S200");
        ok(host, "Dog on the premises.");
        forward(host);

        EditText weight = host.type(R.id.weightEditText, "12.0");
        weight.append("5");
        // While "12.0" is still being typed the trailing zero must not be dropped, or appending 5
        // would give "12.5" instead of "12.05".
        assertEquals("12.05", weight.getText().toString());
    }

    @Test
    public void deliveryNeedsTheNameAndSignatureBeforeTheDriverLeaves() {
        MdmSwipeViewScanActivity visit = openStop(host, "S100");
        host.scan("P1001");
        TextView toDeliver = visit.findViewById(R.id.toDeliverPackageCountTextView);
        host.waitFor("P1001 delivered", () -> "0".contentEquals(toDeliver.getText()));
        forward(host);
        // The second forward reaches the last page, from which the complete-stop button is tapped.
        forward(host);
        tapButton(host, visit, R.string.label_complete_stop);
        answer(host, visit.getString(R.string.want_leave_stop), android.R.id.button1);

        ok(host, visit.getString(R.string.badgeOrNameAndSigRequired));
        // Without a name and signature, leaving is refused and the pager returns to page 1, with
        // no type 20 event sent.
        waitForPage(host, 1);
        assertNull(serverEvent(host, "20", "stopCode", "S100"));

        host.rotate(true);
        ViewGroup pad = visit.findViewById(R.id.signatureLinearLayout);
        // The stroke goes to the pad's first child view while the screen is rotated, and the event
        // below proves it survives rotating back.
        host.stroke(pad.getChildAt(0));
        host.pause(5000);
        host.rotate(false);
        host.type(R.id.nameEditText, "Ann Acme");
        forward(host);
        tapButton(host, visit, R.string.label_complete_stop);
        answer(host, visit.getString(R.string.want_leave_stop), android.R.id.button1);

        host.waitForScreen(MdmStopListActivity.class);
        Map<String, String> end = serverEvent(host, "20", "stopCode", "S100");
        assertEquals("Ann Acme", end.get("signatureName"));
        // imageData carries the signature image and is checked only by its fixed prefix.
        assertTrue(end.get("imageData").startsWith("iVBOR"));
    }
}
