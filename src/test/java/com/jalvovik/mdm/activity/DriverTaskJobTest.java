/*
 * Drives a route stop's delivery screen with taps, scans and dialog answers, then checks each
 * driver task's stored status and the task events logged for it. Each test opens a stop through
 * DeliveryRoute.openStop, acts on a task card, the task details screen or a barcode, and reads the
 * outcome back through task() and taskEvents(). task() reads the task's current database row and
 * taskEvents() reduces the saved event log to short strings. In these tests a completed task reads
 * status 50, and an open or undone task reads 47.
 */
package com.jalvovik.mdm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;

import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalvovik.mdm.activity.DeliveryRoute.answer;
import static com.jalvovik.mdm.activity.DeliveryRoute.dialogView;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.openStop;
import static com.jalvovik.mdm.activity.DeliveryRoute.packageCard;
import static com.jalvovik.mdm.activity.DeliveryRoute.packageEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.pkg;
import static com.jalvovik.mdm.activity.DeliveryRoute.savedEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.scan;
import static com.jalvovik.mdm.activity.DeliveryRoute.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: complete driver tasks at a stop, with the task details screen and its photo; undo. */
@Config(qualifiers = "w360dp-h640dp")
public class DriverTaskJobTest extends MdmHostTest {

    @Test
    public void driverCompletesATaskOnItsDetailsScreenWithAPhotoAndUndoesIt() throws IOException {
        // the device keeps the app's folder, as provisioned
        new File(Environment.getExternalStorageDirectory(), "JALVOVIK").mkdirs();
        // visit stays referenced after other screens open on top, so its getString can supply the
        // exact dialog texts the later answer and assertion calls match.
        MdmSwipeViewScanActivity visit = openStop(host, "S300");
        // The more button on the RET card opens DriverTaskDetails, which host.top then requires to
        // be the top screen before its fields are read.
        host.tap(packageCard(host, "RET").findViewById(R.id.btn_more));
        host.top(DriverTaskDetails.class);
        assertEquals("Returns added by dispatch", text(host, R.id.notes));
        assertEquals("Corner Cafe", text(host, R.id.customer_name));

        host.tap(R.id.fab);
        // The fab opens a picture-source dialog, and choosing storage launches a pick intent
        // outside the app instead of the camera.
        host.tap(dialogView(host, R.id.fromStorage));
        // The most recent entry of host.outside is the request the storage choice just launched,
        // so its action can be checked and the same request answered.
        ShadowActivity.IntentForResult asked = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        // Replies as the gallery would, with RESULT_OK and a file Uri for the JPEG that photo()
        // writes, so the screen receives a real, decodable image.
        host.answer(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.pictureImageView).getVisibility());
        host.tap(R.id.btn_complete);
        // Completing asks whether any action was taken, and answering yes records action 1, which
        // shows as the trailing 1 in "50 3 1" below.
        answer(host, visit.getString(R.string.was_there_any_action_taken), R.id.yesButton);

        host.top(MdmSwipeViewScanActivity.class);
        assertEquals(50, task("3").getStatus());
        assertTrue(new File(task("3").getImagePath()).exists());
        // The photo event comes first with neither a value nor an action, so it prints "null", and
        // the completion event follows it.
        assertEquals(Arrays.asList("54 3 null", "50 3 1"), taskEvents());

