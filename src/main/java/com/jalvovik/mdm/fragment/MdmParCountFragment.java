package com.jalvovik.mdm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.adapter.MdmParCountPackageListAdapter;
import com.jalvovik.mdm.db.MdmParCountDao;
import com.jalvovik.mdm.db.vo.MdmParCountVo;

import java.util.ArrayList;

/**
 * Simple {@link Fragment} subclass.
 *
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener}
 * interface to handle interaction events.
 * Use the {@link MdmParCountFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MdmParCountFragment extends Fragment
{
    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "param1";

    private String mParam1;

    private OnFragmentInteractionListener mCallback;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private View view;

    public MdmParCountFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Initialization parameter.
     * @return A new instance of fragment MdmParCountFragment.
     */
    public static MdmParCountFragment newInstance(String param1)
    {
        MdmParCountFragment fragment = new MdmParCountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mdm_par_count, container, false);
        // view must be assigned before setupEncodedData, which reads the field. Both calls rely on
        // mCallback having been set in onAttach.
        setupEncodedData();
        buildRecyclerView(view);
        return view;
    }

    private void setupEncodedData()
    {
        final EditText itemLabelEditText = ((EditText) view.findViewById(R.id.itemLabelEditText));

        // Typed and scanned labels are upper-cased; duplicate checks in processScan also ignore
        // case.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.AllCaps();
        itemLabelEditText.setFilters(filters);

        // The host's decodedData is kept pointing at whichever input has focus. It starts at the
        // label field.
        itemLabelEditText.requestFocus();
        ((MdmSwipeViewScanActivity) mCallback).decodedData = itemLabelEditText;

        itemLabelEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasfocus)
            {
                if (hasfocus)
                {
                    ((MdmSwipeViewScanActivity) mCallback).decodedData = (EditText) v;
                }
            }
        });

        // Add on text change listener to item label edit text
        itemLabelEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Make the label visible
                TextView labelTextView = (TextView) view.findViewById(R.id.itemLabelTextView);

                // INVISIBLE rather than GONE keeps the label's space, so the fields do not shift
                // as text appears.
                if (s.length() > 0)
                {
                    labelTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    labelTextView.setVisibility(View.INVISIBLE);
                }

                // Check for valid length of text entered
                if (s.length() > 255)
                {
                    // Invalid label size set error and disable swiping
                    ((EditText) view.findViewById(R.id.itemLabelEditText))
                            .setError(getString(R.string.entry_exceeds_max_field_length));
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);
                }
                else
                {
                    // Enable swiping and clear error states
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                    ((EditText) view.findViewById(R.id.itemLabelEditText)).setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        itemLabelEditText.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // && binds tighter than ||, so GO or NEXT alone qualify, while Enter only counts
                // on key-up, so one press does not fire twice.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP)
                {
                    // Move the cursor to the qty edit text
                    view.findViewById(R.id.qtyEditText).requestFocus();
                    ((MdmSwipeViewScanActivity) mCallback).getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    );
                }
                // Every editor action is consumed, including ones not matched above.
                return true;
            }
        });

        final EditText qtyEditText = ((EditText) view.findViewById(R.id.qtyEditText));

        qtyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasfocus)
            {
                if (hasfocus)
                {
                    ((MdmSwipeViewScanActivity) mCallback).decodedData = (EditText) v;
                }

            }
        });

        // Add on text change listener to qty edit text
        qtyEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                TextView labelTextView = (TextView) view.findViewById(R.id.qtyLabelTextView);

                if (s.length() > 0)
                {
                    labelTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    labelTextView.setVisibility(View.INVISIBLE);
                }

                // Check for non-numeric invalid values and values that exceed length
                boolean isUserQtyValid = true;
                try
                {
                    // A point at index 0 falls to the else branch. Examples: "123.456" passes,
                    // "12.3456" fails (4 decimals), "1234567890" fails (10 digits).
                    int decPointInText = s.toString().indexOf(".");
                    if (decPointInText > 0)
                    {
                        String wholePart = s.toString().substring(0, decPointInText);
                        String decimalPart = s.toString().substring(decPointInText + 1);
                        if (wholePart.length() > 9
                                || decimalPart.length() > 3)
                        {
                            isUserQtyValid = false;
                        }
                    }
                    else
                    {
                        // Without an inner point, the whole text, including any sign or leading
                        // point, counts toward the 9-character limit.
                        if (s.toString().length() > 9)
                        {
                            isUserQtyValid = false;
                        }
                    }

                    // Enforce zero limit
                    double userEnteredAmount = Double.valueOf(Double.parseDouble(s.toString()));
                    // Zero passes; negatives such as "-5" fail. Empty text, a lone "." or
                    // non-numbers make parseDouble throw and land in the catch.
                    if (userEnteredAmount < 0)
                    {
                        isUserQtyValid = false;
                    }
                }
                catch (Exception ex)
                {
                    isUserQtyValid = false;
                }

                if (isUserQtyValid)
                {
                    // Enable swiping and clear error states
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                    ((EditText) view.findViewById(R.id.qtyEditText)).setError(null);
                }
                else
                {
                    // Invalid quantity
                    ((EditText) view.findViewById(R.id.qtyEditText))
                            .setError(getString(R.string.invalid_qty));
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // On enter pressed, move the cursor back to the item label edit text
        qtyEditText.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                // Enter only submits when neither field is showing a validation error.
                CharSequence itemLabelErrorState = ((EditText) view.findViewById(R.id.itemLabelEditText)).getError();
                CharSequence qtyErrorState = ((EditText) view.findViewById(R.id.qtyEditText)).getError();
                if (actionId == EditorInfo.IME_ACTION_GO
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP)
                {
                    if( null == itemLabelErrorState
                            && null == qtyErrorState )
                    {
                        String itemLabelText = ((EditText) view.findViewById(R.id.itemLabelEditText)).getText().toString();
                        String qtyText = v.getText().toString();

                        // Handle the alt case where the user scans a single decimal point and an upc+ case
                        // where the user scans something that defaults to zero

                        // Case for when the user input only a decimal point
                        if (qtyText.startsWith("."))
                        {
                            // Add a zero in front of the decimal point
                            qtyText = "0" + qtyText;
                        }
                        else if (qtyText.endsWith("."))
                        {
                            // Add a zero after the decimal point
                            qtyText = qtyText + "0";
                        }
                        else
                        {
                            // Qty without decimal point is present
                            // Case for the user entering leading zeros and no decimal point
                            qtyText = qtyText.replaceFirst("(?<!\\d)0+(?=\\d+)", "");
                        }


                        // Process the new scan
                        processScan(itemLabelText, qtyText);
                        // The strings have already been read, so the fields can be reset. Setting
                        // the quantity to "0" re-runs its watcher, which re-enables swiping.
                        view.findViewById(R.id.itemLabelEditText).requestFocus();
                        v.setText("0");
                        ((EditText) view.findViewById(R.id.itemLabelEditText)).setText("");

                    }


                }
                return true;
            }
        });
    }

    private void buildRecyclerView(View view)
    {
        // Setup the recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.par_count_list_recycler_view);
        // The RecyclerView's size does not depend on its contents.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) mCallback;
        layoutManager = new LinearLayoutManager(activity.getApplicationContext());
        ((LinearLayoutManager) layoutManager).setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // Setup the animations
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //Setup the backend
        MdmParCountDao parCountDao = new MdmParCountDao(activity.getApplicationContext());
        // Every time the view is built, all stored records for the current stop are deleted, so
        // counting starts empty.
        parCountDao.open();
        parCountDao.deleteByStop(activity.currentStop);

        // Start with an empty list for the current stop code
        ArrayList<MdmParCountVo> parCountVoList =
                new ArrayList<MdmParCountVo>();
        // The activity and the adapter start out sharing this same list instance.
        activity.setParCountVoList(parCountVoList);

        adapter = new MdmParCountPackageListAdapter(activity,parCountVoList);

        recyclerView.setAdapter(adapter);
    }

    /**
     * A label that is blank after trimming is ignored. Always returns true.
     */
    private boolean processScan(String itemLabelText, String qtyText)
    {
        boolean returnStatus = true;

        itemLabelText = itemLabelText.trim();

        MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) mCallback;

        if(false == itemLabelText.isEmpty())
        {
            // Determine if an item with the same label is already in the list
            boolean isScannedItemEntryInTable = false;
            // Duplicates are found case-insensitively in the in-memory list. A match is updated
            // rather than inserted.
            for (MdmParCountVo parCountVo : activity.getParCountVoList())
            {
                if (itemLabelText.equalsIgnoreCase(parCountVo.getItemLabel()))
                {
                    isScannedItemEntryInTable = true;
                    break;
                }
            }

            // Package the data for the UI
            MdmParCountVo outputVo = new MdmParCountVo();
            outputVo.setStopCode(activity.currentStop);
            outputVo.setItemLabel(itemLabelText);
            outputVo.setInventoryCount(qtyText);

            // Insert or update package data in the data base for the current stop code
            MdmParCountDao parCountDao = new MdmParCountDao(activity.getApplicationContext());
            parCountDao.open();

            if(true == isScannedItemEntryInTable)
            {
                parCountDao.update(outputVo);
            }
            else
            {
                parCountDao.insert(outputVo);
            }
            // The list is reloaded from the database after each write, so the adapter shows the
            // stored rows.
            activity.setParCountVoList(parCountDao.getAllRecords(activity.currentStop));
            // Set the data and refresh the UI
            ((MdmParCountPackageListAdapter) adapter).setDataset(activity.getParCountVoList());
            adapter.notifyDataSetChanged();
        }
        return returnStatus;
    }

    /**
     * The host must implement OnFragmentInteractionListener. Because mCallback is cast to
     * MdmSwipeViewScanActivity throughout, the host must also be that activity.
     */
    @Override
    public void onAttach(Activity context)
    {
        super.onAttach(context);
        try
        {
            mCallback = (OnFragmentInteractionListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        mCallback = null;
    }
}
