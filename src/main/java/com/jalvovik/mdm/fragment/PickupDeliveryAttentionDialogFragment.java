/*
 * Shows a modal warning dialog with up to three labelled buttons and reports which one was pressed
 * through the DialogResult callback. When hosted by an MdmBaseActivity, it turns the application's
 * scanner off while it is being built. Each button then turns the scanner back on after reporting,
 * so the scanner is off for as long as the dialog is showing. newInstance stores the message and
 * button labels in the arguments, and onCreateDialog reads them back into the button texts. The
 * caller has to set the callback with setDialogResult before any button can be pressed.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.activity.MdmBaseActivity;

/**
 * Class Purpose:
 *   Displays pickup and delivery warning dialog to the user.
 */
public class PickupDeliveryAttentionDialogFragment extends DialogFragment
{
    /**
     * Interface for dialog result.
     */
    public interface DialogResult
    {
        /**
         * Receives the ButtonPressed value of the button that closed the dialog.
         */
        void processResult(ButtonPressed attentionDialogAction);
    }

    /**
     * Enum that represents which button was pressed by the user.
     */
    public enum ButtonPressed{
        /**
         * ACTION1 is the positive button, ACTION2 the negative one and ACTION3 the neutral one,
         * matching the builder calls in onCreateDialog.
         */
        ACTION1,
        ACTION2,
        ACTION3
    }

    // ========================================================================
    // Constants
    // ========================================================================
    private static final String WARNING_MESSAGE = "warningMessage";
    /**
     * Argument keys for the labels; a label that is missing or null reads back as null, and
     * AlertDialog does not show a button with no text.
     */
    private static final String ACTION1_BUTTON_TEXT = "actionButton1";
    private static final String ACTION2_BUTTON_TEXT = "actionButton2";
    private static final String ACTION3_BUTTON_TEXT = "actionButton3";

    /**
     * Dialog Fragment tag
     */
    public static final String FRAGMENT_TAG = "pickupDeliveryAttentionDialog";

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
        // Only MdmBaseActivity hosts get the scanner turned off; each button handler re-checks the
        // same condition so the disable and enable calls stay paired.
        if(getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().disableScanner();
        }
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
                .setPositiveButton(getArguments().getString(ACTION1_BUTTON_TEXT), new OnClickListener() {
                    // Positive button: closes the dialog, reports ACTION1, then turns the scanner
                    // back on.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        dialogResult.processResult(ButtonPressed.ACTION1);
                        if(getActivity() instanceof MdmBaseActivity) {
                            MdmApplication.getApplicationInstance().enableScanner();
                        }
                    }
                })
                .setNeutralButton(getArguments().getString(ACTION3_BUTTON_TEXT), new OnClickListener() {
                    // Neutral button, labelled from ACTION3_BUTTON_TEXT, reports ACTION3.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        dialogResult.processResult(ButtonPressed.ACTION3);
                        if(getActivity() instanceof MdmBaseActivity) {
                            MdmApplication.getApplicationInstance().enableScanner();
                        }
                    }
                })
                .setNegativeButton(getArguments().getString(ACTION2_BUTTON_TEXT), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Unlike the other two buttons, this one reports before closing, and it
                        // cancels the dialog instead of dismissing it.
                        dialogResult.processResult(ButtonPressed.ACTION2);
                        dialog.cancel();
                        if(getActivity() instanceof MdmBaseActivity) {
                            MdmApplication.getApplicationInstance().enableScanner();
                        }
                    }
                });
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Outside touches and the back key are both disabled, so the scanner is only turned back
        // on through one of the buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Creates a new dialog from given params.
     * Limits to 2 actions only.
     *
     * @param message
     * @param actionButton1
     * @param actionButton2
     * @return
     */
    public static PickupDeliveryAttentionDialogFragment newInstance(String message, String actionButton1, String actionButton2)
    {
        // Passes a null third label, so no ACTION3 key is stored and the neutral button is not
        // shown.
        return newInstance(message, actionButton1, actionButton2, null);
    }

    /**
     * Creates a new dialog from given params.
     * Limits to 1 action only.
     *
     * @param message
     * @param actionButton1
     * @return
     */
    public static PickupDeliveryAttentionDialogFragment newInstance(String message, String actionButton1)
    {
        // Leaves both the second and third labels null, so only the positive button appears.
        return newInstance(message, actionButton1, null, null);
    }

    /**
     * Creates a new dialog from given params.
     *
     * @param message
     * @param actionButton1
     * @param actionButton2
     * @param actionButton3
     * @return
     */
    public static PickupDeliveryAttentionDialogFragment newInstance(String message, String actionButton1, String actionButton2, String actionButton3)
    {
        PickupDeliveryAttentionDialogFragment fragment = new PickupDeliveryAttentionDialogFragment();
        Bundle args = new Bundle();
        args.putString(WARNING_MESSAGE, message);
        args.putString(ACTION1_BUTTON_TEXT, actionButton1);
        args.putString(ACTION2_BUTTON_TEXT, actionButton2);
        // The second label is stored even when null, but the third only when given; both cases
        // read back as null from getString.
        if(actionButton3 != null)
            args.putString(ACTION3_BUTTON_TEXT, actionButton3);
        fragment.setArguments(args);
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
        // Must be set before the dialog is shown, since every button calls it without a null
        // check.
        this.dialogResult = dialogResult;
    }
}
