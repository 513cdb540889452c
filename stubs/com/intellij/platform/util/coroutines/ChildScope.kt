// Stand-in for the IDE platform's child scope: a named scope whose job is a child of this scope's job.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

fun CoroutineScope.childScope(name: String, supervisor: Boolean = true): CoroutineScope {
  val parent = coroutineContext[Job]
  return CoroutineScope(coroutineContext + (if (supervisor) SupervisorJob(parent) else Job(parent)) + CoroutineName(name))
}
