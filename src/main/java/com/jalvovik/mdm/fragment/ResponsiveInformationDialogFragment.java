/*
 * Shows a modal message dialog with a single OK button. The message comes from the arguments
 * written by newInstance, with a fixed fallback text if there are none. Pressing OK turns the
 * scanner back on when the host is an MdmBaseActivity, reports true through the DialogResult
 * callback, and then closes the dialog.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;

/**
 * Class Purpose:
 *   Displays responsive information dialog to the user.
 */
public class ResponsiveInformationDialogFragment extends DialogFragment
{
    // ========================================================================
    // Constants
    // ========================================================================
    private static final String WARNING_MESSAGE = "warningMessage";

    /**
     * Dialog Fragment tag
     */
    public static final String FRAGMENT_TAG = "responsiveInfoDialog";

    // ========================================================================
    // Interfaces
    // ========================================================================

    /**
     * Interface for dialog result
     */
    public interface DialogResult
    {
        /**
         * Called with true when OK is pressed, which is the only way to close this dialog.
         */
        void processResult(boolean userAction);
    }

    // ========================================================================
    // Data Members
    // ========================================================================

    /**
     * for processing result
     */
    DialogResult dialogResult;

    // ========================================================================
    // Public Methods
    // ========================================================================
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String message;
        if (getArguments() != null)
        {
            message = getArguments().getString(WARNING_MESSAGE);
        }
        else
        {
            message = "Warning message is not defined.";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Add action buttons
        builder.setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The scanner is turned back on here but never turned off by this class,
                        // so the caller is expected to have disabled it before showing the dialog.
                        if(getActivity() instanceof MdmBaseActivity) {
                            MdmApplication.getApplicationInstance().enableScanner();
                        }
                        // Requires setDialogResult to have been called before the user presses OK.
                        dialogResult.processResult(true);
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // With outside touches and the back key disabled, OK is the only way out of the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Creates a new dialog from given params.
     *
     * @param message
     * @return
     */
    public static ResponsiveInformationDialogFragment newInstance(String message)
    {
        ResponsiveInformationDialogFragment fragment = new ResponsiveInformationDialogFragment();
        Bundle args = new Bundle();
        args.putString(WARNING_MESSAGE, message);
        fragment.setArguments(args);
        // The fragment-level flag matches the dialog's own non-cancelable setting.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Sets dialog result callback.
     *
     * @param dialogResult
     */
    public void setDialogResult(DialogResult dialogResult)
    {
        // Stores the callback that the OK button invokes.
        this.dialogResult = dialogResult;
    }
}
