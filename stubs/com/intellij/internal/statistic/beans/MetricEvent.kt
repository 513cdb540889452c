// Stand-in for the IDE platform's usage statistics: one reported event with its data.
package com.intellij.internal.statistic.beans

data class MetricEvent(val eventId: String, val data: Map<String, String>)
