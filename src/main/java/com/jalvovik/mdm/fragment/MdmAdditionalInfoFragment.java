/*
 * Shows the host activity's current stop as four editable fields (job, reference, weight,
 * comments) and joins its warning and info messages into two read-only sections. The host is
 * stored in onAttach and cast to MdmSwipeViewScanActivity wherever it is used. onCreateView
 * inflates the layout and calls setupDecodedData to fill the fields from currentStopVo and attach
 * listeners, then fills the message sections and picks the first focused field. Each field's text
 * watcher flags length or format errors, blocking swiping and disabling the other fields; the
 * focus listeners write valid values back to currentStopVo through updateStop. Each field's
 * editor-action listener keeps the user on a field that has an error, and the comments field's GO
 * or Enter opens the signature screen.
 */
package com.jalvovik.mdm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

/**
 * The host activity must implement OnFragmentInteractionListener (checked in onAttach) and must
 * also be a MdmSwipeViewScanActivity, because every listener below casts mCallback to that type to
 * read currentStopVo and to call updateStop, setSwipeable and the other activity methods.
 */
public class MdmAdditionalInfoFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores its single string argument.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Host activity, set in onAttach and cleared in onDetach; all listeners dereference it, so
     * they rely on the fragment being attached when they fire.
     */
    private OnFragmentInteractionListener mCallback ;
    /**
     * Root of the inflated layout; setupDecodedData and every listener look up the fields and
     * labels through it, so it must be assigned before setupDecodedData runs.
     */
    private View view ;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment MdmAdditionalInfoFragment.
     */
    public static MdmAdditionalInfoFragment newInstance(String param1) {
        MdmAdditionalInfoFragment fragment = new MdmAdditionalInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // Arguments set on the fragment are kept by the framework when the fragment is recreated,
        // unlike values passed to a constructor.
        fragment.setArguments(args);
        return fragment;
    }

    public MdmAdditionalInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        this.view = inflater.inflate(R.layout.fragment_mdm_additional_info, container, false);

        // Must come after the inflate above, since setupDecodedData reads this.view; it also needs
        // mCallback, which onAttach has already set by the time onCreateView runs.
        setupDecodedData();

        MdmSwipeViewScanActivity mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) this.mCallback;
        // The gate checks currentStop, while the text below comes from currentStopVo, which gets
        // its own null check; when currentStop is null, both message sections keep whatever
        // visibility the layout gives them.
        if(mdmSwipeViewScanActivity.currentStop != null) {
            TextView mWarningMessage = (TextView) view.findViewById(R.id.warningMessageTextView);
            TextView mInfoMessage = (TextView) view.findViewById(R.id.infoMessageTextView);
            MdmStopVo stopVo=mdmSwipeViewScanActivity.currentStopVo;
            // The warning section is shown when at least one of the two warning strings is
            // non-empty. Both are joined with a blank line between them: "A" and "B" give
            // "A\n\nB", while only the second set gives "B" with no leading blank line, because
            // the separator is added only once the builder already holds text.
            if(stopVo !=null && ((stopVo.getWarningMessage() != null && !stopVo.getWarningMessage().isEmpty())
                    || (stopVo.getWarningMessage2() != null && !stopVo.getWarningMessage2().isEmpty()))) {
                StringBuilder warningMessage=new StringBuilder();
                if(stopVo.getWarningMessage() != null && !stopVo.getWarningMessage().isEmpty()) {
                    warningMessage.append(stopVo.getWarningMessage());
                }
                if(stopVo.getWarningMessage2() != null && !stopVo.getWarningMessage2().isEmpty()) {
                    if(warningMessage.length() > 0) {
                        warningMessage.append("\n\n");
                    }
                    warningMessage.append(stopVo.getWarningMessage2());
                }
                // The label and the message are shown or hidden together, so a label never appears
                // above an empty message.
                view.findViewById(R.id.warningLabelTextView).setVisibility(View.VISIBLE);
                mWarningMessage.setVisibility(View.VISIBLE);
                mWarningMessage.setText(warningMessage.toString());
            } else {
                view.findViewById(R.id.warningLabelTextView).setVisibility(View.GONE);
                mWarningMessage.setVisibility(View.GONE);
            }
            // Same join rule as the warnings, applied to the two info strings; for example, an
            // empty first string and "C" gives just "C".
            if(stopVo !=null && ( (stopVo.getInfoMessage() != null && !stopVo.getInfoMessage().isEmpty()) ||
                    (stopVo.getInfoMessage2() != null && !stopVo.getInfoMessage2().isEmpty()))) {
                StringBuilder infoMessage = new StringBuilder();
                if(stopVo.getInfoMessage() != null && !stopVo.getInfoMessage().isEmpty()) {
                    infoMessage.append(stopVo.getInfoMessage());
                }
                if(stopVo.getInfoMessage2() != null && !stopVo.getInfoMessage2().isEmpty()) {
                    if(infoMessage.length() > 0) {
                        infoMessage.append("\n\n");
                    }
                    infoMessage.append(stopVo.getInfoMessage2());
                }
                view.findViewById(R.id.infoLabelTextView).setVisibility(View.VISIBLE);
                mInfoMessage.setVisibility(View.VISIBLE);
                mInfoMessage.setText(infoMessage.toString());
            } else {
                view.findViewById(R.id.infoLabelTextView).setVisibility(View.GONE);
                mInfoMessage.setVisibility(View.GONE);
            }
        }

        // When MdmVersionUtil.isGreaterThanOrEqualTo931() is false, the job field and its label
        // are removed from the layout and the reference field takes the first focus; otherwise the
        // job field does. The reference field's focus listener sets its initial completeInit flag
        // from the same check.
        final EditText jobEditText = view.findViewById(R.id.jobEditText);
        if(!MdmVersionUtil.isGreaterThanOrEqualTo931()) {
            jobEditText.setVisibility(View.GONE);
            TextView jobLabelTextView = view.findViewById(R.id.jobLabelTextView);
            jobLabelTextView.setVisibility(View.GONE);
            EditText referenceEditText = view.findViewById(R.id.referenceEditText);
            referenceEditText.setFocusable(true);
            referenceEditText.requestFocus();
        } else {
            jobEditText.setFocusable(true);
            jobEditText.requestFocus();
        }
        // The returned view is also kept in this.view, which the listeners keep using for lookups
        // after this method returns.
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface fails here with a ClassCastException whose
        // message names the activity.
        try {
            mCallback = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Clearing the reference lets the activity be released after detach; from then on the
        // listeners have no host to call.
        mCallback = null;
    }

    /**
     * Fields are first limited by input filters and filled from currentStopVo, and only then do
     * the watchers and listeners get attached. Because of that order, the initial setText calls
     * run no error checks, weight reformatting or label toggling from the watchers.
     */
    private void setupDecodedData() {

        final EditText jobEditText = view.findViewById(R.id.jobEditText);
        // LengthFilter(30) stops input past 30 characters and AllCaps upper-cases it; the job
        // watcher's over-30 check is a second guard behind this filter.
        jobEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30), new InputFilter.AllCaps()});

        final EditText referenceEditText = view.findViewById(R.id.referenceEditText);
        // Reference input is capped at 40 characters and upper-cased, which matches the limit of
        // 40 in its watcher.
        referenceEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40), new InputFilter.AllCaps()});

        final EditText weightEditText = view.findViewById(R.id.weightEditText);
        final EditText commentsEditText = view.findViewById(R.id.commentsEditText);
        // Comments are capped at 255 characters with no case change; the weight field gets no
        // filter here, and its watcher does the checking instead.
        commentsEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});

        MdmSwipeViewScanActivity mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) this.mCallback;
        if(mdmSwipeViewScanActivity.currentStopVo != null) {
            jobEditText.setText(mdmSwipeViewScanActivity.currentStopVo.getJobNumber());
            referenceEditText.setText(mdmSwipeViewScanActivity.currentStopVo.getReferenceNumber());
            // A stored weight of 0.0 is shown as an empty field, and the weight focus listener
            // saves an empty field back as 0.0, so zero and blank stay the same value.
            if(mdmSwipeViewScanActivity.currentStopVo.getWeight() == 0.0) {
                weightEditText.setText("");
            } else {
                // String.valueOf(double) always uses a period, e.g. 12.5 becomes "12.5", whatever
                // the numeric_format_type preference is; the weight watcher is not attached yet,
                // so this text is not reformatted here.
                weightEditText.setText(String.valueOf(mdmSwipeViewScanActivity.currentStopVo.getWeight()));
            }
            commentsEditText.setText(mdmSwipeViewScanActivity.currentStopVo.getComments());
        }

        //Job
        jobEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Shows the floating label only while the field has text; INVISIBLE rather than GONE
            // keeps its space in the layout so the fields do not shift.
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                TextView textView = view.findViewById(R.id.jobLabelTextView) ;
                if (s.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                }
                else
                {
                    textView.setVisibility(View.INVISIBLE);
                }
                // Over 30 characters sets an error, blocks swiping and disables the other three
                // fields so the user has to fix this one; otherwise the error is cleared and all
                // of them are enabled again. Every text change on this field enables the others
                // again, whatever state another field's watcher left them in.
                if (s.length() > 30) {
                    EditText txt1 = view.findViewById(R.id.jobEditText);
                    txt1.setError(getString(R.string.entry_exceeds_max_field_length));
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);
                    view.findViewById(R.id.referenceEditText).setEnabled(false);
                    view.findViewById(R.id.weightEditText).setEnabled(false);
                    view.findViewById(R.id.commentsEditText).setEnabled(false);
                }
                else {
                    EditText txt1 = view.findViewById(R.id.jobEditText);
                    txt1.setError(null);
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                    view.findViewById(R.id.referenceEditText).setEnabled(true);
                    view.findViewById(R.id.weightEditText).setEnabled(true);
                    view.findViewById(R.id.commentsEditText).setEnabled(true);
                }
            }
        });

        jobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Starts false, so the first focus loss after the listener is attached writes nothing
            // and only sets the flag; every later focus loss with no error saves the job number.
            private boolean completeInit = false;

            // On gaining focus, the field is stored as the activity's decodedData. On losing
            // focus, the labeled block saves and then breaks out past requestFocus when there is
            // no error; when there is an error, focus is requested back so the user stays on the
            // invalid field.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                /* When focus is lost check that the text field
                 * has valid values. */
                if (hasFocus) {
                    ((MdmSwipeViewScanActivity) mCallback).decodedData = (EditText) view;
                } else {
                    UI: if (((TextView)view).getError() == null) {
                        MdmSwipeViewScanActivity mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) mCallback;
                        if(mdmSwipeViewScanActivity.currentStopVo != null && completeInit) {
                            mdmSwipeViewScanActivity.currentStopVo.setJobNumber(((EditText)view).getText().toString());
                            // updateStop receives the whole stop object, with the job number just
                            // set on it.
                            mdmSwipeViewScanActivity.updateStop(mdmSwipeViewScanActivity.currentStopVo);
                        }
                        completeInit = true;
                        break UI;
                    }
                    view.requestFocus();
                }
            }
        });

        jobEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Reacts to the keyboard's NEXT or GO action, or to the release of a hardware
                // Enter key; an Enter press without a KeyEvent (keyEvent null) only counts through
                // the action id.
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        ((keyEvent != null) &&
                                (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                                (keyEvent.getAction() == KeyEvent.ACTION_UP))) {
                    if (view.getError() != null) {
                        /*
                         * Keep the user on the invalid field, block swiping
                         * and consume the action event.
                         */

                        view.requestFocus();
                        ((EditText) view).selectAll();
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);

                        return true;
                    }
                    else
                    {
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                    }

                }

                /* The action is not consumed unless the field has an error */
                return false;
            }
        });

        // Reference
        referenceEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Same label rule as the job field, using the reference label.
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                TextView textView = view.findViewById(R.id.referenceLabelTextView) ;
                if (s.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                }
                else
                {
                    textView.setVisibility(View.INVISIBLE);
                }
                // Limit of 40, matching the reference input filter; breaking it sets an error,
                // blocks swiping and disables job, weight and comments until the text is short
                // enough again.
                if (s.length() > 40) {
                    EditText txt1 = view.findViewById(R.id.referenceEditText);
                    txt1.setError(getString(R.string.entry_exceeds_max_field_length));
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);
                    view.findViewById(R.id.jobEditText).setEnabled(false);
                    view.findViewById(R.id.weightEditText).setEnabled(false);
                    view.findViewById(R.id.commentsEditText).setEnabled(false);
                }
                else
                {
                    EditText txt1 = view.findViewById(R.id.referenceEditText);
                    txt1.setError(null);
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                    view.findViewById(R.id.jobEditText).setEnabled(true);
                    view.findViewById(R.id.weightEditText).setEnabled(true);
                    view.findViewById(R.id.commentsEditText).setEnabled(true);
                }
            }
        });

        referenceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Starts true only when the job field exists and takes the first focus (same check as
            // in onCreateView); otherwise this field took the first focus, and its first focus
            // loss is skipped in the same way as the job field's.
            private boolean completeInit = MdmVersionUtil.isGreaterThanOrEqualTo931() ? true : false;

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                /* When focus is lost check that the text field
                 * has valid values. */
                if (hasFocus) {
                    ((MdmSwipeViewScanActivity) mCallback).decodedData = (EditText) view;
                } else {
                    // Same save-or-stay rule as the job field: save the reference number when
                    // there is no error, otherwise take focus back.
                    UI: if (((TextView)view).getError() == null) {
                        MdmSwipeViewScanActivity mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) mCallback;
                        if (mdmSwipeViewScanActivity.currentStopVo != null && completeInit) {
                            mdmSwipeViewScanActivity.currentStopVo.setReferenceNumber(((EditText) view).getText().toString());
                            mdmSwipeViewScanActivity.updateStop(mdmSwipeViewScanActivity.currentStopVo);
                        }
                        completeInit = true;
                        break UI;
                    }
                    view.requestFocus();
                }
            }
        });

        referenceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Same NEXT, GO and Enter handling as the job field: an error keeps focus here and
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        ((keyEvent != null) &&
                                (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                                (keyEvent.getAction() == KeyEvent.ACTION_UP))) {
                    if (view.getError() != null) {
                        /*
                         * Keep the user on the invalid field, block swiping
                         * and consume the action event.
                         */

                        view.requestFocus();
                        ((EditText) view).selectAll();
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);

                        return true;
                    }
                    else
                    {
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true) ;
                    }

                }

                /* The action is not consumed unless the field has an error */
                return false;
            }
        });

        // Weight
        weightEditText.addTextChangedListener(new TextWatcher() {
            // df formats weights that have a fractional part and dfnd formats whole numbers; both
            // are rebuilt in beforeTextChanged before every edit, so a change to the
            // numeric_format_type preference takes effect on the next keystroke.
            private DecimalFormat df;
            private DecimalFormat dfnd;
            private int numericFormatType;
            private boolean hasFractionalPart;
            private char decimalSeparator;
            private char groupSeparator;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                EditText txt1 = view.findViewById(R.id.weightEditText);
                MdmSwipeViewScanActivity mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) mCallback;
                // The preference defaults to 0 when it is unset.
                numericFormatType = mdmSwipeViewScanActivity.getIntegerPreferences("numeric_format_type", 0);
                // Grouped patterns are used unless the type is one of the two no-grouping
                // constants; whether grouping is actually applied is set again below from
                // groupSeparator.
                if(numericFormatType != MdmDataUtil.COMMA_DECIMAL_SEPARATOR_NO_GROUPING
                        && numericFormatType != MdmDataUtil.PERIOD_DECIMAL_SEPARATOR_NO_GROUPING) {
                    df = new DecimalFormat("#,###.#####");
                    dfnd = new DecimalFormat("#,###");
                } else {
                    df = new DecimalFormat("####.#####");
                    dfnd = new DecimalFormat("####");
                }

                // Symbols start from the default locale; only the decimal and, when present, the
                // grouping separator are overridden below.
                DecimalFormatSymbols ds = new DecimalFormatSymbols();

                // '\0' marks "no separator". A type that matches none of the six constants below
                // leaves both as '\0', so grouping is switched off and the decimal separator is
                // set to '\0'.
                decimalSeparator = '\0';
                groupSeparator = '\0';

                if(numericFormatType == MdmDataUtil.COMMA_DECIMAL_SEPARATOR_GROUP_SEPARATOR) {
                    decimalSeparator = ',';
                    groupSeparator = '.';
                } else if(numericFormatType == MdmDataUtil.COMMA_DECIMAL_SEPARATOR_SPACE_GROUPING) {
                    decimalSeparator = ',';
                    groupSeparator = ' ';
                } else if(numericFormatType == MdmDataUtil.COMMA_DECIMAL_SEPARATOR_NO_GROUPING) {
                    decimalSeparator = ',';
                } else if(numericFormatType == MdmDataUtil.PERIOD_DECIMAL_SEPARATOR_COMMA_GROUPING) {
                    decimalSeparator = '.';
                    groupSeparator = ',';
                } else if(numericFormatType == MdmDataUtil.PERIOD_DECIMAL_SEPARATOR_SPACE_GROUPING) {
                    decimalSeparator = '.';
                    groupSeparator = ' ';
                } else if(numericFormatType == MdmDataUtil.PERIOD_DECIMAL_SEPARATOR_NO_GROUPING) {
                    decimalSeparator = '.';
                }

                ds.setDecimalSeparator(decimalSeparator);
                // Keeping the separator visible lets a trailing separator survive reformatting:
                // with a period separator, "12." parses to 12 and is formatted back as "12."
                // rather than "12".
                df.setDecimalSeparatorAlwaysShown(true);
                df.setMaximumFractionDigits(5);

                if(groupSeparator != '\0') {
                    df.setGroupingUsed(true);
                    dfnd.setGroupingUsed(true);
                    ds.setGroupingSeparator(groupSeparator);
                } else {
                    df.setGroupingUsed(false);
                    dfnd.setGroupingUsed(false);
                }

                df.setDecimalFormatSymbols(ds);
                dfnd.setDecimalFormatSymbols(ds);

                // Reset before each edit; onTextChanged sets it again from the new text.
                hasFractionalPart = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                EditText txt1 = view.findViewById(R.id.weightEditText);
                TextView textView = view.findViewById(R.id.weightLabelTextView) ;

                // The text counts as fractional when it contains the separator held in df's
                // symbols, which is the decimalSeparator set in beforeTextChanged.
                if (s.toString().contains(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator())))
                {
                    hasFractionalPart = true;
                }
                else
                {
                    hasFractionalPart = false;
                }

                if (s.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                }
                else
                {
                    textView.setVisibility(View.INVISIBLE);
                }
                boolean fitConstraintLocal = true ;
                try
                {
                    // Lengths count every character, group separators included. With a period
                    // separator: "12345678" (8 > 7) fails, "123.123456" fails on 6 decimals,
                    // ".12345" (6 characters) passes and ".123456" (7) fails. With comma grouping,
                    // "1,234,567" is 9 characters and fails the no-separator branch.
                    if(!s.toString().isEmpty()) {
                        // At most 7 integer digits and 5 decimal places
                        int decimalPosition = s.toString().indexOf(decimalSeparator);
                        if(decimalPosition > 0) {
                            if(s.toString().substring(0, decimalPosition).length() > 7
                                    || s.toString().substring(decimalPosition + 1).length() > 5){
                                fitConstraintLocal = false;
                            } else {
                                fitConstraintLocal = true;
                            }
                        }else if(decimalPosition == 0){
                            if(s.toString().length() > 6){
                                fitConstraintLocal = false;
                            } else {
                                fitConstraintLocal = true;
                            }
                        } else{
                            if(s.toString().length() > 7){
                                fitConstraintLocal = false;
                            } else {
                                fitConstraintLocal = true;
                            }
                        }

                        String weightString = weightEditText.getText().toString() ;
                        // A negative parsed value also fails the check; an exception thrown by
                        // this parse, or by anything else in the try block, is handled by the
                        // catch below.
                        double weight = MdmDataUtil.extractNumericValueFromFormattedEditText(weightString, ((MdmSwipeViewScanActivity) mCallback).getIntegerPreferences("numeric_format_type", 0));
                        if (weight < 0.0)
                        {
                            fitConstraintLocal = false;
                        }

                        // On failure the error is set and the last character of the text is
                        // deleted, which is the newest one when typing at the end. The deletion
                        // changes the text while this watcher is still attached, so its callbacks
                        // run again on the shorter text. Unlike the catch branch, this path does
                        // not block swiping or disable the other fields.
                        if(!fitConstraintLocal){
                            txt1.setError(getString(R.string.invalid_weight)) ;
                            int offset = txt1.getText().length();
                            txt1.getText().delete(offset-1, offset);

                        }
                        else
                        {
                            txt1.setError(null);
                            ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true) ;
                            view.findViewById(R.id.jobEditText).setEnabled(true);
                            view.findViewById(R.id.referenceEditText).setEnabled(true);
                            view.findViewById(R.id.commentsEditText).setEnabled(true);
                        }
                    } else {
                        // An empty field is valid; it is saved as 0.0 when focus leaves the field.
                        txt1.setError(null);
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true) ;
                        view.findViewById(R.id.jobEditText).setEnabled(true);
                        view.findViewById(R.id.referenceEditText).setEnabled(true);
                        view.findViewById(R.id.commentsEditText).setEnabled(true);
                    }
                }
                catch(Exception ex)
                {
                    txt1.setError(getString(R.string.invalid_weight));
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);
                    view.findViewById(R.id.jobEditText).setEnabled(false);
                    view.findViewById(R.id.referenceEditText).setEnabled(false);
                    view.findViewById(R.id.commentsEditText).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditText txt1 = view.findViewById(R.id.weightEditText);

                // Reformat without retriggering this watcher
                txt1.removeTextChangedListener(this);

                try {
                    int inilen, endlen;
                    inilen = txt1.getText().length();

                    String vStr = s.toString();
                    // Group separators are stripped before parsing, so the formatter puts them
                    // back in the right places. With comma grouping and a period separator, typing
                    // "1234" parses to 1234 and dfnd shows "1,234".
                    vStr = vStr.replace(String.valueOf(groupSeparator), "");
                    // An empty or unparseable string throws ParseException here, which is caught
                    // below; the text is then left as typed.
                    Number n = df.parse(vStr);
                    int cp = txt1.getSelectionStart();
                    if (hasFractionalPart)
                    {
                        // Minimum fraction digits equal the number of typed decimals, so trailing
                        // zeros stay: "12.50" has length 5 and the separator at index 2, giving 5
                        // - 2 - 1 = 2, so the text stays "12.50".
                        df.setMinimumFractionDigits(vStr.length() - vStr.indexOf(decimalSeparator) - 1);
                        txt1.setText(df.format(n));
                    }
                    else
                    {
                        txt1.setText(dfnd.format(n));
                    }
                    endlen = txt1.getText().length();
                    // The cursor is shifted by the change in length from added or removed
                    // separators: typing the fourth digit of "1234" at position 4 gives "1,234"
                    // (length 4 to 5), so the selection moves to 5, after the digit.
                    int sel = (cp + (endlen - inilen));
                    // A position outside 1 to the text length falls back to just before the last
                    // character.
                    if (sel > 0 && sel <= txt1.getText().length())
                    {
                        txt1.setSelection(sel);
                    }
                    else
                    {
                        txt1.setSelection(txt1.getText().length() - 1);
                    }
                } catch (NumberFormatException nfe) {
                } catch (ParseException e) {
                }

                txt1.addTextChangedListener(this);
            }
        });

        // Unlike the job and reference fields, this listener has no first-time flag, so every
        // focus loss with no error saves the weight.
        weightEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                /* When focus is lost check that the text field
                 * has valid values. */
                if (hasFocus) {
                    ((MdmSwipeViewScanActivity) mCallback).decodedData = (EditText) view;
                } else {
                    UI: if (((EditText)view).getError() == null) {
                        MdmSwipeViewScanActivity mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) mCallback;
                        // The error is checked again through the root view, on the same weight
                        // field, before saving.
                        if (mdmSwipeViewScanActivity.currentStopVo != null && ((EditText) MdmAdditionalInfoFragment.this.view.findViewById(R.id.weightEditText)).getError() == null) {
                            String weightString = ((EditText) MdmAdditionalInfoFragment.this.view.findViewById(R.id.weightEditText)).getText().toString();
                            if (weightString.isEmpty()) {
                                weightString = "0.0";
                            }
                            // The displayed text is turned back into a number using the current
                            // numeric format preference, so separators and grouping typed or added
                            // by the watcher are read the same way they were written.
                            double weight = MdmDataUtil.extractNumericValueFromFormattedEditText(weightString, mdmSwipeViewScanActivity.getIntegerPreferences("numeric_format_type", 0));
                            ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                            mdmSwipeViewScanActivity.currentStopVo.setWeight(weight);
                            mdmSwipeViewScanActivity.updateStop(mdmSwipeViewScanActivity.currentStopVo);
                        }
                        break UI;
                    }
                    view.requestFocus();
                }
            }
        });

        weightEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        ((keyEvent != null) &&
                                (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                                (keyEvent.getAction() == KeyEvent.ACTION_UP))) {
                    // Besides keeping focus and blocking swiping like the other fields, an invalid
                    // weight also shows the invalid-weight message through the activity.
                    if (view.getError() != null) {
                        /*
                         * Inform the user of invalid data, block swiping
                         * and consume the action event.
                         */

                        view.requestFocus();
                        ((EditText) view).selectAll();
                        ((MdmSwipeViewScanActivity) mCallback).showErrorMessage(getString(R.string.invalid_weight));
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);

                        return true;
                    }
                    else
                    {
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true) ;
                    }

                }
                /* The action is not consumed unless the field has an error */
                return false;
            }
        });



        // Comments

        commentsEditText.addTextChangedListener(new TextWatcher() {
            // After every change, web, email, phone and map text in the comments is turned into
            // link spans in the field itself.
            public void afterTextChanged(Editable s) {
                Linkify.addLinks(commentsEditText, Linkify.ALL);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                TextView textView = view.findViewById(R.id.commentsLabelTextView) ;
                if (s.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                }
                else
                {
                    textView.setVisibility(View.INVISIBLE);
                }
                // Limit of 255, matching the comments input filter; breaking it blocks swiping and
                // disables the other three fields.
                if (s.length() > 255) {
                    EditText txt1 = view.findViewById(R.id.commentsEditText);
                    txt1.setError(getString(R.string.entry_exceeds_max_field_length));
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);
                    view.findViewById(R.id.jobEditText).setEnabled(false);
                    view.findViewById(R.id.referenceEditText).setEnabled(false);
                    view.findViewById(R.id.weightEditText).setEnabled(false);
                }
                else {
                    EditText txt1 = view.findViewById(R.id.commentsEditText);
                    txt1.setError(null);
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                    view.findViewById(R.id.jobEditText).setEnabled(true);
                    view.findViewById(R.id.referenceEditText).setEnabled(true);
                    view.findViewById(R.id.weightEditText).setEnabled(true);
                }
            }
        });

        commentsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                /* When focus is lost check that the text field
                 * has valid values. */
                if (hasFocus) {
                    ((MdmSwipeViewScanActivity) mCallback).decodedData = (EditText) view;
                } else {
                    // A non-empty comment not already ending in a space gets one appended before
                    // saving, so the stored text ends with a single such space. The setText also
                    // runs the comments watcher again.
                    UI: if (((EditText) view).getError() == null) {
                        if(!commentsEditText.getText().toString().isEmpty()
                                && !commentsEditText.getText().toString().endsWith(" ")) {
                            // This setText runs before the save below, so the stored comment
                            // includes the added space.
                            commentsEditText.setText(commentsEditText.getText().toString() + " ");
                        }
                        MdmSwipeViewScanActivity mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) mCallback;
                        if (mdmSwipeViewScanActivity.currentStopVo != null) {
                            // The view here is the comments field itself, so the text read already
                            // has the added space.
                            mdmSwipeViewScanActivity.currentStopVo.setComments(((EditText) view).getText().toString());
                            mdmSwipeViewScanActivity.updateStop(mdmSwipeViewScanActivity.currentStopVo);
                        }
                        break UI;
                    }
                    view.requestFocus();
                }
            }
        });

        commentsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // The errors of all four fields are gathered so the signature screen opens only
                // when every field is valid.
                CharSequence textfield1_error = ((EditText)MdmAdditionalInfoFragment.this.view.findViewById(R.id.jobEditText)).getError() ;
                CharSequence textfield2_error = ((EditText)MdmAdditionalInfoFragment.this.view.findViewById(R.id.referenceEditText)).getError() ;
                CharSequence textfield3_error = ((EditText)MdmAdditionalInfoFragment.this.view.findViewById(R.id.weightEditText)).getError() ;
                CharSequence textfield4_error = ((EditText)MdmAdditionalInfoFragment.this.view.findViewById(R.id.commentsEditText)).getError() ;


                // Go to the signature screen only when no field has an error
                if (textfield1_error == null && textfield2_error == null && textfield3_error == null && textfield4_error == null && (actionId == EditorInfo.IME_ACTION_GO ||
                        ((keyEvent != null) &&
                                (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                                (keyEvent.getAction() == KeyEvent.ACTION_UP)))) {

                    ((MdmSwipeViewScanActivity) mCallback).showSignatureScreen();
                }
                // The event is always consumed, even when nothing happens, so NEXT and any other
                // action on this field never go on to default handling such as moving focus.
                return true;
            }
        });

    }
}
