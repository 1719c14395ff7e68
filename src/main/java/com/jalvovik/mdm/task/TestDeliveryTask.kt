/*
 * Runs one scripted delivery against the server and reports progress into a load-test screen. It
 * creates master data (a user, a vehicle, a route, its stops and a warehouse stop), then packages
 * for each stop, and loads each package into the vehicle. It then reads back the vehicle's stops
 * and packages, marks the vehicle on delivery, and logs events in order: route start, then
 * start-stop, package-delivered and end-stop for each stop, then route end. UI updates are posted
 * with runOnUiThread, and manifest counters move from loaded to delivered to completed.
 * `preferences` must be set in `run` before any trip id is read, and `onSyncTaskComplete` gets the
 * shared `taskResponse` at the end.
 */
package com.jalvovik.mdm.task

import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.jalvovik.mdm.MdmApplication
import com.jalvovik.mdm.R
import com.jalvovik.mdm.activity.MdmBaseActivity
import com.jalvovik.mdm.activity.MdmServerLoadTestActivity
import com.jalvovik.mdm.db.vo.MdmEventLogVo
import com.jalvovik.mdm.service.MdmCheckTaskService
import com.jalvovik.mdm.service.MdmCreateMasterTestDataBatchService
import com.jalvovik.mdm.service.MdmCreatePackagesService
import com.jalvovik.mdm.service.MdmGetStopPackageInfoByVehicleService
import com.jalvovik.mdm.service.MdmLoadPackageIntoVehicleService
import com.jalvovik.mdm.service.MdmSaveEventLogService
import com.jalvovik.mdm.service.MdmSetVehicleOnDeliveryService
import com.jalvovik.mdm.service.vo.CheckTask
import com.jalvovik.mdm.service.vo.CreateMasterTestDataBatch
import com.jalvovik.mdm.service.vo.CreatePackages
import com.jalvovik.mdm.service.vo.GetStopPackageInfoByVehicle
import com.jalvovik.mdm.service.vo.LoadPackageIntoVehicle
import com.jalvovik.mdm.service.vo.MdmCheckTaskParametersVo
import com.jalvovik.mdm.service.vo.MdmCreateMasterTestDataBatchParametersVo
import com.jalvovik.mdm.service.vo.MdmCreatePackagesParametersVo
import com.jalvovik.mdm.service.vo.MdmEventLogRecordVo
import com.jalvovik.mdm.service.vo.MdmGetStopPackageInfoByVehicleParametersVo
import com.jalvovik.mdm.service.vo.MdmLoadPackageIntoVehicleParametersVo
import com.jalvovik.mdm.service.vo.MdmMessageResponse
import com.jalvovik.mdm.service.vo.MdmResponse
import com.jalvovik.mdm.service.vo.MdmSaveEventLogParametersVo
import com.jalvovik.mdm.service.vo.MdmSetVehicleOnDeliveryParametersVo
import com.jalvovik.mdm.service.vo.MdmStopPackageInfoByVehicleResultsVo
import com.jalvovik.mdm.service.vo.MdmTestEquipmentVo
import com.jalvovik.mdm.service.vo.MdmTestRouteStopVo
import com.jalvovik.mdm.service.vo.MdmTestRouteVo
import com.jalvovik.mdm.service.vo.MdmTestStopLocationVo
import com.jalvovik.mdm.service.vo.MdmTestStopVo
import com.jalvovik.mdm.service.vo.MdmTestUserVo
import com.jalvovik.mdm.service.vo.MdmVehiclePackageVo
import com.jalvovik.mdm.service.vo.MdmWsCheckTaskRequest
import com.jalvovik.mdm.service.vo.MdmWsCreateMasterTestDataBatchRequest
import com.jalvovik.mdm.service.vo.MdmWsCreatePackagesRequest
import com.jalvovik.mdm.service.vo.MdmWsGetStopPackageInfoByVehicleRequest
import com.jalvovik.mdm.service.vo.MdmWsLoadPackageIntoVehicleRequest
import com.jalvovik.mdm.service.vo.MdmWsSaveEventLogRequest
import com.jalvovik.mdm.service.vo.MdmWsSetVehicleOnDeliveryRequest
import com.jalvovik.mdm.service.vo.SaveEventLog
import com.jalvovik.mdm.service.vo.SetVehicleOnDelivery
import com.jalvovik.mdm.task.vo.TestDeliveryTaskRequest
import com.jalvovik.mdm.task.vo.TestDeliveryTaskResponse
import com.jalvovik.mdm.util.MdmEventLogUtil
import com.jalvovik.mdm.util.MdmLocationSingleton
import com.jalvovik.mdm.util.MdmVersionUtil

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.xmlpull.v1.XmlPullParserException

/**
 * `taskCallback` receives the final `onSyncTaskComplete` and, when it is an
 * `MdmServerLoadTestActivity`, all progress text and counter changes. `request` supplies the
 * prefix, user name, stop and package counts and the scan delay.
 */
class TestDeliveryTask(val taskCallback: MdmTaskCallback, val request: TestDeliveryTaskRequest) : Runnable {
    /**
     * Fixed 1.5 s pause placed after most server calls in `run`, so the steps reach the server at
     * a steady pace instead of back to back.
     */
    private val threadSleepTimeMillis: Long = 1500
    /**
     * The request gives the per-package delay in seconds, and it is turned into milliseconds for
     * `Thread.sleep`. For example, a value of 2 gives a 2000 ms wait after each delivered-package
     * event.
     */
    private val packageScanDelay = (request.packageScanDelay * 1000).toLong()
    /**
     * Collects the messages written by `processResponse` during the run, and the same object is
     * handed to `onSyncTaskComplete`. Failed loads and event saves only add messages here; they do
     * not stop the run.
     */
    private var taskResponse = TestDeliveryTaskResponse()
    /**
     * Stays null until `run` sets it. `getTripIdentification` dereferences it with `!!`, so the
     * event builders can only be used after `run` has reached that step.
     */
    private var preferences: SharedPreferences? = null

