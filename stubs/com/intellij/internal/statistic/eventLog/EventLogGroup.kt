// Stand-in for the IDE platform's usage statistics: a versioned group of events.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.StringEventField

class EventLogGroup(val id: String, val version: Int) {
  fun registerEvent(eventId: String, field: StringEventField) = EventId1(eventId, field)
}
