package com.jalvovik.mdm.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.db.MdmDatabaseHelper;
import com.jalvovik.mdm.server.MdmServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the app under Robolectric, for the start command and the job tests. It starts the
 * stand-in server on a free loopback port and points the app at it through the app's own
 * WebServicesUrl setting, grants what a user grants when asked, and plays the part of Android's
 * activity manager that Robolectric leaves out: an activity that another starts is created and
 * shown on top, one that finishes is destroyed and hands its result to the one below, which comes
 * back. It also gives the user's hands: typing, the GO key, taps and the DataWedge scan broadcast.
 */
public class MdmHost {

    private static final Duration STEP = Duration.ofMillis(100);
    private static final long TIMEOUT_MS = 30000;

    /** The stand-in of the app's web service. */
    public final MdmServer server;
    private final Application app;
    /** What the app asked of other apps (camera, gallery...), latest last. */
    private final List<ShadowActivity.IntentForResult> otherApps = new ArrayList<>();
    /** Open screens, bottom first. */
    private final List<Screen> screens = new ArrayList<>();

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** Starts the stand-in server and points the app, already created by Robolectric, at it. */
    public MdmHost() throws IOException {
        resetProcess();
        server = new MdmServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A device on Wi-Fi, up for a while (the app debounces taps against the time since boot).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // A touch screen: focus keeps to fields that take it in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("WebServicesUrl", server.getUrl()).commit();
        ((MdmApplication) app).initWebService();
    }

    /**
     * A process starts with nothing kept from an earlier one: Robolectric keeps the app's static
     * fields from test to test, so the ones the app keeps its session and database in are reset.
     */
    private static void resetProcess() {
        try {
            Field helper = MdmDatabaseHelper.class.getDeclaredField("sInstance");
            helper.setAccessible(true);
            if (helper.get(null) != null) {
                ((MdmDatabaseHelper) helper.get(null)).close();
            }
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().deleteDatabase("MdmDatabase.db");
        MdmApplication.sessionId = null;
        MdmApplication.userName = null;
        MdmApplication.previousUserName = "";
        MdmApplication.isSessionExpired = false;
        MdmApplication.acceptInput = true;
        MdmApplication.numberOfDialogs = 0;
        MdmBaseActivity.recoveryProcess = false;
        MdmBaseActivity.LOAD_STOP_DATA_FROM_DB = true;
    }

    /** Stops the server. */
    public void close() {
        server.stop();
    }

    /** Starts the app as the launcher does: the activity the manifest marks MAIN / LAUNCHER. */
    public Activity launch() {
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        return settle();
    }

    /**
     * Starts the app and logs the user in on the login screen the account authenticator opens;
     * returns the screen the app then shows.
     */
    public Activity logIn(String userName, String password) {
        launch();
        waitForScreen(com.jalvovik.mdm.auth.JalvovikLoginActivity.class);
        type(R.id.userNameEditText, userName);
        go(type(R.id.passwordEditText, password));
        waitFor("the session of " + userName, () -> MdmApplication.sessionId != null
                && !(top() instanceof com.jalvovik.mdm.auth.JalvovikLoginActivity));
        return settle();
    }

    /** The screen on top. */
    public Activity top() {
        return screens.get(screens.size() - 1).controller.get();
    }

    /** The screen on top, which must be of the given class. */
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found "
                    + top.getClass().getSimpleName());
        }
        return type.cast(top);
    }

    private void show(Intent intent, int requestCode) {
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).controller.pause().stop();
        }
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            screens.add(new Screen(controller, requestCode));
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run until it has nothing left to do at once: main-thread work, screens started
     * and screens finished. Returns the screen on top.
     */
    public Activity settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = screens.isEmpty() ? null
                    : shadowOf(top()).getNextStartedActivityForResult();
            if (started != null) {
                if (started.intent.getComponent() == null
                        || app.getPackageName().equals(started.intent.getComponent().getPackageName())) {
                    if (app.getPackageManager().resolveActivity(started.intent, 0) != null) {
                        show(started.intent, started.requestCode);
                    } else {
                        otherApps.add(started);
                    }
                }
                changed = true;
                continue;
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                Activity activity = screens.get(i).controller.get();
                if (activity.isFinishing()) {
                    finish(i);
                    changed = true;
                    break;
                }
            }
        }
        return screens.isEmpty() ? null : top();
    }

    private void finish(int index) {
        Screen gone = screens.remove(index);
        boolean wasTop = index == screens.size();
        Activity activity = gone.controller.get();
        if (wasTop) {
            gone.controller.pause();
        }
        gone.controller.stop().destroy();
        if (wasTop && !screens.isEmpty()) {
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1).controller;
            if (gone.requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(gone.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            below.restart().resume();
        }
    }

    /**
     * Answers, as the other app would, what the top screen asked of another app last (a photo from
     * the camera or the gallery); returns what it asked.
     */
    public Intent answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult asked = otherApps.remove(otherApps.size() - 1);
        shadowOf(top()).callOnActivityResult(asked.requestCode, resultCode, data);
        settle();
        return asked.intent;
    }

    /**
     * Lets the app run (its background threads and the time on its clock too) until the
     * condition gives something other than null or false.
     */
    public <T> T waitFor(String what, Supplier<T> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            settle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; on top: "
                        + (screens.isEmpty() ? "nothing" : top().getClass().getSimpleName()));
            }
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until a screen of the given class is on top. */
    public <T extends Activity> T waitForScreen(Class<T> type) {
        waitFor(type.getSimpleName() + " on top", () -> !screens.isEmpty() && type.isInstance(top()));
        return type.cast(top());
    }

    /** Types the text into the field of the top screen. */
    public EditText type(int fieldId, String text) {
        EditText field = top().findViewById(fieldId);
        field.requestFocus();
        field.setText(text);
        return field;
    }

    /** Presses the keyboard's GO key in the field. */
    public void go(EditText field) {
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
    }

    /** Taps the view of the top screen. */
    public void tap(int viewId) {
        tap(top().findViewById(viewId));
    }

    /** Taps the view. */
    public void tap(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a tap on " + view);
        }
        settle();
    }

    /** Taps the drawer row with the given icon in the top screen's drawer. */
    public void tapDrawerRow(int iconId) {
        ListView drawer = top().findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object row = drawer.getAdapter().getItem(i);
            if (row instanceof com.jalvovik.mdm.adapter.RowItem
                    && ((com.jalvovik.mdm.adapter.RowItem) row).getImageId() == iconId) {
                drawer.performItemClick(drawer.getChildCount() > i ? drawer.getChildAt(i) : null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer row with that icon");
    }

    /** Hands in a barcode the way the scanner does: DataWedge's broadcast to the app. */
    public void scan(String barcode) {
        // Robolectric's Activity.getCurrentFocus answers null unless told: give it the window's focus.
        shadowOf(top()).setCurrentFocus(top().getWindow().getDecorView().findFocus());
        Intent intent = new Intent(MdmApplication.NOTIFY_DECODED_DATA)
                .putExtra(MdmApplication.DATAWEDGE_STRING_TAG, barcode);
        // Android delivers once to a receiver that registered an equal filter twice (screens
        // register theirs in onResume and again in their own override); Robolectric would twice.
        for (BroadcastReceiver receiver : new LinkedHashSet<>(shadowOf(app).getReceiversForIntent(intent))) {
            receiver.onReceive(app, intent);
        }
        settle();
    }

    /** The dialog shown last, if it is still showing. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
