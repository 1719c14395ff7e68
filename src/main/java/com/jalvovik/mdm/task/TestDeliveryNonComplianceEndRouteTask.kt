/*
 * Simulates the end of a delivery route against the event-log web service for a server load test.
 * It posts a start-stop event, waits, posts an end-stop event, waits again, and then posts an
 * end-of-delivery route event. getStopEvent and getRouteEvent build each event as an
 * MdmEventLogVo. saveStopEventLogEntry and saveRouteEventLogEntry wrap that event as a
 * single-record request, send it, and pass the reply to processResponse, which writes any failure
 * into the shared taskResponse. Equipment, route and stop codes come from the request prefix plus
 * fixed suffixes. The task finishes by logging to the screen and moving one manifest from the
 * delivered count to the completed count on the UI thread.
 */
package com.jalvovik.mdm.task

import android.content.SharedPreferences
import android.util.Log
import android.widget.TextView

import com.jalvovik.mdm.MdmApplication
import com.jalvovik.mdm.R
import com.jalvovik.mdm.activity.MdmBaseActivity
import com.jalvovik.mdm.activity.MdmServerLoadTestActivity
import com.jalvovik.mdm.db.vo.MdmEventLogVo
import com.jalvovik.mdm.service.MdmSaveEventLogService
import com.jalvovik.mdm.service.vo.MdmEventLogRecordVo
import com.jalvovik.mdm.service.vo.MdmMessageResponse
import com.jalvovik.mdm.service.vo.MdmResponse
import com.jalvovik.mdm.service.vo.MdmSaveEventLogParametersVo
import com.jalvovik.mdm.service.vo.MdmWsSaveEventLogRequest
import com.jalvovik.mdm.service.vo.SaveEventLog
import com.jalvovik.mdm.service.vo.SaveEventLogResponse
import com.jalvovik.mdm.task.vo.TestDeliveryNonComplianceEndRouteTaskRequest
import com.jalvovik.mdm.task.vo.TestDeliveryTaskResponse
import com.jalvovik.mdm.util.MdmEventLogUtil
import com.jalvovik.mdm.util.MdmLocationSingleton
import com.jalvovik.mdm.util.MdmVersionUtil

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Runnable meant to run off the UI thread: it calls Thread.sleep and uses each web service reply
 * as a returned value, while all view and counter work is posted back through runOnUiThread.
 */
class TestDeliveryNonComplianceEndRouteTask(val taskCallback: MdmTaskCallback, val request: TestDeliveryNonComplianceEndRouteTaskRequest) : Runnable {

    private var preferences: SharedPreferences? = null
    /**
     * Shared by all three saves, so messages and the error code from every failed call build up in
     * this one instance.
     */
    private var taskResponse: TestDeliveryTaskResponse = TestDeliveryTaskResponse()
    /**
     * Two pauses of this length mean a run takes at least four seconds plus the time of the three
     * web calls.
     */
    private val threadSleepTimeMillis = 2000L


