/*
 * Runs one scripted delivery against the server for a load test. It creates a route's master data,
 * creates and loads packages for each stop, then replays the route's events while reporting some
 * stops as unvisited and some packages as not delivered. run drives the whole sequence on its own
 * thread, posts progress lines to the activity's log view through the UI thread, and pauses
 * between server calls. The request and event-log helpers build a web-service request, call the
 * matching service, and fold failures into the shared taskResponse through processResponse; the
 * callback receives that response at the end. getTripIdentification reads and writes a trip id
 * kept in default shared preferences, so preferences must be set in run before any event is built.
 */
package com.jalvovik.mdm.task

import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.Layout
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
import com.jalvovik.mdm.service.vo.MdmCreateMasterTestDataBatchResponse
import com.jalvovik.mdm.service.vo.MdmCreatePackagesParametersVo
import com.jalvovik.mdm.service.vo.MdmCreatePackagesResponse
import com.jalvovik.mdm.service.vo.MdmCreatePackagesResultsVo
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
import com.jalvovik.mdm.task.vo.TestDeliveryNonComplianceTaskRequest
import com.jalvovik.mdm.task.vo.TestDeliveryTaskResponse
import com.jalvovik.mdm.util.MdmEventLogUtil
import com.jalvovik.mdm.util.MdmLocationSingleton
import com.jalvovik.mdm.util.MdmVersionUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * A Runnable whose constructor only stores its two arguments; all work happens in run. The two
 * intervals in the request decide which stops and which packages are reported as missed.
 */
