/*
 * Shows a non-cancelable error alert whose only button is OK, optionally with linkified text, and
 * logs the user out when the error code marks an invalid access token or a credential error. The
 * factory methods store the message, code and link flag in the arguments Bundle; onCreateDialog
 * reads them, sets the logout flag and builds the view. For MdmBaseActivity hosts, creation
 * disables the scanner and raises MdmApplication.numberOfDialogs. onDismiss lowers the count while
 * it is above zero and re-enables the scanner.
 */
package com.jalvovik.mdm.fragment;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.service.vo.MdmResponse;

/**
 * 
 * Displays Error DialogFragment with Custom message.
 * 
 */
public class ErrorDialogFragment extends DialogFragment {

    private static final String ERROR_MESSAGE = "errorMessage";
    private static final String CHECK_MSG_FOR_URL = "checkForURL";
    private static final String ERROR_CODE = "errorCode";
    public static final String FRAGMENT_TAG = "errorDialog";
    /**
     * Decided once in onCreateDialog from the error code, then read by the OK listener.
     */
    private boolean logout = false;

    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        // Set on every creation, whatever the error.
        MdmApplication.isStartDeliveryProcessComplete = true;

        if (getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().disableScanner();
            MdmApplication.numberOfDialogs++;
        }
        // Replaced whenever arguments exist, even when the stored message is null.
        String message = "An unknown error has occurred";
        String errorCode = "";

        if (getArguments() != null) {
            message = getArguments().getString(ERROR_MESSAGE);
            // A missing code becomes an empty string, which matches neither logout code.
            errorCode = getArguments().getString(ERROR_CODE) != null ? getArguments().getString(ERROR_CODE) : "";
            if (errorCode != null) {
                if (errorCode.equals(MdmResponse.ACCESS_TOKEN_INVALID_ERROR) || errorCode.equals(MdmResponse.CREDENTIAL_ERROR)) {
                    logout = true;
                }
            }
        }

        // Linkify marks phone numbers, web addresses, email addresses and map addresses as spans,
        // and LinkMovementMethod makes taps on those spans open them.
        TextView textView = new TextView(getActivity());
        SpannableString s = new SpannableString(getArguments().getString(ERROR_MESSAGE));
        Linkify.addLinks(s, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        textView.setText(s);
        textView.setPadding(85, 25, 65, 16);
        textView.setTextSize(16);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIconAttribute(android.R.attr.alertDialogIcon).setTitle(android.R.string.dialog_alert_title);

        // In some cases we don't want the link to be clickable and hence we send a false boolean value in bundle to
        // prevent the link from being clickable
        if (getArguments().getBoolean(CHECK_MSG_FOR_URL)) {
            // getBoolean returns false for a missing key, so dialogs built with the one-argument
            // or code-and-message factories always take the plain-message branch.
            builder.setView(textView);
        } else {
            builder.setMessage(message);
        }

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            /* Log out on credential errors, then close the dialog */
            public void onClick(DialogInterface dialog, int id) {
                if (ErrorDialogFragment.this.logout) {
                    // The logout path casts to MdmBaseActivity, so the host must be one. If an
                    // account exists it is removed. Otherwise a token is requested for account
                    // type "com.jalvovik.mdm.auth", creating an account if needed.
                    Account account = ((MdmBaseActivity) getActivity()).getAccount();
                    if (account != null) {
                        ((MdmBaseActivity) getActivity()).removeAccount(account);
                    } else {
                        ((MdmBaseActivity) getActivity()).getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth",
                            "Full access");
                    }
                }

                // Dismiss ProgressBar if not already dismissed
                if (getActivity() instanceof MdmBaseActivity) {
                    ((MdmBaseActivity) getActivity()).dismissProgressBar();
                }

                // Dismissing triggers onDismiss, which lowers the dialog count and re-enables the
                // scanner.
                dialog.dismiss();
            }
        });

        /* Create the AlertDialog object and return it */
        AlertDialog returnDialogBox = builder.create();
        returnDialogBox.setCanceledOnTouchOutside(false);
        // Combined with the factories' setCancelable(false), neither back presses nor outside
        // touches can close the dialog, so OK is the only way out.
        returnDialogBox.setCancelable(false);

        return returnDialogBox;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The count is lowered only while it is above zero, so it never goes negative, even for
        // hosts that did not raise it.
        if (MdmApplication.numberOfDialogs != 0) {
            MdmApplication.numberOfDialogs--;
        }
        if (getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().enableScanner();
        }
    }

    /**
     * Create a new instance of ErrorDialogFragment with custom message
     */
    public static ErrorDialogFragment newInstance(String errorMessage) {
        ErrorDialogFragment dialogFrag = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putString(ERROR_MESSAGE, errorMessage);
        dialogFrag.setArguments(args);
        dialogFrag.setCancelable(false);

        return dialogFrag;
    }

    /**
     * The form to use when the error code should decide whether the user is logged out.
     */
    public static ErrorDialogFragment newInstance(String errorCode, String errorMessage) {
        ErrorDialogFragment dialogFrag = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putString(ERROR_MESSAGE, errorMessage);
        args.putString(ERROR_CODE, errorCode);
        dialogFrag.setArguments(args);
        dialogFrag.setCancelable(false);

        return dialogFrag;
    }

    public static ErrorDialogFragment newInstance(String errorMessage, boolean checkForURL) {
        ErrorDialogFragment dialogFrag = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putString(ERROR_MESSAGE, errorMessage);
        // The flag is stored only when true; a false argument leaves the key absent, which reads
        // back as false.
        if (checkForURL) {
            args.putBoolean(CHECK_MSG_FOR_URL, checkForURL);
        }
        dialogFrag.setArguments(args);
        dialogFrag.setCancelable(false);

        return dialogFrag;
    }

}
