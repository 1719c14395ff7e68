/*
 * A TaskResponse subtype that declares no properties or methods of its own.
 */
package com.jalvovik.mdm.task.vo

class TestDeliveryTaskResponse : TaskResponse()