class TestDeliveryNonComplianceTask(
    val taskCallback: MdmTaskCallback,
    val request: TestDeliveryNonComplianceTaskRequest
) : Runnable {

    /**
     * Collects messages and the response error code from every processResponse call in this
     * instance. Helpers write to this field either directly or through their taskResponse
     * parameter, which run passes as this same object. It is handed to onSyncTaskComplete when the
     * run ends.
     */
    private var taskResponse = TestDeliveryTaskResponse()

    /**
     * Two-second pause placed after most server calls, so run time grows with the number of stops
     * and packages.
     */
    private val threadSleepTimeMillis: Long = 2000

    /**
     * Null until run reads the default shared preferences. getTripIdentification dereferences it
     * with !!, so getRouteEvent, getStopEvent and getTripIdentification throw if called before run
     * has reached that point.
     */
    private var preferences: SharedPreferences? = null

    /**
     * Works only when the callback is an MdmServerLoadTestActivity; the whole body is the try
     * attached to that if. The order matters: master data must exist before packages name its
     * stops, and packages must be loaded before the vehicle's package info is fetched. The
     * start-route event must also be built before any stop or package event, because it stores the
     * new trip id those events read.
     */
    override fun run() {

        if (taskCallback is MdmServerLoadTestActivity) try {
            val prefix = request.prefix
            val activity = taskCallback as MdmServerLoadTestActivity
            // The TextView may only be touched on the UI thread, so every log line is posted
            // through runOnUiThread. Posting does not wait, so a line can appear after later
            // server calls have already started.
            activity.runOnUiThread(Runnable {
                appendTextAndScroll(taskCallback as MdmBaseActivity,"Task:" + prefix + " -  Started")
            })
            // Must be assigned before any event is built; see the preferences field.
            preferences = PreferenceManager
                .getDefaultSharedPreferences(activity.applicationContext)

            // Takes at least one second, because createTestRunKey sleeps before stamping the time.
            val testRunKey = createTestRunKey()

            // missedStopCount counts non-warehouse stops since the last missed one; when it equals
            // missedStopsPerRoute, that stop is skipped and the count restarts at zero. With an
            // interval of 3, stops 1 and 2 are visited, stop 3 is missed, stops 4 and 5 are
            // visited and stop 6 is missed. An interval of zero or less is never reached, since
            // the count is at least 1 when compared.
            var missedStopCount: Int = 0
            var visitedStopNumber: Int = 0

            // Counts packages on visited stops across the whole route, not per stop, and is reset
            // only when it reaches visitedStopMissedPackagesInterval. Packages on missed stops are
            // not counted.
            var visitedStopPackageMissedCount: Int = 0

            var breakVisitedStopPackages = false
            // Visit number sent with stop and package events. It advances only when a visited stop
            // ends, so a missed stop uses the number the next visited stop will also use. Example:
            // stop 1 visited uses 1, stop 2 missed uses 2, stop 3 visited uses 2, stop 4 visited
            // uses 3.
            var visitId = 0

            val missedStopsPerRoute = request.missedStopsPerRouteInterval
            val visitedStopMissedPackages = request.visitedStopMissedPackagesInterval

            // Holds the current stop's code so packages can be matched to it by their destination.
            var stopId: String? = null

            val userName = request.userName

            //create master data
            val masterDataList = createMasterData(userName, testRunKey, request.prefix, request.numberOfStopsPerRoute)
            // Reached only after createMasterData returned; a failed batch throws before this line
            // and ends the run in the catch.
            activity.runOnUiThread(Runnable {
                appendTextAndScroll(taskCallback as MdmBaseActivity,"Task:" + prefix + " -  Master Data Created")
            })
            Thread.sleep(threadSleepTimeMillis)

            activity.runOnUiThread(Runnable {
                // The matching decrement, together with the delivered increment, is posted once
                // every stop has its packages loaded.
                activity.loadedManifests = activity.loadedManifests + 1
            })


            // create packages for each stop
            for (stop in masterDataList) {
                // createMasterData returns the numbered stops followed by the warehouse. The
                // warehouse is the packages' origin, so no packages are created for it.
                if (!stop.isWarehouse) {
                    // Each stop gets numberOfPackagesPerStop packages that originate at the
                    // warehouse and are destined for that stop, with empty values for the prefix,
                    // sort areas, location and vehicle. A status other than "0" throws and ends
                    // the run.
                    val trackingNumberList = createPackages(
                        request.userName,
                        request.numberOfPackagesPerStop,
                        "",
                        request.prefix + "WHSE",
                        stop.stopCode!!,
                        "",
                        "",
                        "",
                        "",
                        false
                    )
                    Thread.sleep(threadSleepTimeMillis)
                    // load the packages into the vehicle
                    for (tn in trackingNumberList) {
                        // Tracking numbers are loaded one at a time at the warehouse stop, onto
                        // this run's vehicle and route. A failed load only adds a message to
                        // taskResponse, and the loop continues.
                        loadIntoVehicle(
                            request.userName,
                            taskCallback as MdmBaseActivity,
                            request.prefix + "V",
                            request.prefix + "ROUTE",
                            request.prefix + "WHSE",
                            tn,
                            taskResponse
                        )
                        Thread.sleep(threadSleepTimeMillis)
                    }
                 activity.runOnUiThread(Runnable {
                     appendTextAndScroll(taskCallback as MdmBaseActivity,"Task:" + prefix + " - Packages Loaded for Stop " + stop.stopCode)
                   })
                }
            }

            // Posted once, after every stop's packages are loaded. It moves this run from the
            // activity's loaded count to its delivered count.
            activity.runOnUiThread(Runnable {
                activity.loadedManifests = activity.loadedManifests - 1
                activity.deliveredManifests = activity.deliveredManifests + 1
            })

            // deliver the route
            val packageInfoForVehicleResults = getPackageInfoForVehicle(
                request.userName,
                taskCallback as MdmBaseActivity,
                request.prefix + "V",
                request.prefix + "ROUTE",
                taskResponse
            )


            // A null result means the package info request failed, and its message is already in
            // taskResponse. Returning here skips the call after the catch, so the callback still
            // fires only once.
            if (packageInfoForVehicleResults == null) {
                taskCallback.onSyncTaskComplete(taskResponse)
                return
            }

            // set the vehicle on delivery before the route is started
            setVehicleOnDelivery(request.prefix + "V", request.prefix + "ROUTE")
            // The outcome of setVehicleOnDelivery is not checked, so the run goes on even if that
            // call failed.
            Thread.sleep(threadSleepTimeMillis)

            // call saveRouteEventLogEntry with START ROUTE event
            val routeInfoResults = packageInfoForVehicleResults!!.routeInfoResults!!
            // Building this event stores a fresh trip id in preferences, and every stop and
            // package event built later reads that same id.
            val startRouteEvt = getRouteEvent(
                taskCallback as MdmBaseActivity,
                MdmEventLogVo.EVENT_TYPE_START_DELIVERY,
                request.prefix + "V",
                request.prefix + "ROUTE",
                routeInfoResults.manifestNumber
            )
            // Only the event's type, manifest and trip id are copied into the record that is sent;
            // the record's time is taken anew when saving.
            saveRouteEventLogEntry(request.userName,
                taskCallback as MdmBaseActivity,
                startRouteEvt,
                request.prefix + "V",
                request.prefix + "ROUTE"
            )

            activity.runOnUiThread(Runnable {
                appendTextAndScroll(taskCallback as MdmBaseActivity,"Task:" + prefix + " - Route Started")
            })

            Thread.sleep(threadSleepTimeMillis)


            // deliver each stop
            val stopPackageInfoByVehicleResults = packageInfoForVehicleResults.stopInfoByVehicleResults

            // loop through each stop
            visitId = 1
            // Stops are handled in the order the server returns them in stopData.
            for (stop in stopPackageInfoByVehicleResults.stopData) {
                stopId = stop.stopCode

                // Only stops whose isWarehouse is the string "0" take part. Any other value is
                // passed over with no events logged and no counters changed.
                if (stop.isWarehouse == "0") {
                    missedStopCount++
                    if (missedStopCount == missedStopsPerRoute) {
                        breakVisitedStopPackages = true
                        missedStopCount = 0
                    } else {
                        breakVisitedStopPackages = false
                    }

                    // On a missed stop, every package bound for it is reported with the literal
                    // event type 38, and then an unvisited-stop event is saved. No start or end
                    // stop event is sent, and visitId is not advanced.
                    if (breakVisitedStopPackages) {
                        activity.runOnUiThread(Runnable {
                            appendTextAndScroll(taskCallback as MdmBaseActivity,"Task:" + prefix + " - Missed stop: " + stop.stopCode)
                        })
                        breakVisitedStopPackages = false
                        // log all packages for the stop as missed
                        for (pkg in packageInfoForVehicleResults.packageInfoByVehicleResults!!.packageData!!) {

                            // Packages are matched to the stop by comparing destinationStop with
                            // the stop code, and the full package list is scanned again for each
                            // stop.
                            if (pkg.destinationStop == stopId) {
                                activity.runOnUiThread(Runnable {
                                    appendTextAndScroll(taskCallback as MdmBaseActivity,"Task:" + prefix + " - Missed delivery: " + pkg.trackingNumber)
                                })

                                // One save request is sent per package, each carrying a single
                                // record.
                                savePackageDeliveredEventLogEntry(
                                    request.userName,
                                    taskCallback as MdmBaseActivity,
                                    38,
                                    listOf(pkg),
                                    request.prefix + "V",
                                    request.prefix + "ROUTE",
                                    visitId.toString()
                                )
                            }
                        }

                        val stopSkippedEvt = getStopEvent(
                            MdmEventLogVo.EVENT_TYPE_UNVISITED_STOP,
                            request.prefix + "V", request.prefix + "ROUTE", routeInfoResults.manifestNumber,
                            stop.stopCode, visitId.toString()
                        )

                        saveStopEventLogEntry(
                            request.userName,
                            taskCallback as MdmBaseActivity,
                            stopSkippedEvt,
                            request.prefix + "V",
                            request.prefix + "ROUTE"
                        )

                    } else {
                        // Visited path: a start stop event, then one event per package for the
                        // stop, then an end stop event, with a pause after most of these calls.
                        visitedStopNumber++

                        val stopArrivalEvt = getStopEvent(
                            MdmEventLogVo.EVENT_TYPE_START_STOP,
                            request.prefix + "V", request.prefix + "ROUTE", routeInfoResults.manifestNumber,
                            stop.stopCode, visitId.toString()
                        )

                        saveStopEventLogEntry(
                            request.userName,
                            taskCallback as MdmBaseActivity,
                            stopArrivalEvt,
                            request.prefix + "V",
                            request.prefix + "ROUTE"
                        )

                        Thread.sleep(threadSleepTimeMillis)

                        // log delivery events
                        val packageData = packageInfoForVehicleResults.packageInfoByVehicleResults!!.packageData
                        Log.i("NonComplianceTask", "packageData:" + packageData.size)
                        for (pkg in packageData!!) {
                            if (pkg.destinationStop == stopId) {

                                // Example with an interval of 4 and three packages per visited
                                // stop. Packages 1 to 3 of the first stop are delivered, package 1
                                // of the second stop is not delivered and the count restarts, and
                                // package 2 of the third stop is the next one not delivered.
                                visitedStopPackageMissedCount++

                                if (visitedStopPackageMissedCount == visitedStopMissedPackages) {
                                    activity.runOnUiThread(Runnable {
                                        appendTextAndScroll(taskCallback as MdmBaseActivity,"Task:" + prefix + " - Missed delivery: " + pkg.trackingNumber)
                                    })
                                    savePackageDeliveredEventLogEntry(
                                        request.userName,
                                        taskCallback as MdmBaseActivity,
                                        MdmEventLogVo.EVENT_TYPE_PACKAGE_NOT_DELIVERED, listOf(pkg),
                                        request.prefix + "V",
                                        request.prefix + "ROUTE",
                                        visitId.toString()
                                    )
                                    // Restarting at zero makes the next not-delivered package the
                                    // interval-th one after this one.
                                    visitedStopPackageMissedCount = 0
                                } else {
                                    // Only delivered packages are followed by the pause; the
                                    // not-delivered branch moves on at once.
                                    savePackageDeliveredEventLogEntry(
                                        request.userName,
                                        taskCallback as MdmBaseActivity,
                                        MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED,
                                        listOf(pkg),
                                        request.prefix + "V",
                                        request.prefix + "ROUTE",
                                        visitId.toString()
                                    )

                                    Thread.sleep(threadSleepTimeMillis)
                                }
                            }
                        }

                        // The post-increment sends the current visitId with this event and
                        // advances it for the next stop.
                        val stopDepartureEvt = getStopEvent(MdmEventLogVo.EVENT_TYPE_END_STOP,
                            request.prefix + "V",
                            request.prefix + "ROUTE",
                            routeInfoResults.manifestNumber,
                            stop.stopCode,
                            (visitId++).toString())

                        // The manifest is added only once, even though this check runs for each
                        // visited stop.
                        if (!activity.nonCompliantDeliveryTestManifestList.contains(routeInfoResults.manifestNumber)) {
                            activity.nonCompliantDeliveryTestManifestList.add(routeInfoResults.manifestNumber)
                        }
                        saveStopEventLogEntry(
                            request.userName,
                            taskCallback as MdmBaseActivity,
                            stopDepartureEvt,
                            request.prefix + "V",
                            request.prefix + "ROUTE"
                        )

                        Thread.sleep(threadSleepTimeMillis)

                        activity.runOnUiThread(Runnable {
                            appendTextAndScroll(taskCallback as MdmBaseActivity,"Task:" + prefix + " - Packages Delivered for Stop " + stop.stopCode)
                        })
                    }
                }
            }
        } catch (ex: Exception) {
            (taskCallback as MdmServerLoadTestActivity).runOnUiThread(Runnable {
                // Any exception in the try ends in this log line, including a failed master data
                // batch, a failed package creation and a null hit by a !!. Only ex.message is
                // shown, and that may be null.
                appendTextAndScroll(taskCallback as MdmBaseActivity,"Task:" + request.prefix + " - Exception: " + ex.message)
            })
        }

        // This is called on the thread that ran run(), not posted to the UI thread. If
        // taskCallback is not an MdmServerLoadTestActivity, nothing above runs and an empty
        // taskResponse is delivered. An exception from master data or package creation ends the
        // run in the catch above, and this call still follows.
        taskCallback.onSyncTaskComplete(taskResponse)
    }


    /**
     * Appends a line to the activity's log TextView and scrolls so the newest line is visible. It
     * must run on the UI thread, which is why every call in this file is posted.
     */
    private fun appendTextAndScroll(activity: MdmBaseActivity, text: String) {
        // An activity without this view gets no log lines and no error.
        if ((activity as FragmentActivity).findViewById<TextView>(R.id.logEditText) != null) {
            activity.findViewById<TextView>(R.id.logEditText)!!.append(text + "\n");
            // The layout is null until the view has been laid out once; in that case the text is
            // appended but no scroll is done.
            val layout: Layout? = activity.findViewById<TextView>(R.id.logEditText)!!.getLayout();
            if (layout != null) {
                // How far the last line's bottom lies below the visible area. Example: a last-line
                // bottom of 1200 px, scrollY of 500 and height of 600 give 100, so the view
                // scrolls down 100. A result of 0 or less means the line is already visible.
                val scrollDelta: Int = layout.getLineBottom(
                    activity.findViewById<TextView>(R.id.logEditText)!!.lineCount - 1
                ) - activity.findViewById<TextView>(R.id.logEditText)!!.getScrollY() - activity.findViewById<TextView>(R.id.logEditText)!!.height
                if (scrollDelta > 0) activity.findViewById<TextView>(R.id.logEditText)!!.scrollBy(0, scrollDelta)
            }
        }
    }


    /**
     * Asks the server to create numberOfPackages packages between the two stops and returns their
     * tracking numbers. Unlike the other calls, it does not go through processResponse. A status
     * code of "0", compared ignoring case, returns the numbers; any other status throws an
     * Exception carrying the first server message, which run catches.
     */
    fun createPackages(
        userName: String,
        numberOfPackages: Int,
        trackingNumberPrefix: String,
        originatingStop: String,
        destinationStop: String,
        currentSortArea: String,
        currentSortArea2: String,
        currentLocation: String,
        currentVehicle: String,
        isCustomerPickup: Boolean
    ): List<String> {

        var createPackagesRequest: MdmWsCreatePackagesRequest
        var createPackagesParameters: MdmCreatePackagesParametersVo

        createPackagesRequest = MdmWsCreatePackagesRequest()
        createPackagesRequest.setUserName(userName)
        createPackagesRequest.setPassword("")
        createPackagesParameters = MdmCreatePackagesParametersVo()
        createPackagesParameters.numberOfPackages = numberOfPackages
        createPackagesParameters.trackingNumberPrefix = trackingNumberPrefix
        createPackagesParameters.originatingStopCode = originatingStop
        createPackagesParameters.destinationStopCode = destinationStop
        createPackagesParameters.currentSortArea = currentSortArea
        createPackagesParameters.currentSortArea2 = currentSortArea2
        createPackagesParameters.currentLocation = currentLocation
        createPackagesParameters.currentVehicle = currentVehicle
        createPackagesParameters.setIsCustomerPickup(isCustomerPickup)
        createPackagesRequest.setParameters(createPackagesParameters)

        val createPackages = CreatePackages(createPackagesRequest)
        val createPackagesService = MdmCreatePackagesService()
        // The !! makes a null service result throw a NullPointerException instead of returning.
        val response: MdmCreatePackagesResponse = createPackagesService.createPackages(createPackages)!!

        val results: MdmCreatePackagesResultsVo? = response.createPackagesResults

        if (response.status?.code?.equals("0", ignoreCase = true) == true) {
            return results!!.trackingNumbers!!
        }
        throw Exception(response.messages[0])
    }

    /**
     * Loads one package, by tracking number, into the vehicle on the given route at the given
     * stop. Failures are recorded in taskResponse and never thrown, so run keeps loading the
     * remaining packages.
     */
    private fun loadIntoVehicle(
        userName: String,
        activity: MdmBaseActivity,
        vehicleCode: String,
        routeCode: String,
        currentStopCode: String,
        trackingNumberOrSortAreaCode: String,
        taskResponse: TestDeliveryTaskResponse
    ) {

        var loadPackageIntoVehicleParametersVo: MdmLoadPackageIntoVehicleParametersVo
        var loadPackageIntoVehicleRequest: MdmWsLoadPackageIntoVehicleRequest

        loadPackageIntoVehicleRequest = MdmWsLoadPackageIntoVehicleRequest()
        loadPackageIntoVehicleRequest.setUserName(userName)
        loadPackageIntoVehicleRequest.setPassword("")
        loadPackageIntoVehicleParametersVo = MdmLoadPackageIntoVehicleParametersVo()
        loadPackageIntoVehicleParametersVo.setEquipmentCode(vehicleCode)
        loadPackageIntoVehicleParametersVo.setRouteCode(routeCode)
        loadPackageIntoVehicleParametersVo.setStopCode(currentStopCode)
        loadPackageIntoVehicleParametersVo.setTrackingNumberOrSortAreaCode(trackingNumberOrSortAreaCode)
        loadPackageIntoVehicleParametersVo.setAllWarningsAcknowledged(true)
        loadPackageIntoVehicleParametersVo.setHandheldCode("ANDROIDDEVICE")
        loadPackageIntoVehicleParametersVo.setDataEntryMethod("2")
        loadPackageIntoVehicleRequest.setParameters(loadPackageIntoVehicleParametersVo)

        val loadPackageIntoVehicle = LoadPackageIntoVehicle(loadPackageIntoVehicleRequest)
        val loadPackageIntoVehicleService = MdmLoadPackageIntoVehicleService()
        val response = loadPackageIntoVehicleService.loadPackageIntoVehicle(loadPackageIntoVehicle)

        // The Boolean result is ignored here.
        processResponse(activity, taskResponse, response)
    }

    /**
     * Turns a service response into a pass or fail flag and records the reason for any failure in
     * taskResponse. It returns true only when the status code equals MdmResponse.SUCCESS; every
     * other case adds one message and returns false.
     */
    private fun processResponse(
        activity: MdmBaseActivity,
        taskResponse: TestDeliveryTaskResponse,
        response: MdmMessageResponse?
    ): Boolean {

        // A missing response and a missing status are treated the same way, with the no_response
        // text.
        if (response == null) {
            taskResponse.addMessage(activity.getString(R.string.no_response))
        } else if (response.status == null) {
            taskResponse.addMessage(activity.getString(R.string.no_response))
        } else {
            if (MdmResponse.SUCCESS == response.status!!.code) {
                return true
            } else if (MdmResponse.CREDENTIAL_ERROR == response.status!!.code || MdmResponse.ACCESS_TOKEN_INVALID_ERROR == response.status!!.code) {
                // Only the credential and invalid-token codes also set responseError on
                // taskResponse.
                taskResponse.addMessage(activity.getString(R.string.session_expired) + " " + activity.getString(R.string.action_log_again))
                taskResponse.responseError = response.status!!.code
            } else if (MdmResponse.APPLICATION_ERROR == response.status!!.code) {
                // Server messages are joined with a space after each one, so ["A", "B"] becomes "A
                // B ". A null list yields an empty message, which is still added.
                val errorMessage = StringBuilder()
                if (response.messages != null) {
                    for (message in response.messages!!) {
                        errorMessage.append(message)
                        errorMessage.append(" ")
                    }
                }
                taskResponse.addMessage(errorMessage.toString())
            } else {
                // Any other status code falls back to the generic app_error text.
                taskResponse.addMessage(activity.getString(R.string.app_error))
            }
        }
        return false
    }

    /**
     * Fetches the stop, package and route info for the vehicle and route, waiting out any server
     * task first. Returns null when a request fails, after processResponse has stored the reason.
     */
    private fun getPackageInfoForVehicle(
        userName: String,
        activity: MdmBaseActivity,
        vehicleCode: String,
        routeCode: String,
        taskResponse: TestDeliveryTaskResponse
    ): MdmStopPackageInfoByVehicleResultsVo? {

        val getStopPackageInfoByVehicleRequest: MdmWsGetStopPackageInfoByVehicleRequest
        var getStopPackageInfoByVehicleParameters: MdmGetStopPackageInfoByVehicleParametersVo

        getStopPackageInfoByVehicleRequest = MdmWsGetStopPackageInfoByVehicleRequest()
        getStopPackageInfoByVehicleRequest.setUserName(userName)
        getStopPackageInfoByVehicleRequest.setPassword("")
        getStopPackageInfoByVehicleParameters = MdmGetStopPackageInfoByVehicleParametersVo()
        getStopPackageInfoByVehicleParameters.setEquipmentCode(vehicleCode)
        getStopPackageInfoByVehicleParameters.setRouteCode(routeCode)
        getStopPackageInfoByVehicleRequest.setParameters(getStopPackageInfoByVehicleParameters)

        val getStopPackageInfoByVehicle = GetStopPackageInfoByVehicle(getStopPackageInfoByVehicleRequest)
        val getStopPackageInfoByVehicleService = MdmGetStopPackageInfoByVehicleService()

        // retry until the package information is returned without a pending task
        while (true) {
            // Each pass of the loop sends the same request object again.
            val response =
                getStopPackageInfoByVehicleService.getStopPackageInfoByVehicle(getStopPackageInfoByVehicle)

            if (processResponse(activity, taskResponse, response)) {
                val stopPackageInfoByVehicleResults = response.stopPackageInfoByVehicleResults
                val routeInfoResults = stopPackageInfoByVehicleResults.routeInfoResults
                val taskId = routeInfoResults.taskId
                //Track task progress, then request the package information again
                if (null != taskId && taskId.isNotEmpty()) {
                    // When the response names a task id, the info is not final. checkTask is
                    // polled until it reports exactly 100 percent, and then the outer loop asks
                    // for the info again. The method returns only a response that carries no task
                    // id.
                    var percentageComplete = 0
                    while (percentageComplete != 100) {
                        val checkTaskService = MdmCheckTaskService()
                        val mdwsCheckTaskRequest = MdmWsCheckTaskRequest()
                        mdwsCheckTaskRequest.setUserName(userName)
                        mdwsCheckTaskRequest.setPassword("")
                        val mdmCheckTaskParameters = MdmCheckTaskParametersVo()
                        mdmCheckTaskParameters.setTaskId(taskId)
                        mdwsCheckTaskRequest.setParameters(mdmCheckTaskParameters)
                        val checkTask = CheckTask(mdwsCheckTaskRequest)
                        val checkTaskResponse = checkTaskService.checkTask(checkTask)
                        // Polls run back to back with no pause. A null response or a null result
                        // leaves percentageComplete unchanged, so the loop polls again.
                        if (null != checkTaskResponse && null != checkTaskResponse?.checkTaskResults) {
                            val results = checkTaskResponse?.checkTaskResults
                            percentageComplete = results!!.percentageComplete.toInt()
                        }
                    }
                    continue
                }
                return stopPackageInfoByVehicleResults
            }
            return null
        }
    }
    /**
     * Sends one save-event-log request with one record per package in the list; run always passes
     * a single package.
     */
    private fun savePackageDeliveredEventLogEntry(
        userName: String,
        activity: MdmBaseActivity,
        eventType: Int,
        allEventLogEntries: List<MdmVehiclePackageVo>,
        vehicleCode: String,
        route: String,
        visitId: String
    ) {

        // save event log record
        var saveEventLogRequest: MdmWsSaveEventLogRequest = MdmWsSaveEventLogRequest()
        saveEventLogRequest.setUserName(userName)
        saveEventLogRequest.setPassword("")
        var saveEventLogParameters = MdmSaveEventLogParametersVo()

        val eventLogRecordList: MutableList<MdmEventLogRecordVo> = ArrayList()

        // Computed once for all records. For any event type other than START_DELIVERY, this just
        // reads the trip id stored when the route started.
        val tripId = getTripIdentification(eventType)

        for (eventLogVo in allEventLogEntries) {
            var eventLogRecordVo = MdmEventLogRecordVo()

            eventLogRecordVo.setEventType(eventType.toString())
            // Each record's time is the moment it is built, not a time carried by the package.
            eventLogRecordVo.setEventTime(Date().time)
            eventLogRecordVo.setStopCode(eventLogVo.destinationStop)
            eventLogRecordVo.setTrackingNumber(eventLogVo.trackingNumber)

            Log.i("TestDeliveryTask", "setTrackingNumber:" + eventLogVo.trackingNumber)

            eventLogRecordVo.setRouteCode(route)
            eventLogRecordVo.setEquipmentCode(vehicleCode)
            eventLogRecordVo.setManifestNumber(eventLogVo.manifestNumber)
            eventLogRecordVo.setPackageId(eventLogVo.packageId)
            eventLogRecordVo.setSignatureName("TestDelivery")
            eventLogRecordVo.setDataEntryMethod("0")
            eventLogRecordVo.setEmployeeIdentifier("TestDelivery")
            eventLogRecordVo.setHandheldCode("ANDROIDDEVICE")
            eventLogRecordVo.setSortAreaCode(eventLogVo.sortArea)
            // The visit id goes only to servers that pass the 940 check, and the trip id only to
            // those that pass the 950 check, so other servers get records without them.
            if (MdmVersionUtil.isGreaterThanOrEqualTo940()) {
                eventLogRecordVo.setVisitIdentification(visitId)
            }
            if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
                eventLogRecordVo.setTripIdentification(tripId)
            }
            eventLogRecordVo.setEventDuration(0)
            eventLogRecordList.add(eventLogRecordVo)
        }
        saveEventLogParameters.setEventLogRecords(eventLogRecordList)

        saveEventLogRequest.setParameters(saveEventLogParameters)

        val saveEventLogService = MdmSaveEventLogService()
        var saveEventLog = SaveEventLog(saveEventLogRequest)
        val saveEventLogResponse = saveEventLogService.saveEventLog(saveEventLog)

        // This log line dereferences the response and its status with !!, so a null response or
        // status throws here and reaches run's catch before processResponse sees it.
        Log.i("TestDeliveryTask", "saveEventLog response:" + saveEventLogResponse!!.status!!.description)

        // The result is not checked, so a failed save only adds a message and the run continues.
        processResponse(activity, taskResponse, saveEventLogResponse)
    }



    /**
     * Builds a route-level event for the current moment, with the vehicle, route, manifest,
     * current location and signed-in user. For start and end events on servers that fail the 960
     * check, it also sets visitId. It sets tripId through getTripIdentification, which for the
     * start event creates and stores a new trip id.
     */
    fun getRouteEvent(
        activity: MdmBaseActivity,
        eventType: Int,
        appCurrentEquipmentCode: String,
        appCurrentRouteCode: String,
        appCurrentManifestNum: String
    ): MdmEventLogVo {

        // currentTime is in milliseconds since the epoch, and it is reused as the start event's
        // visit id below.
        val cal = Calendar.getInstance()
        val date = cal.time
        val currentTime = date.time

        val routeEvent = MdmEventLogVo()
        routeEvent.eventType = eventType
        routeEvent.eventDateTime = java.sql.Date(currentTime)

        routeEvent.equipmentCode = appCurrentEquipmentCode

        routeEvent.manifestNumber = appCurrentManifestNum
        routeEvent.eventRoute = appCurrentRouteCode
        routeEvent.latitude = MdmLocationSingleton.getInstance().locationLatitude
        routeEvent.longitude = MdmLocationSingleton.getInstance().locationLongitude

        routeEvent.dataEntryMethod = "0"
        routeEvent.employeeIdentifier = MdmApplication.userName

        // 17: start route, 18: end route
        if (eventType == MdmEventLogVo.EVENT_TYPE_START_DELIVERY) {
            // On servers that pass the 960 check, the visit id is left unset.
            if (!MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                routeEvent.visitId = currentTime.toString()
            }
        } else if (eventType == MdmEventLogVo.EVENT_TYPE_END_DELIVERY) {
            if (!MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                var startRouteVisitId: Long = 0
                // store visit id using the start route logged time
                startRouteVisitId = MdmEventLogUtil.getStartRouteTime(activity.applicationContext)!!.time
                // The end event's visit id comes from the start time that MdmEventLogUtil returns;
                // the !! on that call throws if it returns null.
                routeEvent.visitId = startRouteVisitId.toString()
            }

            // the end route event is logged one second later
            routeEvent.eventDateTime = java.sql.Date(currentTime + 1000)
        }
        // For START_DELIVERY this writes a new trip id to preferences as a side effect, so
        // building a start event twice starts a new trip each time.
        routeEvent.tripId = getTripIdentification(eventType)
        return routeEvent
    }

    /**
     * Returns the trip id kept in preferences under APP_CURRENT_TRIP_ID, or an empty string if
     * none is stored. A start-delivery event instead creates a new id from the current time in
     * milliseconds, stores it and returns it, so all later events share that id until the next
     * start.
     */
    fun getTripIdentification(eventType: Int): String {

        var appCurrentTripId = preferences!!.getString(MdmBaseActivity.APP_CURRENT_TRIP_ID, "")
        if (eventType == MdmEventLogVo.EVENT_TYPE_START_DELIVERY) {
            val cal = Calendar.getInstance()
            val date = cal.time
            appCurrentTripId = date.time.toString()
            val editor = preferences!!.edit()
            editor.putString(MdmBaseActivity.APP_CURRENT_TRIP_ID, appCurrentTripId)
            // commit writes the value synchronously before returning.
            editor.commit()
        }
        // toString turns the String? returned by getString into a String.
        return appCurrentTripId.toString()
    }

    /**
     * Sends one record for a route event. Only the event type, manifest number and trip id come
     * from routeEvent; the time is taken when saving, and the visit id, location and employee set
     * on the event are not sent.
     */
    private fun saveRouteEventLogEntry(
        userName: String,
        activity: MdmBaseActivity,
        routeEvent: MdmEventLogVo,
        vehicleCode: String,
        route: String
    ) {

        // save event log record
        var saveEventLogRequest: MdmWsSaveEventLogRequest = MdmWsSaveEventLogRequest()
        saveEventLogRequest.setUserName(userName)
        saveEventLogRequest.setPassword("")

        var saveEventLogParameters = MdmSaveEventLogParametersVo()

        val eventLogRecordList: MutableList<MdmEventLogRecordVo> = ArrayList()
        var eventLogRecordVo = MdmEventLogRecordVo()
        eventLogRecordVo.setEventType(routeEvent.eventType.toString())

        eventLogRecordVo.setEventTime(Date().time)
        eventLogRecordVo.setRouteCode(route)
        eventLogRecordVo.setEquipmentCode(vehicleCode)
        eventLogRecordVo.setManifestNumber(routeEvent.manifestNumber)
        eventLogRecordVo.setDataEntryMethod("0")
        eventLogRecordVo.setEmployeeIdentifier("TestDelivery")
        eventLogRecordVo.setHandheldCode("ANDROIDDEVICE")
        // Only the trip id is gated here; route records carry no visit id.
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
            eventLogRecordVo.setTripIdentification(routeEvent.tripId)
        }
        eventLogRecordVo.setEventDuration(0)
        eventLogRecordList.add(eventLogRecordVo)
        saveEventLogParameters.setEventLogRecords(eventLogRecordList)
        saveEventLogRequest.setParameters(saveEventLogParameters)

        val saveEventLogService = MdmSaveEventLogService()
        var saveEventLog = SaveEventLog(saveEventLogRequest)
        val saveEventLogResponse = saveEventLogService.saveEventLog(saveEventLog)
        // As in the package save, a null response or status throws at this log line.
        Log.i("TestDeliveryTask", "saveEventLog response:" + saveEventLogResponse!!.status!!.description)
        processResponse(activity, taskResponse, saveEventLogResponse)
    }

    /**
     * Builds a stop-level event for the current moment, with the given visit id and the current
     * location; unlike getRouteEvent, it sets no employee. tripId comes from
     * getTripIdentification, so unless eventType equals START_DELIVERY it is the stored trip id.
     */
    fun getStopEvent(
        eventType: Int,
        appCurrentEquipmentCode: String,
        appCurrentRouteCode: String,
        appCurrentManifestNum: String,
        stopCode: String,
        visitId: String
    ): MdmEventLogVo {

        val stopEvent = MdmEventLogVo()
        stopEvent.eventType = eventType

        val cal = Calendar.getInstance()
        val date = cal.time
        val currentTime = date.time

        stopEvent.eventDateTime = java.sql.Date(currentTime)
        stopEvent.equipmentCode = appCurrentEquipmentCode
        stopEvent.manifestNumber = appCurrentManifestNum
        stopEvent.eventRoute = appCurrentRouteCode
        stopEvent.eventStop = stopCode
        stopEvent.latitude = MdmLocationSingleton.getInstance().locationLatitude
        stopEvent.longitude = MdmLocationSingleton.getInstance().locationLongitude
        stopEvent.dataEntryMethod = "0"
        stopEvent.visitId = visitId
        stopEvent.tripId = getTripIdentification(eventType)

        return stopEvent
    }

    /**
     * Sends one record for a stop event, copying its type, stop, manifest and package id; the
     * record time is taken when saving.
     */
    private fun saveStopEventLogEntry(
        userName: String,
        activity: MdmBaseActivity,
        stopEvent: MdmEventLogVo,
        vehicleCode: String,
        route: String
    ) {

        // save event log record
        var saveEventLogRequest: MdmWsSaveEventLogRequest = MdmWsSaveEventLogRequest()
        saveEventLogRequest.setUserName(userName)
        saveEventLogRequest.setPassword("")

        var saveEventLogParameters: MdmSaveEventLogParametersVo = MdmSaveEventLogParametersVo()

        val eventLogRecordList: MutableList<MdmEventLogRecordVo> = ArrayList()

        var eventLogRecordVo = MdmEventLogRecordVo()
        eventLogRecordVo.setEventType(stopEvent.eventType.toString())

        eventLogRecordVo.setEventTime(Date().time)
        eventLogRecordVo.setStopCode(stopEvent.eventStop)
        eventLogRecordVo.setRouteCode(route)
        eventLogRecordVo.setEquipmentCode(vehicleCode)
        eventLogRecordVo.setManifestNumber(stopEvent.manifestNumber)
        eventLogRecordVo.setPackageId(stopEvent.packageId)
        eventLogRecordVo.setDataEntryMethod("0")
        eventLogRecordVo.setEmployeeIdentifier("TestDelivery")
        eventLogRecordVo.setHandheldCode("ANDROIDDEVICE")
        // Unlike in package events, the visit id of a stop event is sent only under the 950 check,
        // together with the trip id.
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
            eventLogRecordVo.setTripIdentification(stopEvent.tripId)
            eventLogRecordVo.setVisitIdentification(stopEvent.visitId)
        }
        eventLogRecordVo.setEventDuration(0)
        eventLogRecordList.add(eventLogRecordVo)

        saveEventLogParameters.setEventLogRecords(eventLogRecordList)

        saveEventLogRequest.setParameters(saveEventLogParameters)

        val saveEventLogService = MdmSaveEventLogService()
        var saveEventLog = SaveEventLog(saveEventLogRequest)

        val saveEventLogResponse = saveEventLogService.saveEventLog(saveEventLog)

        // As in the other saves, a null response or status throws at this log line.
        Log.i("TestDeliveryTask", "saveEventLog response:" + saveEventLogResponse!!.status!!.description)
        processResponse(activity, taskResponse, saveEventLogResponse)
    }



    /**
     * Marks the vehicle as out on delivery for the route. It sends MdmApplication.userName rather
     * than the request's user name, and it discards the service result.
     */
    private fun setVehicleOnDelivery(
        vehicleCode: String,
        routeCode: String
    ) {

        val setVehicleOnDeliveryParameters = MdmSetVehicleOnDeliveryParametersVo()
        setVehicleOnDeliveryParameters.setRoute(routeCode)
        setVehicleOnDeliveryParameters.setVehicle(vehicleCode)

        var setVehicleOnDeliveryRequest = MdmWsSetVehicleOnDeliveryRequest()
        setVehicleOnDeliveryRequest.setUserName(MdmApplication.userName)
        setVehicleOnDeliveryRequest.setPassword("")
        setVehicleOnDeliveryRequest.setParameters(setVehicleOnDeliveryParameters)

        val setVehicleOnDelivery = SetVehicleOnDelivery(setVehicleOnDeliveryRequest)
        val setVehicleOnDeliveryService = MdmSetVehicleOnDeliveryService()
        setVehicleOnDeliveryService.setVehicleOnDelivery(setVehicleOnDelivery)
    }


    /**
     * Helpers that build and submit the test master data and create the run key; none of them uses
     * instance state.
     */
    companion object {
        /**
         * Builds one user, one vehicle, one route and its stops, submits them in one batch, and
         * returns the stop list: numStopsPerRoute numbered stops followed by the warehouse.
         * Example: prefix "T1" with 3 stops gives T1STOP1 to T1STOP3 at sequences 1 to 3 and
         * T1WHSE at 9999. A count of zero or less gives an empty range, which leaves only the
         * warehouse.
         */
        fun createMasterData(userName: String, testRunKey: String, prefix: String,numStopsPerRoute: Int): MutableList<MdmTestStopVo> {
            var mdmUserRecords = ArrayList<MdmTestUserVo>()
            var equipmentRecords = ArrayList<MdmTestEquipmentVo>()
            var routeRecords = ArrayList<MdmTestRouteVo>()
            var stopRecords = ArrayList<MdmTestStopVo>()
            var routeStopRecords = ArrayList<MdmTestRouteStopVo>()

            // Create data
            // create one route with numberOfStopsPerRoute stops
            val userValue = MdmTestUserVo()

            // The user name is made unique for each run by appending the time-based key.
            userValue.userName = appendKey(userName, testRunKey)
            mdmUserRecords.add(userValue)

            val equipmentValue = MdmTestEquipmentVo()
            // These codes must match what run builds from the same prefix: "V" for the vehicle,
            // "ROUTE", "STOP" plus a number, and "WHSE".
            equipmentValue.equipmentCode = prefix + "V"

            equipmentValue.description1 = equipmentValue.equipmentCode
            equipmentValue.isActive = true
            equipmentRecords.add(equipmentValue)

            val routeValue1 = MdmTestRouteVo()
            routeValue1.routeCode = prefix + "ROUTE"

            routeValue1.description1 = routeValue1.routeCode
            routeValue1.isActive = true
            routeRecords.add(routeValue1)

            for (n in 1..numStopsPerRoute) {
                val stopValue1 = MdmTestStopVo()
                stopValue1.stopCode = prefix + "STOP" + n

                stopValue1.addressName = stopValue1.stopCode
                stopValue1.isActive = true
                stopValue1.isWarehouse = false
                stopValue1.isStagingStop = false
                stopRecords.add(stopValue1)

                val routeStopValue1 = MdmTestRouteStopVo()
                routeStopValue1.routeCode = routeValue1.routeCode
                routeStopValue1.stopCode = stopValue1.stopCode
                routeStopValue1.stopSequence = n
                routeStopValue1.routeStopInstanceNumber = 1
                routeStopRecords.add(routeStopValue1)
            }

            val stopValueWhse = MdmTestStopVo()
            stopValueWhse.stopCode = prefix + "WHSE"

            stopValueWhse.addressName = stopValueWhse.stopCode
            stopValueWhse.isActive = true
            stopValueWhse.isWarehouse = true
            stopValueWhse.isStagingStop = false
            stopRecords.add(stopValueWhse)

            val routeStopValueWhse = MdmTestRouteStopVo()
            routeStopValueWhse.routeCode = routeValue1.routeCode
            routeStopValueWhse.stopCode = stopValueWhse.stopCode
            // 9999 exceeds every numbered stop's sequence as long as numStopsPerRoute is below
            // 9999.
            routeStopValueWhse.stopSequence = 9999
            routeStopValueWhse.routeStopInstanceNumber = 1
            routeStopRecords.add(routeStopValueWhse)

            // The Boolean result is not needed, because the call either returns true or throws,
            // and a throw propagates to run's catch.
            createMasterTestDataBatch(mdmUserRecords, stopRecords, equipmentRecords, routeRecords, routeStopRecords)

            return stopRecords
        }

        /**
         * Submits all the given record lists in one batch request, and any list left out is sent
         * as empty. It returns true on status "0" and otherwise throws an Exception with the first
         * server message, so it never returns false. If that message list is empty, get(0) throws
         * an index exception instead.
         */
        fun createMasterTestDataBatch(
            mdmUserRecords: List<MdmTestUserVo> = emptyList(),
            stopRecords: List<MdmTestStopVo> = emptyList(),
            equipmentRecords: List<MdmTestEquipmentVo> = emptyList(),
            routeRecords: List<MdmTestRouteVo> = emptyList(),
            routeStopRecords: List<MdmTestRouteStopVo> = emptyList(),
            stopLocationRecords: List<MdmTestStopLocationVo> = emptyList()
        ) : Boolean {

            var createMasterTestDataBatchRequest = MdmWsCreateMasterTestDataBatchRequest()
            // The batch is sent under a fixed user name, not the caller's.
            createMasterTestDataBatchRequest.setUserName("demouser")
            createMasterTestDataBatchRequest.setPassword("")

            var createMasterTestDataBatchParameters =
                MdmCreateMasterTestDataBatchParametersVo()

            createMasterTestDataBatchParameters.mdmUserRecords =
                mdmUserRecords
            createMasterTestDataBatchParameters.stopRecords =
                stopRecords
            createMasterTestDataBatchParameters.equipmentRecords =
                equipmentRecords
            createMasterTestDataBatchParameters.routeRecords =
                routeRecords
            createMasterTestDataBatchParameters.routeStopRecords =
                routeStopRecords
            createMasterTestDataBatchParameters.stopLocationRecords =
                stopLocationRecords


            createMasterTestDataBatchRequest.setParameters(createMasterTestDataBatchParameters)

            val createMasterTestDataBatch =
                CreateMasterTestDataBatch(createMasterTestDataBatchRequest)
            val createMasterTestDataBatchService =
                MdmCreateMasterTestDataBatchService()
            val response: MdmCreateMasterTestDataBatchResponse =
                createMasterTestDataBatchService.createMasterTestDataBatch(createMasterTestDataBatch)

            // The comparison here is exact, whereas createPackages compares the status ignoring
            // case.
            if (response.status?.code == "0") {
                return true
            }
            throw Exception(response.messages.get(0))
        }

        /**
         * Plain concatenation: "tester" with key "K1" gives "testerK1".
         */
        fun appendKey(inputStringValue: String, testRunKey: String): String {
            val outputString = inputStringValue + testRunKey
            return outputString
        }

        /**
         * Returns the current local time as a twelve-digit yyMMddHHmmss string. The one-second
         * sleep first means two calls made one after another on the same thread never get the same
         * key, since the format only resolves to seconds.
         */
        fun createTestRunKey(): String {
            try {
                Thread.sleep(1000)
            } catch (ie: InterruptedException) {
                // If the thread is interrupted, the flag is restored and the key is made without
                // the full wait. The next Thread.sleep in run then throws InterruptedException at
                // once, ending the run in its catch.
                Thread.currentThread().interrupt()
            }
            val testRunDateTimeStamp =
                SimpleDateFormat("yyMMddHHmmss").format(Date())

            return testRunDateTimeStamp
        }
    }
}
