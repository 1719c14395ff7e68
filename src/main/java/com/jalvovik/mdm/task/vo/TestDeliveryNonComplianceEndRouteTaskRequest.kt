/*
 * Holds a stop count per route, a prefix and a manifest number as a TaskRequest, with equality and
 * copy built from these three.
 */
package com.jalvovik.mdm.task.vo

data class TestDeliveryNonComplianceEndRouteTaskRequest(val numberOfStopsPerRoute: Int,
                                                        val prefix: String,
                                                        val manifestNumber: String) : TaskRequest()
