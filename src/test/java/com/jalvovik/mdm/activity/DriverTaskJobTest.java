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

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: complete driver tasks at a stop, with the task details screen and its photo; undo. */
public class DriverTaskJobTest extends StopVisitTest {

    @Test
    public void driverCompletesATaskOnItsDetailsScreenWithAPhotoAndUndoesIt() throws IOException {
        // the device keeps the app's folder, as provisioned
        new File(Environment.getExternalStorageDirectory(), "JALVOVIK").mkdirs();
        MdmSwipeViewScanActivity visit = openStop("S300");
        host.tap(card("RET").findViewById(R.id.btn_more));
        host.top(DriverTaskDetails.class);
        assertEquals("Returns added by dispatch", text(R.id.notes));
        assertEquals("Corner Cafe", text(R.id.customer_name));

        host.tap(R.id.fab);
        tap(R.id.fromStorage);
        ShadowActivity.IntentForResult asked = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        host.answer(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.pictureImageView).getVisibility());
        host.tap(R.id.btn_complete);
        assertTrue(shownText().contains(visit.getString(R.string.was_there_any_action_taken)));
        tap(R.id.yesButton);

        host.top(MdmSwipeViewScanActivity.class);
        assertEquals(50, task("3").getStatus());
        assertTrue(new File(task("3").getImagePath()).exists());
        assertEquals(Arrays.asList("54 3 null", "50 3 1"), taskEvents());

        host.tap(card("RET"));
        assertTrue(shownText().startsWith(visit.getString(R.string.select_action)));
        tap(R.id.undo);
        assertEquals(47, task("3").getStatus());
        assertEquals(Arrays.asList("54 3 null"), taskEvents());
    }

    @Test
    public void aCompletionBarcodeCompletesTheTaskOfThisStopOnly() {
        MdmSwipeViewScanActivity visit = openStop("S200");
        host.waitFor("the stop warning", () -> shownText().contains("Dog on the premises."));
        tap(android.R.id.button1);

        scan("RETDONE", () -> shownText().contains(visit.getString(R.string.driver_task_not_assigned_to_stop)));
        tap(android.R.id.button1);
        assertEquals(47, task("3").getStatus());

        scan("CNTDONE", () -> shown() != null && shown().findViewById(R.id.valueEditText) != null);
        ((EditText) shown().findViewById(R.id.valueEditText)).setText("12");
        tap(R.id.confirmButton);
        assertEquals(50, task("2").getStatus());
        assertEquals(Arrays.asList("50 2 12"), taskEvents());
    }

    @Test
    public void aTappedOrScannedTaskAsksWhetherActionWasTaken() {
        MdmSwipeViewScanActivity visit = openStop("S300");
        host.tap(card("RET").findViewById(R.id.driverTaskCompleteCheckbox));
        host.waitFor("the question", () -> shownText().contains(visit.getString(R.string.was_there_any_action_taken)));
        tap(R.id.noButton);
        assertEquals(Arrays.asList("50 3 0"), taskEvents());

        host.tap(card("RET"));
        tap(R.id.undo);
        scan("3", () -> shownText().contains(visit.getString(R.string.was_there_any_action_taken)));
        tap(R.id.yesButton);
        assertEquals(50, task("3").getStatus());
        assertEquals(Arrays.asList("50 3 1"), taskEvents());
    }

    @Test
    public void aPickupWithTheTaskTypesOrderPrefixCompletesThePickupTask() {
        openStop("S100");
        scan("PO777", () -> "PO777".equals(text(R.id.lastScannedTrackingNumberTextView)));
        assertEquals(50, task("1").getStatus());
        assertEquals("WH1", pkg("PO777").getDestinationStop());
        assertEquals(Arrays.asList("7 PO777"), packageEvents());
        assertEquals("1", events().get(events().size() - 1).getDriverTaskId());
        assertEquals(Arrays.asList("50 1 null"), taskEvents());
    }

    private MdmDriverTaskVo task(String id) {
        MdmDriverTaskDao dao = new MdmDriverTaskDao(RuntimeEnvironment.getApplication());
        dao.open();
        return dao.getDriverTask(id);
    }

    /** "type task value-or-action" of each logged task event (50 completed, 54 photo), in order. */
    private List<String> taskEvents() {
        List<String> list = new ArrayList<>();
        for (MdmEventLogVo event : events()) {
            if (event.getEventType() == 50 || event.getEventType() == 54) {
                list.add(event.getEventType() + " " + event.getDriverTaskId() + " " + (event.getDriverTaskCompleteValue() != null
                        ? event.getDriverTaskCompleteValue() : event.getDriverTaskActionTaken()));
            }
        }
        return list;
    }

    /** A photo in the gallery. */
    private static File photo() throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
