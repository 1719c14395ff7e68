/*
 * Builds a settings dialog where the user picks a touch mode, turns the camera and Bluetooth
 * scanners on or off, and sees the Bluetooth scanner's battery level. onCreateDialog reads each
 * control's starting state from the host activity's preferences. The switch listeners save their
 * changes at once, so Cancel does not undo them. The touch mode is saved only when OK is pressed.
 * The battery level is requested from the capture client, and the answer comes back through a
 * PropertyCallback that updates the label on the UI thread. onDismiss then has the host reapply
 * its soft-input settings.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.socketmobile.capture.CaptureError;
import com.socketmobile.capture.Property;
import com.socketmobile.capture.client.callbacks.PropertyCallback;
import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * Dialog window to implement the inputs config across the app.
 */
public class MdmInputSettingsDialogFragment extends DialogFragment
{
    public static final String FRAGMENT_TAG = "radioButtonDialog";
    /**
     * Last battery label text. The capture callback writes it and a UI-thread Runnable reads it.
     */
    private String status;
    /**
     * The callback is kept in a field as well as passed to getBatteryLevel on the capture client.
     */
    private PropertyCallback callback;

    // This is the private attributes used to store and get the arguments
    private static final String DIALOG_TITLE = "dialogTitle";
    private static final String ITEM_LIST = "itemList";

    private String selectedItem;
    private RadioGroup touchModeGroup;
    private MdmBaseActivity activity;
    private Switch bluetoothSwitch;
    private TextView batteryStatus;