    /**
     * Does nothing unless the callback is an MdmServerLoadTestActivity; that smart cast is what
     * lets the later lines use runOnUiThread and the manifest counters.
     */
    override fun run() {
        if (taskCallback is MdmServerLoadTestActivity) {
            val taskNumber = request.prefix
            val numberOfStopsPerRoute = request.numberOfStopsPerRoute

            val manifestImportId = request.manifestNumber

            // Example: prefix "T1" and 5 stops per route give equipment "T1V", route "T1ROUTE",
            // stop "T1WHSE" and visitId "5".
            val eventLogPreDeparture = getStopEvent(MdmEventLogVo.EVENT_TYPE_START_STOP, request.prefix + "V",
                    request.prefix + "ROUTE", manifestImportId, request.prefix + "WHSE",
                    numberOfStopsPerRoute.toString())

            saveStopEventLogEntry(request.userName, taskCallback as MdmBaseActivity,
                    eventLogPreDeparture, request.prefix + "V", request.prefix + "ROUTE")

            // In Kotlin an InterruptedException here is unchecked, so an interrupt ends run and
            // skips the remaining events and counter updates.
            Thread.sleep(threadSleepTimeMillis)

            // Uses the same codes as the start-stop event with END_STOP, so the two events bracket
            // one stop at the warehouse stop code.
            val eventLogDepart = getStopEvent(MdmEventLogVo.EVENT_TYPE_END_STOP, request.prefix + "V",
                    request.prefix + "ROUTE", manifestImportId, request.prefix + "WHSE",
                    numberOfStopsPerRoute.toString())


            saveStopEventLogEntry(request.userName, taskCallback as MdmBaseActivity,
                    eventLogDepart, request.prefix + "V", request.prefix + "ROUTE")

            Thread.sleep(threadSleepTimeMillis)


            // Passes the activity so getRouteEvent can read the stored start-route time when
            // isGreaterThanOrEqualTo960 is false.
            val eventLogEndTime = getRouteEvent(taskCallback as MdmBaseActivity, MdmEventLogVo.EVENT_TYPE_END_DELIVERY,
                    request.prefix + "V", request.prefix + "ROUTE", manifestImportId)

            saveRouteEventLogEntry(request.userName, taskCallback as MdmBaseActivity,
                    eventLogEndTime, request.prefix + "V", request.prefix + "ROUTE")

            // Both posts go to the main thread queue in order, so the log line appears before the
            // counters change.
            taskCallback.runOnUiThread {
                appendTextAndScroll(taskCallback as MdmBaseActivity, "Task:$taskNumber - Route Finished")
            }

            taskCallback.runOnUiThread {
                // Example: delivered 3 and completed 7 become 2 and 8.
                taskCallback.deliveredManifests--
                taskCallback.completedManifests++
            }
        }
    }


    private fun appendTextAndScroll(activity: MdmBaseActivity, text: String) {
        activity.let {
            // If the activity has no logEditText view, nothing is appended.
            if (it.findViewById<TextView>(R.id.logEditText) != null) {
                it.findViewById<TextView>(R.id.logEditText).append(text + "\n")
                val layout = it.findViewById<TextView>(R.id.logEditText).layout
                // layout is null until the view has been laid out; the text is still appended, but
                // no scrolling happens.
                if (layout != null) {
                    // Distance from the visible bottom edge to the bottom of the last line.
                    // Example: last line bottom 900, scrollY 300, height 500 gives 100, so the
                    // view scrolls down 100 px. A value of zero or less means the last line is
                    // already visible.
                    val scrollAmount = layout.getLineBottom(it.findViewById<TextView>(R.id.logEditText).lineCount - 1) - it.findViewById<TextView>(R.id.logEditText).scrollY - it.findViewById<TextView>(R.id.logEditText).height
                    if (scrollAmount > 0)
                        it.findViewById<TextView>(R.id.logEditText).scrollBy(0, scrollAmount)
                }
            }
        }
    }

    /**
     * Stamps the event with the current time and with the latitude and longitude currently held by
     * MdmLocationSingleton. The time is stored as a java.sql.Date built from milliseconds.
     */
    fun getStopEvent(eventType: Int, appCurrentEquipmentCode: String,
                     appCurrentRouteCode: String, appCurrentManifestNum: String,
                     stopCode: String, visitId: String): MdmEventLogVo {
        val eventLogVo = MdmEventLogVo()
        eventLogVo.eventType = eventType
        val eventDateTime = Calendar.getInstance().time
        eventLogVo.eventDateTime = java.sql.Date(eventDateTime.time)
        eventLogVo.equipmentCode = appCurrentEquipmentCode
        eventLogVo.manifestNumber = appCurrentManifestNum
        eventLogVo.eventRoute = appCurrentRouteCode
        eventLogVo.eventStop = stopCode
        eventLogVo.latitude = MdmLocationSingleton.getInstance().locationLatitude
        eventLogVo.longitude = MdmLocationSingleton.getInstance().locationLongitude
        eventLogVo.dataEntryMethod = "0"
        eventLogVo.visitId = visitId

        return eventLogVo
    }

