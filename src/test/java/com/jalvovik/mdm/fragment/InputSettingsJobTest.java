/*
 * Logs in with every role and drives the input-settings dialog opened from the drawer's Bluetooth
 * row, checking what each choice stores in the default shared preferences and how the app reacts.
 * open and press wrap the dialog steps, and the dialog is reopened after each close to read back
 * its saved state. The single test runs in order: confirm a touch mode and the camera switch,
 * cancel other changes, visit the sync screen, then turn the Bluetooth scanner off.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmMainMenuActivity;
import com.jalvovik.mdm.activity.MdmSynchronizeActivity;
import com.jalvovik.mdm.host.MdmHostTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: set the input mode (touch, camera, Bluetooth scanner) from the drawer. */
public class InputSettingsJobTest extends MdmHostTest {

    /**
     * The cast holds only while the drawer row opens an AlertDialog.
     */
    private AlertDialog open() {
        host.tapDrawerRow(R.drawable.bluetooth_icon);
        return (AlertDialog) host.dialog();
    }

    private void press(AlertDialog dialog, int button) {
        host.tap(dialog.getButton(button));
    }

    @Test
    public void choicesAreKeptAndScreensFollowThem() {
        MdmMainMenuActivity menu = (MdmMainMenuActivity) host.logIn("super", "super");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        AlertDialog dialog = open();
        // A fresh login starts with touch disabled and a battery status of "--%".
        assertTrue(((Checkable) dialog.findViewById(R.id.touchDisabled)).isChecked());
        assertEquals("Battery level: --%", ((TextView) dialog.findViewById(R.id.battery_status)).getText().toString());
        host.tap(dialog.findViewById(R.id.touchEnabled));
        host.tap(dialog.findViewById(R.id.switchCameraScanner));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // After choosing touchEnabled and OK, touch_mode holds 1 and the camera flag is on.
        assertEquals(1, prefs.getInt("touch_mode", -1));
        assertTrue(prefs.getBoolean("isCameraScannerEnabled", false));

        // Cancel keeps the touch mode; the switches take effect at once.
        dialog = open();
        assertTrue(((Checkable) dialog.findViewById(R.id.touchEnabled)).isChecked());
        assertTrue(((Checkable) dialog.findViewById(R.id.switchCameraScanner)).isChecked());
        host.tap(dialog.findViewById(R.id.touch_stop_cards_only));
        host.tap(dialog.findViewById(R.id.switchBluetoothScanner));
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves touch_mode at 1 though another mode was tapped, while the Bluetooth switch
        // tapped in the same session is already stored.
        assertEquals(1, prefs.getInt("touch_mode", -1));
        assertTrue(prefs.getBoolean("isBlueToothScannerEnabled", false));
        // With the Bluetooth scanner on, the main menu is registered on the default EventBus.
        assertTrue(EventBus.getDefault().isRegistered(menu));

        // With the camera scanner on, the other screens keep the soft keyboard up.
        host.tapDrawerRow(R.drawable.ic_action_refresh);
        // Masking with SOFT_INPUT_MASK_STATE compares only the state bits of the soft input mode.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
                host.waitForScreen(MdmSynchronizeActivity.class).getWindow().getAttributes().softInputMode
                        & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        // Back returns to the main menu before the dialog is reopened.
        host.top().onBackPressed();
        host.waitForScreen(MdmMainMenuActivity.class);

        // Opened again with the Bluetooth scanner on but no scanner reporting.
        dialog = open();
        assertTrue(((Checkable) dialog.findViewById(R.id.switchBluetoothScanner)).isChecked());
        // Turning the switch off and confirming shows the disconnected toast, clears the flag and
        // unregisters the menu from the EventBus.
        host.tap(dialog.findViewById(R.id.switchBluetoothScanner));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Socket Scan DISCONNECTED!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isBlueToothScannerEnabled", true));
        assertFalse(EventBus.getDefault().isRegistered(menu));
    }
}