    /**
     * Work happens only when the callback is an `MdmServerLoadTestActivity`. For any other
     * callback, `run` goes straight to `onSyncTaskComplete` with an empty response. Every server
     * call runs on the calling worker thread, and views are touched only inside `runOnUiThread`
     * blocks.
     */
    override fun run() {

        when (taskCallback) {
            is MdmServerLoadTestActivity -> {
                // Every server code in this run is built from this prefix. For example, "T1" gives
                // vehicle T1V, route T1ROUTE, warehouse T1WHSE and stops T1STOP1, T1STOP2 and so
                // on.
                val prefix = request.prefix
                // An exception from any step below ends the scripted flow and jumps to the catch
                // block. Counter changes already posted are left as they are.
                try {
                    taskCallback.runOnUiThread {
                        appendTextAndScroll(taskCallback, "Task:$prefix -  Started")
                    }
                    // Must come before the first event is built, because trip ids are read from
                    // and written to these preferences.
                    preferences = PreferenceManager.getDefaultSharedPreferences(taskCallback.getApplicationContext())

                    // Takes at least one second, because `createTestRunKey` sleeps before reading
                    // the clock.
                    var testRunKey = createTestRunKey()
                    // The returned list has the numbered stops first and the warehouse stop last.
                    // It throws if the server rejects the batch.
                    var stopList = createMasterData(request.getUserName(), testRunKey, request.prefix, request.numberOfStopsPerRoute)
                    taskCallback.runOnUiThread {
                        appendTextAndScroll(taskCallback, "Task:$prefix -  Master Data Created")
                    }
                    Thread.sleep(threadSleepTimeMillis)
                    // Counts one route as loaded on the activity. The change is posted to the UI
                    // thread because the counters belong to the activity.
                    taskCallback.runOnUiThread {
                        //loaded 1 route
                        taskCallback.loadedManifests = taskCallback.loadedManifests+1
                    }
                    // The warehouse entry is skipped because it is the origin of the packages, not
                    // a destination.
                    for(stop in stopList) {
                        if(!stop.isWarehouse) {
                            // Creates the requested number of packages going from the warehouse to
                            // this stop. The tracking prefix, sort areas, location and vehicle are
                            // left empty. It returns the server's tracking numbers and throws when
                            // the status code is not "0".
                            var packageTrackingList = createPackages(
                                request.getUserName(),
                                request.numberOfPackagesPerStop,
                                "",
                                request.prefix+"WHSE",
                                stop.stopCode!!,
                                "",
                                "",
                                "",
                                "",
                                false
                            )
                            Thread.sleep(threadSleepTimeMillis)
                            // Each tracking number is loaded one at a time, with a pause after
                            // each. The success flag from `processResponse` is not checked, so a
                            // rejected load only leaves a message in `taskResponse`.
                            for(tracking in packageTrackingList) {
                                loadIntoVehicle(
                                    request.getUserName(),
                                    taskCallback,
                                    request.prefix+"V",
                                    request.prefix+"ROUTE",
                                    request.prefix+"WHSE",
                                    tracking,
                                    taskResponse
                                )
                                Thread.sleep(threadSleepTimeMillis)
                            }
                            // Posted once per stop, after all of that stop's packages have been
                            // sent for loading.
                            taskCallback.runOnUiThread {
                                appendTextAndScroll(taskCallback, "Task:$prefix - Packages Loaded for Stop "+stop.stopCode)
                            }
                        }
                    }
                    // Runs once, after the loop over every stop, so the route counts as delivered
                    // only when loading is finished.
                    taskCallback.runOnUiThread {
                        //all packages for one route loaded, route moves from loaded to delivered
                        taskCallback.loadedManifests = taskCallback.loadedManifests-1
                        taskCallback.deliveredManifests = taskCallback.deliveredManifests+1
                    }
                    // Returns null if the response fails `processResponse`. The `!!` below then
                    // throws, which ends the run through the catch block.
                    var packageInfoByVehicle = getPackageInfoForVehicle(request.getUserName(), taskCallback, request.prefix+"V",request.prefix+"ROUTE", taskResponse)
                    // The response is not read, so the run goes on whether or not the server
                    // accepted the change.
                    setVehicleOnDelivery(request.prefix+"V",request.prefix+"ROUTE")
                    Thread.sleep(threadSleepTimeMillis)
                    // This one manifest number is used for every route and stop event that
                    // follows.
                    var manifestNum = packageInfoByVehicle!!.getRouteInfoResults()!!.getManifestNumber()
                    // Building the start-delivery event also creates and stores a fresh trip id.
                    // All later events read that id back from the preferences.
                    var event = getRouteEvent(taskCallback, MdmEventLogVo.EVENT_TYPE_START_DELIVERY, request.prefix+"V",request.prefix+"ROUTE", manifestNum)
                    saveRouteEventLogEntry(request.getUserName(), taskCallback, event, request.prefix+"V",request.prefix+"ROUTE")
                    taskCallback.runOnUiThread {
                        appendTextAndScroll(taskCallback, "Task:$prefix - Route Started")
                    }
                    Thread.sleep(threadSleepTimeMillis)
                    // 1-based visit counter, sent as the visit id on stop and package events. The
                    // start-stop and end-stop events of one stop share a value, e.g. "1" for the
                    // first stop and "2" for the second.
                    var stopCount: Int = 1
                    // Stops are visited in the order the server returns them, not in the order of
                    // `stopList`.
                    for(vehicleStop in packageInfoByVehicle.getStopInfoByVehicleResults().getStopData()) {
                        var stopCode = vehicleStop.getStopCode()
                        var stopEvent = getStopEvent(MdmEventLogVo.EVENT_TYPE_START_STOP, request.prefix+"V",request.prefix+"ROUTE", manifestNum,stopCode, stopCount.toString())
                        saveStopEventLogEntry(request.getUserName(), taskCallback, stopEvent, request.prefix+"V",request.prefix+"ROUTE")
                        Thread.sleep(threadSleepTimeMillis)
                        // The same package list is scanned again for every stop. Only packages
                        // whose destination matches the current stop code are delivered.
                        val packageData = packageInfoByVehicle.getPackageInfoByVehicleResults()!!.getPackageData()
                        Log.i("TestDeliveryTask", "packageData:" + packageData.size)
                        for(pkg in packageData!!)
                        {
                            // Each matching package is sent in its own save call, followed by the
                            // configured scan delay. A stop with no matching packages still gets
                            // its start and end events.
                            if(pkg.getDestinationStop().equals(stopCode)) {
                                savePackageDeliveredEventLogEntry(request.getUserName(), taskCallback, listOf(pkg), request.prefix+"V",request.prefix+"ROUTE", stopCount.toString())
                                Thread.sleep(packageScanDelay)
                            }
                        }
                        // Built before `stopCount` is incremented, so the end event carries the
                        // same visit id as the start event of the same stop.
                        stopEvent = getStopEvent(MdmEventLogVo.EVENT_TYPE_END_STOP, request.prefix+"V",request.prefix+"ROUTE", manifestNum,stopCode, stopCount.toString())
                        stopCount++
                        saveStopEventLogEntry(request.getUserName(), taskCallback, stopEvent, request.prefix+"V",request.prefix+"ROUTE")
                        Thread.sleep(threadSleepTimeMillis)
                        taskCallback.runOnUiThread {
                            appendTextAndScroll(taskCallback, "Task:$prefix - Packages Delivered for Stop "+vehicleStop.getStopCode())
                        }
                    }
                    // `getRouteEvent` stamps this end event one second after the current time.
                    event = getRouteEvent(taskCallback, MdmEventLogVo.EVENT_TYPE_END_DELIVERY, request.prefix+"V",request.prefix+"ROUTE", manifestNum)
                    saveRouteEventLogEntry(request.getUserName(), taskCallback, event, request.prefix+"V",request.prefix+"ROUTE")
                    taskCallback.runOnUiThread {
                        appendTextAndScroll(taskCallback, "Task:$prefix - Route Finished")
                    }
                    // The route leaves the delivered count and enters the completed count, which
                    // mirrors the loaded-to-delivered move earlier.
                    taskCallback.runOnUiThread {
                        //route delivered, it is complete
                        taskCallback.deliveredManifests = taskCallback.deliveredManifests-1
                        taskCallback.completedManifests = taskCallback.completedManifests+1
                    }
                } catch (ex: Exception) {
                    // The error text goes to the on-screen log and to logcat. Execution then
                    // continues to `onSyncTaskComplete`.
                    taskCallback.runOnUiThread {
                        appendTextAndScroll(taskCallback, "Task:$prefix - Exception: ${ex.message}")
                    }
                    Log.e("TestDeliveryTask", "Exception running task: ", ex)
                }
            }
        }
        // Reached on success, after a caught exception, and for callbacks of other types. It
        // always receives whatever messages `taskResponse` has collected.
        taskCallback.onSyncTaskComplete(taskResponse)
    }