    /**
     * Sends one stop event as a one-element record list with an empty password. The event time is
     * a fresh Date() rather than vo.eventDateTime, so it is a little later than the timestamp in
     * the vo.
     */
    private fun saveStopEventLogEntry(userName: String, activity: MdmBaseActivity, vo: MdmEventLogVo,
                                      vehicleCode: String, route: String) {
        val wsRequest = MdmWsSaveEventLogRequest()
        wsRequest.setUserName(userName)
        wsRequest.setPassword("")

        val parametersVo = MdmSaveEventLogParametersVo()
        val eventLogRecordVoList = ArrayList<MdmEventLogRecordVo>()

        // Current milliseconds, so each call sends a new trip identification.
        val tripIdentification = Date().time

        val eventLogRecordVo = MdmEventLogRecordVo()
        eventLogRecordVo.setEventType(vo.eventType.toString())
        eventLogRecordVo.setEventTime(Date().time)
        eventLogRecordVo.setStopCode(vo.eventStop)
        eventLogRecordVo.setRouteCode(route)
        eventLogRecordVo.setEquipmentCode(vehicleCode)
        eventLogRecordVo.setManifestNumber(vo.manifestNumber)
        eventLogRecordVo.setPackageId(vo.packageId)
        eventLogRecordVo.setDataEntryMethod("0")
        eventLogRecordVo.setEmployeeIdentifier("TestDelivery")
        eventLogRecordVo.setHandheldCode("ANDROIDDEVICE")
        // Trip and visit identifiers are sent only when the version check passes; here the visit
        // identification carries the stop-count string from run.
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
            eventLogRecordVo.setTripIdentification(tripIdentification.toString())
            eventLogRecordVo.setVisitIdentification(vo.visitId)
        }
        eventLogRecordVo.setEventDuration(0)
        eventLogRecordVoList.add(eventLogRecordVo)
        parametersVo.setEventLogRecords(eventLogRecordVoList)
        wsRequest.setParameters(parametersVo)

        val service = MdmSaveEventLogService()
        // call the web service
        val response = service.saveEventLog(SaveEventLog(wsRequest))
        val responseStatus = response.status
        Log.i("TestDeliveryTask", "saveEventLog response:" + responseStatus.description)

