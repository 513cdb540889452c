// Stand-in for the IDE platform's usage statistics: a collector of application-wide metrics.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class ApplicationUsagesCollector {
  abstract fun getGroup(): EventLogGroup

  abstract fun getMetrics(): Set<MetricEvent>
}