    /**
     * Must run on the UI thread, which is why every caller wraps it in `runOnUiThread`. The cast
     * throws if the activity is not a `FragmentActivity`. If the layout has no `logEditText`,
     * nothing happens.
     */
    internal fun appendTextAndScroll(currentActivity: MdmBaseActivity, text: String) {
        val activity = currentActivity as FragmentActivity
        if (activity.findViewById<TextView>(R.id.logEditText) != null) {
            (activity.findViewById<TextView>(R.id.logEditText)).append(text + "\n")

            // The layout is null until the view has been laid out. In that case the text is
            // appended but no scrolling happens.
            val layout = (activity.findViewById<TextView>(R.id.logEditText)).getLayout()
            if (layout != null) {
                // The delta is the bottom of the last line, minus the current scroll, minus the
                // view height. For example, 1200 - 400 - 600 = 200 scrolls down 200 px, so the
                // last line ends at the visible bottom. A result of 0 or less means the last line
                // is already visible.
                val scrollDelta = layout.getLineBottom((activity.findViewById<TextView>(R.id.logEditText)).getLineCount() - 1) - (activity.findViewById<TextView>(R.id.logEditText)).getScrollY() - (activity.findViewById<TextView>(R.id.logEditText)).getHeight()
                if (scrollDelta > 0)
                    (activity.findViewById<TextView>(R.id.logEditText)).scrollBy(0, scrollDelta)
            }
        }
    }


