/*
 * Holds stop and package counts, a prefix and a Double scan delay as a TaskRequest data class.
 */
package com.jalvovik.mdm.task.vo

data class TestDeliveryTaskRequest(val numberOfStopsPerRoute: Int,
                                   val numberOfPackagesPerStop: Int,
                                   val prefix: String,
                                   val packageScanDelay: Double) : TaskRequest()
