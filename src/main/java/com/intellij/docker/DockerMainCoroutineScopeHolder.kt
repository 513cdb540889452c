/*
 * An application-level service that keeps the coroutine scope it is constructed with; getInstance
 * fetches the service, and launch starts a coroutine in that scope with the given context and
 * start mode.
 */
package com.intellij.docker

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Holds the plug-in's main coroutine scope, which ends with the application. */
@Service(Service.Level.APP)
class DockerMainCoroutineScopeHolder(val coroutineScope: CoroutineScope) {
  fun launch(context: CoroutineContext, start: CoroutineStart, block: suspend CoroutineScope.() -> Unit): Job =
    coroutineScope.launch(context, start, block)

  companion object {
    fun getInstance(): DockerMainCoroutineScopeHolder = service()
  }
}
