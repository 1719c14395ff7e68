/*
 * Drives a form for creating one reference stop, keeping a single shared MdmReferenceStopVo
 * (refStopVo) in step with ten input fields. onCreate either creates an empty reference stop or
 * loads one by the id in the intent, and only then calls setupInputFields, which pre-fills the
 * fields from refStopVo. Most fields trim their text and persist refStopVo through
 * MdmReferenceStopUtil.updateReferenceStop when they lose focus. The save menu item validates the
 * name and the state/province code, copies every field into refStopVo, and then either assigns a
 * local TEMPSTOP code (demo mode) or sends a CreateStop request on CreateStopTask, whose result
 * handler stores the final code and returns the stop id to MdmStopListActivity. Going back deletes
 * the incomplete reference stop and clears refStopVo.
 */
package com.jalvovik.mdm.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.MdmSimpleCursorAdapter;
import com.jalvovik.mdm.db.vo.MdmReferenceStopVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.service.MdmCreateStopService;
import com.jalvovik.mdm.service.vo.CreateStop;
import com.jalvovik.mdm.service.vo.MdmCreateStopResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmReferenceStopUtil;
import com.jalvovik.mdm.util.MdmStopUtil;
import com.jalvovik.mdm.util.StateProvinceReader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MdmCreateStopActivity extends MdmBaseActivity {
    /**
     * The one reference stop this screen edits. It is set in onCreate before any listener exists,
     * read by every focus and editor listener, by the save path and by CreateStopTask, and set to
     * null in onBackPressed; that is why the listeners test it for null before writing.
     */
    private MdmReferenceStopVo refStopVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the application-wide EXIT_APP flag each time this screen is created.
        MdmApplication.EXIT_APP = false;
        setContentView(R.layout.activity_mdm_create_stop);
        Toolbar toolbar = findViewById(R.id.delivery_toolbar);

        FrameLayout target = findViewById(R.id.targetView);
        // The targetView frame is hidden from the start; nothing else in this class makes it
        // visible again.
        target.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On API 21 and above the toolbar gets top padding equal to getStatusBarHeight(), so its
        // content starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.setPadding(0, this.getStatusBarHeight(), 0, 0);
        }

        // A missing extra yields -1. For example, a launch without EXTRA_REF_STOP_ID creates a
        // fresh empty stop, while a launch with id 42 tries to reload stop 42.
        long refStopId = getIntent().getLongExtra(MdmStopListActivity.EXTRA_REF_STOP_ID, -1);
        if (refStopId == -1) {
            this.createAnEmptyReferenceStop();
        } else {
            this.loadIncompleteRefStopData(refStopId);
        }

        // This must come after refStopVo is assigned, because setupInputFields copies refStopVo
        // into the fields and the listeners it installs write back into the same object.
        this.setupInputFields();
    }

    /**
     * Pre-fills the ten fields and shows the labels of non-blank ones. It then attaches suggestion
     * adapters (name, address 1, state/province), keyboard-action handlers that move focus, label
     * toggles, phone formatting, and focus-loss handlers that trim and persist each value. The
     * stop code field is filled here but gets no listener, so its value reaches refStopVo only
     * through updateReferenceStop on save.
     */
    private void setupInputFields() {
        TextView addressNameLabel = findViewById(R.id.addressNameTextView);
        TextView address1Label = findViewById(R.id.address1TextView);
        TextView address2Label = findViewById(R.id.address2TextView);
        TextView address3Label = findViewById(R.id.address3TextView);
        TextView cityLabel = findViewById(R.id.cityTextView);
        TextView stateProvCodeLabel = findViewById(R.id.stateProvCodeTextView);
        TextView zipPostalCodeLabel = findViewById(R.id.zipPostalCodeTextView);
        TextView phoneLabel = findViewById(R.id.phoneTextView);
        TextView attentionLabel = findViewById(R.id.attentionTextView);

        AutoCompleteTextView stopCodeEditText = findViewById(R.id.stopCodeEditText);
        AutoCompleteTextView addressNameEditText = findViewById(R.id.addressNameEditText);
        AutoCompleteTextView address1EditText = findViewById(R.id.address1EditText);
        EditText address2EditText = findViewById(R.id.address2EditText);
        EditText address3EditText = findViewById(R.id.address3EditText);
        EditText cityEditText = findViewById(R.id.cityEditText);
        AutoCompleteTextView stateProvCodeEditText = findViewById(R.id.stateProvCodeEditText);
        EditText zipPostalCodeEditText = findViewById(R.id.zipPostalCodeEditText);
        EditText phoneEditText = findViewById(R.id.phoneEditText);
        EditText attentionEditText = findViewById(R.id.attentionEditText);

        // When refStopVo is null the fields keep their layout defaults. The label checks below
        // still run on whatever text is present.
        if (this.refStopVo != null) {
            stopCodeEditText.setText(this.refStopVo.getStopCode());
            addressNameEditText.setText(this.refStopVo.getAddressName());
            address1EditText.setText(this.refStopVo.getAddress1());
            address2EditText.setText(this.refStopVo.getAddress2());
            address3EditText.setText(this.refStopVo.getAddress3());
            cityEditText.setText(this.refStopVo.getCity());
            stateProvCodeEditText.setText(this.refStopVo.getStateProvinceCode());
            zipPostalCodeEditText.setText(this.refStopVo.getZipPostalCode());
            phoneEditText.setText(this.refStopVo.getPhone());
            attentionEditText.setText(this.refStopVo.getContact());
        }

        // A label becomes visible only for text that is non-blank after trimming, so a stored
        // value of "  " leaves the label at its layout visibility. The text watchers below use the
        // untrimmed length instead.
        if (!addressNameEditText.getText().toString().trim().isEmpty()) {
            addressNameLabel.setVisibility(View.VISIBLE);
        }

        if (!address1EditText.getText().toString().trim().isEmpty()) {
            address1Label.setVisibility(View.VISIBLE);
        }

        if(!address2EditText.getText().toString().trim().isEmpty()){
            address2Label.setVisibility(View.VISIBLE);
        }

        if(!address3EditText.getText().toString().trim().isEmpty()){
            address3Label.setVisibility(View.VISIBLE);
        }

        if(!cityEditText.getText().toString().trim().isEmpty()){
            cityLabel.setVisibility(View.VISIBLE);
        }

        if(!stateProvCodeEditText.getText().toString().trim().isEmpty()){
            stateProvCodeLabel.setVisibility(View.VISIBLE);
        }

        if(!zipPostalCodeEditText.getText().toString().trim().isEmpty()){
            zipPostalCodeLabel.setVisibility(View.VISIBLE);
        }

        if(!phoneEditText.getText().toString().trim().isEmpty()){
            phoneLabel.setVisibility(View.VISIBLE);
        }

        if(!attentionEditText.getText().toString().trim().isEmpty()){
            attentionLabel.setVisibility(View.VISIBLE);
        }

        // Setup suggestion dropdown for Address Name field.
        SimpleCursorAdapter addressNameAdapter = new MdmSimpleCursorAdapter(this, R.layout.stop_suggestion_view, null,
                new String[] {"address_name"}, new int[] {R.id.addressName}, 0);
        // Suggestions are queried only once the typed text has at least two characters. For
        // example, "M" returns a null cursor and the adapter shows no rows, while "Ma" queries
        // address names containing or matching "Ma" through getAllAddressNamesCursor.
        addressNameAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery (CharSequence constraint) {
                Cursor cursor = null;
                if (constraint != null && constraint.length() > 1) {
                    // Obtain the Cursor containing all Address Name rows
                    cursor = MdmReferenceStopUtil.getAllAddressNamesCursor(getApplicationContext(), constraint.toString());
                }
                return cursor;
            }
        });
        addressNameEditText.setAdapter(addressNameAdapter);
        addressNameEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adb, View view, int pos, long id) {
                // The clicked row is a Cursor positioned at pos; its address_name column replaces
                // the field text. The caret then moves to the end, for example to index 10 for
                // "Main Depot".
                int cidx = ((Cursor)adb.getItemAtPosition(pos)).getColumnIndex("address_name");
                String addressName = ((Cursor)adb.getItemAtPosition(pos)).getString(cidx);

                ((AutoCompleteTextView)findViewById(R.id.addressNameEditText)).setText(addressName);
                ((AutoCompleteTextView)findViewById(R.id.addressNameEditText)).setSelection(addressName.length());
            }
        });

        // Reacts to the IME Next action or to an Enter key release. Returning true always consumes
        // the event, so focus moves to address 1 only when the name is non-blank; a blank name
        // gets an error and keeps focus.
        addressNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    String addressName = ((EditText)v).getText().toString().trim();
                    if (addressName.isEmpty()) {
                        v.setError(getString(R.string.stop_name_require));
                    } else {
                        v.setError(null);
                        findViewById(R.id.address1EditText).requestFocus();
                    }
                }
                return true;
            }
        });

        // On focus loss a blank name only gets an error and is not persisted. Otherwise the
        // trimmed text is written back, which re-runs the text watcher, and is then stored in
        // refStopVo and saved.
        addressNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    EditText addressNameEditText = (EditText) view;
                    String addressName = addressNameEditText.getText().toString().trim();
                    if (addressName.isEmpty()) {
                        addressNameEditText.setError(getString(R.string.stop_name_require));
                    } else if (refStopVo != null) {
                        addressNameEditText.setText(addressName);
                        refStopVo.setAddressName(addressName);
                        MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), refStopVo);
                    }
                }
            }
        });

        // Shows the floating label while the field has any characters, spaces included. When the
        // field is empty the label becomes INVISIBLE rather than GONE, so the layout keeps its
        // space.
        addressNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                View addressNameLabel = findViewById(R.id.addressNameTextView);
                if(charSequence.length() > 0){
                    addressNameLabel.setVisibility(View.VISIBLE);
                }else{
                    addressNameLabel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Setup suggestion dropdown for Address 1 field.
        SimpleCursorAdapter address1Adapter = new MdmSimpleCursorAdapter(this, R.layout.stop_suggestion_view, null,
                new String[] {"address1"}, new int[] {R.id.address1}, 0);
        // Uses the same two-character threshold as the name field, querying getAllAddressOneCursor
        // with the typed text.
        address1Adapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery (CharSequence constraint) {
                Cursor cursor = null;
                if (constraint != null && constraint.length() > 1) {
                    // Obtain the Cursor containing all Address 1 rows
                    cursor = MdmReferenceStopUtil.getAllAddressOneCursor(getApplicationContext(), constraint.toString());
                }
                return cursor;
            }
        });
        address1EditText.setAdapter(address1Adapter);
        address1EditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adb, View view, int pos, long id) {
                // Reads the address1 column of the clicked cursor row, sets it as the text and
                // puts the caret after its last character.
                int cidx = ((Cursor)adb.getItemAtPosition(pos)).getColumnIndex("address1");
                String address1 = ((Cursor)adb.getItemAtPosition(pos)).getString(cidx);

                ((AutoCompleteTextView)findViewById(R.id.address1EditText)).setText(address1);
                ((AutoCompleteTextView)findViewById(R.id.address1EditText)).setSelection(address1.length());
            }
        });

        // Next or Enter moves focus to address 2 with no validation, because address 1 may be
        // blank. Returning true consumes the event.
        address1EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    findViewById(R.id.address2EditText).requestFocus();
                }
                return true;
            }
        });

        // Unlike the name field, a blank address 1 is still persisted, as an empty string. Nothing
        // is written when refStopVo is null.
        address1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                if (!focused && refStopVo != null) {
                    EditText address1EditText = (EditText) view;
                    String address1 = address1EditText.getText().toString().trim();
                    address1EditText.setText(address1);

                    refStopVo.setAddress1(address1);
                    MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), refStopVo);
                }
            }
        });

        address1EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                View address1Label = findViewById(R.id.address1TextView);
                if(charSequence.length() > 0){
                    address1Label.setVisibility(View.VISIBLE);
                }else{
                    address1Label.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Address 2 has no editor-action handler. On focus loss it trims, writes back and persists
        // the same way as address 1.
        address2EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused){
                if (!focused && refStopVo != null) {
                    EditText address2EditText = (EditText) view;
                    String address2 = address2EditText.getText().toString().trim();
                    address2EditText.setText(address2);

                    refStopVo.setAddress2(address2);
                    MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), refStopVo);
                }
            }
        });

        address2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                View address2Label = findViewById(R.id.address2TextView);
                if(charSequence.length() > 0){
                    address2Label.setVisibility(View.VISIBLE);
                }else{
                    address2Label.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Address 3 is trimmed and persisted on focus loss, including when it is empty.
        address3EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused){
                if (!focused && refStopVo != null) {
                    EditText address3EditText = (EditText) view;
                    String address3 = address3EditText.getText().toString().trim();
                    address3EditText.setText(address3);

                    refStopVo.setAddress3(address3);
                    MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), refStopVo);
                }
            }
        });

        address3EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                View address3Label = findViewById(R.id.address3TextView);
                if(charSequence.length() > 0){
                    address3Label.setVisibility(View.VISIBLE);
                }else{
                    address3Label.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // City is trimmed and persisted on focus loss; no list or format check applies to it.
        cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused){
                if (!focused && refStopVo != null) {
                    EditText cityEditText = (EditText) view;
                    String city = cityEditText.getText().toString().trim();
                    cityEditText.setText(city);

                    refStopVo.setCity(city);
                    MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), refStopVo);
                }
            }
        });

        cityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                View cityLabel = findViewById(R.id.cityTextView);
                if(charSequence.length() > 0){
                    cityLabel.setVisibility(View.VISIBLE);
                }else{
                    cityLabel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Setup dropdown list for State Prov Code field.
        stateProvCodeEditText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        // The valid code list is read once and captured by both listeners below. contains() is an
        // exact, case-sensitive match. The AllCaps filter set just above uppercases typed input,
        // so typing "on" stores "ON", and that is the text the list is checked against.
        final ArrayList<String> stateProvCodeList = StateProvinceReader.getStateProvCodeList(getApplicationContext());
        Object[] stateProvCodeArr = stateProvCodeList.toArray();
        // The suggestions come straight from the same list through a plain ArrayAdapter using the
        // platform simple_list_item_1 row layout.
        ArrayAdapter<Object> stateProvCodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stateProvCodeArr);
        stateProvCodeEditText.setAdapter(stateProvCodeAdapter);
        // On Next or Enter, an empty code is accepted and a code missing from the list gets an
        // error and keeps focus. For example, "ZZ" is flagged if absent from the list, while ""
        // clears the error and moves to the zip field.
        stateProvCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    String stateProvCode = ((EditText)v).getText().toString().trim();
                    if (!stateProvCode.isEmpty() && !stateProvCodeList.contains(stateProvCode)) {
                        v.setError(getString(R.string.state_prov_code_invalid));
                    } else {
                        v.setError(null);
                        findViewById(R.id.zipPostalCodeEditText).requestFocus();
                    }
                }
                return true;
            }
        });
        // On focus loss an invalid code keeps its error and is not persisted;
        // onOptionsItemSelected later reads that error through getError(). A valid or empty code
        // has its error cleared and is persisted, but only when refStopVo is non-null.
        stateProvCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    EditText stateProvCodeEditText = (EditText) view;
                    String stateProvCode = stateProvCodeEditText.getText().toString().trim();
                    if (!stateProvCode.isEmpty() && !stateProvCodeList.contains(stateProvCode)) {
                        stateProvCodeEditText.setError(getString(R.string.state_prov_code_invalid));
                    } else if (refStopVo != null) {
                        stateProvCodeEditText.setError(null);

                        stateProvCodeEditText.setText(stateProvCode);
                        refStopVo.setStateProvinceCode(stateProvCode);
                        MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), refStopVo);
                    }
                }
            }
        });
        // Toggles the state/province label on untrimmed length, like the other fields.
        stateProvCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                View stateProvCodeLabel = findViewById(R.id.stateProvCodeTextView);
                if(charSequence.length() > 0){
                    stateProvCodeLabel.setVisibility(View.VISIBLE);
                }else{
                    stateProvCodeLabel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Next or Enter moves focus to the phone field without checking the zip/postal format.
        zipPostalCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    findViewById(R.id.phoneEditText).requestFocus();
                }
                return true;
            }
        });
        // The zip/postal code is trimmed, written back and persisted on focus loss.
        zipPostalCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                if (!focused && refStopVo != null) {
                    EditText zipPostalCodeEditText = (EditText) view;
                    String zipPostalCode = zipPostalCodeEditText.getText().toString().trim();
                    zipPostalCodeEditText.setText(zipPostalCode);

                    refStopVo.setZipPostalCode(zipPostalCode);
                    MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), refStopVo);
                }
            }
        });

        zipPostalCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                View zipPostalCodeLabel = findViewById(R.id.zipPostalCodeTextView);
                if(charSequence.length() > 0){
                    zipPostalCodeLabel.setVisibility(View.VISIBLE);
                }else{
                    zipPostalCodeLabel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The value persisted here is the text after the watcher below has formatted it, so the
        // stored phone can contain separators added by PhoneNumberUtils.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused){
                if (!focused && refStopVo != null) {
                    EditText phoneEditText = (EditText) view;
                    String phone = phoneEditText.getText().toString().trim();
                    phoneEditText.setText(phone);

                    refStopVo.setPhone(phone);
                    MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), refStopVo);
                }
            }
        });

        // Besides the label toggle, this watcher rewrites every edit into formatted phone form in
        // afterTextChanged.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                View phoneLabel = findViewById(R.id.phoneTextView);
                if(charSequence.length() > 0){
                    phoneLabel.setVisibility(View.VISIBLE);
                }else{
                    phoneLabel.setVisibility(View.INVISIBLE);
                }
            }

            // Formats the current text with PhoneNumberUtils, using the country "US" from
            // Locale.US on API 21 and above. For example, "4155550123" becomes "(415) 555-0123". A
            // null result means the number could not be formatted, and the raw text is kept.
            @Override
            public void afterTextChanged(Editable editable) {
                String phoneStr = editable.toString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String formattedStr = PhoneNumberUtils.formatNumber(phoneStr, Locale.US.getCountry());
                    phoneStr = (formattedStr != null)? formattedStr:phoneStr;
                } else {
                    String formattedStr = PhoneNumberUtils.formatNumber(phoneStr);
                    phoneStr = (formattedStr != null)? formattedStr:phoneStr;
                }

                // Detach while rewriting the text so the formatting does not retrigger itself
                ((EditText)findViewById(R.id.phoneEditText)).removeTextChangedListener(this);
                ((EditText)findViewById(R.id.phoneEditText)).setText(phoneStr);
                ((EditText)findViewById(R.id.phoneEditText)).setSelection(phoneStr.length());
                ((EditText)findViewById(R.id.phoneEditText)).addTextChangedListener(this);
            }
        });

        // Attention is trimmed and persisted into refStopVo's contact on focus loss.
        attentionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                if (!focused && refStopVo != null) {
                    EditText attentionEditText = (EditText) view;
                    String attention = attentionEditText.getText().toString().trim();
                    attentionEditText.setText(attention);

                    refStopVo.setContact(attention);
                    MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), refStopVo);
                }
            }
        });

        // The last field responds to Done rather than Next, and it persists the contact right away
        // because pressing Done may not move focus, so the focus-loss save above would not run.
        // Returning true skips the editor's default handling of the action.
        attentionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    if (refStopVo != null) {
                        String attention = ((EditText) v).getText().toString().trim();
                        v.setText(attention);

                        refStopVo.setContact(attention);
                        MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), refStopVo);
                    }
                }
                return true;
            }
        });

        // Label toggle for the attention field, driven by untrimmed length like the others.
        attentionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                View attentionLabel = findViewById(R.id.attentionTextView);
                if(charSequence.length() > 0){
                    attentionLabel.setVisibility(View.VISIBLE);
                }else{
                    attentionLabel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Runs whenever the menu is prepared and forces the save item to be visible, shown on the
     * action bar at all times, and drawn with the accept icon, whatever the menu resource
     * declares.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.action_save);
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveItem.setVisible(true);
        saveItem.setIcon(R.drawable.ic_action_accept);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the create-stop menu and hides the logo and home icon on the action bar. Returning
     * true lets the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_mdm_create_stop, menu);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        return true;
    }

    /**
     * The save item validates, copies the form and submits. The home item runs onBackPressed and
     * then falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_save) {
            AutoCompleteTextView addressNameEditText = findViewById(R.id.addressNameEditText);
            String addressName = addressNameEditText.getText().toString().trim();

            AutoCompleteTextView stateProvCodeEditText = findViewById(R.id.stateProvCodeEditText);
            String stateProvCode = stateProvCodeEditText.getText().toString().trim();
            // The code is checked again here because tapping save while the field still has focus
            // means its focus-loss check has not run yet.
            if (!stateProvCode.isEmpty() && !StateProvinceReader.getStateProvCodeList(getApplicationContext()).contains(stateProvCode)) {
                stateProvCodeEditText.setError(getString(R.string.state_prov_code_invalid));
            }
            // Checking getError() also catches an error left by the earlier focus or editor
            // checks. The state/province code is checked before the name, so when both are bad
            // only the code message is shown and focus goes to that field.
            if (stateProvCodeEditText.getError() != null) {
                this.showErrorMessage(getString(R.string.state_prov_code_invalid));
                stateProvCodeEditText.requestFocus();
                return false;
            }

            // A blank name stops the save. Returning false reports the item as not handled.
            if (addressName.isEmpty()) {
                this.showErrorMessage(getString(R.string.stop_name_require));
                addressNameEditText.requestFocus();
                return false;
            }

            // Every field is copied into refStopVo first, because both the demo path and the
            // request builder read refStopVo instead of the views.
            updateReferenceStop();

            if (isDemoMode()) {
                saveDataForDemoMode();
            } else {
                // The request is built from the updated refStopVo together with the user name and
                // session id held statically on MdmApplication.
                CreateStop createStopSoap = MdmDataUtil.buildCreateStopSoapObject(refStopVo, MdmApplication.userName, MdmApplication.sessionId);
                // The task holds the activity only weakly, so a finished or destroyed screen is
                // not kept alive by the pending request.
                new CreateStopTask(this).execute(createStopSoap);
            }
            return true;
        } else if (itemId == android.R.id.home) {
            // Runs onBackPressed, which deletes the incomplete reference stop before the screen
            // closes.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads all ten fields, trims them, and overwrites the matching refStopVo properties, stop
     * code included, since that field has no listener of its own. The whole object is then
     * persisted in one call. When refStopVo is null nothing is read into it or saved.
     */
    private void updateReferenceStop() {
        AutoCompleteTextView stopCodeEditText = findViewById(R.id.stopCodeEditText);
        AutoCompleteTextView addressNameEditText = findViewById(R.id.addressNameEditText);
        AutoCompleteTextView address1EditText = findViewById(R.id.address1EditText);
        EditText address2EditText = findViewById(R.id.address2EditText);
        EditText address3EditText = findViewById(R.id.address3EditText);
        EditText cityEditText = findViewById(R.id.cityEditText);
        AutoCompleteTextView stateProvCodeEditText = findViewById(R.id.stateProvCodeEditText);
        EditText zipPostalCodeEditText = findViewById(R.id.zipPostalCodeEditText);
        EditText phoneEditText = findViewById(R.id.phoneEditText);
        EditText attentionEditText = findViewById(R.id.attentionEditText);

        String stopCode = stopCodeEditText.getText().toString().trim();
        String addressName = addressNameEditText.getText().toString().trim();
        String address1 = address1EditText.getText().toString().trim();
        String address2 = address2EditText.getText().toString().trim();
        String address3 = address3EditText.getText().toString().trim();
        String city = cityEditText.getText().toString().trim();
        String stateProvCode = stateProvCodeEditText.getText().toString().trim();
        String zipPostalCode = zipPostalCodeEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        String attention = attentionEditText.getText().toString().trim();

        if (this.refStopVo != null) {
            this.refStopVo.setStopCode(stopCode);
            this.refStopVo.setAddressName(addressName);
            this.refStopVo.setAddress1(address1);
            this.refStopVo.setAddress2(address2);
            this.refStopVo.setAddress3(address3);
            this.refStopVo.setCity(city);
            this.refStopVo.setStateProvinceCode(stateProvCode);
            this.refStopVo.setZipPostalCode(zipPostalCode);
            this.refStopVo.setPhone(phone);
            this.refStopVo.setContact(attention);
            MdmReferenceStopUtil.updateReferenceStop(this.getApplicationContext(), this.refStopVo);
        }
    }

    /**
     * Starts a new reference stop with additional info and signature both required (1) and the
     * staging flag as the string "0". refStopVo is then replaced by the object createReferenceStop
     * returns, and that object's serial id is what the TEMPSTOP codes are built from later.
     */
    private void createAnEmptyReferenceStop() {
        this.refStopVo = new MdmReferenceStopVo();
        this.refStopVo.setAdditionalInfoRequired(1);
        this.refStopVo.setSignatureRequired(1);
        this.refStopVo.setIsStagingStop("0");

        this.refStopVo = MdmReferenceStopUtil.createReferenceStop(getApplicationContext(), this.refStopVo);
    }

    /**
     * Loads a stored reference stop by its id to resume editing it.
     */
    private void loadIncompleteRefStopData(long refStopId) {
        // When no stored stop has this id, a new empty reference stop is created instead, so
        // refStopVo is set before the fields are filled and saved.
        this.refStopVo = MdmReferenceStopUtil.getReferenceStopById(getApplicationContext(), refStopId);
        if (this.refStopVo == null) {
            this.createAnEmptyReferenceStop();
        }
    }

    /**
     * Deletes the reference stop that getIncompleteReferenceStop returns, which is looked up again
     * rather than taken from refStopVo. Setting refStopVo to null before the screen closes makes
     * any focus-loss listener that fires during teardown skip its write.
     */
    @Override
    public void onBackPressed() {
        MdmReferenceStopVo incompleteRefStopVo = MdmReferenceStopUtil.getIncompleteReferenceStop(getApplicationContext());
        MdmReferenceStopUtil.deleteReferenceStop(getApplicationContext(), incompleteRefStopVo);

        this.refStopVo = null;
        super.onBackPressed();
    }

    private void saveDataForDemoMode() {
        // Demo mode assigns a local code and timestamp instead of calling the service. For
        // example, serial id 42 yields the stop code "TEMPSTOP42", and modifiedOn is the current
        // local time in yyyy-MM-dd HH:mm:ss form.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String stopCode = "TEMPSTOP" + refStopVo.getSerialId();
        String modifiedOn = sdf.format(Calendar.getInstance().getTime());

        refStopVo.setStopCode(stopCode);
        refStopVo.setModifiedOn(modifiedOn);
        // The final true sits in the same position where CreateStopTask passes isStagingStop, so a
        // demo save is stored with that flag set, as a successful service call would be.
        MdmReferenceStopUtil.updateReferenceStop(this.getApplicationContext(),
                refStopVo.getSerialId(), stopCode, modifiedOn, true);

        long refStopId = refStopVo.getSerialId();

        // Returns the reference stop serial id to the caller under EXTRA_REF_STOP_ID with
        // RESULT_OK, then closes the screen.
        Intent intent = new Intent(this.getApplicationContext(), MdmStopListActivity.class);
        intent.putExtra(MdmStopListActivity.EXTRA_REF_STOP_ID, refStopId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Sends one CreateStop request off the main thread and applies the response to the activity's
     * refStopVo. The activity is held in a WeakReference; onPostExecute does nothing at all if the
     * activity has been collected.
     */
    private static class CreateStopTask extends AsyncTask<CreateStop, Void, MdmCreateStopResponse> {
        private final WeakReference<MdmCreateStopActivity> activityRef;

        CreateStopTask(MdmCreateStopActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            // Shows the processing spinner on the main thread before doInBackground starts;
            // onPostExecute dismisses it.
            this.activityRef.get().showSpinnerDialog(this.activityRef.get().getString(R.string.msg_processing));
        }

        @Override
        protected void onPostExecute(MdmCreateStopResponse response) {
            // Every step below runs only when the activity is still reachable. The spinner is
            // dismissed before any message is shown.
            if (this.activityRef != null && this.activityRef.get() != null) {
                this.activityRef.get().dismissSpinnerDialog();

                // Both codes start as the temporary TEMPSTOP code for this serial id.
                // previousStopCode keeps that value so the matching stop row can still be found
                // after stopCode is replaced by the code the server returns.
                String previousStopCode = "TEMPSTOP" + this.activityRef.get().refStopVo.getSerialId();

                String stopCode = "TEMPSTOP" + this.activityRef.get().refStopVo.getSerialId();
                // The staging flag becomes true only on a SUCCESS status. Any other outcome leaves
                // the temporary code and false.
                boolean isStagingStop = false;
                // The branches are tried in order: success; credential or invalid-token errors; an
                // application error carrying at least one message, which shows the first; and any
                // other non-success status with a non-empty description. A null response or null
                // status, as doInBackground returns in demo mode, matches none of them and shows
                // no message.
                if (response != null && response.getStatus() != null
                        && MdmResponse.SUCCESS.equals(response.getStatus().getCode())
                        ) {
                    stopCode = response.getCreateStopResults().getStopCode();
                    isStagingStop = true;
                } else if (response != null && response.getStatus() != null
                        && (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) ||
                        MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode()))
                        ) {

                    // getAccount() supplies the account whose type decides whether it is removed,
                    // only reported, or replaced through a new token request.
                    Account acct = this.activityRef.get().getAccount();
                    if (acct != null) {
                        // The account is removed only when its type is "com.jalvovik.mdm.auth". Any
                        // other type just gets a message, and with no account at all a token
                        // request with account creation is started.
                        if (acct.type.equals("com.jalvovik.mdm.auth")) {
                            this.activityRef.get().removeAccount(acct);

                            this.activityRef.get().showInfo(this.activityRef.get().getString(R.string.session_expired) + " "
                                    + this.activityRef.get().getString(R.string.select_remove_acct_action_log_again), true);
                        } else {
                            this.activityRef.get().showInfo(this.activityRef.get().getString(R.string.account_type_incorrect), true);
                        }
                    } else {
                        this.activityRef.get().showInfo(this.activityRef.get().getString(R.string.no_accounts), true);
                        // Requests a token of type "Full access" for the same account type string
                        // checked above, creating the account if needed.
                        this.activityRef.get().getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth", "Full access");
                    }
                }  else if (response != null && response.getStatus() != null
                        && MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())
                        && response.getMessages() != null && response.getMessages().size() > 0
                        ) {

                    // Shows only the first message from the response list; any further messages
                    // are not displayed.
                    this.activityRef.get().showInfo(response.getMessages().get(0), true);
                } else if (response != null && response.getStatus() != null
                        && !MdmResponse.SUCCESS.equals(response.getStatus().getCode())
                        && response.getStatus().getDescription() != null && !response.getStatus().getDescription().isEmpty()
                        ) {

                    // Falls back to the status description for any other failing code, as long as
                    // the description is non-empty.
                    this.activityRef.get().showInfo(response.getStatus().getDescription(), true);
                }

                // This update runs after every outcome, failures included. A failed call therefore
                // still saves the TEMPSTOP code, the latest modifiedOn from getLatestModifiedOn,
                // and a false staging flag.
                String modifiedOn = MdmReferenceStopUtil.getLatestModifiedOn(this.activityRef.get());
                this.activityRef.get().refStopVo.setStopCode(stopCode);
                this.activityRef.get().refStopVo.setModifiedOn(modifiedOn);
                MdmReferenceStopUtil.updateReferenceStop(this.activityRef.get(),
                        this.activityRef.get().refStopVo.getSerialId(), stopCode, modifiedOn, isStagingStop);

                // On success, a stop row stored under the temporary code is switched to the new
                // code through its route stop sequence. If no stop has that code, nothing changes.
                if (isStagingStop) {
                    MdmStopVo stopVo = MdmStopUtil.getStopByStopCode(this.activityRef.get(), previousStopCode);
                    if (stopVo != null) {
                        MdmStopUtil.updateStopCodeByRouteStopSeq(this.activityRef.get(), stopVo.getRouteStopSeq(), stopCode);
                    }
                }

                // The screen returns RESULT_OK with the serial id and finishes whether or not the
                // request succeeded, so the caller receives the id in both cases.
                long refStopId = this.activityRef.get().refStopVo.getSerialId();

                Intent intent = new Intent(this.activityRef.get(), MdmStopListActivity.class);
                intent.putExtra(MdmStopListActivity.EXTRA_REF_STOP_ID, refStopId);
                this.activityRef.get().setResult(Activity.RESULT_OK, intent);
                this.activityRef.get().finish();
            }
        }

        @Override
        protected MdmCreateStopResponse doInBackground(CreateStop... params) {
            // Demo mode yields a null response without a network call. onOptionsItemSelected
            // already avoids starting the task in demo mode, so this is a second check.
            if (activityRef.get().isDemoMode()) {
                return null;
            }

            // Only the first CreateStop in params is sent; any further arguments are ignored.
            return new MdmCreateStopService().createStop(params[0]);
        }
    }


}
