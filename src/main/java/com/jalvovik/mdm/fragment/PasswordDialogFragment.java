/*
 * Builds a modal AlertDialog with a password field, a message, OK and Cancel. The message and
 * expected password come from the arguments set by newInstance. On OK, the typed text is compared
 * case-insensitively with the expected password. A match calls the DialogResult callback with
 * true. A mismatch only shows a toast, and Cancel closes the dialog without calling back. The
 * dialog cannot be dismissed by an outside touch or the back key.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvovik.mdm.R;

/**
 * Class Purpose:
 *   Displays password dialog to the user.
 */
public class PasswordDialogFragment extends DialogFragment
{
    // ========================================================================
    // Interfaces
    // ========================================================================

    /**
     * Interface for dialog result
     */
    public interface DialogResult
    {
        /**
         * Called only with true, and only after a correct password; a wrong entry or Cancel does
         * not call it.
         */
        void processResult(boolean userAction);
    }

    // ========================================================================
    // Constants
    // ========================================================================
    private static final String ARG_PASSWORD = "argPassword";
    private static final String ARG_PASSWORD_MESSAGE = "argPasswordMessage";
    /**
     * Expected password used only when the fragment has no arguments; instances made through
     * newInstance always have arguments and use the supplied password.
     */
    private static final String DEFAULT_PASSWORD = "PLACEHOLDER_PASSWORD";

    /**
     * Dialog Fragment tag
     */
    public static final String FRAGMENT_TAG = "resetPasswordDialog";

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
        String password = DEFAULT_PASSWORD;
        String message;
        if (getArguments() != null)
        {
            message = getArguments().getString(ARG_PASSWORD_MESSAGE);
            password = getArguments().getString(ARG_PASSWORD);
        }
        else
        {
            message = "Message is not defined.";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Final copy so the anonymous OK listener below can capture the expected password.
        final String finalPassword = password;

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View passwordForm = inflater.inflate(R.layout.fragment_password, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(passwordForm)
                // Add action buttons
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The field is looked up through the fragment's dialog, since the inflated
                        // form has been placed inside it.
                        EditText et = (EditText) getDialog().findViewById(R.id.password);
                        dialog.dismiss();
                        // The comparison ignores case, so typing "aBc" for an expected "AbC" is
                        // accepted. If the stored password is null, no entry matches.
                        if(et.getText().toString().equalsIgnoreCase(finalPassword))
                        {
                            dialogResult.processResult(true);
                        }
                        else
                        {
                            // The dialog is already dismissed, so after a wrong entry the caller
                            // has to show a new instance to let the user retry.
                            Toast.makeText(getActivity().getApplicationContext(), R.string.invalid_password, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Closes the dialog without invoking dialogResult, so the caller gets no
                        // signal for Cancel.
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        // Together with setCancelable(false), only the two buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Create the AlertDialog object and return it
        return dialog;
    }

    /**
     * Creates a new dialog from given params.
     *
     * @param message
     * @param password
     * @return
     */
    public static PasswordDialogFragment newInstance(String message, String password)
    {
        PasswordDialogFragment fragment = new PasswordDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PASSWORD_MESSAGE, message);
        args.putString(ARG_PASSWORD, password);
        fragment.setArguments(args);
        // Sets the fragment-level cancelable flag as well, which DialogFragment applies to its
        // dialog when showing it.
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
        // Must be called before the user presses OK, because that click calls this field without a
        // null check.
        this.dialogResult = dialogResult;
    }
}
