/*
 * Runs a server load test screen that reads its settings from an intent extra and schedules one
 * delivery task per vehicle on a shared 20-thread scheduler, while showing progress counters and a
 * scrolling log. startVehicles runs in one of two modes. Regular mode keeps repeating delivery
 * tasks and can grow or shrink their number. Non-compliance mode schedules one-shot tasks, and a
 * later call ends their routes. futureList holds the main vehicle futures and is always trimmed
 * from its end, and stopThreads and onPause cancel what it holds. In non-compliance mode,
 * stopThreads also pairs each entry of nonCompliantDeliveryTestManifestList with a vehicle name to
 * queue an end-route task.
 */
package com.jalvovik.mdm.activity

import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jalvovik.mdm.MdmApplication
import com.jalvovik.mdm.R
import com.jalvovik.mdm.db.MdmServerLoadTestConfigData
import com.jalvovik.mdm.task.TestDeliveryNonComplianceEndRouteTask
import com.jalvovik.mdm.task.TestDeliveryNonComplianceTask
import com.jalvovik.mdm.task.TestDeliveryTask
import com.jalvovik.mdm.task.vo.TestDeliveryNonComplianceEndRouteTaskRequest
import com.jalvovik.mdm.task.vo.TestDeliveryNonComplianceTaskRequest
import com.jalvovik.mdm.task.vo.TestDeliveryTaskRequest
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class MdmServerLoadTestActivity : MdmBaseActivity() {
    private var spinner: Spinner? = null

    /**
     * The setter updates both the text and the progress bar. onCreate sets the bar's max to
     * vehicleCount, so a value equal to the vehicle count fills the bar. Setting it touches views,
     * so it belongs on the UI thread.
     */
    var loadedManifests = 0
        set(value) {
            field = value
            this.findViewById<TextView>(R.id.loadedManifestsTextView).text = value.toString()
            this.findViewById<ProgressBar>(R.id.loadedManifestsProgressBar).progress = value
        }

    var deliveredManifests = 0
        set(value) {
            field = value
            this.findViewById<TextView>(R.id.deliveredManifestsTextView).text = value.toString()
            this.findViewById<ProgressBar>(R.id.deliveredManifestsProgressBar).progress = value
        }

    /**
     * Unlike the other two counters, this one has no progress bar; only its text is updated.
     */
    var completedManifests = 0
        set(value) {
            field = value
            this.findViewById<TextView>(R.id.completedManifestsTextView).text = value.toString()
        }

    /**
     * Stops a second call to startVehicles from scheduling another set of non-compliance tasks. It
     * becomes true once they are scheduled and false again once their end-route tasks are queued.
     */
    private var isNonComplianceTestRunning = false
    /**
     * Vehicle tasks, cancellation timers and end-route tasks all share these 20 threads. If more
     * than 20 are due at once, the rest wait for a free thread.
     */
    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(20)
    /**
     * Holds only the main vehicle futures, in the order they were started. Cancellation timers and
     * end-route futures are never added. Every removal takes the last entry, so the most recently
     * started vehicle is stopped first.
     */
    private val futureList = ArrayList<ScheduledFuture<*>>()

    private var selectedItem: String = "Default"
    var vehicleCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_server_load_test)
        val toolbar = this.findViewById<Toolbar>(R.id.main_toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        // Each screen starts with no recorded manifests and no running non-compliance test,
        // because stopThreads ends a route for every entry this list holds.
        nonCompliantDeliveryTestManifestList.clear()
        isNonComplianceTestRunning = false


        if (Build.VERSION.SDK_INT >= 21) {
            // for lollipop or above devices

            // Get the status bar size using below function.
            val statusHeight = statusBarHeight

            //Toolbar
            toolbar.setPadding(0, statusHeight, 0, 0)
        }
        // These defaults apply only when the intent carries no extras: one vehicle, one stop, one
        // package, regular mode, one minute and prefix "A".
        var nonComplianceTest = false
        var missedStopsPerRouteInterval = 0
        var visitedStopMissedPackagesInterval = 0
        var numberOfPackages = 1
        var numberOfStops = 1
        var packageScanDelay = 0.1
        var numberOfMinutesToRun = 1.toLong()
        var prefixConfig = "A"
        val intent = intent
        if (intent.extras != null) {
            val config = intent.getParcelableExtra("configuration_extra") as MdmServerLoadTestConfigData?
            prefixConfig = config!!.prefix
            vehicleCount = config!!.numberOfVehicles
            numberOfStops = config!!.numberOfStops
            numberOfPackages = config!!.numberOfPackages
            // Only the value 1 turns on non-compliance mode; any other value runs regular delivery
            // tasks.
            nonComplianceTest = config!!.nonComplianceTesting == 1
            packageScanDelay = config!!.packageScanDelay
            // Kept as a Long because the cancel delay is computed in seconds as 60 * minutes.
            numberOfMinutesToRun = config!!.numberOfMinutesToRun.toLong()
            missedStopsPerRouteInterval = config!!.skippedStopInterval
            visitedStopMissedPackagesInterval = config!!.skippedPkgDeliveryInterval
        }

        // find the progress bar and set max value to vehicle count
        this.findViewById<ProgressBar>(R.id.loadedManifestsProgressBar).max = vehicleCount
        // Both bars are reset to zero against the configured vehicle count before any task starts.
        this.findViewById<ProgressBar>(R.id.loadedManifestsProgressBar).progress =0
        this.findViewById<ProgressBar>(R.id.deliveredManifestsProgressBar).max = vehicleCount
        this.findViewById<ProgressBar>(R.id.deliveredManifestsProgressBar).progress =0

        // In regular mode futureList is still empty here, so every configured vehicle is treated
        // as new.
        startVehicles(vehicleCount, numberOfStops,numberOfPackages,nonComplianceTest,
            packageScanDelay,numberOfMinutesToRun,missedStopsPerRouteInterval, visitedStopMissedPackagesInterval,
            prefixConfig)

        // set the log area to be scrollable
        this.findViewById<TextView>(R.id.logEditText).movementMethod = ScrollingMovementMethod()


        this.findViewById<Button>(R.id.btnClear).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                // get log edit text view and set text to ""
                this@MdmServerLoadTestActivity.findViewById<TextView>(R.id.logEditText).text = ""
            }
        })

        // The stop button reuses the mode, stop count and prefix from onCreate, so the vehicle
        // names it builds match the ones startVehicles created.
        this.findViewById<Button>(R.id.stopButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
               stopThreads(nonComplianceTest, numberOfStops, prefixConfig)
            }
        })
    }

    /**
     * Appends one line to the log, then scrolls just far enough to show it. The TextView's layout
     * is null until it has been laid out, and in that case the text is appended without scrolling.
     */
    fun appendTextAndScroll(text: String) {
        val logEditText: TextView? = this.findViewById(R.id.logEditText)
        if (logEditText != null) {
            logEditText.append(text + "\n")
            val layout = logEditText.layout
            if (layout != null) {
                // This is the distance the last line's bottom lies below the visible area. For
                // example, with the line bottom at 900, scrollY at 300 and height at 500, the view
                // scrolls down by 100; a zero or negative value means the line is already visible.
                val scrollDelta = layout.getLineBottom(logEditText.lineCount - 1) -
                    logEditText.scrollY - logEditText.height
                if (scrollDelta > 0) logEditText.scrollBy(0, scrollDelta)
            }
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }

    /**
     * In regular mode this resizes the running set to numberOfVehicles by starting or cancelling
     * tasks. In non-compliance mode, a positive count starts one-shot tasks if none are running. A
     * count of zero or less ends the routes of the recorded manifests.
     */
    fun startVehicles(
        numberOfVehicles: Int, numberOfStopsPerRoute: Int, numberOfPackagesPerStop: Int,
        nonComplianceTest: Boolean, packageScanDelay: Double,
        numberOfMinutesToRun: Long, missedStopsPerRouteInterval: Int,
        visitedStopMissedPackagesInterval: Int, prefixConfig: String
    ) {
        // In regular mode the list size is the number of vehicles currently running, so the
        // difference from numberOfVehicles decides what to start or stop.
        val oldCount = futureList.size
        if(nonComplianceTest) {
           if(numberOfVehicles >0) {
               if(!isNonComplianceTestRunning) {
                   // start one task for each vehicle
                   for (i in 1..numberOfVehicles) {
                       // With prefix "A" and i = 2, the vehicle name is "ATDNC2".
                       val prefix:String = "${prefixConfig}TDNC$i";
                       val taskReq = TestDeliveryNonComplianceTaskRequest(
                           numberOfStopsPerRoute,
                           numberOfPackagesPerStop,
                           missedStopsPerRouteInterval,
                           visitedStopMissedPackagesInterval,
                           prefix
                       )
                       taskReq.userName = MdmApplication.userName
                       val task = TestDeliveryNonComplianceTask(this@MdmServerLoadTestActivity, taskReq)
                       // Each non-compliance task runs once, 10 seconds apart per vehicle, starting
                       // 20 seconds after scheduling. It does not repeat.
                       val sf =
                           scheduler.schedule(
                               task,
                               10L * (i + 1),
                               TimeUnit.SECONDS
                           )
                       Log.i("MdmServerLoadTest", "sf:$sf added")
                       futureList.add(sf)
                       // If numberOfMinutesToRun is 0, no automatic cancel happens. Otherwise the
                       // delay is 60 times the minutes plus 10 seconds per vehicle number, so 2
                       // gives 120 seconds plus the stagger. cancel(false) lets a run already in
                       // progress finish.
                       if(numberOfMinutesToRun > 0) {
                           // cancel the task after numberOfMinutesToRun
                           scheduler.schedule(
                               Runnable {
                                   sf.cancel(false)
                                   this@MdmServerLoadTestActivity.runOnUiThread(Runnable {
                                       appendTextAndScroll("Task:$prefix - Cancelled");
                                   })
                                   Log.i("MdmServerLoadTest", "sf:$sf cancelled")
                               },
                               60 * numberOfMinutesToRun + 10L * i,
                               TimeUnit.SECONDS
                           )
                       }
                   }
                   // Set only after the whole loop, so a repeat call with the same settings
                   // schedules nothing.
                   isNonComplianceTestRunning = true
               }
           }
            else {
               // Nothing happens when no manifests are recorded; the flag and the futures are then
               // left as they were.
               if (nonCompliantDeliveryTestManifestList.size > 0) {
                   // end the route of each non-compliance test manifest
                   for ((index, numberToEndTest) in nonCompliantDeliveryTestManifestList.withIndex()) {
                       // Each recorded manifest costs one future, taken from the end of the list.
                       val sf = futureList[futureList.size - 1]
                       sf.cancel(false)
                       Log.i("MdmServerLoadTest", "sf:$sf cancelled")
                       futureList.remove(futureList[futureList.size - 1])
                       // The nth manifest in the list is paired with vehicle TDNCn, which matches
                       // the order the names were created in.
                       val vehicle = "${prefixConfig}TDNC${index + 1}"
                       val taskReq = TestDeliveryNonComplianceEndRouteTaskRequest(
                           numberOfStopsPerRoute,
                           vehicle,
                           numberToEndTest
                       )
                       taskReq.userName = MdmApplication.userName
                       val task = TestDeliveryNonComplianceEndRouteTask(this@MdmServerLoadTestActivity, taskReq)
                       // Runs once after 10 seconds. This future is not stored, so neither
                       // stopThreads nor onPause can cancel it.
                       val sf2 =
                           scheduler.schedule(
                               task,
                               10,
                               TimeUnit.SECONDS
                           )
                       Log.i("MdmServerLoadTest", "sf:$sf2 added")
                   }
                   // Clearing the list and resetting the flag lets a later positive call start a
                   // fresh set of non-compliance tasks.
                   nonCompliantDeliveryTestManifestList.clear()
                   isNonComplianceTestRunning = false
               }
           }
        }
       else {
           if (numberOfVehicles == oldCount)
               return
           else if (numberOfVehicles > oldCount) {
               val count = numberOfVehicles - oldCount
               // start more vehicles
               for (i in 1..count) {
                   // Names continue from the current count: with prefix "A", oldCount 2 and a
                   // target of 5, the new vehicles are ATD3, ATD4 and ATD5.
                   val prefix: String = prefixConfig + "TD" + (oldCount + i)
                   val taskReq = TestDeliveryTaskRequest(
                       numberOfStopsPerRoute,
                       numberOfPackagesPerStop,
                       prefix,
                       packageScanDelay
                   )
                   taskReq.userName = MdmApplication.userName
                   val task = TestDeliveryTask(this@MdmServerLoadTestActivity, taskReq)
                   // Vehicle i first runs after 3*i seconds, then every 60 seconds. With a fixed
                   // rate, a run that takes longer than 60 seconds delays the next run rather than
                   // overlapping it.
                   val sf =
                       scheduler.scheduleAtFixedRate(
                           task,
                           3 * i.toLong(),
                           60,
                           TimeUnit.SECONDS
                       )
                   Log.i("MdmServerLoadTest", "sf:$sf added")
                   futureList.add(sf)
                   // Unlike the non-compliance cancel, this delay is not staggered: every new
                   // vehicle stops 60 * numberOfMinutesToRun seconds after it was scheduled.
                   if(numberOfMinutesToRun > 0) {
                       // runOnUiThread runs this at once when already on the UI thread and posts
                       // it otherwise, since appendTextAndScroll touches views.
                       runOnUiThread {
                           appendTextAndScroll("Task:$prefix - Will be cancelled in $numberOfMinutesToRun minutes");
                       }
                       // schedule the cancellation of the task after numberOfMinutesToRun
                       scheduler.schedule(
                           Runnable {
                               // This runs on a scheduler thread, so the log line is posted to the
                               // UI thread. The future stays in futureList, and a later cancel on
                               // it has no further effect.
                               sf.cancel(false)
                               this@MdmServerLoadTestActivity.runOnUiThread(Runnable {
                                  appendTextAndScroll("Task:$prefix - Cancelled");
                               })
                               Log.i("MdmServerLoadTest", "sf:$sf cancelled")
                           },
                           60 * numberOfMinutesToRun,
                           TimeUnit.SECONDS
                       )
                   } else {
                       runOnUiThread {
                           appendTextAndScroll("Task:$prefix - Will NOT be cancelled automatically. Press Stop below to cancel re-running of task.");
                       }
                   }

               }
           } else {
               // Going from 5 vehicles to 3 cancels the two most recently added futures, which are
               // ATD5 and ATD4.
               val count = oldCount - numberOfVehicles
               // stop some vehicles
               for (i in 1..count) {
                   val sf = futureList[futureList.size - 1]
                   sf.cancel(false)
                   Log.i("MdmServerLoadTest", "sf:$sf cancelled")
                   futureList.remove(futureList[futureList.size - 1])
               }
           }
       }
    }
    /**
     * Called from the stop button on the UI thread. Regular mode cancels every stored future.
     * Non-compliance mode cancels one future per recorded manifest and queues an end-route task
     * for each of them.
     */
    fun stopThreads(nonComplianceTest: Boolean, numberOfStopsPerRoute: Int, prefixConfig: String) {
        if(nonComplianceTest) {
            if (nonCompliantDeliveryTestManifestList.size > 0) {
                // end the route of each non-compliance test manifest
                var index = 0;
                for (numberToEndTest in nonCompliantDeliveryTestManifestList) {
                    // Incremented before use, so the first manifest maps to TDNC1.
                    index++
                    if (futureList.isNotEmpty()) {
                        val sf = futureList.removeAt(futureList.size - 1)
                        sf.cancel(false)
                        Log.i("MdmServerLoadTest", "sf:$sf cancelled")
                    }
                    val vehicle = "${prefixConfig}TDNC$index"
                    val taskReq = TestDeliveryNonComplianceEndRouteTaskRequest(
                        numberOfStopsPerRoute,
                        vehicle,
                        numberToEndTest
                    )
                    taskReq.userName = MdmApplication.userName
                    val task = TestDeliveryNonComplianceEndRouteTask(this@MdmServerLoadTestActivity, taskReq)
                    val sf2 = scheduler.schedule(
                        task,
                        10,
                        TimeUnit.SECONDS
                    )
                    Log.i("MdmServerLoadTest", "sf:$sf2 added")
                }
                nonCompliantDeliveryTestManifestList.clear()
                isNonComplianceTestRunning = false
            }
        }
        else {
            // Each pass removes the last entry, so running size times empties the list. The
            // separately scheduled cancellation timers still fire later and log their own
            // "Cancelled" lines.
            for (i in 1..futureList.size) {
                val sf = futureList[futureList.size - 1]
                sf.cancel(false)
                // Called directly, with no runOnUiThread, because the stop button's click handler
                // already runs on the UI thread.
                appendTextAndScroll("sf:$sf - Cancelled");
                Log.i("MdmServerLoadTest", "sf:$sf cancelled")
                futureList.remove(futureList[futureList.size - 1])
            }
        }
    }

    /**
     * Cancels every stored future whenever the screen leaves the foreground. The flag and the
     * manifest list stay as they are, and untracked timers and end-route tasks remain scheduled.
     */
    override fun onPause() {
        super.onPause()
        // stop all threads
        for (i in 1..futureList.size) {
            val sf = futureList[futureList.size - 1]
            sf.cancel(false)
            appendTextAndScroll("sf:$sf - Cancelled");
            Log.i("MdmServerLoadTest", "sf:$sf cancelled")
            futureList.remove(futureList[futureList.size - 1])
        }
    }

    override fun onDestroy() {
        // shutdown() stops new submissions. By the executor's default policy, delayed one-shot
        // tasks that are already queued still run, while periodic ones are dropped.
        scheduler.shutdown()
        super.onDestroy()
    }
}