        // The cast result is accepted where an MdmMessageResponse is expected, so
        // SaveEventLogResponse is a subtype of it.
        processResponse(activity, taskResponse, response as SaveEventLogResponse)
    }

    /**
     * Unlike the stop save, this sends vo.eventDateTime (now plus one second for END_DELIVERY) and
     * sends no stop code, package id or visit id.
     */
    private fun saveRouteEventLogEntry(userName: String, activity: MdmBaseActivity, vo: MdmEventLogVo,
                                       vehicleCode: String, route: String) {

        val wsRequest = MdmWsSaveEventLogRequest()
        wsRequest.setUserName(userName)
        wsRequest.setPassword("")

        val parametersVo = MdmSaveEventLogParametersVo()
        val eventLogRecordVoList = ArrayList<MdmEventLogRecordVo>()

        val tripIdentification = Date().time

        val eventLogRecordVo = MdmEventLogRecordVo()
        eventLogRecordVo.setEventType(vo.eventType.toString())
        eventLogRecordVo.setEventTime(vo.eventDateTime.time)
        eventLogRecordVo.setRouteCode(route)
        eventLogRecordVo.setEquipmentCode(vehicleCode)
        eventLogRecordVo.setManifestNumber(vo.manifestNumber)

        eventLogRecordVo.setDataEntryMethod("0")
        eventLogRecordVo.setEmployeeIdentifier("TestDelivery")
        eventLogRecordVo.setHandheldCode("ANDROIDDEVICE")
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
            eventLogRecordVo.setTripIdentification(tripIdentification.toString())
        }
        eventLogRecordVo.setEventDuration(0)
        eventLogRecordVoList.add(eventLogRecordVo)
        parametersVo.setEventLogRecords(eventLogRecordVoList)
        wsRequest.setParameters(parametersVo)

        val service = MdmSaveEventLogService()
        // call the web service
        val response = service.saveEventLog(SaveEventLog(wsRequest))
        val responseStatus = response.status
        Log.i("TestDeliveryTask", "saveEventLog response:" + responseStatus.description)

        processResponse(activity, taskResponse, response as SaveEventLogResponse)
    }

    /**
     * Sets the employee identifier from MdmApplication.userName, which the stop event does not
     * set. Trip handling depends on eventType and on isGreaterThanOrEqualTo960.
     */
    fun getRouteEvent(activity: MdmBaseActivity, eventType: Int,
                      appCurrentEquipmentCode: String, appCurrentRouteCode: String,
                      appCurrentManifestNum: String): MdmEventLogVo {

        val eventDateTime = Calendar.getInstance().time
        val eventDateTimeMillis = eventDateTime.time

        val eventLogVo = MdmEventLogVo()

        eventLogVo.eventType = eventType
        eventLogVo.eventDateTime = java.sql.Date(eventDateTimeMillis)
        eventLogVo.equipmentCode = appCurrentEquipmentCode
        eventLogVo.manifestNumber = appCurrentManifestNum
        eventLogVo.eventRoute = appCurrentRouteCode
        eventLogVo.latitude = MdmLocationSingleton.getInstance().locationLatitude
        eventLogVo.longitude = MdmLocationSingleton.getInstance().locationLongitude
        eventLogVo.dataEntryMethod = "0"

        eventLogVo.employeeIdentifier = MdmApplication.userName

        // For START_DELIVERY, when isGreaterThanOrEqualTo960 is false, the event's own millisecond
        // time becomes the visitId.
        if (eventType == MdmEventLogVo.EVENT_TYPE_START_DELIVERY) {
            if (!MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                // Start Route - Attach EPOCH (Trip identifier)
                eventLogVo.visitId = eventDateTimeMillis.toString()
            }

        } else if (eventType == MdmEventLogVo.EVENT_TYPE_END_DELIVERY) {
            // end route
            if (!MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                // End Route - Return Start Time Trip ID
                val startRouteTimeDate = MdmEventLogUtil.getStartRouteTime(activity.applicationContext)
                // The !! throws NullPointerException when no start-route time is stored, which
                // ends run before the end-of-delivery event is posted.
                eventLogVo.visitId = startRouteTimeDate!!.time.toString()
            }

            // Runs after the version branch, so every END_DELIVERY event is stamped one second
            // after capture; for example, 10:00:00.000 becomes 10:00:01.000.
            eventLogVo.eventDateTime = java.sql.Date(eventDateTimeMillis + 1000)
        }

        return eventLogVo
    }

    /**
     * Sorts the reply by status code into success, session failure, application error, other
     * error, or no reply, and records a matching message in taskResponse. Only SUCCESS returns
     * true.
     */
    private fun processResponse(activity: MdmBaseActivity, taskResponse: TestDeliveryTaskResponse,
                                response: MdmMessageResponse): Boolean {
        var success = true
        if (response != null && response.status != null
                && MdmResponse.SUCCESS == response.status.code) {
            // nothing to report
        } else {
            if (response != null && response.status != null
                    && (MdmResponse.CREDENTIAL_ERROR == response.status.code
                            || MdmResponse.ACCESS_TOKEN_INVALID_ERROR == response.status.code)) {
                // Credential and invalid-token errors both add the session-expired and log-again
                // text, and they are the only cases that also record the status code.
                success = false
                taskResponse.addMessage(activity.getString(R.string.session_expired) + " "
                        + activity.getString(R.string.action_log_again))
                taskResponse.setResponseError(response.status.code)
            } else {
                if (response != null && response.status != null
                        && MdmResponse.APPLICATION_ERROR == response.status.code) {
                    success = false
                    // Joins the server messages, each followed by a space; for example, ["A","B"]
                    // becomes "A B ". If messages is null, an empty message is added.
                    val stringBuffer = StringBuilder()
                    if (response.messages != null) {
                        for (message in response.messages) {
                            stringBuffer.append(message)
                            stringBuffer.append(" ")
                        }
                    }
                    taskResponse.addMessage(stringBuffer.toString())
                } else {
                    success = false
                    // Any other status code adds app_error; a missing response or status adds
                    // no_response.
                    if (response != null && response.status != null) {
                        taskResponse.addMessage(activity.getString(R.string.app_error))
                    } else {
                        taskResponse.addMessage(activity.getString(R.string.no_response))
                    }
                }
            }
        }
        return success
    }

}
