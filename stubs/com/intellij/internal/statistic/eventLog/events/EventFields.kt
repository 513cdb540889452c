// Stand-in for the IDE platform's usage statistics: event fields that take only their allowed values.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.beans.MetricEvent

class StringEventField(val name: String, val allowedValues: List<String>)

object EventFields {
  fun String(name: String, allowedValues: List<String>) = StringEventField(name, allowedValues)
}

class EventId1(val eventId: String, private val field: StringEventField) {
  fun metric(value: String): MetricEvent {
    require(value in field.allowedValues) { "'$value' is not allowed in ${field.name}" }
    return MetricEvent(eventId, mapOf(field.name to value))
  }
}