    /**
     * Sends one create-packages request and returns the tracking numbers on status "0", with the
     * code compared case-insensitively. On failure it throws with the first server message, or
     * with the status description when there are no messages. A null service response throws at
     * the `!!`.
     */
    @Throws(Exception::class)
    fun createPackages(userName: String, numberOfPackages: Int, trackingNumberPrefix: String, originatingStop: String, destinationStop: String, currentSortArea: String, currentSortArea2: String, currentLocation: String, currentVehicle: String, isCustomerPickup: Boolean): List<String> {
        val wsRequest = MdmWsCreatePackagesRequest()
        wsRequest.setUserName(userName)
        wsRequest.setPassword("")
        val params = MdmCreatePackagesParametersVo()
        params.setNumberOfPackages(numberOfPackages)
        params.setTrackingNumberPrefix(trackingNumberPrefix)
        params.setOriginatingStopCode(originatingStop)
        params.setDestinationStopCode(destinationStop)
        params.setCurrentSortArea(currentSortArea)
        params.setCurrentSortArea2(currentSortArea2)
        params.setCurrentLocation(currentLocation)
        params.setCurrentVehicle(currentVehicle)
        params.setIsCustomerPickup(isCustomerPickup)
        wsRequest.setParameters(params)
        val serviceRequest = CreatePackages(wsRequest)
        val wsResponse = MdmCreatePackagesService().createPackages(serviceRequest)!!
        val results = wsResponse.getCreatePackagesResults()
        // Each link in the status chain is checked for null before the code is compared.
        if (wsResponse.getStatus() != null && wsResponse.getStatus().getCode() != null && wsResponse.getStatus().getCode().equals("0", ignoreCase = true)) {
            return results.getTrackingNumbers()
        }
        if (wsResponse.getMessages().isEmpty()) {
            throw Exception("Error response from web sevice:" + wsResponse.getStatus()?.getDescription())
        }
        throw Exception(wsResponse.getMessages().get(0))
    }

    /**
     * This method call the web service loadIntoVehicle to load the packages.
     * @param activity The activity that call the method
     * @param vehicleCode The vehicle code
     * @param routeCode The route code
     * @param currentStopCode The stop code
     * @param trackingNumberOrSortAreaCode The packages tracking number
     */
    private fun loadIntoVehicle(userName: String, activity: MdmBaseActivity, vehicleCode: String, routeCode: String, currentStopCode: String, trackingNumberOrSortAreaCode: String, taskResponse: TestDeliveryTaskResponse) {

        val request = MdmWsLoadPackageIntoVehicleRequest()
        request.setUserName(userName)
        request.setPassword("")
        val loadPackageIntoVehicleParametersVo = MdmLoadPackageIntoVehicleParametersVo()
        loadPackageIntoVehicleParametersVo.setEquipmentCode(vehicleCode)
        loadPackageIntoVehicleParametersVo.setRouteCode(routeCode)
        loadPackageIntoVehicleParametersVo.setStopCode(currentStopCode)
        loadPackageIntoVehicleParametersVo.setTrackingNumberOrSortAreaCode(trackingNumberOrSortAreaCode)
        // Acknowledging all warnings up front means the load does not wait for user confirmation.
        // The handheld code and data-entry method are fixed values for this task.
        loadPackageIntoVehicleParametersVo.setAllWarningsAcknowledged(true)
        loadPackageIntoVehicleParametersVo.setHandheldCode("ANDROIDDEVICE")
        loadPackageIntoVehicleParametersVo.setDataEntryMethod("2")

        request.setParameters(loadPackageIntoVehicleParametersVo)
        val wsRequest = LoadPackageIntoVehicle(request)
        val loadPackageIntoVehicleService = MdmLoadPackageIntoVehicleService()
        val response = loadPackageIntoVehicleService.loadPackageIntoVehicle(wsRequest)
        // The Boolean result is dropped. Success or failure shows up only as a message in
        // `taskResponse`.
        processResponse(activity, taskResponse, response as MdmMessageResponse?)
    }

    /**
     * Process the response to validate if the response are correct or are expect any credential error.
     * @param activity the activity that call the method.
     * @param response the response from the web service.
     * @return if it is sucessfully of not.
     */
    private fun processResponse(activity: MdmBaseActivity, taskResponse: TestDeliveryTaskResponse, response: MdmMessageResponse?): Boolean {
        // A missing response or status counts as failure and records the no-response message. A
        // success code returns true and adds nothing.
        if (response == null || response.getStatus() == null) {
            taskResponse.addMessage(activity.getString(R.string.no_response))
            return false
        } else {
            if (MdmResponse.SUCCESS == response.getStatus().getCode()) {
                return true
            } else {
                // Credential and access-token errors both record the session-expired text and
                // store the code as the response error. They then fall through to the final
                // `return false`.
                if (MdmResponse.CREDENTIAL_ERROR == response.getStatus().getCode() || MdmResponse.ACCESS_TOKEN_INVALID_ERROR == response.getStatus().getCode()) {
                    taskResponse.addMessage(activity.getString(R.string.session_expired) + " "
                        + activity.getString(R.string.action_log_again))
                    taskResponse.setResponseError(response.getStatus().getCode())
                } else {
                    if (MdmResponse.APPLICATION_ERROR == response.getStatus().getCode()) {
                        // Application errors join every server message, each followed by a space.
                        // For example, ["A", "B"] becomes "A B ".
                        val messageBody = StringBuilder()
                        if (response.getMessages() != null) {
                            for (message in response.getMessages()) {
                                messageBody.append(message)
                                messageBody.append(" ")
                            }
                        }
                        taskResponse.addMessage(messageBody.toString())
                        return false
                    } else {
                        // Any other status code records the generic application-error message.
                        taskResponse.addMessage(activity.getString(R.string.app_error))
                        return false
                    }
                }
            }
        }
        return false
    }

