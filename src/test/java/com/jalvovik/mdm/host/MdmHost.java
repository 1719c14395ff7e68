package com.jalvovik.mdm.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmStopListActivity;
import com.jalvovik.mdm.adapter.MdmStopListAdapter;
import com.jalvovik.mdm.db.MdmDatabaseHelper;
import com.jalvovik.mdm.server.MdmServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
    /** The handler of uncaught exceptions before the app installs its own. */
    private static final Thread.UncaughtExceptionHandler PROCESS_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    /** The stand-in of the app's web service. */
    public final MdmServer server;
    private final Application app;
    /** What the app asked other apps to do (dial, show a map, take a photo...), oldest first. */
    public final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();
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
        RuntimeEnvironment.getApplication().deleteDatabase("MdmDatabase.db");
        // A device's external storage stays put; Robolectric gives each test another one, while
        // the app keeps the photo folder it derived from the first (MdmBaseActivity.JALVOVIK_PATH).
        ShadowEnvironment.setExternalStorageDirectory(new File(MdmBaseActivity.JALVOVIK_PATH).getParentFile().toPath());
        server = new MdmServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("WebServicesUrl", server.getUrl()).commit();
        ((MdmApplication) app).initWebService();
        network(true);
        // A touch screen: focus keeps to the fields that take it in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // A device has been up a while when the app starts (the screens' double-tap guards
        // compare SystemClock.elapsedRealtime, which Robolectric starts near zero, with 0).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    /**
     * A process starts with nothing kept from an earlier one: Robolectric keeps the app's static
     * fields from test to test, so the ones the app keeps its session and database in are reset,
     * and so is the handler of uncaught exceptions that the app's first screen installs.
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
        MdmApplication.sessionId = null;
        MdmApplication.userName = null;
        MdmApplication.previousUserName = "";
        MdmApplication.isSessionExpired = false;
        MdmApplication.acceptInput = true;
        MdmApplication.numberOfDialogs = 0;
        MdmBaseActivity.recoveryProcess = false;
        MdmBaseActivity.LOAD_STOP_DATA_FROM_DB = true;
        MdmStopListActivity.enableTouchMode = false;
        MdmStopListAdapter.draggedStop.clear();
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof MdmBaseActivity.MdmUncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(PROCESS_HANDLER);
        }
    }

    /** Stops the server. */
    public void close() {
        closeScreens();
        server.stop();
    }

    /** Stops and destroys the open screens, as Android does when the app's process ends. */
    private void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> gone = screens.get(i).controller;
            if (i == screens.size() - 1) {
                gone.pause().stop();
            }
            gone.destroy();
        }
        screens.clear();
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
        return logInHere(userName, password);
    }

    /** Logs the user in on the login screen (waited for); returns the screen the app then shows. */
    public Activity logInHere(String userName, String password) {
        waitForScreen(com.jalvovik.mdm.auth.JalvovikLoginActivity.class);
        type(R.id.userNameEditText, userName);
        go(type(R.id.passwordEditText, password));
        waitFor("the session of " + userName, () -> MdmApplication.sessionId != null
                && !(top() instanceof com.jalvovik.mdm.auth.JalvovikLoginActivity));
        return settle();
    }

    /**
     * Ends the app's process, as Android does when the user has left the app (its screens are
     * stopped and destroyed), keeping its database, settings and accounts, then starts it again
     * from the launcher; returns the screen it then shows.
     */
    public Activity restart() {
        closeScreens();
        resetProcess();
        ((MdmApplication) app).initWebService();
        return launch();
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
                if ((started.intent.getComponent() == null
                        || app.getPackageName().equals(started.intent.getComponent().getPackageName()))
                        && app.getPackageManager().resolveActivity(started.intent, 0) != null) {
                    show(started.intent, started.requestCode);
                } else {
                    outside.add(started);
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
        if (!screens.isEmpty()) {
            drawFrame();
        }
        return screens.isEmpty() ? null : top();
    }

    /**
     * Plays the display, which Robolectric leaves out: a frame draws the top screen, and views
     * move on what they animate while drawn (a pager scrolling to its page).
     */
    private void drawFrame() {
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.RGB_565)));
        }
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
            // as Android: restart and start, then the result, then resume
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1).controller;
            below.restart();
            if (gone.requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(gone.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            below.resume();
        }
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

    /** Presses the back key on the top screen. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Taps the view of the top screen. */
    public void tap(int viewId) {
        tap(top().findViewById(viewId));
    }

    /** Taps the view (a radio button, switch or check box handles it by toggling). */
    public void tap(View view) {
        if (!view.performClick() && !(view instanceof Checkable)) {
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

    /** Lets the app run for that long on its clock, as a user who waits before the next step. */
    public void pause(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        waitFor(millis + " ms", () -> SystemClock.uptimeMillis() >= end);
    }

    /** Taps the item of the top screen's options menu (action bar). */
    public void tapMenu(int itemId) {
        shadowOf(top()).clickMenuItem(itemId);
        settle();
    }

    /** Turns the device to landscape or back to portrait; the top screen gets the new configuration. */
    public void rotate(boolean landscape) {
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        screens.get(screens.size() - 1).controller.configurationChange(app.getResources().getConfiguration());
        settle();
    }

    /** Draws a stroke across the view with a finger: touch down, moves and up through the screen. */
    public void stroke(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        int steps = 5;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int step = Math.min(i, steps);
            float x = at[0] + view.getWidth() * (step + 1) / (steps + 2f);
            float y = at[1] + view.getHeight() * (step % 2 == 0 ? 1 : 2) / 3f;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10L, action, x, y, 0);
            top().dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** Pulls the list in the swipe-refresh layout of the top screen down and lets it go. */
    public void pullToRefresh(int layoutId) {
        View layout = top().findViewById(layoutId);
        float x = layout.getWidth() / 2f;
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int y = 0; y <= layout.getHeight(); y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, layout.getHeight(), 0));
        endAnimations(layout);
        settle();
    }

    /** Plays the view animations under the view to their end, as drawing would; Robolectric draws none. */
    private static void endAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            animation.getTransformation(now, new Transformation());
            animation.getTransformation(now + animation.computeDurationHint() + 1, new Transformation());
            view.clearAnimation();
            ReflectionHelpers.callInstanceMethod(view, "onAnimationEnd");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Long-presses the view, then drags what the app picks up onto the target and drops it there,
     * as the window manager reports a drag to the views of the top screen.
     */
    public void drag(View from, View to) {
        from.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
        View root = top().getWindow().getDecorView();
        int[] at = new int[2];
        to.getLocationInWindow(at);
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setResult(true)
                    .setX(at[0] + to.getWidth() / 2f).setY(at[1] + to.getHeight() / 2f).build());
        }
        settle();
    }

    /** Another app answers what the screen on top asked it (a photo taken, a file picked...). */
    public void answer(ShadowActivity.IntentForResult asked, int resultCode, Intent data) {
        shadowOf(top()).callOnActivityResult(asked.requestCode, resultCode, data);
        settle();
    }

    /** Hands in a barcode the way the scanner does: DataWedge's broadcast to the app. */
    public void scan(String barcode) {
        // Robolectric's activity reports no focused view unless told which one has the focus.
        shadowOf(top()).setCurrentFocus(top().getWindow().getCurrentFocus());
        Intent scan = new Intent(MdmApplication.NOTIFY_DECODED_DATA)
                .putExtra(MdmApplication.DATAWEDGE_STRING_TAG, barcode);
        // Android keeps one registration of a receiver with an equal filter, so a screen that
        // registers twice hears a scan once; Robolectric keeps both, so each receiver gets it here.
        Set<BroadcastReceiver> heard = new HashSet<>();
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.intentFilter.matchAction(scan.getAction()) && heard.add(registered.broadcastReceiver)) {
                registered.broadcastReceiver.onReceive(registered.context, scan);
            }
        }
        settle();
    }

    /**
     * Turns the device's networks (Wi-Fi and mobile) on or off. Each carries its type name, as a
     * device's do (Robolectric's default ones have none).
     */
    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = null;
        for (Object[] type : new Object[][] {{ConnectivityManager.TYPE_WIFI, "WIFI"},
                {ConnectivityManager.TYPE_MOBILE, "MOBILE"}}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, (Integer) type[0], 0, true, on);
            ReflectionHelpers.setField(info, "mTypeName", type[1]);
            shadowOf(cm).setNetworkInfo((Integer) type[0], info);
            active = on ? info : null;
        }
        shadowOf(cm).setActiveNetworkInfo(active);
    }

    /** The texts the latest showing dialog shows, one a line; "" when none shows. */
    public String dialogText() {
        return dialog() == null ? "" : texts(dialog()).trim();
    }

    /** The dialog shown last of those still showing, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The message (android.R.id.message) of the dialog shown last, or null when none is showing. */
    public String dialogMessage() {
        TextView message = dialog() == null ? null : dialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Answers the permission request the top screen made last, as the user does in Android's dialog. */
    public void answerPermissionRequest(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** Waits until the dialog shown last shows the text; returns it. */
    public Dialog waitForDialog(String text) {
        return waitFor("a dialog showing " + text, () -> dialog() != null && texts(dialog()).contains(text) ? dialog() : null);
    }

    /** The texts a view and the views in it show, one a line (for a dialog: its window's). */
    public static String texts(Object viewOrDialog) {
        View view = viewOrDialog instanceof Dialog ? ((Dialog) viewOrDialog).getWindow().getDecorView()
                : (View) viewOrDialog;
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
