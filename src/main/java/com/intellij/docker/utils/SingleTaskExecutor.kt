/*
 * Runs submitted suspend tasks one at a time in a child scope of the given scope and hands each
 * outcome to its callback. exec launches a coroutine that must hold the single semaphore permit to
 * run, and cancel or cancelAndJoin stop the whole child scope.
 */
package com.intellij.docker.utils

import com.intellij.docker.agent.util.safeCatching
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.platform.util.coroutines.childScope
import com.intellij.platform.util.coroutines.sync.OverflowSemaphore
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow

/**
 * This class makes possible to run some task in a single coroutine at a time. If there are already
 * running tasks and client submits a new task then the old task will be cancelled and instead the new task will be submitted.
 *
 * During a task suspending calls are allowed, the same behaviour is within a callback.
 *
 * Failure or cancellation of one task doesn't affect submitting a new one.
 */
class SingleTaskExecutor(mainScope: CoroutineScope, name: String) {

  /**
   * Supervisor scope, so one failing task does not cancel the scope or other tasks. After cancel,
   * new launches here are cancelled before they run.
   */
  private val myScope: CoroutineScope = mainScope.childScope(name, supervisor = true)
  /**
   * Only one permit exists; the DROP_OLDEST overflow policy decides which waiters are kept.
   */
  private val mySemaphore = OverflowSemaphore(1, BufferOverflow.DROP_OLDEST)
  /**
   * Tasks reach the semaphore one at a time, in the order they were submitted, so the newest cancels
   * the older ones. Each then runs on the shared pool, leaving this dispatcher free for the next.
   */
  private val myDispatcher = Dispatchers.Default.limitedParallelism(1)

  @RequiresEdt
  fun <T> exec(
    func: suspend CoroutineScope.() -> T,
    callback: suspend (Result<T>) -> Unit
  ) {
    ThreadingAssertions.softAssertEventDispatchThread()
    // Captures the caller's modality state so the task runs with it.
    myScope.launch(ModalityState.current().asContextElement() + myDispatcher) {
      mySemaphore.withPermit {
        // The callback runs while the permit is still held, so it is serialized with other tasks
        // too. Failures of func reach it as a Result instead of escaping the coroutine.
        withContext(Dispatchers.Default) { callback(safeCatching(func)) }
      }
    }
  }

  fun cancel() {
    myScope.coroutineContext.job.cancel()
  }

  suspend fun cancelAndJoin() {
    myScope.coroutineContext.job.cancelAndJoin()
  }
}
