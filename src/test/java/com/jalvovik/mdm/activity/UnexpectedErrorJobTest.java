/*
 * Crashes the start-delivery screen and checks what the app's default uncaught-exception handler
 * does: it asks to exit the process and opens the error screen with a report. The test then sends
 * the report by mail and leaves through the exit button. A SecurityManager intercepts System.exit
 * so the test process keeps running, and it is removed right after the handler call.
 */
package com.jalvovik.mdm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: a screen crashes; the error screen offers the report by e-mail and leaves the app. */
public class UnexpectedErrorJobTest extends MdmHostTest {

    /** Stands in for the runtime ending the process: System.exit is recorded, not done. */
    private static final class ProcessExit extends SecurityManager {
        /**
         * Exit statuses asked for, in call order.
         */
        final List<Integer> statuses = new ArrayList<>();

        /**
         * Allows every other permission check, so installing this manager blocks nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            statuses.add(status);
            // Throwing stops System.exit from ending the test JVM; the caller catches it.
            throw new SecurityException("exit " + status);
        }
    }

    private static Button button(View screen, String text) {
        // Searches only touchable views for a Button with exactly this text.
        for (View view : screen.getTouchables()) {
            if (view instanceof Button && text.contentEquals(((TextView) view).getText())) {
                return (Button) view;
            }
        }
        // Fails the test when no such button is shown.
        throw new AssertionError("no button " + text);
    }

    @Test
    @SuppressWarnings("removal")
    public void crashOpensTheErrorScreenWhichMailsTheReport() {
        host.logIn("driver", "driver");
        MdmStartDeliveryActivity screen = host.waitForScreen(MdmStartDeliveryActivity.class);
        // The app must have installed its own handler as the process-wide default by this point.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof MdmBaseActivity.MdmUncaughtExceptionHandler);

        // With the vehicle field touched, a DataWedge broadcast without its data string makes the
        // screen's scan receiver throw on the main thread.
        View vehicle = screen.findViewById(R.id.vehicleEditText);
        // Retried until the field is enabled and takes focus.
        host.waitFor("the vehicle field", () -> vehicle.isEnabled() && vehicle.requestFocus());
        Throwable crash = null;
        try {
            // host.scan rethrows the receiver's exception, so it is caught here for the handler.
            host.scan(null);
        } catch (RuntimeException e) {
            crash = e;
        }
        assertTrue(crash instanceof NullPointerException);

        // The runtime hands the main thread's uncaught exception to the default handler.
        ProcessExit exit = new ProcessExit();
        // Installed just around the handler call; the finally block removes it whatever happens.
        System.setSecurityManager(exit);
        try {
            handler.uncaughtException(Thread.currentThread(), crash);
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(null);
        }
        // The handler asked for exactly one exit, with status 0.
        assertEquals(Collections.singletonList(0), exit.statuses);
        MdmUnexpectedErrorActivity error = host.waitForScreen(MdmUnexpectedErrorActivity.class);
        String report = error.getIntent().getStringExtra(MdmUnexpectedErrorActivity.EXTRA_EMAIL_TEXT);
        // The report starts with the app's name and version line, then carries the exception and
        // the method that threw.
        assertTrue(report, report.startsWith("Example Delivery Management - Version 4.0-20200914-0\n"));
        assertTrue(report.contains("java.lang.NullPointerException"));
        assertTrue(report.contains("MdmBaseActivity.onScanReceived"));

        // Send goes through a chooser wrapping a mailto SENDTO intent whose text is the report.
        button(error.getWindow().getDecorView(), error.getString(R.string.send_email)).performClick();
        Intent chooser = shadowOf(error).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));

        // Exit finishes the error screen, so another screen is on top afterwards.
        host.tap(button(error.getWindow().getDecorView(), error.getString(R.string.label_exit)));
        assertTrue(error.isFinishing());
        assertFalse(host.top() instanceof MdmUnexpectedErrorActivity);
    }
}
