/*
 * Shows a route's code, an optional message and optional scheduled start and end times in a custom
 * dialog layout. newInstance stores the four strings as arguments. onCreateDialog turns the
 * scanner off, copies the arguments into fields and fills the views. Each optional section is
 * shown only when its string is non-empty. The scanner is turned back on in onDetach, so it stays
 * off for as long as the fragment is attached, however the dialog closes.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;

public class RouteMessagesDialogFragment extends DialogFragment {
    // ========================================================================
    // Constants
    // ========================================================================

    /**
     * Dialog Fragment tag
     */
    public static final String FRAGMENT_TAG = "routeMessageDialog";

    // ========================================================================
    // Argument keys
    // ========================================================================
    public static final String ROUTE_CODE = "routeCode";
    /**
     * Argument keys used by newInstance and read back in onCreateDialog.
     */
    public static final String ROUTE_MESSAGE = "messageTitle2";
    public static final String ROUTE_START_TIME = "routeStartTime";
    public static final String ROUTE_END_TIME = "routeEndTime";

    // ========================================================================
    // Fragment Arguments
    // ========================================================================
    private String routeCode;
    private String routeMessage;
    private String routeStartTime;
    private String routeEndTime;

    private OnFragmentInteractionListener mListener;

    /**
     * Unlike the other dialogs here, this one does not mark the fragment as non-cancelable.
     */
    public static RouteMessagesDialogFragment newInstance(String routeCode, String routeMessage, String routeStartTime, String routeEndTime) {
        RouteMessagesDialogFragment fragment = new RouteMessagesDialogFragment();
        Bundle args = new Bundle();
        args.putString(ROUTE_CODE, routeCode);
        args.putString(ROUTE_MESSAGE, routeMessage);
        args.putString(ROUTE_START_TIME, routeStartTime);
        args.putString(ROUTE_END_TIME, routeEndTime);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     *  Builds the dialog from the fragment arguments
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Turned off unconditionally, whatever the host; the matching enableScanner call is in
        // onDetach.
        MdmApplication.getApplicationInstance().disableScanner();
        // Without arguments, all four fields stay null: the code view gets null text and every
        // optional section is left out.
        if (getArguments() != null) {
            routeCode = getArguments().getString(ROUTE_CODE);
            routeMessage = getArguments().getString(ROUTE_MESSAGE);
            routeStartTime = getArguments().getString(ROUTE_START_TIME);
            routeEndTime = getArguments().getString(ROUTE_END_TIME);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //view inflator
        View dialogView = View.inflate(getActivity(), R.layout.route_messages_dialog, null);

        TextView routeCodeTxt = (TextView) dialogView.findViewById(R.id.routeCodeTextView);
        TextView routeTitle = (TextView) dialogView.findViewById(R.id.routeMessageTitle);
        TextView routeMessageTxt = (TextView) dialogView.findViewById(R.id.messageBody);

        View scheduledStartLayout = dialogView.findViewById(R.id.scheduledStartLayout);
        TextView routeStartTimeTxt = (TextView) dialogView.findViewById(R.id.scheduledStartTime);

        View scheduledEndLayout = dialogView.findViewById(R.id.scheduledEndLayout);
        TextView routeEndTimeTxt = (TextView) dialogView.findViewById(R.id.scheduledEndTime);

        //Loading the text into the TextViews
        routeCodeTxt.setText(routeCode);

        // The message and its title are made visible only for a non-empty message; otherwise they
        // keep the visibility set in the layout.
        if(routeMessage != null && !routeMessage.isEmpty()) {
            routeMessageTxt.setVisibility(View.VISIBLE);
            routeTitle.setVisibility(View.VISIBLE);
            routeMessageTxt.setText(routeMessage); // won't load if the message is an empty string
        }

        // An empty or null start time hides the whole start row with GONE, so it takes no space;
        // the end row below follows the same rule.
        if(routeStartTime != null && !routeStartTime.isEmpty()) {
            scheduledStartLayout.setVisibility(View.VISIBLE);
            routeStartTimeTxt.setText(routeStartTime);
        } else {
            scheduledStartLayout.setVisibility(View.GONE);
        }

        if(routeEndTime != null && !routeEndTime.isEmpty()) {
            scheduledEndLayout.setVisibility(View.VISIBLE);
            routeEndTimeTxt.setText(routeEndTime);
        } else {
            scheduledEndLayout.setVisibility(View.GONE);
        }



        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok,new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closes the dialog through the fragment, which in turn leads to the fragment's
                // removal and the onDetach call.
                RouteMessagesDialogFragment.this.getDialog().dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getLayoutInflater();
        // Only outside touches are blocked; the cancelable setting is left at its default.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the disable call in onCreateDialog, so the scanner comes back whether the
        // dialog closed with OK or in any other way.
        MdmApplication.getApplicationInstance().enableScanner();
        mListener = null;
    }

}