        // Tapping the completed card offers a select-action dialog rather than completing the task
        // again.
        host.tap(packageCard(host, "RET"));
        assertTrue(host.dialogText().startsWith(visit.getString(R.string.select_action)));
        host.tap(dialogView(host, R.id.undo));
        // Undo sets the task back to 47 and removes only its completion event; the photo event
        // stays in the log.
        assertEquals(47, task("3").getStatus());
        assertEquals(Arrays.asList("54 3 null"), taskEvents());
    }

    @Test
    public void aCompletionBarcodeCompletesTheTaskOfThisStopOnly() {
        MdmSwipeViewScanActivity visit = openStop(host, "S200");
        // Stop S200 first shows its "Dog on the premises." note, which must be dismissed before
        // any scan is handled.
        ok(host, "Dog on the premises.");

        host.scan("RETDONE");
        // RETDONE completes task 3, which belongs to stop S300, so at S200 it is refused with the
        // not-assigned message and the task stays at 47.
        ok(host, visit.getString(R.string.driver_task_not_assigned_to_stop));
        assertEquals(47, task("3").getStatus());

        host.scan("CNTDONE");
        ((EditText) dialogView(host, R.id.valueEditText)).setText("12");
        host.tap(dialogView(host, R.id.confirmButton));
        assertEquals(50, task("2").getStatus());
        assertEquals(Arrays.asList("50 2 12"), taskEvents());
    }

    @Test
    public void aValueOfOnlyAMinusSignIsRefusedAndTheTaskStaysOpen() {
        MdmSwipeViewScanActivity visit = openStop(host, "S200");
        ok(host, "Dog on the premises.");

        host.scan("CNTDONE");
        EditText value = (EditText) dialogView(host, R.id.valueEditText);
        value.setText("-");
        host.tap(dialogView(host, R.id.confirmButton));
        // A lone "-" is refused with an error on the field itself, and no completion is recorded.
        assertEquals(visit.getString(R.string.invalid_value), String.valueOf(value.getError()));
        assertEquals(47, task("2").getStatus());
    }

    @Test
    public void aTappedOrScannedTaskAsksWhetherActionWasTaken() {
        MdmSwipeViewScanActivity visit = openStop(host, "S300");
        // Ticking the card's checkbox asks the same action question as the details screen, and
        // answering no stores action 0.
        host.tap(packageCard(host, "RET").findViewById(R.id.driverTaskCompleteCheckbox));
        answer(host, visit.getString(R.string.was_there_any_action_taken), R.id.noButton);
        assertEquals(Arrays.asList("50 3 0"), taskEvents());

        host.tap(packageCard(host, "RET"));
        // Undoing the first completion drops "50 3 0", so after the scan only the new "50 3 1"
        // event remains.
        host.tap(dialogView(host, R.id.undo));
        // Scanning the task id "3" completes the task the same way a tap does, including the
        // action question.
        host.scan("3");
        answer(host, visit.getString(R.string.was_there_any_action_taken), R.id.yesButton);
        assertEquals(50, task("3").getStatus());
        assertEquals(Arrays.asList("50 3 1"), taskEvents());
    }

    @Test
    public void aPickupWithTheTaskTypesOrderPrefixCompletesThePickupTask() {
        openStop(host, "S100");
        // Waits until the last-scanned field shows PO777, because the pickup is processed after
        // the scan returns.
        scan(host, "PO777", () -> "PO777".equals(text(host, R.id.lastScannedTrackingNumberTextView)));
        assertEquals(50, task("1").getStatus());
        // Completing the pickup also gives the package PO777 the destination stop WH1 and logs one
        // package event of type 7.
        assertEquals("WH1", pkg("PO777").getDestinationStop());
        assertEquals(Arrays.asList("7 PO777"), packageEvents());
        // The last saved event carries driver task id "1", tying the pickup scan to the task it
        // completed.
        assertEquals("1", savedEvents().get(savedEvents().size() - 1).getDriverTaskId());
        assertEquals(Arrays.asList("50 1 null"), taskEvents());
    }

    /**
     * Opens a new DAO on each call, so every assertion reads the row as it stands after the
     * preceding step rather than a cached copy.
     */
    private MdmDriverTaskVo task(String id) {
        MdmDriverTaskDao dao = new MdmDriverTaskDao(RuntimeEnvironment.getApplication());
        dao.open();
        return dao.getDriverTask(id);
    }

    /** "type task value-or-action" of each logged task event (50 completed, 54 photo), in order. */
    private List<String> taskEvents() {
        // Events of any other type are skipped. The value is printed when it is not null,
        // otherwise the action: a value of 12 gives "50 2 12", and action 1 with no value gives
        // "50 3 1".
        List<String> list = new ArrayList<>();
        for (MdmEventLogVo event : savedEvents()) {
            if (event.getEventType() == 50 || event.getEventType() == 54) {
                list.add(event.getEventType() + " " + event.getDriverTaskId() + " " + (event.getDriverTaskCompleteValue() != null
                        ? event.getDriverTaskCompleteValue() : event.getDriverTaskActionTaken()));
            }
        }
        return list;
    }

    /** A photo in the gallery. */
    private static File photo() throws IOException {
        // A temporary file is used so each run gets a new path that holds a real image the pick
        // result can point to.
        File file = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 ARGB bitmap compressed as JPEG at quality 90 is enough for the details
            // screen to decode and show the picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
