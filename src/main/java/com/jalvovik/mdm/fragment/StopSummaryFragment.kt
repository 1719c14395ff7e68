/*
 * Shows one delivery stop's summary: the scheduled and actual arrival and departure times with
 * on-time or early/late indicators, the delivered, picked-up and outstanding package counts, the
 * task counts and a complete/incomplete status. onAttach casts the host activity to the listener,
 * and onCreate then reads the arguments and casts that same listener to MdmSwipeViewScanActivity.
 * onCreateView inflates the layout and binds the views. The public updateSummaryInfo then fills
 * the arrival times, refreshes the departure times, starts a background thread that redraws the
 * departure times on the UI thread once a minute, and loads the counts from the DAOs. The
 * stopTimer flag is shared by the lifecycle callbacks and that thread: onStop sets it to end the
 * loop, and onStart clears it and starts a new thread.
 */
package com.jalvovik.mdm.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.jalvovik.mdm.R
import com.jalvovik.mdm.activity.MdmStartDeliveryActivity
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity
import com.jalvovik.mdm.db.MdmDriverTaskDao
import com.jalvovik.mdm.db.MdmEventLogDao
import com.jalvovik.mdm.db.MdmPackageDao
import com.jalvovik.mdm.util.MdmEventLogUtil

import java.text.SimpleDateFormat
import java.util.Calendar

class StopSummaryFragment : Fragment() {
    private lateinit var swipeViewScanActivity: MdmSwipeViewScanActivity
    private var summaryView: View? = null

    private val TIME_SEPARATOR = ":"
    /**
     * Used both as display text and as a sentinel: the display methods compare the built schedule
     * string with it to decide that no schedule exists.
     */
    private val DEFAULT_TIME = "--:--"
    private val ZERO = "0"
    private val DOUBLE_ZERO = "00"

    //Indicator UI
    private var arrivalIndicatorLayout: LinearLayout? = null
    private var scheduledArrivalTime: TextView? = null
    private var actualArrivalTime: TextView? = null
    private var arrivalOnTimeBg: ImageView? = null
    private var arrivalNoScheduleBg: TextView? = null
    private var arrivalLateEarlyDigit: TextView? = null
    private var arrivalMinutesLbl: TextView? = null
    private var arrivalEarlyLateLbl: TextView? = null

    private var depIndicatorLayout: LinearLayout? = null
    private var scheduledDepartureTime: TextView? = null
    private var actualDepartureTime: TextView? = null
    private var onTimeBg: ImageView? = null
    private var departureNoScheduleBg: TextView? = null
    private var depEarlyLateDigit: TextView? = null
    private var minutesLbl: TextView? = null
    private var depEarlyLateLbl: TextView? = null

    private var deliveredQty: TextView? = null
    private var pickedUpQty: TextView? = null
    private lateinit var toBeDeliveredQty: TextView
    private var toBePickedUpQty: TextView? = null

    private var completedDriverTasks: TextView? = null
    private var scheduledTasks: TextView? = null

    private var statusIndicator: LinearLayout? = null
    private var statusIndicatorIcon: ImageView? = null
    private var statusIndicatorTxt: TextView? = null


    private var stopCode: String? = null
    private var routeStopSeq: String? = null
    private var requiredDepTimeHour: String? = null
    /**
     * Starts as the raw hour from the stop. It is replaced by the 12-hour form only when the hour
     * is 12 or more, so morning hours are shown unpadded, for example "9".
     */
    private var requiredDepTimeHourConverted: String? = null
    private var requiredDepTimeMinute: String? = null
    /**
     * Read by the timer thread's loop on every pass. True means the loop exits after its current
     * sleep. onStop sets it and onStart clears it before starting a new thread.
     */
    private var stopTimer = false
    private var visitId: String = ""

    /**
     * Zero means not yet loaded. countDepartureTime fills it once from the event log and keeps the
     * cached value on later calls.
     */
    private var startStopEventTime: Long = 0

    private lateinit var mCallback: OnFragmentInteractionListener

