/*
 * Builds the form for a server load test run, keeps named copies of the form as a JSON list in
 * string preferences, and launches MdmServerLoadTestActivity with the entered values. onCreate
 * wires up every view: a dropdown of saved names whose selection reloads the fields from the
 * stored list, a No/Yes spinner that enables the two skip-interval fields, text watchers that flag
 * out-of-range numbers while typing, and three buttons for delete, save and start. Save and delete
 * each read the whole list from preferences under "server_load_test_config_object", write it back,
 * and rebuild the dropdown adapter from a sorted list of names. Start first runs
 * isContainsValidationErrors, which marks every invalid field. Only when that returns false does
 * it parse the fields into a new configuration object and put it on the intent.
 */
package com.jalvovik.mdm.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalvovik.mdm.R
import com.jalvovik.mdm.db.MdmServerLoadTestConfigData

import java.lang.reflect.Type

/**
 * Holds no test state of its own beyond the views and one scratch configuration object. Every
 * saved configuration lives only in the preferences JSON, and each handler re-reads that JSON on
 * every click.
 */
class MdmServerLoadTestConfigActivity : MdmBaseActivity() {

    /**
     * Items for the non-compliance spinner. Index 0 is "No" and index 1 is "Yes", so a stored
     * nonComplianceTesting value of 0 or 1 can be passed straight to setSelection, and the save
     * and start handlers map "Yes" back to 1.
     */
    private val isComplianceTest = arrayOf("No", "Yes");
    lateinit var prefixEditText: EditText
    lateinit var numberOfStops: EditText
    lateinit var numberOfPackages: EditText
    lateinit var numberOfVehicles: EditText
    lateinit var numberOfMinutesToRun: EditText
    lateinit var packageScanDelay: EditText
    lateinit var spinnerNonComplianceTesting: Spinner
    lateinit var skipDeliveringEveryPkg: EditText
    lateinit var skipVisitingEveryStop: EditText
    private lateinit var deleteConfig: View
    lateinit var spinnerSavedConfigurations: Spinner
    lateinit var serverConfigSetting: TextView
    private lateinit var btnStartLoadTest: TextView
    private lateinit var btnSaveConfiguration: TextView
    /**
     * Scratch object that isContainsValidationErrors fills field by field as each value passes its
     * range check. Going by the argument order used elsewhere, it starts as 1 stop, 1 package, 1
     * vehicle, 1 minute, 0.1 scan delay, compliance 0, skip intervals 2 and 2, name "Default",
     * prefix "A".
     */
    private val configurationData: MdmServerLoadTestConfigData = MdmServerLoadTestConfigData(1, 1, 1, 1, 0.1, 0, 2, 2, "Default", "A")

    companion object {
        /** The expect MdmServerLoadTestConfigData name passed on the intent extra */
        const val CONFIGURATION_EXTRA = "configuration_extra"

        /** A variable to test the result of our returning activity */
        private const val LOAD_TEST_ACTIVITY = 1
    }

