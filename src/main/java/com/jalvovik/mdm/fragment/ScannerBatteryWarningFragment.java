/*
 * Shows a low-battery warning in a custom layout with a fixed title, the message passed to
 * newInstance, and an OK button. Creating the dialog increments the shared counter
 * MdmApplication.numberOfDialogs. Dismissing it decrements the counter, never below zero, and
 * turns the scanner back on. Unlike the other dialogs here, it extends the androidx
 * DialogFragment.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;

/**
 * Class Purpose:
 * Displays battery warning notification.
 */

public class ScannerBatteryWarningFragment extends DialogFragment {
    // ========================================================================
    // Constants
    // ========================================================================
    private static final String INFO_MESSAGE = "infoMessage";

    /**
     * Dialog Fragment tag
     */
    public static final String FRAGMENT_TAG = "scannerBatteryWarningDialog";

    // ========================================================================
    // Data Members
    // ========================================================================
    private TextView dialogTitle;
    private TextView messageTxt;

    // ========================================================================
    // Public Methods
    // ========================================================================
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Counts this dialog as open; onDismiss undoes the increment.
        MdmApplication.numberOfDialogs++;
        // The cast requires the host to be an MdmBaseActivity; any other host makes it throw a
        // ClassCastException.
        MdmBaseActivity mdmBaseActivity = (MdmBaseActivity) getActivity();
        // Falls back to a fixed text only when there are no arguments at all.
        String message = getArguments() != null ? getArguments().getString(INFO_MESSAGE) : "Message is not set!";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.low_battery_dialog, null);

        // Kept as fields, though both are only set up here, while the dialog is being built.
        dialogTitle = (TextView) view.findViewById(R.id.txtTitle);
        messageTxt = (TextView) view.findViewById(R.id.txtMessage);
        // Add action buttons
        builder.setView(view);
        dialogTitle.setText(R.string.low_battery_title);
        messageTxt.setText(message);
        builder.setPositiveButton(R.string.ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing through the fragment's dialog leads to onDismiss, which updates the
                // counter and the scanner.
                getDialog().dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the counter from going negative if dismissals outnumber creations.
        if (MdmApplication.numberOfDialogs != 0) {
            MdmApplication.numberOfDialogs--;
        }
        // Turns the scanner on every time this dialog is dismissed, even though this class never
        // turns it off.
        MdmApplication.getApplicationInstance().enableScanner();
    }

    /**
     * The fragment is not marked non-cancelable, so the back key can still close the dialog, and
     * that also goes through onDismiss.
     */
    public static ScannerBatteryWarningFragment newInstance(String message) {
        ScannerBatteryWarningFragment fragment = new ScannerBatteryWarningFragment();
        Bundle args = new Bundle();
        args.putString(INFO_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }
}