    companion object {
        /**
         * Passes the stop code, route sequence and visit id in the arguments bundle, so onCreate
         * can read them back after the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(stopCode: String, routeStopSeq: String, visitId: String): StopSummaryFragment {
            return StopSummaryFragment().apply {
                arguments = Bundle().apply {
                    putString(MdmStartDeliveryActivity.EXTRA_STOP, stopCode)
                    putString(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ, routeStopSeq)
                    putString("visit_id", visitId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            stopCode = it.getString(MdmStartDeliveryActivity.EXTRA_STOP)
            routeStopSeq = it.getString(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ)
            // The string template turns a missing visit id into the text "null" rather than a null
            // value, which keeps the field non-null.
            visitId = "${it.getString("visit_id")}"
        }
        // onAttach runs before onCreate, so mCallback is already set here. This cast throws if the
        // host implements the listener but is not MdmSwipeViewScanActivity.
        swipeViewScanActivity = mCallback as MdmSwipeViewScanActivity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mCallback = activity as OnFragmentInteractionListener
        } catch (e: ClassCastException) {
            // The original exception is replaced by one whose message names the host activity.
            throw ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        summaryView = inflater.inflate(R.layout.fragment_mdm_stop_summary, container, false)
        setupSummaryView()
        return summaryView
    }

    override fun onStart() {
        super.onStart()
        // The flag is only true after onStop, so the first start does not launch a timer. The
        // first thread is started by updateSummaryInfo.
        if (stopTimer) {
            stopTimer = false
            countDepartureTime()
        }
    }

    override fun onStop() {
        super.onStop()
        stopTimer = true
    }

    private fun setupSummaryView() {
        arrivalIndicatorLayout = summaryView?.findViewById(R.id.arrival_indicator_layout)
        scheduledArrivalTime = summaryView?.findViewById(R.id.arrival_scheduled_time)
        actualArrivalTime = summaryView?.findViewById(R.id.actual_Arrival_Time)
        arrivalOnTimeBg = summaryView?.findViewById(R.id.on_time_bg)
        arrivalNoScheduleBg = summaryView?.findViewById(R.id.no_schedule_arrival_bg)
        arrivalLateEarlyDigit = summaryView?.findViewById(R.id.arrival_late_early_digit)
        arrivalMinutesLbl = summaryView?.findViewById(R.id.arrival_late_early_txt)
        arrivalEarlyLateLbl = summaryView?.findViewById(R.id.arrival_late_early_lbl)

        depIndicatorLayout = summaryView?.findViewById(R.id.departure_indicator_layout)
        scheduledDepartureTime = summaryView?.findViewById(R.id.departure_scheduled_time)
        actualDepartureTime = summaryView?.findViewById(R.id.actual_departure_time)
        onTimeBg = summaryView?.findViewById(R.id.on_time_bg_dep)
        departureNoScheduleBg = summaryView?.findViewById(R.id.no_schedule_departure_bg)
        depEarlyLateDigit = summaryView?.findViewById(R.id.departure_late_early_digit)
        minutesLbl = summaryView?.findViewById(R.id.departure_late_early_txt)
        depEarlyLateLbl = summaryView?.findViewById(R.id.departure_late_early_lbl)

        // The required departure time is read from the current stop only once, when the view is
        // created. Arrival times, by contrast, are read again on every display.
        requiredDepTimeHourConverted = swipeViewScanActivity.currentStopVo.requiredDepartureTimeHour
        requiredDepTimeHour = swipeViewScanActivity.currentStopVo.requiredDepartureTimeHour
        requiredDepTimeMinute = swipeViewScanActivity.currentStopVo.requiredDepartureTimeMinute

        deliveredQty = summaryView?.findViewById(R.id.deliveredQty)
        pickedUpQty = summaryView?.findViewById(R.id.pickedUpQty)
        // The !! makes inflation fail at once if the layout lacks this view, because the field is
        // lateinit and non-null.
        toBeDeliveredQty = summaryView?.findViewById<TextView>(R.id.toBeDeliveredQty)!!
        toBePickedUpQty = summaryView?.findViewById(R.id.toBePickedUpQty)
        completedDriverTasks = summaryView?.findViewById(R.id.actual_tasks_done)
        scheduledTasks = summaryView?.findViewById(R.id.scheduled_tasks)

        statusIndicator = summaryView?.findViewById(R.id.status_indicator)
        statusIndicatorIcon = summaryView?.findViewById(R.id.status_indicator_ic)
        statusIndicatorTxt = summaryView?.findViewById(R.id.status_indicator_txt)
    }

    /**
     * Needs onCreateView to have run first, since it writes to the bound views and relies on
     * stopCode being non-null. Each call starts one more timer thread.
     */
    fun updateSummaryInfo() {
        displayArrivalTimings()
        displayDepartureTimings()
        countDepartureTime()
        updateScannedPackageTaskCounts(swipeViewScanActivity, stopCode!!)
    }

    private fun displayArrivalTimings() {
        val requiredHour = swipeViewScanActivity.currentStopVo.requiredArrivalTimeHour
        val requiredMinute = swipeViewScanActivity.currentStopVo.requiredArrivalTimeMinute
        val builder = StringBuilder()
        when {
            // Builds the 12-hour text. Hour "14" with minute "5" becomes "02:05 PM", and hour "12"
            // becomes "12:.. PM". A missing minute gives ":00", and a missing hour gives
            // DEFAULT_TIME.
            requiredHour != null && requiredHour.isNotEmpty() -> {
                var amPm = " AM"
                var requiredHourConverted = requiredHour
                if (requiredHour.toInt() >= 12) {
                    requiredHourConverted = convertTime(requiredHour.toInt())
                    amPm = " PM"
                }

                builder.append(requiredHourConverted).append(TIME_SEPARATOR)

                when {
                    requiredMinute != null && requiredMinute.isNotEmpty() -> {
                        var requiredMinute1 = requiredMinute
                        if (requiredMinute.length == 1)
                            requiredMinute1 = ZERO.plus(requiredMinute)
                        builder.append(requiredMinute1).append(amPm)
                    }
                    else -> builder.append(DOUBLE_ZERO).append(amPm)
                }
            }
            else -> builder.append(DEFAULT_TIME)
        }
        scheduledArrivalTime?.text = builder

        // With no current stop, only the scheduled text is updated and every indicator keeps its
        // previous state.
        swipeViewScanActivity.currentStop?.let {
            val displayTime = SimpleDateFormat("hh:mm a")
            val stopCalender: Calendar = Calendar.getInstance()
            // The actual arrival is the time of the stop's start event in the event log, and it
            // may be null if no such event exists.
            val currentTime = MdmEventLogUtil.getStartStopEventTime(
                swipeViewScanActivity.applicationContext,
                swipeViewScanActivity.currentStop
            )
            if (builder.toString() == DEFAULT_TIME) {
                if (currentTime != null) {
                    actualArrivalTime?.text = displayTime.format(currentTime)
                } else {
                    actualArrivalTime?.text = DEFAULT_TIME
                }
                arrivalNoScheduleBg?.visibility = View.VISIBLE
                //Hide the early/late bg
                arrivalLateEarlyDigit?.visibility = View.GONE
                arrivalMinutesLbl?.visibility = View.GONE
                arrivalEarlyLateLbl?.visibility = View.GONE
            } else {
                actualArrivalTime?.text = if (currentTime != null) displayTime.format(currentTime) else DEFAULT_TIME
                if (currentTime != null) stopCalender.time = currentTime
                // With no start event there is no difference. In that case the colours and on-time
                // image are left unchanged, but the early/late views below are still made visible.
                val difference = if (currentTime == null) null else getDifferenceForDisplay(
                    stopCalender,
                    requiredHour,
                    requiredMinute
                )
                if (difference != null) {
                    // Zero or negative means the driver arrived at or before the required time.
                    // For example, a required time of 10:00 with an arrival at 09:55 gives 595 −
                    // 600 = −5, which is shown as on time.
                    if (difference <= 0) {
                        arrivalOnTimeBg?.visibility = View.VISIBLE
                        arrivalIndicatorLayout?.setBackgroundColor(
                            ContextCompat.getColor(
                                swipeViewScanActivity,
                                R.color.Green_transparent20
                            )
                        )
                    } else {
                        arrivalOnTimeBg?.visibility = View.GONE
                        // Lateness is capped in the display. An arrival 75 minutes late shows
                        // "60+", and one 20 minutes late shows "20".
                        if (difference > 60) arrivalLateEarlyDigit?.text =
                            "60+" else arrivalLateEarlyDigit?.text =
                            difference.toString()
                        arrivalIndicatorLayout?.setBackgroundColor(
                            ContextCompat.getColor(
                                swipeViewScanActivity,
                                R.color.Error_Colour_opacity_20
                            )
                        )

                    }
                }
                arrivalLateEarlyDigit?.visibility = View.VISIBLE
                arrivalMinutesLbl?.visibility = View.VISIBLE
                arrivalEarlyLateLbl?.visibility = View.VISIBLE
                arrivalNoScheduleBg?.visibility = View.GONE
            }
        }
    }

    private fun displayDepartureTimings() {
        val builder = StringBuilder()
        // Uses the same formatting as the arrival. A one-digit minute is padded and stored back
        // into the field, so later refreshes find it already two digits long.
        if (requiredDepTimeHour != null) {
            if (requiredDepTimeHour!!.isNotEmpty()) {
                var amPm = " AM"
                if (requiredDepTimeHour!!.toInt() >= 12) {
                    requiredDepTimeHourConverted = convertTime(requiredDepTimeHour!!.toInt())
                    amPm = " PM"
                }
                builder.append(requiredDepTimeHourConverted).append(TIME_SEPARATOR)
                if (requiredDepTimeMinute != null) {
                    if (requiredDepTimeMinute!!.isNotEmpty()) {
                        if (requiredDepTimeMinute!!.length == 1)
                            requiredDepTimeMinute = ZERO.plus(requiredDepTimeMinute)
                        builder.append(requiredDepTimeMinute).append(amPm)
                    } else {
                        builder.append(DOUBLE_ZERO).append(amPm)
                    }
                } else {
                    builder.append(DOUBLE_ZERO).append(amPm)
                }
            } else {
                builder.append(DEFAULT_TIME)
            }
        } else {
            builder.append(DEFAULT_TIME)
        }
        scheduledDepartureTime?.text = builder

        swipeViewScanActivity.currentStop?.let {
            val displayTime = SimpleDateFormat("hh:mm a")
            var stopCalender: Calendar? = Calendar.getInstance()
            // The actual departure shown is always the current clock time, refreshed every minute
            // by the timer thread.
            val depTime = displayTime.format(stopCalender?.time)
            actualDepartureTime?.text = depTime
            if (builder.toString() == DEFAULT_TIME) {
                departureNoScheduleBg?.visibility = View.VISIBLE
                // hide the early / late bg
                depEarlyLateDigit?.visibility = View.GONE
                minutesLbl?.visibility = View.GONE
                depEarlyLateLbl?.visibility = View.GONE
            } else {
                stopCalender = Calendar.getInstance()
                // A null minute is treated as "00". The hour is non-null here because the schedule
                // string was not DEFAULT_TIME.
                val difference =
                    getDifferenceForDisplay(stopCalender, requiredDepTimeHour!!, requiredDepTimeMinute ?: DOUBLE_ZERO)
                if (difference != null) {
                    // Zero or more means the required departure time has been reached, which is
                    // shown in green. A negative value is the number of minutes still to wait: a
                    // required time of 14:30 at 14:10 gives −20, which is displayed as "20" on the
                    // error colour.
                    if (difference >= 0) {
                        onTimeBg?.visibility = View.VISIBLE
                        depIndicatorLayout?.setBackgroundColor(ContextCompat.getColor(swipeViewScanActivity, R.color.Green_transparent20))
                    } else {
                        onTimeBg?.visibility = View.GONE
                        // More than an hour before the required departure, the display shows "60+"
                        // instead of the exact number of minutes.
                        if (difference < -60) depEarlyLateDigit?.text =
                            "60+" else depEarlyLateDigit?.text =
                            difference.toString().replace("-", "")
                        depIndicatorLayout?.setBackgroundColor(ContextCompat.getColor(swipeViewScanActivity, R.color.Error_Colour_opacity_20))
                    }
                }

                depEarlyLateDigit?.visibility = View.VISIBLE

                minutesLbl?.visibility = View.VISIBLE

                depEarlyLateLbl?.visibility = View.VISIBLE

                departureNoScheduleBg?.visibility = View.GONE
            }
            stopTimer = false
        }
    }

    /**
     * The lock covers only loading the start time and launching the thread, not the loop itself,
     * so repeated calls each start their own thread.
     */
    @Synchronized
    private fun countDepartureTime() {
        val eventLogDao = MdmEventLogDao(swipeViewScanActivity.applicationContext)
        eventLogDao.open()
        // The start-stop time is read from the event log for this visit only while the cached
        // value is still zero.
        if (startStopEventTime == 0L) {
            startStopEventTime = swipeViewScanActivity.getStartStopTime(visitId, eventLogDao)
        }

        val timerThread = Runnable {
            try {
                // Each pass posts a departure redraw and then sleeps one minute. Setting the flag
                // therefore takes effect only after the current sleep ends.
                while (!stopTimer) {
                    updateStopDepartureTime()
                    Thread.sleep((60 * 1000).toLong())
                }
            } catch (e: InterruptedException) {
                // An interrupt ends this thread after printing the message. No restart is
                // attempted.
                println(e.message)
            }
        }
        Thread(timerThread).start()
    }

    private fun updateStopDepartureTime() {
        // View updates must run on the main thread, while this method is called from the timer
        // thread.
        swipeViewScanActivity.runOnUiThread {
            displayDepartureTimings()
        }
    }

    /**
     * Returns the actual minute of the day minus the required minute of the day. If either part
     * fails to parse, it returns 0, which both callers treat as on time, so the result is never
     * null. Only the time of day is compared, so an actual 00:10 against a required 23:50 gives 10
     * − 1430 = −1420.
     */
    private fun getDifferenceForDisplay(actualCal: Calendar, requiredTimeHour: String, requiredTimeMinute: String): Int? {
        var requiredHour: Int
        try {
            requiredHour = Integer.parseInt(requiredTimeHour)
        } catch (e: NumberFormatException) {
            Log.e("Exception: ", e.toString())
            requiredHour = -1
        }

        var requiredMinute: Int
        try {
            requiredMinute = Integer.parseInt(requiredTimeMinute)
        } catch (e: NumberFormatException) {
            Log.e("Exception: ", e.toString())
            requiredMinute = -1
        }

        // A negative parsed value also falls into the 0 branch, not only a failed parse.
        return if (requiredHour > -1 && requiredMinute > -1) {
            val actualTime = actualCal.get(Calendar.HOUR_OF_DAY) * 60 + actualCal.get(Calendar.MINUTE)
            val requiredTime = requiredHour * 60 + requiredMinute
            actualTime - requiredTime
        } else
            0
    }

    private fun updateScannedPackageTaskCounts(activity: Context, stopCode: String) {
        val savedPackageDao = MdmPackageDao(activity)
        savedPackageDao.open()

        val mdmDriverTaskDao = MdmDriverTaskDao(activity)
        mdmDriverTaskDao.open()

        // Package counts are looked up by the stop-code parameter. The task queries below use the
        // field, which holds the same value when the call comes from updateSummaryInfo.
        deliveredQty?.text = savedPackageDao.getNumberOfPackagesDeliveredByStop(stopCode).toString()
        pickedUpQty?.text = savedPackageDao.getNumberOfPackagesPickedUpByStop(stopCode).toString()

        val numberOfPackagesToDeliverByStop = savedPackageDao.getNumberOfPackagesToDeliverByStop(stopCode)
        val numberOfPackagesToPickUpByStop = savedPackageDao.getNumberOfPackagesToPickUpByStop(stopCode)

        toBeDeliveredQty.text = numberOfPackagesToDeliverByStop.toString()
        toBePickedUpQty?.text = numberOfPackagesToPickUpByStop.toString()

        val uncompletedTasks = mdmDriverTaskDao.getUncompletedTasksByStop(this.stopCode)
        val completedTasks = mdmDriverTaskDao.getCompletedTasksByStop(this.stopCode)

        completedDriverTasks?.text = completedTasks.size.toString()
        // The scheduled-tasks view shows the number of tasks still uncompleted, not the total
        // number of tasks.
        scheduledTasks?.text = uncompletedTasks.size.toString()

        // The stop counts as complete only when nothing is left to deliver, nothing is left to
        // pick up and no task remains uncompleted. Any remaining item shows the error colour and
        // the incomplete text.
        if (numberOfPackagesToDeliverByStop == 0 && numberOfPackagesToPickUpByStop == 0 && uncompletedTasks.size == 0) {
            statusIndicator?.setBackgroundColor(
                ContextCompat.getColor(
                    swipeViewScanActivity,
                    R.color.Green_transparent20
                )
            )
            statusIndicatorIcon?.setImageDrawable(
                ContextCompat.getDrawable(
                    swipeViewScanActivity,
                    R.drawable.ic_check_mark_circle
                )
            )
            statusIndicatorTxt?.text = getString(R.string.status_complete)
        } else {
            statusIndicator?.setBackgroundColor(
                ContextCompat.getColor(
                    swipeViewScanActivity,
                    R.color.Error_Colour_opacity_20
                )
            )
            statusIndicatorIcon?.setImageDrawable(
                ContextCompat.getDrawable(
                    swipeViewScanActivity,
                    R.drawable.ic_do_not
                )
            )
            statusIndicatorTxt?.text = getString(R.string.status_incomplete)
        }
    }

    /**
     * Maps hours 13 to 23 to "01" through "11". Every other value, including 12 (the only value
     * under 13 that callers pass, since they call this only for hours of 12 or more), returns
     * "12".
     */
    private fun convertTime(hour: Int): String {
        var convertedTime = ""
        when (hour) {
            13 -> convertedTime = "01"
            14 -> convertedTime = "02"
            15 -> convertedTime = "03"
            16 -> convertedTime = "04"
            17 -> convertedTime = "05"
            18 -> convertedTime = "06"
            19 -> convertedTime = "07"
            20 -> convertedTime = "08"
            21 -> convertedTime = "09"
            22 -> convertedTime = "10"
            23 -> convertedTime = "11"
            else -> convertedTime = "12"
        }
        return convertedTime
    }
}
