/*
 * Bundles per-route stop and per-stop package counts, two interval values and a prefix into a
 * TaskRequest data class.
 */
package com.jalvovik.mdm.task.vo

data class TestDeliveryNonComplianceTaskRequest(
  val numberOfStopsPerRoute: Int,
  val numberOfPackagesPerStop: Int,
  val missedStopsPerRouteInterval: Int,
  val visitedStopMissedPackagesInterval: Int,
  val prefix: String
) : TaskRequest()
