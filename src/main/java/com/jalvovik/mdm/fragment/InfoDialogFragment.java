/*
 * Shows a plain message dialog with an optional OK button and tracks open dialogs in
 * MdmApplication.numberOfDialogs. newInstance stores the message, type and OK flag in the
 * arguments; onCreateDialog raises the count and builds the alert, and onDismiss lowers it and
 * re-enables the scanner.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;

/**
 * 
 * Displays Info DialogFragment with Custom message.
 * 
 */
public class InfoDialogFragment extends DialogFragment {

	public static final String FRAGMENT_TAG = "infoDialog";
	private static final String INFO_MESSAGE = "infoMessage";
	private static final String SHOW_OK_BUTTON = "showOkButton";
	/**
	 * Read from the "info_type" argument on each creation.
	 */
	private String infoType;

	/**
	 * Create a new instance of Info DialogFragment, with optional "OK" button
	 */
	public static InfoDialogFragment newInstance(String infoMessage,
			boolean showOkButton, String infoType) {
		InfoDialogFragment dialogFrag = new InfoDialogFragment();

		Bundle args = new Bundle();
		args.putString(INFO_MESSAGE, infoMessage);
		args.putString("info_type", infoType);
		// The key is left absent when false, and getBoolean reads an absent key as false, so the
		// dialog then has no buttons.
		if (showOkButton) {
			args.putBoolean(SHOW_OK_BUTTON, true);
		}
		dialogFrag.setArguments(args);

		return dialogFrag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Raised for any host, unlike ErrorDialogFragment, which counts only MdmBaseActivity
		// hosts.
		MdmApplication.numberOfDialogs++;
		String message = "Message is not set!";
		boolean showOkButton = false;

		if (getArguments() != null) {
			message = getArguments().getString(INFO_MESSAGE);
			showOkButton = getArguments().getBoolean(SHOW_OK_BUTTON);

			infoType = getArguments().getString("info_type");

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);

		if (showOkButton) {
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							InfoDialogFragment.this.getDialog().dismiss();
						}
					});
		}

		/* Create the AlertDialog object and return it */
		AlertDialog returnDialogBox = builder.create();
		// Outside touches are ignored, but the dialog stays cancelable, so the back key can still
		// close it without OK.
		returnDialogBox.setCanceledOnTouchOutside(false);

		return returnDialogBox;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Lowered only while above zero, so the count never goes negative.
		if (MdmApplication.numberOfDialogs != 0) {
			MdmApplication.numberOfDialogs--;
		}
		MdmApplication.getApplicationInstance().enableScanner();
	}
}