    /**
     * Order matters here: the layout must be set before any findViewById call. The
     * saved-configuration dropdown gets its adapter before the field listeners are attached, but
     * all listeners are in place before the user can touch anything.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_load_test_config)

        // Setup toolbar
        val mainToolbar: Toolbar = findViewById(R.id.main_toolbar) as Toolbar
        // The toolbar must be installed as the support action bar before supportActionBar is read
        // on the next lines, otherwise the non-null assertions would throw.
        setSupportActionBar(mainToolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        // Move toolbar for SDK > Lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mainToolbar.setPadding(0, getStatusBarHeight(), 0, 0)

        // Names of the saved configurations shown in the dropdown
        var savedConfigurationData: MutableList<String> = ArrayList<String>()
        // Starts empty, so with no stored JSON the dropdown is simply empty rather than failing.
        var listdata: ArrayList<MdmServerLoadTestConfigData> = ArrayList<MdmServerLoadTestConfigData>()

        // The whole saved list is one JSON string under this key. Every handler in this class uses
        // the same key, so renaming it in one place orphans the others.
        val currentConfiguration = getStringPreferences("server_load_test_config_object", null)

        if (currentConfiguration != null) {
            // Gson needs a TypeToken here because List's element type is erased at runtime;
            // without it the elements would not deserialize as MdmServerLoadTestConfigData.
            val type: Type = object : TypeToken<List<MdmServerLoadTestConfigData?>?>() {}.type
            listdata = Gson().fromJson(currentConfiguration, type);
            for (config: MdmServerLoadTestConfigData in listdata) {
                // Entries without a name are kept in storage but never appear in the dropdown.
                if (config.savedConfigName != null) {
                    savedConfigurationData.add(config.savedConfigName)
                }
            }
        }
        // Names are shown in natural String order, which is case-sensitive (for example "B" before
        // "a"). Dropdown positions therefore do not match positions in the stored list, so every
        // handler matches configurations by name, never by index.
        savedConfigurationData.sort()

        spinnerSavedConfigurations = findViewById<View>(R.id.configurationDropdown) as Spinner
        // The adapter is built over the sorted name list. Save and delete install a fresh adapter
        // rather than mutating this one.
        val arrayAdapter: ArrayAdapter<String?> = ArrayAdapter<String?>(this, android.R.layout.simple_spinner_dropdown_item, savedConfigurationData)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerSavedConfigurations.setAdapter(arrayAdapter)
        // Selecting a name loads that configuration into the form. The stored JSON is re-read on
        // every selection, so the fields reflect the latest save or delete, not what was loaded in
        // onCreate.
        spinnerSavedConfigurations.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selected: String = parent.getItemAtPosition(position).toString()

                var listdata: ArrayList<MdmServerLoadTestConfigData> = ArrayList<MdmServerLoadTestConfigData>()

                val currentConfiguration = getStringPreferences("server_load_test_config_object", null)

                if (currentConfiguration != null) {
                    val type: Type = object : TypeToken<List<MdmServerLoadTestConfigData?>?>() {}.type
                    listdata = Gson().fromJson(currentConfiguration, type);
                    for (config: MdmServerLoadTestConfigData in listdata) {
                        // Matching is by exact, case-sensitive name. If several entries share the
                        // name, each is applied in turn and the last one wins.
                        if (config.savedConfigName != null && config.savedConfigName.equals(selected)) {
                            prefixEditText = findViewById<View>(R.id.editPrefix) as EditText
                            prefixEditText.setText(config.prefix)
                            // Selecting the whole prefix lets the next keystroke replace it
                            // outright.
                            prefixEditText.selectAll()

                            numberOfStops = findViewById<View>(R.id.editNumberOfStops) as EditText
                            numberOfStops.setText(config.numberOfStops.toString())

                            numberOfPackages = findViewById<View>(R.id.editNumberOfPackages) as EditText
                            numberOfPackages.setText(config.numberOfPackages.toString())

                            numberOfVehicles = findViewById<View>(R.id.editNumberOfVehicles) as EditText
                            numberOfVehicles.setText(config.numberOfVehicles.toString())

                            numberOfMinutesToRun = findViewById<View>(R.id.editNumberOfMinutesToRun) as EditText
                            numberOfMinutesToRun.setText(config.numberOfMinutesToRun.toString())

                            packageScanDelay = findViewById<View>(R.id.editPackageScanDelay) as EditText
                            packageScanDelay.setText(config.packageScanDelay.toString())

                            spinnerNonComplianceTesting = findViewById<View>(R.id.spinnerNonComplianceTesting) as Spinner
                            // Changing the selection here also fires the compliance spinner's
                            // listener, which enables or disables the two skip fields to match the
                            // loaded value.
                            spinnerNonComplianceTesting.setSelection(config.nonComplianceTesting)

                            skipDeliveringEveryPkg = findViewById<View>(R.id.editSkipDeliveringPackage) as EditText
                            skipDeliveringEveryPkg.setText(config.skippedPkgDeliveryInterval.toString())

                            skipVisitingEveryStop = findViewById<View>(R.id.editSkipVisitingEveryStop) as EditText
                            skipVisitingEveryStop.setText(config.skippedStopInterval.toString())
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        prefixEditText = findViewById(R.id.editPrefix) as EditText
        // The AllCaps filter upper-cases text as it is typed, so a typed "ab" is stored and sent
        // as "AB".
        prefixEditText.setFilters(arrayOf<InputFilter>(InputFilter.AllCaps()))

        prefixEditText = findViewById<View>(R.id.editPrefix) as EditText
        numberOfStops = findViewById<View>(R.id.editNumberOfStops) as EditText
        // The watcher only sets an error marker and never blocks or rewrites input. The real gate
        // is isContainsValidationErrors, which repeats the same 1-999 range.
        numberOfStops.addTextChangedListener(textWatcherInteger(numberOfStops, 1, 999))

        numberOfPackages = findViewById<View>(R.id.editNumberOfPackages) as EditText
        numberOfPackages.addTextChangedListener(textWatcherInteger(numberOfPackages, 1, 999))

        numberOfVehicles = findViewById<View>(R.id.editNumberOfVehicles) as EditText
        numberOfVehicles.addTextChangedListener(textWatcherInteger(numberOfVehicles, 1, 100))

        numberOfMinutesToRun = findViewById<View>(R.id.editNumberOfMinutesToRun) as EditText
        // Zero minutes is allowed here and in validation, unlike the other counts, which start at
        // 1.
        numberOfMinutesToRun.addTextChangedListener(textWatcherInteger(numberOfMinutesToRun, 0, 999))

        packageScanDelay = findViewById<View>(R.id.editPackageScanDelay) as EditText
        // Decimal range 0.1 to 1.0 inclusive, so 0.05 or 1.5 is flagged while 0.1 and 1.0 pass.
        packageScanDelay.addTextChangedListener(textWatcherDecimal(packageScanDelay, 0.1, 1.0))

        spinnerNonComplianceTesting = findViewById<View>(R.id.spinnerNonComplianceTesting) as Spinner
        val spinnerComplianceTestingAdapter: ArrayAdapter<String> = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, isComplianceTest)
        spinnerComplianceTestingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerNonComplianceTesting.setAdapter(spinnerComplianceTestingAdapter)

        // Keeps the two skip-interval fields usable only when "Yes" is chosen. Disabling them
        // leaves their text as it was.
        spinnerNonComplianceTesting.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selected: String = parent.getItemAtPosition(position).toString()
                // Views are looked up again here because this listener can fire from setSelection
                // before the fields below are assigned in onCreate.
                skipDeliveringEveryPkg = findViewById(R.id.editSkipDeliveringPackage) as EditText
                skipVisitingEveryStop = findViewById(R.id.editSkipVisitingEveryStop) as EditText
                if (selected.equals("No")) {
                    skipDeliveringEveryPkg.setEnabled(false)
                    skipVisitingEveryStop.setEnabled(false)
                } else {
                    skipDeliveringEveryPkg.setEnabled(true)
                    skipVisitingEveryStop.setEnabled(true)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        skipDeliveringEveryPkg = findViewById(R.id.editSkipDeliveringPackage) as EditText
        // Range 2-10, matched by the check in isContainsValidationErrors, which only runs when the
        // compliance spinner shows "Yes".
        skipDeliveringEveryPkg.addTextChangedListener(textWatcherInteger(skipDeliveringEveryPkg, 2, 10))

        skipVisitingEveryStop = findViewById(R.id.editSkipVisitingEveryStop) as EditText
        skipVisitingEveryStop.addTextChangedListener(textWatcherInteger(skipVisitingEveryStop, 2, 10))

        // Deletes the configuration whose name is selected in the dropdown, then rewrites the
        // stored JSON and replaces the dropdown adapter.
        deleteConfig = findViewById(R.id.deleteConfigButton) as View
        deleteConfig.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val oldConfigurationList = getStringPreferences("server_load_test_config_object", null)
                val spinner = findViewById<View>(R.id.configurationDropdown) as Spinner
                // Does nothing if no list has been saved yet or the dropdown is empty.
                if (oldConfigurationList != null && spinner.selectedItem != null) {
                    val selectedItem = spinner.selectedItem.toString();
                    val listType: Type = object : TypeToken<List<MdmServerLoadTestConfigData?>?>() {}.type

                    // A local name list, separate from the one built in onCreate and captured by
                    // the save dialog.
                    var savedConfigurationData: MutableList<String> = ArrayList<String>()
                    var newlistdata: MutableList<MdmServerLoadTestConfigData?> = ArrayList()
                    val listdata: ArrayList<MdmServerLoadTestConfigData> =
                        Gson().fromJson(oldConfigurationList, listType)

                    for (config: MdmServerLoadTestConfigData in listdata) {
                        // Every entry with the selected name is dropped, so duplicates are removed
                        // together. The form fields keep the values of the deleted configuration.
                        if (!config.savedConfigName.equals(selectedItem)) {
                            newlistdata.add(config)
                            savedConfigurationData.add(config.savedConfigName)
                        }
                    }
                    savedConfigurationData.sort()

                    // The remaining list is written back even when it becomes empty, giving "[]"
                    // rather than removing the key.
                    val sb = Gson().toJson(newlistdata)
                    saveStringPreferences("server_load_test_config_object", sb)

                    val arrayAdapter: ArrayAdapter<String?> = ArrayAdapter<String?>(
                        this@MdmServerLoadTestConfigActivity,
                        android.R.layout.simple_spinner_dropdown_item,
                        savedConfigurationData
                    )
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerSavedConfigurations.setAdapter(arrayAdapter)
                }
            }
        })

        // Opens a dialog that asks for a name, then saves the current form under that name,
        // replacing any entry with the same name or appending a new one.
        btnSaveConfiguration = findViewById(R.id.btnSaveConfig) as TextView
        btnSaveConfiguration.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val li: LayoutInflater =
                    LayoutInflater.from(this@MdmServerLoadTestConfigActivity)
                // Inflated with a null parent because the dialog, not this activity's layout, will
                // host the view.
                val promptsView: View = li.inflate(R.layout.server_load_test_config_prompt, null)

                val alertDialogBuilder =
                    AlertDialog.Builder(this@MdmServerLoadTestConfigActivity)

                alertDialogBuilder.setView(promptsView)
                val userInput = promptsView
                    .findViewById<View>(R.id.editTextDialogConfigId) as EditText

                // The name box is prefilled with the currently selected name, so pressing OK
                // without editing overwrites that configuration. With nothing selected,
                // setText(null) leaves the box empty.
                val spinner = findViewById<View>(R.id.configurationDropdown) as Spinner
                var selectedItem : String? = null;
                if (spinner.selectedItem != null) {
                    selectedItem = spinner.selectedItem.toString();
                }
                userInput.setText(selectedItem)
                userInput.selectAll()
                serverConfigSetting = findViewById<View>(R.id.serverLoadSettingId) as TextView
                // Not cancelable, so back and outside taps do nothing and only OK or Cancel closes
                // the dialog.
                alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(
                                dialog: DialogInterface?,
                                id: Int
                            ) {

                                // Field references are refreshed at click time. The skip fields
                                // and the compliance spinner are not looked up here and rely on
                                // the assignments made earlier in onCreate.
                                prefixEditText = findViewById<View>(R.id.editPrefix) as EditText
                                numberOfStops = findViewById<View>(R.id.editNumberOfStops) as EditText
                                numberOfPackages =
                                    findViewById<View>(R.id.editNumberOfPackages) as EditText
                                numberOfVehicles =
                                    findViewById<View>(R.id.editNumberOfVehicles) as EditText
                                numberOfMinutesToRun =
                                    findViewById<View>(R.id.editNumberOfMinutesToRun) as EditText
                                packageScanDelay =
                                    findViewById<View>(R.id.editPackageScanDelay) as EditText

                                // Saving does not call isContainsValidationErrors, and each
                                // unparsable or empty field quietly becomes 0 (0.0 for the delay).
                                // For example, an empty stops box is stored as 0 stops.
                                var numStops: Int = 0
                                try {
                                    numStops = numberOfStops.text.toString().toInt()
                                } catch (e: Exception) {
                                }
                                var intPkgs: Int = 0

                                try {
                                    intPkgs = numberOfPackages.text.toString().toInt()
                                } catch (e: Exception) {
                                }

                                var numVehicles: Int = 0
                                try {
                                    numVehicles = numberOfVehicles.text.toString().toInt()
                                } catch (e: Exception) {
                                }

                                var numMinutes: Int = 0
                                try {
                                    numMinutes = numberOfMinutesToRun.text.toString().toInt()
                                } catch (e: Exception) {
                                }

                                var scanDelay: Double = 0.0
                                try {
                                    scanDelay = packageScanDelay.text.toString().toDouble()
                                } catch (e: Exception) {
                                }

                                // Skip intervals are read even when non-compliance testing is
                                // "No", so whatever text the disabled fields hold is stored.
                                var skipPkgdelivery: Int = 0
                                try {
                                    skipPkgdelivery = skipDeliveringEveryPkg.text.toString().toInt()
                                } catch (e: Exception) {
                                }

                                var skipStop: Int = 0
                                try {
                                    skipStop = skipVisitingEveryStop.text.toString().toInt()
                                } catch (e: Exception) {
                                }

                                var noCompliance = 0;
                                // Compares against the spinner's display string, so the values in
                                // isComplianceTest must stay in step with this literal.
                                if (spinnerNonComplianceTesting.selectedItem.equals("Yes")) {
                                    noCompliance = 1;
                                }

                                val prefix: String = prefixEditText.text.toString()

                                // The dialog's text becomes savedConfigName. The prefix comes from
                                // the form, not the dialog.
                                var configurationData: MdmServerLoadTestConfigData =
                                    MdmServerLoadTestConfigData(
                                        numStops,
                                        intPkgs,
                                        numVehicles,
                                        numMinutes,
                                        scanDelay,
                                        noCompliance,
                                        skipPkgdelivery,
                                        skipStop,
                                        userInput.text.toString(),
                                        prefix
                                    )

                                var newConfigurationList = ArrayList<MdmServerLoadTestConfigData>()
                                // Counts how many stored entries matched the name. Zero means the
                                // new configuration is appended below.
                                var userInputFound = 0;

                                val oldConfigurationList =
                                    getStringPreferences("server_load_test_config_object", null)

                                if (oldConfigurationList != null) {
                                    val listType: Type =
                                        object : TypeToken<List<MdmServerLoadTestConfigData?>?>() {}.type
                                    val listdata: ArrayList<MdmServerLoadTestConfigData> =
                                        Gson().fromJson(oldConfigurationList, listType)
                                    // newConfigurationList is the same list object as listdata, so
                                    // set(i, ...) replaces entries in place while i follows the
                                    // loop position.
                                    newConfigurationList = listdata; var i : Int = 0;
                                    // Replace any saved configuration with the same name
                                    for (config: MdmServerLoadTestConfigData in listdata) {
                                        if (config.savedConfigName.toString().equals(userInput.text.toString())) {
                                            newConfigurationList.set(i, configurationData)
                                            userInputFound++
                                        }
                                        i++;
                                    }
                                }

                                // Rebuilds the outer name list from the stored entries before the
                                // new one is appended. A brand new name is therefore added
                                // separately below, and only when it is non-empty.
                                savedConfigurationData.clear()
                                for (config: MdmServerLoadTestConfigData in newConfigurationList) {
                                    if (config.savedConfigName != null) {
                                        savedConfigurationData.add(config.savedConfigName)
                                    }
                                }

                                // Appending after the replace loop keeps one entry per save. For
                                // example, with stored names ["B","A"] and input "C", no entry
                                // matches and "C" is added at the end.
                                if (userInputFound == 0) {
                                    newConfigurationList.add(configurationData)
                                }
                                savedConfigurationData.sort()

                                val sb = Gson().toJson(newConfigurationList)
                                // The full list is written back on every save, including entries
                                // that were only re-serialized.
                                saveStringPreferences("server_load_test_config_object", sb)

                                // The dropdown is rebuilt only for a non-empty name that is not
                                // already listed. Overwriting an existing name leaves the adapter
                                // as it is, and an empty name is stored but never shown.
                                if (userInput.text != null && userInput.text.length != 0) {
                                    if (!savedConfigurationData.contains(userInput.text.toString())) {
                                        savedConfigurationData.add(userInput.text.toString())
                                        // Continuing the example: ["B","A"] plus "C" sorts to
                                        // ["A","B","C"].
                                        savedConfigurationData.sort()

                                        val arrayAdapter: ArrayAdapter<String?> =
                                            ArrayAdapter<String?>(
                                                this@MdmServerLoadTestConfigActivity,
                                                android.R.layout.simple_spinner_dropdown_item,
                                                savedConfigurationData
                                            )
                                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                        spinnerSavedConfigurations.setAdapter(arrayAdapter)

                                        // Finds the new name's position in the sorted adapter and
                                        // selects it. Here "C" is at index 2, and selecting it
                                        // fires the dropdown listener, which reloads the
                                        // just-saved values into the form.
                                        for (i in 0 until savedConfigurationData.size) {
                                            val item: String =
                                                spinnerSavedConfigurations.getItemAtPosition(i)
                                                    .toString()
                                            if (item.equals(userInput.text.toString()))
                                                spinnerSavedConfigurations.setSelection(i)
                                        }
                                    }
                                }
                            }
                        })
                    .setNegativeButton(
                        "Cancel",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, id: Int) {
                                // Cancel discards the name, and nothing is written.
                                dialog.cancel()
                            }
                        })

                val alertDialog = alertDialogBuilder.create()

                alertDialog.show()
            }
        })

        // Launches the load test with the current form values, but only if every field passes
        // validation.
        btnStartLoadTest = findViewById(R.id.btnStartLoadTest) as TextView
        btnStartLoadTest.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Runs all checks even after the first failure, so every invalid field gets its
                // own error marker before the user is sent back to the form.
                val containsErrors = isContainsValidationErrors()
                if (!containsErrors) {

                    val intent = Intent(
                        this@MdmServerLoadTestConfigActivity,
                        MdmServerLoadTestActivity::class.java
                    )

                    // This spinner reference is not read further down; the launched configuration
                    // is built from the form fields only.
                    val spinner = findViewById<View>(R.id.configurationDropdown) as Spinner

                    prefixEditText = findViewById<View>(R.id.editPrefix) as EditText
                    numberOfStops = findViewById<View>(R.id.editNumberOfStops) as EditText
                    numberOfPackages = findViewById<View>(R.id.editNumberOfPackages) as EditText
                    numberOfVehicles = findViewById<View>(R.id.editNumberOfVehicles) as EditText
                    numberOfMinutesToRun = findViewById<View>(R.id.editNumberOfMinutesToRun) as EditText
                    packageScanDelay = findViewById<View>(R.id.editPackageScanDelay) as EditText

                    // After validation has passed these parses should all succeed. The 0 fallbacks
                    // mirror the save handler and cover the skip fields, which are not validated
                    // when compliance is "No".
                    var numStops: Int = 0
                    try {
                        numStops = numberOfStops.text.toString().toInt()
                    } catch (e: Exception) {
                    }
                    var intPkgs: Int = 0

                    try {
                        intPkgs = numberOfPackages.text.toString().toInt()
                    } catch (e: Exception) {
                    }

                    var numVehicles: Int = 0
                    try {
                        numVehicles = numberOfVehicles.text.toString().toInt()
                    } catch (e: Exception) {
                    }

                    var numMinutes: Int = 0
                    try {
                        numMinutes = numberOfMinutesToRun.text.toString().toInt()
                    } catch (e: Exception) {
                    }

                    var scanDelay: Double = 0.0
                    try {
                        scanDelay = packageScanDelay.text.toString().toDouble()
                    } catch (e: Exception) {
                    }

                    var skipPkgdelivery: Int = 0
                    try {
                        skipPkgdelivery = skipDeliveringEveryPkg.text.toString().toInt()
                    } catch (e: Exception) {
                    }

                    var skipStop: Int = 0
                    try {
                        skipStop = skipVisitingEveryStop.text.toString().toInt()
                    } catch (e: Exception) {
                    }

                    var noCompliance = 0;
                    if (spinnerNonComplianceTesting.selectedItem.equals("Yes")) {
                        noCompliance = 1;
                    }

                    val prefix: String = prefixEditText.text.toString()

                    // The launched configuration always carries an empty name, whatever saved name
                    // is selected in the dropdown.
                    intent.putExtra(CONFIGURATION_EXTRA,
                            MdmServerLoadTestConfigData(
                                numStops, intPkgs,
                                numVehicles, numMinutes, scanDelay, noCompliance,
                                skipPkgdelivery, skipStop, "", prefix))


                    // Start the load test with the entered configuration
                    startActivityForResult(intent, LOAD_TEST_ACTIVITY)
                }
            }
        })
    }

    /**
     * Helper function for back button and native back stack
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow (android.R.id.home) behaves like the back button. Every item,
        // including home, still falls through to the superclass result.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true when any field is out of range. It checks every field, sets an error on each
     * failing one, and copies each passing value into configurationData. An empty text box leaves
     * its value at 0 and a non-numeric one becomes -1. For example, an empty packages box gives 0,
     * which fails the 1-999 check, while an empty minutes box gives 0, which passes 0-999.
     */
    private fun isContainsValidationErrors(): Boolean {
        var containsErrors = false

        var numberOfPackages = 0
        var numberOfStops = 0;
        var numberOfVehicles = 0;
        var numberOfMinutesToRun: Int = 0;
        var skipDeliveringEveryPkg = 0;
        var skipVisitingEveryStop = 0;
        var packageScanDelay = 0.0;
        val numOfPackages = findViewById<View>(R.id.editNumberOfPackages) as EditText
        // Each field is parsed separately so a bad value in one field does not stop the others
        // from being checked.
        var numPackages: String = numOfPackages.getText().toString()
        if (numPackages.length > 0) {
            numberOfPackages = numPackages.toIntOrNull() ?: -1
        }
        val numStops = findViewById<View>(R.id.editNumberOfStops) as EditText
        var numOfStops: String = numStops.getText().toString()
        if (numOfStops.length > 0) {
            numberOfStops = numOfStops.toIntOrNull() ?: -1
        }
        val numVehicles = findViewById<View>(R.id.editNumberOfVehicles) as EditText
        var numOfVehicles: String = numVehicles.getText().toString()
        if (numOfVehicles.length > 0) {
            numberOfVehicles = numOfVehicles.toIntOrNull() ?: -1
        }
        val numMinutes = findViewById<View>(R.id.editNumberOfMinutesToRun) as EditText
        var numOfMinutes: String = numMinutes.getText().toString()
        if (numOfMinutes.length > 0) {
            numberOfMinutesToRun = numOfMinutes.toIntOrNull() ?: -1
        }
        val skipPkg = findViewById<View>(R.id.editSkipDeliveringPackage) as EditText
        var numOfSkipPkg: String = skipPkg.getText().toString()
        if (numOfSkipPkg.length > 0) {
            skipDeliveringEveryPkg = numOfSkipPkg.toIntOrNull() ?: -1
        }
        val skipStop = findViewById<View>(R.id.editSkipVisitingEveryStop) as EditText
        var numOfSkipStop: String = skipStop.getText().toString()
        if (numOfSkipStop.length > 0) {
            skipVisitingEveryStop = numOfSkipStop.toIntOrNull() ?: -1
        }
        val scanDelay = findViewById<View>(R.id.editPackageScanDelay) as EditText
        var scanDelayValue: String = scanDelay.getText().toString()
        if (scanDelayValue.length > 0) {
            // An empty delay stays 0.0 and fails the 0.1-1.0 check below, so the delay field is
            // effectively required.
            packageScanDelay = scanDelayValue.toDoubleOrNull() ?: -1.0
        }

        // Prefix Validation
        val prefixText = findViewById<View>(R.id.editPrefix) as EditText
        // The prefix only has to be non-empty; any characters pass. Because this check runs first,
        // setting containsErrors to false here cannot hide a later failure.
        if (prefixText.text.length > 0) {
            containsErrors = false
            configurationData.prefix =
                (findViewById(R.id.editPrefix) as EditText).getText().toString()
        } else {
            (findViewById<View>(R.id.editPrefix) as EditText?)!!.requestFocus()
            (findViewById<View>(R.id.editPrefix) as EditText?)!!.setError(
                "Must not be empty.",
                ContextCompat.getDrawable(this, R.drawable.ic_info_outline_red_24dp)
            )
            containsErrors = true
        }

        // Number of packages Validation
        if (1 <= numberOfPackages && 999 >= numberOfPackages) {
            configurationData.numberOfPackages = numberOfPackages;
        } else {
            // Each failing field requests focus in turn, so focus ends on the last invalid field
            // in this order: prefix, packages, stops, vehicles, minutes, delay, skip package, skip
            // stop.
            setFieldError(
                findViewById(R.id.editNumberOfPackages),
                1,
                999
            )
            containsErrors = true
        }


        // Number of stops Validation
        if (1 <= numberOfStops && 999 >= numberOfStops) {
            configurationData.numberOfStops = numberOfStops;
        } else {
            setFieldError(
                findViewById(R.id.editNumberOfStops),
                1,
                999
            )
            containsErrors = true
        }


        // Number of vehicles Validation
        if (1 <= numberOfVehicles && 100 >= numberOfVehicles) {
            configurationData.numberOfVehicles = numberOfVehicles;
        } else {
            setFieldError(
                findViewById(R.id.editNumberOfVehicles),
                1,
                100
            )
            containsErrors = true
        }


        // Number of Minutes Validation
        if (0 <= numberOfMinutesToRun && 999 >= numberOfMinutesToRun) {
            configurationData.numberOfMinutesToRun = numberOfMinutesToRun;
        } else {
            setFieldError(
                findViewById(R.id.editNumberOfMinutesToRun),
                0, 999
            )
            containsErrors = true
        }

        // scan delay Validation
        if (0.1 <= packageScanDelay && 1.0 >= packageScanDelay) {
            configurationData.packageScanDelay = packageScanDelay;
        } else {
            // The Double overload of setFieldError is chosen here, so the message reads "Input
            // range has to be 0.1-1.0!".
            setFieldError(
                findViewById(R.id.editPackageScanDelay),
                0.1, 1.0
            )
            containsErrors = true
        }
        // The skip intervals are checked only when "Yes" is chosen. With "No", their values, even
        // invalid ones, neither block the launch nor reach configurationData.
        val nonCompilanceTesting: String = spinnerNonComplianceTesting.getSelectedItem().toString()
        if (nonCompilanceTesting.equals("Yes")) {
            // skip package validation
            if (2 <= skipDeliveringEveryPkg && 10 >= skipDeliveringEveryPkg) {
                configurationData.skippedPkgDeliveryInterval = skipDeliveringEveryPkg;
            } else {
                setFieldError(
                    findViewById(R.id.editSkipDeliveringPackage),
                    2,
                    10
                )
                containsErrors = true
            }


            // skip Stop Validation
            if (2 <= skipVisitingEveryStop && 10 >= skipVisitingEveryStop) {
                configurationData.skippedStopInterval = skipVisitingEveryStop;
            } else {
                setFieldError(
                    findViewById(R.id.editSkipVisitingEveryStop),
                    2,
                    10
                )
                containsErrors = true
            }
        }
        // The scratch object's name is always overwritten with this literal, whatever the dialog
        // or dropdown holds.
        configurationData.savedConfigName = "MyConfig"

        return containsErrors
    }