    /**
     * This method call the web service getPackageInfoForVehicle to get the package information.
     * @param activity the activity that call the method.
     * @param vehicleCode the identification code of a vehicle.
     * @param routeCode the route code.
     * @return the package information a from vehicle.
     */
    private fun getPackageInfoForVehicle(userName: String, activity: MdmBaseActivity, vehicleCode: String, routeCode: String, taskResponse: TestDeliveryTaskResponse): MdmStopPackageInfoByVehicleResultsVo? {
        val request = MdmWsGetStopPackageInfoByVehicleRequest()
        request.setUserName(userName)
        request.setPassword("")
        val getStopPackageInfoByVehicleParametersVo = MdmGetStopPackageInfoByVehicleParametersVo()
        getStopPackageInfoByVehicleParametersVo.setEquipmentCode(vehicleCode)
        getStopPackageInfoByVehicleParametersVo.setRouteCode(routeCode)
        request.setParameters(getStopPackageInfoByVehicleParametersVo)
        val wsRequest = GetStopPackageInfoByVehicle(request)
        val getStopPackageInfoByVehicleService = MdmGetStopPackageInfoByVehicleService()
        // Requests again until no server task is pending. A failed call returns null.
        while (true) {
            // The same request object is re-sent on every pass of the outer loop.
            val wsResponseMessage = getStopPackageInfoByVehicleService.getStopPackageInfoByVehicle(wsRequest)
            if (processResponse(activity, taskResponse, wsResponseMessage as MdmMessageResponse?)) {
                // Reset on each outer pass, so every new server task is polled from zero.
                var totalPercentLoaded = 0
                val stopPackageInfoByVehicleResults = wsResponseMessage.getStopPackageInfoByVehicleResults()
                val routeInfoResults = stopPackageInfoByVehicleResults.getRouteInfoResults()
                val taskId = routeInfoResults.getTaskId()
                // A non-empty task id means the server is still preparing the data. The method
                // polls `checkTask` until it finishes and then asks for the info again.
                if (taskId != null && taskId.length > 0) {
                    // Wait for the server task to finish, then fetch the info again
                    do {
                        // Each poll builds a new service and request, and there is no pause
                        // between polls. A null response or null results leave the percentage
                        // unchanged, so polling continues.
                        val mdmCheckTaskService = MdmCheckTaskService()
                        val mdmCheckTaskRequest = MdmWsCheckTaskRequest()
                        mdmCheckTaskRequest.setUserName(userName)
                        mdmCheckTaskRequest.setPassword("")
                        val mdmCheckTaskParametersVo = MdmCheckTaskParametersVo()
                        mdmCheckTaskParametersVo.setTaskId(taskId)
                        mdmCheckTaskRequest.setParameters(mdmCheckTaskParametersVo)
                        val mdmCheckTask = CheckTask(mdmCheckTaskRequest)
                        val mdmCheckTaskResponse = mdmCheckTaskService.checkTask(mdmCheckTask)
                        if (mdmCheckTaskResponse != null && mdmCheckTaskResponse.getCheckTaskResults() != null) {
                            // The poll ends only when the converted percentage is exactly 100, or
                            // when the task status equals "5", which forces 100.
                            totalPercentLoaded = mdmCheckTaskResponse.getCheckTaskResults().getPercentageComplete().toInt()
                            if (mdmCheckTaskResponse.getCheckTaskResults().getTaskStatus() == "5") {
                                totalPercentLoaded = 100
                            }
                        }
                    } while (totalPercentLoaded != 100)
                    // Goes back to re-request the info. Results are returned only from a
                    // successful response that carries no task id.
                    continue
                }
                return stopPackageInfoByVehicleResults
            }
            return null
        }
    }

    /**
     * This method call the web service saveEventLog to update data or save.
     * @param activity the activity that call the method.
     * @param allEventLogEntries the information event log entries.
     * @param vehicleCode the identification code of a vehicle.
     * @param route the route code.
     */
    @Throws(IOException::class)
    private fun savePackageDeliveredEventLogEntry(userName: String, activity: MdmBaseActivity, allEventLogEntries: List<MdmVehiclePackageVo>, vehicleCode: String, route: String, visitId: String) {
        // Builds one record per entry and sends them all in a single save call. The event time is
        // taken from the clock for each record as it is built.
        val request = MdmWsSaveEventLogRequest()
        request.setUserName(userName)
        request.setPassword("")
        val saveEventLogParametersVo = MdmSaveEventLogParametersVo()

        val eventLogRecords = ArrayList<MdmEventLogRecordVo>()
        // The type is not start-delivery, so this returns the trip id stored when the route
        // started. That one id is shared by every record in the call.
        val tripId = getTripIdentification(MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED)
        for (eventLogEntry in allEventLogEntries) {
            val eventLogRecordVo = MdmEventLogRecordVo()
            eventLogRecordVo.setEventType(MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED.toString())
            eventLogRecordVo.setEventTime(Date().getTime())
            eventLogRecordVo.setStopCode(eventLogEntry.getDestinationStop())
            eventLogRecordVo.setTrackingNumber(eventLogEntry.getTrackingNumber())
            Log.i("TestDeliveryTask", "setTrackingNumber:"+eventLogEntry.getTrackingNumber())
            eventLogRecordVo.setRouteCode(route)
            eventLogRecordVo.setEquipmentCode(vehicleCode)
            eventLogRecordVo.setManifestNumber(eventLogEntry.getManifestNumber())
            eventLogRecordVo.setPackageId(eventLogEntry.getPackageId())
            eventLogRecordVo.setSignatureName("TestDelivery")
            eventLogRecordVo.setDataEntryMethod("0")
            eventLogRecordVo.setEmployeeIdentifier("TestDelivery")
            eventLogRecordVo.setHandheldCode("ANDROIDDEVICE")
            eventLogRecordVo.setSortAreaCode(eventLogEntry.getSortArea())
            // The visit id is sent only when the `isGreaterThanOrEqualTo940` check holds. The trip
            // id is sent only under the `isGreaterThanOrEqualTo950` check.
            if (MdmVersionUtil.isGreaterThanOrEqualTo940()) {
                eventLogRecordVo.setVisitIdentification(visitId)
            }
            if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
                eventLogRecordVo.setTripIdentification(tripId)
            }
            eventLogRecordVo.setEventDuration(0)

            eventLogRecords.add(eventLogRecordVo)
        }