    /**
     * Create new dialog with text of class fields.
     * @param savedInstanceState Not used.
     * @return Dialog to use.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // These defaults stay in place when the fragment has no arguments, so the title is empty
        // rather than null.
        ArrayList<String> itemList = new ArrayList<>();
        String title = "";
        if (getArguments() != null)
        {
            title = getArguments().getString(DIALOG_TITLE);
            itemList = getArguments().getStringArrayList(ITEM_LIST);
        }

        AlertDialog.Builder builder = null;
        // From API 21 the dialog uses the InfoDialogTheme style; older versions get the default
        // alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new AlertDialog.Builder(getActivity(), R.style.InfoDialogTheme);
        }
        else
        {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setTitle(title);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mdm_input_settings, null);
        touchModeGroup = (RadioGroup) v.findViewById(R.id.touchMode);
        RadioButton touchDisabledButton = (RadioButton) v.findViewById(R.id.touchDisabled);
        RadioButton touchEnabledButton = (RadioButton) v.findViewById(R.id.touchEnabled);
        RadioButton touchStopCardsButton = (RadioButton) v.findViewById(R.id.touch_stop_cards_only);
        batteryStatus = (TextView) v.findViewById(R.id.battery_status);

        // The host is cast without a check, so showing this dialog from an activity that is not an
        // MdmBaseActivity throws ClassCastException. Both the switch listeners and onDismiss rely
        // on this cast.
        activity = (MdmBaseActivity) getActivity();

        // Touch modes: 0 = disabled, 1 = enabled, 2 = stop cards only
        int touchMode = activity.getTouchModeInSharedPreferences();
        // Stored value 1 checks touchEnabled, 2 checks stop-cards-only, and any value outside 0 to
        // 2 (for example 7) is shown as disabled.
        switch (touchMode)
        {
            case 0:
                touchDisabledButton.setChecked(true);
                break;
            case 1:
                touchEnabledButton.setChecked(true);
                break;
            case 2:
                touchStopCardsButton.setChecked(true);
                break;
            default:
                // If there is a problem with the shared preferences for any reason, default touch mode to disabled
                touchDisabledButton.setChecked(true);
        }

        Switch toggle = (Switch) v.findViewById(R.id.switchCameraScanner);

        // retrieve boolean value from SharedPrefs
        boolean isToggleOn = activity.getBoolPreferences("isCameraScannerEnabled", false);
        toggle.setChecked(isToggleOn);

        // Each flip saves the preference and sets the static MdmBaseActivity flag. Code that reads
        // the flag therefore sees the change right away, before OK or Cancel.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // save boolean value in SharedPrefs
                    activity.saveBoolPreferences("isCameraScannerEnabled", true);
                    MdmBaseActivity.isCameraScannerEnabled = true;
                }
                else
                {
                    activity.saveBoolPreferences("isCameraScannerEnabled", false);
                    MdmBaseActivity.isCameraScannerEnabled = false;

                }

            }
        });

        bluetoothSwitch = (Switch) v.findViewById(R.id.switchBluetoothScanner);

        // retrieve boolean value from SharedPrefs
        boolean isBlueToothOn =
                activity.getBoolPreferences("isBlueToothScannerEnabled", false);
        bluetoothSwitch.setChecked(isBlueToothOn);

        // Turning the switch on saves the preference, starts the Bluetooth scanner and sets
        // MdmApplication.isScannerJustEnabled. Turning it off saves the preference and stops the
        // scanner, but leaves that flag as it is.
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // save boolean value in SharedPrefs
                    activity.saveBoolPreferences("isBlueToothScannerEnabled", true);
                    activity.enableBlueToothScanner();
                    MdmApplication.isScannerJustEnabled = true;
                }
                else
                {
                    activity.saveBoolPreferences("isBlueToothScannerEnabled", false);
                    activity.disableBlueToothScanner();
                }
            }
        });
        // The battery level is only requested if Bluetooth is on when the dialog opens and a
        // scanner has reported. Flipping the switch afterwards does not refresh the label. The
        // reply arrives later through the callback.
        if (bluetoothSwitch.isChecked())
        {
            callback = getBatteryLevel();
            // With no socketScan, no request is sent and the label keeps whatever text the layout
            // gives it.
            if (MdmApplication.socketScan != null)
            {
                MdmApplication.socketScan.getBatteryLevel(callback);
            }
        }
        else
        {
            // With Bluetooth off, the label shows the battery_status string filled with "--".
            status = activity.getString(R.string.battery_status, "--");
            batteryStatus.setText(status);
        }
        // Only OK saves the touch mode. If no radio button is checked, getCheckedRadioButtonId
        // returns -1, which falls into the last branch and stores 0 (disabled).
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (selectedItem != null)
                {
                    MdmApplication.getApplicationInstance().enableScanner();
                }

                //Save the touch mode selection to shared preferences
                int radioButtonID = touchModeGroup.getCheckedRadioButtonId();

                if (radioButtonID == R.id.touch_stop_cards_only)
                {
                    activity.setTouchModeInSharedPreferences(2);
                }
                else if (radioButtonID == R.id.touchEnabled)
                {
                    activity.setTouchModeInSharedPreferences(1);
                }
                else
                {
                    activity.setTouchModeInSharedPreferences(0);
                }

                //Refresh the Bluetooth scanner connection status
                if (bluetoothSwitch.isChecked())
                {
                    // The switch is read when OK is pressed, so the refresh follows a switch
                    // change made while the dialog was open.
                    activity.refreshEventBus();
                }

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        //Set the dialog's view
        builder.setView(v);

        Dialog returnDialog = builder.create();
        // The dialog is shown here, before it is returned to the framework, and outside touches
        // are blocked only after it appears.
        returnDialog.show();
        returnDialog.setCanceledOnTouchOutside(false);
        return returnDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The super call comes first. After that, getActivity() must still return an
        // MdmBaseActivity, or the cast fails.
        super.onDismiss(dialog);

        // Setup the app to accept soft inputs when the dialog is dismissed.
        MdmBaseActivity mdmBaseActivity = (MdmBaseActivity) getActivity();
        mdmBaseActivity.setupSoftInput();
        // Verify that the soft inputs are properly enabled or disabled.
        mdmBaseActivity.toggleSoftInput();

    }

    /**
     * Factory method for MdmInputSettingsDialogFragment
     */
    public static MdmInputSettingsDialogFragment newInstance(String title, ArrayList<String> itemList)
    {

        // Null arguments become an empty title and an empty list, so the Bundle never holds nulls
        // for these keys.
        if (title == null)
        {
            title = "";
        }

        if (itemList == null)
        {
            itemList = new ArrayList<>();
        }

        //Build dialog passing in values to display in the dialog
        MdmInputSettingsDialogFragment frag = new MdmInputSettingsDialogFragment();
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, title);
        args.putStringArrayList(ITEM_LIST, itemList);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Decodes the packed battery value. The top byte is the maximum, the next byte the minimum and
     * the third byte the current level, and the lowest byte is not used. The percentage is
     * (current - min) * 100 / (max - min), using integer division. For example, max 100, min 0 and
     * current 75 give 75. When max equals min the label shows "--" instead of dividing by zero.
     */
    private PropertyCallback getBatteryLevel()
    {
        return new PropertyCallback()
        {
            @Override
            public void onComplete(@Nullable CaptureError captureError, @Nullable Property property)
            {
                // A null property leaves the label unchanged, and a non-null captureError is not
                // checked.
                if (property != null)
                {
                    int value = property.getInt();
                    int b0 = (value >>> 24) & 0xFF; //max
                    int b1 = (value >>> 16) & 0xFF; //min
                    int b3 = (value >>> 8) & 0xFF;  //current

                    int range = b0 - b1;
                    String batteryLevel = range != 0 ? String.valueOf(((b3 - b1) * 100) / range) : "--";
                    Log.e("", " Battery Level Acquired: " + batteryLevel);

                    // The label string is built on whichever thread delivers the callback. Only
                    // the TextView update is posted to the UI thread.
                    status = activity.getString(R.string.battery_status, batteryLevel);
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Android views may only be changed on the UI thread, which is why
                            // this update goes through runOnUiThread.
                            batteryStatus.setText(status);

                        }
                    });
                }
            }
        };
    }
}