    /**
     * Allow us to set an error on the field with specific min and max values
     *
     * @param field The field to set the error on
     * @param min   The field minimum value
     * @param max   The field maximum value
     */
    private fun setFieldError(field: EditText, min: Int, max: Int) {
        // With the limits 1 and 999 the message becomes "Input range has to be 1-999!". Unlike the
        // text watchers, there are no spaces around the dash.
        field.requestFocus()
        field.setError(
            "Input range has to be " + min + "-" + max + "!",
            ContextCompat.getDrawable(this, R.drawable.ic_info_outline_red_24dp)
        )
    }

    /**
     * Allow us to set an error on the field with specific min and max values
     *
     * @param field The field to set the error on
     * @param min   The field minimum value
     * @param max   The field maximum value
     */
    private fun setFieldError(field: EditText, min: Double, max: Double) {
        // Double limits print with a decimal point, so 0.1 and 1.0 give "Input range has to be
        // 0.1-1.0!".
        field.requestFocus()
        field.setError(
            "Input range has to be " + min + "-" + max + "!",
            ContextCompat.getDrawable(this, R.drawable.ic_info_outline_red_24dp)
        )
    }

    /**
     * Method used to validate if the value is within range
     *
     * @param value The edittext view to putting text into
     * @param min   The lowest inclusive number
     * @param max   The highest inclusive number
     */
    private fun textWatcherDecimal(value: EditText, min: Double, max: Double): TextWatcher {
        // Only afterTextChanged does any work. The watcher never rewrites the text, so it cannot
        // recurse into itself.
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Ignored
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Ignored
            }