        saveEventLogParametersVo.setEventLogRecords(eventLogRecords)
        request.setParameters(saveEventLogParametersVo)

        val wsRequest = SaveEventLog(request)
        val saveEventLocationListService = MdmSaveEventLogService()
        val saveEventLogResponse = saveEventLocationListService.saveEventLog(wsRequest)
        // The response is logged, then passed to `processResponse`, whose result is not used. A
        // failed save only adds a message, and the run continues.
        Log.i("TestDeliveryTask", "saveEventLog response:"+saveEventLogResponse.getStatus().getDescription())

        // Process response message
        processResponse(activity, taskResponse, saveEventLogResponse)
    }

    /**
     * Builds a route-level event from the current time, the location singleton and
     * `MdmApplication.userName`. A visit id is set only when `isGreaterThanOrEqualTo960` is false.
     * It uses this event's time on start, and the stored route-start time on end.
     */
    fun getRouteEvent(activity: MdmBaseActivity, eventType: Int, appCurrentEquipmentCode: String, appCurrentRouteCode: String, appCurrentManifestNum: String): MdmEventLogVo {
        val calendar = Calendar.getInstance()
        val currentDate = calendar.getTime()
        val time = currentDate.getTime()

        val event = MdmEventLogVo()
        event.setEventType(eventType)
        event.setEventDateTime(java.sql.Date(time))
        event.setEquipmentCode(appCurrentEquipmentCode)
        event.setManifestNumber(appCurrentManifestNum)
        event.setEventRoute(appCurrentRouteCode)
        event.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude())
        event.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude())
        event.setDataEntryMethod("0")
        event.setEmployeeIdentifier(MdmApplication.userName)

        if (eventType == MdmEventLogVo.EVENT_TYPE_START_DELIVERY) {
            if(!MdmVersionUtil.isGreaterThanOrEqualTo960())
            {
			    // The visit id is the event time in epoch milliseconds, written as text.
			    event.setVisitId(time.toString())
            }
        } else if (eventType == MdmEventLogVo.EVENT_TYPE_END_DELIVERY) {
		    // Route End Event
            if(!MdmVersionUtil.isGreaterThanOrEqualTo960())
            {
                // Reads the route-start time stored elsewhere in the app. The `!!` throws when
                // none is stored.
                val calStartRoute = MdmEventLogUtil.getStartRouteTime(activity.getApplicationContext())!!
                event.setVisitId(calStartRoute.getTime().toString())
            }

            //The end route event is stamped one second later than the current time
            event.setEventDateTime(java.sql.Date(time + 1000))
        }

        // For start-delivery, this call creates and stores a new trip id. For end-delivery, it
        // returns the stored one. Both paths depend on `preferences` having been set in `run`.
        event.setTripId(getTripIdentification(eventType))

        return event
    }

    /**
     * Returns the trip id stored under `APP_CURRENT_TRIP_ID` in the default shared preferences.
     * Any other code writing that key changes the id seen here.
     */
    fun getTripIdentification(eventType: Int): String {
        var tripId = preferences!!.getString(MdmBaseActivity.APP_CURRENT_TRIP_ID, "")
        // A start-delivery event replaces the trip id with the current epoch milliseconds.
        // `commit` writes synchronously, so events built right after it read the new value.
        if (eventType == MdmEventLogVo.EVENT_TYPE_START_DELIVERY) {
            val calendar = Calendar.getInstance()
            val startRouteTime = calendar.getTime()
            tripId = startRouteTime.getTime().toString()

            val editor: SharedPreferences.Editor
            editor = preferences!!.edit()
            editor.putString(MdmBaseActivity.APP_CURRENT_TRIP_ID, tripId)
            editor.commit()
        }
        return tripId.toString()
    }

    /**
     * This method call the web service saveEventLog to update data or save.
     * @param activity The activity that call the method
     * @param eloEntry The information event log entries
     * @param vehicleCode The vehicle code
     * @param route The route code
     */
    @Throws(IOException::class)
    private fun saveRouteEventLogEntry(userName: String, activity: MdmBaseActivity, eloEntry: MdmEventLogVo, vehicleCode: String, route: String) {
        // Only the event type, manifest number and trip id are read from `eloEntry`. The event's
        // own time, visit id and location are not sent, and the event time comes fresh from the
        // clock.
        val request = MdmWsSaveEventLogRequest()
        request.setUserName(userName)
        request.setPassword("")
        val saveEventLogParametersVo = MdmSaveEventLogParametersVo()

        val eventLogRecords = ArrayList<MdmEventLogRecordVo>()

        val eventLogRecordVo = MdmEventLogRecordVo()
        eventLogRecordVo.setEventType(eloEntry.getEventType().toString())
        eventLogRecordVo.setEventTime(Date().getTime())
        eventLogRecordVo.setRouteCode(route)
        eventLogRecordVo.setEquipmentCode(vehicleCode)
        eventLogRecordVo.setManifestNumber(eloEntry.getManifestNumber())
        eventLogRecordVo.setDataEntryMethod("0")
        eventLogRecordVo.setEmployeeIdentifier("TestDelivery")
        eventLogRecordVo.setHandheldCode("ANDROIDDEVICE")
        // The trip id is sent only under the `isGreaterThanOrEqualTo950` check. This matches the
        // gating used by the other save methods.
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
            eventLogRecordVo.setTripIdentification(eloEntry.getTripId())
        }
        eventLogRecordVo.setEventDuration(0)

        eventLogRecords.add(eventLogRecordVo)

        saveEventLogParametersVo.setEventLogRecords(eventLogRecords)
        request.setParameters(saveEventLogParametersVo)

        val wsRequest = SaveEventLog(request)
        val saveEventLocationListService = MdmSaveEventLogService()
        val saveEventLogResponse = saveEventLocationListService.saveEventLog(wsRequest)
        Log.i("TestDeliveryTask", "saveEventLog response:"+saveEventLogResponse.getStatus().getDescription())

        // Process response message
        processResponse(activity, taskResponse, saveEventLogResponse)
    }

    /**
     * Builds a stop-level event with the current time and location and the given visit id. Unlike
     * route events, it sets no employee identifier. The trip id is read from preferences, because
     * start and end stop types never create a new one.
     */
    fun getStopEvent(eventType: Int, appCurrentEquipmentCode: String, appCurrentRouteCode: String, appCurrentManifestNum: String, stopCode: String, visitId: String): MdmEventLogVo {
        val event = MdmEventLogVo()
        event.setEventType(eventType)

        val calendar = Calendar.getInstance()
        val currentDate = calendar.getTime()
        val time = currentDate.getTime()

        event.setEventDateTime(java.sql.Date(time))
        event.setEquipmentCode(appCurrentEquipmentCode)
        event.setManifestNumber(appCurrentManifestNum)
        event.setEventRoute(appCurrentRouteCode)
        event.setEventStop(stopCode)

        event.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude())
        event.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude())
        event.setDataEntryMethod("0")

        event.setVisitId(visitId)
        event.setTripId(getTripIdentification(eventType))

        return event
    }

    /**
     * This method call the web service saveEventLog to update data or save.
     * @param activity The activity that call the method
     * @param eloEntry The information event log entries
     * @param vehicleCode The vehicle code
     * @param route The route code
     */
    @Throws(IOException::class)
    private fun saveStopEventLogEntry(userName: String, activity: MdmBaseActivity, eloEntry: MdmEventLogVo, vehicleCode: String, route: String) {
        // Unlike the route save, this also sends the event's stop code and package id. Under the
        // `isGreaterThanOrEqualTo950` check it sends both the trip id and the visit id.
        val request = MdmWsSaveEventLogRequest()
        request.setUserName(userName)
        request.setPassword("")
        val saveEventLogParametersVo = MdmSaveEventLogParametersVo()

        val eventLogRecords = ArrayList<MdmEventLogRecordVo>()

        val eventLogRecordVo = MdmEventLogRecordVo()
        eventLogRecordVo.setEventType(eloEntry.getEventType().toString())
        eventLogRecordVo.setEventTime(Date().getTime())
        eventLogRecordVo.setStopCode(eloEntry.getEventStop())
        eventLogRecordVo.setRouteCode(route)
        eventLogRecordVo.setEquipmentCode(vehicleCode)
        eventLogRecordVo.setManifestNumber(eloEntry.getManifestNumber())
        eventLogRecordVo.setPackageId(eloEntry.getPackageId())
        eventLogRecordVo.setDataEntryMethod("0")
        eventLogRecordVo.setEmployeeIdentifier("TestDelivery")
        eventLogRecordVo.setHandheldCode("ANDROIDDEVICE")
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
            eventLogRecordVo.setTripIdentification(eloEntry.getTripId())
            eventLogRecordVo.setVisitIdentification(eloEntry.getVisitId())
        }
        eventLogRecordVo.setEventDuration(0)

        eventLogRecords.add(eventLogRecordVo)

        saveEventLogParametersVo.setEventLogRecords(eventLogRecords)
        request.setParameters(saveEventLogParametersVo)

        val wsRequest = SaveEventLog(request)
        val saveEventLocationListService = MdmSaveEventLogService()
        val saveEventLogResponse = saveEventLocationListService.saveEventLog(wsRequest)
        Log.i("TestDeliveryTask", "saveEventLog response:"+saveEventLogResponse.getStatus().getDescription())

        // Process response message
        processResponse(activity, taskResponse, saveEventLogResponse)
    }

    /**
     * This method call the set VehicleOnDelivery web service.
     * @param vehicleCode the identification code of a vehicle.
     * @param routeCode the route code.
     */
    private fun setVehicleOnDelivery(vehicleCode: String, routeCode: String) {
        // Uses `MdmApplication.userName` rather than the request's user name. The service result
        // is discarded.
        val getStopPackageInfoByVehicleParametersVo = MdmSetVehicleOnDeliveryParametersVo()
        getStopPackageInfoByVehicleParametersVo.setRoute(routeCode)
        getStopPackageInfoByVehicleParametersVo.setVehicle(vehicleCode)

        val request = MdmWsSetVehicleOnDeliveryRequest()
        request.setUserName(MdmApplication.userName)
        request.setPassword("")
        request.setParameters(getStopPackageInfoByVehicleParametersVo)
        val wsRequest = SetVehicleOnDelivery(request)

        val setVehiclePackageService = MdmSetVehicleOnDeliveryService()
        setVehiclePackageService.setVehicleOnDelivery(wsRequest)
    }

    companion object {

        /**
         * Creates the test user, vehicle, route, stops and warehouse stop on the server.
         * @return the stop records, warehouse stop last.
         */
        @Throws(IOException::class, XmlPullParserException::class)
        fun createMasterData(userName: String, testRunKey: String, prefix: String, numStopsPerRoute: Int): List<MdmTestStopVo> {
            // Builds one user, one vehicle, one route, the numbered stops and a warehouse stop,
            // and sends them all in one batch. With prefix "T1" and 2 stops, the route stops are
            // T1STOP1 at sequence 1, T1STOP2 at 2 and T1WHSE at 9999. The returned list is
            // [T1STOP1, T1STOP2, T1WHSE].
            val mdmuserlist = java.util.ArrayList<MdmTestUserVo>()
            val equiplist = java.util.ArrayList<MdmTestEquipmentVo>()
            val routelist = java.util.ArrayList<MdmTestRouteVo>()
            val stoplist = java.util.ArrayList<MdmTestStopVo>()
            val routestoplist = java.util.ArrayList<MdmTestRouteStopVo>()

            val userrec = MdmTestUserVo()
            // Only the user name is made unique by the run key. Vehicle, route and stop codes
            // depend on the prefix alone, so runs with the same prefix reuse the same codes.
            userrec.userName = appendKey(userName, testRunKey)
            mdmuserlist.add(userrec)

            val vehicle1 = MdmTestEquipmentVo()
            vehicle1.equipmentCode = prefix+"V"
            vehicle1.description1 = vehicle1.equipmentCode
            vehicle1.isActive = true
            equiplist.add(vehicle1)

            val route1 = MdmTestRouteVo()
            route1.routeCode = prefix+"ROUTE"
            route1.description1 = route1.routeCode
            route1.isActive = true
            routelist.add(route1)

            // A count of zero or less makes the range empty, leaving the warehouse as the only
            // stop.
            for (stopnum in 1..numStopsPerRoute) {
                val stop1 = MdmTestStopVo()
                stop1.stopCode = prefix+"STOP"+stopnum
                stop1.addressName = stop1.stopCode
                stop1.isActive = true
                stop1.isWarehouse = false
                stop1.isStagingStop = false
                stoplist.add(stop1)

                val routeStop1 = MdmTestRouteStopVo()
                routeStop1.routeCode = route1.routeCode
                routeStop1.stopCode = stop1.stopCode
                routeStop1.stopSequence = stopnum
                routeStop1.routeStopInstanceNumber = 1
                routestoplist.add(routeStop1)
            }

            val stopWHSE = MdmTestStopVo()
            stopWHSE.stopCode = prefix+"WHSE"
            stopWHSE.addressName = stopWHSE.stopCode
            stopWHSE.isActive = true
            stopWHSE.isWarehouse = true
            stopWHSE.isStagingStop = false
            stoplist.add(stopWHSE)

            val warehouseStop1 = MdmTestRouteStopVo()
            warehouseStop1.routeCode = route1.routeCode
            warehouseStop1.stopCode = stopWHSE.stopCode
            warehouseStop1.stopSequence = 9999 //should put warehouse at end of route
            warehouseStop1.routeStopInstanceNumber = 1
            routestoplist.add(warehouseStop1)


            // Throws when the server rejects the batch, so the stop list is returned only after a
            // successful send.
            createMasterTestDataBatch( mdmuserlist, stoplist, equiplist, routelist, routestoplist )
            return stoplist
        }
        /**
         * Sends the test master data records to the web service in one batch.
         * @return true when the service reports success
         */
        @Throws(IOException::class, XmlPullParserException::class)
        fun createMasterTestDataBatch(mdmUserRecords: List<MdmTestUserVo> = listOf(),
                                      stopRecords: List<MdmTestStopVo> = listOf(),
                                      equipmentRecords: List<MdmTestEquipmentVo> = listOf(),
                                      routeRecords: List<MdmTestRouteVo> = listOf(),
                                      routeStopRecords: List<MdmTestRouteStopVo> = listOf(),
                                      stopLocationRecords: List<MdmTestStopLocationVo> = listOf()): Boolean {
            // Sends under a fixed user name rather than the caller's. The defaults let callers
            // send only the record kinds they need. The method either returns true or throws.
            val request = MdmWsCreateMasterTestDataBatchRequest()
            request.setUserName("sampleuser")
            request.setPassword("")
            val param = MdmCreateMasterTestDataBatchParametersVo()

            param.mdmUserRecords = mdmUserRecords
            param.stopRecords = stopRecords
            param.equipmentRecords = equipmentRecords
            param.routeRecords = routeRecords
            param.routeStopRecords = routeStopRecords
            param.stopLocationRecords = stopLocationRecords

            request.setParameters(param)
            val wsRequest = CreateMasterTestDataBatch(request)

            val createTestData = MdmCreateMasterTestDataBatchService()
            val wsResponse = createTestData.createMasterTestDataBatch(wsRequest)

            // Any status other than "0", or a missing status, throws with the first server
            // message.
            if (wsResponse.getStatus() != null && wsResponse.getStatus().getCode() == "0") {
            } else {
                throw Exception(wsResponse.getMessages().get(0))
            }
            return true
        }

        /**
         * Plain concatenation, e.g. "tester" and "K1" give "testerK1".
         */
        fun appendKey(inputStringValue: String, testRunKey: String): String {
            return inputStringValue + testRunKey
        }

        /**
         * The one-second sleep guarantees that back-to-back calls read different seconds, so the
         * keys differ. If interrupted, it restores the interrupt flag and continues without the
         * full wait.
         */
        fun createTestRunKey(): String {
            try {
                //make sure clock advanced a second from last test run
                Thread.sleep(1000)
            } catch (ex: InterruptedException) {
                Thread.currentThread().interrupt()
            }

            // The key is 12 digits, two each for year, month, day, hour, minute and second, in the
            // device's default time zone. Its resolution is one second.
            val sdf = SimpleDateFormat("yyMMddHHmmss")
            var testRunKey: String
            testRunKey = sdf.format(Date())
            return testRunKey
        }

    }
}