            override fun afterTextChanged(s: Editable) {
                // An empty box is not flagged while typing. An empty value is caught only by
                // isContainsValidationErrors.
                if (s.length > 0) {
                    // Check to see if string exists before parsing to avoid exception
                    try {
                        // Get number from string
                        val number: Double = s.toString().toDouble()

                        // Check to see if entered number is within our range
                        if (number > max || number < min) {
                            // Bounds are inclusive: with min 0.1 and max 1.0, 1.0 is accepted and
                            // 1.01 is flagged. The error is set but never cleared here; EditText
                            // clears it when the text changes.
                            value.setError(
                                "Input range has to be " + min + " - " + max + "!",
                                ContextCompat.getDrawable(
                                    this@MdmServerLoadTestConfigActivity,
                                    R.drawable.ic_info_outline_red_24dp
                                )
                            )
                        }
                    } catch (ignored: NumberFormatException) {
                        // A string such as "." or "-" fails to parse and gets the same range
                        // message as an out-of-range number.
                        value.setError(
                            "Input range has to be " + min + " - " + max + "!",
                            ContextCompat.getDrawable(
                                this@MdmServerLoadTestConfigActivity,
                                R.drawable.ic_info_outline_red_24dp
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Method used to validate if the value is within range
     *
     * @param value The edittext view to putting text into
     * @param min   The lowest inclusive number
     * @param max   The highest inclusive number
     */
    private fun textWatcherInteger(value: EditText, min: Int, max: Int): TextWatcher {
        // Same behavior as the decimal watcher, but it parses with toIntOrNull instead of catching
        // an exception.
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Ignored
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Ignored
            }

            /**
             * A value too large for Int, such as "9999999999", parses to null and is flagged like
             * any other out-of-range entry. With the range 1-999, "0" and "1000" are flagged while
             * "1" and "999" pass.
             */
            override fun afterTextChanged(s: Editable) {
                // Check to see if string exists before parsing to avoid exception
                if (s.length > 0) {
                    // Get number from string
                    val number: Int? = s.toString().toIntOrNull()

                    // Check to see if entered number is within our range
                    if (number == null || number > max || number < min) {
                        value.setError(
                            "Input range has to be " + min + " - " + max + "!",
                            ContextCompat.getDrawable(
                                this@MdmServerLoadTestConfigActivity,
                                R.drawable.ic_info_outline_red_24dp
                            )
                        )
                    }
                }
            }
        }
    }
}
